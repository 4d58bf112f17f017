// Stands in for the maker's cloud: its HTTP API (login, device list, device binding, groups,
// firmware details), the firmware files, the relay the program's bridge requests and remote module
// commands go through, and device-state pushes over MQTT (to a real mosquitto) and UDP.
// State comes from stubs/cloud.json (or the file given) and changes as requests arrive; it is not
// written back. stdin: "online <MAC> <0|1>" changes a device's state and pushes it; "quit".
// Run: java -cp "target/dependency/*" stubs/Cloud.java <mosquitto port> [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.*;

public class Cloud {
	static final String OK = "成功";
	static final String FILE_BASE = "http://files.service.example/iot_service/";
	static final int DEV_PORT = 48899;		// the module stand-in
	static final int UDP_PUSH_PORT = 49898;	// UdpClient's port
	static final InetAddress LO = InetAddress.getLoopbackAddress();
	static JSONObject st;
	static Map<String, byte[]> files = new ConcurrentHashMap<>();
	static Map<String, Session> sessions = new ConcurrentHashMap<>();
	static Random rnd = new Random();
	static int mqttPort;
	static MqttClient mqtt;
	static DatagramSocket pushSock;

	static class Session {
		String sid, localIp;
		int servId, localPort;
		boolean udpMode;
		Link link;
	}

