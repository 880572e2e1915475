package open.jms.receiver;

import java.io.Serializable;

import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;

public abstract interface IMessageReceiver
{
  public abstract Serializable receive()
    throws MessageException;
  
  public abstract Serializable receive(long receiveWaitTime)
    throws MessageException;
  
  public abstract void commit()
    throws MessageException;
  
  public abstract void rollback()
    throws MessageException;
  
  public abstract void close()
    throws MessageExceptionHandle;
}
