/*
 * Wraps one task and runs it on its own thread. It calls process on an IReverseThread, or invokes
 * the named public no-argument method on any other object through reflection. state moves from
 * STATE_WAIT to STATE_RUN in start, then to STATE_COMPLETE or STATE_ERROR in run. state and
 * exception are volatile so the scheduler's polling thread sees updates.
 */
package open.thread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThreadTask implements Runnable {
	public final static int STATE_WAIT = 0;
	public final static int STATE_RUN = 1;
	public final static int STATE_COMPLETE = 2;
	public final static int STATE_ERROR = 3;

	private volatile Exception exception = null;

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	private volatile int state = STATE_WAIT;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	private String methodName = null;

	public String getMethodName() {
		return methodName;
	}

	private Object task = null;

	public Object getTask() {
		return task;
	}

	public ThreadTask(Object task, String methodName) {
		this.task = task;
		this.methodName = methodName;
	}

	public ThreadTask(IReverseThread thread) {
		this.task = thread;
	}

	public void start() {
		// The state is set before the thread starts, so a scheduler poll never sees a started task
		// as waiting.
		setState(STATE_RUN);
		new Thread(this).start();
	}
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			if (task instanceof IReverseThread)
				((IReverseThread) task).process();
			else {
				Class c = task.getClass();
				Method m = c.getMethod(getMethodName());
				m.invoke(task);
			}

			setState(STATE_COMPLETE);
		} catch (Exception e) {
			// a plain object's own exception, not the InvocationTargetException around it
			setException(e instanceof InvocationTargetException && e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
			setState(STATE_ERROR);
		}
	}
}
