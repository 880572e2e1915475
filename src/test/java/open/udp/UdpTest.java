/*
 * Sends "ping" from UdpClientSocket to UdpServerSocket on loopback. The server records the sender
 * and replies "pong" to it through response.
 */
package open.udp;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;

import org.junit.Test;

public class UdpTest {
	@Test(timeout = 10000)
	public void clientAndServerTalk() throws Exception {
		// Binding port 0 asks the OS for a free port. It is released at once so the server can
		// bind it, though another process could take it in between.
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		UdpServerSocket server = new UdpServerSocket("127.0.0.1", port);
		UdpClientSocket client = new UdpClientSocket();
		try {
			client.setSoTimeout(5000);
			server.setSoTimeout(5000);
			client.send("127.0.0.1", port, "ping");
			assertEquals("ping", server.receiveString());
			// getOrgIp is the source address of the last datagram received, and response sends its
			// reply there.
			assertEquals("127.0.0.1", server.getOrgIp());
			server.response("pong");
			assertEquals("pong", client.receiveString());
		}
		finally {
			client.close();
			server.close();
		}
	}
}
