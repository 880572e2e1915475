package open.jms.connection;

import javax.jms.Connection;
import javax.jms.JMSException;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageListenerFactory;
import open.jms.factory.MessageReceiverFactory;
import open.jms.factory.MessageSenderFactory;
import open.jms.factory.MessageSessionFactory;

/**
 * Wraps one JMS connection together with its four factories, all built from the same config.
 */
public class MessageConnection implements IMessageConnection{

	/** Connection **/
	private Connection cnn = null;
	
	/**
	 * Get a Connection
	 * 
	 * @return Connection
	 */
	public Connection getConnection(){
		return cnn;
	}
	
	/** Config **/
	private MessageConfig config = null;

	/**
	 * get a copy of the config
	 * 
	 * @return MessageConfig
	 */
	public MessageConfig getConfig() {
		// Callers get a copy, so changes they make do not reach the shared config.
		return (MessageConfig)config.clone();
	}
	
	/** message session Factory. */
	private MessageSessionFactory msFactory = null;
	
	/**
	 * Get a Session Factory
	 * 
	 *  @return  MessageSessionFactory
	 */
	public MessageSessionFactory getMessageSessionFactory(){
		return msFactory;
	}
	
	/** message receiver factory. */
	private MessageReceiverFactory mrFactory = null;
	
	/**
	 * Get a Receiver Factory
	 * 
	 * @return MessageReceiverFactory
	 */
	public MessageReceiverFactory getMessageReceiverFactory(){
		return mrFactory;
	}

	/** message sender factory. */
	private MessageSenderFactory msdFactory = null;
	
	/**
	 * Get a sender Factory
	 * 
	 * @return MessageSenderFactory
	 */
	public MessageSenderFactory getMessageSenderFactory() {
		return msdFactory;
	}
	
	/** message listener factory. */
	private MessageListenerFactory mlFactory = null;	
	
	/**
	 * Get a listener Factory
	 * 
	 * @return MessageListenerFactory
	 */
	public MessageListenerFactory getMessageListenerFactory() {
		return mlFactory;
	}
	
	/**
	 *  constructor . 
	 * 
	 * @param config configuration
	 * @param cnn connection
	 */
	public MessageConnection(MessageConfig config,Connection cnn){
		this.cnn = cnn;
		this.config = config;
		createFactories();
	}

	private void createFactories(){
		// Only the session factory gets the raw connection. The others get this wrapper.
		msFactory = new MessageSessionFactory(config,cnn);
		mrFactory = new MessageReceiverFactory(config,this);
		msdFactory = new MessageSenderFactory(config,this);
		mlFactory = new MessageListenerFactory(config,this);
	}

	/**
	 * free resources: closes what was opened through the four factories and gives the connection
	 * new ones, so that it can be used again
	 * 
	 * @throws MessageExceptionHandle Exception
	 */
	public void clear() throws MessageExceptionHandle{
		// Each factory is destroyed on its own so that one failure does not skip the rest. All
		// failures are thrown together at the end.
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		
		try {
			mrFactory.destroy();
		} catch (MessageExceptionHandle e) {
			meHandle.add(e);
		}

		try {
			this.msdFactory.destroy();
		} catch (MessageExceptionHandle e) {
			meHandle.add(e);
		}

		try {
			this.msFactory.destroy();
		} catch (MessageExceptionHandle e) {
			meHandle.add(e);
		}

		try {
			this.mlFactory.destroy();
		} catch (MessageExceptionHandle e) {
			meHandle.add(e);
		}
		createFactories();
		
		if (meHandle.size() > 0){
			throw meHandle;
		}
	}

	
	/**
	 *  close connection . 
	 * 
	 * @throws MessageExceptionHandle Exception
	 */
	public void close() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();

		try {
			// Failures from clear() are collected so the JMS connection is still closed.
			clear();
		} catch (MessageExceptionHandle e) {
			meHandle.add(e);
		}
		
		try {
			cnn.close();
		} catch (JMSException e) {
			// Wrapped so that every failure leaves as one MessageExceptionHandle.
			meHandle.add(new MessageException(e));
		}
		
		// References are dropped even when closing failed. After this the getters return null.
		mlFactory = null;
		mrFactory = null;
		msdFactory = null;
		msFactory = null;
		config = null;
		cnn = null;
		
		if (meHandle.size() > 0){
			throw meHandle;
		}
	}
}
