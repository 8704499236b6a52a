/*
 * Asks for an IM token with a signed form POST and returns the status code and body as an
 * SdkHttpResult, never throwing. Each call makes a new nonce and a timestamp in seconds, signs
 * them with the app secret, and sends the key, nonce, timestamp and signature as headers. Any
 * exception, a network failure included, becomes code -1 with the exception's text as the body.
 */
package com.qualetra.ihaoxue.rongyun;

import com.qualetra.ihaoxue.util.HttpDownload;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;

/**
 * The IM server's token call.
 */
public class CommonMyApi {

	/**
	 * Base address of the IM server; runs and tests point it at the stand-in server.
	 */
	public static String apiUrl = System.getProperty("ihaoxue.im", "http://im.example/");

	/**
	 * Asks for the user's token; the result's body is JSON with "token" and "userId".
	 */
	public static SdkHttpResult getToken(String appKey, String appSecret, String userId, String name,
			String portraitUri) {
		try {
			// A random number below one million, written in decimal.
			String nonce = String.valueOf(new Random().nextInt(1000000));
			// Seconds since the epoch; milliseconds are divided by 1000 and truncated, so 1999 ms
			// gives "1".
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			StringBuilder signature = new StringBuilder();
			// The lowercase hex SHA-1 of secret, nonce and timestamp joined in that order; each
			// byte gives two digits, so the signature is always 40 characters long.
			for (byte b : MessageDigest.getInstance("SHA1").digest(
					(appSecret + nonce + timestamp).getBytes("UTF-8"))) {
				signature.append(String.format("%02x", b));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "user/getToken.json")
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("App-Key", appKey);
			connection.setRequestProperty("Nonce", nonce);
			connection.setRequestProperty("Timestamp", timestamp);
			connection.setRequestProperty("Signature", signature.toString());
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Each value is URL-encoded so that an & or = inside it can't split the form fields; a
			// null argument makes encode throw, which comes back as code -1.
			String body = "userId=" + URLEncoder.encode(userId, "UTF-8") + "&name="
					+ URLEncoder.encode(name, "UTF-8") + "&portraitUri="
					+ URLEncoder.encode(portraitUri, "UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// Codes of 400 and above carry their body on the error stream, which may be null and
			// then gives an empty result.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String result = in == null ? "" : HttpDownload.read(in);
			connection.disconnect();
			return new SdkHttpResult(code, result);
		} catch (Exception e) {
			return new SdkHttpResult(-1, String.valueOf(e));
		}
	}
}
