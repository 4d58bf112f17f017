/*
 * Fixed list of UTC offsets, each paired with a display text and a shorter value string. Callers
 * map a stored value string back to its constant through fromValue.
 */
package common;

public enum UtcTimeZone {
	/**
	 * The text keeps two-digit hours ("UTC-09:30"), while the value drops the leading zero
	 * ("-9:30"). Positive values carry no plus sign, and UTC's value is "0:00" with no sign.
	 */
	UTC_MINUS_12_00("UTC-12:00", "-12:00"),
	UTC_MINUS_11_00("UTC-11:00", "-11:00"),
	UTC_MINUS_10_00("UTC-10:00", "-10:00"),
	UTC_MINUS_09_30("UTC-09:30", "-9:30"),
	UTC_MINUS_09_00("UTC-09:00", "-9:00"),
	UTC_MINUS_08_00("UTC-08:00", "-8:00"),
	UTC_MINUS_07_00("UTC-07:00", "-7:00"),
	UTC_MINUS_06_00("UTC-06:00", "-6:00"),
	UTC_MINUS_05_00("UTC-05:00", "-5:00"),
	UTC_MINUS_04_00("UTC-04:00", "-4:00"),
	UTC_MINUS_03_00("UTC-03:00", "-3:00"),
	UTC_MINUS_02_30("UTC-02:30", "-2:30"),
	UTC_MINUS_02_00("UTC-02:00", "-2:00"),
	UTC_MINUS_01_00("UTC-01:00", "-1:00"),
	UTC("UTC", "0:00"),
	UTC_PLUS_01_00("UTC+01:00", "1:00"),
	UTC_PLUS_02_00("UTC+02:00", "2:00"),
	UTC_PLUS_03_00("UTC+03:00", "3:00"),
	UTC_PLUS_04_00("UTC+04:00", "4:00"),
	UTC_PLUS_04_30("UTC+04:30", "4:30"),
	UTC_PLUS_05_00("UTC+05:00", "5:00"),
	UTC_PLUS_05_30("UTC+05:30", "5:30"),
	UTC_PLUS_05_45("UTC+05:45", "5:45"),
	UTC_PLUS_06_00("UTC+06:00", "6:00"),
	UTC_PLUS_06_30("UTC+06:30", "6:30"),
	UTC_PLUS_07_00("UTC+07:00", "7:00"),
	UTC_PLUS_08_00("UTC+08:00", "8:00"),
	UTC_PLUS_08_45("UTC+08:45", "8:45"),
	UTC_PLUS_09_00("UTC+09:00", "9:00"),
	UTC_PLUS_09_30("UTC+09:30", "9:30"),
	UTC_PLUS_10_00("UTC+10:00", "10:00"),
	UTC_PLUS_10_30("UTC+10:30", "10:30"),
	UTC_PLUS_11_00("UTC+11:00", "11:00"),
	UTC_PLUS_12_00("UTC+12:00", "12:00"),
	UTC_PLUS_12_45("UTC+12:45", "12:45"),
	UTC_PLUS_13_00("UTC+13:00", "13:00"),
	UTC_PLUS_14_00("UTC+14:00", "14:00");	
	
	private String text;
	private String  value;

	private UtcTimeZone(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return this.text;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Linear scan using exact string equality, returning null when nothing matches. "8:00" yields
	 * UTC_PLUS_08_00, but "08:00", "+8:00" and "UTC+08:00" all yield null. A null argument also
	 * yields null, because equals(null) is false.
	 */
	public static UtcTimeZone fromValue(String value) {
		for(UtcTimeZone timeZone : UtcTimeZone.values()){
			if(timeZone.getValue().equals(value)){
				return timeZone;       
			}   
		} 
		return null;
	}
}
