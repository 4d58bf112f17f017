/*
 * Helpers let a test launch external programs on free ports and wait until they can be used. A
 * command's merged output is read on its own thread. For java commands the start call blocks until
 * a line starting with "ready" appears. Other waits poll a condition every 100 ms and fail the
 * test with a message once their deadline passes.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests that run stand-ins and services share: free ports, waiting, processes. */
public class TestSupport {

	public static int freePort() throws IOException {
		// Port 0 makes the operating system choose a free port, which is read back and released
		// when the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static void await(BooleanSupplier ok, long ms) {
		await(ok, ms, "timed out");
	}

	public static void await(BooleanSupplier ok, long ms, String what) {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			// Once the deadline has passed, assertTrue fails the test with the message what, so
			// the loop never outlives ms by more than one sleep.
			assertTrue(System.currentTimeMillis() < end, what);
			EUtil.sleep(100);
		}
	}

	// Starts a process and reads its output (into out, where given); a stand-in (java) is awaited until it says "ready"
	public static Process start(List<String> out, String... cmd) throws Exception {
		Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		CountDownLatch ready = new CountDownLatch(1);
		new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;) {
					if (out != null)
						out.add(l);
					// A line beginning with "ready" releases the wait below; later lines are still
					// collected into out.
					if (l.startsWith("ready"))
						ready.countDown();
				}
			} catch (IOException e) {
			}
		}).start();
		// Only java commands are waited on, for up to 60 seconds; any other command returns at
		// once, as mosquitto does, which is then polled on its port.
		if (cmd[0].equals("java"))
			assertTrue(ready.await(60, TimeUnit.SECONDS), "stand-in not ready: " + out);
		return pr;
	}

	// A real MQTT broker on the port, once it accepts connections
	public static Process mosquitto(int port) throws Exception {
		Process pr = start(null, "mosquitto", "-p", "" + port);
		await(() -> {
			// A successful connect means the broker is listening; a refusal returns false so await
			// tries again, for up to 10 seconds.
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 10000, "mosquitto up");
		return pr;
	}
}
