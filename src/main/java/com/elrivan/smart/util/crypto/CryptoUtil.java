/*
 * Both directions build a new Cipher for every call, from a key given as hex. encrypt wraps any
 * failure in IllegalArgumentException, while decrypt maps every failure to null. A wrong key
 * usually shows up as bad padding, which also gives null.
 */
package com.elrivan.smart.util.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's cipher: AES/ECB/PKCS5Padding, keyed by a digest (32 hex digits, 16 bytes), with
 * the ciphertext as lowercase hex.
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	public static String encrypt(String plain, String key) {
		try {
			return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Returns null when the text is not a ciphertext made with this key. */
	public static String decrypt(String hex, String key) {
		try {
			// Non-hex or odd-length input makes fromHex throw, and that throw is caught here and
			// returned as null.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(fromHex(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// 32 hex digits decode to 16 bytes, which gives AES-128. Key lengths that AES does not
		// accept fail in init.
		cipher.init(mode, new SecretKeySpec(fromHex(key), "AES"));
		return cipher;
	}

	/**
	 * Package-private so that DigestUtil can use the same hex form.
	 */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The masks are needed because >> sign-extends a negative byte. For example, byte -1
			// gives 15 and 15, which produces "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for any character that is not a hex digit. It accepts
			// both upper and lower case.
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
