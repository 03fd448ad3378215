package ch.abacus.java.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Writes everything to two streams</p>
 */
public class ForkedOutputStream extends OutputStream {
	/**
	 * Order matters: if the first stream throws, the second gets nothing for that call.
	 */
	private final OutputStream mFirst;
	private final OutputStream mSecond;

	/**
	 * @param first written first
	 * @param second written second
	 */
	public ForkedOutputStream(OutputStream first, OutputStream second) {
		mFirst = first;
		mSecond = second;
	}

	@Override
	public void write(int b) throws IOException {
		mFirst.write(b);
		mSecond.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		mFirst.write(b, off, len);
		mSecond.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		mFirst.flush();
		mSecond.flush();
	}

	/**
	 * Closes both; the second is closed even if closing the first fails.
	 */
	@Override
	public void close() throws IOException {
		// If both closes throw, the exception from the second replaces the first.
		try {
			mFirst.close();
		}
		finally {
			mSecond.close();
		}
	}
}
