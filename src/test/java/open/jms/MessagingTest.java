/*
 * Runs the messaging layer against an in-memory ActiveMQ broker started once for the class. A
 * plugin on that broker refuses every connection but user app with password secret. The tests
 * cover named pools in MessageConnectionFactory, pool limits and reuse, encrypted passwords and
 * JNDI lookup. They also cover queue and topic traffic, transactions, listeners feeding Collector,
 * and what closing does. Factory bindings are static, so each test binds its own pool name, and
 * stopBroker closes the factory before stopping the broker.
 */
package open.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

import open.jms.config.MessageConfig;
import open.jms.connection.IMessageConnection;
import open.jms.connection.MessageDataSource;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageConnectionFactory;
import open.jms.listener.MessageExceptionListener;
import open.jms.receiver.IMessageReceiver;
import open.jms.sender.IMessageSender;
import open.jms.session.MessageSession;
import open.security.Encrypt;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.command.ConnectionInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessagingTest {
	/**
	 * create=false makes clients attach to the broker started below instead of creating one.
	 * trustAllPackages lets ActiveMQ deserialize object bodies such as an ArrayList.
	 */
	private static final String URL = "vm://localhost?broker.persistent=false&broker.useJmx=false&create=false&jms.trustAllPackages=true";
	private static BrokerService broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		// The broker name must match the host in the vm URL for clients to find it.
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// only the user "app" with the password "secret" may connect
		broker.setPlugins(new BrokerPlugin[] { new BrokerPlugin() {
			public Broker installPlugin(Broker next) {
				return new BrokerFilter(next) {
					// Runs for each new connection; a SecurityException here is what makes a wrong
					// password fail.
					public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
						if (!"app".equals(info.getUserName()) || !"secret".equals(info.getPassword())) {
							throw new SecurityException("refused");
						}
						super.addConnection(context, info);
					}
				};
			}
		} });
		broker.start();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Closing the pools first lets their connections shut down while the broker is still up.
		MessageConnectionFactory.close();
		broker.stop();
	}

	private static MessageConfig config() {
		MessageConfig config = new MessageConfig();
		config.setUrl(URL);
		config.setUserName("app");
		config.setPassword("secret");
		config.setConnectionWaitTime(100);
		config.setReceiveWaitTime(2000);
		return config;
	}


	@Test
	public void namedPoolsHandOutPooledConnections() throws Exception {
		MessageConfig config = config();
		// One connection only, so a second getConnection before a close must fail.
		config.setMaxConnection(1);
		MessageDataSource ds = MessageConnectionFactory.bind("pool", config);
		// Binding an existing name returns the bound source and ignores the new config.
		assertSame(ds, MessageConnectionFactory.bind("pool", config()));
		assertSame(ds, MessageConnectionFactory.lookup("pool"));
		IMessageConnection first = ds.getConnection();
		Connection jms = first.getConnection();
		try {
			ds.getConnection();
			fail();
		}
		catch (MessageException e) {
			assertEquals("Not available to MessageConnection", e.getMessage());
		}
		first.close();
		// close returns the connection to the pool, so the next caller gets the same JMS
		// connection.
		assertSame(jms, ds.getConnection().getConnection());
		// rebind replaces the source and closes the old one's connections.
		MessageDataSource again = MessageConnectionFactory.rebind("pool", config());
		assertNotSame(ds, again);
		assertTrue(((ActiveMQConnection) jms).isClosed());
		MessageConnectionFactory.unbind("pool");
		assertNull(MessageConnectionFactory.lookup("pool"));
	}

	@Test
	public void credentialsEncryptedAndExceptionListener() throws Exception {
		MessageConfig config = config();
		// DESede takes a 24-byte key, which this 24-character string gives.
		config.setEncryptType("DESEDE");
		config.setEncryptKey("a key of twenty-four by.");
		// The stored password is the encrypted text; the data source decrypts it, so the broker
		// still sees "secret".
		config.setPassword(Encrypt.toEncryptString(Encrypt.encrypt("secret".getBytes(), Encrypt.ALGORITHM.DESEDE,
				config.getEncryptKey())));
		// The exception listener is named by class and installed on the JMS connection.
		config.setExceptionListenerClassName(MessageExceptionListener.class.getName());
		MessageDataSource ds = new MessageDataSource(config);
		ds.initConnection();
		IMessageConnection cnn = ds.getConnection();
		assertTrue(cnn.getConnection().getExceptionListener() instanceof MessageExceptionListener);
		ds.close();

		MessageConfig wrong = config();
		wrong.setPassword("not it");
		MessageDataSource refused = new MessageDataSource(wrong);
		// initConnection succeeds; the refusal only surfaces at getConnection.
		refused.initConnection();
		try {
			refused.getConnection();
			fail();
		}
		catch (MessageException e) {
		}
	}

	@Test
	public void connectionFactoryFromJndi() throws Exception {
		MessageConfig config = config();
		// The connection factory comes from a JNDI lookup through ActiveMQ's initial context
		// factory instead of being built directly.
		config.setDriver("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		config.setJndi("ConnectionFactory");
		MessageDataSource ds = new MessageDataSource(config);
		ds.initConnection();
		IMessageConnection cnn = ds.getConnection();
		cnn.getMessageSenderFactory().createQueueSender("jndi").send("via jndi");
		assertEquals("via jndi", cnn.getMessageReceiverFactory().createQueueReceiver("jndi").receive());
		ds.close();
	}

	@Test
	public void sendsToQueuesAndTopics() throws Exception {
		MessageDataSource ds = MessageConnectionFactory.bind("send", config());
		IMessageConnection cnn = ds.getConnection();
		IMessageReceiver queue = cnn.getMessageReceiverFactory().createQueueReceiver("orders");
		IMessageSender sender = cnn.getMessageSenderFactory().createQueueSender("orders");
		sender.send("text");
		sender.send(new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals("text", queue.receive());
		// The list travels as an object message and arrives equal to what was sent.
		assertEquals(Arrays.asList("a", "b"), queue.receive(2000));

		// The topic receiver must exist before the send, since a topic delivers only to current
		// subscribers.
		IMessageReceiver topic = cnn.getMessageReceiverFactory().createTopicReceiver("news");
		cnn.getMessageSenderFactory().createTopicSender("news").send(Integer.valueOf(7));
		assertEquals(7, topic.receive());

		// In a transacted session, rollback drops the send so the 200 ms receive returns null, and
		// only commit delivers.
		MessageSession transacted = cnn.getMessageSessionFactory().createSession(true);
		IMessageSender inTransaction = transacted.getMessageSenderFactory().createQueueSender("orders");
		inTransaction.send("dropped");
		inTransaction.rollback();
		assertNull(queue.receive(200));
		inTransaction.send("kept");
		inTransaction.commit();
		assertEquals("kept", queue.receive());
		cnn.close();
	}

	@Test
	public void listensAsynchronously() throws Exception {
		MessageDataSource ds = MessageConnectionFactory.bind("listen", config());
		IMessageConnection cnn = ds.getConnection();
		// Clears messages left by earlier tests.
		Collector.RECEIVED.clear();
		cnn.getMessageListenerFactory().createListener(Collector.OnQueue.class, "events");
		cnn.getMessageListenerFactory().createListener(Collector.OnTopic.class, "alerts");
		IMessageSender sender = cnn.getMessageSenderFactory().createQueueSender("events");
		sender.send("queued");
		// Delivery happens on another thread, so the test waits up to five seconds.
		assertEquals("queued", Collector.RECEIVED.poll(5, TimeUnit.SECONDS));
		cnn.getMessageSenderFactory().createTopicSender("alerts").send("published");
		assertEquals("published", Collector.RECEIVED.poll(5, TimeUnit.SECONDS));
		cnn.close();
	}

	@Test
	public void closingWhatAConnectionMadeClosesItsSession() throws Exception {
		MessageDataSource ds = MessageConnectionFactory.bind("closing", config());
		IMessageConnection cnn = ds.getConnection();
		IMessageSender[] senders = { cnn.getMessageSenderFactory().createQueueSender("closing"),
				cnn.getMessageSenderFactory().createTopicSender("closing") };
		for (IMessageSender sender : senders) {
			// Once closed, a sender refuses to send.
			sender.close();
			try {
				sender.send("late");
				fail();
			}
			catch (MessageException e) {
			}
		}
		IMessageReceiver[] receivers = { cnn.getMessageReceiverFactory().createQueueReceiver("closing"),
				cnn.getMessageReceiverFactory().createTopicReceiver("closing") };
		for (IMessageReceiver receiver : receivers) {
			receiver.close();
			try {
				// Once closed, a receiver refuses to receive.
				receiver.receive(0);
				fail();
			}
			catch (MessageException e) {
			}
		}
		Collector.RECEIVED.clear();
		// Listeners closed at once must hear nothing, so the 500 ms poll returns null.
		cnn.getMessageListenerFactory().createListener(Collector.OnQueue.class, "unheard").close();
		cnn.getMessageListenerFactory().createListener(Collector.OnTopic.class, "unheard").close();
		cnn.getMessageSenderFactory().createQueueSender("unheard").send("queued");
		cnn.getMessageSenderFactory().createTopicSender("unheard").send("published");
		assertNull(Collector.RECEIVED.poll(500, TimeUnit.MILLISECONDS));
		cnn.close();
		MessageConnectionFactory.unbind("closing");
	}

	@Test
	public void sessionsMakeSendersReceiversListenersProducersAndConsumers() throws Exception {
		MessageDataSource ds = MessageConnectionFactory.bind("session", config());
		IMessageConnection cnn = ds.getConnection();
		MessageSession session = cnn.getMessageSessionFactory().createSession();
		IMessageReceiver receiver = session.getMessageReceiverFactory().createQueueReceiver("items");
		session.getMessageSenderFactory().createQueueSender("items").send("item");
		assertEquals("item", receiver.receive());
		IMessageReceiver topic = session.getMessageReceiverFactory().createTopicReceiver("items-topic");
		session.getMessageSenderFactory().createTopicSender("items-topic").send("topical");
		assertEquals("topical", topic.receive());
		// The session also hands out plain JMS producers and consumers, and createMessage builds a
		// text message.
		MessageProducer producer = session.getMessageProducerFactory().createQueueProducer("raw");
		MessageConsumer consumer = session.getMessageConsumerFactory().createQueueConsumer("raw");
		producer.send(session.createMessage("raw text"));
		assertEquals("raw text", ((TextMessage) consumer.receive(2000)).getText());

		MessageSession listening = cnn.getMessageSessionFactory().createSession(false);
		Collector.RECEIVED.clear();
		listening.getMessageListenerFactory().createListener(Collector.OnQueue.class, "heard");
		session.getMessageSenderFactory().createQueueSender("heard").send("to listener");
		assertEquals("to listener", Collector.RECEIVED.poll(5, TimeUnit.SECONDS));
		// Closing through the factory clears the session's JMS session.
		cnn.getMessageSessionFactory().closeSession(session);
		assertNull(session.getSession());
		cnn.close();
	}

	@Test
	public void aReturnedConnectionComesBackWithFreshFactories() throws Exception {
		MessageConfig config = config();
		// With a single connection, the later getConnection calls must receive this same
		// connection back after each close.
		config.setMaxConnection(1);
		MessageDataSource ds = MessageConnectionFactory.bind("reuse", config);
		IMessageConnection cnn = ds.getConnection();
		cnn.getMessageSenderFactory().createQueueSender("reuse").send("first");
		cnn.close();

		cnn = ds.getConnection();
		MessageSession session = cnn.getMessageSessionFactory().createSession();
		session.getMessageSenderFactory().createQueueSender("reuse");
		session.getMessageReceiverFactory().createQueueReceiver("other");
		// Senders, receivers and a listener on a session closed below must not stop the connection
		// being reused.
		session.getMessageListenerFactory().createListener(Collector.OnQueue.class, "other2");
		cnn.getMessageSessionFactory().closeSession(session);
		IMessageReceiver receiver = cnn.getMessageReceiverFactory().createQueueReceiver("reuse");
		// "first" was sent before the earlier close and is still waiting on the queue.
		assertEquals("first", receiver.receive());
		// This session is left open while the next one is closed directly; both paths must still
		// let cnn.close return the connection.
		cnn.getMessageSessionFactory().createSession().getMessageSenderFactory().createQueueSender("reuse");
		MessageSession direct = cnn.getMessageSessionFactory().createSession(false);
		direct.getMessageSenderFactory().createQueueSender("reuse");
		direct.close();
		cnn.close();

		Connection jms = ds.getConnection().getConnection();
		// Closing the data source closes the pooled JMS connection.
		ds.close();
		assertTrue(((ActiveMQConnection) jms).isClosed());
		MessageConnectionFactory.unbind("reuse");
	}

	@Test
	public void closeConnectionClosesTheCallersConnection() throws Exception {
		MessageDataSource ds = MessageConnectionFactory.bind("failing", config());
		IMessageConnection cnn = ds.getConnection();
		cnn.getMessageListenerFactory().createListener(Collector.FailingClose.class, "failing");
		try {
			// clear reaches the failing listener, and its error surfaces as a
			// MessageExceptionHandle whose message includes "close failed".
			cnn.clear();
			fail();
		}
		catch (MessageExceptionHandle e) {
			assertTrue(e.getMessage().contains("close failed"));
		}
		Connection jms = cnn.getConnection();
		// closeConnection closes the physical connection instead of pooling it, so the next caller
		// gets a new one.
		ds.closeConnection(cnn);
		assertTrue(((ActiveMQConnection) jms).isClosed());
		cnn = ds.getConnection();
		assertNotSame(jms, cnn.getConnection());
		cnn.close();
		MessageConnectionFactory.unbind("failing");
	}

	@Test
	public void errorPaths() throws Exception {
		MessageConfig config = config();
		// An unknown encryption type is reported only at getConnection, with the message
		// "Encryption type error".
		config.setEncryptType("ROT13");
		MessageDataSource ds = new MessageDataSource(config);
		ds.initConnection();
		try {
			ds.getConnection();
			fail();
		}
		catch (MessageException e) {
			assertEquals("Encryption type error", e.getMessage());
		}
		MessageConfig unknown = config();
		unknown.setDriver("no.such.ConnectionFactory");
		try {
			// An unknown driver class makes bind throw and leaves no binding under the name.
			MessageConnectionFactory.bind("unknown", unknown);
			fail();
		}
		catch (MessageException e) {
			assertNull(MessageConnectionFactory.lookup("unknown"));
		}
	}
}
