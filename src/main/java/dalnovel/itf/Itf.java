/*
 * Base for network interfaces that send data to an address and report what they receive to the
 * callback given at construction.
 */
package dalnovel.itf;

/**
 * Base of the UDP and TCP interfaces: a receive thread that hands what arrives to recvCB.
 */
public abstract class Itf implements Runnable {
	public int type;
	public int localPort;
	protected ItfCB recvCB;

	public Itf(ItfCB _recvCB) {
		recvCB = _recvCB;
	}

	public int getLocalPort() {
		return localPort;
	}

	public abstract void send(byte[] bSend, String strIp, int port);
}
