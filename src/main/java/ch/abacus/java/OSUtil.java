package ch.abacus.java;

import java.util.Locale;

/**
 * <p>Operating system information</p>
 */
public final class OSUtil {
	/**
	 * Read once. The "" default makes isMac and isWindows return false, not throw, when the
	 * property is absent.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "");

	private OSUtil() {
	}

	/**
	 * @return name, version and architecture of the operating system, e.g. "Linux 6.1.0 (amd64)"
	 */
	public static String getPlatformString() {
		// Version and architecture are read on each call; a missing one appears as "null".
		return OS_NAME + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
	}

	/**
	 * @return true on macOS
	 */
	public static boolean isMac() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
	}

	/**
	 * @return true on Windows
	 */
	public static boolean isWindows() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("windows");
	}
}
