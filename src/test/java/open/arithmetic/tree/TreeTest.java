/*
 * Exercises the tree packages. These are fixed-width hierarchical codes, plain and keyed child
 * trees, and a dotted-path tree reached through TreeManager's shared root. That root must be set
 * up with init and torn down with destroy.
 */
package open.arithmetic.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import open.arithmetic.tree.codetree.KeyTreeNode;
import open.arithmetic.tree.codetree.TreeCodeManamger;
import open.arithmetic.tree.deftree.TreeManager;
import open.arithmetic.tree.deftree.TreeNode;

import org.junit.Test;

public class TreeTest {
	@Test
	public void buildsHierarchicalCodes() throws Exception {
		// The nine-character root shows three levels of three digits. A first child sets its
		// level's segment to 001, and a next code increments that segment.
		TreeCodeManamger codes = new TreeCodeManamger(3, 3);
		assertEquals("000000000", codes.getRootCode());
		String first = codes.getChildFirstCode(codes.getRootCode());
		assertEquals("001000000", first);
		String child = codes.getChildFirstCode(first);
		assertEquals("001001000", child);
		assertEquals("001002000", codes.getNextCode(child));
		assertEquals(first, codes.getParantCode(child));
		// Two non-zero segments in 001001000 give level 2.
		assertEquals(2, codes.getLevel(child));
		assertTrue(codes.isParent(first, child));
		// Only the direct parent counts, so the root is not the parent of a grandchild.
		assertFalse(codes.isParent(codes.getRootCode(), child));
	}

	@Test
	public void codesArePaddedToTheirLength() throws Exception {
		// 10 padded to two digits is "10" itself.
		assertEquals("10", new TreeCodeManamger(3, 2).getStrCode(10));
		// Two levels of four digits, so the first child is 0001 followed by 0000.
		TreeCodeManamger codes = new TreeCodeManamger(2, 4);
		assertEquals("00010000", codes.getChildFirstCode(codes.getRootCode()));
		assertEquals("00020000", codes.getNextCode("00010000"));
	}

	@Test
	public void codeTreesHoldChildren() {
		// Written out in full because the deftree TreeNode is imported under the short name.
		open.arithmetic.tree.codetree.TreeNode<String> node = new open.arithmetic.tree.codetree.TreeNode<String>("top");
		// addChild returns the node it was called on, so the chain adds "b" as a sibling of "a" at
		// level 1.
		node.addChild("a").addChild("b");
		assertEquals(Arrays.asList("a", "b"), node.getChildrenValue());
		assertEquals(1, node.getChild(1).getLevel());
		assertSame(node, node.getChild(0).getRoot());

		KeyTreeNode<String, Integer> root = new KeyTreeNode<String, Integer>("r", 0);
		root.addChild("a", 1).addChild("b", 2);
		// "c" sits under "a" at level 2, and findTreeNode from the root still reaches it.
		root.getChild(0).addChild("c", 3);
		assertEquals(Integer.valueOf(3), root.findTreeNode("c").getValue());
		assertEquals(2, root.findTreeNode("c").getLevel());
		root.removeChild("a");
		assertEquals(Arrays.asList("b"), root.getChildrenKey());
	}

	@Test
	public void aNodeRemovesItselfNotASiblingWithItsKey() {
		KeyTreeNode<String, Integer> root = new KeyTreeNode<String, Integer>("r", 0);
		// Two siblings share key "a"; remove() on the second must take that node and not the first
		// match by key.
		root.addChild("a", 1).addChild("a", 2);
		root.getChild(1).remove();
		assertEquals(Arrays.asList(1), root.getChildrenValue());
	}

	@Test
	public void dottedPathTree() throws Exception {
		// The root is static, so destroy in finally keeps later tests from seeing these nodes.
		TreeManager.init();
		try {
			TreeNode root = TreeManager.getRoot();
			// The dotted path creates the intermediate nodes a and b.
			root.addNode("a.b.c", "v");
			assertEquals("v", root.getNode("a.b.c").getValue());
			assertEquals("root.a.b.c", root.getNode("a.b.c").getPath());
			assertEquals(1, root.getChild("a").getChildsSize());
			root.getNode("a").removeChild("b");
			assertEquals(0, root.getChild("a").getChildsSize());
			root.addChild("x", "y");
			// Removing a missing child is not an error.
			root.removeChild("none");
			assertEquals("y", root.getNode("x").getValue());
			try {
				// b was removed, so the path a.b no longer resolves and getNode throws
				// TreeException.
				root.getNode("a.b");
				fail();
			}
			catch (TreeException e) {
			}
		}
		finally {
			TreeManager.destroy();
		}
	}
}
