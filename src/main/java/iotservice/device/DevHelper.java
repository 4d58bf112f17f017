/*
 * Converts serial, Wi-Fi and socket settings between the strings a device or form shows and their
 * positions in fixed option lists, and builds lists of route names from a Device's UARTs and
 * sockets. Each setting uses the same pattern. A static String array and a default index hold the
 * options. A cnvFrom method returns a value's position, or the default when the value is not
 * found. A cnvTo method returns the entry at an index, or the default entry when the index is out
 * of range. A getter returns the array. Where options differ by hardware, a private selector picks
 * the array from the device type, product id or version via DevType and DevSerial, and that
 * setting's conversions and getter all call it so their indices agree.
 */
package iotservice.device;

import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;

import util.EUtil;

public class DevHelper {

	// Enable
	private static String[] strEnable = new String[] { "Enable", "Disable" };

	/**
	 * Returns the position of en, or 0 ("Enable") when nothing matches; en must not be null, since
	 * equals is called on it.
	 */
	public static int cnvFromEnable(String en) {
		int num = strEnable.length;
		for (int i = 0; i < num; i++) {
			if (en.equals(strEnable[i]))
				return i;
		}
		return 0;
	};

	public static int cnvFromBool(boolean en) {
		if (en) {
			return 0;
		}
		return 1;
	};

	public static String cnvToEnable(int idx) {
		int num = strEnable.length;
		if (idx < 0 || idx >= num)
			return strEnable[0];

		return strEnable[idx];
	};

	/**
	 * Any index other than 0, including an out-of-range one, reads as false.
	 */
	public static boolean cnvToBool(int idx) {
		if (idx == 0)
			return true;
		return false;
	};

	/**
	 * Returns the shared static array itself, so a caller writing into it changes what every
	 * conversion here returns; the other getters behave the same way.
	 */
	public static String[] getStrEnable() {
		return strEnable;
	}
    
	private static String[] strFlowCtrl = new String[] { "Disable", "FlowCtrl", "Half-Duplex" };
	private static int dftFcIdx = 0;

	/**
	 * Unlike most cnvFrom methods here, this one accepts a null fc and returns the default 0,
	 * "Disable".
	 */
	public static int cnvFromFlowCtrl(String fc) {
		int num = strFlowCtrl.length;
		for (int i = 0; i < num; i++) {
			if (fc != null && fc.equals(strFlowCtrl[i]))
				return i;
		}
		return dftFcIdx;
	};

	public static String cnvToFlowCtrl(int idx) {
		int num = strFlowCtrl.length;
		if (idx < 0 || idx >= num)
			return strFlowCtrl[dftFcIdx];

		return strFlowCtrl[idx];
	};

	public static String[] getStrFlowCtrl() {
		return strFlowCtrl;
	}


	/**
	 * Each baud rate table pairs with the dftBaudrateIdx field of the same number, and that index
	 * must point into its own table.
	 */
	private static String[] strBaudrate1 = new String[] { "600", "1200",
			"2400", "4800", "9600", "19200", "38400", "57600", "115200",
			"230400", "460800", "921600" };
	private static String[] strBaudrate2 = new String[] { "600", "1200",
			"2400", "4800", "9600", "19200", "38400", "57600", "115200",
			"230400", "460800" };
	private static String[] strBaudrate3 = new String[] { "2400","4800", "9600", "19200", "38400", "57600", "115200",
			"230400", "460800" };

	private static String[] strBaudrate4 = new String[] { "300", "600", "1200",
			"2400", "4800", "9600", "19200", "38400", "57600", "115200",
			"230400", };

	private static String[] strBaudrate5 = new String[] { "1200",
			"2400", "4800", "9600", "19200", "38400", "57600", "115200",
			"230400", "460800"};

	private static String[] strBaudrate6 = new String[] {  "600", "1200","2400", "4800", "9600", "19200", "38400", "57600", "115200",
			"230400","460800" };


	/**
	 * With these values the default is "115200" in tables 1 to 5 (table 4, index 9, for example)
	 * and "38400" in table 6 at index 6.
	 */
	private static int dftBaudrateIdx1 = 8;
	private static int dftBaudrateIdx2 = 8;
	private static int dftBaudrateIdx3 = 6;
	private static int dftBaudrateIdx4 = 9;
	private static int dftBaudrateIdx5 = 7;
	private static int dftBaudrateIdx6 = 6;


