/*
 * Holds one root BTreeNode and hands every operation to it, synchronizing each mutating or lookup
 * call on the BTree instance. update removes the same object under the given keys and then adds it
 * again.
 */
package open.arithmetic.tree.btree;

import java.util.List;

public class BTree<T> {
	
	private BTreeNode<T> root = new BTreeNode<T>();
	
	public synchronized void add(T t, Comparable...keys) {
		root.add(t, keys);
	}
	
	public synchronized void remove(T t, Comparable...keys) {
		root.remove(t, keys);
	}
	
	public synchronized void update(T t, Comparable...keys) {
		root.remove(t, keys);
		root.add(t, keys);
	}
	
	public synchronized void clear() {
		// A fresh empty root drops all entries at once instead of removing them one by one.
		root = new BTreeNode<T>();
	}
	
	public synchronized T findValue(Comparable...keys) {
		return root.findValue(keys);
	}
	
	public synchronized List<T> findValues(Comparable...keys) {
		return root.findValues(keys);
	}
	
	@Override
	public String toString() {
		if (root == null) return "";
		return root.toString();
	}
}
