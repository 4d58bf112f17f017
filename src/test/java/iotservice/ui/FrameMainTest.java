/*
 * Drives FrameMain end to end in a fixed order. start() writes a profile with fresh ports and a
 * custMenu.txt, keeps a copy of data/firmware.json, and launches an MQTT broker, Cloud.java,
 * Modules.java and a STUN server. It then logs in, loads groups, builds the window on the event
 * thread and waits until all five MACs have rows. Tests find rows by the MAC in column 1, open a
 * row's popup with a synthetic right-click, and click through the event queue so modal dialogs
 * cannot block; window() then waits for the expected dialog. Later tests depend on state left by
 * earlier ones, such as HF2211's config, the deleted REMOTE2 and the added firmware.
 */
package iotservice.ui;

import static org.junit.jupiter.api.Assertions.*;
import static util.TestSupport.*;

import iotservice.controller.LoginController;
import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.group.DevGroupManager;
import iotservice.itf.ItfHttp;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.main.Resource;
import iotservice.ui.modbus.DlgModbus;
import iotservice.ui.stun.DlgStunTool;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;

import javax.swing.*;

import org.json.JSONObject;
import org.junit.jupiter.api.*;

import util.Lang;
import util.ProfBatch;
import util.TestSupport;

/** The main window, its popup and dialogs, driven under Xvfb against the module and cloud stand-ins. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrameMainTest {
	/**
	 * MACs of the three LAN modules and two cloud-listed devices; REMOTE2 is deleted in test 5.
	 */
	static final String HF2411 = "F0FE6B000101", HF2211 = "F0FE6B000102", EW11 = "F0FE6B000103", REMOTE = "F0FE6B000201",
			REMOTE2 = "F0FE6B000202";
	/**
	 * Every child process, destroyed and waited for in stop().
	 */
	static final List<Process> procs = new ArrayList<>();
	/**
	 * Output of the module and cloud processes, appended from other threads; tests search it for
	 * what each command reached.
	 */
	static final List<String> moduleOut = Collections.synchronizedList(new ArrayList<>()),
			cloudOut = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Firmware list that adding firmware changes; its bytes are kept so stop() can restore the
	 * file, or delete it if there was none.
	 */
	static Path dir, fwFile = Path.of("data/firmware.json");
	static byte[] fwSaved;
	/**
	 * Captured when the class loads, so stop() can put back the profile property and the resource
	 * folder.
	 */
	static String oldProf = System.getProperty("iotservice.prof"), oldRes = Resource.resFold;
	static FrameMain frame;
	static JTable table;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("ui");
		Path prof = dir.resolve("prof.properties");
		int stunPort = freePort();
		// Appends fresh free ports for the device, UDP, TCP and STUN settings; the STUN port is
		// also kept in a variable to start the STUN server on it.
		Files.writeString(prof, Files.readString(Path.of("stubs/prof.properties")) + "\nDEV_PORT=" + freePort()
				+ "\nUDP_PORT=" + freePort() + "\nTCP_PORT=" + freePort() + "\nSTUN_PORT=" + stunPort + "\n");
		System.setProperty("iotservice.prof", prof.toString());
		Prof.sharedInstance().init();
		// The customer menu lists COPYMAC and FSETTING, whose popup items test 4 expects hidden.
		Files.writeString(dir.resolve("custMenu.txt"), "# hidden here\nCOPYMAC\nFSETTING\n");
		// Resource files are now read from the temp folder that holds custMenu.txt.
		Resource.resFold = dir + "/";
		if (Files.exists(fwFile))
			fwSaved = Files.readAllBytes(fwFile);
		int mqttPort = freePort();
		// The broker's port is passed on to Cloud.java.
		procs.add(mosquitto(mqttPort));
		procs.add(TestSupport.start(cloudOut, "java", "-cp", "target/dependency/*", "stubs/Cloud.java", "" + mqttPort));
		procs.add(TestSupport.start(moduleOut, "java", "-cp", "target/dependency/*", "-Djdk.net.hosts.file=stubs/hosts", "stubs/Modules.java", prof.toString()));
		// No output list is passed, so the STUN server's lines are not kept.
		procs.add(TestSupport.start(null, "stund", "-h", "127.0.0.1", "-a", "127.0.0.2", "-p", "" + stunPort, "-o", "" + freePort()));
		assertTrue(ItfManager.sharedInstance().init());
		LoginController.login(true);
		assertTrue(DevGroupManager.getInstance().getGroupList());	// as ItfManager's login timer does
		// The frame is built and shown on the event thread; the first JTable in it is the device
		// list used by every lookup.
		edt(() -> {
			frame = new FrameMain(new Rectangle(0, 0, 1280, 800));
			frame.setVisible(true);
			table = all(frame, JTable.class).get(0);
		});
		// Allows up to 20 s per MAC for the LAN search and the cloud listing to fill the table.
		for (String mac : new String[] { HF2411, HF2211, EW11, REMOTE, REMOTE2 })
			await(() -> row(mac) >= 0, 20000);
	}

	@AfterAll
	static void stop() throws Exception {
		edt(() -> frame.dispose());
		for (Process p : procs) {
			p.destroy();
			p.waitFor();
		}
		if (oldProf == null)
			System.clearProperty("iotservice.prof");
		else
			System.setProperty("iotservice.prof", oldProf);
		Resource.resFold = oldRes;
		if (fwSaved != null)
			Files.write(fwFile, fwSaved);
		else
			Files.deleteIfExists(fwFile);
	}

	/**
	 * Runs on the event thread and waits; an exception thrown inside comes back wrapped in
	 * InvocationTargetException.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Like edt, but returns a value: the FutureTask runs on the event thread, and get rethrows its
	 * failure as ExecutionException.
	 */
	static <T> T get(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	/**
	 * Depth-first walk of the component tree, parent first; a JMenu's items come from
	 * getMenuComponents, because they sit in its popup, not among its own components.
	 */
	static <T extends Component> List<T> all(Component c, Class<T> cls) {
		List<T> found = new ArrayList<>();
		if (cls.isInstance(c))
			found.add(cls.cast(c));
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : kids)
			found.addAll(all(k, cls));
		return found;
	}

	static AbstractButton button(Component c, String text) {
		// First button whose text equals the given text, or null if none does.
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
	}

	// The shown window of the class, once it is up
	static <T extends Window> T window(Class<T> cls) {
		List<T> w = new ArrayList<>();
		// Polls every window for a showing instance; w is filled only on the pass that finds one,
		// so get(0) takes a window from that pass.
		await(() -> {
			for (Window x : Window.getWindows())
				if (cls.isInstance(x) && x.isShowing())
					w.add(cls.cast(x));
			return !w.isEmpty();
		}, 10000);
		return w.get(0);
	}

	/**
	 * Reads on the event thread; -1 means no row shows that MAC, for example after a filter or a
	 * deletion.
	 */
	static int row(String mac) {
		try {
			return get(() -> {
				for (int i = 0; i < table.getRowCount(); i++)
					if (mac.equals(table.getValueAt(i, 1)))
						return i;
				return -1;
			});
		} catch (Exception e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static Object cell(String mac, int col) throws Exception {
		int r = row(mac);
		return get(() -> table.getValueAt(r, col));
	}

	// Right-clicks the device's row and returns the popup shown
	static JPopupMenu popup(String mac) throws Exception {
		int r = row(mac);
		return get(() -> {
			Rectangle rc = table.getCellRect(r, 1, true);
			// A right-button press with popupTrigger true, at a point inside column 1, makes the
			// table show its popup; the shown popup is then the first element of the menu
			// selection path.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, rc.x + 5, rc.y + 5, 1, true, MouseEvent.BUTTON3));
			return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		});
	}

	// Clicks the item later on the event thread, as a dialog it opens may be modal
	static void click(JPopupMenu pm, String text) {
		AbstractButton b = button(pm, text);
		assertNotNull(b, text);
		SwingUtilities.invokeLater(() -> {
			// Hides the popup first, as a real click would, then clicks the item.
			pm.setVisible(false);
			b.doClick();
		});
	}

	static void addFirmware(String file) throws Exception {
		// Queued, because the add-firmware dialog may be modal; window() then waits for it to
		// show.
		SwingUtilities.invokeLater(() -> button(frame.getJMenuBar(), Lang.ADDFIRMWARE[Lang.lang]).doClick());
		JDialog dlg = window(iotservice.ui.firmware.DlgAddFirmware.class);
		edt(() -> {
			all(dlg, JTextField.class).get(0).setText("files.service.example/iot_service/" + file);
			button(dlg, Lang.SUBMIT[Lang.lang]).doClick();
			button(dlg, Lang.CONFIRM[Lang.lang]).doClick();
		});
	}

	@Test
	@Order(1)
	void tableListsLanAndCloudDevices() throws Exception {
		// Cloud-listed REMOTE shows the type in column 0, the IP in 3, the position in 4 and more
		// cloud data in 5; column 6 joins the version and the MAC with #.
		assertEquals("HF2421", cell(REMOTE, 0));
		assertEquals("203.0.113.21", cell(REMOTE, 3));
		assertEquals("China.Pudong", cell(REMOTE, 4));
		assertEquals("Workshop", cell(REMOTE, 5));
		assertEquals("127.0.0.1", cell(HF2211, 3));
		assertEquals("Local", cell(HF2211, 4));
		assertEquals("1.36#" + HF2211, cell(HF2211, 6));
	}

	@Test
	@Order(2)
	void filterFromThePopup() throws Exception {
		click(popup(HF2211), Lang.DEVTABLEFILTER[Lang.lang]);
		FrameFilter ff = window(FrameFilter.class);
		edt(() -> {
			// Surrounding spaces and lower case still match HF2411 and HF2421, leaving exactly two
			// rows.
			all(ff, JTextField.class).get(0).setText(" hf24 ");
			button(ff, Lang.FILTER[Lang.lang]).doClick();
		});
		assertTrue(row(HF2411) >= 0 && row(REMOTE) >= 0);
		assertEquals(2, (int) get(() -> table.getRowCount()));
		// Hiding the filter window brings the full list back.
		edt(() -> ff.setVisible(false));
		assertTrue(row(HF2211) >= 0);
	}

	// Exports the list from the popup, choosing the file given, and reads the CSV once it is written
	static List<String> export(Path chosen, Path csv) throws Exception {
		click(popup(HF2211), Lang.EXPORTDEVICELIST[Lang.lang]);
		List<JFileChooser> fcs = new ArrayList<>();
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					fcs.addAll(all(w, JFileChooser.class));
			return !fcs.isEmpty();
		}, 10000);
		JFileChooser fc = fcs.get(0);
		edt(() -> {
			// The export writes next to the chosen file with the extension replaced by .csv, e.g.
			// list.txt becomes list.csv.
			fc.setSelectedFile(chosen.toFile());
			fc.approveSelection();
		});
		await(() -> Files.exists(csv), 5000, "written: " + csv);
		return Files.readAllLines(csv);
	}

	@Test
	@Order(3)
	void exportCsv() throws Exception {
		List<String> lines = export(dir.resolve("list.txt"), dir.resolve("list.csv"));
		assertEquals("Device Type,MAC,Host Name,IP Address,Position,Version", lines.get(0));
		// MAC and version are written as ="..." so a spreadsheet keeps them as text.
		assertTrue(lines.contains("HF2211,=\"F0FE6B000102\",HF2211-0102,127.0.0.1,Local,=\"1.36\""), lines.toString());
		// A dot in the folder's name is no extension
		Files.createDirectories(dir.resolve("my.dir"));
		// my.dir/list gains .csv instead of having the folder's .dir part treated as its
		// extension.
		assertEquals(lines, export(dir.resolve("my.dir/list"), dir.resolve("my.dir/list.csv")));
	}

	@Test
	@Order(4)
	void customerMenuHidesItsKeysAndTheBuiltItemsAreThere() throws Exception {
		JPopupMenu pm = popup(HF2211);
		// COPYMAC and FSETTING in custMenu.txt hide these two items, while the built items stay
		// visible.
		assertFalse(button(pm, Lang.COPYDEVICEMAC[Lang.lang]).isVisible());
		assertFalse(button(pm, Lang.FSETTINGLOCAL[Lang.lang]).isVisible());
		for (String s : new String[] { Lang.REFRESH[Lang.lang], Lang.DELETESELECTDEV[Lang.lang], Lang.UPGRADEWEBSELECTED[Lang.lang], "临时工具", "批量重启" })
			assertTrue(button(pm, s).isVisible(), s);
		assertTrue(button(pm, Lang.MODBUSSETUP[Lang.lang]).isEnabled(), "HF2211 speaks Modbus");
		// Items can be absent, not just disabled: HF2211 gets no Nlog item, while HF2411 keeps
		// Modbus setup but disabled.
		assertNull(button(pm, Lang.LOADNLOG[Lang.lang]), "no Nlog on HF2211");
		edt(() -> pm.setVisible(false));
		JPopupMenu pm2 = popup(HF2411);
		assertFalse(button(pm2, Lang.MODBUSSETUP[Lang.lang]).isEnabled());
		edt(() -> pm2.setVisible(false));
	}

	@Test
	@Order(5)
	void deleteSelectedFreesTheMacInTheCloud() throws Exception {
		click(popup(REMOTE2), Lang.DELETESELECTDEV[Lang.lang]);
		await(() -> row(REMOTE2) < 0, 10000);
		assertNull(DevManager.sharedInstance().findDeviceByMac(REMOTE2));
		// Asks the cloud process directly which devices the service key still lists.
		String list = ItfHttp.doGet(ItfHttp.HTTPURL + "/device/getDeviceList",
				Map.of("serviceKey", "KEY-DEMO-0001", "pageNum", "0", "pageSize", "500"));
		assertTrue(list.contains(REMOTE) && !list.contains(REMOTE2), list);
	}

	@Test
	@Order(6)
	void deviceDialogSavesToTheModule() throws Exception {
		int r = row(HF2211);
		edt(() -> {
			table.setRowSelectionInterval(r, r);
			Rectangle rc = table.getCellRect(r, 1, true);
			// A double click (click count 2) on the selected row opens DlgDevice.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, rc.x + 5, rc.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		DlgDevice dlg = window(DlgDevice.class);
		AbstractButton save = button(dlg, Lang.SUBMIT[Lang.lang]);
		// Waits until the dialog has loaded the module's settings and enabled its submit button.
		await(() -> save.isEnabled(), 15000);
		assertTrue(get(() -> all(dlg, JLabel.class).stream().anyMatch(l -> l.getText().equals(Lang.SOCKET[Lang.lang] + ": netp, ali"))));
		List<JComboBox> combs = get(() -> all(dlg, JComboBox.class));
		// Combo 0 is the first socket's protocol, combo 1 the second socket's and combo 2 the time
		// zone, as the read-back below confirms.
		assertEquals("ALI-IOT", combs.get(1).getSelectedItem().toString());
		assertEquals("UTC+08:00", combs.get(2).getSelectedItem().toString());
		edt(() -> {
			combs.get(0).setSelectedItem("UDP-SERVER");
			all(dlg, JTextField.class).get(0).setText("1.2.4.8");
			// The time zone is selected by value; the module then stores 5:45.
			combs.get(2).setSelectedItem("5:45");
		});
		AbstractButton ali = all(dlg, JButton.class).stream().filter(b -> b.isVisible() && b.getText().startsWith("ALI-IOT")).findFirst().get();
		// Queued, as the ALI-IOT setup dialog it opens may be modal.
		SwingUtilities.invokeLater(() -> ali.doClick());
		DlgAlitHead alit = window(DlgAlitHead.class);
		edt(() -> all(alit, JTextField.class).get(0).setText("pkNew"));
		SwingUtilities.invokeLater(() -> button(alit, Lang.CONFIRM[Lang.lang]).doClick());
		await(() -> !alit.isShowing(), 5000);
		// Save runs later on the event thread and ends in a DlgAlert whose information title marks
		// success.
		SwingUtilities.invokeLater(() -> save.doClick());
		DlgAlert done = window(DlgAlert.class);
		assertEquals(Lang.INFOMATION[Lang.lang], done.getTitle());
		edt(() -> {
			done.dispose();
			dlg.dispose();
		});
		Device dev = DevManager.sharedInstance().findDeviceByMac(HF2211);
		CompletableFuture<Integer> f = new CompletableFuture<>();
		// Reads the config back from the module to check that every edit arrived, including the
		// new product key.
		dev.doGetConfig(5000, f::complete);
		assertEquals(0, f.get(10, TimeUnit.SECONDS));
		assertEquals("UDP-SERVER", dev.sockSetupList.get(0).protocol);
		assertEquals("pkNew", dev.sockSetupList.get(1).productKey);
		assertEquals("1.2.4.8", dev.sysSetup.dns);
		assertEquals("5:45", dev.sysSetup.timeZone);
	}

	@Test
	@Order(7)
	void modbusSetupWritesTheUartProtocol() throws Exception {
		click(popup(HF2211), Lang.MODBUSSETUP[Lang.lang]);
		DlgModbus dlg = window(DlgModbus.class);
		JComboBox<?> comb = all(dlg, JComboBox.class).get(0);
		await(() -> comb.isEnabled(), 15000);
		assertEquals("Modbus", get(() -> comb.getSelectedItem()));
		edt(() -> comb.setSelectedItem("Frame"));
		SwingUtilities.invokeLater(() -> button(dlg, Lang.SUBMIT[Lang.lang]).doClick());
		DlgAlert done = window(DlgAlert.class);
		assertEquals(Lang.INFOMATION[Lang.lang], done.getTitle());
		edt(() -> {
			done.dispose();
			dlg.setVisible(false);
		});
		// The module process logs each set with the MAC first; waiting for that line puts the
		// read-back after the write.
		await(() -> moduleOut.stream().anyMatch(l -> l.startsWith(HF2211 + " set config")), 5000);
		Device dev = DevManager.sharedInstance().findDeviceByMac(HF2211);
		CompletableFuture<Integer> f = new CompletableFuture<>();
		dev.doGetConfig(5000, f::complete);
		assertEquals(0, f.get(10, TimeUnit.SECONDS));
		assertEquals("Frame", dev.sysSetup.uartProto);
	}

	@Test
	@Order(8)
	void upgradeSelectedAfterAddingFirmware() throws Exception {
		// Firmware for HF2211 2.10 and EW11 1.45; test 9 relies on the EW11 entry.
		addFirmware("HF2211-APP-2.10.bin");
		addFirmware("EW11-APP-1.45.bin");
		int r = row(HF2211);
		// Once newer firmware is listed, the version cell renders 1.36 followed by the new-version
		// mark.
		assertEquals("1.36 " + Lang.NEWVERSION[Lang.lang], get(() -> ((JTextField) table.prepareRenderer(table.getCellRenderer(r, 6), r, 6)).getText()));
		click(popup(HF2211), Lang.UPGRADESELECTED[Lang.lang]);
		DlgAlert ask = window(DlgAlert.class);
		edt(() -> button(ask, Lang.CONFIRM[Lang.lang]).doClick());
		// Success is checked twice: the module logs the upgrade, then the device reports 2.10.
		await(() -> moduleOut.stream().anyMatch(l -> l.startsWith(HF2211 + " upgraded APP to 2.10")), 20000);
		await(() -> DevManager.sharedInstance().findDeviceByMac(HF2211).status.swVer.equals("2.10"), 20000);
	}

	@Test
	@Order(9)
	void upgradeAllOffersTheOutdatedTypesAndVersions() throws Exception {
		click(popup(HF2211), Lang.UPGRADEALL[Lang.lang]);
		DlgUpgradeSel dlg = window(DlgUpgradeSel.class);
		List<JComboBox> combs = get(() -> all(dlg, JComboBox.class));
		List<String> types = new ArrayList<>(), versions = new ArrayList<>();
		edt(() -> {
			for (int i = 0; i < combs.get(0).getItemCount(); i++)
				types.add((String) combs.get(0).getItemAt(i));
			combs.get(0).setSelectedItem("EW11");
			for (int i = 0; i < combs.get(1).getItemCount(); i++)
				versions.add((String) combs.get(1).getItemAt(i));
		});
		assertEquals("all", types.get(0));
		assertTrue(types.containsAll(List.of("HF2411", "HF2211", "EW11", "HF2421")), types.toString());
		// After EW11 is chosen, the version list holds only all and EW11's 1.40.
		assertEquals(List.of("all", "1.40"), versions);
		edt(() -> {
			combs.get(1).setSelectedItem("1.40");
			button(dlg, Lang.CONFIRM[Lang.lang]).doClick();
		});
		await(() -> moduleOut.stream().anyMatch(l -> l.startsWith(EW11 + " upgraded APP to 1.45")), 20000);
		// Only EW11 1.40 was chosen, so HF2411 must not have been upgraded.
		assertFalse(moduleOut.stream().anyMatch(l -> l.startsWith(HF2411 + " upgrade")));
	}

	@Test
	@Order(10)
	void loadNlogShowsTheModulesLog() throws Exception {
		click(popup(HF2411), Lang.LOADNLOG[Lang.lang]);
		DlgNLog dlg = window(DlgNLog.class);
		JTextArea txt = all(dlg, JTextArea.class).get(0);
		// The text area shows ... until the log arrives; Refresh then fetches it again, and the
		// module's log now includes the get log request.
		await(() -> !txt.getText().equals("..."), 10000);
		SwingUtilities.invokeLater(() -> button(dlg, Lang.REFRESH[Lang.lang]).doClick());
		await(() -> txt.getText().contains("get log"), 10000);
		edt(() -> dlg.setVisible(false));
	}

	@Test
	@Order(11)
	void p2pConnectShowsTheMappedAddressFromStund() throws Exception {
		click(popup(HF2411), "P2P Connect");
		DlgStunTool dlg = window(DlgStunTool.class);
		// Passes once a label shows a mapped loopback address and port reported by the STUN
		// server.
		await(() -> all(dlg, JLabel.class).stream().anyMatch(l -> l.getText().matches("127\\.0\\.0\\.1:\\d+")), 10000);
		edt(() -> dlg.setVisible(false));
	}

	@Test
	@Order(12)
	void batchAddSendsEachNewMacOnce() throws Exception {
		// Eleven online rows the program doesn't know: a batch of ten, then the last one
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 11; i++)
			rows.add(",,,,,,,,,\"F0FE6B0009" + (10 + i) + "\",,b'1',,,,1.36,,,,,,,YOUR_SERVICE_KEY");
		Path macs = Files.write(dir.resolve("mac.csv"), rows);
		// The batch add reads its MAC list from this path.
		ProfBatch.sharedInstance().macFileName = macs.toString();
		click(popup(HF2211), "批量添加设备");
		// Allows up to 40 s for both batches to finish and the closing alert to show.
		await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DlgAlert && w.isShowing()), 40000);
		DlgAlert done = window(DlgAlert.class);
		edt(() -> done.dispose());
		for (int i = 0; i < 11; i++) {
			String mac = "mac=F0FE6B0009" + (10 + i);
			// Each MAC reaches the cloud's edit endpoint exactly once, across the batch of ten and
			// the final single one.
			assertEquals(1, cloudOut.stream().filter(l -> l.contains("/device/editDeviceByUserKey") && l.contains(mac)).count(), mac);
		}
	}
}
