/*
 * Puts the application in the system tray once: the first sharedInstance call builds the icon, and
 * later calls reuse it. Clicking the icon or its Show item restores the frame, and Exit calls
 * iotExit. When the tray is unsupported or adding the icon fails, the frame is shown instead.
 * hasIcon lets FrameMain's close handler decide between hiding and iconifying.
 */
package iotservice.ui;

import iotservice.IOTService;
import iotservice.main.Resource;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

import util.Lang;

/**
 * The tray icon with Show and Exit. Where the system has no tray, the main window is shown
 * instead, so it stays reachable.
 */
public class Tray {
	private static Tray instance = null;
	private TrayIcon icon = null;

	private Tray(FrameMain frame) {
		if (SystemTray.isSupported()) {
			// Makes the window visible, de-iconifies it and raises it, so Show works whether the
			// window was hidden or minimised.
			ActionListener show = e -> {
				frame.setVisible(true);
				frame.setExtendedState(Frame.NORMAL);
				frame.toFront();
			};
			PopupMenu menu = new PopupMenu();
			MenuItem miShow = new MenuItem(Lang.SHOW[Lang.lang]);
			miShow.addActionListener(show);
			menu.add(miShow);
			MenuItem miExit = new MenuItem(Lang.EXIT[Lang.lang]);
			miExit.addActionListener(e -> IOTService.iotExit());
			menu.add(miExit);
			TrayIcon ti = new TrayIcon(Toolkit.getDefaultToolkit().getImage(Resource.resFold + IOTService.title_pic),
					frame.getTitle(), menu);
			ti.setImageAutoSize(true);
			ti.addActionListener(show);
			try {
				SystemTray.getSystemTray().add(ti);
				// icon is set only after add succeeds, so hasIcon stays false when the tray
				// refuses the icon.
				icon = ti;
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
		if (icon == null)
			frame.setVisible(true);
	}

	/**
	 * frame is used only on the first call; later calls ignore their argument.
	 */
	public static synchronized Tray sharedInstance(FrameMain frame) {
		if (instance == null)
			instance = new Tray(frame);
		return instance;
	}

	/** Whether the tray icon is up, so that the window may hide into it. */
	public static boolean hasIcon() {
		// False before the first sharedInstance call.
		return instance != null && instance.icon != null;
	}
}
