/*
 * Drives ReverseMultiththreading.runEvents with sleeping tasks whose processor and memory needs
 * are declared. Static atomic counters record how many tasks finished and the peak number running
 * at once, so each test resets them before use. It checks that runEvents returns only after the
 * whole batch ran, that failures are joined into one exception, that the processor budget limits
 * concurrency, and that a batch which cannot start times out and is removed.
 */
package open.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ReverseMultiththreadingTest {
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * Peak number of tasks observed inside process() at the same moment.
	 */
	private static final AtomicInteger most = new AtomicInteger();
	private static final AtomicInteger done = new AtomicInteger();

	static class Task implements IReverseThread {
		private final double processor;
		private final long memory;
		private final long millis;

		Task(double processor, long memory, long millis) {
			this.processor = processor;
			this.memory = memory;
			this.millis = millis;
		}

		public long getMemoryNeeding() {
			return memory;
		}

		public double getProcessorNeeding() {
			return processor;
		}

		public void process() throws Exception {
			// Incrementing running and folding it into most with Math::max records the highest
			// overlap, even when threads race.
			most.accumulateAndGet(running.incrementAndGet(), Math::max);
			Thread.sleep(millis);
			running.decrementAndGet();
			done.incrementAndGet();
		}
	}

	/**
	 * runEvents is given the method name "work" for these, so Job does not implement
	 * IReverseThread. A name starting with "bad" makes work throw.
	 */
	public static class Job {
		private final String name;

		public Job(String name) {
			this.name = name;
		}

		public void work() throws Exception {
			if (name.startsWith("bad")) {
				throw new Exception(name + " failed");
			}
			done.incrementAndGet();
		}
	}

	private static List<IReverseThread> tasks(int count, double processor, long memory, long millis) {
		List<IReverseThread> tasks = new ArrayList<IReverseThread>();
		for (int i = 0; i < count; i++) {
			tasks.add(new Task(processor, memory, millis));
		}
		return tasks;
	}

	@Test(timeout = 20000)
	public void runsABatchAndReturnsWhenAllRan() throws Exception {
		// The counters are static and shared by all tests, so they are reset before counting.
		done.set(0);
		ReverseMultiththreading.runEvents(tasks(5, 0.1, 1, 20));
		assertEquals(5, done.get());
		// 5 tasks plus 2 jobs gives 7.
		ReverseMultiththreading.runEvents(Arrays.asList(new Job("a"), new Job("b")), "work");
		assertEquals(7, done.get());
	}

	@Test(timeout = 20000)
	public void failedTasksAreJoinedInOneException() throws Exception {
		try {
			// The good job in the middle still runs. Both failure messages must appear in the one
			// thrown exception.
			ReverseMultiththreading.runEvents(Arrays.asList(new Job("bad one"), new Job("ok"), new Job("bad two")), "work");
			fail();
		}
		catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bad one failed"));
			assertTrue(e.getMessage(), e.getMessage().contains("bad two failed"));
		}
	}

	@Test(timeout = 30000)
	public void theProcessorBudgetThrottlesTheBatch() throws Exception {
		double max = ReverseMultiththreading.getMaxThreadCount();
		try {
			// With a budget of 4 and 0.5 processor per task, at most 4 / 0.5 = 8 tasks should
			// overlap. The test asserts that bound across 40 tasks.
			ReverseMultiththreading.setMaxThreadCount(4);
			most.set(0);
			done.set(0);
			ReverseMultiththreading.runEvents(tasks(40, 0.5, 1, 30));
			assertEquals(40, done.get());
			assertTrue("at most " + most.get(), most.get() <= 8);
		}
		finally {
			// The maximum is static, so the old value is restored even when an assertion fails.
			ReverseMultiththreading.setMaxThreadCount(max);
		}
	}

	@Test(timeout = 20000)
	public void aBatchThatTimesOutIsRemoved() throws Exception {
		try {
			// A memory need of Long.MAX_VALUE / 2 cannot be met, so the batch is expected to fail
			// with a message starting "Timeout".
			ReverseMultiththreading.runEvents(tasks(1, 0.1, Long.MAX_VALUE / 2, 1));
			fail();
		}
		catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Timeout"));
		}
		done.set(0);
		// A following batch must still run to completion, which shows the timed-out batch no
		// longer blocks the queue.
		ReverseMultiththreading.runEvents(tasks(2, 0.1, 1, 1));
		assertEquals(2, done.get());
	}
}
