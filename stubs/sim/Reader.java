package sim;

/**
 * Part of the simulated audio-jack card readers (the stand-ins in com.itron.cswiper4,
 * com.fncat.xswipe.controller and com.bbpos.cswiper): runs one swipe at a time on a background
 * thread, and reports plug and unplug by watching Card.present.
 */
public final class Reader {
	/** The steps of one swipe; a stopped swipe ends at its next pause. */
	public interface Steps {
		void run() throws InterruptedException;
	}

	/** Told true on plug-in and false on unplug. */
	public interface Jack {
		void plugged(boolean in);
	}

	/** Pause between two steps of a swipe, in ms. */
	public static final long STEP = 300;

	private Thread job;
	private Thread watch;

	/** Starts the steps on a background thread; false while an earlier swipe still runs. */
	public synchronized boolean start(final Steps steps) {
		if (busy()) {
			return false;
		}
		job = new Thread(() -> {
			try {
				steps.run();
			} catch (InterruptedException e) {
				// stopped
			}
		}, "sim-reader");
		job.setDaemon(true);
		job.start();
		return true;
	}

	public synchronized boolean busy() {
		return job != null && job.isAlive();
	}

	/** The swipe is at its last report: the reader is idle again while the listener hears it. */
	public synchronized void done() {
		job = null;
	}

	public synchronized void stop() {
		if (job != null) {
			job.interrupt();
			job = null;
		}
	}

	/** Waits one step; throws when the swipe was stopped. */
	public static void pause() throws InterruptedException {
		Thread.sleep(STEP);
	}

	/** Waits up to the given seconds for a card to be swiped; false on timeout. */
	public static boolean awaitCard(int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (Card.pan == null) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	/** From the state "in", tells jack of each change of Card.present until unwatch(). */
	public synchronized void watch(final boolean in, final Jack jack) {
		if (watch != null) {
			return;
		}
		watch = new Thread(() -> {
			boolean plugged = in;
			try {
				for (;;) {
					if (Card.present != plugged) {
						plugged = Card.present;
						jack.plugged(plugged);
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// unwatched
			}
		}, "sim-jack");
		watch.setDaemon(true);
		watch.start();
	}

	public synchronized void unwatch() {
		if (watch != null) {
			watch.interrupt();
			watch = null;
		}
	}
}
