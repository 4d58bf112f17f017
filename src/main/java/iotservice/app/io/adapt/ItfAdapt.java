package iotservice.app.io.adapt;

/**
 * A link to the I/O module; type 0 UART, 1 TCP server, 2 TCP client. Events go to cb: 0
 * connected, 1 closed, 2 data.
 */
public abstract class ItfAdapt {
	public int type;
	protected ItfCB cb;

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
}
