/*
 * Carries every message between the program and its modules over the two ports init opens: UDP on
 * the LAN and TCP for the relay. Outgoing, sendJcmd broadcasts the search or reaches one device,
 * either locally by IP or through sendRelay as a MAC-tagged frame, and sendBridge frames a request
 * to the relay itself. Incoming, recvCb passes LAN data to recvLan, while recvRelay rebuilds relay
 * bytes into frames and recvFrame routes them. A timer logs in again whenever the heartbeats stop.
 */
package iotservice.itf;

import dalnovel.itf.ItfCB;
import dalnovel.itf.ItfTcp;
import dalnovel.itf.ItfUdp;
import iotservice.controller.LoginController;
import iotservice.device.DevManager;
import iotservice.device.Device;
import iotservice.device.DeviceManCB;
import iotservice.device.group.DevGroupManager;
import iotservice.device.jcmd.JcmdBroadcast;
import iotservice.main.Prof;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import util.Constants;
import util.EUtil;

/**
 * The program's links to the modules: UDP on the LAN (the search and local modules' JCMDs), and
 * the TCP link the relay opens after login (heartbeats, bridge requests, and remote modules'
 * JCMDs). On the relay link every message is a frame: 12-char MAC, 4 hex digits of payload
 * length, payload; MAC 000000000000 is the relay itself.
 */
public class ItfManager implements ItfCB {
	private static Logger logger = Logger.getLogger(ItfManager.class);
	private static ItfManager instance = null;
	private static final String RELAY_MAC = "000000000000";
	private static final int CID_BEAT = 1;
	private static final int BEAT_TIMEOUT = 60000;
	public static boolean logScan = false;
	private ItfUdp lanItf;
	public ItfTcp remoteItf;
	public boolean remoteConnected = false;
	public long lastBeatRecvTime = 0;
	public String protoSID = "";
	private String relayIp = null;
	private int relayPort = 0;
	private HashMap<String, ByteArrayOutputStream> relayBuf = new HashMap<String, ByteArrayOutputStream>();

	public static synchronized ItfManager sharedInstance() {
		if (instance == null)
			instance = new ItfManager();
		return instance;
	}

	// Opens the LAN and relay ports once; false when one can't be opened
	public synchronized boolean init() {
		// remoteItf is set last, so once both ports are open, later calls return true without
		// opening them again.
		if (remoteItf != null)
			return true;
		Prof prof = Prof.sharedInstance();
		ItfUdp udp = new ItfUdp(this);
		if (!udp.init(prof.udpPort, false))
			return false;
		lanItf = udp;
		ItfTcp tcp = new ItfTcp(this);
		if (!tcp.init(prof.tcpPort, false))
			return false;
		remoteItf = tcp;
		startLoginTimer();
		return true;
	}

	// Logs in while not connected, and again when the relay's heartbeats stop
	private void startLoginTimer() {
		// Runs on a daemon thread, first after 1 s and then every 10 s; a session counts as alive
		// only while connected and with a heartbeat received within the last 60 s.
		new Timer("login", true).schedule(new TimerTask() {
			public void run() {
				try {
					if (remoteConnected && EUtil.getNowMillis() - lastBeatRecvTime < BEAT_TIMEOUT)
						return;
					remoteConnected = false;
					LoginController.login(Constants.MQTT);
					if (remoteConnected) {
						// getGroupList is tried after each login until it succeeds once, since the
						// flag is set only on success.
						if (IOTBridgeHelper.hasGetGroupList != 1 && DevGroupManager.getInstance().getGroupList())
							IOTBridgeHelper.hasGetGroupList = 1;
						IOTBridgeHelper.hasGetDeviceList = true;
					}
				} catch (Exception e) {
					logger.error("Login failed: " + e);
				}
			}
		}, 1000, 10000);
	}

	// A bridge request (ServCID JSON) to the relay over remoteItf
	public void sendBridge(String json) {
		sendRelay(RELAY_MAC, json.getBytes(StandardCharsets.UTF_8));
	}

	// dev null: the search, to the profile's broadcast target
	public void sendJcmd(String cmd, Device dev) {
		if (lanItf == null)
			return;
		if (dev == null) {
			Prof prof = Prof.sharedInstance();
			if (logScan)
				logger.info("Scan to " + prof.broadcastIp + "/" + prof.devPort + ": " + cmd);
			lanItf.send(cmd.getBytes(StandardCharsets.UTF_8), prof.broadcastIp, prof.devPort);
			return;
		}
		sendJcmd(cmd.getBytes(StandardCharsets.UTF_8), dev);
	}

	public void sendJcmd(byte[] data, Device dev) {
		if (lanItf == null || dev == null)
			return;
		// A local device is reached by UDP at its localIp and localPort; any other device goes to
		// the relay, framed with its MAC.
		if (dev.isLocal)
			lanItf.send(data, dev.localIp, dev.localPort);
		else
			sendRelay(dev.status.mac, data);
	}

