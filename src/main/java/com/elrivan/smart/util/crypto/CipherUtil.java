/*
 * Forwards both calls to CryptoUtil. encrypt therefore throws IllegalArgumentException on a bad
 * key, and decrypt turns any failure into null.
 */
package com.elrivan.smart.util.crypto;

/** The same protocol cipher as CryptoUtil, under the name the account tasks use. */
public final class CipherUtil {

	private CipherUtil() {
	}

	public static String encrypt(String plain, String key) {
		return CryptoUtil.encrypt(plain, key);
	}

	/** Returns null when the text is not a ciphertext made with this key. */
	public static String decrypt(String hex, String key) {
		return CryptoUtil.decrypt(hex, key);
	}
}
