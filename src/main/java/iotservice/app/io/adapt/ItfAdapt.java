/*
 * Base of the links to the I/O module: subclasses open a UART or socket and feed raw reads into
 * received, which splits them into Modbus frames and hands each to the callback as event 2. The
 * rest buffer carries a partial frame across reads, so one connection's reads must reach received
 * in order and from one thread.
 */
package iotservice.app.io.adapt;

import java.util.Arrays;

/**
 * A link to the I/O module; type 0 UART, 1 TCP server, 2 TCP client. Events go to cb: 0
 * connected, 1 closed, 2 data.
 */
public abstract class ItfAdapt {
	public int type;
	public boolean mbap;	// Modbus TCP framing (MBAP header) rather than RTU; set before doConnect
	protected ItfCB cb;
	byte[] rest = new byte[0];	// a frame's beginning that the connection's next read completes

	public ItfAdapt(int type, ItfCB cb) {
		this.type = type;
		this.cb = cb;
	}

	public abstract boolean isConnect();

	public abstract void doSend(byte[] data);

	/** Releases the port or socket (before the panel connects anew). */
	public abstract void close();

	/** 0 when the link now runs at baud; only a UART can. */
	public int doChangeBaud(int baud) {
		return -1;
	}

	/**
	 * Hands each whole Modbus frame of data, after what the last read left, to cb by itself and
	 * in order. What doesn't make a whole frame waits for the next read (keepRest) or goes on as
	 * it is.
	 */
	protected void received(byte[] data, boolean keepRest) {
		byte[] b = Arrays.copyOf(rest, rest.length + data.length);
		System.arraycopy(data, 0, b, rest.length, data.length);
		int pos = 0, len;
		// Stops when the frame length is not yet known or the frame runs past the bytes held; e.g.
		// an RTU read reply with code 3 and byte count 4 needs 5 + 4 = 9 bytes.
		while((len = frameLen(b, pos)) > 0 && pos + len <= b.length) {
			cb.cb(2, Arrays.copyOfRange(b, pos, pos + len));
			pos += len;
		}
		rest = Arrays.copyOfRange(b, pos, b.length);
		if(!keepRest && rest.length > 0) {
			cb.cb(2, rest);
			rest = new byte[0];
		}
	}

	/**
	 * Length of the frame at pos: MBAP header and its length field, or for RTU from the function
	 * code (1-4 carry a byte count, 5/6/15/16 replies are 8 bytes, an exception 5); 0 while too
	 * few bytes tell, all that is left for an unknown code.
	 */
	private int frameLen(byte[] b, int pos) {
		int n = b.length - pos;
		// MBAP: six header bytes, then bytes 4 and 5 give how many bytes follow, e.g. a length of
		// 6 makes a 12-byte frame.
		if(mbap) return n < 6 ? 0 : 6 + (((b[pos + 4] & 0xFF) << 8) | (b[pos + 5] & 0xFF));
		if(n < 3) return 0;
		int code = b[pos + 1] & 0xFF;
		if(code >= 1 && code <= 4) return 5 + (b[pos + 2] & 0xFF);
		if(code == 5 || code == 6 || code == 15 || code == 16) return 8;
		return code >= 0x80 ? 5 : n;
	}
}
