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
	public static String baseUrl;
	public static String appTag;
	public static String userAgent;
	public static String apiVersion;
	public static String channelCode;
	public static String deviceName;
	public static String macAddress;
	public static String jsonPayload;
	public static String sessionTag;
	public static boolean enabled = true;
	public static boolean verbose = true;
	public static boolean debugMode = false;
	public static boolean simulated = false;

	/** The app's name, shown in messages (set by WelcomeActivity). */
	public static String notifyTag;
	/** Id of the rate chosen on the payment screen, sent as IDFID with a sale. */
	public static String imageDir;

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
	public static String cardType;


	public static String transAmount;
	public static String transTime;
	public static String transDate;
	public static String loginName;
	public static String transType;
	public static String transId;
	public static String keyAlias;
	public static String gatewayUrl;
	public static String bankCode;
	public static String merId;
	public static String hostAddress;
	
	/**
	 * Evaluated once when the class loads, so the path reflects the external storage directory at
	 * that moment.
	 */
	public static final String appDir = Environment.getExternalStorageDirectory().toString()+"/aishuai";
}
