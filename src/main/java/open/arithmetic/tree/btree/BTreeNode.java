/*
 * Implements a B-tree of order m whose entries pair a Comparable[] composite key with a value,
 * kept in parallel lists in each node alongside child pointers and a parent link. Insertion
 * descends to a leaf and splits overflowing nodes upward, and the root is split in place, so the
 * root object stays the same. Removal matches the exact value object, swaps an inner entry with
 * its in-order successor and then rebalances by borrowing or merging. Lookups use a prefix
 * comparison, so a short query key matches every stored key that begins with it.
 */
package open.arithmetic.tree.btree;

import java.util.ArrayList;
import java.util.List;

/**
 * balance search multi-tree. 
 */
public class BTreeNode<T> {
	
	/**
	 * a node is split when it reaches m+1 keys,
	 * and a non-root node is rebalanced when it drops below m/2 keys.
	 */
	private static int m = 4;
	
	/**
	 * Keys in ascending compareAll order; keys.get(i) and values.get(i) form one entry. A node
	 * briefly holds m+1 keys before it is split.
	 */
	private List<Comparable[]> keys = new ArrayList<Comparable[]>(m+2);
	private List<T> values = new ArrayList<T>(m+2);
	
	/**
	 * Empty for a leaf, otherwise one more than the keys: child i holds keys between key i-1 and
	 * key i. An overflowing inner node briefly has m+2.
	 */
	private List<BTreeNode<T>> pointers = new ArrayList<BTreeNode<T>>(m+2);
	/**
	 * Null for the root, which ends split and rebalance recursion at the top; splits and merges
	 * reset it on every moved child.
	 */
	private BTreeNode<T> parent = null;
	
	public BTreeNode() {}
	
	public BTreeNode(T t, Comparable[] keys) {
		this.values.add(t);
		this.keys.add(keys);
	}
	
	/**
	 * Stops at the first stored key greater than the new one, so an equal key lands after existing
	 * equals: adding {2} to [{1},{2},{3}] gives index 2. An inner node passes the entry to that
	 * child, and only a leaf inserts it and checks for overflow.
	 */
	public void add(T t, Comparable[] keys) {
		int index = -1;
		for (int i=0; i<this.keys.size(); i++) {
			if (compareAll(this.keys.get(i), keys) > 0) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			index = this.keys.size();
		}
		
		if (pointers.size() > 0) {
			pointers.get(index).add(t, keys);
		}else {
			this.keys.add(index, keys);
			this.values.add(index, t);
			addCleanUp(this);
		}
	}
	
	/**
	 * Balance Tree algorithm
	 */
	private void addCleanUp(BTreeNode<T> node) {
		// With m = 4 a node splits at 5 keys. A non-root split pushes one key into the parent,
		// which may overflow in turn, so the check repeats upward.
		if (node.keys.size() == m+1) { //overflow
			if (node.parent == null) {
				middleSplit(node);
			}else {
				leftSplit(node);
				addCleanUp(node.parent);
			}
		}
	}
	
	/**
	 * split an overflowing non-root node:
	 * the keys right of the middle move to a new right sibling,
	 * the middle key moves up into the parent.
	 */
	private void leftSplit(BTreeNode<T> node) {
		BTreeNode<T> parent = node.parent;
		// With m = 4, node [1,2,3,4,5] keeps [1,2], key 3 goes up and n2 gets [4,5].
		int splitIndex = m / 2;
		
		BTreeNode<T> n2 = new BTreeNode<T>();
		
		for (int i=splitIndex+1; i<node.keys.size(); i++) {
			n2.keys.add(node.keys.get(i));
			n2.values.add(node.values.get(i));
		}
		n2.parent = parent;
		
		// Inserting the middle key at node's own pointer index keeps the parent ordered: node
		// stays child i, left of the new key, and n2 becomes child i+1, right of it.
		for (int i=0; i<parent.pointers.size(); i++) {
			if (node == parent.pointers.get(i)) {
				parent.values.add(i, node.values.get(splitIndex));
				parent.keys.add(i, node.keys.get(splitIndex));
				
				parent.pointers.add(i+1, n2); // smaller -> node.value.get(splitIndex) --> bigger
				break;
			}
		}
		
		// Only an overflowing inner node has m+2 children; the last three move to n2 with their
		// parent links, leaving node three children for its two keys.
		if (node.pointers.size() == m+2) {
			for (int i=splitIndex+1; i<node.pointers.size(); i++) {
				n2.pointers.add(node.pointers.get(i));
				node.pointers.get(i).parent = n2;
			}
			for (int i=node.pointers.size()-1; i>=splitIndex+1; i--) {
				node.pointers.remove(i);
			}
		}
		
		// Removing from the end, after the copies were made, keeps lower indices valid and also
		// drops the key that moved up.
		for (int i=node.keys.size()-1; i>=splitIndex; i--) {
			node.keys.remove(i);
			node.values.remove(i);
		}
	}
	
