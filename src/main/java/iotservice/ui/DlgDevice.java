/*
 * Shows one device and edits its socket protocols, DNS and time zone. The constructor fills the
 * labels at once, then asks the device for its status and, when that answers, for its config; only
 * a successful config read builds the settings rows through showSetup. Edits go into work, a clone
 * of the device, and save turns the chosen indexes back into protocol values and sends the clone
 * with doSetConfig. Device callbacks are moved onto the Swing thread before any component is
 * touched.
 */
package iotservice.ui;

import common.UtcTimeZone;
import iotservice.device.DevHelper;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.ui.common.IotComboBox;
import iotservice.ui.common.StringComboBoxModelItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;

/**
 * A device's status and settings: the status from doGetStatus (refreshed by BaseDlgStatus while an
 * upgrade runs), then each socket's protocol (ALI-IOT sockets edited with DlgAlitHead), the DNS
 * and the time zone from doGetConfig. Save writes them with doSetConfig on a clone.
 */
public class DlgDevice extends BaseDlgStatus {
	private static final long serialVersionUID = 1L;
	private static final String ALI_IOT = "ALI-IOT";
	private Device dev;
	private Device work;		// the clone the settings are edited in
	private JLabel lblType = new JLabel();
	private JLabel lblMac = new JLabel();
	private JLabel lblVersion = new JLabel();
	private JLabel lblSock = new JLabel();
	private JPanel pnlSetup = new JPanel(new GridBagLayout());
	/**
	 * One combo per socket, in the same order as work.sockSetupList; save relies on that order.
	 */
	private List<IotComboBox<String>> combProtos = new ArrayList<IotComboBox<String>>();
	private JTextField txtDns = new JTextField(16);
	private IotComboBox<String> combTimeZone = new IotComboBox<String>();
	private JButton btnSave = new JButton(Lang.SUBMIT[Lang.lang]);

