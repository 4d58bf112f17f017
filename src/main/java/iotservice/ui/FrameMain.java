package iotservice.ui;

import java.awt.Rectangle;

import javax.swing.JFrame;

public class FrameMain extends JFrame {
	private static final long serialVersionUID = 1L;
	private static FrameMain instance = null;

	public FrameMain(Rectangle bounds) {
		instance = this;
	}

	public static FrameMain sharedInstance() {
		return instance;
	}

	public void copyDeviceMac() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void deleteSelDevice() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void setTableFilter(String text) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doUpgradeSelected() {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doUpgradeAll(String devType, String version) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void doUpgradeWebSelected() {
		throw new UnsupportedOperationException("not done yet");
	}
}
