/*
 * Checks that Modbus builds request frames with the CRC appended, and parses reply frames only
 * when their CRC and byte count agree. Expected frames are written as hex ints and narrowed to
 * bytes. withCrc builds a reply frame from a body by appending the CRC that Modbus itself
 * computes.
 */
package iotservice.app.io;

import static org.junit.jupiter.api.Assertions.*;

import iotservice.app.io.dev.Modbus;

import org.junit.jupiter.api.Test;

class ModbusTest {

	/**
	 * Narrowing to byte lets values above 0x7F, such as 0xFF, be written as plain ints.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for(int i = 0; i < v.length; i++) b[i] = (byte)v[i];
		return b;
	}

	@Test
	void framesCarryTheCrcLowByteFirst() {
		// The reference frame "read 10 holding registers from 0 of unit 1" ends in C5 CD.
		assertArrayEquals(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x0A, 0xC5, 0xCD), Modbus.readPack(1, 3, 0, 10));
		// The CRC is computed over the six header bytes only; its low byte C5 is sent before its
		// high byte CD.
		assertEquals(0xCDC5, Modbus.crcCalculate(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x0A), 6));
		// Relay 1 on, and all eight relays from coil 16 with one data byte.
		byte[] on = Modbus.writePack(1, 5, 16, 0xFF00);
		assertArrayEquals(bytes(0x01, 0x05, 0x00, 0x10, 0xFF, 0x00), java.util.Arrays.copyOf(on, 6));
		// Writes 8 coils starting at coil 16, with one data byte of 0xA5.
		byte[] all = Modbus.writePack(1, 15, 16, 8, 0xA5);
		assertArrayEquals(bytes(0x01, 0x0F, 0x00, 0x10, 0x00, 0x08, 0x01, 0xA5), java.util.Arrays.copyOf(all, 8));
		// 8 bytes of frame plus 2 bytes of CRC.
		assertEquals(10, all.length);
		assertEquals(Modbus.crcCalculate(all, 8), (all[8] & 0xFF) | (all[9] & 0xFF) << 8);
	}

	@Test
	void repliesParseAndCorruptOnesDoNot() {
		// A register reply from unit 7 with function 3 and a byte count of 4, holding two 16-bit
		// registers.
		byte[] regs = withCrc(0x07, 0x03, 0x04, 0x01, 0x00, 0xFF, 0xFE);
		assertEquals(7, Modbus.parseStatckAdd(regs));
		assertEquals(3, Modbus.parseCtrlCode(regs));
		assertArrayEquals(new Integer[] { 0x0100, 0xFFFE }, Modbus.parseRegList(regs));
		// Coil replies give one value per byte.
		assertArrayEquals(new Integer[] { 0x81 }, Modbus.parseRegList(withCrc(0x01, 0x01, 0x01, 0x81)));
		byte[] echo = Modbus.writePack(1, 5, 18, 0xFF00);
		assertEquals(18, Modbus.parseRegAdd(echo));
		assertEquals(0xFF00, Modbus.parseRegValue(echo));

		// Flipping one data bit breaks the CRC, so each parser returns -1 or null.
		regs[4] ^= 0x01;
		assertEquals(-1, Modbus.parseCtrlCode(regs));
		assertNull(Modbus.parseRegList(regs));
		echo[5] ^= 0x01;
		assertEquals(-1, Modbus.parseRegValue(echo));
		// A byte count that disagrees with the frame's length
		assertNull(Modbus.parseRegList(withCrc(0x01, 0x03, 0x04, 0x00, 0x01)));
	}

	private static byte[] withCrc(int... v) {
		byte[] b = java.util.Arrays.copyOf(bytes(v), v.length + 2);
		int crc = Modbus.crcCalculate(b, v.length);
		// The low byte goes first, matching the order readPack uses.
		b[v.length] = (byte)crc;
		b[v.length + 1] = (byte)(crc >> 8);
		return b;
	}
}
