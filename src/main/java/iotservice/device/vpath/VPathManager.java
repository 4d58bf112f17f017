/*
 * One shared instance whose find always returns null, so callers must cope with a missing path;
 * updateLocal does nothing.
 */
package iotservice.device.vpath;

/**
 * Virtual paths to modules, by MAC and socket name. Nothing in this program opens a path, so no
 * path is ever found.
 */
public class VPathManager {
	private static VPathManager instance = new VPathManager();

	public static VPathManager sharedInstance() {
		return instance;
	}

	public VPath find(String mac, String sockName) {
		return null;
	}

	// A module's paths would follow it to its new WAN address; there are none to move
	public void updateLocal(String mac, String wanIp) {
	}
}
