package iotservice.device.firmware;

public class FirmwareInfo {
	public String fileName;
	public String type;
	public String productId;
	public String version;
	public String uploadTime;
	public String md5;
	public String url;
	public String descript;

	public static FirmwareInfo parse(String json) {
		throw new UnsupportedOperationException("not done yet");
	}
}
