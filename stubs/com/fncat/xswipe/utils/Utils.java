package com.fncat.xswipe.utils;

/**
 * Stand-in for the fncat (Xpos) reader kit's byte helper.
 */
public final class Utils {
	private Utils() {
	}

	/** The unsigned value of a byte, e.g. a TLV length. */
	public static int ByteToInt(byte b) {
		return b & 0xFF;
	}
}
