/*
 * Fetches a URL through HttpURLConnection with default settings, reading the whole body in 1 KB
 * chunks.
 */
package com.ixlerex.dateoperate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlService {

	/** The text of the page at url, read as UTF-8. */
	public static String getHtml(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding once, after all bytes are gathered, keeps a UTF-8 character that is split
			// across two chunks intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
