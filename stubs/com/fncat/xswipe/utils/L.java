package com.fncat.xswipe.utils;

/**
 * Stand-in for the fncat (Xpos) reader kit's log switch. The simulated reader writes no log.
 */
public final class L {
	private L() {
	}

	public static void isOpenLog(boolean open) {
	}
}
