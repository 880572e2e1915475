/*
 * Checked exception for evaluation failures; Calculator and the function classes wrap other
 * exceptions in it and keep the original as the cause.
 */
package open.calculate;

/**
 * 计算异常
 */
public class CalculateException extends Exception {
	private static final long serialVersionUID = 1L;

	public CalculateException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public CalculateException(String msg) {
		super(msg);
	}

	public CalculateException(Throwable cause) {
		super(cause);
	}

}
