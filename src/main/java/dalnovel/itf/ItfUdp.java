/*
 * UDP counterpart of the TCP interface. init binds a broadcast-enabled datagram channel and starts
 * a selector thread. run() passes each received datagram longer than 16 bytes to recvCB tagged
 * with type 0. send() resolves the target host and sends one datagram, logging rather than
 * throwing on errors.
 */
package dalnovel.itf;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ItfUdp extends Itf{
	private static Logger logger = Logger.getLogger(ItfUdp.class);
	private Selector selector;
	private DatagramChannel udpChannel;
	public ItfUdp(ItfCB _recvCB) {
		super(_recvCB);
		type = 0;
	}
	public boolean init(int port, boolean needEncrypt){
		try {
			localPort = port;
			selector = Selector.open();			
			udpChannel = DatagramChannel.open();
			DatagramSocket socket = udpChannel.socket();
			socket.bind(new InetSocketAddress(localPort));
			// Broadcast is enabled so send can target broadcast addresses.
			socket.setBroadcast(true);
			udpChannel.configureBlocking(false);
			udpChannel.register(selector, SelectionKey.OP_READ);							
	        Thread th = new Thread(this);
	        th.start();
		} catch (IOException e) {
			logger.error(e.toString());
			return false;
		}
		return true;
    }   
    /**
     * getByName accepts a host name or a literal address. Resolution and send errors are only
     * logged, and a null payload sends nothing.
     */
    public void send(byte[] bsend, String strIp, int port){
		try {
			InetAddress addr = InetAddress.getByName(strIp);
			InetSocketAddress sa = new InetSocketAddress(addr, port);
			if(bsend != null){
				ByteBuffer buf = ByteBuffer.wrap(bsend);
				udpChannel.send(buf, sa);
			}
		} catch (UnknownHostException e) {
			logger.error(e.toString());
		} catch (IOException e) {
			logger.error(e.toString());
		}
	}
    /**
     * A datagram larger than this 30 KiB buffer is cut: receive keeps what fits and discards the
     * rest.
     */
    ByteBuffer dataBuf = ByteBuffer.allocate(30*1024);
    public void run(){
    	while(true){
    		try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = (SelectionKey) iter.next();
					iter.remove();
					if (key.channel() == udpChannel) {
						dataBuf.clear();
						// Returns null when no datagram is waiting, which takes the logging branch
						// below.
						InetSocketAddress addr = (InetSocketAddress) udpChannel.receive(dataBuf);
						if(addr != null && dataBuf != null){
							dataBuf.flip();
							// substring(1) drops the leading slash of the address text. This
							// assumes no host name comes before it.
							String strIp = addr.getAddress().toString().substring(1);
							int port = addr.getPort();
							byte[] b = new byte[dataBuf.remaining()];
							dataBuf.get(b);
							if(b != null && recvCB != null && b.length > "0000000000000000".length()){
								recvCB.recvCb(type, b, strIp, port);
							}
						}else{
							if(addr == null)
								logger.error("ItfUdp: after read, addr==null"); 
							else
								logger.error("ItfUdp: after read, dataBuf==null");
						}
					}
				}
    		}catch (Exception e) {
    			logger.error(e);
    		}
    	}
    }

}
