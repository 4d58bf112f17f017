package iotservice.itf;

import iotservice.protocol.BridgeCB;

import java.util.ArrayList;
import java.util.List;

public class IOTBridgeHelper {
	public static boolean hasGetDevVersion = false;
	public static boolean hasGetDeviceList = false;
	public static int hasGetGroupList = 0;

	// A bridge reply from the relay, handed on by ItfManager
	public static void recvBridge(String json) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doAddDevice(ArrayList<String> macList, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doAddToGroup(long gid, List<String> macList, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doDelFromGroup(long gid, List<String> macList, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doDelServKey(String servKey, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doEditGroup(Long gid, String servKey, String name, String descript, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static void doRecreateGroup(String servKey, String name, BridgeCB cb) {
		throw new UnsupportedOperationException("not done yet");
	}
}
