package open.unreal.service;

/**
 * Stand-in for the service client library's exception, which no registry serves: only what
 * open.webservice uses.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String msg) {
		super(msg);
	}
}
