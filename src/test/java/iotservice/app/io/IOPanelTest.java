/*
 * Drives DevIO the way FMAppIO and its dialogs do, against IOModule processes started from
 * stubs/IOModule.java and controlled through their standard input and output. setUp shortens the
 * command timeouts, creates the device setup table, and starts one module that listens on a free
 * port; most tests connect a fresh DevIO to it and close the adapter in finally. The helpers start
 * processes, send control lines and wait for "ok" answers, search Swing component trees in tree
 * order, and run dialog actions on the event thread. Tests that need a different link start their
 * own module or socat pair, and every spawned process is destroyed in tearDown.
 */
package iotservice.app.io;

import static org.junit.jupiter.api.Assertions.*;
import static util.TestSupport.*;

import iotservice.app.io.database.DBDevIOSet;
import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.DevIOSetup;
import iotservice.app.io.dev.ui.DlgAppIOSet;
import iotservice.app.io.dev.ui.DlgReportSetup;
import iotservice.app.io.dev.ui.FMAppIO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.Lang;

/**
 * The I/O panel's jobs against the IOModule stand-in, driven as FMAppIO and its dialogs drive
 * DevIO. Needs a display (xvfb-run) and socat.
 */
class IOPanelTest {
	static Process module;	// listens; the panel connects as a TCP client
	static int modulePort;
	/**
	 * Each process gets one reader, which start creates and cmd reuses. A second reader on the
	 * same stream could consume lines the first one had already buffered.
	 */
	static Map<Process, BufferedReader> outs = new HashMap<>();
	/**
	 * Every spawned process, including socat, is recorded here so tearDown can destroy it even
	 * after a failed assertion.
	 */
	static List<Process> started = new ArrayList<>();

	@BeforeAll
	static void setUp() throws Exception {
		AppIOProf prof = AppIOProf.sharedInstance();
		// These short timeouts keep the requests that are meant to fail, such as the wrong-baud
		// reads in uartSearchFindsTheModuleRate, from slowing the run.
		prof.cmdTimeout = 2000;
		prof.cmdSearchTimeout = 800;
		DBDevIOSet.createTable();
		modulePort = freePort();
		// The "tcps" module listens on modulePort, and start returns only after the module prints
		// "ready".
		module = start("tcps", "" + modulePort);
	}

	@AfterAll
	static void tearDown() {
		started.forEach(Process::destroy);
	}

	@Test
	void tcpClientReadsSetupInputsAndCountsThatWrap() throws Exception {
		// Inputs are set before the panel connects: DI 3 on, AI 2 at 12345, counter 1 at 65535.
		cmd(module, "di 3 1");
		cmd(module, "ai 2 12345");
		cmd(module, "count 1 65535");
		DevIO d = client("Modbus TCP");
		// Set to 5, the interval covers one refresh round; updateCountSaveList applies it to
		// CountSaveList before any counts are read.
		d.devIoSetup.DICountIntervalList[0] = 5;	// one refresh round
		d.updateCountSaveList();
		try {
			assertTrue(d.doGetSetupAll(false));
			assertEquals(103, d.version);
			assertEquals(1, d.modbusDevId);
			assertEquals(9600, d.baudrate);
			assertFalse(d.diReportEn);
			assertTrue(d.doGetDigital(false));
			// DI 3 from the control line appears at index 2, because DIList is zero-based.
			assertArrayEquals(new boolean[] { false, false, true, false, false, false, false, false }, d.DIList);
			assertTrue(d.doGetAIAll());
			assertEquals(12345, d.AIList[1]);
			assertTrue(d.doGetCounts());
			assertEquals(65535, d.DICountList[0]);
			// The 16-bit counter wraps. 65535 plus 3 pulses gives 65538, which the module reports
			// as 2, while CountSaveList[0] accumulates the 3 real pulses.
			cmd(module, "pulse 1 3");
			assertTrue(d.doGetCounts());
			assertEquals(2, d.DICountList[0]);
			assertEquals(3, d.CountSaveList[0].All());
		} finally {
			d.adapt.close();
		}
	}

