/*
 * Synchronous topic receiver. It pulls one message per call from a topic consumer, unwraps a text
 * or object body, and routes commit and rollback to its session. The connection constructor opens
 * and owns a session; the session constructor borrows one. receive() applies the config's wait
 * time, and close releases only what this instance opened.
 */
package open.jms.receiver;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import open.jms.config.MessageConfig;
import open.jms.connection.MessageConnection;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.factory.MessageConsumerFactory;
import open.jms.factory.MessageSessionFactory;
import open.jms.session.MessageSession;

public class MessageTopicReceiver
  implements IMessageReceiver
{
  private MessageConfig config;
  private MessageSessionFactory msFactory;
  
  public MessageTopicReceiver(MessageConnection connection, String queueName)
    throws MessageException
  {
    // The session created here is owned by the receiver; the non-null msFactory makes close()
    // close it.
    this.msFactory = connection.getMessageSessionFactory();
    this.session = this.msFactory.createSession();
    this.config = connection.getConfig();
    this.consumer = this.session.getMessageConsumerFactory().createTopicConsumer(queueName);
  }
  
  private MessageConsumerFactory mcFactory = null;
  private MessageSession session = null;
  
  public MessageTopicReceiver(MessageSession session, String queueName)
    throws MessageException
  {
    // The config comes from the borrowed session, which fixes the wait time that receive() uses.
    this.config = session.getConfig();
    this.session = session;
    // A non-null mcFactory tells close() to close just the consumer and leave the borrowed session
    // open.
    this.mcFactory = session.getMessageConsumerFactory();
    this.consumer = this.mcFactory.createTopicConsumer(queueName);
  }
  
  private MessageConsumer consumer = null;
  
  public Serializable receive(long receiveWaitTime)
    throws MessageException
  {
    try
    {
      // Positive: wait up to that many ms; zero: do not wait; negative: block until a message arrives
      Message message;
      if (receiveWaitTime > 0L) {
        message = this.consumer.receive(receiveWaitTime);
      } else if (receiveWaitTime == 0L) {
        message = this.consumer.receiveNoWait();
      } else {
        message = this.consumer.receive();
      }
      Serializable rtn;
      // Timed and no-wait receives give null when no message is available. For example, a wait of
      // 200 yields null after 200 ms of silence.
      if (message == null) {
        rtn = null;
      } else if (message instanceof TextMessage)
      {
        TextMessage textMessage = (TextMessage)message;
        rtn = textMessage.getText();
      }
      else
      {
        ObjectMessage objectMessage = (ObjectMessage)message;
        rtn = objectMessage.getObject();
      }
      return rtn;
    }
    catch (JMSException e)
    {
      throw new MessageException(e);
    }
  }
  
  public Serializable receive()
    throws MessageException
  {
    // The configured wait selects the branch above: 0 polls once, and a negative value blocks
    // until a message arrives.
    return receive(this.config.getReceiveWaitTime());
  }
  
  public void commit()
    throws MessageException
  {
    // Delegates to the MessageSession in use; with a borrowed session, that object is shared with
    // its other users.
    this.session.commit();
  }
  
  public void rollback()
    throws MessageException
  {
    this.session.rollback();
  }
  
  public void close()
    throws MessageExceptionHandle
  {
    if (this.mcFactory != null) {
      try
      {
        // A consumer close failure is rethrown as MessageExceptionHandle.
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
    // Once both factories are cleared, repeated close() calls have no effect.
    this.msFactory = null;
  }
}
