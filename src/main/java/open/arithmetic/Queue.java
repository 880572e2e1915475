/*
 * A FIFO queue backed by a LinkedList: offer appends at the tail, and peek, poll and remove work
 * on the head, throwing NoSuchElementException when it is empty. Every call except isEmpty holds
 * one static monitor, so it is shared by all Queue instances.
 */
package open.arithmetic;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * thread safe queue
 * @param <T>
 */
public class Queue<T> {
	
	/**
	 * Being static, this single monitor makes calls on different queues wait for each other too.
	 */
	private static Object Lock = new Object();
	private LinkedList<T> queue = new LinkedList<T>();
	
	public boolean isEmpty() {
		return this.queue.isEmpty();
	}
	
	public void offer(T t) {
		synchronized (Lock) {
			queue.add(t);
		}
	}
	
	public void remove() throws NoSuchElementException {
		synchronized (Lock) {
			if (queue.isEmpty()) throw new NoSuchElementException("queue is empty");
			queue.removeFirst();
		}
	}
	
	public T peek() throws NoSuchElementException {
		synchronized (Lock) {
			if (queue.isEmpty()) throw new NoSuchElementException("queue is empty");
			return queue.getFirst();
		}
	}
	
	public T poll() throws NoSuchElementException {
		synchronized (Lock) {
			if (queue.isEmpty()) throw new NoSuchElementException("queue is empty");
			// Reading and removing the head under one hold of the lock means no other locked call
			// can run between them.
			T tag = queue.getFirst();
			queue.removeFirst();
			return tag;
		}
	}
	
}
