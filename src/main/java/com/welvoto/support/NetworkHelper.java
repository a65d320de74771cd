/*
 * Posts a UTF-8 JSON body over HTTP and parses the reply into a JSONObject, returning null on any
 * exception or on a status other than 200; the connection is disconnected in finally on every path
 * once opened.
 */
package com.welvoto.support;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

	/**
	 * Sends the JSON text body to url and returns the JSON answer, or null when the request or the
	 * answer fails. Blocks the calling thread.
	 */
	public static JSONObject executeGetJsonRequest(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			try {
				os.write(body.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			// Only 200 counts; any other status returns null before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					answer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			// An empty or non-JSON answer throws in the JSONObject constructor, and the catch
			// turns that into null.
			return new JSONObject(new String(answer.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
