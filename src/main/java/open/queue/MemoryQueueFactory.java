package open.queue;

import java.util.Hashtable;
import java.util.Map;

public class MemoryQueueFactory{
	static Map<String, MemoryQueue<?>> pools = null;

	static {
		pools = new Hashtable<String, MemoryQueue<?>>(2, 0.75f);

	}

	/**
	 * 根据队列名称查询队列{@link MemoryQueue}
	 * 
	 * @param queue
	 *            {@link String} 队列名称
	 * @return {@link MemoryQueue} 队列
	 */
	public static synchronized MemoryQueue<?> lookup(String queue) {
		return pools.get(queue);
	}

	/**
	 * 创建新的队列
	 * 
	 * @param name
	 *            {@link String} 队列名称
	 * @return {@link MemoryQueue} 队列
	 */
	public static synchronized MemoryQueue<?> bind(String name) {
		MemoryQueue<?> source = pools.get(name);
		if (source == null) {
			source = new MemoryQueue<Object>();
			pools.put(name, source);
		}
		return source;

	}

	/**
	 * 重新创建队列
	 * 
	 * @param name
	 *            {@link String} 队列名称
	 * @return {@link MemoryQueue} 队列
	 */
	public static synchronized MemoryQueue<?> rebind(String name) {
		try {
			unbind(name);
		} catch (Exception e) {
		}

		return bind(name);
	}

	/**
	 * 解除队列
	 * 
	 * @param name
	 *            {@link String} 队列名称
	 */
	public static synchronized void unbind(String name) {
		try {
			lookup(name).clear();
		} catch (Exception e) {
		}
		pools.remove(name);
	}

	/**
	 * 关闭队列
	 */
	public static synchronized void close() {
		for (MemoryQueue<?> ds : pools.values())
			ds.clear();
		pools.clear();
	}

}
