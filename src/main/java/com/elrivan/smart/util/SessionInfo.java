/*
 * The value is built once, as tag + "@" + package name, and both getters return that same string.
 */
package com.elrivan.smart.util;

import android.content.Context;

/**
 * The session value the version check sends: the calling screen's tag and the app's id.
 */
public final class SessionInfo {

	private final String info;

	public SessionInfo(Context context, String tag) {
		this.info = tag + "@" + context.getPackageName();
	}

	public String getSessionId() {
		return info;
	}

	public String getInfo() {
		return info;
	}
}
