/*
 * Static holder with no behaviour. Every field is a public static shared by the screens and tasks
 * named above, so values last for the process until they are overwritten and start as false or
 * null.
 */
package com.elrivan.smart.activity;

/**
 * The merchant's real-name data: filled by AuthInfoTask from the backend, edited by
 * AuthInfoActivity1 and AuthInfoActivity2 and sent from there.
 */
public final class MerchantInfo {

	/** The backend holds this merchant's data (AuthInfoTask). */
	public static boolean hasInfo;
	/** The data may be edited: the inputs are enabled only while this is true. */
	public static boolean editable;

	public static String userName;
	public static String idNumber;
	public static String merchantName;
	public static String merchantAddress;
	public static String terminalId;
	public static String scope;
	public static String provinceCode;
	public static String provinceName;
	public static String cityCode;
	public static String cityName;
	public static String bankName;
	public static String bankCode;
	public static String bankNo;
	public static String showBankName;
	public static String accountName;
	public static String cardNo;
	public static String branchBankName;

	/**
	 * Private constructor, because only the static fields are meant to be used.
	 */
	private MerchantInfo() {
	}
}
