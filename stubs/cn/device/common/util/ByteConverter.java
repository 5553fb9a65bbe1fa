package cn.device.common.util;

/**
 * Stand-in for the reader kit's device helper: bytes to upper-case hex.
 */
public final class ByteConverter {
	private ByteConverter() {
	}

	public static String toHexString(byte[] bytes) {
		return cn.codec.hex.util.ByteConverter.bytesToHex(bytes);
	}
}
