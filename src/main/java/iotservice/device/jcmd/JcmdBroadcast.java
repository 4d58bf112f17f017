package iotservice.device.jcmd;

public class JcmdBroadcast {
	public static String pack(String user, String ip, String para) {
		throw new UnsupportedOperationException("not done yet");
	}
}
