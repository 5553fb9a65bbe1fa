package cn.common.util.convert;

/**
 * Stand-in for the Xpos reader kit's byte converter: the bytes a reader reports, as upper-case hex.
 */
public final class ByteConverter {
	private ByteConverter() {
	}

	public static String bytesToString(byte[] bytes) {
		return cn.codec.hex.util.ByteConverter.bytesToHex(bytes);
	}
}
