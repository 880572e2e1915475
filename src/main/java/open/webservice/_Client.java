package open.webservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import open.unreal.service.client.IClient;

/**
 * Holds one pooled IClient and its in-use flag, and handles calls on the proxies given to callers.
 */
class _Client implements InvocationHandler
{
	private static final String CLOSE_METHOD_NAME = "close";

	IClient client = null;

	private boolean inUse = false;

	/**
	 * The proxy handed out last. A proxy closed, or handed out before it, no longer reaches the
	 * client.
	 */
	private volatile Object current = null;

	_Client(IClient client, boolean inUse)
	{
		this.client = client;
		this.inUse = inUse;
	}

	public IClient getClient()
	{
		// Each call makes a new proxy, but all of them share this handler and its flag.
		IClient proxy = (IClient) Proxy.newProxyInstance(client.getClass()
				.getClassLoader(), new Class[] { IClient.class }, this);
		current = proxy;
		return proxy;
	}

	void destroy()
	{
		client.close();
	}

	/**
	 * judge this connection if is in use or not.
	 * 
	 * @return the inUse
	 */
	public boolean isInUse()
	{
		return inUse;
	}

	public Object invoke(Object proxy, Method m, Object[] args)
			throws Throwable
	{
		Object obj = null;
		// Any method named close frees the client instead of closing it. Only destroy closes the
		// real client. A stale proxy's close does nothing, and its other calls fail, so it cannot
		// free or use the client that another caller holds now.
		if (proxy != current)
		{
			if (CLOSE_METHOD_NAME.equals(m.getName()))
				return null;
			throw new IllegalStateException("The client is closed");
		}
		if (CLOSE_METHOD_NAME.equals(m.getName()))
		{
			current = null;
			setInUse(false);
		}
		else
		{
			try
			{
				obj = m.invoke(client, args);

			}
			catch (InvocationTargetException e)
			{
				// Unwrapped so callers see the client's own exception.
				if (e.getCause() != null)
					throw e.getCause();
			}
		}
		return obj;
	}

	/**
	 * @param inUse
	 *            the inUse to set
	 */
	public void setInUse(boolean inUse)
	{
		this.inUse = inUse;
	}
}
