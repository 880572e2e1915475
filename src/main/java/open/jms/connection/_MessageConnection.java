package open.jms.connection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import open.jms.exception.MessageExceptionHandle;

/**
 * Pool entry and proxy handler for one connection. Every proxy it creates shares this entry's
 * state.
 */
public class _MessageConnection implements InvocationHandler
{
	/** 
	 * The close() method 
	 */
	private static final String CLOSE_METHOD_NAME = "close";

	/** in use */
	private boolean inUse = false;

	/** Last Access Time */
	private long lastAccessTime = System.currentTimeMillis();

	/** message connection */
	private IMessageConnection cnn = null;


	/**
	 * constructor
	 * @param cnn connection 
	 * @param inUse in use
	 */
	public _MessageConnection(IMessageConnection cnn , boolean inUse){
		this.cnn = cnn;
		this.inUse = inUse;
	}
	/**
	 * get connection
	 * @return connection 
	 */
	public IMessageConnection getConnection()
	{
		IMessageConnection proxy = null;

		// A new proxy on each call. It implements only the interfaces declared directly by the
		// wrapped class.
		proxy = (IMessageConnection)Proxy.newProxyInstance(cnn.getClass().getClassLoader(), cnn.getClass().getInterfaces(), this);

		return proxy;
	}

	/**
	 * close connection 
	 * @throws MessageExceptionHandle error
	 */
	public void close() throws MessageExceptionHandle
	{
		cnn.close();

	}

	/**
	 * destroy connection 
	 * @throws MessageExceptionHandle error
	 */
	void destroy() throws MessageExceptionHandle
	{
		// Really closes the JMS connection. It is package-private so that only the pool calls it.
		cnn.close();
	}

	/**
	 * connection state
	 * @return whether the connection is in use
	 */
	public boolean isInUse() {
		return inUse;
	}

	/**
	 * set connection state
	 * @param inUse setting
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}


	/**
	 * get last access time
	 * @return last access time
	 */
	public long getLastAccessTime() {
		return this.lastAccessTime;
	}


	@Override
	public Object invoke(Object proxy, Method m, Object[] args)
			throws Throwable 
	{
		Object obj = null;

		// close() on the proxy only frees resources and returns the connection to the pool
		if (CLOSE_METHOD_NAME.equals(m.getName())){

			// The JMS connection stays open. What the user opened through the factories is released
			// before the entry becomes idle.
			cnn.clear();
			setInUse(false); 

		}else{
			try {
				obj = m.invoke(cnn, args);
			} catch (InvocationTargetException e) {
				// Unwrapped so callers see the connection's own exception.
				throw e.getCause();
			}
		}
		// Updated after every proxied call, including close().
		lastAccessTime = System.currentTimeMillis();


		return obj;
	}
}
