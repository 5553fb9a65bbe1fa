package com.elrivan.smart.config;

import android.os.Environment;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.reader.BbposSwipeListener;
import com.elrivan.smart.reader.ItronSwipeListener;
import com.elrivan.smart.reader.XSwipeListener;
import com.fncat.xswipe.controller.POSManage;
import com.itron.cswiper4.CSwiper;

/**
 * Process-wide mutable state shared by the reader listeners, keyboard and screens. Nothing is
 * synchronized, so a reader callback writing a field and a screen reading it are not ordered by
 * this class.
 */
public final class AppConfig {
	public static String transferPhone;
	public static String macKey;
	public static String transferIdType;
	public static String transferCardNo;
	public static String transferName;
	public static String transferIdNumber;
	public static String cardSeqNo;
	public static String amount;
	public static String transferIdTypeName;
	public static boolean enabled = true;
	public static boolean verbose = true;
	public static boolean signedIn = false;
	public static boolean simulated = false;

	/** The app's name, shown in messages (set by WelcomeActivity). */
	public static String appName;
	/** Id of the rate chosen on the payment screen, sent as IDFID with a sale. */
	public static String rateId;

	/**
	 * Backend base addresses: the transaction host (.tranm and its pages), the card host (.tranp)
	 * and the page host. Each ends with "/Vpm/"; a run or test points them at its own server.
	 */
	public static String serverUrl = "http://203.0.113.20:8092/Vpm/";
	public static String cardServerUrl = "http://203.0.113.1:8092/Vpm/";
	public static String pageServerUrl = "http://203.0.113.10:8092/Vpm/";

	public static String consumeUrl;
	public static String loginUrl;

	public static boolean isIcCard;

	public static CSwiper cswiper;
	public static ItronSwipeListener itronListener;
	
	public static CSwiperController cswiperController;
	public static BbposSwipeListener bbposListener;
	
	public static POSManage posManage;
	public static XSwipeListener xswipeListener;

	/**
	 * The swipe listeners overwrite these card fields on every read, so a later swipe replaces the
	 * earlier values.
	 */
	public static volatile String ksn;
	public static String randomNum;
	public static String pinBlock;
	public static volatile String track;
	public static String cardNo;
	public static String pinKey;


	public static String authStatus;
	public static String repayCardNo;
	public static String swipeFrom;
	public static String loginName;
	public static String repayPhone;
	public static String rechargePhone;
	public static String icData;
	public static String posType;
	public static String trackKey;
	public static String merId;
	public static String terminalNo;
	
	/**
	 * Evaluated once when the class loads, so the path reflects the external storage directory at
	 * that moment.
	 */
	public static final String appDir = Environment.getExternalStorageDirectory().toString()+"/aishuai";
}
