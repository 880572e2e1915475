/*
 * Wraps one JMS Session together with a configuration and five factories built from them, so
 * producers, consumers, senders, receivers and listeners can all be obtained from one object. The
 * producer and consumer factories get the raw Session, while the receiver, sender and listener
 * factories get this wrapper and so reach the Session through it. createMessage turns a
 * Serializable payload into a JMS Message, and commit and rollback pass straight to the Session
 * with JMS errors wrapped. close tears down the factories and then the Session, after which the
 * object is no longer usable.
 */
package open.jms.session;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageConsumerFactory;
import open.jms.factory.MessageListenerFactory;
import open.jms.factory.MessageProducerFactory;
import open.jms.factory.MessageReceiverFactory;
import open.jms.factory.MessageSenderFactory;

/**
 * 消息会话
 * <p>
 * 可以通过消息会话创建消息送者或者接收者
 * </p>
 */
public class MessageSession {

    /**
     * {@link javax.jms.Session}
     */
    private Session session;

    /**
     * {@link javax.jms.Session}
     */
    public Session getSession() {
        return this.session;
    }

    private MessageConfig config = null;// 配置文件
    private MessageProducerFactory mpFactory;
    private MessageConsumerFactory mcFactory;
    private MessageReceiverFactory mrFactory;
    private MessageSenderFactory msdFactory;
    private MessageListenerFactory mlFactory;

    /**
     * 消息配置对象
     *
     * @return MessageConfig
     */
    public MessageConfig getConfig() {
        // Hands out the result of clone() on the stored configuration rather than the field
        // itself, so a caller that changes the returned object does not change the field this
        // session holds.
        return (MessageConfig)this.config.clone();
    }

    /**
     * 消息发布者工厂
     *
     * @return MessageProducerFactory
     */
    public MessageProducerFactory getMessageProducerFactory() {
        return this.mpFactory;
    }

    /**
     * 消息订阅者工厂
     *
     * @return MessageConsumerFactory
     */
    public MessageConsumerFactory getMessageConsumerFactory() {
        return this.mcFactory;
    }

    /**
     * 消息接收者工厂
     *
     * @return MessageReceiverFactory
     */
    public MessageReceiverFactory getMessageReceiverFactory() {
        return this.mrFactory;
    }

    /**
     * 消息发送者工厂
     *
     * @return MessageSenderFactory
     */
    public MessageSenderFactory getMessageSenderFactory() {
        return this.msdFactory;
    }

    /**
     * 消息监听者工厂
     *
     * @return MessageListenerFactory
     */
    public MessageListenerFactory getMessageListenerFactory() {
        return this.mlFactory;
    }

    /**
     *
     * @param config
     *            消息会话配置项
     * @param session
     *            {@link javax.jms.Session}
     */
    public MessageSession(MessageConfig config, Session session) {
        // The receiver, sender and listener factories receive this object while it is still being
        // constructed; when mrFactory is built, msdFactory and mlFactory are not yet assigned.
        this.session = session;
        this.config = config;
        this.mpFactory = new MessageProducerFactory(config, session);
        this.mcFactory = new MessageConsumerFactory(config, session);
        this.mrFactory = new MessageReceiverFactory(config, this);
        this.msdFactory = new MessageSenderFactory(config, this);
        this.mlFactory = new MessageListenerFactory(config,
                this);
    }

    /**
     * 创建消息
     *
     * @param message
     * @return Message
     * @throws MessageException
     */
    public Message createMessage(Serializable message)
            throws MessageException {
        Message jmsMessage = null;
        try {
            // A null payload is refused before any JMS call is made.
            if (message == null) {
                throw new MessageException("Send the message is null");
            }
            // A String becomes a TextMessage, and a payload that already is a JMS Message is sent
            // as it is. Any other Serializable is wrapped in an ObjectMessage. For example,
            // "hello" gives a TextMessage and an Integer 5 gives an ObjectMessage.
            if (message instanceof String) {
                jmsMessage = this.session.createTextMessage((String)message);
            } else if (message instanceof Message) {
                jmsMessage = (Message)message;
            } else {
                jmsMessage = this.session.createObjectMessage(message);
            }
        } catch (JMSException e) {
            // JMS failures while building the message reach the caller as MessageException.
            throw new MessageException(e);
        }
        return jmsMessage;
    }

    /**
     * 提交事物
     *
     * @throws MessageException
     */
    public void commit() throws MessageException {
        try {
            // In JMS, commit and rollback are only allowed on a transacted session; on any other
            // session the IllegalStateException that JMS throws reaches the caller wrapped in
            // MessageException.
            this.session.commit();
        } catch (JMSException e) {
            throw new MessageException(e);
        }
    }

    /**
     * 事物回滚
     *
     * @throws MessageException
     */
    public void rollback() throws MessageException {
        try {
            this.session.rollback();
        } catch (JMSException e) {
            throw new MessageException(e);
        }
    }

    /**
     * 关闭会话
     *
     * @throws MessageExceptionHandle
     */
    public void close() throws MessageExceptionHandle {
        // Collects every failure so one failing step does not stop the rest. The factories are
        // destroyed before the JMS session is closed, the senders, receivers and listeners before
        // the producers and consumers they close. Every field is nulled even when its step
        // failed, so this object is unusable afterwards, and closing it again does nothing.
        if (this.session == null) {
            return;
        }
        MessageExceptionHandle meHandle = new MessageExceptionHandle();
        try {
            this.mrFactory.destroy();
        } catch (MessageExceptionHandle e) {
            meHandle.add(e);
        }
        this.mrFactory = null;
        try {
            this.msdFactory.destroy();
        } catch (MessageExceptionHandle e) {
            meHandle.add(e);
        }
        this.msdFactory = null;
        try {
            this.mlFactory.destroy();
        } catch (MessageExceptionHandle e) {
            meHandle.add(e);
        }
        this.mlFactory = null;
        try {
            this.mpFactory.destroy();
        } catch (MessageExceptionHandle e) {
            meHandle.add(e);
        }
        this.mpFactory = null;
        try {
            this.mcFactory.destroy();
        } catch (MessageExceptionHandle e) {
            meHandle.add(e);
        }
        this.mcFactory = null;
        try {
            this.session.close();
        } catch (JMSException e) {
            // A failure to close the JMS session is collected like the factory failures, so it is
            // reported together with them.
            meHandle.add(new MessageException(e));
        }
        this.session = null;
        // The collected failures are thrown only after every field has been nulled, so the caller
        // sees all of them at once.
        if (meHandle.size() > 0) {
            throw meHandle;
        }
    }
}
