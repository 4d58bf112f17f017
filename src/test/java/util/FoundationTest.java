/*
 * Unit tests pin down Calculator.conversion, EUtil.isMac and EUtil.checkSum32. Arithmetic text
 * must evaluate within 1e-9, and text it cannot evaluate must give null. A MAC is twelve hex
 * digits, with or without colons. The checksum adds bytes onto a running sum.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FoundationTest {

	@Test
	void calculatorEvaluatesTheFormulasFMAppIOBuilds() {
		assertEquals(50.0, Calculator.conversion("(12.0-4.0)/(20.0-4.0)*100"), 1e-9);
		assertEquals(-2.5, Calculator.conversion("-5/2"), 1e-9);
		assertEquals(14.0, Calculator.conversion("2+3*4"), 1e-9);
	}

	@Test
	void calculatorRefusesTextItCannotEvaluate() {
		assertNull(Calculator.conversion("(12.0-MIN)/(MAX-MIN)*100"));
		assertNull(Calculator.conversion("(1+2"));
		assertNull(Calculator.conversion("1/0"));
		assertNull(Calculator.conversion(""));
	}

	@Test
	void macCheck() {
		assertTrue(EUtil.isMac("F0FE6B2B3C4D"));
		assertTrue(EUtil.isMac("f0:fe:6b:2b:3c:4d"));
		assertFalse(EUtil.isMac("F0FE6B2B3C4"));
		assertFalse(EUtil.isMac("G0FE6B2B3C4D"));
		assertFalse(EUtil.isMac(null));
	}

	@Test
	void checkSumRunsOverTheBytesReadAndCarriesOn() {
		byte[] b = { (byte) 0xFF, 0x01, 0x02, 0x7F };
		// 0xFF counts as 255, not -1, so the first two bytes give 255+1 = 0x100.
		long first = EUtil.checkSum32(b, 2, 0);
		assertEquals(0x100, first);
		assertEquals(0x100 + 0x02 + 0x7F, EUtil.checkSum32(new byte[] { 0x02, 0x7F }, 2, first));
		assertEquals(EUtil.checkSum32(b, 4, 0), 0x181);
		// Adding 1 to 0xffffffff gives 0, so the sum is kept to 32 bits.
		assertEquals(0, EUtil.checkSum32(new byte[] { 1 }, 1, 0xffffffffL));
	}
}
