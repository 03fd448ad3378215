package ch.abacus.java;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

/**
 * <p>Process and runtime information</p>
 */
public final class SystemUtil {
	private static final DateTimeFormatter TIME_STAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Division by MB truncates, so 1.9 MB shows as 1.
	 */
	private static final long MB = 1024 * 1024;

	private SystemUtil() {
	}

	/**
	 * @return a copy of the process environment variables
	 */
	public static Properties getEnvironment() {
		Properties result = new Properties();
		// The copy is detached; changing it does not touch the process environment.
		result.putAll(System.getenv());
		return result;
	}

	/**
	 * @return free, total and max memory of the JVM in MB
	 */
	public static String getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		return "Free: " + rt.freeMemory() / MB + " MB, Total: " + rt.totalMemory() / MB + " MB, Max: " + rt.maxMemory() / MB + " MB";
	}

	/**
	 * @return current local time, e.g. "2024-05-17 14:03:12.345"
	 */
	public static String getTimeStamp() {
		// DateTimeFormatter is immutable, so one shared instance serves all threads.
		return LocalDateTime.now().format(TIME_STAMP_FORMAT);
	}
}
