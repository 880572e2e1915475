/*
 * Keeps a pool of IClient connections built from a ClientConfig, hands them out and closes them
 * together. initClient fills the pool with minClient idle entries. getClient first rebuilds the
 * pool when a setter marked it stale, then takes an idle entry, grows the pool up to maxClient, or
 * waits once for an entry to be freed. Each entry is a _Client, and callers get its proxy, whose
 * close marks the entry idle instead of closing the connection. Every add to or clear of the
 * clients list runs inside synchronized (clients).
 */
package open.webservice;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import open.security.Encrypt;
import open.unreal.service.ServiceException;
import open.unreal.service.client.IClient;

public class ClientSource
{
	/**
	 * Held by reference, so the setters below change the same ClientConfig object the caller
	 * passed in.
	 */
	private ClientConfig config = null;

	/**
	 * Set by setDriver, setUrl, setUserName and getClient(String, String); the next getClient then
	 * closes and rebuilds the whole pool.
	 */
	private boolean restartNeeded = false;

	/**
	 * create a member client source by configuration
	 * 
	 * @param config
	 */
	public ClientSource(ClientConfig config)
	{
		this.config = config;
	}

	public ClientSource()
	{
		config = new ClientConfig();
	}

	public void initClient() throws ClassNotFoundException, NamingException,
			IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ServiceException
	{
		// Cleared here as well as in getClient, so a direct call also counts as a rebuild.
		restartNeeded = false;
		IClient newClient;
		synchronized (clients)
		{
			// Adds minClient entries to whatever is already in the list without clearing it, which
			// is why getClient calls close first; minClient 0 adds nothing.
			for (int i = 0; i < config.getMinClient(); i++)
			{// initialize connections
				newClient = null;
				// With a proxy host the driver needs a public (String, int) constructor, otherwise
				// a public no-arg one.
				if (config.getProxyHostName() != null)
				{
					newClient = (IClient) Class.forName(config.getDriver())
							.getConstructor(String.class, int.class)
							.newInstance(config.getProxyHostName(),
									config.getProxyPort());
				}
				else
				{
					newClient = (IClient) Class.forName(config.getDriver())
							.newInstance();
				}
				// A negative sslPort such as the default -1 leaves SSL unset, 0 calls setSSL, and
				// a positive value sets that port; the SSL type is set in both SSL cases.
				if (getSSLPort() == 0)
				{
					newClient.setSSLType(getSSLType());
					newClient.setSSL();
				}
				else if (getSSLPort() > 0)
				{
					newClient.setSSLType(getSSLType());
					newClient.setSSLPort(getSSLPort());
				}
				// When encryptType is set the password is decrypted for each connection, so a bad
				// type or key fails here with ServiceException.
				newClient.register(getUrl(), getUserName(), getPassword(config));
				// Created idle, unlike the entries built in getClient.
				_Client _client = new _Client(newClient, false);
				clients.add(_client);
			}
		}
	}

