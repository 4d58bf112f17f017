package iotservice.app.io.dev;

public class Regists {
	public static int baudToIdx(int baud) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static int idxToBaud(int idx) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static double valueConvert(int raw, String unitInput) {
		throw new UnsupportedOperationException("not done yet");
	}
}
