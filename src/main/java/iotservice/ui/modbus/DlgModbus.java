/*
 * Edits a device's UART protocol in a modal dialog. The combo and Submit start disabled while
 * doGetConfig reads the device, and both are enabled only after a successful read selects the
 * current protocol from dev.sysSetup.uartProto. Saving sets the chosen protocol on a Device.clone
 * copy and sends that copy through doSetConfig. Both callbacks move to the event thread with
 * invokeLater before touching controls or showing an alert.
 */
package iotservice.ui.modbus;

import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import util.EUtil;
import util.Lang;

/**
 * Modal setup of a device's UART protocol (NONE, Modbus, ...): read with doGetConfig, saved with
 * doSetConfig on a clone.
 */
public class DlgModbus extends JDialog {
	private static final long serialVersionUID = 1L;
	private Device dev;
	private JComboBox<String> combProto;
	private JButton btnSave = new JButton(Lang.SUBMIT[Lang.lang]);

	public DlgModbus(Rectangle bounds, Device dev) {
		this.dev = dev;
		String pid = dev.status.productID;
		setTitle(Lang.MODBUSSETUP[Lang.lang] + " " + dev.status.mac);
		setModal(true);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 360, 150)));
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 15));
		pnl.add(new JLabel("UART " + Lang.TYPE[Lang.lang] + ":"));
		// The choices depend on the product ID; cnvFromUartProto and cnvToUartProto map between
		// this list's indexes and uartProto, so all three must agree for the same pid.
		combProto = new JComboBox<String>(DevHelper.getStrUartProto(pid));
		combProto.setEnabled(false);
		pnl.add(combProto);
		getContentPane().add(pnl, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnSave.setEnabled(false);
		btnSave.addActionListener(e -> save());
		buttons.add(btnSave);
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(e -> setVisible(false));
		buttons.add(btnClose);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		// A nonzero state shows a failure alert and leaves the combo and Submit disabled, so the
		// dialog can then only be closed.
		dev.doGetConfig(DevType.getConfigTimeout(pid), state -> SwingUtilities.invokeLater(() -> {
			if (state != 0) {
				alert(state);
				return;
			}
			combProto.setSelectedIndex(DevHelper.cnvFromUartProto(dev.sysSetup.uartProto, pid));
			combProto.setEnabled(true);
			btnSave.setEnabled(true);
		}));
	}

	private void save() {
		String pid = dev.status.productID;
		// The new protocol is set on the clone, which is passed as the settings to apply to dev.
		Device newDev = Device.clone(dev);
		newDev.sysSetup.uartProto = DevHelper.cnvToUartProto(combProto.getSelectedIndex(), pid);
		// Submit stays disabled until the result arrives, so a second save can't start while one
		// is pending.
		btnSave.setEnabled(false);
		dev.doSetConfig(DevType.getConfigTimeout(pid), state -> SwingUtilities.invokeLater(() -> {
			btnSave.setEnabled(true);
			alert(state);
		}), newDev);
	}

	/**
	 * State 0 means success; every other value shows the retry alert.
	 */
	private void alert(int state) {
		if (state == 0)
			new DlgAlert(getBounds(), DlgAlert.TYPE_INFO, Lang.INFOMATION[Lang.lang], Lang.SAVEOK[Lang.lang], null).setVisible(true);
		else
			new DlgAlert(getBounds(), DlgAlert.TYPE_ALERT, Lang.ALERT[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null).setVisible(true);
	}
}
