/*
 * Pins down IdCardValidator.isMobileNumber on these cases: eleven digits starting 1 then 3 or 9
 * pass; wrong length, a letter, 2 in either leading place, and the empty string fail.
 */
package com.elrivan.smart.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MobileNumberRuleTest {

	@Test
	public void acceptsElevenDigitMobileNumbers() {
		assertTrue(IdCardValidator.isMobileNumber("13800000001"));
		assertTrue(IdCardValidator.isMobileNumber("19912345678"));
	}

	@Test
	public void rejectsOtherNumbers() {
		// Ten and twelve digits.
		assertFalse(IdCardValidator.isMobileNumber("1380000000"));
		assertFalse(IdCardValidator.isMobileNumber("138000000012"));
		assertFalse(IdCardValidator.isMobileNumber("12800000001"));
		assertFalse(IdCardValidator.isMobileNumber("23800000001"));
		assertFalse(IdCardValidator.isMobileNumber("1380000000a"));
		assertFalse(IdCardValidator.isMobileNumber(""));
	}
}
