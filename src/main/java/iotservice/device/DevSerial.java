/*
 * Groups device model names into families and answers family questions by name. serialArray lists
 * the families; the head entry of each is the family type. getSerialType maps a model to its
 * family head, addList expands a head into the other members, and isInVnetSerial tests a model
 * against a separate list.
 */
package iotservice.device;

import java.util.ArrayList;

public class DevSerial {
	private static String[] EP10_Serial = {"EP10", "EP20", "EP40", "HF5111A", "HF5142A"};
	private static String[] EE10_Serial = {"EE10", "PE10", "PE11", "EE12"};
	private static String[] EW10_Serial = {"EW10", "EW30B", "EW31B", "EW32B", "MW30B", 
			"MW31B", "MW32B", "PW10", "PW11", "PW12", "PW41B", "PW40B", "EW42B", "EW41B", "PWB1", "EW40B",
			"MW40B", "MW41B", "MW42B", "W70", "W71", "PW30B", "PW31", "HF2212S", "PW31B", "W50",
			"PW32B", "EW12", "HF2212B", "HF2212BS"};
	private static String[] EG10_Serial = {"EG10", "EG11", "PG10", "PG11", "G10", "G11", "G12"};
	private static String[] EG41_Serial = {"EG41", "MG40B", "MG41B", "MG42B", "EG40B", "EG41B", 
			"EG42B", "PG41", "PGA1", "PG40B", "PG41B", "PG42B", "PG40", "EG42", "HF2411B", "PGB1", "MG40A", "MG41A", "MG41", "MG42A"};
	private static String[] EG46_Serial = {"EG46", "PG46", "PG45", "EG46B", "MG45B", "MG46B", "PG46B", "HF9601"};
	private static String[] HF2211_Serial = {"HF2211", "W10", "PW20", "PW21", "PW20A", "PW21A", "HF2211S", "HF2211A", "W10A"};
	private static String[] HF2221_Serial = {"HF2221", "W20",  "HF2221A", "W20A"};
	private static String[] HF2421_Serial = {"HF2421", "HF8102", "HF8104", "HF8104W", 
					"HF2421W", "HF2421G", "HF9624", "HF8104G", "HF9606", "HF9606G", "HF9606W", "EG49"};
	// the first entry of each series is the series type
	private static String[][] serialArray =  {EP10_Serial, EE10_Serial, EW10_Serial, EG10_Serial, EG41_Serial,
						EG46_Serial, HF2211_Serial, HF2421_Serial, HF2221_Serial};
	private static String[] VNetSerial = {"HF9624", "HF9606", "HF9606G", "HF9606W", "HF9601"};
	
	/**
	 * Case-insensitive; returns the head of the first family in serialArray order that contains
	 * the name, e.g. "pw11" gives "EW10", and "" for an unknown name.
	 */
	public static String getSerialType(String devType) {
		for (int i = 0; i < serialArray.length; i++) {
			for (int j = 0; j < serialArray[i].length; j++) {
				if (devType.equalsIgnoreCase(serialArray[i][j]))
					return serialArray[i][0];
			}
		}
		
		return "";
	}
	
	/**
	 * Matches only family heads and appends the members after the head, e.g. "EE10" adds PE10,
	 * PE11 and EE12; a member name such as "PE10" adds nothing.
	 */
	public static void addList(ArrayList<String> list, String serialType) {
		for (int i = 0; i < serialArray.length; i++) {
			if (serialArray[i][0].equalsIgnoreCase(serialType)) {
				for (int j = 1; j < serialArray[i].length; j ++)
					list.add(serialArray[i][j]);
			}	
		}
	}
	
	/**
	 * Exact, case-sensitive match, unlike getSerialType.
	 */
	public static boolean isInVnetSerial(String type) {
		for (int i = 0; i < VNetSerial.length; i ++) {
			if (type.equals(VNetSerial[i]))
				return true;
		}
		return false;
	}
}
