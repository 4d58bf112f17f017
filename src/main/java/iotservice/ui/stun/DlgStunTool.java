package iotservice.ui.stun;

import java.awt.Rectangle;

import javax.swing.JDialog;

public class DlgStunTool extends JDialog {
	private static final long serialVersionUID = 1L;

	public DlgStunTool(Rectangle bounds) {
		throw new UnsupportedOperationException("not done yet");
	}
}