	public static void main(String[] a) throws Exception {
		mqttPort = Integer.parseInt(a[0]);
		st = new JSONObject(Files.readString(Path.of(a.length > 1 ? a[1] : "stubs/cloud.json")));
		for (Object o : st.getJSONArray("firmware")) {
			JSONObject fw = (JSONObject) o;
			byte[] body = firmwareBody(fw);
			files.put(fw.getString("fileName"), body);
			fw.put("url", FILE_BASE + fw.getString("fileName"));
			fw.put("md5", hex(MessageDigest.getInstance("MD5").digest(body)));
		}
		pushSock = new DatagramSocket(0, LO);
		serve(8081, "");
		serve(8080, "/iotbs/api/v1");
		HttpServer fs = HttpServer.create(new InetSocketAddress(LO, 80), 0);
		fs.createContext("/iot_service/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/iot_service/".length());
			byte[] b = files.get(name);
			log("file " + name + (b == null ? " not found" : ""));
			reply(ex, b == null ? 404 : 200, b == null ? new byte[0] : b);
		});
		fs.start();
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// At the end of input it goes on serving
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit"))
				System.exit(0);
			control(line.trim().split("\\s+"));
		}
	}

	// Made-up firmware: a header naming what it is for, then filler derived from the file name
	static byte[] firmwareBody(JSONObject fw) {
		StringBuilder sb = new StringBuilder("IOT FIRMWARE\nproductId=" + fw.getString("productId") + "\ntype="
				+ fw.getString("type") + "\nversion=" + fw.getString("version") + "\n");
		Random r = new Random(fw.getString("fileName").hashCode());
		while (sb.length() < 4096)
			sb.append((char) ('A' + r.nextInt(26)));
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static void log(String s) {
		System.out.println(s);
	}

	static void serve(int port, String prefix) throws IOException {
		HttpServer hs = HttpServer.create(new InetSocketAddress(LO, port), 0);
		hs.setExecutor(Executors.newCachedThreadPool());
		hs.createContext(prefix.isEmpty() ? "/" : prefix, ex -> {
			String path = ex.getRequestURI().getPath().substring(prefix.length());
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
								URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject rsp;
			try {
				rsp = api(path, q, body.isBlank() ? new JSONObject() : new JSONObject(body),
						ex.getRequestHeaders().getFirst("servicKey"));
			} catch (RuntimeException e) {
				rsp = res(10003, "bad request: " + e.getMessage());
			}
			log(ex.getRequestMethod() + " " + port + " " + path + " " + q + " " + body + " -> " + rsp);
			reply(ex, rsp == null ? 404 : 200, rsp == null ? new byte[0] : rsp.toString().getBytes(StandardCharsets.UTF_8));
		});
		hs.start();
	}

	static void reply(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static JSONObject res(int code, String msg) {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static JSONObject ok(Object data) {
		return res(10000, OK).put("data", data);
	}

	static List<JSONObject> list(String name) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : st.getJSONArray(name))
			l.add((JSONObject) o);
		return l;
	}

	static JSONObject find(String name, String key, Object val) {
		for (JSONObject o : list(name))
			if (String.valueOf(o.get(key)).equals(String.valueOf(val)))
				return o;
		return null;
	}

	static void remove(String name, JSONObject o) {
		JSONArray arr = st.getJSONArray(name);
		for (int i = 0; i < arr.length(); i++)
			if (arr.get(i) == o) {
				arr.remove(i);
				return;
			}
	}

	static String newKey(String head) {
		return String.format("%s-%04X-%04X", head, rnd.nextInt(0x10000), rnd.nextInt(0x10000));
	}

	static JSONObject groupJson(JSONObject g) {
		return new JSONObject().put("groupId", g.getLong("groupId")).put("serviceKey", g.getString("serviceKey"))
				.put("groupName", g.getString("groupName")).put("description", g.getString("description"))
				.put("servId", g.getInt("servId"));
	}

	static synchronized JSONObject api(String path, Map<String, String> q, JSONObject body, String hdrKey) {
		if (path.equals("/login/login"))
			return login(body);
		if (path.startsWith("/firmwares")) {
			String url = q.getOrDefault("url", "").replaceFirst("^http://", "");
			for (JSONObject fw : list("firmware"))
				if (fw.getString("url").replaceFirst("^http://", "").equals(url))
					return ok(new JSONObject(fw.toMap()));
			return res(10001, "no such firmware");
		}
		if (path.equals("/firmware/getFirmwareDAOByModuleType")) {
			List<String> types = Arrays.asList(q.getOrDefault("moduleTypes", "").split(","));
			JSONArray arr = new JSONArray();
			for (JSONObject fw : list("firmware"))
				if (types.contains(fw.getString("productId")))
					arr.put(new JSONObject().put("moduleType", fw.getString("productId")).put("fileType", fw.getString("type"))
							.put("version", fw.getString("version")).put("url", fw.getString("url")).put("md5", fw.getString("md5")));
			return ok(arr);
		}
		if (path.equals("/servGroup/deleteServGroup") || path.equals("/servGroup/editServGroup")) {
			JSONObject g = find("groups", "groupId", body.getLong("groupId"));
			if (g == null || (body.has("servId") && g.getInt("servId") != body.getInt("servId")))
				return res(10006, "no such group");
			if (path.endsWith("editServGroup")) {
				g.put("groupName", body.getString("groupName")).put("description", body.optString("description"));
			} else {
				remove("groups", g);
				for (JSONObject d : list("devices"))
					if (d.getLong("groupId") == g.getLong("groupId"))
						d.put("groupId", 0);
			}
			return res(10000, OK);
		}
		// The rest names the service by its key
		String key = q.containsKey("serviceKey") ? q.get("serviceKey") : q.containsKey("servicKey") ? q.get("servicKey") : hdrKey;
		JSONObject serv = find("services", "serviceKey", key);
		if (serv == null)
			return path.startsWith("/device/") || path.startsWith("/servGroup/") ? res(10005, "serviceKey not found") : null;
		int servId = serv.getInt("servId");
		if (path.equals("/device/getDeviceList")) {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject d : list("devices"))
				if (d.getInt("servId") == servId)
					mine.add(d);
			mine.sort(Comparator.comparing(d -> d.getString("mac")));
			// pageNum is the offset of the page's first entry, as the program sends it
			int from = Math.min(Integer.parseInt(q.get("pageNum")), mine.size());
			int to = Math.min(from + Integer.parseInt(q.get("pageSize")), mine.size());
			JSONArray arr = new JSONArray();
			for (JSONObject d : mine.subList(from, to)) {
				JSONObject e = new JSONObject().put("DevMac", d.getString("mac")).put("ModuleType", d.getString("moduleType"))
						.put("Version", d.getString("version")).put("Online", d.getInt("online")).put("WanIP", d.getString("wanIp"))
						.put("HostName", d.getString("hostName")).put("groupId", d.getLong("groupId"));
				if (d.has("address"))
					e.put("Address", d.getJSONArray("address"));
				arr.put(e);
			}
			return ok(arr);
		}
		if (path.equals("/device/editDeviceByUserKey")) {
			JSONObject d = find("devices", "mac", q.get("mac"));
			if (d == null)
				return res(10001, "no such device");
			if (d.getInt("servId") != 0 && d.getInt("servId") != servId)
				return res(10007, "device belongs to another service");
			if ("1".equals(q.get("status"))) {
				if (d.getInt("servId") != servId)
					return res(10001, "device not in this service");
				d.put("servId", 0).put("groupId", 0);
				return res(10000, OK);
			}
			d.put("servId", servId);
			return ok(new JSONObject().put("moduleType", d.getString("moduleType")).put("version", d.getString("version"))
					.put("online", d.getInt("online")).put("wanIp", d.getString("wanIp")).put("hostName", d.getString("hostName"))
					.put("groupId", d.getLong("groupId")));
		}
		if (path.equals("/servGroup/findAllByServicKey")) {
			JSONArray arr = new JSONArray();
			for (JSONObject g : list("groups"))
				if (g.getInt("servId") == servId)
					arr.put(groupJson(g));
			return ok(arr);
		}
		if (path.equals("/servGroup/addServGroup")) {
			long gid = 100;
			for (JSONObject g : list("groups"))
				gid = Math.max(gid, g.getLong("groupId"));
			JSONObject g = new JSONObject().put("groupId", gid + 1).put("servId", servId).put("serviceKey", newKey("GK-" + (gid + 1)))
					.put("groupName", body.getString("groupName")).put("description", body.optString("description"));
			st.getJSONArray("groups").put(g);
			return ok(groupJson(g));
		}
		return null;
	}

	static JSONObject login(JSONObject body) {
		JSONObject serv = find("services", "serviceKey", body.optString("serviceKey"));
		if (serv == null)
			return res(10005, "serviceKey not found");
		if (serv.getString("serialId").isEmpty())
			serv.put("serialId", String.format("SN-%04d-%04d", serv.getInt("servId"), rnd.nextInt(10000)));
		Session s = new Session();
		s.sid = String.format("%016X", rnd.nextLong());
		s.servId = serv.getInt("servId");
		s.udpMode = !"1".equals(body.optString("protocol"));
		s.localIp = body.getString("localIp");
		s.localPort = body.getInt("localPort");
		// A new login from the same program ends its earlier session and relay link
		for (Session old : sessions.values())
			if (old.localIp.equals(s.localIp) && old.localPort == s.localPort) {
				sessions.remove(old.sid);
				if (old.link != null)
					old.link.close();
			}
		sessions.put(s.sid, s);
		new Thread(() -> {
			try {
				s.link = new Link(s);
			} catch (IOException e) {
				log("relay: cannot reach " + s.localIp + ":" + s.localPort + ": " + e);
			}
		}).start();
		return ok(new JSONObject().put("sid", s.sid).put("serialId", serv.getString("serialId"))
				.put("topic", topic(s.servId)).put("mqttBroker", "tcp://127.0.0.1:" + mqttPort));
	}

	static String topic(int servId) {
		return "iotservice/" + servId + "/devstate";
	}

	static synchronized void control(String[] c) {
		if (c.length == 3 && c[0].equals("online")) {
			JSONObject d = find("devices", "mac", c[1]);
			if (d == null) {
				log("no such device " + c[1]);
				return;
			}
			d.put("online", Integer.parseInt(c[2]));
			log("device " + c[1] + " online=" + c[2]);
			if (d.getInt("servId") != 0)
				push(d);
		} else if (c.length > 0 && !c[0].isEmpty()) {
			log("control: online <MAC> <0|1>");
		}
	}

	// Each session of the device's service gets the change the way it logged in: over MQTT (on its
	// topic) or over UDP. UdpClient sends its SID to its own port on this machine, where this
	// stand-in can't listen, so UDP sessions get the push at their login's localIp on that port.
	static void push(JSONObject d) {
		int servId = d.getInt("servId");
		JSONObject m = new JSONObject().put("mac", d.getString("mac")).put("online", d.getInt("online") == 1)
				.put("groupId", d.getLong("groupId")).put("version", d.getString("version")).put("hostName", d.getString("hostName"))
				.put("moduleType", d.getString("moduleType")).put("wanIP", d.getString("wanIp"));
		JSONObject u = new JSONObject().put("code", 40000).put("mac", d.getString("mac")).put("online", d.getInt("online"))
				.put("version", d.getString("version")).put("moduleType", d.getString("moduleType"))
				.put("wanIP", d.getString("wanIp")).put("hostName", d.getString("hostName"));
		byte[] b = u.toString().getBytes(StandardCharsets.UTF_8);
		boolean mqttSession = false;
		for (Session s : sessions.values()) {
			if (s.servId != servId)
				continue;
			mqttSession |= !s.udpMode;
			if (s.udpMode)
				try {
					pushSock.send(new DatagramPacket(b, b.length, InetAddress.getByName(s.localIp), UDP_PUSH_PORT));
					log("udp " + s.localIp + ":" + UDP_PUSH_PORT + " " + u);
				} catch (IOException e) {
					log("udp push failed: " + e);
				}
		}
		if (mqttSession)
			try {
				if (mqtt == null || !mqtt.isConnected()) {
					mqtt = new MqttClient("tcp://127.0.0.1:" + mqttPort, "cloud-standin-" + ProcessHandle.current().pid(), new MemoryPersistence());
					mqtt.connect(new MqttConnectOptions());
				}
				mqtt.publish(topic(servId), m.toString().getBytes(StandardCharsets.UTF_8), 1, false);
				log("mqtt " + topic(servId) + " " + m);
			} catch (Exception e) {
				log("mqtt push failed: " + e);
			}
	}

	// The relay's link to one logged-in program: frames are MAC(12) + hex length(4) + payload
	static class Link {
		final Session s;
		final Socket sock;
		final DatagramSocket udp = new DatagramSocket(0, LO);
		final Timer beat = new Timer(true);

		Link(Session s) throws IOException {
			this.s = s;
			sock = new Socket(s.localIp, s.localPort);
			log("relay: linked to " + s.localIp + ":" + s.localPort + " sid " + s.sid);
			beat.schedule(new TimerTask() {
				public void run() {
					send("000000000000", new JSONObject().put("CID", 1).put("SID", s.sid).toString().getBytes(StandardCharsets.UTF_8));
				}
			}, 0, 10000);
			new Thread(this::readTcp).start();
			new Thread(this::readUdp).start();
		}

		synchronized void send(String mac, byte[] pl) {
			try {
				// One write per frame: the program drops reads of 16 bytes or fewer
				byte[] f = Arrays.copyOf((mac + String.format("%04X", pl.length)).getBytes(StandardCharsets.US_ASCII), 16 + pl.length);
				System.arraycopy(pl, 0, f, 16, pl.length);
				sock.getOutputStream().write(f);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			beat.cancel();
			udp.close();
			try {
				sock.close();
			} catch (IOException e) {
			}
		}

		void readTcp() {
			try {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				byte[] head = new byte[16];
				while (true) {
					in.readFully(head);
					String mac = new String(head, 0, 12, StandardCharsets.US_ASCII);
					byte[] pl = new byte[Integer.parseInt(new String(head, 12, 4, StandardCharsets.US_ASCII), 16)];
					in.readFully(pl);
					if (mac.equals("000000000000")) {
						JSONObject rsp = bridge(new JSONObject(new String(pl, StandardCharsets.UTF_8)));
						log("relay: bridge " + new String(pl, StandardCharsets.UTF_8) + " -> " + rsp);
						send(mac, rsp.toString().getBytes(StandardCharsets.UTF_8));
					} else if (reachable(mac)) {
						byte[] f = new byte[16 + pl.length];
						System.arraycopy(head, 0, f, 0, 16);
						System.arraycopy(pl, 0, f, 16, pl.length);
						udp.send(new DatagramPacket(f, f.length, LO, DEV_PORT));
					} else {
						log("relay: " + mac + " not reachable, frame dropped");
					}
				}
			} catch (Exception e) {
				log("relay: link to " + s.localIp + ":" + s.localPort + " closed (" + e + ")");
				close();
			}
		}

		// Frames from the module stand-in go back to the program as they are
		void readUdp() {
			byte[] buf = new byte[65536];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					if (p.getLength() > 16)
						send(new String(buf, 0, 12, StandardCharsets.US_ASCII), Arrays.copyOfRange(buf, 16, p.getLength()));
				}
			} catch (IOException e) {
			}
		}

		boolean reachable(String mac) {
			synchronized (Cloud.class) {
				JSONObject d = find("devices", "mac", mac);
				return d != null && d.getInt("servId") == s.servId && d.getInt("online") == 1;
			}
		}

		JSONObject bridge(JSONObject req) {
			synchronized (Cloud.class) {
				int cid = req.getInt("CID");
				JSONObject r = new JSONObject().put("CID", cid + 1);
				if (!s.sid.equals(req.optString("SID")) || !sessions.containsKey(s.sid))
					return r.put("RC", -10003);
				JSONObject pl = req.optJSONObject("PL", new JSONObject());
				if (cid == 30008 || cid == 30010) {
					JSONObject g = find("groups", "groupId", pl.getLong("GID"));
					if (g == null || g.getInt("servId") != s.servId)
						return r.put("RC", -10006);
					JSONArray done = new JSONArray();
					for (Object m : pl.getJSONArray("MacList")) {
						JSONObject d = find("devices", "mac", m);
						if (d == null || d.getInt("servId") != s.servId || (cid == 30010 && d.getLong("groupId") != g.getLong("groupId")))
							continue;
						d.put("groupId", cid == 30008 ? g.getLong("groupId") : 0);
						done.put(m);
					}
					return r.put("RC", done.length() == pl.getJSONArray("MacList").length() ? 0 : -10001)
							.put("PL", new JSONObject().put("GID", g.getLong("groupId")).put("MacList", done));
				}
				if (cid == 30016 || cid == 30018) {
					JSONObject g = find("groups", "serviceKey", pl.getString("ServKey"));
					if (g == null || g.getInt("servId") != s.servId)
						return r.put("RC", -10004);
					if (cid == 30018) {
						g.put("serviceKey", newKey("GK-" + g.getLong("groupId")));
						return r.put("RC", 0).put("PL", new JSONObject().put("ServKey", g.getString("serviceKey")));
					}
					remove("groups", g);
					for (JSONObject d : list("devices"))
						if (d.getLong("groupId") == g.getLong("groupId"))
							d.put("groupId", 0);
					return r.put("RC", 0);
				}
				return r.put("RC", -1);
			}
		}
	}
}
