/*
 * Extends java.util.Stack with getTop, which returns the last pushed element, or null on an empty
 * stack instead of throwing.
 */
package open.arithmetic;

public class Stack<T> extends java.util.Stack<T> {
	private static final long serialVersionUID = 1L;

	public Object getTop() {
		if (this.size() > 0) {
			return this.get(this.size()-1);
		}
		return null;
	}
	
}
