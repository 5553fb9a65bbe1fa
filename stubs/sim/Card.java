package sim;

/**
 * Stand-in for the card a customer swipes or inserts, and for the reader's plug in the audio
 * jack: the simulated readers (com.itron.cswiper4, com.fncat.xswipe, com.bbpos.cswiper) read it.
 * A run or a test sets these fields.
 */
public final class Card {
	/** The reader is plugged in; changing it while a reader is bound reports a plug or unplug. */
	public static volatile boolean present = true;
	/** A chip card: the Xpos reader reads its chip, the other readers its magnetic stripe. */
	public static volatile boolean chip = false;
	/** The card number; null while no card is swiped (the reader waits, then times out). */
	public static volatile String pan = "6222020200112233445";
	/** YYMM */
	public static volatile String expiry = "3012";
	public static volatile String serviceCode = "101";
	public static volatile String holder = "ZHAO/MIN";
	/** The chip's card sequence number (two digits). */
	public static volatile String seq = "01";
	/** The reader's id (KSN / device id): 16 hex digits, not all zeros. */
	public static volatile String ksn = "5350000000000001";

	private Card() {
	}

	/** Track 2 as the stripe holds it. */
	public static String track2() {
		return pan + "=" + expiry + serviceCode + "00000";
	}
}
