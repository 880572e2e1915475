/*
 * Groups one batch of tasks: IReverseThread items are wrapped directly, and other objects are
 * wrapped with the method name to invoke. The batch's error and completion status are derived from
 * its tasks' states.
 */
package open.thread;

import java.util.ArrayList;
import java.util.List;

public class ThreadEvent {

	private List<ThreadTask> runs = new ArrayList<ThreadTask>();

	public List<ThreadTask> getRuns() {
		return runs;
	}

	public ThreadEvent(List<?> tasks, String methodName) {
		for (Object t : tasks) {
			if (t instanceof IReverseThread)
				runs.add(new ThreadTask((IReverseThread) t));
			else
				runs.add(new ThreadTask(t, methodName));
		}
	}

	public List<Exception> getExceptions() {
		List<Exception> es = new ArrayList<Exception>();
		for (ThreadTask run : runs)
			if (run.getException() != null)
				es.add(run.getException());
		// Returns null, not an empty list, when no task recorded an exception.
		if (es.isEmpty())
			return null;
		else
			return es;
	}

	public boolean isError() {
		boolean error = false;
		for (ThreadTask run : runs)
			if (run.getState() == ThreadTask.STATE_ERROR) {
				error = true;
				break;
			}
		return error;
	}

	public boolean isComplete() {
		// After a failure the batch counts as complete once nothing is running, since its waiting
		// tasks will never start.
		if (isError()) {
			boolean complete = true;
			for (ThreadTask run : runs)
				if (run.getState() == ThreadTask.STATE_RUN) {
					complete = false;
					break;
				}
			return complete;
		} else
			for (ThreadTask run : runs)
				if (run.getState() == ThreadTask.STATE_WAIT || run.getState() == ThreadTask.STATE_RUN)
					return false;
		return true;
	}
}
