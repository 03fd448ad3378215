package ch.abacus.java;

import java.util.Map;

/**
 * <p>Thread helpers</p>
 */
public final class ThreadUtil {
	private ThreadUtil() {
	}

	/**
	 * Sleeps; an interrupt ends the sleep early and stays set on the thread.
	 * @param millis time to sleep
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			// Restoring the flag lets callers see the interrupt. A later sleep on this thread then
			// ends at once.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Prints the stack of every live thread to System.out.
	 */
	public static void dumpThreads() {
		// The whole dump is built first and printed in one call, so output from other threads
		// can't split it.
		StringBuilder sb = new StringBuilder();
		// This is a snapshot; a thread may have ended by the time it is printed.
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			sb.append('"').append(thread.getName()).append('"')
					.append(thread.isDaemon() ? " daemon" : "")
					.append(" prio=").append(thread.getPriority())
					.append(" id=").append(thread.getId())
					.append(' ').append(thread.getState()).append('\n');
			for (StackTraceElement element : entry.getValue()) {
				sb.append("\tat ").append(element).append('\n');
			}
			sb.append('\n');
		}
		System.out.print(sb);
	}
}