	/**
	 * split an overflowing root:
	 * [1,2,3,4,5] keeps [3] and gets the children [1,2] and [4,5]
	 */
	private void middleSplit(BTreeNode<T> node) {
		int splitIndex = m / 2; // the middle one is take as top
		
		BTreeNode<T> n = new BTreeNode<T>();
		for (int i=0; i<splitIndex; i++) {
			n.keys.add(node.keys.get(i));
			n.values.add(node.values.get(i));
		}
		n.parent = node;
		
		BTreeNode<T> n2 = new BTreeNode<T>();
		for (int i=splitIndex+1; i<node.keys.size(); i++) {
			n2.keys.add(node.keys.get(i));
			n2.values.add(node.values.get(i));
		}
		n2.parent = node;
		
		// An inner root's six children split three and three: n takes children 0 to 2 and n2 takes
		// 3 to 5.
		if (node.pointers.size() == m+2) {
			for (int i=0; i<=splitIndex; i++) {
				n.pointers.add(node.pointers.get(i));
				node.pointers.get(i).parent = n;
			}
			for (int i=splitIndex+1; i<node.pointers.size(); i++) {
				n2.pointers.add(node.pointers.get(i));
				node.pointers.get(i).parent = n2;
			}
			node.pointers.clear();
		}
		
		// The top range is removed first so the indices for the lower range stay valid; the root
		// ends with its middle key and the two new children.
		for (int i=node.keys.size()-1; i>=splitIndex+1; i--) {
			node.values.remove(i);
			node.keys.remove(i);
		}
		for (int i=splitIndex-1; i>=0; i--) {
			node.values.remove(i);
			node.keys.remove(i);
		}
		
		node.pointers.add(n);
		node.pointers.add(n2);
	}
	
	
	/**
	 * Compares element by element over the shared length, then the longer key is greater: {1,2}
	 * against {1} gives 1, and {1} against {1} gives 0.
	 */
	private int compareAll(Comparable[] key1, Comparable[] key2) {
		int len = key1.length > key2.length ? key2.length : key1.length;
		for (int i=0; i<len; i++) {
			int flag = key1[i].compareTo(key2[i]);
			if (flag != 0) return flag;
		}
		if (key1.length > key2.length) return 1;
		else if (key1.length < key2.length) return -1;
		else return 0;
	}
	
	/**
	 * Looks for the exact value object, compared with == rather than equals, under an equal key,
	 * and reports whether it was removed. The scan stops at the first greater key and descends
	 * into the child left of it, or into the last child; a leaf without a match returns false.
	 */
	public boolean remove(T t, Comparable[] keys) {
		int index = -1;
		int flag = -1;
		for (int i=0; i<this.keys.size(); i++) {
			flag = compareAll(this.keys.get(i), keys);
			if (flag == 0 && this.values.get(i) == t) {
				remove(this, i);
				return true;
			}
			// An equal key holding another object: equal keys may stand in the child on its left too.
			if (flag == 0 && pointers.size() > 0 && pointers.get(i).remove(t, keys)) {
				return true;
			}
			if (flag > 0) {
				index = i;
				break;
			}
		}
		
		if (pointers.size() > 0) {
			if (index == -1) {
				index = this.keys.size();
			}
			return pointers.get(index).remove(t, keys);
		}
		return false;
	}
	
