/*
 * Builds server URLs from Utils.serverUrl, a path and encoded query pairs for the login,
 * class-list and other calls. getMyClassJson downloads the class list and overwrites the local
 * copy before returning it; localgetMyClassJson reads that copy back, or "[]" when none was kept.
 * The copy's file name is the URL-encoded name, so a name with a slash still maps to one file.
 */
package com.qualetra.ihaoxue.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app server's login and class-list calls. The class list is also kept on external storage,
 * one copy per user, for use without network.
 */
public class ServerCommunicationUtil {

	/**
	 * The server's address for path, with the parameters (name, value, ...) encoded as UTF-8.
	 */
	static String url(String path, String... params) {
		StringBuilder url = new StringBuilder(Utils.serverUrl).append(path);
		try {
			// Parameters come in pairs, name then value, and only values are encoded:
			// ("a","1","b","x y") gives ?a=1&b=x+y. An odd count reads past the end and throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	public static String getLoginJson(String name, String password) {
		return url("user/login", "username", name, "password", password);
	}

	/**
	 * The user's classes as JSON from the server; the answer is kept as that user's local copy.
	 */
	public static String getMyClassJson(String userid, String name) throws IOException,
			HttpDownloadException {
		String json = new HttpDownload(url("user/classes", "userid", userid)).getContent();
		File copy = localCopy(name);
		// Makes sure ihaoxue/classes exists; on each call the file is replaced, not appended to.
		copy.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(copy);
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return json;
	}

	/**
	 * The copy kept by the last getMyClassJson for this user, or an empty list when there is none.
	 */
	public static String localgetMyClassJson(String name) throws IOException {
		File copy = localCopy(name);
		if (!copy.exists()) {
			return "[]";
		}
		// read closes the file stream.
		return HttpDownload.read(new FileInputStream(copy));
	}

	private static File localCopy(String name) throws UnsupportedEncodingException {
		return new File(Environment.getExternalStorageDirectory(),
				"ihaoxue/classes/" + URLEncoder.encode(name, "UTF-8") + ".json");
	}
}
