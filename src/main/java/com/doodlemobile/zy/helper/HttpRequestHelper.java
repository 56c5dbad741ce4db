/*
 * Sends a form-encoded HTTP POST and reads the whole response body as a UTF-8 string. The params
 * map is encoded into one body and sent with a fixed length. The connection is disconnected
 * afterwards whether the call returns or throws.
 */
package com.doodlemobile.zy.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestHelper {
	/**
	 * Milliseconds, used for both the connect and the read timeout, so either phase gives up after
	 * 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Posts the params form-encoded and returns the answer's body. A server that can't be reached
	 * or answers with an error code gives an IOException.
	 */
	public String doPost(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() != 0)
				body.append('&');
			// Key and value are percent-encoded as UTF-8, so {"q": "a b&c"} becomes q=a+b%26c, and
			// a literal & inside a value cannot split the pair.
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the encoded byte count, not the character count, because multi-byte
			// characters make the two differ.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			int code = conn.getResponseCode();
			if (code >= 400)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				answer.write(buf, 0, n);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