	public DlgDevice(Rectangle bounds, Device dev) {
		super(bounds, Lang.DEVICESETUP[Lang.lang], dev);
		this.dev = dev;
		setTitle(Lang.DEVICESETUP[Lang.lang] + " " + dev.status.mac);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 540, 440)));

		JPanel pnlStatus = new JPanel(new GridLayout(4, 1, 4, 4));
		pnlStatus.setBorder(new TitledBorder(Lang.INFOMATION[Lang.lang]));
		pnlStatus.add(lblType);
		pnlStatus.add(lblMac);
		pnlStatus.add(lblVersion);
		pnlStatus.add(lblSock);
		getContentPane().add(pnlStatus, BorderLayout.NORTH);

		pnlSetup.setBorder(new EmptyBorder(8, 8, 8, 8));
		JPanel pnlTop = new JPanel(new BorderLayout());
		pnlTop.add(pnlSetup, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(pnlTop);
		sp.setBorder(new TitledBorder(Lang.SETUP[Lang.lang]));
		getContentPane().add(sp, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Stays off until a config has been read, so save never runs while work is still null.
		btnSave.setEnabled(false);
		btnSave.addActionListener(e -> save());
		buttons.add(btnSave);
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.addActionListener(e -> dispose());
		buttons.add(btnClose);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		for (UtcTimeZone tz : UtcTimeZone.values())
			combTimeZone.addItem(new StringComboBoxModelItem(tz.getValue(), tz.getText()));
		viewUpdate();
		int timeout = DevType.getConfigTimeout(dev.status.productID);
		// Status is read before config, and the config request starts whatever state the status
		// read ended in.
		dev.doGetStatus(timeout, state -> {
			viewUpdate();
			dev.doGetConfig(timeout, st -> SwingUtilities.invokeLater(() -> {
				if (st == 0)
					showSetup();
				else
					alert(st);
			}));
		});
	}

	@Override
	public void viewUpdate() {
		// Labels are set on the Swing thread because viewUpdate is also called from the device's
		// status callback.
		SwingUtilities.invokeLater(() -> {
			lblType.setText(Lang.DEVTYPE[Lang.lang] + ": " + dev.status.productID);
			lblMac.setText(Lang.MAC[Lang.lang] + ": " + dev.status.mac);
			String ver = dev.status.swVer;
			// App and 4G upgrades share one marker; a web upgrade shows its own marker, and only
			// when neither of the others is running.
			if (dev.isUpgradingApp() || dev.isUpgrading4G())
				ver += " " + Lang.UPGRADING[Lang.lang];
			else if (dev.isUpgradingWeb())
				ver += " " + Lang.UPGRADINGWEB[Lang.lang];
			lblVersion.setText(Lang.Version[Lang.lang] + ": " + ver);
			lblSock.setText(Lang.SOCKET[Lang.lang] + ": " + String.join(", ", DevHelper.getStatusStrSockName(dev)));
		});
	}

	// Fills the settings from the config just read, into a clone that Save writes
	private void showSetup() {
		// Cloned after the config read, so the clone starts from the settings just received.
		work = Device.clone(dev);
		String pid = work.status.productID;
		String ver = work.status.swVer;
		// Clearing the rows and combos lets a second call rebuild the panel instead of adding to
		// it.
		pnlSetup.removeAll();
		combProtos.clear();
		String[] names = DevHelper.getStrSockName(work);
		String[] protos = DevHelper.getStrSockProto(pid, ver, false);
		for (int i = 0; i < names.length; i++) {
			// Socket i of the clone matches name i, so the list must hold at least as many entries
			// as there are names.
			SockSetup sock = work.sockSetupList.get(i);
			IotComboBox<String> comb = new IotComboBox<String>();
			for (String p : protos)
				comb.addItem(new StringComboBoxModelItem(p));
			// The stored protocol becomes an index into the list offered for this product and
			// version.
			comb.setSelectedIndex(DevHelper.cnvFromSockProto(sock.protocol, pid, ver));
			JButton btnAli = new JButton(ALI_IOT + " " + Lang.SETUP[Lang.lang]);
			// DlgAlitHead edits this socket's settings in the clone, so they are sent with the
			// next save.
			btnAli.addActionListener(e -> new DlgAlitHead(getBounds(), sock).setVisible(true));
			// The ALI-IOT button shows only while that protocol is chosen, both now and after each
			// change.
			btnAli.setVisible(ALI_IOT.equals(comb.getSelectedItem().toString()));
			comb.addActionListener(e -> btnAli.setVisible(ALI_IOT.equals(comb.getSelectedItem().toString())));
			combProtos.add(comb);
			addRow(i, names[i], comb, btnAli);
		}
		txtDns.setText(work.sysSetup.dns);
		addRow(names.length, "DNS", txtDns, null);
		// Cleared first, so when setSelectedItem finds no matching entry the index stays -1 rather
		// than keeping an earlier choice.
		combTimeZone.setSelectedIndex(-1);
		combTimeZone.setSelectedItem(work.sysSetup.timeZone);
		addRow(names.length + 1, Lang.TIMEZONE[Lang.lang], combTimeZone, null);
		pnlSetup.revalidate();
		pnlSetup.repaint();
		btnSave.setEnabled(true);
	}

	private void addRow(int row, String label, JComponent field, JComponent extra) {
		// Each row holds the label on the left, then the field taking the spare width, then an
		// optional extra at its natural width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		pnlSetup.add(new JLabel(label + ":"), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		pnlSetup.add(field, c);
		c.weightx = 0;
		if (extra != null)
			pnlSetup.add(extra, c);
	}

	private void save() {
		String pid = work.status.productID;
		// Indexes go back through the same product and version tables that filled the combos.
		for (int i = 0; i < combProtos.size(); i++)
			work.sockSetupList.get(i).protocol = DevHelper.cnvToSockProto(combProtos.get(i).getSelectedIndex(), pid, work.status.swVer);
		work.sysSetup.dns = txtDns.getText().trim();
		// An unknown time zone read from the device stays as it was
		if (combTimeZone.getSelectedIndex() >= 0)
			work.sysSetup.timeZone = ((StringComboBoxModelItem) combTimeZone.getSelectedItem()).getValue();
		// Stays off until the device answers, so one save can't be sent twice.
		btnSave.setEnabled(false);
		dev.doSetConfig(DevType.getConfigTimeout(pid), state -> SwingUtilities.invokeLater(() -> {
			btnSave.setEnabled(true);
			alert(state);
		}), work);
	}

	private void alert(int state) {
		// State 0 gives a saved notice; any other state asks the user to try again.
		if (state == 0)
			new DlgAlert(getBounds(), DlgAlert.TYPE_INFO, Lang.INFOMATION[Lang.lang], Lang.SAVEOK[Lang.lang], null).setVisible(true);
		else
			new DlgAlert(getBounds(), DlgAlert.TYPE_ALERT, Lang.ALERT[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null).setVisible(true);
	}
}
