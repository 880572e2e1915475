/*
 * Creates JMS producers for queues or topics on one session supplied by the caller, sets each
 * producer's delivery mode, and tracks the producers so they can be closed singly or together. The
 * one-argument create methods take persistence from config.getSendPersistent(), and the
 * two-argument forms override it. destroy closes every tracked producer, collects the failures,
 * and nulls the fields, so any later call on the instance throws NullPointerException.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

public class MessageProducerFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		return (MessageConfig)config.clone();
	}
	
	private Session session = null;
	
	public MessageProducerFactory(MessageConfig config, Session session) {
		this.config = config;
		this.session = session;
		producers = new ArrayList<MessageProducer>();
	}
	
	private List<MessageProducer> producers = null;
	
	public MessageProducer createQueueProducer(String queueName) throws MessageException {
		// Uses the configured default; for example, getSendPersistent() returning true gives
		// DeliveryMode.PERSISTENT.
		return createQueueProducer(queueName, config.getSendPersistent());
	}
	
	public MessageProducer createQueueProducer(String queueName, boolean persistent) throws MessageException {
		try {
			Destination destination = session.createQueue(queueName);
			MessageProducer producer = session.createProducer(destination);
			
			// In JMS, PERSISTENT messages are stored by the provider and survive a provider
			// restart, while NON_PERSISTENT messages may be lost if it fails.
			if (persistent) {
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			} else {
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			}
			
			synchronized (producers) {
				// The producer is added only after its delivery mode is set, so a JMSException
				// from setDeliveryMode leaves the new producer out of the list.
				producers.add(producer);
			}
			
			return producer;
		} catch (JMSException e) {
			throw new MessageException(e);
		}
	}
	
	public MessageProducer createTopicProducer(String queueName) throws MessageException {
		// Same default as the queue variant, taken from the config at call time.
		return createTopicProducer(queueName, config.getSendPersistent());
	}
	
	public MessageProducer createTopicProducer(String queueName, boolean persistent) throws MessageException {
		try {
			Destination destination = session.createTopic(queueName);
			MessageProducer producer = session.createProducer(destination);
			
			if (persistent) {
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
			} else {
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			}
			producers.add(producer);
			return producer;
		} catch (JMSException e) {
			throw new MessageException(e);
		}
	}
	
	public void closeProducer(MessageProducer producer) throws MessageException {
		for (int i=0; i<producers.size(); i++) {
			if (producers.get(i) == producer) {
				try {
					producer.close();
				} catch (JMSException e) {
					// A failing close is rethrown before removal, so that producer stays listed.
					throw new MessageException(e);
				} 
				// Producers that are not in the list are silently ignored.
				producers.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Always closes and removes index 0, even after a failed close, so every producer is tried
		// and the loop ends.
		while (producers.size() > 0) {
			try {
				producers.get(0).close();
			} catch (Exception e) {
				meHandle.add(new MessageException(e));
			}
			producers.remove(0);
		}
		
		producers = null;
		config = null;
		session = null;
		
		// Thrown only when at least one close failed.
		if (meHandle.size() > 0) throw meHandle;
	}
}
