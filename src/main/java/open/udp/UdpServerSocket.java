/*
 * Binds a UDP socket to a given host and port, receives datagrams one at a time and replies to
 * whoever sent the latest one. receiveBytes keeps the last packet and the sender's address text in
 * fields. response reads its target from that packet, so a receive must come before any response,
 * and each new receive changes where replies go.
 */
package open.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UdpServerSocket
{
	byte[] buffer = new byte[65536];

	private static Log log = LogFactory.getLog(UdpServerSocket.class);

	private DatagramSocket ds = null;

	private DatagramPacket packet = null;

	private InetSocketAddress socketAddress = null;

	private String orgIp;

	public UdpServerSocket(String host, int port) throws IOException
	{
		socketAddress = new InetSocketAddress(host, port);
		ds = new DatagramSocket(socketAddress);
		log.info("UdpServerSocket started!");
	}

	public final String getOrgIp()
	{
		return orgIp;
	}

	public final void setSoTimeout(int timeout) throws IOException
	{
		ds.setSoTimeout(timeout);
	}

	public final int getSoTimeout() throws IOException
	{
		return ds.getSoTimeout();
	}

	public final void bind(String host, int port) throws SocketException
	{
		socketAddress = new InetSocketAddress(host, port);
		// Closing first releases the old binding; the replacement then listens on the new address.
		ds.close();
		ds = new DatagramSocket(socketAddress);
	}

	public final byte[] receiveBytes() throws IOException
	{
		packet = new DatagramPacket(buffer, buffer.length);
		ds.receive(packet);
		// orgIp is updated before the length check, so an empty datagram still changes it while
		// the method returns null.
		orgIp = packet.getAddress().getHostAddress();
		// A copy is returned because the next receive reuses buffer.
		if (packet.getLength() > 0)
			return copyBytes(packet.getData(), packet.getLength());
		else
			return null;
	}

	private static byte[] copyBytes(byte[] bytes, int length)
	{
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
		{
			data[i] = bytes[i];
		}
		return data;
	}

	public final String receiveString() throws IOException
	{
		// Decodes with the platform default charset, matching the encoding used by
		// response(String).
		byte[] data = receiveBytes();
		if (data != null)
			return new String(data);
		else
			return null;
	}

	public final void response(byte[] data) throws IOException
	{
		log.debug("Client ip:" + packet.getAddress().getHostAddress()
				+ ",port:" + packet.getPort());
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length,
				packet.getAddress(), packet.getPort());
		// setData swaps buffer out of the outgoing packet and sets its length to data.length, so
		// the reply carries exactly the given bytes.
		dp.setData(data);
		ds.send(dp);
	}

	public final void response(String data) throws IOException
	{
		response(data.getBytes());
	}

	public final void close()
	{
		ds.close();
	}
}
