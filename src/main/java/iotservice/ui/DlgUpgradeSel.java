/*
 * Fills the type list with "all" plus the known types, and each time the type changes, refills the
 * versions with "all" plus those DevManager lists for that type. Confirm copies both selections
 * into public fields before hiding the dialog. Cancel or closing leaves confirmed false and the
 * fields null, so the caller reads them once the modal setVisible returns.
 */
package iotservice.ui;

import iotservice.device.DevManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

/**
 * Modal choice of the devices "upgrade all" works on: a device type and a version, each "all" or
 * one of the known devices'. After Confirm, confirmed is true and devType/version hold the choice.
 */
public class DlgUpgradeSel extends JDialog {
	private static final long serialVersionUID = 1L;
	public boolean confirmed = false;
	public String devType;
	public String version;

	private JComboBox<String> combType = new JComboBox<String>();
	private JComboBox<String> combVersion = new JComboBox<String>();

	public DlgUpgradeSel(Rectangle bounds) {
		setTitle(Lang.UPGRADEALL[Lang.lang]);
		setModal(true);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 360, 170)));
		JPanel pnl = new JPanel(new GridLayout(2, 2, 8, 8));
		pnl.setBorder(new EmptyBorder(10, 10, 10, 10));
		pnl.add(new JLabel(Lang.DEVTYPE[Lang.lang] + ":"));
		pnl.add(combType);
		pnl.add(new JLabel(Lang.Version[Lang.lang] + ":"));
		pnl.add(combVersion);
		getContentPane().add(pnl, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton(Lang.CONFIRM[Lang.lang]);
		btnOk.addActionListener(e -> {
			// The selections are read at Confirm, not as the user picks, so only the final choice
			// counts.
			devType = (String) combType.getSelectedItem();
			version = (String) combVersion.getSelectedItem();
			confirmed = true;
			setVisible(false);
		});
		buttons.add(btnOk);
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.addActionListener(e -> setVisible(false));
		buttons.add(btnCancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		combType.setModel(new DefaultComboBoxModel<String>(withAll(DevManager.sharedInstance().getDevTypeList())));
		combType.addActionListener(e -> fillVersions());
		// Called directly because the type model was set before the listener was added, so no
		// event has filled the versions yet.
		fillVersions();
	}

	private void fillVersions() {
		String type = (String) combType.getSelectedItem();
		combVersion.setModel(new DefaultComboBoxModel<String>(withAll(DevManager.sharedInstance().getDevVersionList(type))));
	}

	private static String[] withAll(ArrayList<String> list) {
		// "all" is put first into the list it is given, so each new model starts with "all"
		// selected.
		list.add(0, "all");
		return list.toArray(new String[0]);
	}
}
