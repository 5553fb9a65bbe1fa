package com.fncat.xswipe.controller;

import android.content.Context;

import cn.codec.hex.util.ByteConverter;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sim.Card;
import sim.Reader;

/**
 * Stand-in for the fncat audio-jack card reader with chip slot (Xpos). It simulates the reader on
 * sim.Card: plugged in or not, its device id, and the card it presents when a swipe is requested
 * (its stripe, or its chip when Card.chip). It computes the MAC and opens the PIN block itself.
 * Callbacks come from a background thread to the listener bound last. Calls return 0 or one of
 * the codes below (util/ErrorMessages has their texts).
 */
public final class POSManage {
	private static final int NOT_CONNECTED = 10001;
	private static final int BAD_PARAMETER = 10002;
	private static final int TIMEOUT = 10003;
	private static final int NO_CHIP = 10004;
	private static final int READ_FAILED = 10005;
	private static final int BUSY = 10100;
	/** Seconds a swipe waits for the card. */
	private static final int SWIPE_SECONDS = 30;

	private static POSManage instance;

	private volatile StatusListener listener;
	private final Reader reader = new Reader();
	/** The keys loaded by Change_KEY: PIN key (40 hex), MAC key (32 hex), track key (32 hex). */
	private String keys;
	/** The last swipe read a chip. */
	private volatile boolean chipRead;

	private POSManage() {
	}

	public static synchronized POSManage getInstance() {
		if (instance == null) {
			instance = new POSManage();
		}
		return instance;
	}

	/** Binds the listener; a plugged-in reader reports onPlugin, later plug changes follow. */
	public void setListener(Context context, StatusListener listener) {
		this.listener = listener;
		reader.unwatch();
		reader.watch(false, in -> {
			if (in) {
				this.listener.onPlugin();
			} else {
				reader.stop();
				this.listener.onPlugout();
			}
		});
	}

	public void setDebugMode(boolean debug) {
	}

	public boolean open() {
		return Card.present;
	}

	public boolean isPluged() {
		return Card.present;
	}

	/** Fills devId with the reader's id. */
	public int getDeviceInfo(int[] status, String[] info, byte[] devId, byte[] data) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		byte[] id = ByteConverter.hexToBytes(Card.ksn);
		System.arraycopy(id, 0, devId, 0, Math.min(id.length, devId.length));
		return 0;
	}

	/** Loads the PIN, MAC and track keys (hex, one after the other). */
	public int Change_KEY(String keys) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		if (keys == null || !keys.matches("[0-9A-Fa-f]{104}")) {
			return BAD_PARAMETER;
		}
		this.keys = keys;
		return 0;
	}

	/** Starts a swipe; status[0] gets the battery level. */
	public int requestSwipeCard(byte[] data, int[] status) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		status[0] = 100;
		boolean started = reader.start(() -> {
			chipRead = false;
			Reader.pause();
			if (!Reader.awaitCard(SWIPE_SECONDS)) {
				listener.onError(TIMEOUT);
				return;
			}
			Reader.pause();
			String pan = Card.pan;
			if (!pan.matches("\\d{12,19}")) {
				listener.onError(READ_FAILED);
				return;
			}
			if (Card.chip) {
				chipRead = true;
				listener.onDetectICCard();
				Reader.pause();
				listener.onICCard(pan);
			} else {
				listener.onCardData(Card.track2().getBytes());
				listener.onCardNum(pan);
			}
		});
		return started ? 0 : BUSY;
	}

	/** The chip's transaction data (TLV hex) for this amount (cents), date, time and type. */
	public int getIcCard55Data(String amount, String date, String time, byte type, String[] out) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		if (!chipRead) {
			return NO_CHIP;
		}
		if (!amount.matches("\\d{1,12}") || !date.matches("\\d{6}") || !time.matches("\\d{6}")) {
			return BAD_PARAMETER;
		}
		out[0] = "9F0206" + "000000000000".substring(amount.length()) + amount + "9A03" + date
				+ "9F2103" + time + "9C01" + String.format("%02X", type & 0xFF) + "5F3401" + Card.seq;
		return 0;
	}

	/** The chip's card data (TLV hex): 5A card number, 5F34 sequence number, 57 track 2. */
	public int getBankIcCardNo55Data(byte[] data, String[] out) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		if (!chipRead) {
			return NO_CHIP;
		}
		out[0] = tlv("5A", Card.pan) + "5F3401" + Card.seq + tlv("57", Card.track2().replace('=', 'D'));
		return 0;
	}

	/** DES CBC-MAC of the hex input under the MAC key (zero key before Change_KEY). */
	public int GetMAC(String input, String[] out) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		if (input == null || input.length() == 0 || !input.matches("([0-9A-Fa-f]{2})+")) {
			return BAD_PARAMETER;
		}
		byte[] key = keys == null ? new byte[8] : ByteConverter.hexToBytes(keys.substring(40, 56));
		byte[] data = ByteConverter.hexToBytes(input);
		byte[] padded = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		byte[] enc = des(Cipher.ENCRYPT_MODE, "DES/CBC/NoPadding", key, padded);
		out[0] = ByteConverter.bytesToHex(java.util.Arrays.copyOfRange(enc, enc.length - 8, enc.length));
		return 0;
	}

	/**
	 * Opens the PIN the app sent (DES, zero key: 06 00, one byte a digit, 0F padding) and gives
	 * the clear block: 0, the digit count, the digits, F padding to 16 hex digits.
	 */
	public int GetPinBlock(byte[] encPin, String[] out) {
		if (!Card.present) {
			return NOT_CONNECTED;
		}
		if (encPin == null || encPin.length != 16) {
			return BAD_PARAMETER;
		}
		byte[] plain = des(Cipher.DECRYPT_MODE, "DES/ECB/NoPadding", new byte[8], encPin);
		StringBuilder digits = new StringBuilder();
		int i = 2;
		while (i < plain.length && plain[i] >= 0 && plain[i] <= 9) {
			digits.append(plain[i++]);
		}
		for (int j = i; j < plain.length; j++) {
			if (plain[j] != 0x0F) {
				return BAD_PARAMETER;
			}
		}
		if (digits.length() < 4 || digits.length() > 12) {
			return BAD_PARAMETER;
		}
		String block = "0" + Integer.toHexString(digits.length()).toUpperCase() + digits;
		out[0] = (block + "FFFFFFFFFFFFFFFF").substring(0, 16);
		return 0;
	}

	public void SwiperCardCancel() {
		reader.stop();
	}

	/** Closes the reader; getInstance and setListener use it again. */
	public void Destroy() {
		reader.stop();
		reader.unwatch();
	}

	private static String tlv(String tag, String digits) {
		String value = digits.length() % 2 == 0 ? digits : digits + "F";
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	private static byte[] des(int mode, String transformation, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec spec = new SecretKeySpec(key, "DES");
			if (transformation.contains("CBC")) {
				cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
			} else {
				cipher.init(mode, spec);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
