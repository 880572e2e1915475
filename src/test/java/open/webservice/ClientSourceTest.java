/*
 * Tests ClientFactory and ClientSource pooling of service clients. Callers get proxies whose
 * invocation handler wraps a pooled OpenClient. The tests cover the pool limit, return-on-close,
 * rejection of a closed proxy, re-registration with other credentials, proxy and SSL settings,
 * password decryption, and cleanup on rebind, unbind and close. ClientFactory keeps named sources
 * statically, so each test unbinds or closes what it binds.
 */
package open.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import open.security.Encrypt;
import open.unreal.service.ServiceException;
import open.unreal.service.client.IClient;
import open.unreal.service.client.OpenClient;

import org.junit.Test;

public class ClientSourceTest {
	private static OpenClient driver(IClient proxy) {
		// Each IClient handed out is a dynamic proxy. Its handler, a _Client, holds the real
		// client in its client field.
		return (OpenClient) ((_Client) Proxy.getInvocationHandler(proxy)).client;
	}

	private static ClientConfig config() {
		ClientConfig config = new ClientConfig();
		config.setUrl("http://service.test/api");
		config.setUserName("app");
		config.setPassword("secret");
		// Allows at most two clients and waits 100 ms for a free one before failing.
		config.setMaxClient(2);
		config.setClientWaitTime(100);
		return config;
	}

	@Test
	public void poolsServiceClients() throws Exception {
		ClientSource source = ClientFactory.bind("svc", config());
		assertSame(source, ClientFactory.lookup("svc"));
		// bind creates one client right away.
		assertEquals(1, source.getClientCount());
		IClient first = source.getClient();
		OpenClient client = driver(first);
		assertTrue(client.isRegistered());
		assertEquals("http://service.test/api", client.getUrl());
		assertEquals("app", client.getUserName());
		assertEquals("secret", client.getPassword());
		IClient second = source.getClient();
		assertNotSame(client, driver(second));
		try {
			// Both clients are in use, so a third request fails after the wait with "Not available
			// to connection".
			source.getClient();
			fail();
		}
		catch (ServiceException e) {
			assertEquals("Not available to connection", e.getMessage());
		}
		// Closing the proxy returns the client to the pool without closing the underlying client.
		first.close();
		assertFalse(client.isClosed());
		assertEquals(1, source.getAvailableClientCount());
		// The next request reuses the returned client.
		assertSame(client, driver(source.getClient()));
		// A second close through the stale proxy does not return the client again. Any further
		// call on that proxy throws IllegalStateException.
		first.close();
		assertEquals(0, source.getAvailableClientCount());
		try {
			first.setSSL();
			fail();
		}
		catch (IllegalStateException e) {
		}

		// Asking with other credentials closes that pooled client. The new client is registered
		// with the given user name and password.
		IClient other = source.getClient("other", "pass");
		assertTrue(client.isClosed());
		assertEquals("other", driver(other).getUserName());
		assertEquals("pass", driver(other).getPassword());

		// rebind replaces the source and closes the clients of the old one.
		ClientSource rebound = ClientFactory.rebind("svc", config());
		assertNotSame(source, rebound);
		assertTrue(driver(other).isClosed());
		ClientFactory.unbind("svc");
		assertNull(ClientFactory.lookup("svc"));
		ClientFactory.bind("last", config());
		ClientFactory.close();
		assertNull(ClientFactory.lookup("last"));
	}

	@Test
	public void proxySslAndEncryptedPassword() throws Exception {
		ClientConfig config = config();
		config.setProxyHostName("proxy.test");
		config.setProxyPort(3128);
		config.setSSLPort(8443);
		config.setSSLType("TLS");
		config.setEncryptType("BLOWFISH");
		config.setEncryptKey("blowfish key");
		// The configured password is Blowfish ciphertext in Base64. Clients must receive the
		// decrypted "secret".
		config.setPassword(Encrypt.toEncryptString(Encrypt.encrypt("secret".getBytes(), Encrypt.ALGORITHM.BLOWFISH, "blowfish key")));
		ClientSource source = new ClientSource(config);
		source.initClient();
		OpenClient client = driver(source.getClient());
		assertEquals("proxy.test", client.getProxyHost());
		assertEquals(3128, client.getProxyPort());
		assertEquals(8443, client.getSSLPort());
		assertEquals("TLS", client.getSSLType());
		assertEquals("secret", client.getPassword());

		// Changes made to the config after the source exists still reach the next client. With SSL
		// port 0, SSL is switched on without a port, so the client keeps its default of -1.
		config.setSSLPort(0);
		source.setUrl("http://service.test/other");
		OpenClient automatic = driver(source.getClient());
		assertTrue(automatic.isSSL());
		assertEquals(-1, automatic.getSSLPort());
		source.close();
		assertTrue(automatic.isClosed());
	}

	@Test
	public void errorPaths() throws Exception {
		ClientConfig wrongType = config();
		// An unknown encrypt type fails at bind with "Encryption type error".
		wrongType.setEncryptType("ROT13");
		try {
			ClientFactory.bind("wrong", wrongType);
			fail();
		}
		catch (ServiceException e) {
			assertEquals("Encryption type error", e.getMessage());
		}
		ClientConfig unknown = config();
		// An unknown driver class fails bind with ClassNotFoundException. Creating a ClientSource
		// directly does not fail, but getClient then throws ServiceException.
		unknown.setDriver("no.such.Client");
		try {
			ClientFactory.bind("unknown", unknown);
			fail();
		}
		catch (ClassNotFoundException e) {
		}
		ClientSource source = new ClientSource(unknown);
		try {
			source.getClient();
			fail();
		}
		catch (ServiceException e) {
		}
		// A bind that failed leaves nothing registered under its name.
		assertNull(ClientFactory.lookup("unknown"));
	}
}
