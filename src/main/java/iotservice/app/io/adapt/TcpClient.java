/*
 * Opens a TCP connection to the module and reads it on a daemon thread, passing the bytes through
 * the frame splitter with partial frames kept for the next read. Connecting and closing are
 * reported as events 0 and 1; TcpServer reuses readLoop and send.
 */
package iotservice.app.io.adapt;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Connects from a local port (0: any) to the module at servAddr:servPort.
 */
public class TcpClient extends ItfAdapt {
	private String servAddr;
	private int servPort;
	private int localPort;
	private volatile Socket sock;

	public TcpClient(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(String servAddr, int servPort, int localPort) {
		this.servAddr = servAddr;
		this.servPort = servPort;
		this.localPort = localPort;
	}

	public void doConnect() {
		Socket s = new Socket();
		try {
			s.setReuseAddress(true);
			if(localPort > 0) s.bind(new InetSocketAddress(localPort));
			// Waits at most 5000 ms; on failure the socket is closed and event 1 is reported with
			// no event 0 before it.
			s.connect(new InetSocketAddress(servAddr, servPort), 5000);
		} catch(IOException e) {
			System.out.println("TcpClient: cannot connect to " + servAddr + ":" + servPort + ": " + e.getMessage());
			try { s.close(); } catch(IOException e1) { }
			cb.cb(1, null);
			return;
		}
		// sock is set before event 0 so isConnect already holds inside the callback; it is cleared
		// before event 1 for the same reason.
		sock = s;
		cb.cb(0, null);
		Thread t = new Thread(() -> {
			readLoop(s, this);
			sock = null;
			cb.cb(1, null);
		}, "TcpClient-" + servPort);
		t.setDaemon(true);
		t.start();
	}

	/** Hands the frames read to the adapter's cb until the peer or close() ends the socket. */
	static void readLoop(Socket s, ItfAdapt a) {
		byte[] buf = new byte[1024];
		// The adapter object is reused across connections, so a partial frame from an earlier
		// socket must not prefix the new data.
		a.rest = new byte[0];	// nothing an earlier connection left
		try {
			InputStream in = s.getInputStream();
			int n;
			while((n = in.read(buf)) > 0) {
				a.received(Arrays.copyOf(buf, n), true);
			}
		} catch(IOException e) {
		}
		try { s.close(); } catch(IOException e) { }
	}

	static void send(Socket s, byte[] data) {
		if(s == null) return;
		try {
			s.getOutputStream().write(data);
		} catch(IOException e) {
			System.out.println("TCP send: " + e.getMessage());
		}
	}

	public boolean isConnect() {
		return sock != null;
	}

	public void doSend(byte[] data) {
		send(sock, data);
	}

	public void close() {
		try {
			if(sock != null) sock.close();
		} catch(IOException e) {
		}
	}
}
