// Stand-in for the IoT modules IOT Service manages: the LAN modules that answer its UDP search, and
// the two remote-only modules the relay reaches (framed datagrams to DEV_PORT). Every module keeps
// its MAC, type, versions, settings, config script, log and upgrade state, and answers each JCMD
// from them. Start: java -cp "target/dependency/*" -Djdk.net.hosts.file=stubs/hosts stubs/Modules.java
//        [profile (stubs/prof.properties)] [modules (stubs/modules.json)]
// stdin: "silence MAC" (the module stops answering), "wake MAC", "quit" (at end of input it goes on).
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.*;
import org.json.*;

public class Modules {
	static final Map<String, Module> modules = new LinkedHashMap<>();
	static DatagramSocket devSock;

	static class Module {
		String mac, type, version;
		JSONObject factory, cfg;
		Map<String, String> fileVer = new HashMap<>();	// Web and GUART versions
		byte[] script;
		Deque<String> log = new ArrayDeque<>();
		DatagramSocket sock;			// own socket of a LAN module
		volatile boolean silent;
		volatile long downUntil;
		byte[] rx;						// config script being received
		int rxCount;
		long rxSum, rxDeadline;

		boolean answers() {
			return !silent && System.currentTimeMillis() >= downUntil;
		}

		synchronized void log(String what) {
			log.addLast(LocalTime.now().withNano(0) + " " + what);
			if (log.size() > 50)
				log.removeFirst();
			System.out.println(mac + " " + what);
		}

		JSONObject identity() {
			JSONObject pl = new JSONObject().put("MAC", mac).put("ProductID", type).put("SWVer", version)
					.put("CustID", factory.optString("CustID")).put("HostName", factory.optString("HostName"));
			fileVer.forEach((t, v) -> pl.put(t + "Ver", v));
			return pl;
		}

		byte[] factoryScript() {
			StringBuilder sb = new StringBuilder("# config script of " + mac + "\n");
			sb.append("AT+DNS=").append(factory.getString("DNS")).append("\nAT+TZ=").append(factory.getString("TimeZone"))
					.append("\nAT+UARTPROTO=").append(factory.getString("UartProto")).append("\n");
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	public static void main(String[] args) throws Exception {
		Properties prof = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/prof.properties")) {
			prof.load(in);
		}
		JSONArray list = new JSONArray(Files.readString(Path.of(args.length > 1 ? args[1] : "stubs/modules.json")));
		devSock = new DatagramSocket(Integer.parseInt(prof.getProperty("DEV_PORT", "48899").trim()));
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Module m = new Module();
			m.mac = o.getString("MAC");
			m.type = o.getString("Type");
			m.version = o.getString("Version");
			m.factory = o;
			m.cfg = new JSONObject(o.toString());
			m.script = m.factoryScript();
			if (o.getBoolean("LAN")) {
				m.sock = new DatagramSocket();
				new Thread(() -> serve(m.sock, m)).start();
			}
			modules.put(m.mac, m);
			System.out.println("module " + m.mac + " " + m.type + " " + m.version
					+ (m.sock != null ? " port " + m.sock.getLocalPort() : " remote"));
		}
		new Thread(() -> serve(devSock, null)).start();
		System.out.println("ready " + devSock.getLocalPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			Module m = w.length > 1 ? modules.get(w[1]) : null;
			if (w[0].equals("quit"))
				System.exit(0);
			if (m != null)
				m.silent = w[0].equals("silence");
			System.out.println("ok " + line.trim());
		}
	}

