/*
 * Builds a modal, fixed-size dialog with a null layout and four titled groups, each holding its
 * input fields and a submit button. Every submit hands a check-and-write lambda to submit, which
 * runs it on a SwingWorker behind the Waiting view. When it ends, lblState shows the group title
 * with OK or a retry prompt. The lambdas validate the text first and then call the matching DevIO
 * write. Only after the module accepts do they copy the values into DevIO's fields, so those
 * fields keep mirroring what the module holds.
 */
package iotservice.app.io.dev.ui;

import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.Regists;
import iotservice.ui.Waiting;

import java.awt.Rectangle;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.Lang;

/**
 * The module's own settings, each group written with its own submit: report enable and Modbus id
 * (register 63), baud rate and report address (64), the AI1/AI2 report intervals (66, 67) and the
 * counters' initial values (68 to 75).
 */
public class DlgReportSetup extends JDialog {
	private static final long serialVersionUID = 1L;

	private DevIO devIO;
	/**
	 * Shared status line for all four groups; each submit clears it before starting and overwrites
	 * it when done.
	 */
	private JLabel lblState = new JLabel("");

	public DlgReportSetup(Rectangle bounds, DevIO devIO) {
		this.devIO = devIO;
		setTitle(Lang.MODBUSSETUP[Lang.lang]);
		setModal(true);
		setResizable(false);
		// Asks EUtil.uiBoundFit for a 560 by 520 area placed from the centre of the caller's
		// bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 560, 520)));
		JPanel pane = new JPanel(null);
		setContentPane(pane);

		JCheckBox chkReport = new JCheckBox(Lang.REPORTEN[Lang.lang], devIO.diReportEn);
		JTextField txtId = new JTextField("" + devIO.modbusDevId);
		// Groups stack at y 10, 90, 170 and 250, each starting 10 pixels below the previous one's
		// end (10 + 70 = 80, then 90).
		JPanel p1 = group(pane, Lang.MODBUSID[Lang.lang], 10, 70);
		chkReport.setBounds(15, 25, 150, 26);
		p1.add(chkReport);
		field(p1, Lang.MODBUSID[Lang.lang], txtId, 175, 25);
		submit(p1, () -> {
			Integer id = EUtil.strToInt(txtId.getText());
			// Ids outside 1..247 are refused before anything is sent; a non-numeric entry gives
			// null and is refused the same way.
			if(id == null || id < 1 || id > 247) return false;
			boolean en = chkReport.isSelected();
			if(!devIO.doSetDevIdReportEn(en, id)) return false;
			devIO.diReportEn = en;
			devIO.modbusDevId = id;		// the module answers to the new id from now on
			return true;
		});

		JComboBox<Integer> cbBaud = new JComboBox<>();
		for(int b : Regists.BAUDS) cbBaud.addItem(b);
		cbBaud.setSelectedItem(devIO.baudrate);
		JTextField txtAddr = new JTextField("" + devIO.reportAddr);
		JPanel p2 = group(pane, Lang.BAUDRATE[Lang.lang] + " / " + Lang.REPORTADDR[Lang.lang], 90, 70);
		field(p2, Lang.BAUDRATE[Lang.lang], cbBaud, 15, 25);
		field(p2, Lang.REPORTADDR[Lang.lang], txtAddr, 215, 25);
		submit(p2, () -> {
			Integer addr = EUtil.strToInt(txtAddr.getText());
			int baud = (Integer)cbBaud.getSelectedItem();
			// Only the address needs a range check, since the combo only offers Regists.BAUDS.
			if(addr == null || addr < 0 || addr > 255) return false;
			if(!devIO.doSetBaudReportAddr(baud, addr)) return false;
			devIO.reportAddr = addr;
			devIO.baudrate = baud;
			if(devIO.adapt.type == 0) devIO.adapt.doChangeBaud(baud);	// the module now runs at baud
			return true;
		});

		JTextField txtAI1 = new JTextField("" + devIO.ai1ReportInterval);
		JTextField txtAI2 = new JTextField("" + devIO.ai2ReportInterval);
		JPanel p3 = group(pane, "AI " + Lang.REPORTINTERVAL[Lang.lang], 170, 70);
		field(p3, "AI1", txtAI1, 15, 25);
		field(p3, "AI2", txtAI2, 175, 25);
		submit(p3, () -> {
			Integer s1 = EUtil.strToInt(txtAI1.getText()), s2 = EUtil.strToInt(txtAI2.getText());
			// Both intervals are checked together, so a bad AI2 entry stops AI1 from being written
			// too.
			if(s1 == null || s2 == null || s1 < 0 || s2 < 0 || s1 > 65535 || s2 > 65535) return false;
			// Each value is stored as soon as its own write succeeds, so a failure on AI2 leaves
			// AI1's new interval in place.
			if(!devIO.doSetAIReport(1, s1)) return false;
			devIO.ai1ReportInterval = s1;
			if(!devIO.doSetAIReport(2, s2)) return false;
			devIO.ai2ReportInterval = s2;
			return true;
		});

		JTextField[] txtCount = new JTextField[8];
		JPanel p4 = group(pane, Lang.COUNT[Lang.lang] + " " + Lang.INITDATA[Lang.lang], 250, 130);
		for(int i = 0; i < 8; i++) {
			txtCount[i] = new JTextField("" + devIO.devIoSetup.DICountInitList[i]);
			// Four fields per row, 100 pixels apart, with rows 36 apart: DI6 (i = 5) lands at x
			// 115, y 61.
			field(p4, "DI" + (i + 1), txtCount[i], 15 + (i % 4) * 100, 25 + (i / 4) * 36);
		}
		submit(p4, () -> {
			// All eight entries are validated before the first write, so one bad field means no
			// counter is changed.
			for(int i = 0; i < 8; i++) {
				Integer v = EUtil.strToInt(txtCount[i].getText());
				if(v == null || v < 0 || v > 65535) return false;
			}
			for(int i = 0; i < 8; i++) {
				int v = EUtil.strToi(txtCount[i].getText());
				devIO.doSetCountInit(i, v);
				// The write's outcome is read from devIO.cmdWait; the loop stops at the first
				// counter not confirmed, and the counters before it keep their new values.
				if(devIO.cmdWait == null || devIO.cmdWait.status != 1) return false;
				devIO.DICountList[i] = v;	// counting goes on from the value written
				devIO.devIoSetup.DICountInitList[i] = v;
			}
			return true;
		});

		lblState.setBounds(20, 395, 380, 26);
		pane.add(lblState);
		JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
		btnClose.setBounds(420, 440, 110, 28);
		btnClose.addActionListener(e -> dispose());
		pane.add(btnClose);
	}

