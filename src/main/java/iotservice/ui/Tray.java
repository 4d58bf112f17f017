package iotservice.ui;

public class Tray {
	public static Tray sharedInstance(FrameMain frame) {
		throw new UnsupportedOperationException("not done yet");
	}
}
