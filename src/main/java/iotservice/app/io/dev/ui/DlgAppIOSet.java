/*
 * Modal dialog that shows a module's setup in a text field and two tables with one row per DI or
 * AI channel; on submit it checks every cell, builds new arrays, and only then writes them into
 * the setup. The setup object is the one passed in, so the caller sees the change; it is then put
 * into DevIO, saved to the database when the MAC is valid, and DevIO's count buffers are updated.
 */
package iotservice.app.io.dev.ui;

import iotservice.app.io.database.DBDevIOSet;
import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.DevIOSetup;
import iotservice.app.io.dev.Regists;
import iotservice.ui.DlgAlert;

import java.awt.Rectangle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

/**
 * The panel's setup of the module: refresh time, each DI's count interval and initial value, and
 * each AI's input unit, limits, formula and converted unit. Submitting applies it to DevIO and
 * saves it under the module's MAC when one is set.
 */
public class DlgAppIOSet extends JDialog {
	private static final long serialVersionUID = 1L;

	private DevIOSetup setup;
	private DevIO devIO;
	private JTextField txtRefresh;
	private DefaultTableModel diModel, aiModel;
	private JTable tblDI, tblAI;

	public DlgAppIOSet(Rectangle bounds, DevIOSetup setup, DevIO devIO) {
		this.setup = setup;
		this.devIO = devIO;
		setTitle(Lang.DEVICESETUP[Lang.lang] + (EUtil.isBlank(devIO.getDevMac()) ? "" : " " + devIO.getDevMac()));
		setModal(true);
		setResizable(false);
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 820, 420)));
		JPanel pane = new JPanel(null);
		setContentPane(pane);

		JLabel lbl = new JLabel(Lang.REFRESHTIME[Lang.lang] + ":");
		lbl.setBounds(20, 12, 160, 26);
		pane.add(lbl);
		txtRefresh = new JTextField("" + setup.refreshTimer);
		txtRefresh.setBounds(185, 12, 80, 26);
		pane.add(txtRefresh);

		diModel = new DefaultTableModel(new Object[] { Lang.INPUTPORT[Lang.lang], Lang.UNITTIME[Lang.lang], Lang.INITDATA[Lang.lang] }, 0);
		aiModel = new DefaultTableModel(new Object[] { Lang.INPUTPORT[Lang.lang], Lang.UNIT[Lang.lang], "MIN", "MAX",
				Lang.FORMULA[Lang.lang], Lang.CONVERTUNIT[Lang.lang] }, 0);
		for(int i = 0; i < 8; i++) {
			diModel.addRow(new Object[] { "DI" + (i + 1), "" + setup.DICountIntervalList[i], "" + setup.DICountInitList[i] });
			// A channel without an AI setup is shown with the defaults, so submitting saves them
			// for it.
			DevIOSetup.AISetup ai = setup.AISetupList[i] != null ? setup.AISetupList[i] : new DevIOSetup.AISetup();
			aiModel.addRow(new Object[] { "AI" + (i + 1), ai.unitInput, "" + ai.minVal, "" + ai.maxVal, ai.formula, ai.unitConvert });
		}
		tblDI = table(diModel);
		tblAI = table(aiModel);
		tblAI.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(Regists.AI_UNITS)));
		tblAI.getColumnModel().getColumn(4).setPreferredWidth(200);
		JScrollPane spDI = new JScrollPane(tblDI);
		spDI.setBounds(20, 50, 250, 227);
		pane.add(spDI);
		JScrollPane spAI = new JScrollPane(tblAI);
		spAI.setBounds(285, 50, 510, 227);
		pane.add(spAI);

		JLabel lblHint = new JLabel("<html>" + Lang.FORMULA[Lang.lang] + ": AI, MIN, MAX, + - * / ( ), e.g. (AI-MIN)/(MAX-MIN)*100</html>");
		lblHint.setBounds(20, 285, 775, 26);
		pane.add(lblHint);

		JButton btnOK = new JButton(Lang.SUBMIT[Lang.lang]);
		btnOK.setBounds(570, 330, 105, 28);
		btnOK.addActionListener(e -> doSubmit());
		pane.add(btnOK);
		JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
		btnCancel.setBounds(690, 330, 105, 28);
		btnCancel.addActionListener(e -> dispose());
		pane.add(btnCancel);
	}

	private JTable table(DefaultTableModel model) {
		JTable t = new JTable(model) {
			private static final long serialVersionUID = 1L;

			// Column 0 holds the fixed channel names, so only the later columns can be edited.
			public boolean isCellEditable(int row, int column) {
				return column > 0;
			}
		};
		t.setRowHeight(25);
		// Commits a cell being typed when focus moves, e.g. to the submit button, so the value
		// reaches the model.
		t.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		return t;
	}

	private String cell(DefaultTableModel m, int row, int col) {
		Object v = m.getValueAt(row, col);
		// A null cell reads as empty, which the number checks then reject.
		return v == null ? "" : v.toString().trim();
	}

	private Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch(NumberFormatException e) {
			// null marks text that is not a number, e.g. an empty MIN cell.
			return null;
		}
	}

	private void doSubmit() {
		for(JTable t : new JTable[] { tblDI, tblAI }) {
			// Stops any open cell editor first, or the value being typed would not yet be in the
			// model.
			if(t.isEditing()) t.getCellEditor().stopCellEditing();
		}
		Integer refresh = EUtil.strToInt(txtRefresh.getText());
		if(refresh == null || refresh < 1) {
			bad(Lang.REFRESHTIME[Lang.lang]);
			return;
		}
		int[] interval = new int[8], init = new int[8];
		DevIOSetup.AISetup[] ais = new DevIOSetup.AISetup[8];
		for(int i = 0; i < 8; i++) {
			Integer iv = EUtil.strToInt(cell(diModel, i, 1)), in = EUtil.strToInt(cell(diModel, i, 2));
			// The count interval must be 0 or more, and the initial value must fit in 16 bits, 0
			// to 65535.
			if(iv == null || iv < 0 || in == null || in < 0 || in > 65535) {
				bad("DI" + (i + 1));
				return;
			}
			interval[i] = iv;
			init[i] = in;
			Double min = number(cell(aiModel, i, 2)), max = number(cell(aiModel, i, 3));
			if(min == null || max == null) {
				bad("AI" + (i + 1));
				return;
			}
			// Unit, formula and converted unit are taken as typed, without checks.
			ais[i] = new DevIOSetup.AISetup();
			ais[i].unitInput = cell(aiModel, i, 1);
			ais[i].minVal = min;
			ais[i].maxVal = max;
			ais[i].formula = cell(aiModel, i, 4);
			ais[i].unitConvert = cell(aiModel, i, 5);
		}
		// The fields are set only after all eight rows pass, so a rejected input leaves the setup
		// as it was.
		setup.refreshTimer = refresh;
		setup.DICountIntervalList = interval;
		setup.DICountInitList = init;
		setup.AISetupList = ais;
		devIO.devIoSetup = setup;
		// Saved only with a valid MAC; when saving fails, the dialog stays open after the alert,
		// with DevIO already holding the new setup.
		if(EUtil.isMac(devIO.getDevMac()) && !DBDevIOSet.saveDevIOSetup(devIO.getDevMac(), setup)) {
			DlgAlert.showCheckAlert(Lang.ALERTDOAGAIN[Lang.lang], getBounds());
			return;
		}
		// Runs only after the setup is in DevIO and saved, so it sees the new values.
		devIO.updateCountSaveList();
		dispose();
	}

	private void bad(String what) {
		// The alert names the field or channel that failed, through the current language's format
		// string.
		DlgAlert.showCheckAlert(String.format(Lang.ALERTINPUTFORMAT[Lang.lang], what), getBounds());
	}
}
