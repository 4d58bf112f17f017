package iotservice.device.firmware;

public class FirmwareInfoManag {
	private static FirmwareInfoManag instance = null;

	public static synchronized FirmwareInfoManag sharedIntance() {
		if (instance == null)
			instance = new FirmwareInfoManag();
		return instance;
	}

	public void add(FirmwareInfo fi) {
		throw new UnsupportedOperationException("not done yet");
	}

	// The newest known firmware of fileType for productId, or null
	public FirmwareInfo getNewest(String productId, String fileType) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void save() {
		throw new UnsupportedOperationException("not done yet");
	}
}