	/**
	 * Branches are tested top to bottom and the first match wins, so "E30", listed in both the
	 * first and second branch, gets strBaudrate1. Some branches also match on
	 * DevSerial.getSerialType(devType), so a type can reach a table through its serial type.
	 * Unmatched types get strBaudrate4. devType must not be null.
	 */
	private static String[] strBaudrateByType(String devType) {
		if (devType.equals("E10")
				|| devType.equals("E20") || devType.equals("E30")) {
			return strBaudrate1;
		} else if (devType.equals("HF5111S") || devType.equals("HF5111B") || devType.equals("HF6508") || devType.equals("E30")|| devType.equals("EE10")|| DevSerial.getSerialType(devType).equals("EE10")|| devType.equals("EE11") ) {
			return strBaudrate2;
		} else if (devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") || devType.equals("EP10")  || devType.equals("EP20") || devType.equals("EG46")|| devType.equals("HF5111A")) {
			return strBaudrate3;
		} else if (devType.equals("HF9610")||devType.equals("HF9610A") || devType.equals("HF6208")|| devType.equals("HF2211") || DevSerial.getSerialType(devType).equals("HF2211")|| DevSerial.getSerialType(devType).equals("HF2221")|| devType.equals("HF5122")|| devType.equals("HF5122A") || devType.equals("HF9624") || devType.equals("EG45")
			|| devType.equals("HF2421") || DevSerial.getSerialType(devType).equals("HF2421") ||  devType.equals("HF2421G") ||devType.equals("HF2321")|| devType.equals("EW10")|| DevSerial.getSerialType(devType).equals("EW10")|| devType.equals("EW11") || devType.equals("PWA1")|| devType.equals("W30")|| devType.equals("W31") ) {
			return strBaudrate4;
		}else if ( devType.equals("HF2111A") || devType.equals("EG10")|| DevSerial.getSerialType(devType).equals("EG10") || devType.equals("EG11") || devType.equals("G10") || devType.equals("G11") || devType.equals("G12") ) {
			return strBaudrate5;
		}else if (devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43")||devType.equals("G43B")||devType.equals("EG41")||devType.equals("EG40B")||devType.equals("EG41B")||devType.equals("EG42B")||DevSerial.getSerialType(devType).equals("EG41")||devType.equals("MG40B")||devType.equals("MG41B")||devType.equals("MG40B")||devType.equals("HF6408")||devType.equals("HF6408B")) {
			return strBaudrate6;
		} 
		return strBaudrate4;
	}

	/**
	 * Must pick the default index for the same table that strBaudrateByType returns, because
	 * cnvToBaudrate indexes that table with it; keep the branch lists of the two methods in step.
	 * For "E30" this returns dftBaudrateIdx2, which is 8, the "115200" entry of strBaudrate1.
	 */
	private static int baudrateIdxByType(String devType) {
		if (devType.equals("E10")) {
			return dftBaudrateIdx1;
		} else if (devType.equals("HF5111S") || devType.equals("HF5111B") || devType.equals("HF6508") || devType.equals("E30") || devType.equals("EE10") || DevSerial.getSerialType(devType).equals("EE10")|| devType.equals("EE11") ) {
			return dftBaudrateIdx2;
		} else if (devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") || devType.equals("EP10")  || devType.equals("EP20")|| devType.equals("EG46")||devType.equals("HF5111A")) {
			return dftBaudrateIdx3;
		} else if (devType.equals("HF9610")||devType.equals("HF9610A") || devType.equals("HF6208")|| devType.equals("HF2211")|| DevSerial.getSerialType(devType).equals("HF2211")|| DevSerial.getSerialType(devType).equals("HF2221")|| devType.equals("HF5122")|| devType.equals("HF5122A") || devType.equals("HF9624") || devType.equals("EG45")|| devType.equals("EG46")|| DevSerial.getSerialType(devType).equals("EG46")
				|| devType.equals("HF2421") || DevSerial.getSerialType(devType).equals("HF2421") || devType.equals("HF2421G") ||devType.equals("HF2321")|| devType.equals("EW10")|| DevSerial.getSerialType(devType).equals("EW10")|| devType.equals("EW11") || devType.equals("PWA1")|| devType.equals("W30")|| devType.equals("W31") ) {
			return dftBaudrateIdx4;
		} else if ( devType.equals("HF2111A") || devType.equals("G10") || devType.equals("EG10") || DevSerial.getSerialType(devType).equals("EG10") || devType.equals("EG11") || devType.equals("G11") || devType.equals("G12") ) {
			return dftBaudrateIdx5;
		}else if (devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43")|| devType.equals("G43B")|| devType.equals("EG41")||devType.equals("EG40B")||devType.equals("EG41B")||devType.equals("EG42B")||devType.equals("MG40B")||devType.equals("MG41B")||devType.equals("MG40B")||DevSerial.getSerialType(devType).equals("EG41")||devType.equals("HF6408")||devType.equals("HF6408B")) {
			return dftBaudrateIdx6;
		} 
		return dftBaudrateIdx1;
	}