	// m null: the search port, which also takes framed commands for any module
	static void serve(DatagramSocket sock, Module m) {
		byte[] buf = new byte[65536];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				byte[] b = Arrays.copyOf(p.getData(), p.getLength());
				Module fm = m == null ? framedFor(b) : null;
				if (fm != null)
					handle(fm, Arrays.copyOfRange(b, 16, b.length), true, sock, p.getSocketAddress());
				else if (m != null)
					handle(m, b, false, sock, p.getSocketAddress());
				else if (new JSONObject(new String(b, StandardCharsets.UTF_8)).getInt("CID") == 10001) {
					for (Module lm : modules.values()) {
						if (lm.sock != null && lm.answers())
							send(lm, lm.sock, p.getSocketAddress(), false, reply(lm, 10002, 0, lm.identity()));
					}
				}
			} catch (Exception e) {
				System.out.println("bad datagram: " + e);
			}
		}
	}

	static Module framedFor(byte[] b) {
		if (b.length <= 16)
			return null;
		String head = new String(b, 0, 16, StandardCharsets.US_ASCII);
		Module fm = modules.get(head.substring(0, 12));
		try {
			return fm != null && Integer.parseInt(head.substring(12), 16) == b.length - 16 ? fm : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static void handle(Module m, byte[] b, boolean framed, DatagramSocket sock, SocketAddress to) throws Exception {
		if (!m.answers())
			return;
		synchronized (m) {
			if (m.rx != null && System.currentTimeMillis() < m.rxDeadline) {
				recvScript(m, b, framed);
				return;
			}
			m.rx = null;
		}
		JSONObject cmd = new JSONObject(new String(b, StandardCharsets.UTF_8));
		int cid = cmd.getInt("CID");
		JSONObject pl = cmd.optJSONObject("PL", new JSONObject()), out = new JSONObject();
		int rc = 0;
		synchronized (m) {
			switch (cid) {
			case 10003:
				m.log("get config");
				for (String k : new String[] { "DNS", "TimeZone", "UartProto", "Sockets" })
					out.put(k, m.cfg.get(k));
				break;
			case 10005:
				for (String k : new String[] { "DNS", "TimeZone", "UartProto", "Sockets" })
					if (pl.has(k))
						m.cfg.put(k, pl.get(k));
				m.log("set config, DNS " + m.cfg.getString("DNS"));
				break;
			case 10007:
				m.log("get status");
				out = m.identity();
				JSONArray socks = new JSONArray();
				for (Object o : m.cfg.getJSONArray("Sockets")) {
					String proto = ((JSONObject) o).getString("Protocol");
					socks.put(new JSONObject().put("Name", ((JSONObject) o).getString("Name")).put("State",
							proto.equals("OFF") ? "Off" : proto.contains("SERVER") ? "Listening" : "Connecting"));
				}
				out.put("Sockets", socks);
				break;
			case 10013:
				m.log("get config script, " + m.script.length + " bytes");
				JSONArray para = new JSONArray();
				for (String k : new String[] { "DNS", "TimeZone", "UartProto" })
					para.put(k + "=" + m.cfg.getString(k));
				out.put("Length", m.script.length).put("CheckSum", checkSum(m.script)).put("ParaList", para);
				break;
			case 10015:
				int len = pl.optInt("Length");
				rc = len > 0 && len <= 65535 ? 0 : -1;
				if (rc == 0) {
					m.rx = new byte[len];
					m.rxCount = 0;
					m.rxSum = pl.getLong("CheckSum");
					m.rxDeadline = System.currentTimeMillis() + 10000;
				}
				m.log("set config script, " + len + " bytes announced");
				break;
			case 10017:
				m.log("restart");
				break;
			case 10019:
				m.cfg = new JSONObject(m.factory.toString());
				m.script = m.factoryScript();
				m.log("factory setting" + (pl.optInt("Local") == 1 ? " (local)" : ""));
				break;
			case 10021:
				rc = pl.has("URL") && pl.has("MD5") && pl.has("Version") ? 0 : -1;
				m.log("upgrade " + pl.optString("Type") + " to " + pl.optString("Version"));
				if (rc == 0)
					new Thread(() -> upgrade(m, pl)).start();
				break;
			case 10023:
				out.put("Log", String.join("\n", m.log));
				m.log("get log");
				break;
			default:
				rc = -1;
				m.log("unknown command " + cid);
			}
		}
		send(m, sock, to, framed, reply(m, cid + 1, rc, out));
		if (cid == 10013)
			sendScript(m, sock, to, framed);
		if (cid == 10017 || cid == 10019)
			m.downUntil = System.currentTimeMillis() + 3000;
	}

	static void recvScript(Module m, byte[] b, boolean framed) {
		int off = framed ? (b[0] & 0xff) | (b[1] & 0xff) << 8 : m.rxCount, skip = framed ? 2 : 0;
		int n = Math.min(b.length - skip, m.rx.length - off);
		if (n > 0)
			System.arraycopy(b, skip, m.rx, off, n);
		m.rxCount += Math.max(n, 0);
		if (m.rxCount < m.rx.length)
			return;
		boolean ok = checkSum(m.rx) == (m.rxSum & 0xffffffffL);
		if (ok)
			m.script = m.rx;
		m.log("config script " + (ok ? "taken, " + m.rx.length + " bytes" : "refused, checksum wrong"));
		m.rx = null;
	}

	// The script in chunks of at most 512 bytes; remote chunks start with their 2-byte offset.
	// Local chunks stay above 16 bytes, as the program drops shorter datagrams.
	static void sendScript(Module m, DatagramSocket sock, SocketAddress to, boolean framed) throws Exception {
		byte[] s = m.script;
		for (int pos = 0; pos < s.length;) {
			int len = Math.min(512, s.length - pos);
			if (!framed && s.length - pos - len > 0 && s.length - pos - len <= 16)
				len -= 17;
			byte[] chunk = Arrays.copyOfRange(s, pos, pos + len);
			if (framed) {
				chunk = new byte[len + 2];
				chunk[0] = (byte) pos;
				chunk[1] = (byte) (pos >> 8);
				System.arraycopy(s, pos, chunk, 2, len);
			}
			Thread.sleep(20);
			send(m, sock, to, framed, chunk);
			pos += len;
		}
	}

	// Downloads the firmware, checks its MD5, then restarts with the new version
	static void upgrade(Module m, JSONObject pl) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(pl.getString("URL")).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			byte[] fw;
			try (InputStream in = c.getInputStream()) {
				fw = in.readAllBytes();
			}
			String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(fw));
			if (!md5.equalsIgnoreCase(pl.getString("MD5"))) {
				m.log("upgrade refused, MD5 " + md5 + " wrong");
				return;
			}
			m.downUntil = System.currentTimeMillis() + 3000;
			synchronized (m) {
				String type = pl.optString("Type", "APP");
				if (type.equals("APP"))
					m.version = pl.getString("Version");
				else
					m.fileVer.put(type, pl.getString("Version"));
				m.log("upgraded " + type + " to " + pl.getString("Version") + ", " + fw.length + " bytes");
			}
		} catch (Exception e) {
			m.log("upgrade failed: " + e);
		}
	}

	static byte[] reply(Module m, int cid, int rc, JSONObject pl) {
		return new JSONObject().put("CID", cid).put("RC", rc).put("MAC", m.mac).put("PL", pl).toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	static void send(Module m, DatagramSocket sock, SocketAddress to, boolean framed, byte[] data) throws IOException {
		if (framed) {
			byte[] head = String.format("%s%04X", m.mac, data.length).getBytes(StandardCharsets.US_ASCII);
			byte[] f = Arrays.copyOf(head, head.length + data.length);
			System.arraycopy(data, 0, f, head.length, data.length);
			data = f;
		}
		sock.send(new DatagramPacket(data, data.length, to));
	}

	static long checkSum(byte[] b) {
		long sum = 0;
		for (byte x : b)
			sum += x & 0xff;
		return sum & 0xffffffffL;
	}
}
