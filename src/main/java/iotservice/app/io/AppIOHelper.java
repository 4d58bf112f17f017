/*
 * Launches AppIOMain.jar as a separate JVM process, with command-line arguments taken from a
 * device's MAC or from its virtual path. The three-argument form looks up the VPath by MAC and
 * socket name and picks the TCPC, TCPS or UART mode from the path's type and connection type. The
 * whole class is deprecated.
 */
package iotservice.app.io;

import iotservice.app.io.dev.DevIO;
import iotservice.device.vpath.VCom;
import iotservice.device.vpath.VPath;
import iotservice.device.vpath.VPathManager;
import iotservice.device.vpath.VThrough;

import java.io.IOException;
import java.util.HashMap;

@Deprecated
public class AppIOHelper {
	
	// ********数据保存********
	private static HashMap<String, DevIO> devIOList = new HashMap<>();
	

	public static void StartAppIOMain() {
		Runtime mt = Runtime.getRuntime();
		// Uses a 125 MB to 512 MB heap, and the jar is resolved against the current working
		// directory; an exec failure is only printed, so the caller never learns of it.
		String startStr = "java -Xms125m -Xmx512m -jar AppIOMain.jar";
		System.out.println(startStr);
		try {
			mt.exec(startStr);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void StartAppIOMain(String mac) {
		Runtime mt = Runtime.getRuntime();
		// The MAC is passed as the single argument, which AppIOMain.main1 recognizes through
		// EUtil.isMac.
		String startStr = "java -Xms125m -Xmx512m -jar AppIOMain.jar "+mac;
		System.out.println(startStr);
		try {
			mt.exec(startStr);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void StartAppIOMain(String mac, String sockName) {
		DevIO devIO = AppIOHelper.findDevIO(mac);
		if(devIO == null){
			devIO = new DevIO();
		}
		VPathManager vcomMan = VPathManager.sharedInstance();
		// If there is no path for this MAC and socket, nothing is launched.
		VPath vp = vcomMan.find(mac,sockName);
		if(vp != null) {
			// 1: 透传通道
			if(vp.type == 1) {
				VThrough vth = (VThrough)vp;
				if(vth.connType == 0) {
					Runtime mt = Runtime.getRuntime();
					String startStr = "java -Xms125m -Xmx512m -jar AppIOMain.jar TCPC 127.0.0.1 " + vth.servPort + " "+vth.localPort;
					System.out.println(startStr);
					try {
						mt.exec(startStr);
					}catch(IOException e) {
						e.printStackTrace();
					}
				}else if(vth.connType == 1) {
					Runtime mt = Runtime.getRuntime();
					String startStr = "java -Xms125m -Xmx512m -jar AppIOMain.jar TCPS " + vth.servPort;
					System.out.println(startStr);
					try {
						mt.exec(startStr);
					}catch(IOException e) {
						e.printStackTrace();
					}
				}
			// 0: 虚拟串口
			}else if(vp.type == 0) {
				VCom vcom = (VCom)vp;
				// For example comNo 3 gives "UART COM3"; main1's UART branch opens a default DevIO
				// without reading the port.
				String port = "COM"+vcom.comNo;
				Runtime mt = Runtime.getRuntime();
				String startStr = "java -Xms125m -Xmx512m -jar AppIOMain.jar UART "+port;
				System.out.println(startStr);
				try {
					mt.exec(startStr);
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null for a MAC that has no entry.
	 */
	private static DevIO findDevIO(String mac) {
		return devIOList.get(mac);
	}
	
}