	/**
	 * Parses each entry of the device's table with EUtil.strToi and compares it to baud; 0 is
	 * rejected before any lookup. For a type given strBaudrate3, 9600 is legal but 600 is not,
	 * since that table starts at 2400.
	 */
	public static boolean isBaudLeagel(int baud, String devType) {
		if (baud == 0)
			return false;

		String[] baudList = DevHelper.strBaudrateByType(devType);
		for (int i = 0; i < baudList.length; i++) {
			if (EUtil.strToi(baudList[i]) == baud)
				return true;
		}
		return false;
	}

	/**
	 * A null or empty devType returns dftBaudrateIdx1 without reading any table. For a type given
	 * strBaudrate3, 9600 gives index 2, while 921600 is not in that table and falls back to
	 * baudrateIdxByType, index 6 ("115200").
	 */
	public static int cnvFromBaudrate(int baud, String devType) {

		String[] strBaudrate = null;
		if ((devType == null) || devType.equals(""))
			return dftBaudrateIdx1;
		else
			strBaudrate = strBaudrateByType(devType);
		int num = strBaudrate.length;
		for (int i = 0; i < num; i++) {
			if (baud == EUtil.strToInt(strBaudrate[i]))
				return i;
		}
		return baudrateIdxByType(devType);
	};

	/**
	 * Returns a rate, not an index. A null or empty devType gives 115200 directly. An index past
	 * the table gives the type's default entry; for example, 20 on strBaudrate3 gives 115200.
	 */
	public static int cnvToBaudrate(int idx, String devType) {

		String[] strBaudrate = null;
		if ((devType == null) || devType.equals(""))
			return 115200;
		else
			strBaudrate = strBaudrateByType(devType);

		int num = strBaudrate.length;
		if (idx < 0 || idx >= num)
			return EUtil.strToInt(strBaudrate[baudrateIdxByType(devType)]);
		return EUtil.strToInt(strBaudrate[idx]);
	};

	/**
	 * Returns null for a null or empty devType, so callers must check the result before using it.
	 */
	public static String[] getStrBaudrate(String devType) {
		String[] strBaudrate = null;
		if ((devType == null) || devType.equals(""))
			return strBaudrate;
		else
			strBaudrate = strBaudrateByType(devType);

		return strBaudrate;
	}
    