	@Test
	void relaysSwitchOneAndAll() throws Exception {
		DevIO d = client("Modbus RTU");
		try {
			// Coil 17 is the second relay: it maps to DOList[1] and to position 2 of the module's
			// relay string "01000000".
			assertTrue(d.doSetDO(17, true));
			assertTrue(d.DOList[1]);
			assertTrue(cmd(module, "state").contains("relay=01000000"));
			assertTrue(d.doSetDO(17, false));
			assertFalse(d.DOList[1]);
			// The single-argument form takes a bitmask for all eight relays, so 255 switches them
			// all on and 0 switches them all off.
			assertTrue(d.doSetDO(255));
			assertTrue(cmd(module, "state").contains("relay=11111111"));
			assertTrue(d.doSetDO(0));
			assertTrue(cmd(module, "state").contains("relay=00000000"));
			// Passing true reads the outputs back from the module, which checks DOList against the
			// real state instead of the values last written.
			assertTrue(d.doGetDigital(true));
			assertArrayEquals(new boolean[8], d.DOList);
		} finally {
			d.adapt.close();
		}
	}

	@Test
	void diReportsThatArriveTogetherAllShow() throws Exception {
		String off = "di 1 0\ndi 2 0\ndi 3 0\ndi 6 0";
		// Each control line gets its own "ok" answer, so cmd reads four answers here.
		cmd(module, off);
		DevIO d = client("Modbus TCP");
		try {
			assertTrue(d.doSetDevIdReportEn(true, 1));
			cmd(module, off.replace(" 0", " 1"));	// four reports in one burst
			await(() -> d.DIList[0] && d.DIList[1] && d.DIList[2] && d.DIList[5], 3000);
		} finally {
			// Reporting is switched off and the inputs reset in finally, so later tests that share
			// this module start with reports disabled and inputs at 0.
			d.doSetDevIdReportEn(false, 1);
			cmd(module, off);
			d.adapt.close();
		}
	}

	@Test
	void aiFormulaIsShownConvertedWithinMinMax() throws Exception {
		// The raw values are in thousandths of the unit, so 12000, 25000 and 2000 display as
		// 12.00, 25.00 and 2.00.
		cmd(module, "ai 1 12000");
		cmd(module, "ai 2 25000");
		cmd(module, "ai 3 2000");
		DevIO d = client("Modbus TCP");
		for(int i = 0; i < 3; i++) {
			DevIOSetup.AISetup ai = d.devIoSetup.AISetupList[i] = new DevIOSetup.AISetup();
			ai.unitInput = "mA";
			ai.minVal = 4;
			ai.maxVal = 20;
			ai.formula = "(AI-MIN)/(MAX-MIN)*100";
			ai.unitConvert = "%";
		}
		// The view is built only after the AI setup is in place, so updateView formats every row
		// with the formula.
		FMAppIO fm = fm(d);
		try {
			assertTrue(d.doGetAIAll());
			// updateView runs on the event thread, and invokeAndWait makes the table filled before
			// getValueAt is called.
			SwingUtilities.invokeAndWait(fm::updateView);
			// Table 1 in tree order is the AI table. Column 1 holds the raw value, column 3 the
			// converted value and column 4 the converted unit.
			JTable t = find(fm.getContentPane(), JTable.class).get(1);
			assertEquals("12.00", t.getValueAt(0, 1));
			// (12 − 4) / (20 − 4) × 100 = 50.00. AI 2 at 25.00 is above max 20, so it shows "MAX";
			// AI 3 at 2.00 is below min 4, so it shows "MIN".
			assertEquals("50.00", t.getValueAt(0, 3));
			assertEquals("%", t.getValueAt(0, 4));
			assertEquals("MAX", t.getValueAt(1, 3));
			assertEquals("2.00", t.getValueAt(2, 1));
			assertEquals("MIN", t.getValueAt(2, 3));
		} finally {
			d.adapt.close();
		}
	}

