package open.jms.listener;

import java.io.Serializable;

import javax.jms.Message;
import javax.jms.MessageListener;

import open.jms.exception.MessageExceptionHandle;

public abstract interface IMessageListener
  extends MessageListener
{
  public abstract void onMessage(Serializable content, Message message);
  
  public abstract void close()
    throws MessageExceptionHandle;
}
