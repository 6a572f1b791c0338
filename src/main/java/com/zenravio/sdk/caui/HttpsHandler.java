package com.zenravio.sdk.caui;

import com.zenravio.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP(S) requests of the account web server. Both return the reply body, or null when the
 * request fails or the reply is not 200.
 */
public class HttpsHandler {
	private static final String TAG = "SdkInvoker";

	public static String post(String url, String form, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtil.info(TAG, "post " + url + " failed:" + e);
			return null;
		}
	}

	public static String sendGet(String url, String query) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return read(conn);
		} catch (Exception e) {
			LogUtil.info(TAG, "get " + url + " failed:" + e);
			return null;
		}
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.info(TAG, "http code:" + conn.getResponseCode());
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
