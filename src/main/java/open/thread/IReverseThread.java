/*
 * A unit of work run through process. It reports its memory demand (in kilobytes) and its
 * processor share for the scheduler's budget.
 */
package open.thread;

public interface IReverseThread {

	public final long MEMORY = 1024 * 64;

	public final static double processor = 0;
	
	/**
	 * @返回内存的需求量 0 - ∞
	 */
	public long getMemoryNeeding();
	
	/**
	 * @返回处理器的需求量 0 - ∞
	 */
	public double getProcessorNeeding();
	
	public void process() throws Exception;

}
