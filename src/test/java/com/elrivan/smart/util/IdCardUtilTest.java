/*
 * Checks that IdCardUtil.validate gives one distinct constant each for a valid number, a wrong
 * check character, a birth date that does not exist, and a wrong length or character.
 */
package com.elrivan.smart.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdCardUtilTest {

	@Test
	public void acceptsValidNumbersOfBothForms() {
		assertEquals(IdCardUtil.VALID, IdCardUtil.validate("110101199003078048"));
		assertEquals(IdCardUtil.VALID, IdCardUtil.validate("11010519491231002X"));
		// The check character X passes in lower case as well.
		assertEquals(IdCardUtil.VALID, IdCardUtil.validate("11010519491231002x"));
		// 29 February 2000 is accepted, 2000 being a leap year.
		assertEquals(IdCardUtil.VALID, IdCardUtil.validate("440304200002290014"));
		// The 15-character form, with a two-digit year and no check character.
		assertEquals(IdCardUtil.VALID, IdCardUtil.validate("110105491231002"));
	}

	@Test
	public void rejectsAWrongCheckCharacter() {
		assertEquals(IdCardUtil.BAD_CHECK_DIGIT, IdCardUtil.validate("110101199003078041"));
		// The valid number above with its last character changed from X to 1.
		assertEquals(IdCardUtil.BAD_CHECK_DIGIT, IdCardUtil.validate("110105194912310021"));
	}

	@Test
	public void rejectsABirthDateThatDoesNotExist() {
		// 1999-02-29 (its check character is right), 1949-13-01 in the old form
		assertEquals(IdCardUtil.BAD_BIRTH_DATE, IdCardUtil.validate("440304199902290014"));
		assertEquals(IdCardUtil.BAD_BIRTH_DATE, IdCardUtil.validate("110105491301002"));
	}

	@Test
	public void rejectsOtherLengthsAndCharacters() {
		// 17 characters, one short of the long form.
		assertEquals(IdCardUtil.BAD_FORMAT, IdCardUtil.validate("11010519491231002"));
		// X is accepted only as the last character.
		assertEquals(IdCardUtil.BAD_FORMAT, IdCardUtil.validate("1101051949123100XX"));
		assertEquals(IdCardUtil.BAD_FORMAT, IdCardUtil.validate(""));
	}
}
