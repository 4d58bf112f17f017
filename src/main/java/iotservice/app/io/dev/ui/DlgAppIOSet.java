package iotservice.app.io.dev.ui;

import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.DevIOSetup;

import java.awt.Rectangle;

import javax.swing.JDialog;

public class DlgAppIOSet extends JDialog {
	private static final long serialVersionUID = 1L;

	public DlgAppIOSet(Rectangle bounds, DevIOSetup setup, DevIO devIO) {
		throw new UnsupportedOperationException("not done yet");
	}
}
