/*
 * Builds a JMS ConnectionFactory from a MessageConfig, either by a JNDI lookup or by constructing
 * the driver class through reflection.
 */
package open.jms.proxy;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;

public class MessageConnectionFactoryProxy
{
  public static ConnectionFactory getConnectionFactory(MessageConfig config)
    throws MessageException
  {
    if (config == null) {
      throw new MessageException("The MessageConfig is null");
    }
    // Url and driver are required on both paths. With JNDI, the driver names the initial context
    // factory class and the url is the provider URL.
    if (config.getUrl() == null) {
      throw new MessageException("The MessageConfig's url is null");
    }
    if (config.getDriver() == null) {
      throw new MessageException("The MessageConfig's JMSConnectionFactoryClassName is null");
    }
    try
    {
      ConnectionFactory cf = null;
      if (config.getJndi() != null)
      {
        Context context = null;
        try
        {
          Hashtable<String, String> env = new Hashtable<String, String>();
          env.put("java.naming.factory.initial", config.getDriver());
          env.put("java.naming.provider.url", config.getUrl());
          context = new InitialContext(env);
          cf = (ConnectionFactory)context.lookup(config.getJndi());
        }
        finally
        {
          // The naming context is closed in finally, whether or not the lookup succeeds. The
          // looked-up factory is still returned.
          if (context != null) {
            context.close();
          }
        }
      }
      else
      {
        // Without JNDI the driver class is instantiated directly with the url as its only argument
        Class<?> connectionFactoryClass = Class.forName(config.getDriver());
        Class[] paramTypes = { String.class };
        String[] params = { config.getUrl() };
        // The driver class must have a public constructor that takes a single String.
        cf = (ConnectionFactory)connectionFactoryClass.getConstructor(paramTypes).newInstance((Object[])params);
      }
      return cf;
    }
    catch (Exception e)
    {
      // Every failure, including a result that is not a ConnectionFactory, is wrapped in
      // MessageException.
      throw new MessageException("instance a failure to ConnectionFactory", e);
    }
  }
}
