/*
 * Sends datagrams to any host and port from a UDP socket bound to a system-chosen local port, and
 * reads replies into one reusable 64 KiB buffer. Each receive copies bytes out of that buffer
 * before returning. receiveString decodes what receiveBytes returns with the platform default
 * charset, so both share the same multi-datagram loop and the same null result.
 */
package open.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UdpClientSocket
{
	private byte[] buffer = new byte[65536];

	private DatagramSocket ds = null;

	public UdpClientSocket() throws IOException
	{
		ds = new DatagramSocket();
	}

	public final void setSoTimeout(int timeout) throws IOException
	{
		ds.setSoTimeout(timeout);
	}

	public final int getSoTimeout() throws Exception
	{
		return ds.getSoTimeout();
	}

	public final DatagramSocket getSocket()
	{
		return ds;
	}

	public final void send(String host, int port, byte[] bytes)
			throws IOException
	{
		// The host name is resolved on every send, and the whole array goes out as one datagram.
		DatagramPacket dp = new DatagramPacket(bytes, bytes.length,
				InetAddress.getByName(host), port);
		ds.send(dp);
	}

	public final void send(String host, int port, String data) throws IOException
	{
		send(host, port, data.getBytes());
	}

	public final byte[] receiveBytes() throws IOException
	{
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		ds.receive(dp);
		// An empty first datagram gives null rather than an empty array.
		if (dp.getLength() > 0)
		{
			List<byte[]> tmp = new ArrayList<byte[]>();
			int size = 0;
			// A datagram that exactly fills the 65536-byte buffer is taken to mean more follows,
			// so reading goes on until a shorter one arrives; e.g. 65536 then 100 bytes yields one
			// 65636-byte array.
			while (dp.getLength() == buffer.length)// 如果数据达到缓冲大小
			{
				// The copy is needed because the next receive overwrites the shared buffer.
				tmp.add(copyBytes(dp.getData(), dp.getLength()));
				size += dp.getLength();
				ds.receive(dp);
			}
			if (dp.getLength() > 0)
			{
				tmp.add(copyBytes(dp.getData(), dp.getLength()));
				size += dp.getLength();
			}
			byte[] data = new byte[size];
			int index = 0;
			Iterator<byte[]> iterator = tmp.iterator();
			while (iterator.hasNext())
			{
				byte[] item = iterator.next();
				for (int i = 0; i < item.length; i++)
				{
					data[index] = item[i];
					index++;
				}
			}
			return data;
		}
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
		byte[] data = receiveBytes();
		if (data != null)
			return new String(data);
		else
			return null;
	}

	public final void close()
	{
		ds.close();
	}
}
