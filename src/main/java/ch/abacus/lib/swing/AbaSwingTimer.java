package ch.abacus.lib.swing;

import ch.abacus.java.StringUtil;
import ch.abacus.java.timer.AbaTimerQueue;
import ch.abacus.java.timer.IAbaTimer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.Nonnull;

/**
 * <p>Swing timer driven by the shared {@link AbaSwingTimerQueue}</p>
 */
public class AbaSwingTimer implements IAbaTimer, AbaTimerQueue.TimerAction {
	private final int mInitialDelay;
	private final int mDelay;
	private final boolean mRepeats;
	private final String mActionCommand;

	private final ActionListener mActionListener;

	/**
	 * Timer with delay in milliseconds and repeating until stopped
	 * @param delay delay before timer fires
	 * @param actionListener to be notified
	 */
	public AbaSwingTimer(int delay, @Nonnull ActionListener actionListener) {
		// Delay doubles as the initial delay, so the first fire comes after the same interval as
		// every later one.
		this(delay, delay, true, null, actionListener);
	}

	/**
	 * Full timer definition
	 * @param initialDelay timer starts firing after that many milliseconds
	 * @param delay timer fires every that many milliseconds
	 * @param repeats shall timer keep firing after first fire
	 * @param actionCommand contained in ActionEvent.getActionCommand()
	 * @param actionListener to be notified
	 */
	public AbaSwingTimer(int initialDelay, int delay, boolean repeats, String actionCommand, @Nonnull ActionListener actionListener) {
		if (initialDelay < 0) {
			throw new IllegalArgumentException();
		}
		if (delay < 0) {
			throw new IllegalArgumentException();
		}
		mInitialDelay = initialDelay;
		mDelay = delay;
		mRepeats = repeats;
		// An empty or null command falls back to "timerAction", so listeners never see an empty
		// action command.
		mActionCommand = StringUtil.isEmpty(actionCommand) ? "timerAction" : actionCommand;
		mActionListener = actionListener;
	}

	@Override
    public int getInitialDelay() {
		return mInitialDelay;
	}
	@Override
    public int getDelay() {
		return mDelay;
	}
	@Override
    public boolean isRepeats() {
		return mRepeats;
	}

	@Override
    public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AbaSwingTimer timer = (AbaSwingTimer) o;
		// The action command is left out on purpose: two timers differing only in their command
		// are equal and collide in the queue.
		return mInitialDelay == timer.mInitialDelay
				&& mDelay == timer.mDelay
				&& mRepeats == timer.mRepeats
				&& mActionListener == timer.mActionListener;
	}

	@Override
    public int hashCode() {
		// based on ActionListener identity hash code
		int result = mInitialDelay;
		result = 31 * result + mDelay;
		result = 31 * result + (mRepeats ? 1 : 0);
		// The listener is compared by reference in equals, so its identity hash is used here to
		// stay consistent; an overridden hashCode of the listener must not count.
		result = 31 * result + System.identityHashCode(mActionListener);
		return result;
	}

	@Override
    public void timerAction(IAbaTimer timer) {
		// Runs on whatever thread the queue posts to; with the Swing queue that is the event
		// dispatch thread.
		mActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, mActionCommand));
	}

	@Override
    public String getActionCommand() { return mActionCommand; }

	@Override
    public void start() { AbaSwingTimerQueue.sharedInstance().addTimer(this, this); }

	@Override
    public void stop() { AbaSwingTimerQueue.sharedInstance().removeTimer(this); }

	@Override
    public boolean isRunning() { return AbaSwingTimerQueue.sharedInstance().containsTimer(this); }
}
