/*
 * Static helpers shared across the program; none of them keeps state.
 */
package util;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import javax.swing.JTextField;

/**
 * Small shared helpers: text checks, number parsing, time, locking, checksums and UI bounds.
 */
public class EUtil {

	public static boolean isBlank(String str) {
		// Text that is only whitespace counts as blank.
		return str == null || str.trim().isEmpty();
	}

	// Six hex pairs, with or without ':' or '-' between them, e.g. "F0FE6B2B3C4D" or "F0:FE:6B:2B:3C:4D"
	public static boolean isMac(String str) {
		// Each of the five separators is optional on its own, so mixed forms such as
		// "F0:FE-6B2B3C4D" also pass; surrounding spaces are ignored.
		return str != null && str.trim().matches("[0-9A-Fa-f]{2}([:-]?[0-9A-Fa-f]{2}){5}");
	}

	// null when the text is not a whole number
	public static Integer strToInt(String str) {
		try {
			// Null input, surrounding-space-free non-numbers and values outside int range all give
			// null; surrounding spaces are trimmed first.
			return Integer.valueOf(str.trim());
		} catch (Exception e) {
			return null;
		}
	}

	// 0 when the text is not a whole number
	public static int strToi(String str) {
		Integer i = strToInt(str);
		// Callers can't tell invalid text from "0".
		return i == null ? 0 : i;
	}

	public static long getNowMillis() {
		return System.currentTimeMillis();
	}

	// month is 1-based
	public static long getMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// clear zeroes every field, so the milliseconds are 0; the result is in the default time
		// zone.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTimeInMillis();
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it, though the sleep may end
			// early.
			Thread.currentThread().interrupt();
		}
	}

	public static void lock(Semaphore semaphore) {
		// Blocks until a permit is free, ignoring interrupts.
		semaphore.acquireUninterruptibly();
	}

	public static void unlock(Semaphore semaphore) {
		semaphore.release();
	}

	// Unsigned byte sum of the first len bytes of b added to sum, kept to 32 bits
	public static long checkSum32(byte[] b, int len, long sum) {
		// Stops at b.length even when len is larger. sum carries across calls, and the mask wraps
		// the result: a running total of 0xFFFFFFFF plus byte 0x01 gives 0.
		for (int i = 0; i < len && i < b.length; i++)
			sum += b[i] & 0xff;
		return sum & 0xffffffffL;
	}

	public static String getWorkHome() {
		return System.getProperty("user.dir");
	}

	// This machine's first IPv4 address that is up and not loopback; host names a preferred address
	public static String getServerIp(String host) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// When host is given, only an interface address equal to it is returned;
					// otherwise the first IPv4 address found wins.
					if (addr instanceof Inet4Address && (host == null || host.equals(addr.getHostAddress())))
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		// Errors are ignored and the loopback text is returned, the same as when nothing matched.
		return "127.0.0.1";
	}

	// A width x height rectangle centred on the screen
	public static Rectangle uiBoundFit(int width, int height) {
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		return uiBoundFit(screen.getCenterX(), screen.getCenterY(), new Rectangle(0, 0, width, height));
	}

	// bounds moved so that its centre is (centerX, centerY), kept on the screen
	public static Rectangle uiBoundFit(double centerX, double centerY, Rectangle bounds) {
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		int x = (int) (centerX - bounds.width / 2.0);
		int y = (int) (centerY - bounds.height / 2.0);
		// Clamps the window onto the screen. For example, on a 1920-wide screen a 1000-wide window
		// centred at x 1800 would start at 1300 and is moved to 920; a window wider than the
		// screen starts at 0.
		x = Math.max(0, Math.min(x, screen.width - bounds.width));
		y = Math.max(0, Math.min(y, screen.height - bounds.height));
		return new Rectangle(x, y, bounds.width, bounds.height);
	}

	public static void textEnable(JTextField txt) {
		txt.setEditable(true);
		txt.setEnabled(true);
	}

	public static void textDisable(JTextField txt) {
		txt.setEditable(false);
		txt.setEnabled(false);
	}
}