	/**
	 * strDatabits3 and strDatabits4 hold the same entries, and every table starts with "8", so
	 * dftDatabitsIdx 0 always means 8 data bits.
	 */
	private static String[] strDatabits1 = new String[] { "8", "7", "6", "5" };
	private static String[] strDatabits2 = new String[] { "8" };
	private static String[] strDatabits3 = new String[] { "8", "7" };
	private static String[] strDatabits4 = new String[] { "8", "7" };
	private static int dftDatabitsIdx = 0;
	/**
	 * The first match wins. The first two branches both return strDatabits1, and unmatched types
	 * get strDatabits3. No null check comes first here, so devType must not be null.
	 */
	private static String[] strDatabitsByType(String devType) {
		if (devType.equals("HF2611") || devType.equals("HF2411") || devType.equals("G43")|| devType.equals("G43B")|| devType.equals("EG41")||devType.equals("EG40B")||devType.equals("EG41B")||devType.equals("EG42B")||devType.equals("MG40B")||devType.equals("MG41B")||devType.equals("MG40B")||DevSerial.getSerialType(devType).equals("EG41")||devType.equals("HF6408")||devType.equals("HF6408B")) {
			return strDatabits1;
		} else if (devType.equals("E10")|| devType.equals("EE10") || DevSerial.getSerialType(devType).equals("EE10")|| devType.equals("EE11") || devType.equals("HF5111S")||devType.equals("HF5111B")||devType.equals("HF6508")|| devType.equals("E30")) {
			return strDatabits1;
		} else if (devType.equals("EP40") || devType.equals("EE20") || devType.equals("EE21") || devType.equals("EP10") || devType.equals("EP20")||devType.equals("HF5111A")) {
			return strDatabits2;
		} else if (devType.equals("HF9610")||devType.equals("HF9610A")||devType.equals("HF6208")|| devType.equals("HF2211")|| DevSerial.getSerialType(devType).equals("HF2211") || devType.equals("HF5122")|| devType.equals("HF5122A")|| devType.equals("EW10")|| DevSerial.getSerialType(devType).equals("EW10")|| devType.equals("EW11") || devType.equals("PWA1")|| devType.equals("W30")|| devType.equals("W31")|| DevSerial.getSerialType(devType).equals("HF2221")|| devType.equals("HF9624")|| devType.equals("EG45")|| devType.equals("EG46")|| DevSerial.getSerialType(devType).equals("EG46")|| devType.equals("HF2421")|| DevSerial.getSerialType(devType).equals("HF2421") || devType.equals("HF2421G") || devType.equals("HF2321")){
			return strDatabits3;
		}else if (devType.equals("HF2111A") ||devType.equals("G10") || devType.equals("EG10")|| DevSerial.getSerialType(devType).equals("EG10") || devType.equals("EG11") || devType.equals("G11") || devType.equals("G12") ){
			return strDatabits4;
		}
		
		return strDatabits3;
	}

	/**
	 * A value missing from the type's table maps to index 0 (8 bits); for example, 5 bits on a
	 * type given strDatabits2 gives 0.
	 */
	public static int cnvFromDatabits(int db, String devType) {
		String[] strDatabits = strDatabitsByType(devType);

		int num = strDatabits.length;
		for (int i = 0; i < num; i++) {
			if (db == EUtil.strToInt(strDatabits[i]))
				return i;
		}
		return dftDatabitsIdx;
	};

	/**
	 * An out-of-range index yields 8, the first entry of every table.
	 */
	public static int cnvToDatabits(int idx, String devType) {

		String[] strDatabits = strDatabitsByType(devType);
		int num = strDatabits.length;
		if (idx < 0 || idx >= num)
			return EUtil.strToInt(strDatabits[dftDatabitsIdx]);
		return EUtil.strToInt(strDatabits[idx]);
	};

	public static String[] getStrDatabits(String devType) {
		return strDatabitsByType(devType);
	}
    
	private static String[] strStopbits = new String[] { "1", "2" };
	private static int dftStopbitsIdx = 0;

	/**
	 * Stop bits 1 and 2 map to indices 0 and 1; any other value, such as 0 or 3, maps to 0.
	 */
	public static int cnvFromStopbits(int sb) {
		int num = strStopbits.length;
		for (int i = 0; i < num; i++) {
			if (sb == EUtil.strToInt(strStopbits[i]))
				return i;
		}
		return dftStopbitsIdx;
	};

	public static int cnvToStopbits(int idx) {
		int num = strStopbits.length;
		if (idx < 0 || idx >= num)
			return EUtil.strToInt(strStopbits[dftStopbitsIdx]);
		return EUtil.strToInt(strStopbits[idx]);
	};

	public static String[] getStrStopbits() {
		return strStopbits;
	}


	private static String[] strParity = new String[] { "NONE", "EVEN", "ODD" };
	private static int dftParityIdx = 0;

	/**
	 * A null p returns the default 0, "NONE", before the search.
	 */
	public static int cnvFromParity(String p) {

		if (p == null)
			return dftParityIdx;

		int num = strParity.length;
		for (int i = 0; i < num; i++) {
			if (p.equals(strParity[i]))
				return i;
		}
		return dftParityIdx;
	};

	public static String cnvToParity(int idx) {

		int num = strParity.length;
		if (idx < 0 || idx >= num)
			return strParity[dftParityIdx];
		return strParity[idx];
	};

	public static String[] getStrParity() {
		return strParity;
	}

    
	/**
	 * strUartProtoModbus repeats strUartProto in the same positions and adds "Device" at index 3,
	 * so indices 0 to 2 mean the same with either list.
	 */
	private static String[] strUartProto = new String[] { "NONE", "Modbus", "Frame" };
	private static String[] strUartProtoModbus = new String[] { "NONE", "Modbus", "Frame", "Device" };
	private static int dftUartProtoIdx = 0;

