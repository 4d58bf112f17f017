package iotservice.itf;

import java.util.Map;

import org.json.JSONObject;

import util.Constants;

public class ItfHttp {
	public static final String HTTPURL = Constants.HTTP_URL;

	public static String doGet(String url, Map<String, String> params) {
		throw new UnsupportedOperationException("not done yet");
	}

	public static String SendPost(String url, JSONObject json, Map<String, String> headers) {
		throw new UnsupportedOperationException("not done yet");
	}
}
