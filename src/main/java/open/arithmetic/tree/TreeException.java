/*
 * A checked exception for tree code whose constructors pass any message and cause straight through
 * to Exception.
 */
package open.arithmetic.tree;

public class TreeException extends Exception {
	
	private static final long serialVersionUID = -4164508696142270618L;
	
	public TreeException() {
		super();
	}
	
	public TreeException(String msg) {
		super(msg);
	}
	
	public TreeException(String msg, Throwable t) {
		super (msg, t);
	}
	
	public TreeException(Throwable t) {
		super (t);
	}
}
