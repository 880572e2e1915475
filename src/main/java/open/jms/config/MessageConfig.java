/*
 * Holds the settings used to open pooled JMS connections as private fields with defaults, each
 * read and written through a getter and setter pair. MessageDataSource reads them when creating
 * connections, and MessageConnection hands out clones so callers cannot change the settings a live
 * connection holds.
 */
package open.jms.config;

import java.io.Serializable;

public class MessageConfig implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;

	/* Driver */
	private String driver = "org.apache.activemq.ActiveMQConnectionFactory";
	public String getDriver(){return driver;}
	public void setDriver(String value){driver = value;}

	/* URL */
	private String url;
	public String getUrl(){return url;}
	public void setUrl(String value){url = value;}

	/* JNDI Name */
	private String jndi = null;
	public String getJndi() {
		return jndi;
	}
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/* MaxConnection */
	private int maxConnection = 10;
	/**
	 * Upper bound on pooled connections; MessageDataSource only creates a new one while the pool
	 * holds fewer than this.
	 */
	public int getMaxConnection(){return maxConnection;}
	public void setMaxConnection(int value){maxConnection = value;}


	/* each connecting waiting times */
	private long connectionWaitTime = 5000;
	/**
	 * Milliseconds MessageDataSource sleeps once when the pool is full before retrying, failing if
	 * still no connection is free.
	 */
	public long getConnectionWaitTime(){return connectionWaitTime;}
	public void setConnectionWaitTime(long value){connectionWaitTime = value;}

	/* User Name */
	private String userName = null;
	/**
	 * Null or blank means connections are created without credentials.
	 */
	public String getUserName(){return userName;}
	public void setUserName(String value){userName = value;}

	/* Password */
	private String password = null;
	public String getPassword(){return password;}
	public void setPassword(String value){password = value;}

	/* Exception Listener */
	private String exceptionListenerClassName = null;
	/**
	 * Loaded by reflection when non-blank; null or blank means no exception listener is set.
	 */
	public String getExceptionListenerClassName(){return exceptionListenerClassName;}
	public void setExceptionListenerClassName(String value){exceptionListenerClassName = value;}

	/* each time to receive a message */
	private long receiveWaitTime = 0;
	public long getReceiveWaitTime(){return receiveWaitTime;}
	public void setReceiveWaitTime(long value){receiveWaitTime = value;}

	/*each time to send messages */
	private long sendTimeToLive = 0;
	public long getSendTimeToLive(){return sendTimeToLive;}
	public void setSendTimeToLive(long value){sendTimeToLive = value;}

	/* message delivery mode */
	private boolean sendPersistent = true;
	public boolean getSendPersistent(){return sendPersistent;}
	public void setSendPersistent(boolean value){sendPersistent = value;}

	/* transacted session */
	private boolean transacted = false;
	public boolean getTransacted(){return transacted;}
	public void setTransacted(boolean value){transacted = value;}

	/* message acknowledge mode */
	private int acknowledgeMode = 1;
	public int getAcknowledgeMode(){return acknowledgeMode;}
	public void setAcknowledgeMode(int value){acknowledgeMode = value;}

	/* password encryption formats */
	private String encryptType = null;
	/**
	 * Null means the password is used as stored; otherwise it must equal one of the Encrypt
	 * algorithm values or connecting fails.
	 */
	public String getEncryptType(){return encryptType;}
	public void setEncryptType(String value){encryptType = value;}

	/* encryption key */
	private String encryptKey = null;
	public String getEncryptKey(){return encryptKey;}
	public void setEncryptKey(String value){encryptKey = value;}

	/**
	 * Every field is a primitive or an immutable String, so the shallow copy from super.clone
	 * shares no mutable state with the original.
	 */
	@Override
	public Object clone()
	{
	  try {
	      return super.clone();
	  } catch(CloneNotSupportedException e){
	     throw new InternalError();
	  }
	}
}
