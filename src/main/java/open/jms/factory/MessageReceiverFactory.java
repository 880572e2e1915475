/*
 * Creates queue and topic receivers bound to either a MessageSession or a MessageConnection,
 * whichever the factory was built with. Both kinds go into one IMessageReceiver list so that
 * closeReceiver or destroy can close them later. destroy closes each receiver, collects failures
 * into one MessageExceptionHandle, and throws it only when at least one close failed.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import open.jms.config.MessageConfig;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.receiver.IMessageReceiver;
import open.jms.receiver.MessageQueueReceiver;
import open.jms.receiver.MessageTopicReceiver;
import open.jms.session.MessageSession;

public class MessageReceiverFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		return (MessageConfig)config.clone();
	}
	
	private MessageSession session = null;
	
	public MessageReceiverFactory(MessageConfig config, MessageSession session) {
		this.config = config;
		this.session = session;
		receives = new ArrayList<IMessageReceiver>();
	}
	
	private MessageConnection cnn = null;
	
	public MessageReceiverFactory(MessageConfig config, MessageConnection cnn) {
		this.config = config;
		this.cnn = cnn;
		receives = new ArrayList<IMessageReceiver>();
	}
	
	private List<IMessageReceiver> receives= null;
	
	public MessageQueueReceiver createQueueReceiver(String queueName) throws MessageException {

		MessageQueueReceiver receive = null;
		
		// Each constructor sets only one of cnn and session, so one branch at most assigns a
		// receiver. If the value passed in was null, a null receiver is added and returned.
		if (cnn != null) {
			receive = new MessageQueueReceiver(cnn, queueName);
		}
		
		if (session != null) {
			receive = new MessageQueueReceiver(session, queueName);
		}
		
		synchronized (receives) {
			receives.add(receive);
		}
		
		return receive;
	}
	
	/**
	 * Chooses the target the same way as createQueueReceiver, but builds a MessageTopicReceiver.
	 */
	public MessageTopicReceiver createTopicReceiver(String queueName) throws MessageException {

		MessageTopicReceiver receive = null;
		
		if (cnn != null) {
			receive = new MessageTopicReceiver(cnn, queueName);
		}
		
		if (session != null) {
			receive = new MessageTopicReceiver(session, queueName);
		}
		
		receives.add(receive);
		
		return receive;
	}
	
	public void closeReceiver(IMessageReceiver receive) throws MessageExceptionHandle {
		for (int i=0; i<receives.size(); i++) {
			if (receives.get(i) == receive) {
				// If close throws, removal is skipped and the receiver stays listed; a receiver
				// that is not in the list is ignored.
				receive.close();
				receives.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Always takes index 0 and removes it whether or not close threw, so one failure does not
		// stop the rest.
		while (receives.size() > 0) {
			try {
				receives.get(0).close();
			} catch (Exception e) {
				meHandle.add(new MessageException(e));
			}
			receives.remove(0);
		}
		
		receives = null;
		config = null;
		session = null;
		
		if (meHandle.size() > 0) throw meHandle;
	}
}
