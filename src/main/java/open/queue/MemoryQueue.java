/*
 * A generic first-in, first-out queue held in a LinkedList. offer appends at the tail, while
 * remove, peek and poll act on the head and throw NoSuchElementException when the queue is empty.
 * Those four methods hold the Lock monitor across both the emptiness check and the access.
 */
package open.queue;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class MemoryQueue<T> {

	private Object Lock = new Object();
	private LinkedList<T> queue = new LinkedList<T>();
	
	public void clear(){
		queue.clear();
	}
	public boolean isEmpty(){
		return queue.isEmpty();
	}
	public void offer(T o){
		synchronized(Lock){
			queue.add(o);
		}
	}
	/**
	 * 移除队列第一个元素
	 * @throws NoSuchElementException 如果队列为空
	 */
	public void remove() throws NoSuchElementException{
		synchronized(Lock){
			if(queue.isEmpty())
				throw new NoSuchElementException("queue is empty");
			queue.removeFirst();
		}
	}
	/**
	 * 获取队列第一个元素
	 * @throws NoSuchElementException 如果队列为空
	 * @return
	 */
	public T peek() throws NoSuchElementException{
		synchronized(Lock){
			if(queue.isEmpty())
				throw new NoSuchElementException("queue is empty");
			return queue.getFirst();
		}
	}
	/**
	 * 获取并移除队列第一个元素
	 * @throws NoSuchElementException 如果队列为空
	 * @return
	 */
	public T poll() throws NoSuchElementException{
		synchronized(Lock){
			if(queue.isEmpty())
				throw new NoSuchElementException("queue is empty");
			// The head is read and removed under the same lock, so no other poll can take this
			// element in between.
			T o = queue.getFirst();
			queue.removeFirst();
			return o;
		}
	}
}
