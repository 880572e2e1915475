package open.jms.sender;

import java.io.Serializable;

import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

/**
 * 消息发送者
 *
 */
public interface IMessageSender {

    /**
     * 发送消息
     *
     * @param message
     * @throws MessageException
     */
    public void send(Serializable message) throws MessageException;

    /**
     * 发送消息
     *
     * @param message
     * @param timeToLive
     * @throws MessageException
     */
    public void send(Serializable message, long timeToLive)
            throws MessageException;

    /**
     * 提交事务
     *
     * @throws MessageException
     */
    public void commit() throws MessageException;

    /**
     * 事务回滚
     *
     * @throws MessageException
     */
    public void rollback() throws MessageException;

    /**
     * Releases the producer held by this sender. Failures arrive as MessageExceptionHandle, not
     * MessageException, so callers need a separate catch for close.
     */
    public void close() throws MessageExceptionHandle;
}
