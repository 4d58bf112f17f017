/*
 * Callers can't tell an empty body from a failure: any non-200 status or exception yields "".
 * Connecting times out after 5 s and reading after 10 s, and the body is always decoded as UTF-8.
 */
package util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET; the body as text, or "" when the request fails.
 */
public class HttpRead {

	public static String readSync(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return "";
		}
	}
}
