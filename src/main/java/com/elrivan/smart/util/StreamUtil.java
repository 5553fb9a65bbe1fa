/*
 * encode copies the stream into memory in 4 KB chunks and closes it in a finally block, even when
 * a read fails. It then encodes the bytes as Base64 on a single line with no line breaks. An
 * IOException from close also leads to null.
 */
package com.elrivan.smart.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

	private StreamUtil() {
	}

	/** Reads the stream to its end, closes it and returns its bytes in Base64; null on a read error. */
	public static String encode(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
