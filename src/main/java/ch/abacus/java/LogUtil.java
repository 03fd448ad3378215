package ch.abacus.java;

import java.util.logging.Logger;

/**
 * <p>java.util.logging helpers</p>
 */
public final class LogUtil {
	/**
	 * By logger name hierarchy this is the parent of loggers named after classes in ch.abacus
	 * packages.
	 */
	private static final Logger LOGGER = Logger.getLogger("ch.abacus");

	private LogUtil() {
	}

	/**
	 * @param owner object whose class names the logger
	 * @return logger named after the owner's class
	 */
	public static Logger getLogger(Object owner) {
		// Using the runtime class gives a subclass its own logger. A null owner throws
		// NullPointerException.
		return Logger.getLogger(owner.getClass().getName());
	}

	/**
	 * Logs the text at level INFO to the "ch.abacus" logger.
	 * @param text to be logged
	 */
	public static void info(String text) {
		LOGGER.info(text);
	}
}
