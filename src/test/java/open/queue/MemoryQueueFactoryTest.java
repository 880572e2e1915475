/*
 * Checks that MemoryQueueFactory keeps one queue per name. bind returns the existing queue, and
 * lookup finds it. rebind swaps in a new queue and empties the old one. unbind removes a single
 * name, and close removes every name.
 */
package open.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemoryQueueFactoryTest {
	@SuppressWarnings("unchecked")
	@Test
	public void namedQueues() {
		MemoryQueue<String> queue = (MemoryQueue<String>) MemoryQueueFactory.bind("jobs");
		// A second bind of the same name returns the same instance instead of replacing it.
		assertSame(queue, MemoryQueueFactory.bind("jobs"));
		queue.offer("a");
		queue.offer("b");
		assertEquals("a", ((MemoryQueue<String>) MemoryQueueFactory.lookup("jobs")).poll());
		assertEquals("b", queue.peek());
		// rebind gives a fresh queue and clears the old one, which still held "b".
		MemoryQueue<?> again = MemoryQueueFactory.rebind("jobs");
		assertNotSame(queue, again);
		assertTrue(queue.isEmpty());
		MemoryQueueFactory.unbind("jobs");
		assertNull(MemoryQueueFactory.lookup("jobs"));
		MemoryQueueFactory.bind("other");
		MemoryQueueFactory.close();
		assertNull(MemoryQueueFactory.lookup("other"));
	}
}
