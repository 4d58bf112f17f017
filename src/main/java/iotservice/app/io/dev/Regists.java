/*
 * Maps between baud rates and their register index, and scales raw AI register values into
 * readings, e.g. raw 12500 with unit mA gives 12.5.
 */
package iotservice.app.io.dev;

/**
 * Register 64's baud-rate index, and the AI registers, which hold thousandths of the input unit
 * (mA or V); for mV, or any other unit, the raw value is the reading.
 */
public class Regists {
	public static final int[] BAUDS = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
	public static final String[] AI_UNITS = { "mA", "V", "mV" };

	public static int baudToIdx(int baud) {
		for(int i = 0; i < BAUDS.length; i++) {
			if(BAUDS[i] == baud) return i;
		}
		// -1 for a rate not in BAUDS, as idxToBaud gives 0 for an index out of range.
		return -1;
	}

	public static int idxToBaud(int idx) {
		if(idx < 0 || idx >= BAUDS.length) return 0;
		return BAUDS[idx];
	}

	public static double valueConvert(int raw, String unitInput) {
		if("mA".equals(unitInput) || "V".equals(unitInput)) return raw / 1000.0;
		return raw;
	}
}
