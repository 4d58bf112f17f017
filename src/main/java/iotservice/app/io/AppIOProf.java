/*
 * Keeps AppIOMain's settings as one shared Properties object, backed by
 * res/appIoMain/prof.properties under the work home. init loads the file into the public fields,
 * and save copies the fields back and rewrites the file. The fields hold their defaults until init
 * runs.
 */
package iotservice.app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.EUtil;

public class AppIOProf extends Properties {

	private static final long serialVersionUID = 3989279175807417228L;

	private static AppIOProf instance = new AppIOProf(); 
	public boolean autoRefresh = false;
	public int cmdTimeout = 10000;	// 缺省10秒读取超时时间
	public int cmdSearchTimeout = 5000;	// 缺省5秒搜索超时时间
	
	
	private AppIOProf() {
	}
	
	public static AppIOProf sharedInstance() {
		return instance;
	}

	
	public void init() {
		// Clearing first stops keys that were removed from the file from lingering when init is
		// called again.
		instance.clear();
		try {
			File profPropertiesFile = new File(EUtil.getWorkHome(), "/res/appIoMain/prof.properties");
			// If the file is missing, the exception is caught before any field changes, so the
			// fields keep their current values.
			FileInputStream fis = new FileInputStream(profPropertiesFile);
			instance.load(fis);
			fis.close();
			// A missing or bad value gives 0 and not the default; for example, with no CMD_TIMEOUT
			// line cmdTimeout becomes 0.
			cmdTimeout = initInteger("CMD_TIMEOUT");
			cmdSearchTimeout = initInteger("SEARCH_CMD_TIMEOUT");
			// autoRefresh
			String tmp = instance.getProperty("AUTO_REFRESH");
			// Only "true" in any case turns it on; a missing key or any other text sets it to
			// false.
			if("true".equalsIgnoreCase(tmp)) {
				autoRefresh = true;
			}else {
				autoRefresh = false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	private int initInteger(String key) {
		String str = instance.getProperty(key);
		if(EUtil.isBlank(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str);
		}catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	public void save() {
		// Writes "TRUE" or "FALSE", which init reads back without regard to case. store writes
		// every key in the map, including loaded keys that have no field.
		setProperty("AUTO_REFRESH", autoRefresh? "TRUE":"FALSE");
		setProperty("CMD_TIMEOUT", ""+cmdTimeout);
		setProperty("SEARCH_CMD_TIMEOUT", ""+cmdSearchTimeout);
		try {
			FileOutputStream fos = new FileOutputStream(new File(EUtil.getWorkHome(), "/res/appIoMain/prof.properties"));
			store(fos,"");
			fos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
}
