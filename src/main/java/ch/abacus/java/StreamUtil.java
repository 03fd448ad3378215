package ch.abacus.java;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Stream helpers</p>
 */
public final class StreamUtil {
	private StreamUtil() {
	}

	/**
	 * @return a stream discarding everything written to it
	 */
	public static OutputStream nullOutputStream() {
		// A new stream on each call; writing to it after close throws IOException.
		return OutputStream.nullOutputStream();
	}

	/**
	 * Flushes, ignoring null and any IOException.
	 * @param flushable to be flushed
	 */
	public static void flush(Flushable flushable) {
		// Ignoring failures lets this run in a finally block without hiding the primary exception.
		// RuntimeExceptions still pass through.
		if (flushable != null) {
			try {
				flushable.flush();
			}
			catch (IOException ignored) {
			}
		}
	}

	/**
	 * Closes, ignoring null and any IOException.
	 * @param closeable to be closed
	 */
	public static void close(Closeable closeable) {
		// Same as flush: IOException is swallowed, RuntimeException is not.
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (IOException ignored) {
			}
		}
	}
}
