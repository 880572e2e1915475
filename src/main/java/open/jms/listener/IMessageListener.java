/*
 * Contract for listeners that receive each message already unwrapped to its serializable body, and
 * can be closed.
 */
package open.jms.listener;

import java.io.Serializable;

import javax.jms.Message;
import javax.jms.MessageListener;

import open.jms.exception.MessageExceptionHandle;

public interface IMessageListener
  extends MessageListener
{
  public void onMessage(Serializable content, Message message);
  
  public void close()
    throws MessageExceptionHandle;
}
