package open.unreal.service.client;

/**
 * Stand-in for the service client library's client interface, which no registry serves: only the
 * members that open.webservice calls.
 */
public interface IClient {
	public void setSSLType(String sslType);

	public void setSSL();

	public void setSSLPort(int sslPort);

	public void register(String url, String userName, String password);

	public void close();
}
