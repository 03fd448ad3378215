package ch.abacus.java.timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Fires timers from one daemon thread</p>
 * Each timer fires after its initial delay and then every delay while it repeats; a one-shot
 * timer leaves the queue when it fires. Timers falling due within the threshold fire in the same
 * pass. Every fire is handed to {@link #post(TimerState)}. Timers are keyed by equals/hashCode,
 * so adding an equal timer replaces the entry.
 */
public class AbaTimerQueue {

	/**
	 * Called when a timer fires.
	 */
	public interface TimerAction {
		void timerAction(IAbaTimer timer);
	}

	/**
	 * One queued timer with its action and next due time; running it calls the action.
	 */
	public static class TimerState implements Runnable {
		private final IAbaTimer mTimer;
		private final TimerAction mAction;
		/** Only touched by the queue under its lock. */
		private long mDueTime;

		private TimerState(IAbaTimer timer, TimerAction action, long dueTime) {
			mTimer = timer;
			mAction = action;
			mDueTime = dueTime;
		}

		@Override
		public void run() {
			mAction.timerAction(mTimer);
		}
	}

	private final int mThreshold;
	private final Object mLock = new Object();
	private final Map<IAbaTimer, TimerState> mTimers = new HashMap<>();
	private Thread mThread;

	/**
	 * @param threshold timers due within that many milliseconds fire together
	 */
	public AbaTimerQueue(int threshold) {
		mThreshold = threshold;
	}

	/**
	 * Schedules the timer's first fire after its initial delay, replacing an equal timer.
	 * @param timer to be fired
	 * @param action called on every fire
	 */
	public void addTimer(IAbaTimer timer, TimerAction action) {
		synchronized (mLock) {
			// Removing first makes the new timer object the key; a plain put on an equal key would
			// keep the old key object and only swap the state.
			mTimers.remove(timer);
			mTimers.put(timer, new TimerState(timer, action, System.currentTimeMillis() + timer.getInitialDelay()));
			if (mThread == null) {
				// The thread starts with the first timer and is never stopped; as a daemon it does
				// not keep the JVM alive.
				mThread = new Thread(this::fireLoop, "AbaTimerQueue");
				mThread.setDaemon(true);
				mThread.start();
			}
			// Wakes the loop so it recomputes the earliest due time, for example for a new timer
			// due sooner than the current wait.
			mLock.notifyAll();
		}
	}

	/**
	 * Stops the timer; a fire already handed to {@link #post(TimerState)} still runs.
	 * @param timer to be removed
	 */
	public void removeTimer(IAbaTimer timer) {
		synchronized (mLock) {
			mTimers.remove(timer);
			mLock.notifyAll();
		}
	}

	/**
	 * @return true if the timer (or an equal one) is queued
	 */
	public boolean containsTimer(IAbaTimer timer) {
		synchronized (mLock) {
			return mTimers.containsKey(timer);
		}
	}

	/**
	 * Hands a fire over for execution; by default runs it right away on the queue thread.
	 * @param timerState fire to be executed
	 */
	protected void post(TimerState timerState) {
		timerState.run();
	}

	/**
	 * Never returns; runs on the queue thread for the queue's whole life.
	 */
	private void fireLoop() {
		// Reused for every pass and cleared after the fires are posted.
		List<TimerState> due = new ArrayList<>();
		while (true) {
			synchronized (mLock) {
				while (due.isEmpty()) {
					long now = System.currentTimeMillis();
					long next = Long.MAX_VALUE;
					for (TimerState state : mTimers.values()) {
						next = Math.min(next, state.mDueTime);
					}
					if (next > now) {
						try {
							// wait(0) waits until notified, which is what an empty queue needs.
							mLock.wait(next == Long.MAX_VALUE ? 0 : next - now);
						}
						catch (InterruptedException ignored) {
						}
						// Rechecks after every wakeup, since timers may have been added or removed
						// meanwhile, or the wakeup was spurious or an interrupt.
						continue;
					}
					// at least one timer is due; the ones due within the threshold come along
					for (Iterator<TimerState> it = mTimers.values().iterator(); it.hasNext(); ) {
						TimerState state = it.next();
						// With threshold 10 and now 1000, timers due at 1000 and 1008 fire in this
						// pass; one due at 1011 waits.
						if (state.mDueTime <= now + mThreshold) {
							due.add(state);
							if (state.mTimer.isRepeats()) {
								// Adding to the old due time keeps a steady rate instead of
								// drifting by the time each pass takes.
								state.mDueTime += state.mTimer.getDelay();
								// a late timer is not fired again and again to catch up
								if (state.mDueTime <= now) {
									// Due 1000, delay 100, handled at 1350: 1100 is already past,
									// so the next fire is at 1450.
									state.mDueTime = now + state.mTimer.getDelay();
								}
							}
							else {
								it.remove();
							}
						}
					}
				}
			}
			// outside the lock, so actions may add and remove timers
			for (TimerState state : due) {
				// Runs without the lock; a fire posted here still runs even if its timer was
				// removed meanwhile.
				post(state);
			}
			due.clear();
		}
	}
}
