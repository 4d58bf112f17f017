/*
 * One eagerly made shared instance; init always returns true and run returns at once.
 */
package iotservice.device.vpath;

/**
 * Virtual COM driver service: started at launch; it has no driver to serve here.
 */
public class VComDriverService implements Runnable {
	private static VComDriverService instance = new VComDriverService();

	public static VComDriverService sharedInstance() {
		return instance;
	}

	public boolean init() {
		return true;
	}

	public void run() {
	}
}
