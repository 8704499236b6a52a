/*
 * Does a GET of the URL given when it was made, with 10 s connect and 20 s read timeouts. Only
 * status 200 is accepted; any other code throws HttpDownloadException with the code and URL. read
 * also serves files and other streams and always closes the stream it is given.
 */
package com.qualetra.ihaoxue.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one URL and gives its body as UTF-8 text.
 */
public class HttpDownload {
	private final URL url;

	public HttpDownload(String url) throws MalformedURLException {
		// A malformed address fails here, before any connection is tried.
		this.url = new URL(url);
	}

	public String getContent() throws IOException, HttpDownloadException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpDownloadException(code + " " + url);
			}
			return read(connection.getInputStream());
		} finally {
			// Runs on success and on every throw.
			connection.disconnect();
		}
	}

	/**
	 * The stream's bytes as UTF-8 text; the stream is closed.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding waits until every byte is in, so a multibyte character split across two reads
		// stays whole.
		return out.toString("UTF-8");
	}
}
