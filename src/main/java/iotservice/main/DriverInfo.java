/*
 * Eager singleton whose init always succeeds and which holds no state.
 */
package iotservice.main;

/**
 * Driver details the program keeps at start; it needs nothing loaded beyond being created.
 */
public class DriverInfo {
	private static DriverInfo instance = new DriverInfo();

	public static DriverInfo sharedInstance() {
		return instance;
	}

	public boolean init() {
		return true;
	}
}
