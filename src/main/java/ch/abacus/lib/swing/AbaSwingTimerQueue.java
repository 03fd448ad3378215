package ch.abacus.lib.swing;

import ch.abacus.java.timer.AbaTimerQueue;

import javax.swing.SwingUtilities;

/**
 * <p>Timer queue that posts timer actions to the Swing event dispatch thread</p>
 */
public class AbaSwingTimerQueue extends AbaTimerQueue {
	final static private int THRESHOLD = 100;
	private final static Object CLASS_LOCK = new Object();
	private static AbaSwingTimerQueue mSharedInstance;

	/**
	 * Lazily created under a lock so concurrent first calls share one queue.
	 */
	public static AbaSwingTimerQueue sharedInstance() {
		synchronized (CLASS_LOCK) {
			if (mSharedInstance == null) mSharedInstance = new AbaSwingTimerQueue(THRESHOLD);
			return mSharedInstance;
		}
	}

	/**
	 * Constructor
	 * @param threshold threshold passed to the timer queue
	 */
	public AbaSwingTimerQueue(int threshold) {
		super(threshold);
	}

	/**
	 * Timer actions run on the event dispatch thread, so listeners may touch Swing components
	 * directly.
	 */
	@Override
    protected void post(TimerState timerState) { SwingUtilities.invokeLater(timerState); }
}
