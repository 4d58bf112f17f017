/*
 * Sends group requests to the relay and routes its replies to callbacks kept in per-reply-id FIFO
 * queues; recvBridge pops the oldest callback for the reply's CID. When the relay link is down,
 * request fails the callback at once with RC_FAILED instead of queueing it. Adding devices and
 * editing a group are done locally through DeviceController and DevGroupManager, and their
 * callbacks are called at once.
 */
package iotservice.itf;

import common.ServCID;

import iotservice.controller.DeviceController;
import iotservice.device.group.DevGroupManager;
import iotservice.protocol.BridgeCB;
import iotservice.protocol.BridgeProtoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud operations for the device list and groups. Requests go to the relay as ServCID JSON
 * {"CID":REQ,"SID":sid,"PL":{...}} through ItfManager; the relay's {"CID":REQ+1,"RC":rc,"PL":{...}}
 * reaches the waiting callbacks of that reply id in the order they were sent. Operations the
 * first commit already has over HTTP use that call and report its reply id.
 */
public class IOTBridgeHelper {
	private static Logger logger = Logger.getLogger(IOTBridgeHelper.class);
	public static boolean hasGetDevVersion = false;
	public static boolean hasGetDeviceList = false;
	public static int hasGetGroupList = 0;

	/**
	 * Keyed by reply id, which is the request CID + 1; the concurrent types let request and
	 * recvBridge run on different threads.
	 */
	private static Map<Integer, Queue<BridgeCB>> waiting = new ConcurrentHashMap<Integer, Queue<BridgeCB>>();

	// A bridge reply from the relay, handed on by ItfManager
	public static void recvBridge(String json) {
		try {
			JSONObject jsn = new JSONObject(json);
			int cid = jsn.getInt("CID");
			Queue<BridgeCB> q = waiting.get(cid);
			// poll takes the oldest waiting callback, so replies must come back in the order their
			// requests were sent.
			BridgeCB cb = q == null ? null : q.poll();
			if (cb == null) {
				logger.info("Bridge reply nobody waits for: " + json);
				return;
			}
			// A reply without RC counts as RC_FAILED, and PL is passed as null when it is absent.
			cb.cb(jsn.optInt("RC", ServCID.RC_FAILED), cid, jsn.optJSONObject("PL"));
		} catch (Exception e) {
			logger.error("Bridge reply: " + json, e);
		}
	}

	private static void request(int cid, JSONObject pl, BridgeCB cb) {
		ItfManager itfMan = ItfManager.sharedInstance();
		if (!itfMan.remoteConnected) {
			// Failed at once with the reply id the relay would have used, so callers can handle it
			// like a relay answer.
			if (cb != null)
				cb.cb(ServCID.RC_FAILED, cid + 1, null);
			return;
		}
		if (cb != null)
			waiting.computeIfAbsent(cid + 1, k -> new ConcurrentLinkedQueue<BridgeCB>()).add(cb);
		JSONObject jsn = new JSONObject();
		jsn.put("CID", cid);
		jsn.put("SID", itfMan.protoSID);
		jsn.put("PL", pl);
		itfMan.sendBridge(jsn.toString());
	}

	// Binds each MAC to this service, then reports the last result
	public static void doAddDevice(ArrayList<String> macList, BridgeCB cb) {
		BridgeProtoInfo info = new BridgeProtoInfo(ServCID.RC_FAILED, ServCID.CID_ADDDEVICE_RSP, null);
		// info is replaced for each MAC, so only the last MAC's result is reported; an empty list
		// reports RC_FAILED with CID_ADDDEVICE_RSP.
		for (String mac : macList)
			info = DeviceController.addDevice(mac);
		if (cb != null)
			cb.cb(info.state, info.cid, info.para);
	}

	public static void doAddToGroup(long gid, List<String> macList, BridgeCB cb) {
		request(ServCID.CID_GROUPADDDEV_REQ, new JSONObject().put("GID", gid).put("MacList", new JSONArray(macList)), cb);
	}

	public static void doDelFromGroup(long gid, List<String> macList, BridgeCB cb) {
		request(ServCID.CID_GROUPDELDEV_REQ, new JSONObject().put("GID", gid).put("MacList", new JSONArray(macList)), cb);
	}

	// Deletes the group whose key this is
	public static void doDelServKey(String servKey, BridgeCB cb) {
		request(ServCID.CID_DELSERVICE_REQ, new JSONObject().put("ServKey", servKey), cb);
	}

	public static void doEditGroup(Long gid, String servKey, String name, String descript, BridgeCB cb) {
		boolean ok = DevGroupManager.getInstance().editGroup(name, descript, gid);
		// Answers at once with RC_SUCCESS or RC_FAILED under CID_EDITGROUP_RSP; nothing goes to
		// the relay.
		if (cb != null)
			cb.cb(ok ? ServCID.RC_SUCCESS : ServCID.RC_FAILED, ServCID.CID_EDITGROUP_RSP, null);
	}

	// The reply's PL carries the group's new key as "ServKey"
	public static void doRecreateGroup(String servKey, String name, BridgeCB cb) {
		request(ServCID.CID_RECREATEGROUP_REQ, new JSONObject().put("ServKey", servKey).put("GroupName", name), cb);
	}
}
