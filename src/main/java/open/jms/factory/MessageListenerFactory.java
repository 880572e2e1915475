/*
 * Builds IMessageListener instances by reflection and tracks them for later closing. Each listener
 * gets either the MessageSession or the MessageConnection, depending on which constructor built
 * the factory. The listener class must have a public constructor taking (MessageSession, String)
 * or (IMessageConnection, String), respectively. destroy closes every tracked listener and gathers
 * every close failure into one MessageExceptionHandle.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import open.jms.config.MessageConfig;
import open.jms.connection.IMessageConnection;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.listener.IMessageListener;
import open.jms.session.MessageSession;

public class MessageListenerFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		return (MessageConfig)config.clone();
	}
	
	private MessageSession session = null;
	
	public MessageListenerFactory(MessageConfig config, MessageSession session) {
		this.config = config;
		this.session = session;
		listeners = new ArrayList<IMessageListener>();
	}
	
	private MessageConnection cnn = null;
	
	public MessageListenerFactory(MessageConfig config, MessageConnection cnn) {
		this.config = config;
		this.cnn = cnn;
		listeners = new ArrayList<IMessageListener>();
	}
	
	private List<IMessageListener> listeners= null;
	
	public IMessageListener createListener(Class<?> listenerClass, String queueName) throws MessageException {

		IMessageListener listener = null;
		
		
		try {
			// Each constructor sets only one of session and cnn, so at most one branch runs. If
			// that value was null, neither branch runs, and a null listener is added and returned.
			if (session != null) {
				Class<?>[] paramTypes = { MessageSession.class, String.class };
				Object[] params = { session, queueName };
				listener = (IMessageListener) listenerClass.getConstructor(paramTypes).newInstance(params);
			} 
			
			if (cnn != null) {
				// getConstructor matches parameter types exactly, so the listener must declare the
				// interface type IMessageConnection, not MessageConnection.
				Class<?>[] paramTypes = { IMessageConnection.class, String.class };
				Object[] params = { cnn, queueName };
				listener = (IMessageListener) listenerClass.getConstructor(paramTypes).newInstance(params);
			} 
						
			
		} catch (Exception e) {
			// A missing constructor, an access error or a constructor that throws all end here,
			// and nothing is registered.
			throw new MessageException("instance a failure to listener", e);
		}
		
		synchronized (listeners) {
			listeners.add(listener);
		}
		
		return listener;
	}
	
	public void closeListener(IMessageListener listener) throws MessageExceptionHandle {
		for (int i=0; i<listeners.size(); i++) {
			if (listeners.get(i) == listener) {
				// If close throws, removal is skipped and the listener stays listed; a listener
				// that is not in the list is ignored.
				listener.close();
				listeners.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Takes index 0 each time and removes it even after a failed close, so the loop always
		// ends with every listener tried.
		while (listeners.size() > 0) {
			try {
				listeners.get(0).close();
			} catch (Exception e) {
				meHandle.add(new MessageException(e));
			}
			listeners.remove(0);
		}
		
		listeners = null;
		config = null;
		session = null;
		
		// Thrown only when at least one close failed.
		if (meHandle.size() > 0) throw meHandle;
	}
}
