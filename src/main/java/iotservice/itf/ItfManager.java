package iotservice.itf;

import dalnovel.itf.ItfTcp;
import iotservice.device.Device;

public class ItfManager {
	private static ItfManager instance = null;
	public static boolean logScan = false;
	public ItfTcp remoteItf;
	public boolean remoteConnected = false;
	public long lastBeatRecvTime = 0;
	public String protoSID = "";

	public static synchronized ItfManager sharedInstance() {
		if (instance == null)
			instance = new ItfManager();
		return instance;
	}

	public boolean init() {
		throw new UnsupportedOperationException("not done yet");
	}

	// A bridge request (ServCID JSON) to the relay over remoteItf
	public void sendBridge(String json) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void sendJcmd(String cmd, Device dev) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void sendJcmd(byte[] data, Device dev) {
		throw new UnsupportedOperationException("not done yet");
	}
}
