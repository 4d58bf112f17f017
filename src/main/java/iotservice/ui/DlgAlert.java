/*
 * Builds the box in its constructor; because the dialog is modal, the caller's setVisible(true)
 * blocks until the user answers. Every way out goes through answer, which disposes the dialog and
 * reports to the callback at most once.
 */
package iotservice.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import util.EUtil;
import util.Lang;

/**
 * Modal message box centred on bounds. Type 1 is an alert and 2 an information, both with OK;
 * type 3 asks to confirm with OK and Cancel. The callback gets 1 for OK and 0 otherwise.
 */
public class DlgAlert extends JDialog {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_ALERT = 1;
	public static final int TYPE_INFO = 2;
	public static final int TYPE_CONFIRM = 3;
	private DlgAlertCB cb;
	/**
	 * Guards against reporting twice, since both a button and closing the window lead to answer.
	 */
	private boolean answered = false;

	public DlgAlert(Rectangle bounds, int type, String title, String word, DlgAlertCB cb) {
		this.cb = cb;
		setModal(true);
		setTitle(title);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Wrapping the text in html lets a long message wrap and lets callers put HTML tags in
		// word.
		JLabel lbl = new JLabel("<html>" + word + "</html>", SwingConstants.CENTER);
		getContentPane().add(lbl, BorderLayout.CENTER);
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton btnOk = new JButton(Lang.CONFIRM[Lang.lang]);
		btnOk.addActionListener(e -> answer(1));
		pnl.add(btnOk);
		if (type == TYPE_CONFIRM) {
			JButton btnCancel = new JButton(Lang.CANCEL[Lang.lang]);
			btnCancel.addActionListener(e -> answer(0));
			pnl.add(btnCancel);
		}
		getContentPane().add(pnl, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				answer(0);
			}
		});
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 360, 160)));
	}

	private void answer(int state) {
		if (answered)
			return;
		answered = true;
		dispose();
		// The callback runs after the dialog has been disposed; a null callback is skipped.
		if (cb != null)
			cb.cb(state);
	}

	// Text length between min and max (inclusive)
	public static boolean textCheckString(JTextField txt, int min, int max) {
		String str = txt.getText();
		// Null text counts as length 0; "abc" passes for min 1 and max 8 but fails for min 4.
		int len = str == null ? 0 : str.length();
		return len >= min && len <= max;
	}

	public static void showCheckAlert(String word, Rectangle bounds) {
		new DlgAlert(bounds, TYPE_ALERT, Lang.ALERT[Lang.lang], word, null).setVisible(true);
	}
}
