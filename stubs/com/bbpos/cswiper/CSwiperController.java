package com.bbpos.cswiper;

import android.content.Context;

import cn.codec.hex.util.ByteConverter;

import java.util.HashMap;

import sim.Card;
import sim.Reader;

/**
 * Stand-in for the bbpos audio-jack card reader (Bpos). It simulates the reader on sim.Card:
 * plugged in or not, its KSN, and the card it presents when a swipe is started. Callbacks come
 * from a background thread to the listener bound last.
 */
public final class CSwiperController {
	/** Seconds a swipe waits for the card. */
	private static final int TIMEOUT = 30;

	private static CSwiperController instance;

	private volatile CSwiperStateChangedListener listener;
	private final Reader reader = new Reader();

	public enum CSwiperControllerState {
		STATE_IDLE, STATE_BUSY
	}

	public enum DecodeResult {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
	}

	/** The keys of a reader with a keypad; this one has none (the PIN is typed in the app). */
	public enum PINKey {
	}

	/** The callbacks the reader makes, as reader/BbposSwipeListener implements them. */
	public interface CSwiperStateChangedListener {
		void onWaitingForDevice();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onWaitingForCardSwipe();

		void onCardSwipeDetected();

		void onDecodeCompleted(HashMap<String, String> decodeData);

		void onEPBDetected();

		void onWaitingForPinEntry();

		void onPinEntryDetected(PINKey pinKey);

		void onNoDeviceDetected();

		void onTimeout();

		void onDecodeError(DecodeResult decodeResult);

		void onError(int errorCode, String message);

		void onInterrupted();

		void onGetKsnCompleted(String ksn);
	}

	private CSwiperController() {
	}

	/** The one reader, bound to this listener from now on. */
	public static synchronized CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiperController();
		}
		instance.listener = listener;
		return instance;
	}

	/** While on, plug-in and unplug of the jack are reported. */
	public void setDetectDeviceChange(boolean detect) {
		if (!detect) {
			reader.unwatch();
			return;
		}
		reader.watch(Card.present, in -> {
			if (in) {
				listener.onDevicePlugged();
			} else {
				reader.stop();
				listener.onDeviceUnplugged();
			}
		});
	}

	/** Audio settings for a phone model; the simulated jack needs none. */
	public void setCSwiperConfig(String config) {
	}

	public boolean isDevicePresent() {
		return Card.present;
	}

	public CSwiperControllerState getCSwiperState() {
		return reader.busy() ? CSwiperControllerState.STATE_BUSY : CSwiperControllerState.STATE_IDLE;
	}

	/** Reads the KSN; it comes to onGetKsnCompleted. Throws IllegalStateException when not idle. */
	public void getCSwiperKsn() {
		run(() -> {
			Reader.pause();
			reader.done();
			if (Card.present) {
				listener.onGetKsnCompleted(Card.ksn);
			} else {
				listener.onError(-3, "no device");
			}
		});
	}

	/**
	 * Starts a swipe with the key (tek) and its check value (kcv). Throws IllegalStateException
	 * when not idle.
	 */
	public void startCSwiper(int mode, String[] tek, String[] kcv) {
		run(() -> {
			Reader.pause();
			if (!Card.present) {
				listener.onNoDeviceDetected();
				return;
			}
			listener.onWaitingForCardSwipe();
			if (!Reader.awaitCard(TIMEOUT)) {
				listener.onTimeout();
				return;
			}
			Reader.pause();
			listener.onCardSwipeDetected();
			Reader.pause();
			String pan = Card.pan;
			if (!pan.matches("\\d{12,19}")) {
				listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
				return;
			}
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("encTrack2", ByteConverter.bytesToHex(Card.track2().getBytes()));
			data.put("pan", pan);
			listener.onDecodeCompleted(data);
		});
	}

	public void stopCSwiper() {
		reader.stop();
	}

	/** Releases the reader; the next createInstance gives a new one. */
	public void deleteCSwiper() {
		reader.stop();
		reader.unwatch();
		synchronized (CSwiperController.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void run(Reader.Steps steps) {
		if (!reader.start(steps)) {
			throw new IllegalStateException("not IDLE");
		}
	}
}
