package iotservice.ui;

import java.awt.Rectangle;

import javax.swing.JDialog;

public class DlgNLog extends JDialog {
	private static final long serialVersionUID = 1L;

	public DlgNLog(Rectangle bounds, FrameMain frame) {
		throw new UnsupportedOperationException("not done yet");
	}
}
