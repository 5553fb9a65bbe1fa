package com.itron.a.f;

/**
 * Stand-in for the itron reader kit's logger factory (a(Class) gives a logger for that class).
 * The app only keeps the logger in fields and never logs through it.
 */
public final class a {

	private a() {
	}

	public static a a(Class c) {
		return new a();
	}
}
