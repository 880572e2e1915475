package open.webservice;

import java.io.Serializable;

/**
 * Settings for one ClientSource pool. clone copies fields shallowly, and every field is a
 * primitive or an immutable String.
 */
public class ClientConfig implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The driver class name
	 */
	private String driver = "open.unreal.service.client.OpenClient";

	/**
	 * driver's class name
	 * 
	 * @return
	 */
	public String getDriver()
	{
		return this.driver;
	}

	/**
	 * driver's class name
	 * 
	 * @param value
	 */
	public void setDriver(String value)
	{
		this.driver = value;
	}

	/**
	 * service's connection url
	 */
	private String url;

	/**
	 * service's connection url
	 * 
	 * @return
	 */
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * service's connection url
	 * 
	 * @param value
	 */
	public void setUrl(String value)
	{
		this.url = value;
	}

	/**
	 * Number of clients ClientSource.initClient creates up front, all marked free.
	 */
	private int minClient = 1;

	public int getMinClient()
	{
		return this.minClient;
	}

	public void setMinClient(int value)
	{
		this.minClient = value;
	}

	/**
	 * Once a pool holds this many clients, getClient waits clientnWaitTime milliseconds for a free
	 * one instead of creating another.
	 */
	private int maxClient = 10;

	public int getMaxClient()
	{
		return this.maxClient;
	}

	public void setMaxClient(int value)
	{
		this.maxClient = value;
	}

	/**
	 * user name
	 */
	private String userName = null;

	/**
	 * get user name
	 * 
	 * @return - user name
	 */
	public String getUserName()
	{
		return this.userName;
	}

	/**
	 * set user name
	 * 
	 * @param value
	 */
	public void setUserName(String value)
	{
		userName = value;
	}

	/**
	 * user password
	 */
	private String password = null;

	/**
	 * get user password
	 * 
	 * @return
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
	 * set user password
	 * 
	 * @param value
	 */
	public void setPassword(String value)
	{
		password = value;
	}

	/**
	 * client's wait time to get a client
	 */
	private long clientnWaitTime = 30000L;

	/**
	 * the wait time to get a connection
	 * 
	 * @return - the wait time to get connection
	 */
	public long getClientWaitTime()
	{
		return this.clientnWaitTime;
	}

	/**
	 * set the wait time to get a connection
	 * 
	 * @param value
	 */
	public void setClientWaitTime(long value)
	{
		this.clientnWaitTime = value;
	}

	/**
	 * the encrypt type defined in open.security.Encrypt class
	 */
	private String encryptType = null;

	/**
	 * get encrypt type
	 * 
	 * @return
	 */
	public String getEncryptType()
	{
		return this.encryptType;
	}

	/**
	 * Must equal the value() of one Encrypt.ALGORITHM constant, or ClientSource fails with
	 * "Encryption type error". Null means the password is used as given.
	 */
	public void setEncryptType(String value)
	{
		this.encryptType = value;
	}

	/**
	 * the encrypt key
	 */
	private String encryptKey = null;

	/**
	 * get encrypt key. The encrypt key is used to decrypt the encrypted
	 * password
	 * 
	 * @return
	 */
	public String getEncryptKey()
	{
		return this.encryptKey;
	}

	/**
	 * set encrypt key
	 * 
	 * @param value
	 */
	public void setEncryptKey(String value)
	{
		this.encryptKey = value;
	}

	private String proxyHostName = null;

	/**
	 * host name or IP of the proxy
	 * 
	 * @return
	 */
	public String getProxyHostName()
	{
		return proxyHostName;
	}

	/**
	 * set the host name or IP of the proxy
	 * 
	 * @param proxyHostName
	 */
	public void setProxyHostName(String proxyHostName)
	{
		this.proxyHostName = proxyHostName;
	}

	/**
	 * Used only when proxyHostName is non-null, as the second argument of the driver's (String,
	 * int) constructor.
	 */
	private int proxyPort = 80;

	/**
	 * port number to access the proxy,default is 80
	 * 
	 * @return
	 */
	public int getProxyPort()
	{
		return proxyPort;
	}

	/**
	 * set the port number to access the proxy
	 * 
	 * @param proxyPort
	 */
	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	/**
	 * Any negative value leaves the client's SSL settings untouched.
	 */
	private int sslPort = -1;

	public int getSSLPort()
	{
		return sslPort;
	}

	/**
	 * set the SSL port and SSL parameters will be generated automatically if
	 * not set
	 * 
	 * @param sslPort
	 *            , -1:not set(default), 0: set automatically, >0: the real SSL
	 *            port
	 */
	public void setSSLPort(int sslPort)
	{
		this.sslPort = sslPort;
	}

	/**
	 * Passed to the client only when sslPort is 0 or greater.
	 */
	private String sslType = "SSL";

	public String getSSLType()
	{
		return sslType;
	}

	public void setSSLType(String sslType)
	{
		this.sslType = sslType;
	}

	/**
	 * clone this object
	 * 
	 * @return
	 */
	@Override
	public Object clone()
	{
		ClientConfig v = null;
		try
		{
			v = (ClientConfig) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// can't occur
			throw new InternalError();
		}
		return v;

	}

}
