/*
 * Relays events from the xswipe POS manager to a Handler and keeps the card data it reports in
 * AppConfig's static fields. Raw track bytes become AppConfig.track as a string. A card number
 * sets AppConfig.cardNo and isIcCard before a message is sent, so the receiver can read both.
 * Plug-in opens the device through AppConfig.posManage and reports whether it opened. Error codes
 * are turned into text through ErrorMessages and sent with what 9.
 */
package com.elrivan.smart.reader;

import android.os.Handler;

import cn.common.util.convert.ByteConverter;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ErrorMessages;
import com.fncat.xswipe.controller.StatusListener;

/**
 * 读卡器监听
 */
public final class XSwipeListener implements StatusListener {
	private Handler handler;

	public XSwipeListener(Handler handler) {

		this.handler = handler;
	}

	@Override
	public void onCardData(byte[] data) {
		System.out.println("onCardData@@@@@@@@@@@");
		AppConfig.track = null;
		AppConfig.track = ByteConverter.bytesToString(data);
	}

	@Override
	public void onCardInfo(String s, byte[] data) {

	}

	@Override
	public void onCardNum(String pan) {

		// The flag is set before the card number and the message, so the receiver can tell a
		// non-IC card from an IC card when it reads AppConfig.
		AppConfig.isIcCard = false;
		System.out.println("onCardNum@@@@@@@@@@@");
		AppConfig.cardNo = null;
		AppConfig.cardNo = pan;
		
		handler.sendMessage(handler.obtainMessage(101,
				"xswipecard"));
	}


	@Override
	public void onDetectICCard() {
		System.out.println("onDetectICCard@@@@@@@@@@");
		// Sends the same what 101 as a card read, but with a different text, and leaves AppConfig
		// untouched.
		handler.sendMessage(handler.obtainMessage(101,
				"readICCard"));

	}

	@Override
	public void onError(int i) {
		System.out.println("onError *****"
				+ ErrorMessages.messages.get(Integer.valueOf(i)));
		handler.sendMessage(handler.obtainMessage(9,
				ErrorMessages.messages.get(Integer.valueOf(i))));
		return;
	}

	@Override
	public void onICCard(String cardSn) {
		System.out.println("onICCard@@@@@@@@@@@");
		// Marks the number as coming from an IC card; it is otherwise stored and announced exactly
		// as in onCardNum.
		AppConfig.isIcCard = true;
		AppConfig.cardNo = null;
		AppConfig.cardNo = cardSn;
		
		handler.sendMessage(handler.obtainMessage(101,
				"xswipecard"));

	}

	@Override
	public void onPlugin() {
		System.out.println("onPlugin()*******");
		// A device that plugs in but fails to open is reported with the same text as an unplugged
		// one.
		if (AppConfig.posManage.open()) {
			handler.sendMessage(handler.obtainMessage(
					1, "OnDevicePlug"));
			System.out.println("AppConfig.pm.open()*******");
		} else {
			handler.sendMessage(handler.obtainMessage(
					1, "OnDeviceUnPresent"));
			System.out.println("not open*******");
		}
	}

	@Override
	public void onPlugout() {
		System.out.println("onPlugout()*******");
		handler.sendMessage(handler.obtainMessage(
				1, "OnDeviceUnPresent"));
	}
}
