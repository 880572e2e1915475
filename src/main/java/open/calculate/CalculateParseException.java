/*
 * Parse-failure subtype of CalculateException; Calculator's setup catches it and rethrows it as
 * the cause of a plain CalculateException.
 */
package open.calculate;

/**
 * 公式解析异常
 */
public class CalculateParseException extends CalculateException {
	private static final long serialVersionUID = 1L;

	public CalculateParseException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public CalculateParseException(String msg) {
		super(msg);
	}

	public CalculateParseException(Throwable cause) {
		super(cause);
	}
}
