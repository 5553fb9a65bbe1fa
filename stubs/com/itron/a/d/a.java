package com.itron.a.d;

import java.math.BigDecimal;

/**
 * Stand-in for the itron reader kit's amount formatter: 12-digit cents to the display text,
 * e.g. "000000001250" gives "RMB 12.50元".
 */
public final class a {
	private a() {
	}

	public static String a(String cents) {
		return "RMB " + new BigDecimal(cents.trim()).movePointLeft(2).setScale(2).toPlainString() + "元";
	}
}
