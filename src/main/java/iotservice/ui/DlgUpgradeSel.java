package iotservice.ui;

import java.awt.Rectangle;

import javax.swing.JDialog;

public class DlgUpgradeSel extends JDialog {
	private static final long serialVersionUID = 1L;
	public boolean confirmed = false;
	public String devType;
	public String version;

	public DlgUpgradeSel(Rectangle bounds) {
		throw new UnsupportedOperationException("not done yet");
	}
}
