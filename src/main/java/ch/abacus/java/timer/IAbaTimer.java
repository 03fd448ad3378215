package ch.abacus.java.timer;

/**
 * <p>Timer run by an {@link AbaTimerQueue}</p>
 */
public interface IAbaTimer {
	/**
	 * @return milliseconds from start to the first fire
	 */
	int getInitialDelay();

	/**
	 * @return milliseconds between two fires
	 */
	int getDelay();

	/**
	 * @return true if the timer keeps firing after the first fire
	 */
	boolean isRepeats();

	/**
	 * @return command passed to the listeners
	 */
	String getActionCommand();

	/**
	 * Starts firing.
	 */
	void start();

	/**
	 * Stops firing.
	 */
	void stop();

	/**
	 * @return true between start and stop, or the fire of a one-shot timer
	 */
	boolean isRunning();
}
