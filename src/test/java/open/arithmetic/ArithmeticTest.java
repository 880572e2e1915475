/*
 * Checks that Queue is first in first out and that Stack shows its last push. Also checks that an
 * empty Queue throws NoSuchElementException from both poll and peek.
 */
package open.arithmetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;

import org.junit.Test;

public class ArithmeticTest {
	@Test
	public void queueIsFirstInFirstOutAndStackShowsItsTop() {
		Queue<String> queue = new Queue<String>();
		queue.offer("a");
		queue.offer("b");
		queue.offer("c");
		assertEquals("a", queue.peek());
		assertEquals("a", queue.poll());
		// After "a" is polled, remove discards the new head "b", leaving "c".
		queue.remove();
		assertEquals("c", queue.poll());
		assertTrue(queue.isEmpty());

		Stack<String> stack = new Stack<String>();
		// An empty stack answers getTop with null rather than throwing.
		assertNull(stack.getTop());
		stack.push("x");
		stack.push("y");
		assertEquals("y", stack.getTop());
	}

	@Test
	public void emptyQueueThrows() {
		Queue<String> queue = new Queue<String>();
		// The test passes only if poll throws and then peek throws too; any other outcome falls
		// through to the AssertionError.
		try {
			queue.poll();
		}
		catch (NoSuchElementException e) {
			try {
				queue.peek();
			}
			catch (NoSuchElementException e2) {
				return;
			}
		}
		throw new AssertionError("no NoSuchElementException");
	}
}
