/*
 * Builds the search request as JSON with CID, JCMD 1 and a PL of User, IP and Para, leaving Para
 * out when it is null; replies come as CID_RSP, one above CID.
 */
package iotservice.device.jcmd;

import org.json.JSONObject;

/**
 * The search command every module on the LAN answers with its MAC, type and version.
 */
public class JcmdBroadcast {
	public static final int CID = 10001;
	public static final int CID_RSP = 10002;

	public static String pack(String user, String ip, String para) {
		JSONObject pl = new JSONObject();
		pl.put("User", user);
		pl.put("IP", ip);
		if (para != null)
			pl.put("Para", para);
		JSONObject json = new JSONObject();
		json.put("CID", CID);
		json.put("JCMD", 1);
		json.put("PL", pl);
		return json.toString();
	}
}
