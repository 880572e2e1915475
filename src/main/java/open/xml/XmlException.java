package open.xml;

/**
 * Checked exception thrown when an object cannot be written as XML or read back from it.
 */
public class XmlException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlException(String msg) {
		super(msg);
	}

	public XmlException(Throwable cause) {
		super(cause);
	}
}
