/*
 * Opens JMS sessions on one Connection supplied by the caller, wraps each one in a MessageSession
 * that receives this factory's config, and tracks the wrappers for closing. The transaction flag
 * defaults to config.getTransacted(), and the acknowledge mode always comes from
 * config.getAcknowledgeMode(). destroy closes every tracked session, gathers failures into one
 * MessageExceptionHandle, and clears the list and config.
 */
package open.jms.factory;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import open.jms.config.MessageConfig;
import open.jms.exception.MessageException;
import open.jms.exception.MessageExceptionHandle;
import open.jms.session.MessageSession;

public class MessageSessionFactory {
	
	private MessageConfig config = null;
	
	public MessageConfig getConfig() {
		return (MessageConfig)config.clone();
	}
	
	private Connection cnn;

	public MessageSessionFactory(MessageConfig config, Connection cnn) {
		this.config = config;
		this.cnn = cnn;
		sessions = new ArrayList<MessageSession>();
	}
	
	private List<MessageSession> sessions = null;
	
	public MessageSession createSession() throws MessageException {
		// Both overloads read config at call time, so they throw NullPointerException after
		// destroy.
		return createSession(config.getTransacted());
	}
	
	public MessageSession createSession(boolean transacted) throws MessageException {
		
		Session session;
		try {
			// In JMS, a transacted session ignores the acknowledge mode; its messages are
			// committed or rolled back instead.
			session = cnn.createSession(transacted, config.getAcknowledgeMode());
		} catch (JMSException e) {
			// On failure nothing is wrapped or tracked.
			throw new MessageException("create a failure to session", e);
		}
		
		MessageSession msgSession = new MessageSession(config, session);
		synchronized (sessions) {
			sessions.add(msgSession);
		}
		return msgSession;
	}
	
	/**
	 * Matches by identity. A session whose close throws is rethrown and stays listed. After destroy
	 * every session is closed already, and this does nothing.
	 */
	public void closeSession(MessageSession session) throws MessageExceptionHandle {
		for (int i=0; sessions != null && i<sessions.size(); i++) {
			if (sessions.get(i) == session) {
				try {
					session.close();
				} catch (MessageExceptionHandle e) {
					throw e;
				} 
				sessions.remove(i);
				break;
			}
		}
	}
	
	public void destroy() throws MessageExceptionHandle {
		MessageExceptionHandle meHandle = new MessageExceptionHandle();
		// Each session is removed even when its close threw, so the loop always finishes.
		while (sessions.size() > 0) {
			try {
				sessions.get(0).close();
			} catch (MessageExceptionHandle e) {
				meHandle.add(e);
			}
			sessions.remove(0);
		}
		sessions = null;
		config = null;
		// Thrown only when at least one session failed to close.
		if (meHandle.size() > 0) throw meHandle;
	}
	
	
	
}
