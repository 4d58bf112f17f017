/*
 * Wraps a single FileOutputStream. open creates or truncates the named file, both write methods
 * send bytes to it while it is open, and close releases it. Any IOException is printed as a stack
 * trace and otherwise swallowed, so callers only learn of failure from open's return value.
 */
package util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text or bytes to a file opened with open(); errors are printed and the write dropped.
 */
public class MBFileWrite {
	private FileOutputStream out = null;

	public boolean open(String fileName) {
		try {
			out = new FileOutputStream(fileName);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void write(String str, String charset) {
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it is printed and nothing is written.
			write(str.getBytes(charset));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] b) {
		try {
			// Before a successful open, or after close, the bytes are silently dropped.
			if (out != null)
				out.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The field is cleared even when close fails, so later writes are dropped and close can
		// safely be called a second time.
		out = null;
	}
}
