package cn.common.util.hex;

/**
 * Stand-in for the Xpos reader kit's hex helper: bytes to upper-case hex and back.
 */
public final class ByteConverter {
	private ByteConverter() {
	}

	public static String bytesToHex(byte[] bytes) {
		return cn.codec.hex.util.ByteConverter.bytesToHex(bytes);
	}

	public static byte[] hexToBytes(String hex) {
		return cn.codec.hex.util.ByteConverter.hexToBytes(hex);
	}
}
