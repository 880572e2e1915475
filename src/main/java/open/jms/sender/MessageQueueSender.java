package open.jms.sender;

import java.io.Serializable;

import javax.jms.MessageProducer;

import open.jms.config.MessageConfig;
import open.jms.connection.IMessageConnection;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageProducerFactory;
import open.jms.factory.MessageSessionFactory;
import open.jms.session.MessageSession;

/**
 * 点对点消息发送者
 *
 */
public class MessageQueueSender implements IMessageSender {

    /**
     * Package-visible, unlike the other fields. A time to live set by send() stays on this
     * producer and applies to later sends as well.
     */
    MessageProducer producer = null;
    private MessageSession session = null;// 消息会话
    private MessageConfig config;// 配置项
    private MessageSessionFactory msFactory = null; // 消息会话工厂

    /**
     * 发送消息
     *
     * @param connection
     *            消息连接
     * @param queueName
     *            队列名称&lt;消息目标&gt;
     * @throws MessageException
     */
    public MessageQueueSender(IMessageConnection connection, String queueName)
            throws MessageException {
        // A new session is created from the connection's session factory. This sender uses it for
        // send, commit and rollback; close() closes it.
        this.msFactory = connection.getMessageSessionFactory();
        this.session = this.msFactory.createSession();
        this.config = connection.getConfig();
        this.producer = this.session.getMessageProducerFactory()
                .createQueueProducer(queueName);
    }

    /**
     * 发送消息
     *
     * @param connection
     *            消息连接
     * @param queueName
     *            队列名称&lt;消息目标&gt;
     * @param persistent
     *            消息存储类型 true为持久性存储
     * @throws MessageException
     */
    public MessageQueueSender(MessageConnection connection, String queueName,
            boolean persistent) throws MessageException {
        this.msFactory = connection.getMessageSessionFactory();
        this.session = this.msFactory.createSession();
        this.config = connection.getConfig();
        this.producer = this.session.getMessageProducerFactory().createQueueProducer(queueName,
                persistent);
    }

    /**
     * Set only by the session-based constructors. close() closes the producer only while this is
     * non-null.
     */
    private MessageProducerFactory mpFactory = null;

    /**
     * 发送消息
     *
     * @param session
     *            消息会话
     * @param queueName
     *            队列名称&lt;消息目标&gt;
     * @throws MessageException
     */
    public MessageQueueSender(MessageSession session, String queueName)
            throws MessageException {
        // Stores what getConfig() returns, which is config.clone(), not the session's own config
        // object.
        this.config = session.getConfig();
        this.session = session;
        this.mpFactory = this.session.getMessageProducerFactory();
        this.producer = this.mpFactory.createQueueProducer(queueName);
    }

    /**
     * 发送消息
     *
     * @param session
     *            消息会话
     * @param queueName
     *            队列名称&lt;消息目标&gt;
     * @param persistent
     *            消息存储类型 true为持久性存储
     * @throws MessageException
     */
    public MessageQueueSender(MessageSession session, String queueName,
            boolean persistent) throws MessageException {
        this.config = session.getConfig();
        this.session = session;
        this.mpFactory = this.session.getMessageProducerFactory();
        this.producer = this.mpFactory.createQueueProducer(queueName, persistent);
    }

    /**
     * 发送消息
     *
     * @param message
     * @throws MessageException
     */
    public void send(Serializable message) throws MessageException {
        // Uses the configured send time to live. Zero or negative leaves the producer's current
        // setting in place.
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
            // Only a positive value is applied. A zero or negative timeToLive does not reset the
            // producer, so a value from an earlier call still applies to this message.
            if (timeToLive > 0l) {
                this.producer.setTimeToLive(timeToLive);
            }
            // createMessage throws MessageException for a null message. A String is sent as a text
            // message, and other objects as an object message.
            this.producer.send(this.session.createMessage(message));
        } catch (MessageException e) {
            // Rethrown as is so it is not wrapped twice. Any other failure, including a
            // JMSException from the producer, is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new MessageException(e);
        }
    }

    /**
     * 提交事务
     */
    public void commit() throws MessageException {
        // Commits the whole session, so messages sent by other senders sharing that session are
        // committed too.
        this.session.commit();
    }

    /**
     * 事务回滚
     */
    public void rollback() throws MessageException {
        this.session.rollback();
    }

    public void close() throws MessageExceptionHandle {
        if (this.mpFactory != null) {
            try {
                // Reached only for senders built from a session. mpFactory is cleared afterwards,
                // so a second close() does nothing.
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
