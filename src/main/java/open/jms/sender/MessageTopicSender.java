package open.jms.sender;

import java.io.Serializable;

import javax.jms.MessageProducer;

import open.jms.config.MessageConfig;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageProducerFactory;
import open.jms.factory.MessageSessionFactory;
import open.jms.session.MessageSession;

/**
 * 发布订阅消息模式的发布者
 *
 */
public class MessageTopicSender implements IMessageSender {
	/**
	 * Package-visible. A positive time to live passed to send() stays on this producer for later
	 * sends.
	 */
	MessageProducer producer = null;
	private MessageSession session = null;// 消息会话
	private MessageConfig config;// 配置项
	private MessageSessionFactory msFactory;// 消息会话工厂

	/**
	 * 发送消息
	 *
	 * @param connection
	 *            消息连接对象
	 * @param queueName
	 *            队列名称&lt;消息目标&gt;
	 * @throws MessageException
	 */
	public MessageTopicSender(MessageConnection connection, String queueName)
			throws MessageException {
		// Opens a session of its own from the connection's session factory. close() closes that
		// session. queueName is used as the topic name.
		this.msFactory = connection.getMessageSessionFactory();
		this.session = this.msFactory.createSession();
		this.config = connection.getConfig();
		this.producer = this.session.getMessageProducerFactory()
				.createTopicProducer(queueName);
	}

	/**
	 * 发送消息
	 *
	 * @param connection
	 *            消息连接对象
	 * @param queueName
	 *            队列名称&lt;消息目标&gt;
	 * @param persistent
	 *            传送模式 true代表永久保存，false为非持久保存
	 * @throws MessageException
	 */
	public MessageTopicSender(MessageConnection connection, String queueName,
			boolean persistent) throws MessageException {
		this.msFactory = connection.getMessageSessionFactory();
		this.session = this.msFactory.createSession();
		this.config = connection.getConfig();
		this.producer = this.session.getMessageProducerFactory()
				.createTopicProducer(queueName, persistent);
	}

	/**
	 * Assigned only by the session-based constructors. close() checks it before closing the
	 * producer.
	 */
	private MessageProducerFactory mpFactory = null;

	/**
	 * 发送消息
	 *
	 * @param session
	 *            消息会话对象
	 * @param queueName
	 *            队列名称&lt;消息目标&gt;
	 * @throws MessageException
	 */
	public MessageTopicSender(MessageSession session, String queueName)
			throws MessageException {
		// getConfig() returns config.clone(), so this sender does not hold the session's own
		// config object.
		this.config = session.getConfig();
		this.session = session;
		this.mpFactory = this.session.getMessageProducerFactory();
		this.producer = this.mpFactory.createTopicProducer(queueName);
	}

	/**
	 * 发送消息
	 *
	 * @param session
	 *            消息会话对象
	 * @param queueName
	 *            队列名称&lt;消息目标&gt;
	 * @param persistent
	 *            传送模式 true代表永久保存
	 * @throws MessageException
	 */
	public MessageTopicSender(MessageSession session, String queueName,
			boolean persistent) throws MessageException {
		this.config = session.getConfig();
		this.session = session;
		this.mpFactory = this.session.getMessageProducerFactory();
		this.producer = this.mpFactory.createTopicProducer(queueName,
				persistent);
	}

	/**
	 * 发送消息
	 *
	 * @param message
	 * @throws MessageException
	 */
	public void send(Serializable message) throws MessageException {
		// Falls back to the configured send time to live.
		this.send(message, this.config.getSendTimeToLive());
	}

	/**
	 * 发送消息
	 *
	 * @param message
	 * @param timeToLive
	 * @throws MessageException
	 */
	public void send(Serializable message, long timeToLive) throws MessageException {
		try {
			// Zero or negative keeps whatever time to live the producer already has, including one
			// set by an earlier call.
			if (timeToLive > 0l) {
				this.producer.setTimeToLive(timeToLive);
			}
			// A null message fails inside createMessage with a MessageException.
			this.producer.send(this.session.createMessage(message));

		} catch (MessageException e) {
			// Passed through unchanged. Every other exception is wrapped in a MessageException.
			throw e;
		} catch (Exception e) {
			throw new MessageException(e);
		}
	}

	/**
	 * 提交事务
	 */
	public void commit() throws MessageException {
		// Commit and rollback act on the whole session, not only on this publisher's messages.
		this.session.commit();
	}

	/**
	 * 事务回滚
	 */
	public void rollback() throws MessageException {
		this.session.rollback();
	}

	/**
	 * After the first call mpFactory and msFactory are null, so repeated calls are no-ops.
	 */
	public void close() throws MessageExceptionHandle {
		if (this.mpFactory != null) {
			try {
				this.mpFactory.closeProducer(this.producer);
			} catch (MessageException e) {
				throw new MessageExceptionHandle(e);
			}
		}
		this.mpFactory = null;
		// A session opened from a connection is closed here, and its producer with it.
		if (this.msFactory != null) {
			this.msFactory.closeSession(this.session);
		}
		this.msFactory = null;
	}
}
