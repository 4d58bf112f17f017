/*
 * Shows each device that DevManager holds as one read-only table row: type, MAC, host name, IP,
 * position, group and version. A one-second Swing timer rebuilds the rows, but only when their
 * content changed, so the selection survives most ticks. The MAC column is the key for every
 * action: double-click, popup, copy, delete and upgrade all map table rows back to devices through
 * that column and DevManager.findDeviceByMac. Deleting and upgrading run on new threads and return
 * to the event thread with invokeLater before touching the table. The constructor stores itself in
 * the static instance, so sharedInstance returns null until a frame is built.
 */
package iotservice.ui;

import iotservice.IOTService;
import iotservice.app.io.AppIOMain;
import iotservice.controller.DeviceController;
import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.DeviceManCB;
import iotservice.device.group.DevGroupManager;
import iotservice.itf.IOTBridgeHelper;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.protocol.BridgeCB;
import iotservice.ui.firmware.DlgAddFirmware;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.json.JSONObject;

import util.EUtil;
import util.Lang;

/**
 * The main window: the table of DevManager's devices, refreshed every second, with the device
 * popup (PopMenu, shown with this frame as invoker) and the menu bar.
 */
public class FrameMain extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Model index of the MAC cell; it must match the column order of names and of rowOf, because
	 * every action reads MACs from here.
	 */
	private static final int COL_MAC = 1;
	/**
	 * Assigned by the constructor, not lazily; if more than one frame were built, the last one
	 * would win.
	 */
	private static FrameMain instance = null;

	private JTable table;
	private DefaultTableModel model;
	/**
	 * Lower-cased on use by matches; null means no filtering.
	 */
	private String filter = null;
	/**
	 * The rows last copied into model; refreshTable compares new rows against these to decide
	 * whether to rebuild.
	 */
	private List<Object[]> shownRows = new ArrayList<Object[]>();

	public FrameMain(Rectangle bounds) {
		instance = this;
		setTitle("IOT Service V" + IOTService.version);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold + IOTService.title_pic));
		// A 1000x600 window centred on the given bounds and kept on screen.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), new Rectangle(0, 0, 1000, 600)));
		// The listener below handles closing, so the window can exit, hide or minimise instead of
		// being disposed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// With closeToTray off, closing exits. With it on, the window hides only when a
				// tray icon exists and is otherwise iconified, because a hidden window without a
				// tray icon could not be brought back.
				if (!Prof.sharedInstance().closeToTray)
					IOTService.iotExit();
				else if (Tray.hasIcon())
					setVisible(false);
				else
					setExtendedState(JFrame.ICONIFIED);
			}
		});

		JMenuBar bar = new JMenuBar();
		JMenu mnAdd = new JMenu(Lang.ADD[Lang.lang]);
		JMenuItem miAddDevice = new JMenuItem(Lang.ADDDEVICE[Lang.lang]);
		miAddDevice.addActionListener(e -> addDevice());
		mnAdd.add(miAddDevice);
		JMenuItem miAddFirmware = new JMenuItem(Lang.ADDFIRMWARE[Lang.lang]);
		miAddFirmware.addActionListener(e -> new DlgAddFirmware(getBounds(), null).setVisible(true));
		mnAdd.add(miAddFirmware);
		bar.add(mnAdd);
		JMenu mnApp = new JMenu(Lang.APPLICATION[Lang.lang]);
		JMenuItem miIO = new JMenuItem(Lang.IOMODULE[Lang.lang]);
		miIO.addActionListener(e -> AppIOMain.startWithDefault());
		mnApp.add(miIO);
		bar.add(mnApp);
		setJMenuBar(bar);

		// Column order here must match rowOf's cell order and COL_MAC; the last column gets the
		// version renderer.
		Object[] names = { Lang.DEVTYPE[Lang.lang], Lang.MAC[Lang.lang], Lang.HOSTNAME[Lang.lang],
				Lang.IPADRESS[Lang.lang], Lang.POSITION[Lang.lang], Lang.GROUP[Lang.lang], Lang.Version[Lang.lang] };
		// Cells are never editable, so double-clicks reach the mouse listener instead of starting
		// an edit.
		model = new DefaultTableModel(names, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// This renderer receives the raw "swVer#mac" string that rowOf builds.
		table.getColumnModel().getColumn(names.length - 1).setCellRenderer(new VersionColRender());
		// Both press and release call popup, because platforms differ in which of the two events
		// is the popup trigger; popup ignores the other one.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			public void mouseClicked(MouseEvent e) {
				// No row sorter is installed, so the view row from rowAtPoint is also the model
				// row read below.
				int row = table.rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && row >= 0) {
					Device dev = DevManager.sharedInstance().findDeviceByMac((String) model.getValueAt(row, COL_MAC));
					if (dev != null)
						new DlgDevice(getBounds(), dev).setVisible(true);
				}
			}
		});
		getContentPane().add(new JScrollPane(table));

		refreshTable();
		new Timer(1000, e -> refreshTable()).start();
	}

	public static FrameMain sharedInstance() {
		return instance;
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		int row = table.rowAtPoint(e.getPoint());
		// Right-clicking an unselected row selects only that row; right-clicking inside a
		// multi-selection keeps it, so the menu acts on all selected rows.
		if (row >= 0 && !table.isRowSelected(row))
			table.setRowSelectionInterval(row, row);
		// A click below the last row gives row -1 and a null MAC, and the menu is still shown.
		String mac = row >= 0 ? (String) model.getValueAt(row, COL_MAC) : null;
		PopMenu pm = new PopMenu(mac);
		Device dev = mac == null ? null : DevManager.sharedInstance().findDeviceByMac(mac);
		// The Modbus entry is enabled only when the MAC resolves to a device whose product
		// supports Modbus.
		pm.setAppModbusEnable(dev != null && DevType.isSupportModbus(dev.status.productID), mac);
		// The menu's invoker is the frame, so the click point is converted from table coordinates
		// to frame coordinates.
		Point p = SwingUtilities.convertPoint(table, e.getPoint(), this);
		pm.show(this, p.x, p.y);
	}

	private void addDevice() {
		// The dialog is shown before macList is read; an empty list means there is nothing to add.
		DlgAddDevice dlg = new DlgAddDevice(getBounds());
		dlg.setVisible(true);
		if (dlg.macList.isEmpty())
			return;
		IOTBridgeHelper.doAddDevice(dlg.macList, new BridgeCB() {
			public void cb(int state, int cid, JSONObject jsnPara) {
				// Any nonzero state is treated as a failure; the alert is posted with invokeLater
				// so it is built on the event thread.
				if (state != 0)
					SwingUtilities.invokeLater(() -> new DlgAlert(getBounds(), DlgAlert.TYPE_ALERT,
							Lang.ALERT[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null).setVisible(true));
			}
		});
	}

	/** Rebuilds the rows from DevManager (keeping the selection) when they changed, and repaints. */
	public void refreshTable() {
		// Fresh arrays are built on every tick, so the comparison below is against new content and
		// not against the same objects.
		List<Object[]> rows = new ArrayList<Object[]>();
		DevManager.sharedInstance().deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				Object[] row = rowOf(dev);
				if (matches(row))
					rows.add(row);
				return true;
			}
		});
		// deepEquals compares cell by cell, so any change rebuilds the whole model. For example,
		// one device's IP changing from a local to a WAN address forces a rebuild, while an
		// unchanged list leaves the model, scrolling and selection alone.
		if (!Arrays.deepEquals(rows.toArray(), shownRows.toArray())) {
			// The selected MACs are captured before setRowCount(0) clears the selection.
			List<String> sel = getSelectedMacs();
			model.setRowCount(0);
			for (Object[] row : rows)
				model.addRow(row);
			// The selection is restored by MAC, not by index, so it follows a device whose row
			// moved.
			for (int i = 0; i < rows.size(); i++) {
				if (sel.contains(rows.get(i)[COL_MAC]))
					table.addRowSelectionInterval(i, i);
			}
			shownRows = rows;
		}
		// The table is repainted on every tick even when no row changed, so cells drawn from state
		// outside the model are refreshed.
		table.repaint();
	}

	private static Object[] rowOf(Device dev) {
		Device.DevStatus st = dev.status;
		// A non-blank custID takes precedence over productID in the type column.
		String type = EUtil.isBlank(st.custID) ? st.productID : st.custID;
		// Worded as DevManager.getExportDeviceList words the position
		String location = Lang.lang == 0 ? dev.location_en : dev.location_cn;
		if (EUtil.isBlank(location))
			location = Lang.REMOTE[Lang.lang];
		// Only the exact status "Local" gets the localized LOCAL text; any other position shows
		// the device's location, or REMOTE when that location is blank.
		String position = "Local".equals(st.position) ? Lang.LOCAL[Lang.lang] : location;
		// A null host name becomes "". Local devices show localIp and others show wanIp. The
		// version cell gets "#mac" appended, for example "1.2#F0FE6B2B3C4D", so equal versions
		// still differ per row.
		return new Object[] { type, st.mac, Objects.toString(st.hostName, ""), dev.isLocal ? dev.localIp : dev.wanIp,
				position, DevGroupManager.getInstance().getGroupName(dev.groupId), st.swVer + "#" + st.mac };
	}

	private boolean matches(Object[] row) {
		if (filter == null)
			return true;
		// Both the filter and each cell are lower-cased, so "abc" matches "ABC".
		String f = filter.toLowerCase();
		for (int i = 0; i < row.length; i++) {
			String cell = Objects.toString(row[i], "");
			// The "#mac" suffix is cut off so the filter matches only the version text. This
			// relies on rowOf always putting a '#' in the last cell; without one, substring would
			// throw.
			if (i == row.length - 1)
				cell = cell.substring(0, cell.lastIndexOf('#'));
			if (cell.toLowerCase().contains(f))
				return true;
		}
		return false;
	}

	public List<String> getSelectedMacs() {
		List<String> macs = new ArrayList<String>();
		// MACs come out in the order of the selected view rows; the list is empty when nothing is
		// selected.
		for (int row : table.getSelectedRows())
			macs.add((String) model.getValueAt(row, COL_MAC));
		return macs;
	}

	/** The first selected device's MAC, or null. */
	public String getSelectedMac() {
		List<String> macs = getSelectedMacs();
		return macs.isEmpty() ? null : macs.get(0);
	}

	public void copyDeviceMac() {
		List<String> macs = getSelectedMacs();
		// Several MACs are joined one per line; with nothing selected, the clipboard is left
		// unchanged.
		if (!macs.isEmpty())
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(String.join("\n", macs)), null);
	}

	/** Frees each selected MAC in the cloud and drops it from DevManager. */
	public void deleteSelDevice() {
		List<String> macs = getSelectedMacs();
		// The MAC list is read on the event thread before the worker starts, so later selection
		// changes do not affect what is deleted.
		new Thread(() -> {
			DevManager devMan = DevManager.sharedInstance();
			for (String mac : macs) {
				// The controller call and the local removal run one MAC at a time on this worker
				// thread, off the event thread.
				DeviceController.delDevice(mac);
				devMan.removeDeviceByMac(mac);
			}
			// The table is refreshed right away instead of waiting for the next timer tick.
			SwingUtilities.invokeLater(() -> refreshTable());
		}).start();
	}

	/** Shows only the rows with a cell containing text (case ignored); null shows every row. */
	public void setTableFilter(String text) {
		// Blank or whitespace-only text clears the filter.
		filter = EUtil.isBlank(text) ? null : text;
		refreshTable();
	}

	public void doUpgradeSelected() {
		upgradeSelected(DevType.FILETYPE_APP);
	}

	public void doUpgradeWebSelected() {
		upgradeSelected(DevType.FILETYPE_WEB);
	}

	private void upgradeSelected(String fileType) {
		// MACs are captured now, and a device removed before the worker reaches it is skipped.
		List<String> macs = getSelectedMacs();
		new Thread(() -> {
			for (String mac : macs) {
				Device dev = DevManager.sharedInstance().findDeviceByMac(mac);
				if (dev != null)
					upgrade(dev, fileType);
			}
		}).start();
	}

	public void doUpgradeAll(String devType, String version) {
		// devType and version are passed to DevManager.deviceEach, and every device it yields gets
		// the app firmware upgrade on this one worker thread.
		new Thread(() -> DevManager.sharedInstance().deviceEach(devType, version, new DeviceManCB() {
			public boolean cb(Device dev) {
				upgrade(dev, DevType.FILETYPE_APP);
				return true;
			}
		})).start();
	}

	// Starts the upgrade to the newest known firmware; the version column shows its progress
	private void upgrade(Device dev, String fileType) {
		// The upgrade time comes from the product ID and file type; each state report schedules a
		// repaint on the event thread.
		dev.doUpgrade(fileType, DevType.getUpgradeTime(dev.status.productID, fileType), state -> SwingUtilities.invokeLater(() -> table.repaint()));
	}
}
