package com.itron.cswiper4;

import android.content.Context;

import cn.codec.hex.util.ByteConverter;

import java.security.SecureRandom;

import sim.Card;
import sim.Reader;

/**
 * Stand-in for the itron audio-jack card reader (Spos). It simulates the reader on sim.Card:
 * plugged in or not, and the card it presents when a swipe is started. Callbacks come from a
 * background thread to the listener bound last.
 */
public final class CSwiper {
	private static CSwiper instance;

	private volatile CSwiperStateChangedListener listener;
	private final Reader reader = new Reader();

	private CSwiper() {
	}

	/** The one reader, bound to this listener from now on. */
	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.listener = listener;
		return instance;
	}

	/** Listens to the jack: plug-in and unplug are reported until deleteCSwiper(). */
	public void registerServiceReceiver() {
		reader.watch(Card.present, in -> {
			if (in) {
				listener.onDevicePlugged();
			} else {
				reader.stop();
				listener.onDeviceUnplugged();
			}
		});
	}

	/** The reader's KSN, or null when no reader is plugged in. */
	public String getKSN() {
		return Card.present ? Card.ksn : null;
	}

	/**
	 * Starts a swipe that waits up to timeout seconds for the card. The two strings are not used
	 * by the simulation. Throws IllegalStateException while a swipe still runs.
	 */
	public void startCSwiper(int mode, String a, String b, final int timeout) {
		boolean started = reader.start(() -> {
			Reader.pause();
			if (!Card.present) {
				listener.onNoDeviceDetected();
				return;
			}
			listener.onWaitingForCardSwipe();
			if (!Reader.awaitCard(timeout)) {
				listener.onTimeout();
				return;
			}
			Reader.pause();
			listener.onCardSwipeDetected();
			listener.onDecodingStart();
			Reader.pause();
			String pan = Card.pan;
			if (!pan.matches("\\d{12,19}")) {
				listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
				return;
			}
			String track2 = Card.track2();
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			String masked = pan.substring(0, 6) + "*********".substring(0, pan.length() - 10)
					+ pan.substring(pan.length() - 4);
			listener.onDecodeCompleted("", Card.ksn, ByteConverter.bytesToHex(track2.getBytes()), 0,
					track2.length(), 0, ByteConverter.bytesToHex(random), masked, Card.expiry,
					Card.holder, Card.serviceCode);
		});
		if (!started) {
			throw new IllegalStateException("not IDLE");
		}
	}

	public void stopCSwiper() {
		reader.stop();
	}

	/** Releases the reader; the next GetInstance gives a new one. */
	public void deleteCSwiper() {
		reader.stop();
		reader.unwatch();
		synchronized (CSwiper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