	/**
	 * check free client
	 * 
	 * @return
	 * @throws ServiceException
	 */
	public IClient getClient() throws ServiceException
	{
		try
		{
			// The flag is cleared first, so if close or initClient throws, the next call does not
			// try the rebuild again.
			if (restartNeeded)
			{
				restartNeeded = false;
				close();
				initClient();
			}
			IClient client = getFreeClient(0); // 检查空闲连接
			if (client == null)
			{ // 没有空闲连接
				// e.g. maxClient 10 with all 10 entries busy: sleeps clientWaitTime (30000 ms by
				// default) and checks once more, throwing ServiceException if still none is idle;
				// with fewer than 10 entries a new one is made instead.
				if (getClientCount() >= config.getMaxClient())
				{ // 连接已达到了最大连接数时, 等待一定的时间后重新检查
					client = getFreeClient(config.getClientWaitTime());
				}
				else
				{
					// 如果没有达到最大连接数
					IClient newClient = null;
					if (config.getProxyHostName() != null)
					{
						newClient = (IClient) Class.forName(config.getDriver())
								.getConstructor(String.class, int.class)
								.newInstance(config.getProxyHostName(),
										config.getProxyPort());
					}
					else
					{
						newClient = (IClient) Class.forName(config.getDriver())
								.newInstance();
					}
					if (getSSLPort() == 0)
					{
						newClient.setSSLType(getSSLType());
						newClient.setSSL();
					}
					else if (getSSLPort() > 0)
					{
						newClient.setSSLType(getSSLType());
						newClient.setSSLPort(getSSLPort());
					}
					newClient.register(getUrl(), getUserName(),
							getPassword(config));
					// Created already marked in use and returned directly, so it never passes
					// through getFreeClient on this call.
					_Client _client = new _Client(newClient, true);
					synchronized (clients)
					{
						clients.add(_client);
					}
					client = _client.getClient();
				}
			}
			return client;
		}
		catch (ClassNotFoundException e)
		{
			// Each reflection failure becomes a ServiceException carrying only the original
			// message.
			throw new ServiceException(e.getMessage());
		}
		catch (NamingException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (SecurityException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (InstantiationException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			throw new ServiceException(e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			throw new ServiceException(e.getMessage());
		}

	}

	/**
	 * 关闭这个连接池中的所有连接
	 * 
	 * @throws ServiceException
	 */
	public void close() throws ServiceException
	{
		synchronized (clients)
		{
			ServiceException excp = null;
			// Destroys from last to first; failures other than ServiceException are dropped, and
			// of several ServiceExceptions the one from the lowest index is kept.
			for (int i = clients.size() - 1; i >= 0; i--)
			{
				try
				{
					clients.get(i).destroy();
				}
				catch (Exception e)
				{
					if (e instanceof ServiceException)
						excp = (ServiceException) e;
				}
			}
			// If a ServiceException was caught it is thrown before clear, so every entry,
			// including those already destroyed, stays in the list.
			if (excp != null)
				throw excp;
			clients.clear();
		}
	}

	/**
	 * get available connection count
	 * 
	 * @return
	 */
	public int getAvailableClientCount()
	{
		// Reads the inUse flags without locking clients.
		int rtn = 0;
		for (_Client _client : clients)
		{
			if (!_client.isInUse())
				rtn++;
		}
		return rtn;
	}

	/**
	 * get total connection count
	 * 
	 * @return
	 */
	public int getClientCount()
	{
		// Counts busy and idle entries together; getClient compares this with maxClient.
		return clients.size();
	}

	/**
	 * Entries are never removed one at a time, only all at once by close.
	 */
	private List<_Client> clients = new ArrayList<_Client>();

	/**
	 * With no encryptType the stored password is used as is; otherwise encryptType must equal the
	 * value() of some Encrypt.ALGORITHM, and encryptKey is the key.
	 */
	private String getPassword(ClientConfig config) throws ServiceException
	{
		String password = config.getPassword();
		if (config.getEncryptType() != null)
		{
			for (Encrypt.ALGORITHM type : Encrypt.ALGORITHM.values())
			{
				if (type.value().equals(config.getEncryptType()))
				{
					try
					{
						password = Encrypt.decrypt(password, type,
								config.getEncryptKey());
						return password;
					}
					catch (Exception e)
					{
						throw new ServiceException(
								"Decryption error,Reason:" + e.getMessage());
					}
				}
			}
			// Reached when encryptType matches no algorithm value.
			throw new ServiceException("Encryption type error");
		}
		return password;
	}

	private IClient getFreeClient(long nTimeout) throws ServiceException
	{
		IClient client = null;
		synchronized (clients)
		{
			_Client _client;
			// Scanning from the end reuses the most recently added idle entry first. Marking it in
			// use inside the lock keeps two callers from taking the same entry.
			for (int i = clients.size() - 1; i >= 0; i--)
			{
				_client = clients.get(i);
				if (!_client.isInUse())
				{
					client = _client.getClient();
					_client.setInUse(true);
					break;
				}
			}
		}
		// Only a zero timeout can return null. With a positive timeout it sleeps once, ignores
		// interruption, rechecks once and throws if nothing is idle.
		if (client == null && nTimeout > 0)
		{
			try
			{
				Thread.sleep(nTimeout);
			}
			catch (Exception e)
			{
			}
			client = getFreeClient(0);
			if (client == null)
				throw new ServiceException("Not available to connection");
		}
		return client;
	}

	/**
	 * get a connection with specified user and password
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws ServiceException
	 */
	public IClient getClient(String username, String password)
			throws ServiceException
	{
		// Writes into the shared config and forces a rebuild, so every entry, including ones
		// already handed out, is destroyed and the pool is recreated with these credentials.
		config.setUserName(username);
		config.setPassword(password);
		restartNeeded = true;
		return getClient();
	}

	public String getDriver()
	{
		return config.getDriver();
	}

	/**
	 * the client driver class name
	 * 
	 * @param driver
	 */
	public void setDriver(String driver)
	{
		config.setDriver(driver);
		restartNeeded = true;
	}

	public String getPassword()
	{
		return config.getPassword();
	}

	public void setPassword(String password)
	{
		// Unlike the user name, a new password does not mark the pool for rebuild; only
		// connections created afterwards use it.
		config.setPassword(password);
	}

	/**
	 * getUrl and setUrl lock this object, unlike the other accessors, while the pool itself locks
	 * clients.
	 */
	public synchronized String getUrl()
	{
		return config.getUrl();
	}

	public synchronized void setUrl(String url)
	{
		config.setUrl(url);
		restartNeeded = true;
	}

	public String getUserName()
	{
		return config.getUserName();
	}

	public void setUserName(String username)
	{
		config.setUserName(username);
		restartNeeded = true;
	}

	public int getMaxClient()
	{
		return config.getMaxClient();
	}

	public void setMaxClient(int max)
	{
		// Takes effect on later getClient calls; existing entries are not trimmed when the limit
		// drops below the current count.
		config.setMaxClient(max);
	}

	public int getMinClient()
	{
		return config.getMinClient();
	}

	public void setMinClient(int min)
	{
		config.setMinClient(min);
	}

	public String getEncryptType()
	{
		return config.getEncryptType();
	}

	public void setEncryptType(String value)
	{
		config.setEncryptType(value);
	}

	public String getEncryptKey()
	{
		return config.getEncryptKey();
	}

	public String getSSLType()
	{
		return config.getSSLType();
	}

	public int getSSLPort()
	{
		return config.getSSLPort();
	}

	public void setEncryptKey(String value)
	{
		config.setEncryptKey(value);
	}

	public void setProxyHostName(String proxyHostName)
	{
		// Proxy, SSL and encryption settings do not set restartNeeded; only connections created
		// afterwards see them.
		config.setProxyHostName(proxyHostName);
	}

	public void setProxyPort(int proxyPort)
	{
		config.setProxyPort(proxyPort);
	}

	public void setSSLType(String sslType)
	{
		config.setSSLType(sslType);
	}

	public void setSSLPort(int ssl)
	{
		config.setSSLPort(ssl);
	}

}
