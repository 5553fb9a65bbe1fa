package com.itron.cswiper4;

/**
 * Stand-in for the itron (Spos) reader kit's decode results, as passed to onDecodeError.
 */
public enum DecodeResult {
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
