package open.jms.connection;

import javax.jms.Connection;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageListenerFactory;
import open.jms.factory.MessageReceiverFactory;
import open.jms.factory.MessageSenderFactory;
import open.jms.factory.MessageSessionFactory;

/**
 * Connection Common Interface class
 */
public interface IMessageConnection {
	/**
	 * Get a Connection
	 * 
	 * @return Connection
	 */
	public Connection getConnection();
		
	/**
	 * close connection
	 * 
	 * @throws MessageExceptionHandle exception
	 */
	public void close() throws MessageExceptionHandle;
	
	/**
	 * free resources
	 * 
	 * @throws MessageExceptionHandle exception
	 */
	public void clear() throws MessageExceptionHandle;

	/**
	 * get config
	 * 
	 * @return MessageConfig
	 */
	public MessageConfig getConfig();
	
	/**
	 * Get a Session Factory
	 * 
	 * @return MessageSessionFactory
	 */
	public MessageSessionFactory getMessageSessionFactory();

	/**
	 * Get a Receiver Factory
	 * 
	 * @return MessageReceiverFactory
	 */
	public MessageReceiverFactory getMessageReceiverFactory();
	
	/**
	 * Get a Sender Factory
	 * 
	 * @return MessageSenderFactory
	 */
	public MessageSenderFactory getMessageSenderFactory();
	
	/**
	 * Get a Listener Factory
	 * 
	 * @return MessageListenerFactory
	 */
	public MessageListenerFactory getMessageListenerFactory();	
}
