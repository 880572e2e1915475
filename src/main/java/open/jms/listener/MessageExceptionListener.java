/*
 * Exception listener for a JMS connection that logs every reported JMSException as an error, with
 * its stack trace.
 */
package open.jms.listener;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageExceptionListener
  implements ExceptionListener
{
  protected Log log = LogFactory.getLog(getClass());
  
  public void onException(JMSException e)
  {
    this.log.error("MessageExceptionListener error\n", e);
  }
}