	/**
	 * The list is chosen by DevType.isSupportModbus(prodId), and "Device" is found only in the
	 * longer list, so for other products it maps to 0, "NONE". p must not be null.
	 */
	public static int cnvFromUartProto(String p, String prodId) {

		if ( DevType.isSupportModbus(prodId) ) {
			int num = strUartProtoModbus.length;
			for (int i = 0; i < num; i++) {
				if (p.equals(strUartProtoModbus[i]))
					return i;
			}
			return dftUartProtoIdx;
		} else {
			int num = strUartProto.length;
			for (int i = 0; i < num; i++) {
				if (p.equals(strUartProto[i]))
					return i;
			}
			return dftUartProtoIdx;
		}
	};

	/**
	 * Index 3 yields "Device" only when the Modbus list applies; otherwise it is out of range and
	 * yields "NONE".
	 */
	public static String cnvToUartProto(int idx, String prodId) {

		if ( DevType.isSupportModbus(prodId) ) {
			int num = strUartProtoModbus.length;
			if (idx < 0 || idx >= num)
				return strUartProtoModbus[dftUartProtoIdx];
			return strUartProtoModbus[idx];
		} else {
			int num = strUartProto.length;
			if (idx < 0 || idx >= num)
				return strUartProto[dftUartProtoIdx];
			return strUartProto[idx];
		}
	};

	public static String[] getStrUartProto(String prodId) {
		if ( DevType.isSupportModbus(prodId) ) 
			return strUartProtoModbus;
		else
			return strUartProto;
	}
    
	private static String[] strCliGetin = new String[] { "Disable",
			"Serial-String", "Always" };
	private static int dftCliGetinIdx = 0;

	/**
	 * getin must not be null; unmatched text maps to 0, "Disable".
	 */
	public static int cnvFromCliGetin(String getin) {

		int num = strCliGetin.length;
		for (int i = 0; i < num; i++) {
			if (getin.equals(strCliGetin[i]))
				return i;
		}
		return dftCliGetinIdx;
	};

	public static String cnvToCliGetin(int idx) {

		int num = strCliGetin.length;
		if (idx < 0 || idx >= num)
			return strCliGetin[dftCliGetinIdx];
		return strCliGetin[idx];
	};

	public static String[] getStrCliGetin() {
		return strCliGetin;
	}
    
