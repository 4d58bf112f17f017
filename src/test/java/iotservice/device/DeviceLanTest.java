/*
 * Exercises the device layer over the LAN and the relay link. start() copies the shared profile to
 * a temp file, points the iotservice.prof property at it and moves the mail port to a free one. It
 * then launches an SMTP server and the Modules.java process, and initializes ItfManager and
 * DevManager. Tests wait for modules through find and dev, issue device commands through run, and
 * check the fields the callbacks filled in. The relay tests speak the 16-byte framed TCP protocol
 * built by frame directly to the service's TCP port. All tests share the one Prof, the module
 * process and the collected mail lines.
 */
package iotservice.device;

import static org.junit.jupiter.api.Assertions.*;
import static util.TestSupport.*;

import com.sun.net.httpserver.HttpServer;
import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.jcmd.JcmdCB;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.jupiter.api.*;

import util.TestSupport;

/** The LAN part against the module stand-in (stubs/Modules.java) and an SMTP server. */
class DeviceLanTest {
	/**
	 * MACs the module process answers for; every lookup in the tests goes by these exact strings.
	 */
	static final String HF2411 = "F0FE6B000101", HF2211 = "F0FE6B000102", EW11 = "F0FE6B000103";
	/**
	 * Child processes owned by the class; stop() destroys both.
	 */
	static Process modules, smtp;
	/**
	 * Lines printed by the SMTP process, appended from another thread, hence the synchronized
	 * list; the offline test searches it for the notice.
	 */
	static final List<String> mail = Collections.synchronizedList(new ArrayList<>());
	static Prof prof;

