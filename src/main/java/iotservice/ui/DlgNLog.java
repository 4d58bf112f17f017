/*
 * Reads the selected device's log when the dialog opens and on Refresh, showing "..." while the
 * request runs and then the log, or a retry message, when it answers. With no selection, or a MAC
 * not in the device list, the dialog stays empty.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import util.EUtil;
import util.Lang;

/**
 * Modal view of the log of the device selected in the main window, read from the module with
 * doGetNLog; Refresh reads it again.
 */
public class DlgNLog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextArea txtLog = new JTextArea();
	private Device dev;

	public DlgNLog(Rectangle bounds, FrameMain frame) {
		String mac = frame.getSelectedMac();
		dev = mac == null ? null : DevManager.sharedInstance().findDeviceByMac(mac);
		setTitle(Lang.LOADNLOG[Lang.lang] + (mac == null ? "" : " " + mac));
		setModal(true);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 700, 480)));
		txtLog.setEditable(false);
		getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnRefresh = new JButton(Lang.REFRESH[Lang.lang]);
		btnRefresh.addActionListener(e -> load());
		buttons.add(btnRefresh);
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		// Close only hides the dialog, which ends the modal wait without disposing it.
		btnClose.addActionListener(e -> setVisible(false));
		buttons.add(btnClose);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		load();
	}

	private void load() {
		if (dev == null)
			return;
		txtLog.setText("...");
		// The answer may arrive off the Swing thread, so the text is set through invokeLater.
		dev.doGetNLog(DevType.getConfigTimeout(dev.status.productID), state -> SwingUtilities.invokeLater(() -> {
			txtLog.setText(state == 0 ? dev.nlog : Lang.ALERTDOAGAIN[Lang.lang]);
			// Moves the caret to the start of the log, so its first lines are shown.
			txtLog.setCaretPosition(0);
		}));
	}
}
