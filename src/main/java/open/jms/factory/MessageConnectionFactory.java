/*
 * Keeps one process-wide registry of MessageDataSource objects keyed by name, held in static state
 * and guarded by the class lock on every method. A source is created and initialised only the
 * first time a name is bound, so later binds return the existing source and ignore their config.
 * Replacing a source means unbinding it first, which rebind does for the caller.
 */
package open.jms.factory;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.NameAlreadyBoundException;

import open.jms.config.MessageConfig;
import open.jms.connection.MessageDataSource;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

public class MessageConnectionFactory {

	/**
	 * Starts with two buckets; get returns null for a name that was never bound.
	 */
	private static Map<String, MessageDataSource> connectionPools = new Hashtable<String, MessageDataSource>(2, 0.75f);

	public static synchronized MessageDataSource lookup(String dataSource) {
		return connectionPools.get(dataSource);
	}

	public static synchronized MessageDataSource bind(String name, MessageConfig config)
			throws NameAlreadyBoundException, ClassNotFoundException, IllegalAccessException, InstantiationException,
			MessageException {

		MessageDataSource source = connectionPools.get(name);
		if (source == null) {
			source = new MessageDataSource(config);
			// initConnection runs before put, so a failed init leaves nothing registered under the
			// name.
			source.initConnection();
			connectionPools.put(name, source);
		}
		return source;
	}

	public static synchronized MessageDataSource rebind(String name, MessageConfig config)
			throws NameAlreadyBoundException, ClassNotFoundException, IllegalAccessException, InstantiationException,
			MessageException {

		try {
			// Failures from closing the old source are swallowed so the new bind still happens.
			unbind(name);
		} catch (Exception e) {
		}

		return bind(name, config);
	}

	public static synchronized void unbind(String name) {
		try {
			// For an unknown name lookup returns null, and the resulting exception is swallowed,
			// so remove still runs.
			lookup(name).close();
		} catch (Exception e) {

		}
		connectionPools.remove(name);
	}

	public static synchronized void close() throws MessageException, MessageExceptionHandle {
		for (MessageDataSource ds : connectionPools.values()) {
			// If one close throws, the exception leaves this method and clear is not reached.
			ds.close();
		}
		connectionPools.clear();
	}
}
