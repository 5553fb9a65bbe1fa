package com.fncat.xswipe.controller;

/**
 * Stand-in for the fncat (Xpos) reader kit's listener: the callbacks the reader makes, as
 * reader/XSwipeListener implements them.
 */
public interface StatusListener {
	void onCardData(byte[] data);

	void onCardInfo(String info, byte[] data);

	void onCardNum(String pan);

	void onDetectICCard();

	void onError(int code);

	void onICCard(String pan);

	void onPlugin();

	void onPlugout();
}
