/*
 * Creates the configured ExceptionListener by class name through reflection, or returns null when
 * none is configured.
 */
package open.jms.proxy;

import javax.jms.ExceptionListener;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;

public class MessageExceptionListenerProxy
{
  public static ExceptionListener getExceptionListener(MessageConfig config)
    throws MessageException
  {
    if (config == null) {
      throw new MessageException("MessageConfig is null");
    }
    ExceptionListener el = null;
    // A null or blank name means no listener. Otherwise the class needs a public no-argument
    // constructor.
    if (config.getExceptionListenerClassName() != null && !config.getExceptionListenerClassName().trim().equals("")) {
      try
      {
        el = (ExceptionListener)Class.forName(config.getExceptionListenerClassName()).newInstance();
      }
      catch (Exception e)
      {
        throw new MessageException("instance a failure to ExceptionListener", e);
      }
    }
    return el;
  }
}