	private JPanel group(JPanel pane, String title, int y, int h) {
		JPanel p = new JPanel(null);
		p.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		p.setBounds(10, y, 530, h);
		pane.add(p);
		return p;
	}

	private void field(JPanel p, String label, JComponent comp, int x, int y) {
		JLabel lbl = new JLabel(label + ":");
		// Combo boxes get 80 pixels and text fields 40; the label takes its preferred width plus
		// 6, and the component starts right after it.
		int w = comp instanceof JComboBox ? 80 : 40;
		lbl.setBounds(x, y, lbl.getPreferredSize().width + 6, 26);
		p.add(lbl);
		comp.setBounds(x + lbl.getWidth(), y, w, 26);
		p.add(comp);
	}

	/** A submit button for the group; write runs off the event thread and tells whether it took. */
	private void submit(JPanel p, BooleanSupplier write) {
		JButton btn = new JButton(Lang.SUBMIT[Lang.lang]);
		btn.setBounds(420, 25, 95, 26);
		p.add(btn);
		btn.addActionListener(e -> {
			// Cleared first so a previous group's result is not shown while this write runs.
			lblState.setText("");
			Waiting.showView(getBounds(), new SwingWorker<Boolean, Void>() {
				@Override
				protected Boolean doInBackground() throws Exception {
					return write.getAsBoolean();
				}

				@Override
				protected void done() {
					// done runs on the event thread, so the view can be hidden and the label set
					// here directly.
					Waiting.hideView();
					boolean ok = false;
					try {
						// An exception thrown by write, or a cancelled worker, leaves ok false and
						// is reported as a failure.
						ok = get();
					} catch(Exception ex) {
					}
					// The group's border title tells which write the message is about, so one
					// label can serve all four groups.
					lblState.setText(((TitledBorder)p.getBorder()).getTitle() + ": " + (ok ? "OK" : Lang.ALERTDOAGAIN[Lang.lang]));
				}
			}, 22000);
		});
	}
}
