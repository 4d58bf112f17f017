/*
 * Listens on one local port and serves accepted connections one after another on a single daemon
 * thread, which runs the shared read loop while a module is connected and accepts again when it
 * ends.
 */
package iotservice.app.io.adapt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a local port and serves one module at a time; a second connection is refused
 * while one is open.
 */
public class TcpServer extends ItfAdapt {
	private int localPort;
	private ServerSocket server;
	private volatile Socket client;

	public TcpServer(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(int localPort) {
		this.localPort = localPort;
	}

	public void doConnect() {
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(localPort));
		} catch(IOException e) {
			System.out.println("TcpServer: cannot listen on " + localPort + ": " + e.getMessage());
			return;
		}
		Thread t = new Thread(() -> {
			// close() closes the server socket, which makes accept throw and this loop end.
			while(!server.isClosed()) {
				try {
					Socket s = server.accept();
					if(client != null) {
						s.close();
						continue;
					}
					// client is set before event 0 and cleared before event 1, so isConnect
					// matches the events.
					client = s;
					cb.cb(0, null);
					TcpClient.readLoop(s, TcpServer.this);
					client = null;
					cb.cb(1, null);
				} catch(IOException e) {
				}
			}
		}, "TcpServer-" + localPort);
		t.setDaemon(true);
		t.start();
	}

	public boolean isConnect() {
		return client != null;
	}

	public void doSend(byte[] data) {
		TcpClient.send(client, data);
	}

	public void close() {
		try {
			if(server != null) server.close();
			if(client != null) client.close();
		} catch(IOException e) {
		}
	}
}
