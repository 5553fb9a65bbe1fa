/*
 * Lazy singleton whose construction starts one daemon LooperThread. init is synchronized, so
 * repeated or concurrent calls create the instance and start the thread only once.
 */
package com.elrivan.smart.app;

/**
 * Set up once per process by SafeApplication: it starts the app's background looper thread.
 */
public final class AppInitializer {

	private static AppInitializer instance;

	private final LooperThread looperThread;

	private AppInitializer() {
		looperThread = new LooperThread(this);
		// A daemon thread never keeps the process alive on its own, and the flag has to be set
		// before start.
		looperThread.setDaemon(true);
		looperThread.start();
	}

	public static synchronized void init() {
		if (instance == null) {
			instance = new AppInitializer();
		}
	}
}
