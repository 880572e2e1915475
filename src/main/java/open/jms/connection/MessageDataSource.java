package open.jms.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.proxy.MessageConnectionFactoryProxy;
import open.security.Encrypt;

/**
 * Message Connection Management Class
 */
public class  MessageDataSource
{
	/** Connection */
	private List<_MessageConnection> cnns = null;
	/** Count of Number Connection */
	private int getConnectionCount() { return cnns.size();}
	
	/**
	 * Set only by initConnection(), which must run before the first connection is created.
	 */
	private ConnectionFactory cnnFactory = null;
	
	/** Config */
	private MessageConfig config = null;

	/**
	 * @param config[in] Config
	 */
	public MessageDataSource(MessageConfig config) {
		this.config = config;
		cnns = new ArrayList<_MessageConnection>();
	}
	
	/**
	 * initialize the connection factory from the config
	 * 
	 * @throws MessageException Exception
	 */
	public void initConnection() throws MessageException
	{
		cnnFactory = MessageConnectionFactoryProxy.getConnectionFactory(config);
	}
	
	/**
	 * get a connection
	 * 
	 * @return Connection
	 * @throws MessageException Exception
	 */
	public IMessageConnection getConnection() throws MessageException
	{
		// A listener instance is built on every call, but it is attached only when a new
		// connection is created.
		return getConnection(createExceptionListener());
	}
	/**
	 * get a connection
	 * @param exceptionListener[in] ExceptionListener
	 * @return Connection
	 * @throws MessageException Exception
	 */
	public IMessageConnection getConnection(ExceptionListener exceptionListener) throws MessageException
	{
		// First takes an idle pooled connection without waiting.
		IMessageConnection cnn = getFreeConnection(0);
		if (cnn == null) {
			// The size check and the add are one step, so callers at once cannot grow the pool
			// past its limit.
			synchronized(cnns) {
				if (getConnectionCount() < config.getMaxConnection()) {
					MessageConnection msgCnn = createConnection(exceptionListener);
					// Marked in use at once so getFreeConnection cannot hand it to another caller.
					_MessageConnection _cnn = new _MessageConnection(msgCnn,true);
					cnns.add(_cnn);

					// The caller gets a proxy whose close() returns the connection to the pool.
					cnn = _cnn.getConnection();
				}
			}
			// When the pool is full, waits connectionWaitTime once and throws if still none is
			// free.
			if (cnn == null) {
				cnn = getFreeConnection(config.getConnectionWaitTime());
			}
		}

		return cnn;
	}
	

	/**
	 * create Exception Listener
	 * 
	 * @return ExceptionListener
	 * @throws MessageException Exception
	 */
	private ExceptionListener createExceptionListener() throws MessageException
	{
		ExceptionListener el = null;
		
		// A null or blank class name means no listener. The class needs a public no-argument
		// constructor for newInstance().
		if (config.getExceptionListenerClassName() != null && !config.getExceptionListenerClassName().trim().equals("")){
			try {
				
				el = (ExceptionListener) Class.forName(config.getExceptionListenerClassName()) .newInstance();		
			} catch (Exception e) {
				throw new MessageException("instance a failure to ExceptionListener",e);
			}
		}
		
		return el;
	}
	
	/**
	 * create a Connection
	 * 
	 * @return MessageConnection
	 * @throws MessageException Exception
	 */
	private MessageConnection createConnection(ExceptionListener exceptionListener) throws MessageException
	{
		Connection cnn = null;
		
		try {
			// Credentials are sent only when the user name is non-blank.
			if (config.getUserName() != null && !config.getUserName().trim().equals(""))
				cnn = cnnFactory.createConnection(config.getUserName(), getPassword(config));
		    else
				cnn = cnnFactory.createConnection();
				
		} catch (JMSException e) {
			throw new MessageException("create a failure to Connection",e);
		}
		
		if (exceptionListener != null){
			try {
				// The listener is set before start() so that errors from the started connection
				// reach it.
				cnn.setExceptionListener(exceptionListener);
			} catch (JMSException e) {
				try {
					// Close failures are ignored so the original error is the one reported.
					cnn.close();
				}catch(Exception e1){}
				
				throw new MessageException("setup a failure to ExceptionListener fail" ,e);
			}
		}

		try {
			cnn.start();
		} catch (JMSException e) {
			try {
				cnn.close();
			}catch(Exception e1){}
			
			throw new MessageException("Start a failure to MessageConnection",e);
		}

		return new MessageConnection(config,cnn);
	}
	
