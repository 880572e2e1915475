/*
 * Creates queue and topic senders on either a MessageSession or a MessageConnection, whichever the
 * constructor received, and tracks the senders in one list of IMessageSender. closeSender closes a
 * sender matched by identity. destroy closes each tracked sender, gathers failures into one
 * MessageExceptionHandle thrown at the end, and nulls config, list and session.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import open.jms.config.MessageConfig;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.sender.IMessageSender;
import open.jms.sender.MessageQueueSender;
import open.jms.sender.MessageTopicSender;
import open.jms.session.MessageSession;

public class MessageSenderFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		return (MessageConfig)config.clone();
	}
	
	private MessageSession session = null;
	
	public MessageSenderFactory(MessageConfig config, MessageSession session) {
		this.config = config;
		this.session = session;
		senders = new ArrayList<IMessageSender>();
	}
	
	private MessageConnection cnn = null;
	
	public MessageSenderFactory(MessageConfig config, MessageConnection cnn) {
		this.config = config;
		this.cnn = cnn;
		senders = new ArrayList<IMessageSender>();
	}
	
	private List<IMessageSender> senders = null;
	
	public MessageQueueSender createQueueSender(String queueName) throws MessageException {
		MessageQueueSender sender = null;
		
		// Only one of session and cnn is set by any constructor, so the order of these checks does
		// not change the result; with a null argument, null is tracked and returned.
		if (session != null) {
			sender = new MessageQueueSender(session, queueName);
		}
		
		if (cnn != null) {
			sender = new MessageQueueSender(cnn, queueName);
		}
		
		synchronized (senders) {
			senders.add(sender);
		}
		
		return sender;
	}
	
	/**
	 * Picks its target like createQueueSender, but builds a MessageTopicSender.
	 */
	public MessageTopicSender createTopicSender(String queueName) throws MessageException {
		
		MessageTopicSender sender = null;
		
		if (session != null) {
			sender = new MessageTopicSender(session, queueName);
		} 
		
		if (cnn != null) {
			sender = new MessageTopicSender(cnn, queueName);
		} 
		senders.add(sender);
		return sender;
	}
	
	public void closeSender(IMessageSender sender) throws MessageExceptionHandle {
		for (int i=0; i<senders.size(); i++) {
			if (senders.get(i) == sender) {
				// If close throws, the sender is not removed; unknown senders are ignored.
				sender.close();
				senders.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Always closes and removes index 0, even after a failed close, so every sender is tried.
		while (senders.size() > 0) {
			try {
				senders.get(0).close();
			} catch (Exception e) {
				meHandle.add(new MessageException(e));
			}
			senders.remove(0);
		}
		// After this, the create and close methods on this instance throw NullPointerException.
		config = null;
		senders = null;
		session = null;
		if (meHandle.size() > 0) throw meHandle;
	}
}
