package iotservice.app.io.adapt;

public class Uart extends ItfAdapt {
	public Uart(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(String portName, int baud, int dataBits, int stopBits, String parity) {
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
