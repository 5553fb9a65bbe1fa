/*
 * validate applies three rules in a fixed order: the format, then the birth date, then the check
 * character. It returns the code of the first rule that fails. The check character is tested only
 * for the 18-character form.
 */
package com.elrivan.smart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks a resident identity card number: 18 characters (17 digits, then a digit or X as the
 * ISO 7064 MOD 11-2 check character) or the old 15-digit form, each with a real birth date.
 */
public final class IdCardUtil {

	static final int VALID = 0;
	static final int BAD_FORMAT = 1;
	static final int BAD_BIRTH_DATE = 2;
	static final int BAD_CHECK_DIGIT = 3;

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted sum modulo 11. For example, a remainder of 2 selects 'X'.
	 */
	private static final String CHECK_CHARS = "10X98765432";

	private IdCardUtil() {
	}

	/** Returns 0 for a valid number, otherwise the code of the first rule it breaks. */
	public static int validate(String idNumber) {
		String birthDate;
		if (idNumber.matches("\\d{15}")) {
			// In the 15-digit form, digits 7 to 12 hold yyMMdd, and the prefix "19" turns them
			// into yyyyMMdd.
			birthDate = "19" + idNumber.substring(6, 12);
		} else if (idNumber.matches("\\d{17}[0-9Xx]")) {
			// In the 18-character form, digits 7 to 14 already hold yyyyMMdd.
			birthDate = idNumber.substring(6, 14);
		} else {
			return BAD_FORMAT;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects a date such as 19990230 instead of rolling it over into March.
		format.setLenient(false);
		try {
			format.parse(birthDate);
		} catch (ParseException e) {
			return BAD_BIRTH_DATE;
		}
		if (idNumber.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Each of the first 17 characters is a digit here, so subtracting '0' gives its
				// value, which is multiplied by the weight at its position.
				sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
			}
			// toUpperCase lets a lowercase x match the 'X' in CHECK_CHARS.
			if (CHECK_CHARS.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
				return BAD_CHECK_DIGIT;
			}
		}
		return VALID;
	}
}
