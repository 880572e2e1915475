package open.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * 例外処理集合共有クラス
 */
public class ExceptionHandle extends Exception {
	/**
	 * Holds a list of exceptions so several failures can be reported together and thrown as one.
	 */
	private static final long serialVersionUID = 1L;

	/** 例外処理クラス集合 */
	private  List<Exception> es = new ArrayList<Exception>();

	/**
	 * コンストラクタ
	 */
	public ExceptionHandle() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param e[in] 例外処理クラス
	 */
	public ExceptionHandle(Exception e) {
		super();
		add(e);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param e[in] 例外処理クラス集合
	 */
	public ExceptionHandle(ExceptionHandle e) {
		super();

		// The static type is ExceptionHandle, so this resolves to add(ExceptionHandle) and copies
		// the inner exceptions rather than nesting the handle.
		add(e);
	}

	/**
	 * 例外処理クラス追加
	 * 
	 * @param e[in] 例外処理クラス
	 */
	public void add(Exception e) {
		es.add(e);
	}

	/**
	 * 例外処理クラス集合追加
	 * 
	 * @param eh[in] 例外処理クラス集合
	 */
	public void add(ExceptionHandle eh) {
		// Flattens the given handle: each of its exceptions is added individually, in order.
		if (eh.size() > 0) {
			for (Exception me : eh.getExceptions()) {
				es.add(me);
			}
		}
	}

	/**
	 * サイズ
	 * 
	 * @return サイズ
	 */
	public int size() {
		return es.size();
	}

	/**
	 * 例外処理クラス取得
	 * 
	 * @param index[in] 索引
	 * @return 例外処理クラス
	 */
	public Exception getException(int index) {
		return es.get(index);
	}

	/**
	 * 例外処理クラス全体取得
	 * 
	 * @return 例外処理クラス集合
	 */
	public Exception[] getExceptions() {
		// Returns a new array, so changing it does not affect the collected list.
		return es.toArray(new Exception[0]);
	}

	@Override
	public String getMessage() {
		// One message per line, each followed by "\n". An empty handle gives "". A null message
		// appends "null".
		StringBuffer strb = new StringBuffer("");
		for (Exception me : es) {
			strb.append(me.getMessage()).append("\n");
		}
		
		return strb.toString();
	}

	@Override
	public String getLocalizedMessage() {
		StringBuffer strb = new StringBuffer("");
		for (Exception me : es) {
			strb.append(me.getLocalizedMessage()).append("\n");
		}
		
		return strb.toString();
	}
}
