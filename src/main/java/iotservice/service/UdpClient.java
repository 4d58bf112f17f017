/*
 * Runs a single UDP endpoint for device traffic. init copies UDPURL and UDPPORT into instance
 * fields, binds a non-blocking DatagramChannel to that port on the local side, registers it with a
 * selector for reads, and starts a thread running listen. listen loops for the life of the process
 * and passes each datagram longer than 20 characters to DeviceController.updateDevInfo. send
 * writes to the host and port copied during init, so UDPURL and UDPPORT must be set before init,
 * and init must run before send.
 */
package iotservice.service;

import iotservice.controller.DeviceController;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

public class UdpClient {
	/**
	 * Read only inside init, so changing these afterwards does not move the send target of a
	 * running client.
	 */
	public static String UDPURL   = "udpserver.example";
	public static int    UDPPORT  = 49898;
	private static UdpClient udpClient = null;

	private UdpClient() {
	}

	public static UdpClient getInstance() {
		// Lazy creation without locking; the first caller gets a new instance and later callers
		// get the same one.
		if (udpClient == null) {
			udpClient = new UdpClient();
		}
		return udpClient;
	}
	
	
	private String udpServIp = "127.0.0.1";
	private int udpPort;
	private Selector selector;
	private static DatagramChannel udpChannel;
	
	public boolean init() {
		try {
			udpServIp  = UDPURL;
			udpPort = UDPPORT;
			
			udpChannel = DatagramChannel.open();
			udpChannel.configureBlocking(false);
			selector = Selector.open();
            DatagramSocket socket = udpChannel.socket();
            // The local port is the same number as the remote port, so with the default 49898 it
            // listens on 49898 and sends to udpserver.example:49898.
            socket.bind(new InetSocketAddress(udpPort));
            udpChannel.register(selector, SelectionKey.OP_READ);
            
            // listen never returns, so it needs its own thread for init to return true to its
            // caller.
            Thread th = new Thread(() -> {
            	listen();
            });
            th.start();
            return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void listen() {
		while (true)
		{
			try {
				selector.select();
                Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
                while (iter.hasNext())
                {
                    SelectionKey key = iter.next();
                    if (key.isReadable())
                    {
                        // receive copies at most 1024 bytes of a datagram into this buffer and
                        // drops the rest of a longer one.
                        ByteBuffer buffer  = ByteBuffer.allocate(1024);
                        udpChannel.receive(buffer);
                        
                        buffer.flip();
    					// Decodes bytes 0..limit with the platform default charset.
    					String cmd = new String(buffer.array(), 0, buffer.limit()); 
    					buffer.clear();
    					// The logged address is the configured server, not the datagram's real
    					// sender, which receive returns but is ignored here.
    					System.out.println("Recv:"+cmd+"from:"+ udpServIp+","+udpPort);
    					
    					// short messages are not device info
    					if (cmd.length()>20) {
                    		DeviceController.updateDevInfo(cmd);
                    	}
                    }
                }
			} catch (IOException e) {
				// An IOException is printed and the outer loop goes on to the next select.
				e.printStackTrace();
			}
		}
	}
	
	public void send(String msg) {
		try {
			ByteBuffer outBuffer = ByteBuffer.wrap(msg.getBytes());
			// Each call builds a fresh destination address from the host and port stored by init.
			udpChannel.send(outBuffer, new InetSocketAddress(udpServIp, udpPort));
			System.out.println("Send:"+msg+"To:"+ udpServIp+","+udpPort);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
