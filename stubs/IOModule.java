// Stands in for the 8-channel I/O module the I/O panel (DevIO/FMAppIO) talks to: a Modbus slave with 8 DI,
// 8 relays (coils 16-23), 8 AI, 8 counters (DI rising edges, wrapping at 65536) and the setup registers 63-75.
//   java -cp "target/dependency/*" stubs/IOModule.java tcps <port>            listens (the panel is a TCP client)
//   java -cp "target/dependency/*" stubs/IOModule.java tcpc <host> <port>     connects to the panel's TCP server
//   java -cp "target/dependency/*" stubs/IOModule.java uart <pty> [<peer pty>] serial, e.g. a socat pty pair
// optional last argument tick=<ms>: DI i toggles every i ticks and the AI drift (default 1000, 0 = still).
// Over TCP each request may be Modbus RTU (CRC) or Modbus TCP (MBAP header); the reply takes the same form.
// On a pty pair the line speed can't pass, so with <peer pty> the module reads the panel side's speed
// (stty) and, like a UART at the wrong rate, takes nothing while it differs from its own (register 64).
// stdin: "di <1-8> <0|1>", "ai <1-8> <raw>", "count <1-8> <n>", "pulse <1-8> <k>", "state"; each answers "ok ...".
import com.fazecast.jSerialComm.SerialPort;

import java.io.*;
import java.net.*;
import java.util.*;

public class IOModule {
	static final int[] BAUDS = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
	static boolean[] di = new boolean[8], relay = new boolean[8];
	static int[] ai = new int[8], count = new int[8];
	static int devId = 1, reportEn = 0, baudIdx = 3, reportAddr = 0, version = 103, ai1Interval = 0, ai2Interval = 0;
	static OutputStream out;		// the panel's link, null while none
	static SerialPort uart;
	static String peerPty;
	static int lineBaud;			// the rate the UART runs at; it takes register 64's after the reply
	static boolean mbap = false;	// framing of the last request, used for reports too
	static int tid = 0;

	public static void main(String[] a) throws Exception {
		int tick = 1000;
		List<String> args = new ArrayList<>(Arrays.asList(a));
		if(!args.isEmpty() && args.get(args.size() - 1).startsWith("tick=")) tick = Integer.parseInt(args.remove(args.size() - 1).substring(5));
		for(int i = 0; i < 8; i++) ai[i] = 4000 + 2000 * i;
		startTimers(tick);
		new Thread(IOModule::control).start();
		switch(args.get(0)) {
		case "tcps" -> {
			ServerSocket ss = new ServerSocket(Integer.parseInt(args.get(1)));
			System.out.println("ready");
			while(true) serve(ss.accept());
		}
		case "tcpc" -> {
			while(true) {
				try { serve(new Socket(args.get(1), Integer.parseInt(args.get(2)))); }
				catch(IOException e) { Thread.sleep(1000); }
			}
		}
		case "uart" -> serial(args.get(1), args.size() > 2 ? args.get(2) : null);
		default -> System.err.println("mode: tcps | tcpc | uart");
		}
	}

	static void serve(Socket s) throws IOException {
		log("connected " + s.getRemoteSocketAddress());
		synchronized(IOModule.class) { out = s.getOutputStream(); }
		System.out.println("ready");
		byte[] buf = new byte[2048];
		int len = 0, n;
		InputStream in = s.getInputStream();
		try {
			while((n = in.read(buf, len, buf.length - len)) > 0) len = frames(buf, len + n, true);
		} catch(IOException e) { }
		synchronized(IOModule.class) { out = null; }
		s.close();
		log("closed");
	}

	static void serial(String path, String peer) throws IOException {
		peerPty = peer;
		uart = SerialPort.getCommPort(path);
		lineBaud = BAUDS[baudIdx];
		uart.setComPortParameters(lineBaud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		if(!uart.openPort()) throw new IOException("cannot open " + path);
		// A frame ends here when a read has waited 20 ms with nothing new, whereas Modbus RTU
		// separates frames by a silence of 3.5 characters.
		uart.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 20, 0);
		out = new OutputStream() {
			public void write(int b) { write(new byte[] { (byte)b }, 0, 1); }
			public void write(byte[] b, int off, int len) {
				if(speedMatches()) uart.writeBytes(b, len, off);
			}
		};
		System.out.println("ready");
		byte[] buf = new byte[2048];
		int len = 0;
		while(uart.isOpen()) {
			int n = uart.readBytes(buf, buf.length - len, len);
			if(n > 0) len += n;
			else if(n == 0 && len > 0) {	// a frame gap
				if(speedMatches()) frames(buf, len, false);
				else log("line speed differs from " + lineBaud + ": garbage dropped");
				len = 0;
			}
		}
	}

	/** Whether the panel's end of the pty runs at this module's rate (true when it can't be read). */
	static boolean speedMatches() {
		if(peerPty == null) return true;
		try {
			Process p = new ProcessBuilder("stty", "-F", peerPty, "speed").start();
			String s = new String(p.getInputStream().readAllBytes()).trim();
			return p.waitFor() != 0 || Integer.parseInt(s) == lineBaud;
		} catch(Exception e) {
			return true;
		}
	}

