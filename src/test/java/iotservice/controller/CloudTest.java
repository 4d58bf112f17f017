/*
 * Runs ordered tests against a cloud process from stubs/Cloud.java and an MQTT broker on a free
 * port. The program reads a temporary copy of stubs/prof.properties, chosen through the
 * iotservice.prof property. start launches both processes, waits for the cloud's "ready" line,
 * then prints its later output from a daemon thread. control writes lines such as "online <mac> 0"
 * to the cloud's input, which make it push status changes. The order matters because login fills
 * DevManager and the group list that later tests use. stop ends the processes and restores the
 * property and data/firmware.json.
 */
package iotservice.controller;

import static org.junit.jupiter.api.Assertions.*;
import static util.TestSupport.*;

import iotservice.IOTService;
import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.device.group.DevGroup;
import iotservice.device.group.DevGroupManager;
import iotservice.itf.IOTBridgeHelper;
import iotservice.itf.ItfHttp;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;
import iotservice.ui.DlgAlert;
import iotservice.ui.firmware.DlgAddFirmware;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import util.Lang;

// Login, device sync, pushes and firmware against the cloud stand-in and a real mosquitto
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CloudTest {
	static Process mosquitto, cloud;
	static OutputStream control;
	static File prof, fwFile = new File("data/firmware.json");
	static byte[] fwSaved;
	/**
	 * Read when the class loads, before start replaces the property, so stop can restore it.
	 */
	static String oldProf = System.getProperty("iotservice.prof");

	static void control(String line) throws Exception {
		// Flushed at once, so the cloud acts on each line before the test begins waiting.
		control.write((line + "\n").getBytes());
		control.flush();
	}

	@BeforeAll
	static void start() throws Exception {
		prof = File.createTempFile("prof", ".properties");
		Files.copy(new File("stubs/prof.properties").toPath(), prof.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("iotservice.prof", prof.getPath());
		// Prof rereads its settings so that they come from the copied file.
		Prof.sharedInstance().init();
		if (fwFile.exists())
			fwSaved = Files.readAllBytes(fwFile.toPath());
		// DlgAddFirmware is later given this rectangle as its bounds.
		IOTService.screenBound = new Rectangle(0, 0, 1024, 768);
		int mqttPort = freePort();
		mosquitto = mosquitto(mqttPort);
		cloud = new ProcessBuilder("java", "-cp", "target/dependency/*", "stubs/Cloud.java", "" + mqttPort)
				.redirectErrorStream(true).start();
		control = cloud.getOutputStream();
		BufferedReader out = new BufferedReader(new InputStreamReader(cloud.getInputStream()));
		assertEquals("ready", out.readLine());
		// The drain thread keeps the cloud's output pipe from filling up. It is a daemon thread,
		// so it never keeps the JVM alive.
		Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("cloud: " + l)));
		drain.setDaemon(true);
		drain.start();
		assertTrue(ItfManager.sharedInstance().init(), "program ports free");
	}

	@AfterAll
	static void stop() throws Exception {
		for (Process p : new Process[] { cloud, mosquitto })
			if (p != null) {
				p.destroy();
				// The test waits for each process to exit, so its ports are released when the
				// class finishes.
				p.waitFor();
			}
		if (oldProf == null)
			System.clearProperty("iotservice.prof");
		else
			System.setProperty("iotservice.prof", oldProf);
		prof.delete();
		if (fwSaved != null)
			Files.write(fwFile.toPath(), fwSaved);
		else
			fwFile.delete();
	}

	@Test
	@Order(2)
	void wrongKeyOpensTheAlert() throws Exception {
		Prof p = Prof.sharedInstance();
		p.iotServId = "KEY-WRONG";
		try {
			// login(true) runs with the wrong key, and the right key is restored in finally, so
			// later tests are not affected by the failure.
			LoginController.login(true);
		} finally {
			p.iotServId = "KEY-DEMO-0001";
		}
		// The alert appears asynchronously, so the test polls for it instead of checking right
		// after login.
		await(() -> alert() != null, 10000, "login alert shown");
		assertEquals(Lang.INFOMATION[Lang.lang], alert().getTitle());
		alert().dispose();
	}

	static DlgAlert alert() {
		for (Window w : Window.getWindows())
			if (w instanceof DlgAlert && w.isVisible())
				return (DlgAlert) w;
		return null;
	}

	@Test
	@Order(1)
	void loginReadsTheDeviceListWithLocations() throws Exception {
		LoginController.login(true);
		ItfManager itfMan = ItfManager.sharedInstance();
		assertTrue(itfMan.remoteConnected);
		assertFalse(itfMan.protoSID.isEmpty());
		assertTrue(IOTBridgeHelper.hasGetDevVersion);
		// The profile is reread from file, so the serial-id check proves the value was saved, not
		// just held in memory.
		Prof.sharedInstance().init();
		assertTrue(Prof.sharedInstance().iotSerialId.startsWith("SN-0001-"), "serial id saved");

		DevManager devMan = DevManager.sharedInstance();
		Device d2 = devMan.findDeviceByMac("F0FE6B000202");
		assertEquals("Remote", d2.status.position);
		assertEquals("EW11", d2.status.productID);
		assertEquals("Germany.Bavaria", d2.location_en);
		assertEquals("德国.巴伐利亚", d2.location_cn);
		assertFalse(devMan.findDeviceByMac("F0FE6B000203").isOnline);
		assertNull(devMan.findDeviceByMac("F0FE6B000302"), "another service's device");
	}

	@Test
	@Order(3)
	void mqttPushChangesAndAddsDevices() throws Exception {
		DevManager devMan = DevManager.sharedInstance();
		control("online F0FE6B000202 0");
		await(() -> !devMan.findDeviceByMac("F0FE6B000202").isOnline, 10000, "offline by MQTT");
		control("online F0FE6B000202 1");
		await(() -> devMan.findDeviceByMac("F0FE6B000202").isOnline, 10000, "online by MQTT");
		// The device is removed locally first, so it can only reappear if the push adds it.
		devMan.removeDeviceByMac("F0FE6B000203");
		control("online F0FE6B000203 1");
		await(() -> devMan.findDeviceByMac("F0FE6B000203") != null, 10000, "added by MQTT");
		assertFalse(devMan.findDeviceByMac("F0FE6B000203").isLocal);
	}

	@Test
	@Order(4)
	void addThenDeleteMac() throws Exception {
		List<int[]> got = new ArrayList<>();
		ArrayList<String> macs = new ArrayList<>(List.of("F0FE6B000301"));
		IOTBridgeHelper.doAddDevice(macs, (state, cid, pl) -> got.add(new int[] { state, cid }));
		// The first callback gives state 0 and cid 20015.
		assertArrayEquals(new int[] { 0, 20015 }, got.get(0));
		Device d = DevManager.sharedInstance().findDeviceByMac("F0FE6B000301");
		assertEquals("EG46", d.status.productID);
		assertNotNull(cloudDev("F0FE6B000301"));
		DeviceController.delDevice("F0FE6B000301");
		assertNull(cloudDev("F0FE6B000301"));
	}

	// The device as the cloud lists it for this service, or null
	static JSONObject cloudDev(String mac) {
		// A single page of up to 500 devices is requested, using the service key the tests log in
		// with.
		JSONArray arr = new JSONObject(ItfHttp.doGet(ItfHttp.HTTPURL + "/device/getDeviceList",
				Map.of("serviceKey", "KEY-DEMO-0001", "pageNum", "0", "pageSize", "500"))).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++)
			if (arr.getJSONObject(i).getString("DevMac").equals(mac))
				return arr.getJSONObject(i);
		return null;
	}

	@Test
	@Order(5)
	void firmwareLookupSaveAndReload() throws Exception {
		for (String ver : new String[] { "1.70", "1.65" }) {
			// Each version goes through the whole dialog: URL, submit, MD5 shown, then confirm.
			DlgAddFirmware dlg = new DlgAddFirmware(IOTService.screenBound, "");
			List<Component> all = new ArrayList<>();
			walk(dlg.getContentPane(), all);
			JTextField url = (JTextField) all.stream().filter(c -> c instanceof JTextField).findFirst().get();
			url.setText("files.service.example/iot_service/HF2421-APP-" + ver + ".bin");
			button(all, Lang.SUBMIT[Lang.lang]).doClick();
			// After submit, the dialog must show a 32-character lowercase hex MD5 in one of its
			// fields.
			assertTrue(all.stream().anyMatch(c -> c instanceof JTextField && ((JTextField) c).getText().matches("[0-9a-f]{32}")), "md5 shown");
			button(all, Lang.CONFIRM[Lang.lang]).doClick();
			assertTrue(dlg.confirmed);
			dlg.dispose();
		}
		var f = FirmwareInfoManag.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the singleton makes sharedIntance load the list again from the file, so these
		// checks read saved data, not cached data.
		f.set(null, null);
		var fi = FirmwareInfoManag.sharedIntance().getNewest("HF2421", "APP");
		// Of the two versions added, 1.70 is the newest.
		assertEquals("1.70", fi.version);
		assertEquals("http://files.service.example/iot_service/HF2421-APP-1.70.bin", fi.url);
		assertNull(FirmwareInfoManag.sharedIntance().getNewest("HF2421", "Web"));
	}

	static void walk(Container c, List<Component> all) {
		for (Component x : c.getComponents()) {
			all.add(x);
			if (x instanceof Container)
				walk((Container) x, all);
		}
	}

	static AbstractButton button(List<Component> all, String text) {
		// Without a matching button, get throws NoSuchElementException and fails the test.
		return (AbstractButton) all.stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				.findFirst().get();
	}

	@Test
	@Order(6)
	void groupsOverHttp() throws Exception {
		DevGroupManager gm = DevGroupManager.getInstance();
		// Set by hand to 0 so addGroup must refuse before the list has been loaded.
		IOTBridgeHelper.hasGetGroupList = 0;
		assertFalse(gm.addGroup("Lab", "bench"), "refused before the list is loaded");
		assertTrue(gm.getGroupList());
		// The test sets the flag itself after getGroupList returns.
		IOTBridgeHelper.hasGetGroupList = 1;
		assertEquals("Workshop", gm.getGroupName(101));
		assertTrue(gm.addGroup("Lab", "bench"));
		DevGroup lab = gm.findGroupByName("Lab");
		assertEquals("bench", lab.getDescript());
		assertTrue(gm.editGroup("Lab 2", "bench 2", lab.getGid()));
		// The raw response text is searched for the name, so it also confirms the edit reached the
		// cloud.
		assertTrue(cloudGroups().contains("Lab 2"));
		assertTrue(gm.delGroup(lab.getServId(), lab.getGid(), lab.getGservKey()));
		assertNull(gm.findGroupByName("Lab"));
		assertFalse(cloudGroups().contains("Lab 2"));
	}

	static String cloudGroups() {
		return ItfHttp.doGet(ItfHttp.HTTPURL + "/servGroup/findAllByServicKey", Map.of("servicKey", "KEY-DEMO-0001"));
	}

	@Test
	@Order(7)
	void groupsOverTheRelay() throws Exception {
		DevGroupManager gm = DevGroupManager.getInstance();
		DevManager devMan = DevManager.sharedInstance();
		// Thread-safe list, because the callbacks can arrive on other threads.
		List<Boolean> done = new java.util.concurrent.CopyOnWriteArrayList<>();
		gm.doEditGroup(102L, "GK-102-9E41", "Store", "Gate readers", done::add);
		// The new name is checked right after the call returns, without waiting.
		assertEquals("Store", gm.findByGid(102).getGname());
		gm.doAddToGroup(102, List.of("F0FE6B000202"), done::add);
		await(() -> devMan.findDeviceByMac("F0FE6B000202").groupId == 102, 10000, "added to group");
		assertEquals(102, cloudDev("F0FE6B000202").getLong("groupId"));
		gm.doDelFromGroup(102, List.of("F0FE6B000202"), done::add);
		await(() -> devMan.findDeviceByMac("F0FE6B000202").groupId == 0, 10000, "removed from group");
		gm.doRecreateGroup("Store", done::add);
		// Four callbacks so far: edit, add, remove and recreate.
		await(() -> done.size() == 4, 10000, "recreated");
		String key = gm.findGroupByName("Store").getGservKey();
		// Recreating the group gives it a new key that the cloud lists.
		assertNotEquals("GK-102-9E41", key);
		assertTrue(cloudGroups().contains(key));
		gm.doDelGroup(key, done::add);
		await(() -> gm.findByServKey(key) == null, 10000, "deleted");
		assertFalse(cloudGroups().contains(key));
		// Five successes, counting the delete.
		assertEquals(List.of(true, true, true, true, true), done);
	}

	@Test
	@Order(8)
	void groupRequestsTheCloudRefusesReportFailure() throws Exception {
		DevGroupManager gm = DevGroupManager.getInstance();
		Device dev = DevManager.sharedInstance().findDeviceByMac("F0FE6B000201");
		List<Boolean> done = new java.util.concurrent.CopyOnWriteArrayList<>();
		// no group 999 in the cloud: the device stays in its group 101
		gm.doAddToGroup(999, List.of("F0FE6B000201"), done::add);
		gm.doDelFromGroup(999, List.of("F0FE6B000201"), done::add);
		// a group whose key the cloud doesn't know
		gm.addGroup(999, "GK-999-0000", "Ghost", "", 1);
		gm.doRecreateGroup("Ghost", done::add);
		gm.doDelGroup("GK-999-0000", done::add);
		await(() -> done.size() == 4, 10000, "answered");
		assertEquals(List.of(false, false, false, false), done);
		assertEquals(101, dev.groupId);
		// The local group is removed so it does not remain in the manager.
		gm.delGroup(999);
	}

	@Test
	@Order(9)
	void udpPushUpdatesDevices() throws Exception {
		// After login(false), the same online control lines must reach the device list over UDP.
		LoginController.login(false);
		DevManager devMan = DevManager.sharedInstance();
		control("online F0FE6B000201 0");
		await(() -> !devMan.findDeviceByMac("F0FE6B000201").isOnline, 10000, "offline by UDP");
		control("online F0FE6B000201 1");
		await(() -> devMan.findDeviceByMac("F0FE6B000201").isOnline, 10000, "online by UDP");
	}
}
