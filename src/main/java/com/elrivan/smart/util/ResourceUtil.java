/*
 * getResId and getId are further names for getResourceId and return exactly what it returns.
 */
package com.elrivan.smart.util;

import android.content.Context;

/**
 * Finds a resource id by its type and name in the app's package; 0 when there is none.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getResourceId(Context context, String type, String name) {
		// getIdentifier takes the name first and the type second, which is the reverse of this
		// method's parameter order.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResId(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}

	public static int getId(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}
}
