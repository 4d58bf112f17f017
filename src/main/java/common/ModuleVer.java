/*
 * Keeps the newest known firmware of one module type and compares dotted version strings by
 * number, so a caller can ask whether a file type has a version newer than the one running.
 */
package common;

import java.util.HashMap;

/**
 * Newest known firmware of one module type: the APP version, and the version of each other file
 * type (Web, GUART) by file type.
 */
public class ModuleVer {
	public String moduleType;
	public String appVer;
	public HashMap<String, String> otherVer = new HashMap<String, String>();

	public ModuleVer(String moduleType) {
		this.moduleType = moduleType;
	}

	// The known version of fileType when it is newer than nowVersion, else null
	public String getOtherVer(String fileType, String nowVersion) {
		String ver = otherVer.get(fileType);
		// A null nowVersion counts as older than any known version, so the known one is returned.
		if (ver == null || (nowVersion != null && compare(ver, nowVersion) <= 0))
			return null;
		return ver;
	}

	// Compares dotted versions part by part as numbers ("1.10" > "1.9"); text after the digits is ignored
	public static int compare(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing part counts as 0, so "1.2" and "1.2.0" compare equal.
			int x = i < a.length ? num(a[i]) : 0;
			int y = i < b.length ? num(b[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	private static int num(String s) {
		// Takes the first digit run after any leading non-digits, e.g. "v12rc" gives 12; at most
		// nine digits are parsed so the int cannot overflow.
		String d = s.replaceAll("^\\D*(\\d*).*$", "$1");
		return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
	}
}
