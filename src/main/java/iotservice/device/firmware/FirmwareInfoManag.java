/*
 * Holds one shared list of FirmwareInfo, read once from the JSON file by the constructor. add and
 * getNewest work on the list in memory only, and save must be called to write it back. All three
 * are synchronized on the instance.
 */
package iotservice.device.firmware;

import common.ModuleVer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;

import util.EUtil;

/**
 * The firmware files the user has added, kept in data/firmware.json under the work home and
 * loaded when the manager is first asked for.
 */
public class FirmwareInfoManag {
	private static Logger logger = Logger.getLogger(FirmwareInfoManag.class);
	private static FirmwareInfoManag instance = null;
	private ArrayList<FirmwareInfo> list = new ArrayList<FirmwareInfo>();

	private FirmwareInfoManag() {
		File f = file();
		if (!f.exists())
			return;
		try {
			JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			// Entries that parse rejects are skipped; if the file is unreadable or not a JSON
			// array, the entries read so far are kept and the error is logged.
			for (int i = 0; i < arr.length(); i++) {
				FirmwareInfo fi = FirmwareInfo.parse(arr.getJSONObject(i).toString());
				if (fi != null)
					list.add(fi);
			}
		} catch (Exception e) {
			logger.error("Firmware list unreadable: " + e);
		}
	}

	public static synchronized FirmwareInfoManag sharedIntance() {
		if (instance == null)
			instance = new FirmwareInfoManag();
		return instance;
	}

	private static File file() {
		return new File(EUtil.getWorkHome(), "data/firmware.json");
	}

	// A file already listed (same URL) is replaced by the new details
	public synchronized void add(FirmwareInfo fi) {
		// Matched by URL only; the new entry goes to the end.
		list.removeIf(old -> old.url.equals(fi.url));
		list.add(fi);
	}

	// The newest known firmware of fileType for productId, or null
	public synchronized FirmwareInfo getNewest(String productId, String fileType) {
		FirmwareInfo newest = null;
		for (FirmwareInfo fi : list) {
			// Product and type match without regard to case; on equal versions the first entry
			// found is kept, since only a strictly greater version replaces it.
			if (fi.productId.equalsIgnoreCase(productId) && fi.type.equalsIgnoreCase(fileType)
					&& (newest == null || ModuleVer.compare(fi.version, newest.version) > 0))
				newest = fi;
		}
		return newest;
	}

	public synchronized void save() {
		JSONArray arr = new JSONArray();
		for (FirmwareInfo fi : list)
			arr.put(fi.toJson());
		File f = file();
		try {
			// Creates the data directory on first save.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), arr.toString(1).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.error("Firmware list not saved: " + e);
		}
	}
}