	/**
	 * get a free connection
	 * 
	 * @param nTimeout[in] wait time in milliseconds
	 * @return  connection
	 * @throws MessageException Exception
	 */
	protected IMessageConnection getFreeConnection(long nTimeout) throws MessageException 
	{
		IMessageConnection cnn = null;
		
		synchronized(cnns) {
			for (Iterator<_MessageConnection> iter = cnns.iterator(); iter.hasNext();){
				_MessageConnection _cnn = iter.next();
				if (!_cnn.isInUse()){
					cnn = _cnn.getConnection();					
					_cnn.setInUse(true);
					break;
				}
			}
		}
		
		// Sleeps the whole timeout once instead of polling. An interruption is ignored. The retry
		// with 0 does not wait again.
		if (cnn == null && nTimeout > 0){
			try {
				Thread.sleep(nTimeout);
			} catch (Exception e) {
			}
			
			cnn = getFreeConnection(0);

			if (cnn == null){
				throw new MessageException("Not available to MessageConnection");
			}
		}

		return cnn;
	}
	/**
	 * get a password
	 * 
	 * @param config[in]
	 * @return password
	 * @throws MessageException Exception
	 */
	private String getPassword(MessageConfig config) throws MessageException
	{
		String password = config.getPassword();
		
		if (config.getEncryptType() != null) { 
			// The first constant whose value() matches encryptType decrypts with encryptKey. No
			// match throws.
			for (Encrypt.ALGORITHM type : Encrypt.ALGORITHM.values()) {
				if (type.value().equals(config.getEncryptType())) { 
			
					try {
						password = Encrypt.decrypt(password, type, config.getEncryptKey());
					} catch (Exception e) {
						throw new MessageException("Decryption error,Reason:" + e.getMessage(),e);
					}
					
					return password;
				}
			}
			
			throw new MessageException("Encryption type error");
		} else {
			return password;
		}
	}

	/**
	 * closing  connection
	 * 
	 * @param cnn[in] connection
	 * @throws MessageExceptionHandle Exception
	 */
	public void closeConnection(IMessageConnection cnn) throws MessageExceptionHandle
	{
		synchronized(cnns) {
			for (int i = 0 ; i < cnns.size() ;i++){
				_MessageConnection _cnn = cnns.get(i);
				// The pooled entry and the caller's proxy share the same JMS connection.
				if ( _cnn.getConnection().getConnection() == cnn.getConnection()){
					_cnn.destroy();
					cnns.remove(i);
					break;
				}
			}

		}

	}
	
	/**
	 * closing all connection
	 * @throws MessageException Exception
	 * @throws MessageExceptionHandle Exception
	 */
	public void close() throws MessageException, MessageExceptionHandle
	{
		synchronized(cnns) {
			
			MessageExceptionHandle meHandle = new MessageExceptionHandle();
			
			// The entry is removed even when destroy fails, so the loop always ends. Afterwards
			// cnns is null and the pool cannot be reused.
			while (cnns.size() > 0)
			{
				try {
					cnns.get(0).destroy();
				} catch (MessageExceptionHandle e) {
					meHandle.add(e);
				}
				cnns.remove(0);
				
			}
			
			cnns = null;
			config = null;
			cnnFactory = null;
			
			if (meHandle.size() > 0){
				throw meHandle;
			}
		}
	}
}
