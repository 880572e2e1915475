package open.unreal.service.client;

/**
 * Stand-in for the service client library's default client, which no registry serves. It talks to
 * no service: it keeps what it is given and knows whether it is registered or closed.
 */
public class OpenClient implements IClient {
	private String proxyHost = null;
	private int proxyPort = -1;
	private String sslType = null;
	private int sslPort = -1;
	private boolean ssl = false;
	private String url = null;
	private String userName = null;
	private String password = null;
	private boolean registered = false;
	private boolean closed = false;

	public OpenClient() {
	}

	public OpenClient(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public void setSSLType(String sslType) {
		this.sslType = sslType;
	}

	public void setSSL() {
		this.ssl = true;
	}

	public void setSSLPort(int sslPort) {
		this.ssl = true;
		this.sslPort = sslPort;
	}

	public void register(String url, String userName, String password) {
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.registered = true;
	}

	public void close() {
		this.registered = false;
		this.closed = true;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getSSLType() {
		return sslType;
	}

	public int getSSLPort() {
		return sslPort;
	}

	public boolean isSSL() {
		return ssl;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isRegistered() {
		return registered;
	}

	public boolean isClosed() {
		return closed;
	}
}
