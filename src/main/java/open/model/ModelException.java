package open.model;

/**
 * Checked exception thrown by the record sets and their algorithms.
 */
public class ModelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModelException(String msg) {
		super(msg);
	}

	public ModelException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ModelException(Throwable cause) {
		super(cause);
	}
}