	/** Answers each whole frame at the head of buf; returns the bytes left (a frame's beginning). */
	static int frames(byte[] buf, int len, boolean tcp) throws IOException {
		while(len >= 4) {
			int fc = buf[1] & 0xFF, rtu = (fc == 15 || fc == 16) ? (len >= 7 ? 9 + (buf[6] & 0xFF) : 0) : 8;
			int used;
			if(rtu > 0 && len >= rtu && crc(buf, rtu - 2) == ((buf[rtu - 2] & 0xFF) | (buf[rtu - 1] & 0xFF) << 8)) {
				reply(Arrays.copyOf(buf, rtu - 2), false, 0);
				used = rtu;
			} else if(tcp && len >= 6 && buf[2] == 0 && buf[3] == 0) {
				int l = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
				if(len < 6 + l) break;
				reply(Arrays.copyOfRange(buf, 6, 6 + l), true, ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF));
				used = 6 + l;
			} else if(rtu == 0 || len < rtu) {
				break;
			} else {
				log("garbage dropped: " + hex(buf, len));
				return 0;
			}
			System.arraycopy(buf, used, buf, 0, len - used);
			len -= used;
		}
		return len;
	}

	static synchronized void reply(byte[] req, boolean isMbap, int transId) throws IOException {
		int id = req[0] & 0xFF;
		if(id != devId && id != 255 && id != 0) return;
		mbap = isMbap;
		tid = transId;
		log("rx " + hex(req, req.length));
		int replyId = devId;	// a new id (register 63) holds from the next request on
		byte[] pdu = answer(req);
		if(id == 0 || pdu == null) return;	// broadcast writes get no reply
		pdu[0] = (byte)replyId;
		send(pdu);
		if(uart != null && lineBaud != BAUDS[baudIdx]) uart.setBaudRate(lineBaud = BAUDS[baudIdx]);
	}

	/** The reply (unit id and PDU) computed from the module's state. */
	static byte[] answer(byte[] q) {
		int fc = q[1] & 0xFF;
		if(q.length < 6) return error(fc, 3);
		int addr = ((q[2] & 0xFF) << 8) | (q[3] & 0xFF), n = ((q[4] & 0xFF) << 8) | (q[5] & 0xFF);
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(devId);
		r.write(fc);
		switch(fc) {
		case 1 -> {
			// Up to 64 bits are read per request here, whereas Modbus allows 2000. The inputs sit
			// at 0-7 and the relays at 16-23 of one coil space, and function 2, which Modbus keeps
			// for discrete inputs, gets exception 1.
			if(n < 1 || n > 64) return error(fc, 3);
			byte[] bits = new byte[(n + 7) / 8];
			for(int i = 0; i < n; i++) {
				int c = addr + i;
				Boolean v = c < 8 ? (Boolean)di[c] : (c >= 16 && c < 24 ? (Boolean)relay[c - 16] : null);
				if(v == null) return error(fc, 2);
				if(v) bits[i / 8] |= 1 << (i % 8);
			}
			r.write(bits.length);
			r.writeBytes(bits);
		}
		case 3, 4 -> {
			// Up to 16 registers are read per request here, whereas Modbus allows 125.
			if(n < 1 || n > 16) return error(fc, 3);
			r.write(2 * n);
			for(int i = 0; i < n; i++) {
				int v = fc == 4 ? (addr + i < 8 ? ai[addr + i] : -1) : register(addr + i);
				if(v < 0) return error(fc, 2);
				r.write(v >> 8);
				r.write(v);
			}
		}
		case 5 -> {
			if(addr < 16 || addr > 23) return error(fc, 2);
			if(n != 0xFF00 && n != 0) return error(fc, 3);
			relay[addr - 16] = n != 0;
			return echo(q, 6);
		}
		case 6 -> {
			if(!setRegister(addr, n)) return error(fc, 2);
			return echo(q, 6);
		}
		case 15 -> {
			if(addr < 16 || addr + n > 24 || q.length < 7 + (n + 7) / 8) return error(fc, 2);
			for(int i = 0; i < n; i++) relay[addr - 16 + i] = (q[7 + i / 8] >> (i % 8) & 1) != 0;
			return echo(q, 6);
		}
		// Function 16 gets exception 1 here even though frames() sizes it, whereas Modbus defines
		// it as Write Multiple Registers.
		default -> { return error(fc, 1); }
		}
		return r.toByteArray();
	}

	static byte[] echo(byte[] q, int len) {
		return Arrays.copyOf(q, len);
	}

	static byte[] error(int fc, int code) {
		return new byte[] { (byte)devId, (byte)(fc | 0x80), (byte)code };
	}

	static int register(int reg) {
		return switch(reg) {
		case 63 -> devId << 8 | reportEn;
		case 64 -> reportAddr << 8 | baudIdx;
		case 65 -> version;
		case 66 -> ai1Interval;
		case 67 -> ai2Interval;
		default -> reg >= 68 && reg <= 75 ? count[reg - 68] : -1;
		};
	}

	static boolean setRegister(int reg, int v) {
		if(reg == 63 && (v >> 8) >= 1 && (v >> 8) <= 247) { devId = v >> 8; reportEn = v & 0xFF; }
		else if(reg == 64 && (v & 0xFF) < BAUDS.length) { baudIdx = v & 0xFF; reportAddr = v >> 8; }
		else if(reg == 66) ai1Interval = v;
		else if(reg == 67) ai2Interval = v;
		else if(reg >= 68 && reg <= 75) count[reg - 68] = v;
		else return false;
		return true;
	}

	/** Frames id+PDU as the panel's last request was framed and writes it to the link. */
	static synchronized void send(byte[] pdu) {
		if(out == null) return;
		byte[] f;
		if(mbap) {
			f = new byte[6 + pdu.length];
			f[0] = (byte)(tid >> 8); f[1] = (byte)tid; f[4] = (byte)(pdu.length >> 8); f[5] = (byte)pdu.length;
			System.arraycopy(pdu, 0, f, 6, pdu.length);
		} else {
			f = Arrays.copyOf(pdu, pdu.length + 2);
			int c = crc(pdu, pdu.length);
			f[pdu.length] = (byte)c; f[pdu.length + 1] = (byte)(c >> 8);
		}
		try { out.write(f, 0, f.length); out.flush(); log("tx " + hex(f, f.length)); }
		catch(IOException e) { log("send failed: " + e.getMessage()); }
	}

	static synchronized void setDI(int i, boolean v) {
		if(di[i] == v) return;
		di[i] = v;
		if(v) count[i] = (count[i] + 1) & 0xFFFF;
		// A Modbus slave sends nothing unasked. This one writes a frame shaped like a Write Single
		// Coil request, with unit reportAddr and the input's index as address, each time an input
		// changes while reportEn is nonzero.
		if(reportEn != 0) send(new byte[] { (byte)reportAddr, 5, 0, (byte)i, (byte)(v ? 0xFF : 0), 0 });
	}

	static void startTimers(int tick) {
		Timer t = new Timer(true);
		if(tick > 0) t.schedule(new TimerTask() {
			int step = 0;
			public void run() {
				step++;
				synchronized(IOModule.class) {
					for(int i = 0; i < 8; i++) {
						if(step % (i + 1) == 0) setDI(i, !di[i]);
						ai[i] = 4000 + (ai[i] - 4000 + 97 * (i + 1)) % 16001;
					}
				}
			}
		}, tick, tick);
		t.schedule(new TimerTask() {	// AI1/AI2 reports, every register 66/67 seconds
			long sec = 0;
			public void run() {
				sec++;
				synchronized(IOModule.class) {
					// These are also unasked. Each looks like a function 4 reply carrying one
					// register, AI1 or AI2.
					if(ai1Interval > 0 && sec % ai1Interval == 0) send(new byte[] { (byte)devId, 4, 2, (byte)(ai[0] >> 8), (byte)ai[0] });
					if(ai2Interval > 0 && sec % ai2Interval == 0) send(new byte[] { (byte)devId, 4, 2, (byte)(ai[1] >> 8), (byte)ai[1] });
				}
			}
		}, 1000, 1000);
	}

	static void control() {
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		String line;
		try {
			while((line = r.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				try {
					int ch = w.length > 1 ? Integer.parseInt(w[1]) - 1 : 0, v = w.length > 2 ? Integer.parseInt(w[2]) : 0;
					synchronized(IOModule.class) {
						switch(w[0]) {
						case "di" -> setDI(ch, v != 0);
						case "ai" -> ai[ch] = v & 0xFFFF;
						case "count" -> count[ch] = v & 0xFFFF;
						case "pulse" -> { for(int k = 0; k < v; k++) { setDI(ch, !di[ch]); setDI(ch, !di[ch]); } }
						case "state" -> { }
						default -> throw new IllegalArgumentException(w[0]);
						}
						System.out.println("ok " + state());
					}
				} catch(RuntimeException e) {
					System.out.println("error " + e);
				}
			}
		} catch(IOException e) { }
	}

	static String state() {
		return "id=" + devId + " reportEn=" + reportEn + " baud=" + BAUDS[baudIdx] + " reportAddr=" + reportAddr
				+ " ai1=" + ai1Interval + " ai2=" + ai2Interval + " di=" + bits(di) + " relay=" + bits(relay)
				+ " ai=" + Arrays.toString(ai).replace(" ", "") + " count=" + Arrays.toString(count).replace(" ", "");
	}

	static String bits(boolean[] b) {
		StringBuilder s = new StringBuilder();
		for(boolean x : b) s.append(x ? '1' : '0');
		return s.toString();
	}

	static int crc(byte[] b, int len) {
		int c = 0xFFFF;
		for(int i = 0; i < len; i++) {
			c ^= b[i] & 0xFF;
			for(int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >> 1) ^ 0xA001 : c >> 1;
		}
		return c;
	}

	static String hex(byte[] b, int len) {
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < len; i++) s.append(String.format("%02X ", b[i] & 0xFF));
		return s.toString().trim();
	}

	static void log(String s) {
		System.err.println("[IOModule] " + s);
	}
}