	@Test
	void setupIsSavedAndReloadedByMac() throws Exception {
		String mac = "02:10:20:30:40:50";
		// The value changes with the clock, so a record left by an earlier run is unlikely to
		// match by chance.
		int refresh = 2 + (int)(System.nanoTime() % 5);	// differs from run to run
		DevIO d = new DevIO();
		d.setDevMac(mac);
		DlgAppIOSet[] dlg = new DlgAppIOSet[1];
		// Building the dialog, editing its fields and clicking submit all happen in one
		// event-thread task, so the submit sees every edit.
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = new DlgAppIOSet(new java.awt.Rectangle(0, 0, 800, 600), d.devIoSetup, d);
			find(dlg[0].getContentPane(), JTextField.class).get(0).setText("" + refresh);
			List<JTable> tables = find(dlg[0].getContentPane(), JTable.class);
			// In table 0, row 0 is counter 1: column 1 is its count interval and column 2 its
			// initial count. In table 1, row 1 is AI 2.
			tables.get(0).setValueAt("" + 10 * refresh, 0, 1);
			tables.get(0).setValueAt("7", 0, 2);
			tables.get(1).setValueAt("V", 1, 1);
			tables.get(1).setValueAt("10", 1, 3);
			tables.get(1).setValueAt("AI*10", 1, 4);
			tables.get(1).setValueAt("bar", 1, 5);
			button(dlg[0].getContentPane(), Lang.SUBMIT[0]).doClick();
		});
		assertEquals(refresh, d.devIoSetup.refreshTimer);
		// The submit also rebuilds CountSaveList on this DevIO, not only the stored setup.
		assertNotNull(d.CountSaveList[0]);

		DevIO again = new DevIO();
		// The same MAC written with dashes must find the record saved under the colon form.
		again.setDevMac("02-10-20-30-40-50");
		DevIOSetup s = again.devIoSetup;
		assertEquals(refresh, s.refreshTimer);
		assertEquals(10 * refresh, s.DICountIntervalList[0]);
		assertEquals(7, s.DICountInitList[0]);
		assertEquals("V", s.AISetupList[1].unitInput);
		assertEquals(10.0, s.AISetupList[1].maxVal);
		assertEquals("AI*10", s.AISetupList[1].formula);
		assertEquals("bar", s.AISetupList[1].unitConvert);
		// AI 1 was not edited, so it keeps "mA".
		assertEquals("mA", s.AISetupList[0].unitInput);
	}

	@Test
	void tcpServerInitThenReportSetupIsWritten() throws Exception {
		int port = freePort();
		DevIO d = new DevIO();
		// autoRefresh is turned off before the view is built, and initData is called by the test.
		d.autoRefresh = false;
		FMAppIO fm = fm(d);
		// The protocol must be set before setAdaptTCPServer, in the same order startWithTcps uses.
		d.protocol = "Modbus RTU";	// as startWithTcps
		d.setAdaptTCPServer(port);
		// The "tcpc" module connects to the port the panel now listens on, and start does not wait
		// for a "ready" line in this mode.
		Process m = start("tcpc", "127.0.0.1", "" + port);
		try {
			cmd(m, "count 4 321");
			d.initData();
			// initData must read both the version and counter 4's preset 321 before the dialog is
			// opened.
			await(() -> d.version == 103 && d.DICountList[3] == 321, 20000);
			Thread.sleep(500);	// initData's worker ends with Waiting.hideView, which would cancel a view started before

			DlgReportSetup[] dlg = new DlgReportSetup[1];
			SwingUtilities.invokeAndWait(() -> dlg[0] = new DlgReportSetup(fm.getBounds(), d));
			Container c = dlg[0].getContentPane();
			List<JTextField> f = find(c, JTextField.class);
			List<JButton> submit = new ArrayList<>();
			// The dialog's four Submit buttons, in tree order, are report enable and device id,
			// baud and report address, AI report intervals, and counter initial values.
			for(JButton b : find(c, JButton.class)) if(Lang.SUBMIT[0].equals(b.getText())) submit.add(b);
			submit(c, submit.get(0), () -> {
				find(c, JCheckBox.class).get(0).setSelected(true);
				f.get(0).setText("7");
			});
			submit(c, submit.get(1), () -> {
				find(c, JComboBox.class).get(0).setSelectedItem(38400);
				f.get(1).setText("9");
			});
			submit(c, submit.get(2), () -> f.get(3).setText("3600"));
			// Field 4 + 2 is the initial-value field for counter 3. Counter 4, preset to 321,
			// reads 0 afterwards, which shows this group writes every counter field, including the
			// empty ones.
			submit(c, submit.get(3), () -> f.get(4 + 2).setText("500"));
			// The module's own state confirms the first three groups reached the device, not just
			// the panel's fields.
			assertTrue(cmd(m, "state").contains("id=7 reportEn=1 baud=38400 reportAddr=9 ai1=0 ai2=3600"));

			assertTrue(d.doGetSetupAll(false));
			assertEquals(7, d.modbusDevId);
			assertTrue(d.diReportEn);
			assertEquals(38400, d.baudrate);
			assertEquals(9, d.reportAddr);
			assertEquals(3600, d.ai2ReportInterval);
			assertTrue(d.doGetCounts());
			assertEquals(500, d.DICountList[2]);
			assertEquals(0, d.DICountList[3]);
			// With reports on, a DI change arrives unasked at the report address.
			cmd(m, "di 1 1");
			await(() -> d.DIList[0], 3000);
		} finally {
			d.adapt.close();
		}
	}

	@Test
	void uartSearchFindsTheModuleRate() throws Exception {
		Path dir = Files.createTempDirectory("iopty");
		String x0 = dir + "/x0", x1 = dir + "/x1";
		// socat links two raw ptys as x0 and x1. The test waits for both links to exist before the
		// module opens x1 and the panel opens x0.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + x0, "pty,raw,echo=0,link=" + x1).start();
		started.add(socat);
		await(() -> new File(x0).exists() && new File(x1).exists(), 5000);
		Process m = start("uart", x1, x0);
		DevIO d = new DevIO();
		d.autoRefresh = false;
		fm(d);
		d.setAdaptUART(x0, 115200, 8, 1, "None");
		try {
			assertTrue(d.isConnect());
			assertFalse(d.doGetSetupAll(false));	// the module runs at 9600
			d.doSearch(null);	// without a callback too, the search stops at the rate that answers
			// The search has ended once no thread's stack still shows doSearch. Waiting for
			// baudrate alone could let the next request collide with a search still in progress.
			await(() -> d.baudrate == 9600 && Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("doSearch")), 20000);
			assertTrue(d.doGetSetupAll(false));
			// With a callback, search waits until the callback gives true or false, failing after
			// 20 seconds.
			assertTrue(search(d));
			assertEquals(9600, d.baudrate);
			assertTrue(d.doGetSetupAll(false));
			assertEquals(103, d.version);

			// The module takes a new rate after its reply; the panel follows as DlgReportSetup does.
			assertTrue(d.doSetBaudReportAddr(19200, 0));
			// The module has already switched to 19200 while the panel still sends at 9600, so
			// this read is expected to fail.
			assertFalse(d.doGetVersion());
			// doChangeBaud returns 0 when the panel's serial port has switched rates.
			assertEquals(0, d.adapt.doChangeBaud(19200));
			assertTrue(d.doGetVersion());

			m.destroy();
			m.waitFor();
			// With the module gone, the search finds no rate and must leave baudrate at the 19200
			// set here.
			d.baudrate = 19200;
			assertFalse(search(d));
			assertEquals(19200, d.baudrate);
		} finally {
			d.adapt.close();
			socat.destroy();
		}
	}

	@Test
	void closingTheViewEndsTheLinkAndTimers() throws Exception {
		// Threads are snapshotted before DevIO is created, so only the two "Timer-" threads that
		// DevIO starts are counted, not timers left over from earlier tests.
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		DevIO d = new DevIO();
		List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
		timers.removeIf(t -> old.contains(t) || !t.getName().startsWith("Timer-"));
		assertEquals(2, timers.size());
		FMAppIO fm = fm(d);
		d.protocol = "Modbus RTU";
		d.setAdaptTCPClient("127.0.0.1", modulePort, 0);
		assertTrue(d.doGetVersion());
		// The window-closing event alone must end both the link and the timer threads; dispose is
		// never called directly.
		close(fm);
		await(() -> !d.isConnect() && timers.stream().noneMatch(Thread::isAlive), 5000);
	}

	@Test
	void tcpClientArgumentsOpenOneView() throws Exception {
		// main1 runs on its own thread because it returns only after its view closes. A join
		// timeout therefore means a second view opened.
		Thread main = new Thread(() -> AppIOMain.main1(new String[] { "TCPC", "127.0.0.1", "" + modulePort, "0" }));
		main.start();
		try {
			await(() -> shownViews().size() == 1, 20000);
			close(shownViews().get(0));
			main.join(5000);
			assertFalse(main.isAlive(), "a second view opened");
		} finally {
			for(Window w : shownViews()) close(w);
			AppIOProf.sharedInstance().cmdTimeout = 2000;	// main1 read the profile anew
			AppIOProf.sharedInstance().cmdSearchTimeout = 800;
		}
	}

	/** As the window's close button does */
	static void close(Window w) throws Exception {
		// The event is dispatched on the event thread, and invokeAndWait returns only after the
		// close handlers have run.
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	static List<Window> shownViews() {
		List<Window> list = new ArrayList<>(List.of(Window.getWindows()));
		// Window.getWindows can still list windows that are disposed, so only FMAppIO windows that
		// are currently showing are counted.
		list.removeIf(w -> !(w instanceof FMAppIO) || !w.isShowing());
		return list;
	}

	@Test
	void ioProfileIsSavedWhereItIsRead() throws Exception {
		AppIOProf p = AppIOProf.sharedInstance();
		// The shipped profile is read into memory and written back in finally, in case save writes
		// to it.
		Path home = Files.createTempDirectory("home"), shipped = Path.of("res/appIoMain/prof.properties").toAbsolutePath();
		byte[] kept = Files.readAllBytes(shipped);
		Files.createDirectories(home.resolve("res/appIoMain"));
		// The home copy starts with CMD_TIMEOUT=4321. Reading back 1234 therefore proves that save
		// and init used the same file.
		Files.writeString(home.resolve("res/appIoMain/prof.properties"), "CMD_TIMEOUT=4321\n");
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());	// started from elsewhere with its work home
		try {
			p.cmdTimeout = 1234;
			p.save();
			p.init();
			assertEquals(1234, p.cmdTimeout);
		} finally {
			System.setProperty("user.dir", dir);
			Files.write(shipped, kept);
			p.cmdTimeout = 2000;
			p.cmdSearchTimeout = 800;
		}
	}

	//------------------------------------------------------------------------------------
	static boolean search(DevIO d) throws Exception {
		CompletableFuture<Boolean> found = new CompletableFuture<>();
		// The future completes with whatever boolean the search hands to its callback.
		d.doSearch(found::complete);
		return found.get(20, TimeUnit.SECONDS);
	}

	static DevIO client(String protocol) throws Exception {
		DevIO d = new DevIO();
		// autoRefresh is turned off and the view is built before the link opens.
		d.autoRefresh = false;
		fm(d);
		d.protocol = protocol;
		d.setAdaptTCPClient("127.0.0.1", modulePort, 0);
		assertTrue(d.isConnect());
		return d;
	}

	static FMAppIO fm(DevIO d) throws Exception {
		FMAppIO[] fm = new FMAppIO[1];
		// A one-element array holds the result, because the lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> fm[0] = new FMAppIO(d));
		return fm[0];
	}

	/** Fills a DlgReportSetup group, presses its submit and waits for the group's result. */
	static void submit(Container c, JButton btn, Runnable fill) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fill.run();
			btn.doClick();
		});
		JLabel[] state = new JLabel[1];
		// The wait is over when any label ends in ": OK" or in the retry alert text. The assertion
		// that follows then reports that label's text if the group failed.
		await(() -> {
			for(JLabel l : find(c, JLabel.class)) {
				if(l.getText().endsWith(": OK") || l.getText().endsWith(Lang.ALERTDOAGAIN[0])) state[0] = l;
			}
			return state[0] != null;
		}, 15000);
		assertTrue(state[0].getText().endsWith(": OK"), state[0].getText());
		// The label is cleared so that the next group's wait cannot match this group's result.
		SwingUtilities.invokeAndWait(() -> state[0].setText(""));
	}

	static JButton button(Container c, String text) {
		for(JButton b : find(c, JButton.class)) if(text.equals(b.getText())) return b;
		// If no button has exactly this text, the test fails with an AssertionError that names the
		// text.
		throw new AssertionError("no button " + text);
	}

	/**
	 * The search is depth-first, so indexes such as get(1) depend on the order in which the panel
	 * adds its components.
	 */
	static <T> List<T> find(Container c, Class<T> cls) {
		List<T> list = new ArrayList<>();
		for(Component k : c.getComponents()) {
			if(cls.isInstance(k)) list.add(cls.cast(k));
			if(k instanceof Container) list.addAll(find((Container)k, cls));
		}
		return list;
	}

	/** Starts the stand-in (still inputs) and waits for it to be up (tcpc: connected). */
	static Process start(String... args) throws Exception {
		// The module runs as a single-file source program on this test's JVM, with the test
		// dependencies on the classpath.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/dependency/*", "stubs/IOModule.java"));
		cmd.addAll(List.of(args));
		cmd.add("tick=0");
		// Standard error is discarded so a full pipe can never stall the module.
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		started.add(p);
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		outs.put(p, r);
		if(!args[0].equals("tcpc")) {
			String line;
			// Lines before "ready" are skipped. A null line means the process ended first, which
			// fails the assertion.
			while((line = r.readLine()) != null && !line.equals("ready")) { }
			assertNotNull(line, "stand-in did not start");
		}
		return p;
	}

	/** Control lines to the stand-in, in one write; returns the last "ok <state>" answer. */
	static String cmd(Process p, String lines) throws Exception {
		// A fresh writer is made each time and never closed, because closing it would close the
		// module's standard input.
		Writer w = new java.io.OutputStreamWriter(p.getOutputStream());
		w.write(lines + "\n");
		w.flush();
		String ans = null;
		// One "ok" answer is read per line sent, and any other lines in between are skipped. For
		// the four-line string in diReportsThatArriveTogetherAllShow, this reads four answers and
		// returns the last.
		for(String line : lines.split("\n")) {
			while((ans = outs.get(p).readLine()) != null && !ans.startsWith("ok")) { }
			assertNotNull(ans, line);
		}
		return ans;
	}
}
