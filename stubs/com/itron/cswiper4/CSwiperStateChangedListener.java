package com.itron.cswiper4;

/**
 * Stand-in for the itron (Spos) reader kit's listener: the callbacks the reader makes, as
 * reader/ItronSwipeListener implements them.
 */
public interface CSwiperStateChangedListener {
	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onWaitingForCardSwipe();

	void onDecodeError(DecodeResult decodeResult);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String expiryDate,
			String cardHolderName, String serviceCode);

	void onError(int errorCode, String message);

	void onDecodingStart();
}
