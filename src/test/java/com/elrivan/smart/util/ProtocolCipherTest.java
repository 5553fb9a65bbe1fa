/*
 * Checks DigestUtil.digest and CryptoUtil as a pair: a seed's digest serves as the key, encryption
 * gives hex text that decrypts back to the reply, and bad input to decrypt gives null rather than
 * an exception.
 */
package com.elrivan.smart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import org.junit.Test;

public class ProtocolCipherTest {

	/**
	 * The key is the digest of a seed string, the same way Backend derives its keys.
	 */
	private static final String KEY = DigestUtil.digest("dynamicode");
	private static final String PLAIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPOSPROTOCOL><RSPCOD>00</RSPCOD><RSPMSG>交易成功</RSPMSG></EPOSPROTOCOL>";

	@Test
	public void digestIsLowercaseHexMd5() {
		// The well-known MD5 of "abc", as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
	}

	@Test
	public void encryptThenDecryptGivesThePlainTextBack() {
		String cipher = CryptoUtil.encrypt(PLAIN, KEY);
		// The ciphertext is lowercase hex in whole 32-digit groups, that is whole 16-byte blocks.
		assertTrue(cipher.matches("([0-9a-f]{32})+"));
		assertEquals(PLAIN, CryptoUtil.decrypt(cipher, KEY));
	}

	@Test
	public void decryptReturnsNullForBadInput() {
		String cipher = CryptoUtil.encrypt(PLAIN, KEY);
		// A different key, text that is not hex, hex shifted by one digit, fewer digits than one
		// block, and null each give null.
		assertNull(CryptoUtil.decrypt(cipher, DigestUtil.digest("KEY_PLACEHOLDER")));
		assertNull(CryptoUtil.decrypt("not a ciphertext", KEY));
		assertNull(CryptoUtil.decrypt(cipher.substring(1), KEY));
		assertNull(CryptoUtil.decrypt(cipher.substring(0, 30), KEY));
		assertNull(CryptoUtil.decrypt(null, KEY));
	}
}
