package ch.abacus.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * <p>Growing byte buffer that can also be searched and consumed from the front</p>
 * Keeps its own buffer instead of extending java.io.ByteArrayOutputStream, whose toString(int)
 * means something else.
 */
public class ByteArrayOutputStream extends OutputStream {
	private byte[] mBuffer = new byte[256];
	private int mCount;

	public ByteArrayOutputStream() {
	}

	@Override
	public synchronized void write(int b) {
		// Every method that touches mBuffer or mCount is synchronized on this stream.
		ensureCapacity(mCount + 1);
		mBuffer[mCount++] = (byte) b;
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		// Bounds are checked before anything changes, so a bad range throws
		// IndexOutOfBoundsException with the content untouched.
		Objects.checkFromIndexSize(off, len, b.length);
		ensureCapacity(mCount + len);
		System.arraycopy(b, off, mBuffer, mCount, len);
		mCount += len;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > mBuffer.length) {
			// Growth at least doubles the buffer. A full 256-byte buffer plus one byte becomes
			// 512; a single 1000-byte write onto 256 bytes of content grows to 1256.
			mBuffer = Arrays.copyOf(mBuffer, Math.max(capacity, mBuffer.length * 2));
		}
	}

	/**
	 * @return index of the last occurrence of b, -1 if there is none
	 */
	public synchronized int lastIndexOf(byte b) {
		for (int i = mCount - 1; i >= 0; i--) {
			if (mBuffer[i] == b) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return true if the byte at index is b; false if index is outside the content
	 */
	public synchronized boolean is(int index, byte b) {
		return index >= 0 && index < mCount && mBuffer[index] == b;
	}

	/**
	 * @param length number of bytes from the start, cut at the content size
	 * @return the first length bytes decoded with the platform charset
	 */
	public synchronized String toString(int length) {
		// The length is clamped, so a negative length gives "" and a too-large one gives the whole
		// content.
		return new String(mBuffer, 0, Math.max(0, Math.min(length, mCount)));
	}

	/**
	 * @return the whole content decoded as UTF-8
	 */
	public synchronized String toStringUTF8() {
		return new String(mBuffer, 0, mCount, StandardCharsets.UTF_8);
	}

	/**
	 * Drops the first count bytes; the rest moves to the start.
	 * @param count number of bytes to drop, cut at the content size
	 */
	public synchronized void remove(int count) {
		int n = Math.max(0, Math.min(count, mCount));
		// arraycopy handles overlap within one array. For example, 10 bytes with remove(4) moves
		// bytes 4 to 9 to 0 to 5, leaving a count of 6. The capacity stays as it is.
		System.arraycopy(mBuffer, n, mBuffer, 0, mCount - n);
		mCount -= n;
	}

	/**
	 * Appends bytes read from in until it ends or max bytes were read.
	 * @param in stream to read from, not closed
	 * @param max most bytes to read
	 * @return number of bytes appended
	 */
	public int readAvailable(InputStream in, int max) throws IOException {
		// This blocks until max bytes or the end of the stream. Reading goes into a local array,
		// and the single synchronized write keeps the appended bytes together.
		byte[] bytes = new byte[max];
		int total = 0;
		while (total < max) {
			int n = in.read(bytes, total, max - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		write(bytes, 0, total);
		return total;
	}

	/**
	 * Nothing to release; declared without IOException.
	 */
	@Override
	public void close() {
	}
}
