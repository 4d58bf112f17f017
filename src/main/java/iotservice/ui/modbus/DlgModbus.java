package iotservice.ui.modbus;

import iotservice.device.Device;

import java.awt.Rectangle;

import javax.swing.JDialog;

public class DlgModbus extends JDialog {
	private static final long serialVersionUID = 1L;

	public DlgModbus(Rectangle bounds, Device dev) {
		throw new UnsupportedOperationException("not done yet");
	}
}
