/*
 * Modal dialog that collects a list of MAC addresses typed by the user. Add validates the text
 * field and appends it to macList. The table is rebuilt from macList by updateTable after every
 * change. Clicking a cell in the second column removes that entry. Confirm hides the dialog and
 * leaves macList filled for the caller to read once setVisible returns. Close replaces macList
 * with an empty list first.
 */
package iotservice.ui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import util.EUtil;
import util.Lang;

public class DlgAddDevice extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtMac;
	private JTable mainTable;
	
	/**
	 * Read by the caller after the dialog hides: it is kept by Confirm and emptied by Close.
	 */
	public ArrayList<String> macList = new ArrayList<String>();
	
	/**
	 * Holds only the most recently added MAC; deleting rows or pressing Close does not reset it.
	 */
	public String addMac;
	/**
	 * Create the dialog.
	 */
	public DlgAddDevice(Rectangle bounds) {
		setResizable(false);
		setTitle(Lang.ADDDEVICE[Lang.lang]);
		// Modal, so the caller's setVisible(true) blocks until one of the buttons hides the
		// dialog.
		setModal(true);
		setBounds(100, 100, 462, 342);
		// The preceding setBounds fixes the 462x342 size that uiBoundFit receives together with
		// the owner's centre point.
		this.setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: every child below is placed by its own absolute setBounds.
		contentPanel.setLayout(null);
		
		mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		scrollPane.setToolTipText("");
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(0, 0, 444, 204);
		contentPanel.add(scrollPane);
		
		JLabel lblMac = new JLabel(Lang.MAC[Lang.lang]+":");
		lblMac.setBounds(10, 217, 72, 18);
		contentPanel.add(lblMac);
		
		txtMac = new JTextField();
		txtMac.setBounds(95, 217, 238, 24);
		contentPanel.add(txtMac);
		txtMac.setColumns(10);
		
		JButton btnAdd = new JButton(Lang.ADD[Lang.lang]);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String str = txtMac.getText();
				// Both checks must pass; duplicates are not filtered, so the same MAC can be added
				// twice.
				if (!EUtil.isBlank(str) && EUtil.isMac(str)) {
					addMac = txtMac.getText();
					macList.add(str);
					updateTable();
				}
			}
		});
		btnAdd.setBounds(345, 217, 85, 27);
		contentPanel.add(btnAdd);
		
		{
			JPanel panel = new JPanel();
			panel.setBounds(0, 259, 444, 36);
			contentPanel.add(panel);
			panel.setLayout(null);
			
			JButton btnClose = new JButton(Lang.CLOSE[Lang.lang]);
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					macList = new ArrayList<String>();
					DlgAddDevice.this.setVisible(false);
				}
			});
			btnClose.setBounds(317, 0, 113, 27);
			panel.add(btnClose);
			
			JButton btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
			btnConfirm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					DlgAddDevice.this.setVisible(false);
				}
			});
			btnConfirm.setBounds(190, 0, 113, 27);
			panel.add(btnConfirm);
		}

		// macList is empty here, so this removes the placeholder row that setupTable created.
		updateTable();
	}
	
	
	private JTable setupTable() {
		Object names[] = { Lang.MAC[Lang.lang], Lang.DELETE[Lang.lang]};
		Object[][] data = {{"ACCF23000001", "-"}};
		DefaultTableModel mdl = new DefaultTableModel(data,names) {
			private static final long serialVersionUID = 1L;

			// Cells cannot be edited, so a click only selects, and the mouse listener can treat
			// column 1 as a delete action.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(mdl) ;
		table.setModel(mdl);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// The selected row index is used directly as a macList index; this relies on the
				// table rows staying in macList order, and no sorter is set.
				int selRow = table.getSelectedRow();
				int selCol = table.getSelectedColumn();
				if (selCol==1) {
					// For example, clicking the second column of the second row removes
					// macList.get(1), and the table is then rebuilt without it.
					macList.remove(selRow);
					updateTable();
				}
				
			}
		});
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
        // render the delete column as buttons
        ButtonRender br = new ButtonRender();
        table.getColumnModel().getColumn(1).setCellRenderer(br);
		return table;
	}
	
	private void updateTable() {
		DefaultTableModel mdl = (DefaultTableModel)mainTable.getModel();
		// The row vector is cleared directly, so the change is fired by hand to make the view drop
		// the old rows before new ones are added.
		mdl.getDataVector().clear();
		mdl.fireTableDataChanged();
		// Reusing one array for every row works because addRow(Object[]) copies the values into a
		// new row Vector.
		Object[] newrow = {"ACCF23000001", "-"};
		for (int i = 0; i < macList.size(); i++) {
			newrow[0]=macList.get(i);
			newrow[1]="-";
			mdl.addRow(newrow);
		}
		
	}
}
