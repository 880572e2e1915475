/*
 * Checks BTree, which stores values under a sequence of keys. Lookups use either the full key or a
 * prefix, and remove and update name both the value and its keys.
 */
package open.arithmetic.tree.btree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BTreeTest {
	@Test
	public void indexesValuesUnderSeveralKeys() {
		BTree<String> tree = new BTree<String>();
		String[] values = new String[50];
		for (int i = 0; i < values.length; i++) {
			values[i] = "v" + i;
			// Keys (i % 5, i) put ten values under each first key.
			tree.add(values[i], i % 5, i);
		}
		assertEquals("v17", tree.findValue(2, 17));
		// First key 3 holds v3, v8 … v48, ten values.
		assertEquals(10, tree.findValues(3).size());
		tree.remove(values[17], 2, 17);
		assertNull(tree.findValue(2, 17));
		// Removing v17 leaves nine values under first key 2.
		assertEquals(9, tree.findValues(2).size());
		tree.update(values[18], 3, 18);
		// Updating with the same keys leaves a single v18 under (3, 18).
		assertEquals(Arrays.asList("v18"), tree.findValues(3, 18));
		tree.clear();
		// After clear, a lookup returns null rather than an empty list.
		assertNull(tree.findValues(3));
	}

	@Test
	public void prefixSearchFindsEveryMatch() {
		BTree<String> tree = new BTree<String>();
		for (int a = 0; a < 10; a++) {
			for (int b = 0; b < 10; b++) {
				tree.add(a + "" + b, a, b);
			}
		}
		for (int a = 0; a < 10; a++) {
			List<String> found = tree.findValues(a);
			// The set size proves the ten values found under each prefix are distinct.
			assertEquals(10, new HashSet<String>(found).size());
		}

		BTree<String> prefixes = new BTree<String>();
		// A one-key entry coexists with longer keys starting with it, and a search on that key
		// returns all three.
		prefixes.add("A", 1);
		prefixes.add("B", 1, 2);
		prefixes.add("C", 1, 3);
		assertEquals("B", prefixes.findValue(1, 2));
		assertEquals("C", prefixes.findValue(1, 3));
		assertTrue(prefixes.findValues(1).containsAll(Arrays.asList("A", "B", "C")));
	}

	@Test
	public void removeTakesEachValueUnderADuplicateKey() {
		BTree<Object> duplicates = new BTree<Object>();
		Object[] values = new Object[20];
		for (int i = 0; i < values.length; i++) {
			values[i] = new Object();
			// Twenty distinct values share the single key 7; removing each one by its value must
			// empty the key, so the lookup gives null.
			duplicates.add(values[i], 7);
		}
		for (Object value : values) {
			duplicates.remove(value, 7);
		}
		assertNull(duplicates.findValues(7));
	}
}
