package iotservice.device.upgrade;

public class DeviceUpgradeState {
	public boolean isFinished() {
		throw new UnsupportedOperationException("not done yet");
	}

	public long willFinishInMills() {
		throw new UnsupportedOperationException("not done yet");
	}
}
