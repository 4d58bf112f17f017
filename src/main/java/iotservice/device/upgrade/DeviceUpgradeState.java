/*
 * Fixes the end time at construction as now plus upgradeTime; finish only sets a flag, and
 * willFinishInMills counts down to 0.
 */
package iotservice.device.upgrade;

import util.EUtil;

/**
 * A firmware upgrade under way on a module: the file type and version it goes to, and when it
 * should be done. It ends when the module answers with the new version, or fails.
 */
public class DeviceUpgradeState {
	public String fileType;
	public String version;
	private long endTime;
	private boolean finished = false;

	public DeviceUpgradeState(String fileType, String version, int upgradeTime) {
		this.fileType = fileType;
		this.version = version;
		// For example, an upgradeTime of 60000 puts the end 60000 ms after creation.
		endTime = EUtil.getNowMillis() + upgradeTime;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finish() {
		finished = true;
	}

	// ms until the expected end, 0 once it has passed
	public long willFinishInMills() {
		return Math.max(0, endTime - EUtil.getNowMillis());
	}
}