	/**
	 * dftWifiModeIdx 1 names a different mode in each table: "STA" in strWifiMode1 and
	 * strWifiMode2, "OFF" in strWifiMode3, and "APSTA" in strWifiMode4.
	 */
	private static String[] strWifiMode1 = new String[] { "AP", "STA", "APSTA", "OFF" };
	private static String[] strWifiMode2 = new String[] { "AP", "STA", "APSTA"};
	private static String[] strWifiMode3 = new String[] { "AP", "OFF"};
	private static String[] strWifiMode4 = new String[] { "AP", "APSTA", "OFF"};
	private static int dftWifiModeIdx = 1;
	/**
	 * If DevType.isHF2421Serial is true, the table is strWifiMode4 when DevType.isSupportAPSTA
	 * holds and strWifiMode3 when it does not. Otherwise it is strWifiMode1 when AP+STA is
	 * supported, strWifiMode3 when the serial type is "EG46", and strWifiMode2 in the remaining
	 * cases. cnvToWifiMode and getStrWifiMode repeat this choice, and all three must stay
	 * identical or the indices will refer to different tables. mode must not be null; an unmatched
	 * mode returns 1.
	 */
	public static int cnvFromWiFiMode(String mode, String pid, String version) {

		String[] strWifiMode = null;
		if( DevType.isHF2421Serial(pid) ) {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode4;
			} else {
				strWifiMode = strWifiMode3;
			}
		} else {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode1;
			} else {
				if(DevSerial.getSerialType(pid).equals("EG46")) {
					strWifiMode = strWifiMode3;
				} else {
					strWifiMode = strWifiMode2;
				}
			}
		}

		int num = strWifiMode.length;
		for (int i = 0; i < num; i++) {
			if (mode.equals(strWifiMode[i]))
				return i;
		}
		return dftWifiModeIdx;
	};

	/**
	 * An out-of-range index returns entry 1 of the chosen table, for example "OFF" in
	 * strWifiMode3; every table has at least two entries, so this lookup cannot fail.
	 */
	public static String cnvToWifiMode(int idx, String pid, String version) {

		String[] strWifiMode = null;
		if( DevType.isHF2421Serial(pid) ) {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode4;
			} else {
				strWifiMode = strWifiMode3;
			}
		} else {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode1;
			} else {
				if(DevSerial.getSerialType(pid).equals("EG46")) {
					strWifiMode = strWifiMode3;
				} else {
					strWifiMode = strWifiMode2;
				}
			}
		}

		int num = strWifiMode.length;
		if (idx < 0 || idx >= num)
			return strWifiMode[dftWifiModeIdx];
		return strWifiMode[idx];
	};

	public static String[] getStrWifiMode(String pid, String version) {
		String[] strWifiMode = null;
		if( DevType.isHF2421Serial(pid) ) {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode4;
			} else {
				strWifiMode = strWifiMode3;
			}
		} else {
			if (DevType.isSupportAPSTA(pid, version)) {
				strWifiMode = strWifiMode1;
			} else {
				if(DevSerial.getSerialType(pid).equals("EG46")) {
					strWifiMode = strWifiMode3;
				} else {
					strWifiMode = strWifiMode2;
				}
			}
		}
		return strWifiMode;
	}

	/**
	 * Short and long variants share their leading entries: strSockProto1 is the first six of
	 * strSockProto2. In the G-port lists, however, "OFF" is at index 3 or 6, and in the DC lists
	 * at 5 or 8, depending on the variant.
	 */
	private static String[] strSockProto1 = new String[] { "TCP-SERVER", "TCP-CLIENT", "UDP-SERVER", "UDP-CLIENT", "HTTP" , "TELNETD"};
	private static String[] strSockProto2 = new String[] { "TCP-SERVER","TCP-CLIENT", "UDP-SERVER", "UDP-CLIENT", "HTTP", "TELNETD","WEBSOCKET","MQTT","ALI-IOT" };
	private static String[] strGPSockProto1 = new String[] { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "OFF"};
	private static String[] strGPSockProto2 = new String[] { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "WEBSOCKET","MQTT","ALI-IOT","OFF"};
	private static String[] strSockProto3 = new String[] { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "DCTCP","DCUDP", "OFF"};
	private static String[] strSockProto4 = new String[] { "TCP-CLIENT", "UDP-CLIENT", "HTTP", "DCTCP","DCUDP", "WEBSOCKET","MQTT","ALI-IOT","OFF"};
	/**
	 * Index 0 is "TCP-SERVER" in the non-G-port lists and "TCP-CLIENT" in the others.
	 */
	private static int dftSockProtoIdx = 0;
	/**
	 * The choice goes by DevType.isGPort, then, for G-port products, DevType.WdapSupport. The
	 * longer variant is used only when DevType.SockProto2Support holds and bNewSock is false, so
	 * bNewSock true always yields the shorter one.
	 */
	private static String[] strSockProto(String productId, String version,boolean bNewSock) {
		if(DevType.isGPort(productId)) {
			if(DevType.WdapSupport(productId)) {
				if(DevType.SockProto2Support(productId, version) && !bNewSock) {
					return strSockProto4;
				} else {
					return strSockProto3;
				}
			}
			else {
				if(DevType.SockProto2Support(productId, version) && !bNewSock) {
					return strGPSockProto2;
				} else {
					return strGPSockProto1;
				}
			}

		} else {
			if(DevType.SockProto2Support(productId, version) && !bNewSock) {
				return strSockProto2;
			} else {
				return strSockProto1;
			}
		}
	}
	/**
	 * Always selects with bNewSock false, so positions follow the longer list whenever
	 * SockProto2Support holds; for a G-port product without Wdap support that puts "OFF" at 6, not
	 * 3. proto must not be null, and unmatched text gives 0.
	 */
	public static int cnvFromSockProto(String proto, String productId, String version) {
		String[] strSockProto = strSockProto(productId, version,false);
		int num = strSockProto.length;
		for (int i = 0; i < num; i++) {
			if (proto.equals(strSockProto[i]))
				return i;
		}
		return dftSockProtoIdx;
	};

	/**
	 * Uses the same bNewSock-false list as cnvFromSockProto; an out-of-range index returns its
	 * entry 0.
	 */
	public static String cnvToSockProto(int idx, String productId, String version) {
		String[] strSockProto = strSockProto(productId, version,false);
		int num = strSockProto.length;
		if (idx < 0 || idx >= num)
			return strSockProto[dftSockProtoIdx];
		return strSockProto[idx];
	};

	public static String[] getStrSockProto(String productId, String version,boolean bNewSock) {
		return strSockProto(productId, version, bNewSock);
	}



	/**
	 * strSecurityTcpClient adds "TLS" at index 3 and keeps the first three positions of
	 * strSecurity.
	 */
	private static String[] strSecurity = new String[] { "Disable", "AES", "DES3"};
	private static String[] strSecurityTcpClient = new String[] { "Disable", "AES", "DES3","TLS" };
	private static int dftSecurityIdx = 0;

	/**
	 * With isTcpC false, "TLS" is not found and maps to 0, "Disable"; secu must not be null.
	 */
	public static int cnvFromSecurity(String secu, boolean isTcpC) {

		String[] secuWords = null;
		if (isTcpC)
			secuWords = strSecurityTcpClient;
		else
			secuWords = strSecurity;

		int num = secuWords.length;
		for (int i = 0; i < num; i++) {
			if (secu.equals(secuWords[i]))
				return i;
		}
		return dftSecurityIdx;
	};

	/**
	 * Index 3 yields "TLS" only for a TCP client; otherwise it is out of range and yields
	 * "Disable".
	 */
	public static String cnvToSecurity(int idx, boolean isTcpC) {

		String[] secuWords = null;
		if (isTcpC)
			secuWords = strSecurityTcpClient;
		else
			secuWords = strSecurity;

		int num = secuWords.length;
		if (idx < 0 || idx >= num)
			return secuWords[dftSecurityIdx];
		return secuWords[idx];
	};

	public static String[] getStrSecurity(boolean isTcpC) {
		if (isTcpC)
			return strSecurityTcpClient;
		else
			return strSecurity;
	}
    
	private static String[] strConnMode = new String[] { "Always", "Burst" };
	private static int dftConnModeIdx = 0;

	/**
	 * mode must not be null; unmatched text maps to 0, "Always".
	 */
	public static int cnvFromConnMode(String mode) {

		int num = strConnMode.length;
		for (int i = 0; i < num; i++) {
			if (mode.equals(strConnMode[i]))
				return i;
		}
		return dftConnModeIdx;
	};

	public static String cnvToConnMode(int idx) {

		int num = strConnMode.length;
		if (idx < 0 || idx >= num)
			return strConnMode[dftConnModeIdx];
		return strConnMode[idx];
	};

	public static String[] getStrConnMode() {
		return strConnMode;
	}

	/**
	 * Reads names from the device's status socket list, one per entry in list order, so the array
	 * length equals that list's size.
	 */
	public static String[] getStatusStrSockName(Device dev) {
		int num = dev.status.sockStatusList.size();
		String[] strName = new String[num];

		for (int i = 0; i < num; i++) {
			SockStatus sock = dev.status.sockStatusList.get(i);
			strName[i] = sock.name;
		}
		return strName;
	}

	/**
	 * Includes every configured socket, even those whose protocol is "OFF", unlike the route
	 * builders below.
	 */
	public static String[] getStrSockName(Device dev) {
		int num = dev.sockSetupList.size();
		String[] strName = new String[num];

		for (int i = 0; i < num; i++) {
			SockSetup sock = dev.sockSetupList.get(i);
			strName[i] = sock.name;
		}
		return strName;
	}

	/**
	 * Builds route choices for sock in this order: UART names, "GNSS" when supported, "log" for
	 * non-G-port products, every other socket whose protocol is not "OFF", and "custom" last. sock
	 * may be null, in which case no socket is left out.
	 */
	public static String[] getStrRout(Device dev, SockSetup sock) {
		int num = getSockNum(dev);
		int uartNo = DevType.getUartNumber(dev.status.productID);
		boolean gnssSupport = DevType.gnssSupport(dev.status.productID, dev.status.swVer);
		// The size must equal the number of entries written below. Take one UART, no GNSS, not
		// G-port, and sockets A (active), B ("OFF") and C (active). For sock A, num is 2, strNum
		// is 3, then 4 after the increment, filled as "uart", "log", "C", "custom". For a null
		// sock the size is 5, with "A" added.
		int strNum = 0;
		// An active sock is counted in num but skipped in the loop, so it takes one slot fewer
		// than a null or "OFF" sock.
		if (sock != null && !sock.protocol.equalsIgnoreCase("OFF"))
			strNum = num + uartNo - 1 + 2 - 1;
		else
			strNum = num + uartNo - 1 + 2;
		if (gnssSupport)
			strNum++;
		// This slot holds "custom"; the G-port decrement below removes the slot that "log" would
		// take.
		strNum++;
		if(DevType.isGPort(dev.status.productID))
			strNum--;

		String[] strRout = new String[strNum];
		int n = 0;
		// A single UART is named plain "uart"; otherwise names are numbered from "uart1".
		if (uartNo != 1) {
			for (int i = 0; i < uartNo; i++) {
				strRout[n] = "uart" + (i + 1);
				n++;
			}
		} else {
			strRout[n] = "uart";
			n++;
		}
		if (gnssSupport) {
			strRout[n] = "GNSS";
			n++;
		}
		if(!DevType.isGPort(dev.status.productID))
		{
			strRout[n] = "log";
			n++;
		}
		int idx = n;

		for (int i = 0; i < dev.sockSetupList.size(); i++) {
			SockSetup tmp = dev.sockSetupList.get(i);
			// Skips sock by name, so the socket being configured never appears among its own
			// routes.
			if (sock != null && tmp.name.equals(sock.name))
				continue;
			if(tmp.protocol.equals("OFF"))
				continue;
			strRout[idx] = tmp.name;
			idx++;
		}

		// When the sizing above matches, idx equals strNum - 1 here, so "custom" fills exactly the
		// last slot.
		strRout[idx] = "custom";

		return strRout;

	}

	/**
	 * Counts sockets whose protocol is not exactly "OFF"; the route builders size their arrays
	 * from this count.
	 */
	private static int getSockNum(Device dev) {
		int num = 0;
		for (int i = 0; i < dev.sockSetupList.size(); i++) {
			SockSetup tmp = dev.sockSetupList.get(i);
			if(tmp.protocol.equals("OFF"))
				continue;
			num++;
		}
		return num;
	}
	
	/**
	 * Returns only UART names; with uartNo 0 the array is empty.
	 */
	public static String[] getStrRoutUart(Device dev) {
		int uartNo = DevType.getUartNumber(dev.status.productID);
		String[] strRout = new String[uartNo];
		int n = 0;
		if (uartNo != 1) {
			for (int i = 0; i < uartNo; i++) {
				strRout[n] = "uart" + (i + 1);
				n++;
			}
		} else {
			strRout[n] = "uart";
			n++;
		}
		return strRout;
	}

	/**
	 * The array is sized as active sockets plus UARTs, with no "log", "GNSS" or "custom" entry and
	 * no socket excluded. The loop walks the whole socket list but writes only names whose
	 * protocol is not "OFF".
	 */
	public static String[] getStrRoutNoLog(Device dev) {
		int num = dev.sockSetupList.size();
		int uartNo = DevType.getUartNumber(dev.status.productID);
		String[] strRout = new String[getSockNum(dev) + uartNo];

		int n = 0;
		if (uartNo != 1) {
			for (int i = 0; i < uartNo; i++) {
				strRout[n] = "uart" + (i + 1);
				n++;
			}
		} else {
			strRout[n] = "uart";
			n++;
		}

		int idx = n;
		for (int i = 0; i < num; i++) {
			SockSetup tmp = dev.sockSetupList.get(i);
			if(tmp.protocol.equals("OFF"))
				continue;
			strRout[idx] = tmp.name;
			idx++;
		}

		return strRout;

	}

    /**
     * "TCP-CLIENT" counts as TLS-capable for any device type, "MQTT" only when
     * DevType.isSupportMqttTls(deviceType) holds, and anything else does not. The constant-first
     * equals returns false for a null protocol instead of throwing.
     */
    public static boolean isTlsSupported(String protocol, String deviceType) {
        if ("TCP-CLIENT".equals(protocol)) {
            return true;
        } else if ("MQTT".equals(protocol) && DevType.isSupportMqttTls(deviceType)) {
            return true;
        }
        return false;
    }

}
