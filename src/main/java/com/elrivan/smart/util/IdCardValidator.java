/*
 * Holds only the mobile-number rule. matches() requires the whole string to fit the pattern, so
 * surrounding text or a country prefix fails.
 */
package com.elrivan.smart.util;

import java.util.regex.Pattern;

public final class IdCardValidator {

	/** A mainland mobile number: 11 digits, starting with 1 and then 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	private IdCardValidator() {
	}

	public static boolean isMobileNumber(String number) {
		return MOBILE.matcher(number).matches();
	}
}
