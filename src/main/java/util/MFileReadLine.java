/*
 * Holds one BufferedReader that decodes the file as UTF-8. open replaces it, readLine pulls one
 * line at a time, and close ends it. I/O errors are printed and reported as false or null, so a
 * caller cannot tell an error apart from the end of the file.
 */
package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a UTF-8 text file line by line; readLine gives null at the end or when nothing is open.
 */
public class MFileReadLine {
	private BufferedReader reader = null;

	public boolean open(String fileName) {
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String readLine() {
		try {
			// A null from this method means the file ended, was never opened, or failed to read.
			return reader == null ? null : reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even when close throws, so readLine returns null afterwards instead of using a
		// closed reader.
		reader = null;
	}
}
