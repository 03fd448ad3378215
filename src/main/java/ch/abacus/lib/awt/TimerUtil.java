package ch.abacus.lib.awt;

import javax.swing.Timer;

public final class TimerUtil {
	private TimerUtil() {
	}

	/**
	 * Runs the runnable once on the event dispatch thread after that many milliseconds.
	 */
	public static void runDelayed(int delay, Runnable runnable) {
		// A Swing timer fires on the event dispatch thread; repeats is switched off before start
		// so it fires once.
		Timer timer = new Timer(delay, e -> runnable.run());
		timer.setRepeats(false);
		timer.start();
	}
}