	/**
	 * remove the key at i; an inner key is replaced by its in-order successor,
	 * which is then removed from its leaf.
	 */
	private void remove(BTreeNode<T> node, int i) {
		if (node.isleaf()) {
			node.keys.remove(i);
			node.values.remove(i);
			removeCleanUp(node);
		}else {
			// The successor is the leftmost entry of the right subtree, so copying it into slot i
			// keeps the order, and removing it from its leaf lets removeCleanUp handle any
			// underflow.
			BTreeNode<T> successor = node.pointers.get(i+1);
			while (!successor.isleaf()) {
				successor = successor.pointers.get(0);
			}
			node.keys.set(i, successor.keys.get(0));
			node.values.set(i, successor.values.get(0));
			remove(successor, 0);
		}
	}
	
	/**
	 * rebalance the tree after a key was removed from node
	 */
	private void removeCleanUp(BTreeNode<T> node) {
		// With m = 4 a non-root node needs at least 2 keys; the root may hold fewer.
		int min = m / 2;
		BTreeNode<T> parent = node.parent;
		BTreeNode<T> brother = null;
		if (parent == null || node.keys.size() >= min) return;
  		
  		int index = -1;
		for (int i=0; i<parent.pointers.size(); i++) {
			if (node == parent.pointers.get(i)) {
				index = i;
				break;
			}
		}

		// The last child has no right sibling and uses its left one; every other child uses its
		// right one.
		if (index == parent.pointers.size() - 1) {//biggest one
			brother = parent.pointers.get(index-1);
			// Merging is chosen when both siblings together hold fewer than m keys, e.g. 1 + 2 =
			// 3, which with the separator gives at most m. Otherwise one key is borrowed.
			if (brother.keys.size() + node.keys.size() < m) {
				if (parent.keys.size() == 1) {//parent holds a single key: merge both children into it
					parent.keys.addAll(1, node.keys);
					parent.values.addAll(1, node.values);
					
					parent.keys.addAll(0, brother.keys);
					parent.values.addAll(0, brother.values);
					
					// The parent keeps its key in the middle and takes over all grandchildren, so
					// this subtree loses a level.
					parent.pointers.clear();
					parent.pointers.addAll(brother.pointers);
					for (BTreeNode<T> n : brother.pointers) n.parent = parent;
					
					parent.pointers.addAll(node.pointers);
					for (BTreeNode<T> n : node.pointers) n.parent = parent;
				}else {
					// The separator comes down between the brother's keys and the node's, then the
					// parent drops it and its pointer to node, which may leave the parent short,
					// so it is checked next.
					brother.keys.add(parent.keys.get(index-1));
					brother.values.add(parent.values.get(index-1));
					brother.keys.addAll(node.keys);
					brother.values.addAll(node.values);
					if (node.pointers.size() > 0) {
						brother.pointers.addAll(node.pointers);
						for (BTreeNode<T> n : node.pointers) n.parent = brother;
					}
					
					parent.keys.remove(index-1);
					parent.values.remove(index-1);
					parent.pointers.remove(index);
					removeCleanUp(parent);
				}
			}else {
				// Borrowing from the left: the separator moves to the front of node, the brother's
				// last key replaces it in the parent, and the brother's last child becomes node's
				// first child.
				node.keys.add(0, parent.keys.get(index-1));
				node.values.add(0, parent.values.get(index-1));
				
				int i=brother.keys.size() - 1;
				if (brother.pointers.size() > 0) {
					node.pointers.add(0, brother.pointers.get(i+1));
					brother.pointers.get(i+1).parent = node;
					brother.pointers.remove(i+1);
				}
				
				parent.keys.set(index-1, brother.keys.get(i));
				parent.values.set(index-1, brother.values.get(i));
				
				brother.keys.remove(i);
				brother.values.remove(i);
			}
		}else {
			brother = parent.pointers.get(index+1);
			if (brother.keys.size() + node.keys.size() < m) {
				if (parent.keys.size() == 1) {//parent holds a single key: merge both children into it
					parent.keys.addAll(1, brother.keys);
					parent.values.addAll(1, brother.values);
					
					parent.keys.addAll(0, node.keys);
					parent.values.addAll(0, node.values);
					
					parent.pointers.clear();
					parent.pointers.addAll(node.pointers);
					for (BTreeNode<T> n : node.pointers) n.parent = parent;
					
					parent.pointers.addAll(brother.pointers);
					for (BTreeNode<T> n : brother.pointers) n.parent = parent;
				}else {
					// Mirrors the left-side merge: node absorbs the separator, then the right
					// brother's keys and children.
					node.keys.add(parent.keys.get(index));
					node.values.add(parent.values.get(index));
					node.keys.addAll(brother.keys);
					node.values.addAll(brother.values);
					if (brother.pointers.size() > 0) {
						node.pointers.addAll(brother.pointers);
						for (BTreeNode<T> n : brother.pointers) n.parent = node;
					}
					
					parent.keys.remove(index);
					parent.values.remove(index);
					parent.pointers.remove(index+1);
					removeCleanUp(parent);
				}
			}else {
				// Borrowing from the right: the separator is appended to node, the brother's first
				// key moves up, and the brother's first child becomes node's last child.
				node.keys.add(parent.keys.get(index));
				node.values.add(parent.values.get(index));
				
				if (brother.pointers.size() > 0) {
					node.pointers.add(brother.pointers.get(0));
					brother.pointers.get(0).parent = node;
					brother.pointers.remove(0);
				}
				
				parent.keys.set(index, brother.keys.get(0));
				parent.values.set(index, brother.values.get(0));
				
				brother.keys.remove(0);
				brother.values.remove(0);
			}
		}
	}
	
