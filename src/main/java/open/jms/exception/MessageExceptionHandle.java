/*
 * Exception type for the messaging layer; its three constructors only pass nothing, an exception,
 * or another handle to ExceptionHandle.
 */
package open.jms.exception;

import open.exception.ExceptionHandle;

public class MessageExceptionHandle extends ExceptionHandle{

	private static final long serialVersionUID = 1L;
	
	public MessageExceptionHandle() {
		super();
	}
	
	public MessageExceptionHandle(Exception e) {
		super(e);
	}
	
	public MessageExceptionHandle(ExceptionHandle e) {
		super(e);
	}
}
