/*
 * Sends one blocking HTTP POST with a JSON content type and reads the whole answer as UTF-8 text.
 * It must run off the main thread.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EagleHttpUtils {

	/**
	 * The 15 s limit applies separately to connecting and to each read, so a slow answer can take
	 * longer in total.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Posts params as a UTF-8 body (none when null). Returns the response body, or null on any
	 * failure: it throws nothing.
	 */
	public static String httpPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Enabling output always sends a request body. With null params that body is empty,
			// and the timestamp request relies on this.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				out.write(params.getBytes("UTF-8"));
			}
			out.close();
			// getInputStream throws for HTTP error statuses, so an error answer comes back as null
			// rather than as its body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.w(Const.TAG, "httpPost " + url + " fail : " + e);
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on both the success path and the failure path.
				conn.disconnect();
			}
		}
	}
}
