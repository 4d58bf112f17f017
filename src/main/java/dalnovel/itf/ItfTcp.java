/*
 * Non-blocking TCP server on one selector thread. init binds the port, registers for accepts,
 * starts run() and starts a 30-second sweep timer. run() records each accepted connection as a
 * TcpClient with its address and time, then forwards every read larger than 16 bytes to recvCB
 * tagged with type 1. send() looks up the connection by address and writes to it. The client list
 * is shared by the selector thread, the timer thread and callers of send, so it is touched only
 * through the synchronized helpers.
 */
package dalnovel.itf;

import iotservice.main.Prof;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import util.EUtil;

public class ItfTcp extends Itf { 
	private static Logger logger = Logger.getLogger(ItfTcp.class);
	private Selector selector;
	private ServerSocketChannel serverChannel;
    private ArrayList<TcpClient> tcpClientList = new ArrayList<TcpClient>();   
    public ItfTcp(ItfCB _recvCB){
		super(_recvCB);
		// Tag passed to recvCB with every payload so the callback can tell TCP (1) from UDP (0).
		type = 1;
	}
    /**
     * On IOException, init closes whatever it opened and returns false, so nothing stays bound.
     * The channel must be made non-blocking before register, or register throws.
     */
    public boolean init(int port, boolean needEncrypt){
		try {
			localPort = port;
			selector = Selector.open();
			
			serverChannel = ServerSocketChannel.open();
			serverChannel.socket().bind(new InetSocketAddress(localPort));
			serverChannel.configureBlocking(false);
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);								
	        Thread th = new Thread(this);
	        th.start();
			checkTimer();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("ItfTcp init failed!");
			try {
				if(serverChannel != null) serverChannel.close();
				if(selector != null) selector.close();
			} catch (IOException e1) {
			}
			return false;
		}
		return true;
    }   
    private synchronized void addTcpClientList(TcpClient _tcpClient){
    	tcpClientList.add(_tcpClient);
    }
    private synchronized void delTcpClientList(TcpClient _tcpClient){
    	tcpClientList.remove(_tcpClient);
    }
    /**
     * Returns null for an out-of-range index. That can happen when another thread shrank the list
     * between a size read and this call.
     */
    private synchronized TcpClient getTcpClientList(int idx){
    	if(idx >= 0 && idx < tcpClientList.size())
    		return tcpClientList.get(idx);
    	return null;
    }
    private synchronized int getTcpClientListNum(){
    	return tcpClientList.size();
    }
    /**
     * Each get takes the lock separately, so the list can change during the scan. A null entry
     * ends the scan early. The match is on the exact IP string and port.
     */
    private TcpClient findTcpClient(String _ip, int _port){  	
		TcpClient tcpClient = null;		
		int len = getTcpClientListNum();
		for(int i = 0; i < len; i++){
			tcpClient = getTcpClientList(i);
			if(tcpClient == null)
				break;
			if(tcpClient.strIp.equals(_ip) && tcpClient.port == _port)
				return tcpClient;
		}				
		return null;
    }
    // Periodically closes and drops clients older than the configured TCP timeout
    private void checkTimer(){
    	Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Prof prof = Prof.sharedInstance();
				long now = EUtil.getNowMillis();
				int len = getTcpClientListNum();
				for(int i = 0; i < len; i++){
					TcpClient  tcpClient= getTcpClientList(i);
					// Both values are in milliseconds. A client is dropped once its recorded time
					// is more than prof.tcpTimeout behind now.
					if(now - tcpClient.time > prof.tcpTimeout){
						try {
							logger.info("Close Client!");
							tcpClient.channel.close();
						} catch (IOException e) {
							logger.error(e.toString());
						}
						delTcpClientList(tcpClient);
						// Removal shifts later entries down by one, so i and len are stepped back
						// to recheck the same index. With five clients, removing index 2 makes the
						// loop next test index 2 again against a length of 4.
						len--;
						i--;
					}
				}
			}
		}, 1000, 30*1000);
    }
    /**
     * Does nothing if no client has that IP and port, or if bSend is null. A write failure is only
     * printed.
     */
    public void send(byte[] bSend, String strIp, int port){
    	TcpClient tcpClient = findTcpClient(strIp, port);
		if(tcpClient != null && bSend != null){
			ByteBuffer buf = ByteBuffer.wrap(bSend);
			logger.info(new StringBuilder("UdpSend ").append(bSend.length).append("-byte,To:").append(strIp).append("/").append(port).toString());
			try {
				while(buf.hasRemaining())	// a non-blocking write may take only part
					tcpClient.channel.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * One 30 KiB buffer reused for every read, so a single read delivers at most 30*1024 bytes. A
     * larger burst reaches recvCB in several pieces.
     */
    ByteBuffer dataBuf = ByteBuffer.allocate(30*1024);
    public void run(){
    	while(true){
    		try {
				selector.select();
				Iterator iter = selector.selectedKeys().iterator();
				while(iter.hasNext()) {
					SelectionKey key = (SelectionKey)iter.next();
					// The key must leave the selected set by hand, or it would still be treated as
					// selected on the next pass.
					iter.remove();
					if (key.channel() == serverChannel){
						SocketChannel clientChannel = serverChannel.accept(); 
						// Parsing expects the form slash, address, colon, port. substring(1,
						// index) drops the slash, and the last colon splits off the port.
						String addr = clientChannel.getRemoteAddress().toString();
						int index = addr.lastIndexOf(':');	// an IPv6 address has colons of its own
						String strIp = addr.substring(1, index);
						Integer port = EUtil.strToInt(addr.substring(index + 1));
						// A port that fails to parse returns from run, which ends the selector
						// loop.
						if(port == null)
							return;
						TcpClient tcpClient= new TcpClient(clientChannel, strIp, port, EUtil.getNowMillis());
						addTcpClientList(tcpClient);
						logger.info(new StringBuilder("TcpService:accept a socket:").append(strIp).append("/").append(port).toString());
						// Readiness for reads is watched on the same selector, so this one thread
						// serves all connections.
						clientChannel.configureBlocking(false);
	                    clientChannel.register( selector, SelectionKey.OP_READ);   
					}else{
						dataBuf.clear();
						SocketChannel sock =(SocketChannel) key.channel();
                        // Starting at -1 makes a failed read fall into the close branch, just like
                        // end of stream.
                        int readn = -1;
                        try {
                        	readn = sock.read(dataBuf);
                        } catch (IOException e) {
                        	logger.info("TcpService: read failed: " + e);
                        }
                        if( readn > 0 ){
                        	dataBuf.flip(); 
                        	String addr = sock.getRemoteAddress().toString();
							int index = addr.lastIndexOf(':');
							String strIp = addr.substring(1, index);
							Integer port = EUtil.strToInt(addr.substring(index + 1));
							byte[] b = new byte[dataBuf.remaining()];
							dataBuf.get(b);
							// Only payloads longer than 16 bytes reach the callback, together with
							// the sender's IP and port. Shorter ones are dropped.
							if(b != null && recvCB != null && b.length > "0000000000000000".length()){
								recvCB.recvCb(type, b, strIp, port);
							}
                        }else if(readn < 0){
                        	// the peer closed or reset: close the channel, or select() keeps returning it
                        	sock.close();
                        }
					}

				}
			} catch (IOException e) {
				// The error is printed and the loop goes on selecting.
				e.printStackTrace();
			}
    	}
    }
}
