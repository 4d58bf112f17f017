package iotservice.itf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import util.Constants;

/**
 * HTTP calls to the cloud. URLs come with or without "http://"; the body of the reply is returned
 * as text, or "" when the request fails.
 */
public class ItfHttp {
	private static Logger logger = Logger.getLogger(ItfHttp.class);
	public static final String HTTPURL = Constants.HTTP_URL;

	// GET with params as the query string
	public static String doGet(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(fullUrl(url));
		if (params != null && !params.isEmpty()) {
			char sep = sb.indexOf("?") < 0 ? '?' : '&';
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
				sep = '&';
			}
		}
		return request("GET", sb.toString(), null, null);
	}

	// POST of json with the given extra headers
	public static String SendPost(String url, JSONObject json, Map<String, String> headers) {
		// A null json still goes out as the empty object {}.
		return request("POST", fullUrl(url), json == null ? "{}" : json.toString(), headers);
	}

	private static String fullUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
	}

	private static String request(String method, String url, String body, Map<String, String> headers) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type among them.
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.info(method + " " + url + " -> HTTP " + conn.getResponseCode());
				return "";
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			logger.info(method + " " + url + " failed: " + e);
			return "";
		}
	}
}
