package ch.abacus.java.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * <p>File writer that creates or opens the file only on its first write</p>
 */
public class LazyFileWriter extends Writer {
	private final File mFile;
	private final boolean mAppend;
	private boolean mUseNullWriterOnCreationException;
	private Writer mWriter;

	/**
	 * @param file to be written
	 * @param append true to append to an existing file, false to overwrite it
	 */
	public LazyFileWriter(File file, boolean append) {
		mFile = file;
		mAppend = append;
	}

	/**
	 * @param useNullWriter true to swallow all text if the file can't be created, instead of
	 *                      throwing the IOException on write
	 * @return this writer
	 */
	public LazyFileWriter useNullWriterOnCreationException(boolean useNullWriter) {
		mUseNullWriterOnCreationException = useNullWriter;
		return this;
	}

	/**
	 * Until the first write, no file is created or truncated, even with append false.
	 */
	private Writer getWriter() throws IOException {
		if (mWriter == null) {
			try {
				mWriter = new FileWriter(mFile, mAppend);
			}
			catch (IOException e) {
				// mWriter stays null here, so the next write tries to open the file again.
				if (!mUseNullWriterOnCreationException) {
					throw e;
				}
				// Once chosen, the null writer stays, and later text is dropped even if the file
				// becomes creatable.
				mWriter = Writer.nullWriter();
			}
		}
		return mWriter;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		getWriter().write(cbuf, off, len);
	}

	@Override
	public void flush() throws IOException {
		// Flush and close before any write are no-ops and create no file.
		if (mWriter != null) {
			mWriter.flush();
		}
	}

	@Override
	public void close() throws IOException {
		if (mWriter != null) {
			// mWriter is kept after close, so a later write goes to the closed FileWriter.
			mWriter.close();
		}
	}
}
