/*
 * Forwards to IdCardValidator, so both names always accept the same numbers.
 */
package com.elrivan.smart.util;

/**
 * The mobile-number rule of IdCardValidator under another name.
 */
public final class ValidateUtil {

	private ValidateUtil() {
	}

	public static boolean isPhoneNumber(String number) {
		return IdCardValidator.isMobileNumber(number);
	}
}
