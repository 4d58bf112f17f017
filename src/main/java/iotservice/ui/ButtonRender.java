/*
 * One button is reused for every cell and relabelled on each call; a null value shows no text, and
 * selection and focus don't change its look.
 */
package iotservice.ui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a table cell as a button showing the cell's value.
 */
public class ButtonRender implements TableCellRenderer {
	private JButton button = new JButton();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		button.setText(value == null ? "" : value.toString());
		return button;
	}
}
