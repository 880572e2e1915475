/*
 * Listeners for the messaging tests that push each received body onto one static queue, RECEIVED.
 * Tests poll that queue with a timeout, and because every test shares it they clear it first.
 * OnQueue and OnTopic subscribe by name through the listener base classes. FailingClose makes
 * close always throw MessageExceptionHandle, so a test can see how the failure comes out.
 */
package open.jms;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Message;

import open.jms.connection.IMessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.listener.MessageQueueListener;
import open.jms.listener.MessageTopicListener;
import open.jms.session.MessageSession;

/**
 * Listeners for the tests: they put what they receive into {@link #RECEIVED}.
 */
public class Collector {
	/**
	 * A blocking queue lets the test thread wait for deliveries made on another thread.
	 */
	public static final BlockingQueue<Serializable> RECEIVED = new LinkedBlockingQueue<Serializable>();

	public static class OnQueue extends MessageQueueListener {
		public OnQueue(IMessageConnection connection, String queueName) throws MessageException {
			super(connection, queueName);
		}

		public OnQueue(MessageSession session, String queueName) throws MessageException {
			super(session, queueName);
		}

		public void onMessage(Serializable content, Message message) {
			RECEIVED.add(content);
		}
	}

	public static class OnTopic extends MessageTopicListener {
		public OnTopic(IMessageConnection connection, String queueName) throws MessageException {
			super(connection, queueName);
		}

		public void onMessage(Serializable content, Message message) {
			RECEIVED.add(content);
		}
	}

	/** A listener whose close fails. */
	public static class FailingClose extends OnQueue {
		public FailingClose(IMessageConnection connection, String queueName) throws MessageException {
			super(connection, queueName);
		}

		public void close() throws MessageExceptionHandle {
			// Wrapped in a MessageExceptionHandle so the failure comes out through the listener's
			// close.
			throw new MessageExceptionHandle(new MessageException("close failed"));
		}
	}

}
