/*
 * Contract for pulling message bodies synchronously, with either the configured wait or an
 * explicit wait, plus commit, rollback and close.
 */
package open.jms.receiver;

import java.io.Serializable;

import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

public interface IMessageReceiver
{
  public Serializable receive()
    throws MessageException;
  
  public Serializable receive(long receiveWaitTime)
    throws MessageException;
  
  public void commit()
    throws MessageException;
  
  public void rollback()
    throws MessageException;
  
  public void close()
    throws MessageExceptionHandle;
}
