/*
 * Runs batches of tasks on new threads, keeping their summed processor demand under maxThreadCount
 * and their memory demand within the free heap. runEvents waits until no non-failed event has a
 * waiting task, then registers its batch in eventLists. It then loops: it prunes finished tasks
 * from runs, starts what getRuns admits, and returns once its event is complete, throwing the
 * collected messages on failure.
 */
package open.thread;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ReverseMultiththreading {

	/**
	 * 记录当前的处理器核心数量
	 */
	private static final int threadCount = Runtime.getRuntime().availableProcessors();

	/**
	 * 设置允许运行的线程的最小量,如果在当前加载内存的情况下等待超过了等待时间则进行抛错 默认值：有效核心不足4则取2，否则为1／2
	 */
	private static double minThreadCount = (threadCount < 4) ? 2 : threadCount / 2;

	/**
	 * 设置允许运行的线程的最大量 默认值：核心数量乘以2
	 */
	private static double maxThreadCount = threadCount * 2;

	/**
	 * 设置检测线程运行状态的间隔时间
	 */
	private static long sleepTime = 30;

	/**
	 * 设置检测线程运行状态的等待时间
	 */
	private static long waitTime = 10;// 单位：毫秒

	/**
	 * 设置容纳等待事件的最大值
	 */
	private static int maxEventCount = 100;

	/**
	 * 记录所有事件
	 */
	private static List<ThreadEvent> eventLists = new ArrayList<ThreadEvent>();

	/**
	 * 记录运行的线程
	 */
	private static List<ThreadTask> runs = new ArrayList<ThreadTask>();

	/**
	 * 设置允许运行的线程的最大量
	 */
	public static void setMaxThreadCount(double maxThreadCount) {
		ReverseMultiththreading.maxThreadCount = maxThreadCount;
	}

	/**
	 * 获取允许运行的线程的最大量
	 */
	public static double getMaxThreadCount() {
		return ReverseMultiththreading.maxThreadCount;
	}

	/**
	 * 设置容纳等待事件的最大值
	 */
	public static void setMaxEventCount(int maxEventCount) {
		ReverseMultiththreading.maxEventCount = maxEventCount;
	}

	/**
	 * 获取容纳等待事件的最大值
	 * 
	 * @return
	 */
	public static int getMaxEventCount() {
		return ReverseMultiththreading.maxEventCount;
	}

	/**
	 * 获得运行的线程的占用量
	 */
	public static double getRunProcessor() {
		// A plain object counts as one full processor; an IReverseThread task counts its reported
		// demand.
		double runProcessor = 0;
		for (ThreadTask r : runs) {
			if (r.getTask() instanceof IReverseThread) {
				IReverseThread task = (IReverseThread) r.getTask();
				runProcessor += task.getProcessorNeeding();
			} else
				runProcessor += 1;
		}
		return runProcessor;
	}

	/**
	 * 设置检测线程运行状态的等待时间
	 */
	public static void setWaitTime(long waitTime) {
		ReverseMultiththreading.waitTime = waitTime;
	}

	/**
	 * 执行方法
	 * 
	 * @param tasks
	 * @throws 执行过程中出现的异常
	 */
	public static void runEvents(List<IReverseThread> tasks) throws Exception {
		runEvents(tasks, "process");
	}

	/**
	 * Time of the last admission, or of the first getRuns call. Memory shortage fails only after
	 * waitTime ms have passed since this time.
	 */
	private static long wTime = -1;

	/**
	 * 执行方法
	 * 
	 * @param tasks
	 * @param methodName
	 * @throws 执行过程中出现的异常
	 */
	public static void runEvents(List<?> tasks, String methodName) throws Exception {
		ThreadEvent e = null;
		while (true) {
			synchronized (eventLists) {
				// flag stays true only if no non-failed event has a waiting task, so a new batch
				// queues behind the earlier ones.
				boolean flag = true;
				for (ThreadEvent event : eventLists) {
					if (!event.isError()) {
						for (ThreadTask r : event.getRuns()) {
							if (r.getState() == ThreadTask.STATE_WAIT) {
								flag = false;
								break;
							}
						}
						if (!flag)
							break;
					}
				}
				if (flag) {
					e = new ThreadEvent(tasks, methodName);
					// The limit is checked only at the point of admission; throwing here leaves
					// eventLists unchanged.
					if (eventLists.size() >= maxEventCount)
						throw new Exception("Exceeding the maximum limit on the number of events");
					eventLists.add(e);
					break;
				}
			}

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e1) {
			}
		}
		while (true) {
			if (!e.isError()) {
				synchronized (runs) {
					// Walking backwards keeps indices valid during removal, and it frees finished
					// tasks' demand before getRuns sizes the budget.
					for (int i = runs.size() - 1; i >= 0; i--) {
						ThreadTask t = runs.get(i);
						if (t.getState() == ThreadTask.STATE_COMPLETE || t.getState() == ThreadTask.STATE_ERROR)
							runs.remove(i);
					}
					try {
						List<ThreadTask> rs;
						synchronized (eventLists) {
							// getRuns scans the waiting tasks of every event, so this caller may
							// start tasks from another batch.
							rs = getRuns();
						}

						for (ThreadTask task : rs) {
							task.start();
							runs.add(task);
						}
					} catch (Exception e1) {
						// On a timeout the event is dropped so it no longer blocks other callers;
						// tasks already started keep running.
						synchronized (eventLists) {
							eventLists.remove(e);
						}
						throw e1;
					}
				}
			}

			// After an error, isComplete turns true once nothing is running, because a failed
			// batch's waiting tasks are not started.
			if (e.isComplete()) {
				synchronized (eventLists) {
					eventLists.remove(e);
				}
				if (e.isError()) {
					String str = "";
					for (Exception e1 : e.getExceptions()) {
						str += e1.getMessage() + "\n";
					}
					throw new Exception(str);
				}
				return;
			}

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e1) {
			}
		}
	}

	/**
	 * 获取要运行的线程
	 * 
	 * @return
	 * @throws Exception 超时，处理繁忙
	 */
	private static List<ThreadTask> getRuns() throws Exception {
		List<ThreadTask> tasks = new ArrayList<ThreadTask>();
		double runProcessor = 0;
		long runMemory = 0l;
		for (ThreadTask r : runs) {
			if (r.getTask() instanceof IReverseThread) {
				IReverseThread task = (IReverseThread) r.getTask();
				runProcessor += task.getProcessorNeeding();
			} else
				runProcessor += 1;

		}
		if (wTime == -1)
			wTime = System.currentTimeMillis();
		Runtime runtime = Runtime.getRuntime();
		// Free heap in KB is maxMemory minus the used part (totalMemory - freeMemory). Example:
		// max 1024 MB, total 512 MB and free 256 MB give 786432 KB. runMemory covers only tasks
		// admitted in this call.
		if (runProcessor > ReverseMultiththreading.maxThreadCount || runMemory >= ((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024))
			return tasks;

		for (ThreadEvent event : eventLists) {
			if (!event.isError()) {
				for (ThreadTask r : event.getRuns()) {
					if (r.getState() == ThreadTask.STATE_WAIT) {

						if (r.getTask() instanceof IReverseThread) {
							IReverseThread task = (IReverseThread) r.getTask();
							runProcessor += task.getProcessorNeeding();
							runMemory += task.getMemoryNeeding();
						} else {
							runProcessor += 1;
							runMemory += IReverseThread.MEMORY;
						}

						if (runProcessor > ReverseMultiththreading.maxThreadCount || runMemory >= ((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024)) {
							// When over budget but below minThreadCount, run gc and admit the task
							// if memory now suffices. Otherwise stop scanning this event, or throw
							// once waitTime has passed.
							if (runProcessor < minThreadCount) {
								runtime.gc();
								if (runMemory >= ((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024)) {
									if ((System.currentTimeMillis() - wTime) > waitTime){
										throw new Exception("Timeout,the running thread into ".concat(String.valueOf(getRunProcessor())).concat(",the remaining memory ").concat(String.valueOf((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024)).concat("kb"));									
									}else
										break;
								} else {
									tasks.add(r);
									wTime = System.currentTimeMillis();
								}
							} else {
								// the processor budget is full: wait for running tasks
								break;
							}
						} else {
							// Each admission resets wTime, which restarts the timeout window.
							tasks.add(r);
							wTime = System.currentTimeMillis();
						}
					}
				}
			}
		}

		return tasks;
	}
}
