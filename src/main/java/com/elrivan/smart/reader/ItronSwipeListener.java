/*
 * Relays events from the Itron swiper to a Handler as messages whose obj is a status text or, on a
 * completed decode, a map of card data. Unlike the BBPOS listener, it stores nothing in AppConfig
 * on success. The ksn, encrypted tracks, random number and masked PAN travel in the message for
 * the receiver to use. Decode errors other than a swipe failure stop the swiper held in
 * AppConfig.cswiper, and device errors pass on the library's own message text.
 */
package com.elrivan.smart.reader;

import android.os.Handler;

import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.elrivan.smart.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读卡器监听
 */
public final class ItronSwipeListener implements CSwiperStateChangedListener {
	private Handler handler;

	/**
	 * The no-argument constructor leaves handler null, and each callback that sends a message
	 * dereferences it. Only the Handler constructor therefore suits a reader that reports events.
	 */
	public ItronSwipeListener() {
	}
	public ItronSwipeListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onWaitingForDevice() {

	}

	/**
	 * 连接读卡器
	 */
	@Override
	public void onDevicePlugged() {
		handler.sendMessage(handler.obtainMessage(
				1, "OnDevicePlug"));
	}

	@Override
	public void onDeviceUnplugged() {
		handler.sendMessage(handler.obtainMessage(
				1, "OnDeviceUnPresent"));
	}

	@Override
	public void onWaitingForCardSwipe() {
		handler.sendMessage(handler.obtainMessage(
				5, "OnWaitingOper"));
	}

	@Override
	public void onDecodeError(DecodeResult decodeResult) {
		// Same rule as the BBPOS listener: only a swipe failure leaves the swiper running, and
		// unlisted results stop it without a message.
		if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
			AppConfig.cswiper.stopCSwiper();
		}
		if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
			handler.sendMessage(handler.obtainMessage(
					9, "刷卡失败"));

		} else if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
			handler.sendMessage(handler.obtainMessage(
					9, "校验和错误"));

		} else if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
			handler.sendMessage(handler.obtainMessage(
					9, "未知错误"));

		} else if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
			handler.sendMessage(handler.obtainMessage(
					9, "通讯错误"));

		}
	}

	@Override
	public void onInterrupted() {
		handler.sendMessage(handler.obtainMessage(
				10, "操作中断"));
	}

	@Override
	public void onNoDeviceDetected() {
		handler.sendMessage(handler.obtainMessage(
				1, "OnDeviceUnPresent"));
	}

	@Override
	public void onTimeout() {
		handler.sendMessage(handler.obtainMessage(
				1, "操作超时"));
	}

	@Override
	public void onCardSwipeDetected() {
		handler.sendMessage(handler.obtainMessage(1,
				"dealing"));
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String serviceCode) {

		StringBuffer decodeData = new StringBuffer();
		decodeData.append("formatID:" + formatID + "\n");
		decodeData.append("ksn:" + ksn + "\n");
		decodeData.append("track1Length :" + track1Length + "\n");
		decodeData.append("track2Length:" + track2Length + "\n");
		decodeData.append("track3Length:" + track3Length + "\n");
		decodeData.append("encTracks:" + encTracks + "\n");
		decodeData.append("randomNumber: " + randomNumber + "\n");
		decodeData.append("maskedPAN :" + maskedPAN + "\n");
		decodeData.append("expiryDate:" + expiryDate + "\n");
		decodeData.append("cardHolderName : " + cardHolderName);
		// LinkedHashMap keeps the four entries in insertion order for the receiver. Track lengths,
		// expiry date, holder name and service code are not passed on.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ksn", ksn);
		map.put("encTracks", encTracks);
		map.put("randomNumber", randomNumber);
		map.put("maskedPAN", maskedPAN);
		handler.sendMessage(handler.obtainMessage(
				2, map));

	}

	@Override
	public void onError(int i, String errorMessage) {
		// The numeric code is dropped and only the library's message text is sent.
		handler.sendMessage(handler.obtainMessage(
				9, errorMessage));
		return;
	}

	@Override
	public void onDecodingStart() {
		handler.sendMessage(handler.obtainMessage(1,
				"开始解码"));

	}

}
