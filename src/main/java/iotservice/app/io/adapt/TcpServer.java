package iotservice.app.io.adapt;

public class TcpServer extends ItfAdapt {
	public TcpServer(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(int localPort) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doConnect() {
		throw new UnsupportedOperationException("not done yet");
	}

	public boolean isConnect() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doSend(byte[] data) {
		throw new UnsupportedOperationException("not done yet");
	}
}
