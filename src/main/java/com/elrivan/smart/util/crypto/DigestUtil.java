/*
 * Hashes the UTF-8 bytes with MD5 into 16 bytes, which CryptoUtil.toHex writes as 32 lowercase hex
 * digits. Every Java platform must provide MD5, so the checked exception is only rethrown as
 * unchecked.
 */
package com.elrivan.smart.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The protocol's digest: lowercase hex MD5 of the UTF-8 text. It gives both the PACKAGEMAC of a
 * request and the cipher key of a seed.
 */
public final class DigestUtil {

	private DigestUtil() {
	}

	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return CryptoUtil.toHex(hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
