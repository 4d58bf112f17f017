/*
 * Plain holder tying an accepted socket channel to its peer's address and the time it was
 * accepted, all set in the constructor.
 */
package dalnovel.itf;

import java.nio.channels.SocketChannel;

/**
 * A client accepted by ItfTcp: its channel, remote address and accept time.
 */
public class TcpClient {
	public SocketChannel channel;
	public String strIp;
	public int port;
	public long time;

	public TcpClient(SocketChannel channel, String strIp, int port, long time) {
		this.channel = channel;
		this.strIp = strIp;
		this.port = port;
		this.time = time;
	}
}