	private void sendRelay(String mac, byte[] data) {
		// The relay's address is learned only from a frame it sends with the relay MAC, so any
		// frame sent before that one arrives is dropped.
		if (relayIp == null) {
			logger.warn("No relay link, dropped a frame for " + mac);
			return;
		}
		// The length goes out as 4 upper-case hex digits: a 26-byte payload for 112233445566 is
		// framed as "112233445566001A" followed by the 26 bytes.
		byte[] head = (mac + String.format("%04X", data.length)).getBytes(StandardCharsets.US_ASCII);
		byte[] frame = Arrays.copyOf(head, head.length + data.length);
		System.arraycopy(data, 0, frame, head.length, data.length);
		remoteItf.send(frame, relayIp, relayPort);
	}

	public void recvCb(int type, byte[] data, String ip, int port) {
		try {
			if (type == lanItf.type)
				recvLan(data, ip, port);
			else
				recvRelay(data, ip, port);
		} catch (Exception e) {
			logger.error("Bad data from " + ip + "/" + port + ": " + e);
		}
	}

	private void recvLan(byte[] data, String ip, int port) {
		JSONObject json = toJson(data);
		if (json == null) {
			Device dev = findLocal(ip, port);
			if (dev != null)
				dev.addTempBuffer(data);
			return;
		}
		if (json.getInt("CID") != JcmdBroadcast.CID_RSP) {
			recvReply(json.optString("MAC"), json);
			return;
		}
		if (logScan)
			logger.info("Scan from " + ip + "/" + port + ": " + json);
		JSONObject pl = json.getJSONObject("PL");
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(pl.getString("MAC"));
		if (dev != null) {
			dev.recvSearch(pl, ip, port);
		} else {
			dev = new Device();
			dev.status.mac = pl.getString("MAC");
			dev.recvSearch(pl, ip, port);
			devMan.addDevice(dev);
		}
	}

	// Splits what the relay sends into frames; a frame may come in pieces
	private void recvRelay(byte[] data, String ip, int port) {
		String key = ip + "/" + port;
		ByteArrayOutputStream buf = relayBuf.computeIfAbsent(key, k -> new ByteArrayOutputStream());
		buf.write(data, 0, data.length);
		byte[] b = buf.toByteArray();
		int pos = 0;
		// A frame needs its 16-byte head (12 for the MAC, 4 for the length) plus its payload: with
		// length 0005 and 19 bytes buffered, only 3 payload bytes are present, so all 19 bytes
		// wait for the next read.
		while (b.length - pos >= 16) {
			int len;
			try {
				len = Integer.parseInt(new String(b, pos + 12, 4, StandardCharsets.US_ASCII), 16);
			} catch (NumberFormatException e) {
				// An unreadable length leaves no way to find where the next frame starts, so the
				// whole buffer is discarded.
				logger.error("Bad frame from " + key + ", dropped " + (b.length - pos) + " bytes");
				pos = b.length;
				break;
			}
			if (b.length - pos - 16 < len)
				break;
			String mac = new String(b, pos, 12, StandardCharsets.US_ASCII);
			byte[] payload = Arrays.copyOfRange(b, pos + 16, pos + 16 + len);
			pos += 16 + len;
			// A failing frame is logged on its own, so the frames after it are still handled.
			try {
				recvFrame(mac, payload, ip, port);
			} catch (Exception e) {
				logger.error("Bad frame from " + key + ": " + e);
			}
		}
		buf.reset();
		buf.write(b, pos, b.length - pos);
	}

	private void recvFrame(String mac, byte[] payload, String ip, int port) {
		if (mac.equals(RELAY_MAC)) {
			relayIp = ip;
			relayPort = port;
			String text = new String(payload, StandardCharsets.UTF_8);
			if (new JSONObject(text).optInt("CID") == CID_BEAT)
				lastBeatRecvTime = EUtil.getNowMillis();
			else
				IOTBridgeHelper.recvBridge(text);
			return;
		}
		// From a module: a JCMD reply goes to its device, and anything else is a raw chunk for
		// that device's buffer.
		JSONObject json = toJson(payload);
		if (json != null) {
			recvReply(mac, json);
		} else {
			Device dev = DevManager.sharedInstance().findDeviceByMac(mac);
			if (dev != null)
				dev.addTempBuffer(payload);
		}
	}

	private void recvReply(String mac, JSONObject json) {
		Device dev = DevManager.sharedInstance().findDeviceByMac(mac);
		if (dev != null)
			dev.recvJcmd(json.getInt("CID"), json.optInt("RC", 0), json.optJSONObject("PL"));
	}

	private Device findLocal(String ip, int port) {
		// A one-element array lets the callback store its match; the callback returns false once a
		// device has matched.
		final Device[] found = { null };
		DevManager.sharedInstance().deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				if (dev.isLocal && dev.localPort == port && ip.equals(dev.localIp))
					found[0] = dev;
				return found[0] == null;
			}
		});
		return found[0];
	}

	// A JCMD (JSON with a CID), or null for a raw config-script chunk
	private static JSONObject toJson(byte[] b) {
		// Only data starting with { is parsed, and JSON without a CID is treated as raw as well.
		if (b.length == 0 || b[0] != '{')
			return null;
		try {
			JSONObject json = new JSONObject(new String(b, StandardCharsets.UTF_8));
			return json.has("CID") ? json : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
