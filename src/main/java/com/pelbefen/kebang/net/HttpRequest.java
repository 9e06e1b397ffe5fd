/*
 * Fetches a URL with HTTP GET and returns the whole body. getResForGet first adds params as a
 * query string, then decodes the bytes from getBytes as UTF-8. getBytes opens one connection per
 * call, with 15-second connect and read timeouts, and always disconnects in finally.
 */
package com.pelbefen.kebang.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {

	private static final int TIMEOUT = 15000;

	/**
	 * GET 请求，返回响应体；params 不为空时拼接到 url 后面。
	 */
	public static String getResForGet(String url, Map<String, String> params) throws IOException {
		if (params != null) {
			StringBuilder sb = new StringBuilder(url);
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
			}
			url = sb.toString();
		}
		return new String(getBytes(url), "UTF-8");
	}

	public static byte[] getBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
