/*
 * Holds one firmware file's fields and converts them to and from JSON; parse and toJson use the
 * same keys, so a saved entry reads back through parse.
 */
package iotservice.device.firmware;

import common.ServCID;

import org.json.JSONObject;

/**
 * One firmware file known to the cloud: what the /firmwares/?url= lookup replies, and what
 * FirmwareInfoManag keeps.
 */
public class FirmwareInfo {
	public String fileName;
	public String type;
	public String productId;
	public String version;
	public String uploadTime;
	public String md5;
	public String url;
	public String descript;

	/**
	 * Reads the lookup reply {"code":10000,"data":{...}}, or a bare info object as the saved list
	 * holds it; null when it is not a firmware description.
	 */
	public static FirmwareInfo parse(String json) {
		try {
			JSONObject jsn = new JSONObject(json);
			// A code key marks the wrapped lookup reply: any code other than HTTP_SUCCESS gives
			// null, and otherwise the fields are read from data.
			if (jsn.has("code")) {
				if (jsn.getInt("code") != ServCID.HTTP_SUCCESS)
					return null;
				jsn = jsn.getJSONObject("data");
			}
			FirmwareInfo fi = new FirmwareInfo();
			fi.fileName = jsn.getString("fileName");
			fi.type = jsn.getString("type");
			fi.productId = jsn.getString("productId");
			fi.version = jsn.getString("version");
			fi.uploadTime = jsn.optString("uploadTime");
			fi.md5 = jsn.getString("md5");
			fi.url = jsn.getString("url");
			fi.descript = jsn.optString("descript");
			return fi;
		} catch (Exception e) {
			return null;
		}
	}

	public JSONObject toJson() {
		JSONObject jsn = new JSONObject();
		jsn.put("fileName", fileName);
		jsn.put("type", type);
		jsn.put("productId", productId);
		jsn.put("version", version);
		jsn.put("uploadTime", uploadTime);
		jsn.put("md5", md5);
		jsn.put("url", url);
		jsn.put("descript", descript);
		return jsn;
	}
}
