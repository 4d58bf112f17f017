package iotservice.app.io.dev;

public class Modbus {
	public static int crcCalculate(byte[] data, int len) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static byte[] readPack(int devId, int ctrCode, int regAdd, int num) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static byte[] writePack(int devId, int ctrCode, int regAdd, int value) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static byte[] writePack(int devId, int ctrCode, int regAdd, int num, int value) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static int parseStatckAdd(byte[] recv) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static int parseCtrlCode(byte[] recv) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static int parseRegAdd(byte[] recv) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static int parseRegValue(byte[] recv) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static Integer[] parseRegList(byte[] recv) {
		throw new UnsupportedOperationException("not done yet");
	}
}
