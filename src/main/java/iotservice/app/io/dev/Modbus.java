/*
 * Builds and parses Modbus RTU frames: the pack methods put the header fields into bytes and
 * append the CRC, and the parse methods check a reply's CRC before reading fields from it, so
 * callers get -1 or null instead of data from a damaged frame.
 */
package iotservice.app.io.dev;

/**
 * Modbus RTU frames: unit id, function code, data, then the CRC-16 (poly 0xA001, low byte
 * first). The parsers take a whole reply frame; a frame whose CRC does not match gives -1 or
 * null.
 */
public class Modbus {
	public static int crcCalculate(byte[] data, int len) {
		int crc = 0xFFFF;
		for(int i = 0; i < len; i++) {
			crc ^= data[i] & 0xFF;
			for(int b = 0; b < 8; b++) {
				// Reflected CRC-16/MODBUS step: shift right, and xor with 0xA001 when the low bit
				// falls out.
				if((crc & 1) != 0) crc = (crc >> 1) ^ 0xA001;
				else crc >>= 1;
			}
		}
		return crc;
	}

	/**
	 * Id, code, register address and a 16-bit word (a count for reads, a value for single writes).
	 */
	public static byte[] readPack(int devId, int ctrCode, int regAdd, int num) {
		// pack keeps each int's low byte, so regAdd >> 8 and regAdd give the high and low bytes;
		// the frame is 8 bytes with the CRC.
		return pack(new int[] { devId, ctrCode, regAdd >> 8, regAdd, num >> 8, num });
	}

	public static byte[] writePack(int devId, int ctrCode, int regAdd, int value) {
		return readPack(devId, ctrCode, regAdd, value);
	}

	/**
	 * Multiple coils (code 15): num bits of value from regAdd, low bits in the first byte.
	 */
	public static byte[] writePack(int devId, int ctrCode, int regAdd, int num, int value) {
		// Bytes needed for num bits, e.g. 10 coils need 2 bytes, and bits 8 and 9 of value go into
		// the second byte.
		int count = (num + 7) / 8;
		int[] b = new int[7 + count];
		int[] head = { devId, ctrCode, regAdd >> 8, regAdd, num >> 8, num, count };
		System.arraycopy(head, 0, b, 0, 7);
		for(int i = 0; i < count; i++) b[7 + i] = value >> (8 * i);
		return pack(b);
	}

	private static byte[] pack(int[] body) {
		byte[] b = new byte[body.length + 2];
		for(int i = 0; i < body.length; i++) b[i] = (byte)body[i];
		int crc = crcCalculate(b, body.length);
		b[body.length] = (byte)crc;
		b[body.length + 1] = (byte)(crc >> 8);
		return b;
	}

	private static boolean crcOK(byte[] recv) {
		// Fewer than 4 bytes cannot hold the id, the code and the two CRC bytes.
		if(recv == null || recv.length < 4) return false;
		int crc = crcCalculate(recv, recv.length - 2);
		return (recv[recv.length - 2] & 0xFF) == (crc & 0xFF) && (recv[recv.length - 1] & 0xFF) == (crc >> 8);
	}

	public static int parseStatckAdd(byte[] recv) {
		// Unlike the other parsers, this reads the unit id without a CRC check.
		if(recv == null || recv.length < 1) return -1;
		return recv[0] & 0xFF;
	}

	public static int parseCtrlCode(byte[] recv) {
		if(!crcOK(recv)) return -1;
		return recv[1] & 0xFF;
	}

	/** Register address of a code 5/6/15 reply. */
	public static int parseRegAdd(byte[] recv) {
		if(!crcOK(recv) || recv.length < 8) return -1;
		return ((recv[2] & 0xFF) << 8) | (recv[3] & 0xFF);
	}

	/** Register value of a code 5/6 reply. */
	public static int parseRegValue(byte[] recv) {
		if(!crcOK(recv) || recv.length < 8) return -1;
		return ((recv[4] & 0xFF) << 8) | (recv[5] & 0xFF);
	}

	/**
	 * Data of a read reply (id, code, byte count, data): one value per byte for coils/inputs
	 * (codes 1, 2), one per 16-bit register for codes 3 and 4.
	 */
	public static Integer[] parseRegList(byte[] recv) {
		if(!crcOK(recv)) return null;
		int code = recv[1] & 0xFF;
		int count = recv[2] & 0xFF;
		// The byte count must match the frame, 3 header bytes plus count plus 2 CRC bytes; e.g.
		// code 3 with count 4 is 9 bytes and gives two registers, high byte first.
		if(recv.length != count + 5) return null;
		boolean bits = (code == 1 || code == 2);
		if(!bits && count % 2 != 0) return null;
		Integer[] vals = new Integer[bits ? count : count / 2];
		for(int i = 0; i < vals.length; i++) {
			vals[i] = bits ? (recv[3 + i] & 0xFF) : (((recv[3 + 2 * i] & 0xFF) << 8) | (recv[4 + 2 * i] & 0xFF));
		}
		return vals;
	}
}
