/*
 * A single eagerly made instance whose Init always reports success and starts nothing.
 */
package iotservice.device.vpath;

/**
 * TCP side of the virtual COM ports: started at launch; no path uses it yet.
 */
public class VComTcpServer {
	private static VComTcpServer instance = new VComTcpServer();

	public static VComTcpServer sharedInstance() {
		return instance;
	}

	public boolean Init() {
		return true;
	}
}
