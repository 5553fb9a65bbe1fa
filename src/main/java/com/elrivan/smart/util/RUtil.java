/*
 * Forwards to ResourceUtil.getResourceId, so an unknown name gives 0 here too.
 */
package com.elrivan.smart.util;

import android.content.Context;

/**
 * The resource lookup of ResourceUtil under another name.
 */
public final class RUtil {

	private RUtil() {
	}

	public static int getResId(Context context, String type, String name) {
		return ResourceUtil.getResourceId(context, type, name);
	}
}
