/*
 * Abstract topic listener. Each constructor creates a topic consumer for the given name and
 * registers this instance as its listener, so delivered messages reach onMessage(Message). That
 * method unwraps the body for the subclass's onMessage(Serializable, Message). close releases only
 * what the instance opened.
 */
package open.jms.listener;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import open.jms.connection.IMessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageConsumerFactory;
import open.jms.factory.MessageSessionFactory;
import open.jms.session.MessageSession;

public abstract class MessageTopicListener
  implements IMessageListener
{
  /**
   * Opens and owns a new session from the connection's session factory. The non-null msFactory
   * makes close() close that session.
   */
  public MessageTopicListener(IMessageConnection connection, String queueName)
    throws MessageException
  {
    this.msFactory = connection.getMessageSessionFactory();
    this.session = this.msFactory.createSession();
    this.consumer = this.session.getMessageConsumerFactory().createTopicConsumer(queueName);
    try
    {
      this.consumer.setMessageListener(this);
    }
    catch (JMSException e)
    {
      throw new MessageException("setup a failure to  MessageTopicListener", e);
    }
  }
  
  /**
   * Borrows a caller's session. msFactory stays null, so close() closes only the consumer and
   * leaves the session open for its owner.
   */
  public MessageTopicListener(MessageSession session, String queueName)
    throws MessageException
  {
    this.session = session;
    this.mcFactory = session.getMessageConsumerFactory();
    this.consumer = this.mcFactory.createTopicConsumer(queueName);
    try
    {
      this.consumer.setMessageListener(this);
    }
    catch (JMSException e)
    {
      throw new MessageException("setup a failure to  MessageTopicListener", e);
    }
  }
  
  private MessageSession session = null;
  private MessageConsumerFactory mcFactory = null;
  private MessageConsumer consumer;
  private MessageSessionFactory msFactory;
  
  /**
   * Text messages yield their string; everything else is cast to ObjectMessage and yields its
   * object. The raw message is passed too. Being final, this keeps subclasses on the unwrapped
   * callback.
   */
  public final void onMessage(Message message)
  {
    try
    {
      Serializable msg;
      if (message instanceof TextMessage)
      {
        TextMessage textMessage = (TextMessage)message;
        msg = textMessage.getText();
      }
      else
      {
        ObjectMessage objectMessage = (ObjectMessage)message;
        msg = objectMessage.getObject();
      }
      onMessage(msg, message);
    }
    catch (JMSException e) {}
  }
  
  public void close()
    throws MessageExceptionHandle
  {
    // Only the session constructor sets mcFactory, so only a consumer on a borrowed session is
    // closed explicitly. Its failure surfaces as MessageExceptionHandle.
    if (this.mcFactory != null) {
      try
      {
        this.mcFactory.closeConsumer(this.consumer);
      }
      catch (MessageException e)
      {
        throw new MessageExceptionHandle(e);
      }
    }
    this.mcFactory = null;
    // A session opened from a connection is closed here, and its consumer with it.
    if (this.msFactory != null) {
      this.msFactory.closeSession(this.session);
    }
    // With both factories cleared, repeated close() calls are no-ops.
    this.msFactory = null;
  }
}
