/*
 * Checked exception for the messaging layer, built from a message, a message with a cause, or a
 * cause alone.
 */
package open.jms.exception;

/**
 * Checked exception thrown by the messaging classes.
 */
public class MessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageException(String msg) {
		super(msg);
	}

	public MessageException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public MessageException(Throwable cause) {
		super(cause);
	}
}
