/*
 * Turns a saved password into one-line Base64 text with DESede and back, always under the fixed
 * KEY. Each call gets a fresh cipher from cipher(). Encryption failures are rethrown unchecked,
 * while decryption maps every failure to "", so callers of keyDecrypt never see an exception.
 */
package com.qualetra.ihaoxue.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved password with DESede, as Base64 text.
 */
public class TripleDES {
	private static final byte[] KEY = "qualetra-ihaoxue-userkey".getBytes(StandardCharsets.US_ASCII);

	public static String keyEncrypt(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The plain text, or "" for "" (nothing saved yet) and for text that does not decrypt.
	 */
	public static String keyDecrypt(String text) {
		if (text.length() == 0) {
			return "";
		}
		try {
			// NO_WRAP on both sides keeps the text on one line, and bad Base64 or bad padding
			// falls into the catch below.
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}
}
