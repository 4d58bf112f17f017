package iotservice.app.io.adapt;

public class TcpClient extends ItfAdapt {
	public TcpClient(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(String servAddr, int servPort, int localPort) {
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
