package iotservice.app.io.database;

import iotservice.app.io.dev.DevIOSetup;

public class DBDevIOSet {
	public static void createTable() {
		throw new UnsupportedOperationException("not done yet");
	}

	public static DevIOSetup getDevIOSetupByMac(String mac) {
		throw new UnsupportedOperationException("not done yet");
	}
}
