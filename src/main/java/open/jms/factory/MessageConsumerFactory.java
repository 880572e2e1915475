/*
 * Creates JMS consumers for queues or topics on one session supplied by the caller, and keeps each
 * consumer in one list so it can be closed singly or all together. closeConsumer matches by
 * identity. destroy closes every tracked consumer, collects the failures, and nulls the fields, so
 * any later call on this instance throws NullPointerException.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

public class MessageConsumerFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		// Hands out a clone rather than the config object held by this factory.
		return (MessageConfig)config.clone();
	}
	
	private Session session = null;
	
	public MessageConsumerFactory(MessageConfig config, Session session) {
		this.config = config;
		this.session = session;
		consumers = new ArrayList<MessageConsumer>();
	}
	
	private List<MessageConsumer> consumers = null;
	
	public MessageConsumer createQueueConsumer(String queueName) throws MessageException {
		try {
			Destination destination = session.createQueue(queueName);
			MessageConsumer consumer = session.createConsumer(destination);
			synchronized (consumers) {
				consumers.add(consumer);
			}
			return consumer;
		} catch (JMSException e) {
			// A JMSException from either step is wrapped, and nothing is added to the list.
			throw new MessageException(e);
		}
	}
	
	public MessageConsumer createTopicConsumer(String queueName) throws MessageException {
		try {
			Destination destination = session.createTopic(queueName);
			MessageConsumer consumer = session.createConsumer(destination);
			consumers.add(consumer);
			return consumer;
		} catch (JMSException e) {
			throw new MessageException(e);
		}
	}
	
	public void closeConsumer(MessageConsumer consumer) throws MessageException {
		for (int i=0; i<consumers.size(); i++) {
			if (consumers.get(i) == consumer) {
				try {
					// A failing close is rethrown before removal, so that consumer stays listed.
					consumer.close();
				} catch (JMSException e) {
					throw new MessageException(e);
				} 
				// Consumers that are not in the list are silently ignored.
				consumers.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Always takes index 0 and removes it whether or not close threw, so one failure does not
		// stop the others from being closed.
		while (consumers.size() > 0) {
			try {
				consumers.get(0).close();
			} catch (Exception e) {
				meHandle.add(new MessageException(e));
			}
			consumers.remove(0);
		}
		consumers = null;
		config = null;
		session = null;
		// Thrown only when at least one close failed, and only after every consumer has been
		// tried.
		if (meHandle.size() > 0) throw meHandle;
	}
}
