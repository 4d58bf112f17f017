/*
 * Modal dialog for choosing how the panel reaches the I/O module. The radio buttons enable the
 * matching fields. Search opens the UART and has DevIO try the baud rates in the background.
 * Confirm checks the fields, sets the MAC, replaces DevIO's adapter with a UART, a TCP server or a
 * TCP client, sets isOK to 1 and, after closing, starts initData.
 */
package iotservice.app.io.dev.ui;

import iotservice.app.io.AppIOProf;
import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.Regists;
import iotservice.ui.DlgAlert;
import iotservice.ui.Waiting;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.concurrent.CountDownLatch;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import com.fazecast.jSerialComm.SerialPort;

import util.EUtil;
import util.Lang;

/**
 * Connection setup of the I/O panel: a UART, a TCP server or a TCP client, and the module's MAC
 * for its saved setup. Connecting sets DevIO's adapter and starts initData; isOK stays -1 when
 * the dialog is cancelled.
 */
public class DlgItfSetup extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 when the dialog is closed or an input is rejected; 1 after a successful confirm.
	 */
	public int isOK = -1;

	private DevIO devIO;
	private JRadioButton rdUart, rdTcps, rdTcpc;
	private JComboBox<String> cbPort, cbProtocol;
	private JComboBox<Integer> cbBaud, cbDataBits, cbStopBits;
	private JComboBox<String> cbParity;
	private JTextField txtAddr, txtServPort, txtLocalPort, txtMac;
	private JButton btnSearch;
	private JLabel lblSearch;

	public DlgItfSetup(Rectangle bounds, FMAppIO fm, DevIO devIO) {
		this.devIO = devIO;
		setTitle(Lang.CONNECTSETUP[Lang.lang]);
		setModal(true);
		setResizable(false);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 470, 460)));
		JPanel pane = new JPanel(null);
		setContentPane(pane);

		rdUart = new JRadioButton(Lang.SERIALPORT[Lang.lang], true);
		rdTcps = new JRadioButton(Lang.TCPSERVER[Lang.lang]);
		rdTcpc = new JRadioButton(Lang.TCPCLIENT[Lang.lang]);
		ButtonGroup group = new ButtonGroup();
		int x = 20;
		for(JRadioButton rd : new JRadioButton[] { rdUart, rdTcps, rdTcpc }) {
			group.add(rd);
			rd.setBounds(x, 12, 140, 24);
			rd.addActionListener(e -> updateEnable());
			pane.add(rd);
			x += 145;
		}

		cbPort = new JComboBox<>();
		cbPort.setEditable(true);
		// Lists the ports present now; the combo is editable so a port that is not listed can be
		// typed.
		for(SerialPort p : SerialPort.getCommPorts()) cbPort.addItem(p.getSystemPortPath());
		cbBaud = new JComboBox<>();
		for(int b : Regists.BAUDS) cbBaud.addItem(b);
		// Shows the rate DevIO last used, or 9600 when none is set.
		cbBaud.setSelectedItem(devIO.baudrate > 0 ? devIO.baudrate : 9600);
		cbDataBits = new JComboBox<>(new Integer[] { 8, 7 });
		cbStopBits = new JComboBox<>(new Integer[] { 1, 2 });
		cbParity = new JComboBox<>(new String[] { "None", "Odd", "Even", "Mark", "Space" });
		btnSearch = new JButton(Lang.SEARCH[Lang.lang]);
		btnSearch.addActionListener(e -> doSearch());
		lblSearch = new JLabel("");
		int y = 46;
		y = row(pane, Lang.SERIALPORT[Lang.lang], cbPort, y);
		y = row(pane, Lang.BAUDRATE[Lang.lang], cbBaud, y);
		// y - 32 is the top of the baud row, since row returns the next row's y, so the button
		// sits beside the baud rate.
		btnSearch.setBounds(330, y - 32, 110, 26);
		pane.add(btnSearch);
		y = row(pane, Lang.DATABITS[Lang.lang], cbDataBits, y);
		y = row(pane, Lang.STOPBITS[Lang.lang], cbStopBits, y);
		y = row(pane, Lang.PARITY[Lang.lang], cbParity, y);
		lblSearch.setBounds(20, y, 420, 20);
		pane.add(lblSearch);
		y += 28;

		cbProtocol = new JComboBox<>(new String[] { "Modbus RTU", "Modbus TCP" });
		// Any stored protocol containing TCP preselects Modbus TCP.
		if(devIO.protocol != null && devIO.protocol.indexOf("TCP") >= 0) cbProtocol.setSelectedIndex(1);
		txtAddr = new JTextField("127.0.0.1");
		txtServPort = new JTextField("502");
		txtLocalPort = new JTextField("0");
		txtMac = new JTextField(devIO.getDevMac());
		y = row(pane, Lang.PROTOCOL[Lang.lang], cbProtocol, y);
		y = row(pane, Lang.IPADRESS[Lang.lang], txtAddr, y);
		y = row(pane, Lang.SERVERPORT[Lang.lang], txtServPort, y);
		y = row(pane, Lang.LOCALPORT[Lang.lang], txtLocalPort, y);
		y = row(pane, Lang.MAC[Lang.lang], txtMac, y);

		JButton btnOK = new JButton(Lang.CONFIRM[Lang.lang]);
		btnOK.setBounds(220, y + 10, 105, 28);
		btnOK.addActionListener(e -> doConnect());
		pane.add(btnOK);
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.setBounds(335, y + 10, 105, 28);
		btnCancel.addActionListener(e -> dispose());
		pane.add(btnCancel);
		getRootPane().setDefaultButton(btnOK);
		updateEnable();
	}

	private int row(JPanel pane, String label, JComponent comp, int y) {
		JLabel lbl = new JLabel(label + ":");
		lbl.setBounds(20, y, 140, 26);
		pane.add(lbl);
		comp.setBounds(165, y, 155, 26);
		pane.add(comp);
		// Rows are 32 pixels apart: 26 for the field plus a gap.
		return y + 32;
	}

	/** A TCP server takes only the local port; the UART fields serve the UART alone. */
	private void updateEnable() {
		boolean uart = rdUart.isSelected();
		for(Component c : new Component[] { cbPort, cbBaud, cbDataBits, cbStopBits, cbParity, btnSearch }) c.setEnabled(uart);
		// Protocol and local port serve both TCP modes; address and server port serve only the
		// client.
		cbProtocol.setEnabled(!uart);
		txtLocalPort.setEnabled(!uart);
		txtAddr.setEnabled(rdTcpc.isSelected());
		txtServPort.setEnabled(rdTcpc.isSelected());
	}

	private void alert(String word) {
		DlgAlert.showCheckAlert(word, getBounds());
	}

	private String portName() {
		Object p = cbPort.getEditor().getItem();	// the typed text, also before the combo commits it
		return p == null ? "" : p.toString().trim();
	}

	/** Opens the UART with the fields' settings, in place of any earlier link; the UART always runs Modbus RTU. */
	private boolean openUart(int baud) {
		// The earlier adapter is closed first so it releases its port or socket before the new one
		// opens.
		if(devIO.adapt != null) devIO.adapt.close();
		devIO.protocol = "Modbus RTU";
		devIO.setAdaptUART(portName(), baud, (Integer)cbDataBits.getSelectedItem(), (Integer)cbStopBits.getSelectedItem(),
				(String)cbParity.getSelectedItem());
		return devIO.isConnect();
	}

	/** Tries each baud rate on the UART until the module answers; the rate found is selected. */
	private void doSearch() {
		if(EUtil.isBlank(portName()) || !openUart((Integer)cbBaud.getSelectedItem())) {
			alert(String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.SERIALPORT[Lang.lang]));
			return;
		}
		lblSearch.setText(Lang.SEARCH[Lang.lang] + " ...");
		// An array so that the background task can record the result for done.
		final boolean[] found = { false };
		// Eight spans of the search timeout plus 1000 ms, as many as BAUDS holds, and 5000 ms
		// more; e.g. cmdSearchTimeout 1000 gives 8 * 2000 + 5000 = 21000 ms.
		int timeout = 8 * (AppIOProf.sharedInstance().cmdSearchTimeout + 1000) + 5000;
		Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				CountDownLatch done = new CountDownLatch(1);
				devIO.doSearch(ok -> {
					found[0] = ok;
					done.countDown();
				});
				// Blocks the worker thread, not the UI, until DevIO's search reports its result.
				done.await();
				return null;
			}

			@Override
			protected void done() {
				Waiting.hideView();
				if(found[0]) {
					cbBaud.setSelectedItem(devIO.baudrate);
					lblSearch.setText(Lang.MODBUSID[Lang.lang] + ": " + devIO.modbusDevId + ", " + Lang.BAUDRATE[Lang.lang] + ": " + devIO.baudrate);
				} else {
					lblSearch.setText(Lang.ALERTDOAGAIN[Lang.lang]);
				}
			}
		}, timeout);
	}

	private void doConnect() {
		String mac = txtMac.getText().trim();
		// An empty MAC is allowed and leaves the module's MAC as it is.
		if(!mac.isEmpty() && !EUtil.isMac(mac)) {
			alert(String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.MAC[Lang.lang]));
			return;
		}
		Integer localPort = EUtil.strToInt(txtLocalPort.getText());
		Integer servPort = EUtil.strToInt(txtServPort.getText());
		// A server needs a real port from 1 to 65535; a client may use 0 for any local port.
		if(!rdUart.isSelected() && (localPort == null || localPort < (rdTcps.isSelected() ? 1 : 0) || localPort > 65535)) {
			alert(String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.LOCALPORT[Lang.lang]));
			return;
		}
		if(rdTcpc.isSelected() && (servPort == null || servPort < 1 || servPort > 65535 || EUtil.isBlank(txtAddr.getText()))) {
			alert(String.format(Lang.ALERTINPUTFORMAT[Lang.lang], Lang.SERVERPORT[Lang.lang]));
			return;
		}
		// The MAC is set, and the count buffers updated for it, before the link opens.
		if(!mac.isEmpty()) {
			devIO.setDevMac(mac);
			devIO.updateCountSaveList();
		}
		if(rdUart.isSelected()) {
			if(!openUart((Integer)cbBaud.getSelectedItem())) {
				alert(Lang.ALERTDOAGAIN[Lang.lang]);
				return;
			}
		} else {
			if(devIO.adapt != null) devIO.adapt.close();
			devIO.protocol = (String)cbProtocol.getSelectedItem();
			// A server is not checked for a connection, since it waits for the module to connect.
			if(rdTcps.isSelected()) {
				devIO.setAdaptTCPServer(localPort);
			} else {
				devIO.setAdaptTCPClient(txtAddr.getText().trim(), servPort, localPort);
				// The client's link is checked right away; on failure the dialog stays open.
				if(!devIO.isConnect()) {
					alert(Lang.ALERTCONNTIMEOUT[Lang.lang]);
					return;
				}
			}
		}
		// isOK and dispose come before initData, so the dialog is closed before initData runs.
		isOK = 1;
		dispose();
		devIO.initData();
	}
}
