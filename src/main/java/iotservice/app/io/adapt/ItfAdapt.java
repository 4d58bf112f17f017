package iotservice.app.io.adapt;

public abstract class ItfAdapt {
	public int type;
	protected ItfCB cb;

	public ItfAdapt(int type, ItfCB cb) {
		this.type = type;
		this.cb = cb;
	}

	public abstract boolean isConnect();

	public abstract void doSend(byte[] data);

	public int doChangeBaud(int baud) {
		return -1;
	}
}