	@BeforeAll
	static void start() throws Exception {
		// A temp copy keeps stubs/prof.properties unchanged, since Prof.save writes back to
		// whatever file the property names.
		Path p = Files.createTempFile("prof", ".properties");
		Files.copy(Path.of("stubs/prof.properties"), p, StandardCopyOption.REPLACE_EXISTING);
		// Must be set before Prof.sharedInstance().init() reads the profile path.
		System.setProperty("iotservice.prof", p.toString());
		prof = Prof.sharedInstance();
		prof.init();
		// Set after init, so only the in-memory value changes and the profile file keeps its old
		// port.
		prof.mailPort = freePort();	// the profile's SMTP port may be another run's
		// -u keeps the server's output unbuffered, so mail lines reach the list as they arrive.
		smtp = TestSupport.start(mail, "/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + prof.mailPort);
		// The module process gets the same profile path, and jdk.net.hosts.file makes its name
		// lookups resolve from stubs/hosts.
		modules = TestSupport.start(new ArrayList<>(), "java", "-cp", "target/dependency/*", "-Djdk.net.hosts.file=stubs/hosts",
				"stubs/Modules.java", p.toString());
		// ItfManager is initialized before DevManager.sharedInstance() creates the manager, and a
		// false return fails the whole class here.
		assertTrue(ItfManager.sharedInstance().init());
		DevManager.sharedInstance();
	}

	@AfterAll
	static void stop() {
		modules.destroy();
		smtp.destroy();
	}

	/**
	 * Sends one newline-terminated command, such as "silence <mac>", to the module process's
	 * standard input; without the flush the line may stay in the buffer.
	 */
	static void control(String line) throws IOException {
		modules.getOutputStream().write((line + "\n").getBytes());
		modules.getOutputStream().flush();
	}

	/**
	 * Turns an asynchronous device command into a blocking call: the callback completes the future
	 * with its code, and get throws TimeoutException if no callback comes within 30 s. Tests treat
	 * 0 as success.
	 */
	static int run(Consumer<JcmdCB> cmd) throws Exception {
		CompletableFuture<Integer> f = new CompletableFuture<>();
		cmd.accept(f::complete);
		return f.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Waits up to 15 s for the manager to list the MAC, then looks it up again, because await only
	 * reports whether the condition held.
	 */
	static Device find(String mac) {
		await(() -> DevManager.sharedInstance().findDeviceByMac(mac) != null, 15000);
		return DevManager.sharedInstance().findDeviceByMac(mac);
	}

	/**
	 * Like find, but also waits until the device is marked local, that is, it answered on the LAN,
	 * before any LAN command is sent.
	 */
	static Device dev(String mac) {
		Device dev = find(mac);
		await(() -> dev.isLocal, 15000);
		return dev;
	}

	// the module answers again after a restart
	static void awaitUp(Device dev) {
		// Polls with short 1 s status requests; an exception from run, such as a timeout, counts
		// as "not up yet", so polling goes on for up to 10 s.
		await(() -> {
			try {
				return run(cb -> dev.doGetStatus(1000, cb)) == 0;
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}

	@Test
	void searchFindsTheLanModules() {
		Device dev = dev(HF2211);
		assertEquals("HF2211", dev.status.productID);
		assertEquals("1.36", dev.status.swVer);
		assertEquals("Local", dev.status.position);
		assertTrue(dev.isOnline);
		assertEquals("127.0.0.1", dev.localIp);
		assertEquals("HF2411", dev(HF2411).status.productID);
		assertEquals("EW11", find(EW11).status.productID);
		// This MAC is reachable only through the relay; it may be unknown or known, but must not
		// have turned local through the LAN search.
		Device remote = DevManager.sharedInstance().findDeviceByMac("F0FE6B000201");
		assertTrue(remote == null || !remote.isLocal, "remote-only module answered the search");
	}

	@Test
	void restartThenTheLogShowsIt() throws Exception {
		Device dev = dev(HF2411);
		// The restart is acknowledged before the module goes down, so awaitUp is needed before the
		// log can be read.
		assertEquals(0, run(cb -> dev.doRestart(5000, cb)));
		awaitUp(dev);
		assertEquals(0, run(cb -> dev.doGetNLog(5000, cb)));
		assertTrue(dev.nlog.contains("restart"), dev.nlog);
	}

	@Test
	void setDnsAndReadItBack() throws Exception {
		Device dev = dev(HF2211);
		assertEquals(0, run(cb -> dev.doGetConfig(5000, cb)));
		assertEquals("Modbus", dev.sysSetup.uartProto);
		assertEquals("pk0102", dev.sockSetupList.get(1).productKey);
		// The assertNotSame shows the clone copies the socket setups as well, so edits to newDev
		// do not reach dev's own lists.
		Device newDev = Device.clone(dev);
		newDev.sysSetup.dns = "1.2.4.8";
		assertNotSame(dev.sockSetupList.get(0), newDev.sockSetupList.get(0));
		assertEquals(0, run(cb -> dev.doSetConfig(5000, cb, newDev)));
		// Clearing the local values makes the next doGetConfig prove the values come from the
		// module, not from the earlier set.
		dev.sysSetup.dns = "";
		dev.sockSetupList.clear();
		assertEquals(0, run(cb -> dev.doGetConfig(5000, cb)));
		assertEquals("1.2.4.8", dev.sysSetup.dns);
		assertEquals("ALI-IOT", dev.sockSetupList.get(1).protocol);
		assertEquals("/pk0102/dev0102/user/get", dev.sockSetupList.get(1).downTopic);
	}

	@Test
	void status() throws Exception {
		Device dev = dev(HF2211);
		// Cleared first, so the size check of 2 counts only what this status reply filled in.
		dev.status.sockStatusList.clear();
		assertEquals(0, run(cb -> dev.doGetStatus(5000, cb)));
		assertEquals(2, dev.status.sockStatusList.size());
		assertEquals("netp", dev.status.sockStatusList.get(0).name);
		assertEquals("Listening", dev.status.sockStatusList.get(0).state);
	}

	@Test
	void factorySettingRestoresTheDns() throws Exception {
		Device dev = dev(HF2211);
		Device newDev = Device.clone(dev);
		newDev.sysSetup.dns = "9.9.9.9";
		assertEquals(0, run(cb -> dev.doSetConfig(5000, cb, newDev)));
		// The factory reset restarts the module, hence awaitUp; the DNS then reads back as the
		// default instead of the value set just before.
		assertEquals(0, run(cb -> dev.doFsetting(true, 5000, cb)));
		awaitUp(dev);
		assertEquals(0, run(cb -> dev.doGetConfig(5000, cb)));
		assertEquals("8.8.8.8", dev.sysSetup.dns);
	}

	@Test
	void configScriptSetThenGet() throws Exception {
		Device dev = dev(HF2211);
		Path set = Files.createTempFile("script", ".txt"), got = Files.createTempFile("got", ".txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; sb.length() < 1200; i++)
			sb.append("AT+SOCKB").append(i).append("=TCP,8899,10.10.100.").append(i).append("\n");
		Files.writeString(set, sb);
		assertEquals(0, run(cb -> dev.doSetConfigScript(set.toString(), 10000, cb)));
		assertEquals(0, run(cb -> dev.doGetConfigScript(got.toString(), 20000, cb)));
		// The fetched script must match the sent one character for character; the same fetch also
		// fills dev.flashPara, checked next.
		assertEquals(sb.toString(), Files.readString(got));
		assertTrue(dev.flashPara.contains("UartProto="), dev.flashPara);
	}

	@Test
	void upgradeEndsWithTheNewVersion() throws Exception {
		Device dev = dev(HF2411);
		// The fixed seed gives the same 20000 bytes, and so the same MD5, on every run.
		byte[] fw = new byte[20000];
		new Random(1).nextBytes(fw);
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/fw.bin", ex -> {
			ex.sendResponseHeaders(200, fw.length);
			ex.getResponseBody().write(fw);
			ex.close();
		});
		http.start();
		try {
			FirmwareInfo fi = new FirmwareInfo();
			fi.type = DevType.FILETYPE_APP;
			fi.version = "2.20";
			fi.url = "http://localhost:" + http.getAddress().getPort() + "/fw.bin";
			// MD5 of the served bytes, formatted by HexFormat.of() as lowercase hex.
			fi.md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(fw));
			assertEquals(0, run(cb -> dev.doUpgrade(fi, 5000, cb)));
			// As soon as the command is accepted, the device reports an app upgrade in progress
			// with a positive time estimate; the test then allows 20 s for it to finish and the
			// version to change.
			assertTrue(dev.isUpgradingApp());
			assertFalse(dev.isUpgradingWeb());
			assertTrue(dev.getUpgradeState().willFinishInMills() > 0);
			await(() -> dev.getUpgradeState().isFinished(), 20000);
			assertEquals("2.20", dev.status.swVer);
			assertFalse(dev.isUpgradingApp());
		} finally {
			http.stop(0);
		}
	}

	@Test
	void timeoutCallsBackOnceWithFailureAndALateReplyIsIgnored() throws Exception {
		// A bound socket that never answers plays the module, so the status request can only time
		// out.
		try (DatagramSocket mute = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			Device dev = new Device("F0FE6B0000FF", "", "EW11", "", "1.40", true, "", "", "", 0);
			dev.isLocal = true;
			dev.localIp = "127.0.0.1";
			// The LAN request goes to localIp:localPort, so setting the port to the silent socket
			// routes it there.
			dev.localPort = mute.getLocalPort();
			dev.lastLocalTime = System.currentTimeMillis();
			DevManager.sharedInstance().addDevice(dev);
			AtomicInteger calls = new AtomicInteger();
			CompletableFuture<Integer> f = new CompletableFuture<>();
			dev.doGetStatus(800, state -> {
				calls.incrementAndGet();
				f.complete(state);
			});
			DatagramPacket req = new DatagramPacket(new byte[2048], 2048);
			// Receiving the request first gives the sender's address, which the late reply is sent
			// back to.
			mute.receive(req);
			// With an 800 ms timeout, the callback must bring a non-zero code well within the 5 s
			// limit.
			assertNotEquals(0, f.get(5, TimeUnit.SECONDS));
			// A well-formed status reply with a different SWVer; if it were still applied, swVer
			// would become 9.9.
			byte[] late = "{\"CID\":10008,\"RC\":0,\"MAC\":\"F0FE6B0000FF\",\"PL\":{\"SWVer\":\"9.9\"}}".getBytes();
			mute.send(new DatagramPacket(late, late.length, req.getSocketAddress()));
			// Gives any late handling a second to happen before checking that the callback ran
			// once and the version stayed 1.40.
			Thread.sleep(1000);
			assertEquals(1, calls.get());
			assertEquals("1.40", dev.status.swVer);
		}
	}

	@Test
	void silentModuleGoesOfflineAndAMailIsSent() throws Exception {
		Device dev = dev(EW11);
		control("silence " + EW11);
		// Allows the type's local timeout plus 15 s of slack for the offline check to run.
		await(() -> !dev.isOnline, DevType.getLocalTimeout("EW11") + 15000);
		assertFalse(dev.isLocal);
		await(() -> String.join("\n", mail).contains("Device " + EW11 + " is offline"), 15000);
	}

	@Test
	void remoteModuleThroughTheRelay() throws Exception {
		ItfManager itf = ItfManager.sharedInstance();
		Device dev = new Device("F0FE6B000201", "", "HF2421", "", "1.60", true, "", "", "", 0);
		DevManager.sharedInstance().addDevice(dev);
		long t0 = System.currentTimeMillis();
		// Connects to the service's TCP port as a relay would; the UDP socket carries frames to
		// and from the module process.
		try (Socket relay = new Socket("127.0.0.1", prof.tcpPort); DatagramSocket udp = new DatagramSocket()) {
			OutputStream out = relay.getOutputStream();
			DataInputStream in = new DataInputStream(relay.getInputStream());
			// The first frame, with CID 1 and SID S1, must update lastBeatRecvTime before a
			// command is sent over the link.
			out.write(frame("000000000000", "{\"CID\":1,\"SID\":\"S1\"}".getBytes()));
			await(() -> itf.lastBeatRecvTime >= t0, 5000);
			CompletableFuture<Integer> f = new CompletableFuture<>();
			dev.doGetConfig(5000, f::complete);
			// what the relay does: the frame to the module as a datagram, the answer back on TCP
			byte[] head = new byte[16];
			// The 16-byte head is the 12-character MAC followed by 4 hex digits of payload length,
			// as frame() builds it; for example, a head ending in 0040 means 64 payload bytes
			// follow.
			in.readFully(head);
			assertEquals("F0FE6B000201", new String(head, 0, 12));
			byte[] payload = new byte[Integer.parseInt(new String(head, 12, 4), 16)];
			in.readFully(payload);
			// Re-framed and sent to the profile's device port, where the module process answers.
			byte[] req = frame("F0FE6B000201", payload);
			udp.send(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), prof.devPort));
			DatagramPacket rsp = new DatagramPacket(new byte[4096], 4096);
			udp.receive(rsp);
			// The answer is written in two parts with a pause between them, so the service has to
			// join a frame split across TCP reads; the cut at byte 20 falls inside the payload.
			out.write(rsp.getData(), 0, 20);
			out.flush();
			Thread.sleep(200);
			out.write(rsp.getData(), 20, rsp.getLength() - 20);
			assertEquals(0, f.get(5, TimeUnit.SECONDS));
			assertEquals("8.8.4.4", dev.sysSetup.dns);
		}
	}

	@Test
	void relayLinkDropsClosedAndResetPeersAndTakesIpv6() throws Exception {
		// Half-closing the output gives the service end of stream; the 3 s timeout bounds the wait
		// for the service to close its end.
		try (Socket closing = new Socket("127.0.0.1", prof.tcpPort)) {
			closing.shutdownOutput();	// the link closes its end too
			closing.setSoTimeout(3000);
			assertEquals(-1, closing.getInputStream().read());
		}
		// a reset peer's channel is closed as well, so the selector doesn't take it up again and again
		Socket reset = new Socket("127.0.0.1", prof.tcpPort);
		// Linger 0 makes close() send a TCP reset instead of a normal close.
		reset.setSoLinger(true, 0);
		reset.close();
		Thread sel = null;
		// The selector thread is found by a frame in ItfTcp.run on its stack; the last thread that
		// matches is kept.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (Arrays.toString(t.getValue()).contains("ItfTcp.run"))
				sel = t.getKey();
		java.lang.management.ThreadMXBean mx = java.lang.management.ManagementFactory.getThreadMXBean();
		// After a short settle, CPU time is measured over 1 s; less than 200 ms (200_000_000 ns)
		// means the thread mostly waits instead of spinning on the reset channel.
		Thread.sleep(500);
		long cpu = mx.getThreadCpuTime(sel.getId());
		Thread.sleep(1000);
		assertTrue(mx.getThreadCpuTime(sel.getId()) - cpu < 200_000_000L, "selector thread spins");

		ItfManager itf = ItfManager.sharedInstance();	// a relay that connects over IPv6
		long t0 = System.currentTimeMillis();
		try (Socket relay = new Socket("::1", prof.tcpPort)) {
			relay.getOutputStream().write(frame("000000000000", "{\"CID\":1,\"SID\":\"S6\"}".getBytes()));
			await(() -> itf.lastBeatRecvTime >= t0, 5000);
			// The bridge message comes back framed with the zero MAC and length 0009, the nine
			// bytes of {"CID":7}.
			itf.sendBridge("{\"CID\":7}");
			byte[] head = new byte[16];
			new DataInputStream(relay.getInputStream()).readFully(head);
			assertEquals("0000000000000009", new String(head));
		}
	}

	/**
	 * Builds MAC + 4 uppercase hex digits of length + payload. For example, a 20-byte payload
	 * gives the head MAC+"0014" and a 36-byte frame. The head is 16 bytes only if the MAC is
	 * exactly 12 characters and the payload is shorter than 65536 bytes.
	 */
	static byte[] frame(String mac, byte[] payload) {
		byte[] head = String.format("%s%04X", mac, payload.length).getBytes(StandardCharsets.US_ASCII);
		// copyOf pads the head with zeros to the full length, and the payload is then copied in
		// from offset 16.
		byte[] f = Arrays.copyOf(head, 16 + payload.length);
		System.arraycopy(payload, 0, f, 16, payload.length);
		return f;
	}
}
