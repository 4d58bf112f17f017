/*
 * Callback through which an interface delivers each received chunk with its source address.
 */
package dalnovel.itf;

/**
 * What an interface received: type 0 UDP, 1 TCP, the data and where it came from.
 */
public interface ItfCB {
	public void recvCb(int type, byte[] data, String ip, int port);
}