	private boolean isleaf() {
		if (this.pointers.size() == 0) return true;
		return false;
	}
	
	/**
	 * Uses the prefix compare and returns the first match met on the way down, which need not be
	 * the smallest matching key; null when nothing matches.
	 */
	public T findValue(Comparable[] keys) {
		int index = -1;
		for (int i=0; i<this.keys.size(); i++) {
			int flag = compare(this.keys.get(i), keys);
			if (flag == 0) {
				return this.values.get(i);
			}
			if (flag > 0) {
				index = i;
				break;
			}
		}
		
		if (pointers.size()>0) {
			if (index == -1) {
				index = this.keys.size();
			}
			return pointers.get(index).findValue(keys);
		}
		
		return null;
	}
	/**
	 * Collects every entry whose key matches the prefix. It descends into the child left of each
	 * match and left of the first greater key, or into the last child when no key is greater.
	 */
	public List<T> findValues(Comparable[] keys) {
		List<T> vs = new ArrayList<T>();
		List<Integer> search = new ArrayList<Integer>();
		boolean greater = false;
		for (int i=0; i<this.keys.size(); i++) {
			int flag = compare(this.keys.get(i), keys);
			if (flag == 0) {
				vs.add(this.values.get(i));
				search.add(i);
			}else if (flag > 0) {
				search.add(i);
				greater = true;
				break;
			}
		}
		
		if (pointers.size()>0) {
			if (!greater) {
				search.add(this.keys.size());
			}
			for (Integer index : search) {
				List<T> t = pointers.get(index).findValues(keys);
				if (t != null) vs.addAll(t);
			}
		}
		
		// An empty result is returned as null rather than an empty list, which the child loop
		// above handles by skipping null results.
		if (vs.size() == 0) return null;
		else return vs;
	}
	
	/**
	 * Unlike compareAll, extra trailing elements of the stored key1 are ignored, so the query {1}
	 * matches {1,2}; a stored key shorter than the query sorts before it.
	 */
	private int compare(Comparable[] key1, Comparable[] key2) {
		int len = key1.length > key2.length ? key2.length : key1.length;
		for (int i=0; i<len; i++) {
			int flag = key1[i].compareTo(key2[i]);
			if (flag != 0) return flag;
		}
		return key1.length < key2.length ? -1 : 0;
	}
	
	/**
	 * Prints one line per node in pre-order, each key as {a,b}, keys side by side and children
	 * indented four more spaces: root [3] over [1,2] and [4,5] gives {3}, then "    {1}{2}" and "
	 * {4}{5}".
	 */
	private String toString(String tab) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<this.keys.size(); i++) {
			Comparable[] key = this.keys.get(i);
			// A node without keys prints only the line break, with no indent.
			if (i==0) sb.append(tab);
			sb.append("{");
			for (int j=0; j<key.length; j++) {
				Comparable k = key[j];
				if (j==0) sb.append(k.toString());
				else sb.append(",").append(k.toString());
			}
			sb.append("}");
		}
		sb.append("\n");
		String t = tab+"    ";
		for (BTreeNode<T> node : pointers) {
			sb.append(node.toString(t));
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return toString("");
	}
}
