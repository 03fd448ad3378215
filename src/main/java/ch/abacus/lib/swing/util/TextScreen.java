/*
 * A read-only Swing text area used as a console, fed line by line through appendLines. Text
 * arrives either directly or from LinePrintStream objects, whose buffers split output at newlines
 * and pass the blocks to the event thread. Each line can also be written to mFile and queued for
 * one static background thread, which POSTs batches to the URL given by the ServerLogProvider. The
 * document is kept near mMaxLines, and lines can carry color highlights. A caret listener draws
 * the selection as its own highlight and temporarily lifts the color highlights it overlaps. The
 * server-log queue, lock, thread reference, last error and stop time are static and shared by
 * every instance.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.OSUtil;
import ch.abacus.java.StreamUtil;
import ch.abacus.java.StringUtil;
import ch.abacus.java.SystemUtil;
import ch.abacus.java.ThreadUtil;
import ch.abacus.java.annotation.Reviewed;
import ch.abacus.java.io.ByteArrayOutputStream;
import ch.abacus.java.io.ForkedOutputStream;
import ch.abacus.java.io.LazyFileWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Console like JTextArea.<br>
 * Textarea which can be extended by appending lines and printstreams.
 */
@Reviewed("dp")
public class TextScreen extends JTextArea {

	/**
	 * Supplies the target URL for each batch and lets the caller add authorization to each POST
	 * connection before its body is written.
	 */
	public static interface ServerLogProvider {
		String getURL();

		void authorizeConnection(HttpURLConnection pConnection);
	}

	/**
	 * The provider is read again on each logger pass and in appendLines and setLogToServer, so
	 * replacing it takes effect on the next batch.
	 */
	public static ServerLogProvider getServerLogProvider() {
		return mServerLogProvider;
	}

	public static void setServerLogProvider(ServerLogProvider pProvider) {
		mServerLogProvider = pProvider;
	}

	/**
	 * When greater than zero, appendLines trims the document toward this many lines; zero or less
	 * turns trimming off.
	 */
	private int mMaxLines;
	/**
	 * An own counter kept by appendLines and clear, not the document's real line count;
	 * getLineCount and mLineConsumer report it.
	 */
	private int mLineCount;
	private IntConsumer mLineConsumer;

	/**
	 * Tag of the highlight that paints the current selection, or null when nothing is selected.
	 */
	private Object mSelectionTag;
	/**
	 * Color highlights taken off while they overlap the selection; restoreHighlights puts them
	 * back when the selection changes.
	 */
	private final ArrayList<Highlighter.Highlight> mBackupHighlights = new ArrayList<>();
	/**
	 * One painter per color, so lines with the same color share a painter.
	 */
	private final HashMap<Color, DefaultHighlighter.DefaultHighlightPainter> mColorPainters = new HashMap<>();
	private File mFile;
	/**
	 * Opened on the first non-empty append after setFile, and closed and cleared by setFile.
	 */
	private Writer mWriter;

	private boolean mLogToServer;
	/**
	 * Holds the single running logger thread, or null; the thread clears it when it ends.
	 */
	private final static AtomicReference<Thread> mServerLoggerThread = new AtomicReference<>();
	private final static ConcurrentLinkedQueue<String> mServerLines = new ConcurrentLinkedQueue<>();
	private final static ReentrantLock mUpdatedSignalLock = new ReentrantLock();
	private final static Condition mUpdatedSignal = mUpdatedSignalLock.newCondition();
	private volatile static ServerLogProvider mServerLogProvider;
	/**
	 * The last failure seen by the logger thread; the next appendLines takes it and switches
	 * server logging off.
	 */
	private final static AtomicReference<Exception> mServerLogException = new AtomicReference<>();
	/**
	 * End time of the last logger thread, used by appendLines to delay a restart by 5000 ms; it
	 * starts at 0, so the first start is never delayed.
	 */
	private volatile static long mThreadStoppedTime;
	/**
	 * Static, so only the first enabling of server logging in the process also sends the text
	 * already shown.
	 */
	private static boolean mFirstServerLogState = true;

	public TextScreen() {
		// Defaults: trim at 25 lines, 11-point monospaced font.
		this(25, 11);
	}

	public TextScreen(int pMaxLines, int pFontSize) {
		mMaxLines = pMaxLines;
		mFontSize = pFontSize;
		mFixFont = true;

		// Read-only, but the caret stays visible so the text can still be selected and copied.
		setEditable(false);

		DefaultCaret caret = (DefaultCaret) getCaret();
		caret.setVisible(true);
		// ALWAYS_UPDATE keeps the caret moving with inserted text, so the view follows new output.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

		// The selection is painted as a custom highlight, so every caret move must refresh it.
		addCaretListener(e -> TextScreen.this.updateSelection());

		initFont();
	}

	private int mFontSize;

	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int pValue) {
		mFontSize = pValue;

		initFont();
	}

	private boolean mFixFont;

	public boolean isFixFont() {
		return mFixFont;
	}

	public void setFixFont(boolean pFixFont) {
		mFixFont = pFixFont;

		initFont();
	}

	public void updateFont(boolean pFixFont, int pFontSize) {
		mFixFont = pFixFont;
		mFontSize = pFontSize;

		initFont();
	}

	/**
	 * A fixed font uses the logical Monospaced family; otherwise the look and feel's TextArea font
	 * name and style are kept and only the size is replaced.
	 */
	private void initFont() {
		if (mFixFont) {
			setFont(new Font("Monospaced", Font.PLAIN, mFontSize));
		}
		else {
			Font font = UIManager.getFont("TextArea.font");
			setFont(new Font(font.getName(), font.getStyle(), mFontSize));
		}
	}

	private static void resetServerLoggerThread() {
		// With the reference cleared, the next startServerLoggerThread call creates a new thread.
		mServerLoggerThread.set(null);
	}

	private static boolean startServerLoggerThread() {
		// A new thread is created only when none is registered. The compareAndSet below makes sure
		// that, of two racing callers, only one starts its thread. The method returns true in
		// every case.
		if (mServerLoggerThread.get() == null) {
			Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        // Leaving this block with break iteration skips the pause and goes
                        // straight to waiting on the signal.
                        iteration:
                        {
                            if (mServerLines.peek() != null) {
                                // Snapshot the queue, then take exactly that many entries from its
                                // head, so lines added by other threads in between stay queued for
                                // the next pass.
                                ArrayList<String> collectedLines = new ArrayList<>(mServerLines);
                                collectedLines.forEach(line -> mServerLines.poll());

                                // Lines already dequeued above are not put back on any failure
                                // path, so a failed batch is dropped.
                                ServerLogProvider slp = getServerLogProvider();
                                if (slp != null) {
                                    if (collectedLines.size() > 0) {
                                        try {
                                            String serverLogURL = slp.getURL();
                                            if (!StringUtil.isEmpty(serverLogURL)) {
                                                URL ticketURL = new URL(serverLogURL);
                                                HttpURLConnection connection = (HttpURLConnection) ticketURL.openConnection();
                                                connection.setRequestMethod("POST");
                                                connection.setRequestProperty("content-type", "application/octet-stream");
                                                connection.setRequestProperty("abacus-client-log", Boolean.TRUE.toString());
                                                slp.authorizeConnection(connection);

                                                connection.setDoOutput(true);
                                                connection.setUseCaches(false);
                                                // Chunked streaming with 64 KiB chunks sends the
                                                // body as it is written, instead of buffering it
                                                // whole to learn its length.
                                                connection.setChunkedStreamingMode(0x10000);

                                                OutputStream out = connection.getOutputStream();

                                                // size estimates the bytes sent from the char count
                                                // plus 2 per line. Once it passes 2^31, a note with
                                                // the current remainingLineCount is written in place
                                                // of the rest, and the loop stops.
                                                long size = 0;
                                                int remainingLineCount = collectedLines.size();
                                                for (String line : collectedLines) {
                                                    out.write(line.getBytes(StandardCharsets.UTF_8));
                                                    out.write("\n".getBytes(StandardCharsets.UTF_8));
                                                    size += line.length() + 2;
                                                    if (size > 2147483648L) {
                                                        out.write((remainingLineCount + " lines skipped...").getBytes(StandardCharsets.UTF_8));
                                                        out.write("\n".getBytes(StandardCharsets.UTF_8));
                                                        break;
                                                    }
                                                    remainingLineCount--;
                                                }

                                                out.flush();
                                                out.close();

                                                ByteArrayOutputStream result = new ByteArrayOutputStream();
                                                result.readAvailable(connection.getInputStream(), 100);
                                                // Any response other than exactly OK is stored as an
                                                // error, which makes the next appendLines switch
                                                // server logging off.
                                                if (!"OK".equals(result.toStringUTF8())) {
                                                    mServerLogException.set(new RuntimeException(result.toStringUTF8()));
                                                    break iteration;
                                                }
                                            }
                                            else {
                                                // There is no break here, so the thread still pauses
                                                // and loops. The next appendLines sees the error and
                                                // turns logging off.
                                                mServerLogException.set(new IllegalStateException("Server url for sending logs is empty"));
                                            }
                                        }
                                        catch (Exception e) {
                                            mServerLogException.set(e);
                                            break iteration;
                                        }
                                    }

                                    // A pause of 300 ms between batches; continue then re-checks
                                    // the queue without waiting on the signal.
                                    ThreadUtil.sleep(300);
                                    continue;
                                }

                                // Without a provider the batch is dropped and the error is
                                // recorded; control falls through to the wait.
                                mServerLogException.set(new IllegalStateException("Missing ServerLogProvider on JavaConsole (TextScreen)"));
                            }
                        }

                        // wait until new lines are queued
                        mUpdatedSignalLock.lock();
                        try {
                            // Lines are queued before the signal is sent under this lock, so a
                            // line queued after the check above is seen here and not waited for.
                            if (mServerLines.isEmpty()) {
                                mUpdatedSignal.awaitUninterruptibly();
                            }
                        }
                        finally {
                            mUpdatedSignalLock.unlock();
                        }
                    }
                }
                finally {
                    // The loop has no normal exit, so this runs only when an exception or error
                    // escapes it. It records the stop time for the restart delay and frees the
                    // slot.
                    mThreadStoppedTime = System.currentTimeMillis();
                    resetServerLoggerThread();
                }
            });

			thread.setName("ServerLoggerThread");
			// a daemon, so the waiting thread doesn't keep the JVM from exiting
			thread.setDaemon(true);
			if (mServerLoggerThread.compareAndSet(null, thread)) {
				thread.start();
			}
		}

		return true;
	}

	@Override
	protected void processKeyEvent(KeyEvent pEvent) {
		// A typed Escape clears the selection by collapsing it to offset 0 and is consumed. All
		// other keys get the default text-area handling.
		if (pEvent.getID() == KeyEvent.KEY_TYPED && pEvent.getKeyCode() == KeyEvent.VK_UNDEFINED && pEvent.getKeyChar() == KeyEvent.VK_ESCAPE) {
			select(0, 0);
			pEvent.consume();
		}
		else {
			super.processKeyEvent(pEvent);
		}
	}

	/**
	 * Starts at -2, which no selection offset can be, so the first caret event always counts as a
	 * change.
	 */
	int mLastSelectionStart = -2;
	int mLastSelectionEnd = -2;

	/**
	 * Acts only when the start or end moved. It removes the old selection highlight and restores
	 * the color highlights that highlight had hidden. For a non-empty range, it then hides the
	 * color highlights touching the new range and adds a selection-colored highlight over it.
	 * Offsets the highlighter rejects are ignored.
	 */
	private void updateSelection() {
		int ss = getSelectionStart();
		int se = getSelectionEnd();

		boolean isAnythingSelected = ss >= 0 && se > ss;

		if (ss != mLastSelectionStart || se != mLastSelectionEnd) {
			mLastSelectionStart = ss;
			mLastSelectionEnd = se;

			try {
				if (mSelectionTag != null) {
					getHighlighter().removeHighlight(mSelectionTag);
					restoreHighlights();

					if (isAnythingSelected) {
						backupHighlights(ss, se);
						mSelectionTag = getHighlighter().addHighlight(ss, se, new DefaultHighlighter.DefaultHighlightPainter(getSelectionColor()));
					}
					else {
						mSelectionTag = null;
					}
				}
				else {
					if (isAnythingSelected) {
						backupHighlights(ss, se);
						mSelectionTag = getHighlighter().addHighlight(ss, se, new DefaultHighlighter.DefaultHighlightPainter(getSelectionColor()));
					}
				}
			}
			catch (BadLocationException ignored) {
			}
		}
	}

	private void restoreHighlights() {
		// Each highlight is re-added with its stored offsets and painter, and the list is then
		// emptied, so a restore runs at most once per backup.
		for (Highlighter.Highlight hl : mBackupHighlights) {
			try {
				getHighlighter().addHighlight(hl.getStartOffset(), hl.getEndOffset(), hl.getPainter());
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		mBackupHighlights.clear();
	}

	private boolean isSelectionPainter(Highlighter.Highlight pHighlight) {
		// Highlights painted with the shared DefaultHighlighter.DefaultPainter are neither backed
		// up nor removed.
		return pHighlight.getPainter() == DefaultHighlighter.DefaultPainter;
	}

	/**
	 * True when the highlight's start or end offset lies in the inclusive range. For example, a
	 * highlight 5–20 enclosing a selection 8–12 is not counted, because 5 < 8 and 20 > 12.
	 */
	private boolean isTouched(Highlighter.Highlight pHighlight, int pStart, int pEnd) {
		return pHighlight.getStartOffset() >= pStart && (pHighlight.getStartOffset() <= pEnd)
				|| (pHighlight.getEndOffset() >= pStart) && (pHighlight.getEndOffset() <= pEnd);
	}

	private void backupHighlights(int pStart, int pEnd) {
		// The list is cleared first, so it holds only highlights touching the current selection.
		mBackupHighlights.clear();

		for (Highlighter.Highlight hl : getHighlighter().getHighlights()) {
			if (isTouched(hl, pStart, pEnd)) {
				if (!isSelectionPainter(hl)) {
					mBackupHighlights.add(hl);
					getHighlighter().removeHighlight(hl);
				}
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Taken straight from the UI delegate, so JTextArea's own rows and columns sizing in its
		// override is not applied.
		return getUI().getPreferredSize(this);
	}

	/**
	 * The size is scaled from the bounds of one 'M', plus half a column and 2.5 lines of margin.
	 * With an 'M' of 7×14, 80 columns and 25 lines give (80.5×7, 27.5×14) = (563, 385).
	 */
	public static Dimension getTextDimension(int pMaxLines, int pMaxColumns, Font pFont) {
		FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);
		Rectangle2D rc = pFont.getStringBounds(new char[] {
				'M'
		}, 0, 1, fontRenderContext);
		return new Dimension((int) ((pMaxColumns + 0.5) * rc.getWidth()), (int) ((pMaxLines + 2.5) * rc.getHeight()));
	}

	/**
	 * Sets up size handling
	 * 
	 * @return true if there is no parent or the preferred width fits into the parent
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		Component parent = getParent();
		ComponentUI ui = getUI();

		// Returning true while the text fits makes the area fill a wider viewport; false lets a
		// scroll pane scroll horizontally.
		return parent == null || ui.getPreferredSize(this).width <= parent.getSize().width;
	}

	public void clear() {
		// The consumer is told the new count of 0, just as it is after an active append.
		mLineCount = 0;

		setText("");

		if (mLineConsumer != null) {
			mLineConsumer.accept(mLineCount);
		}
	}

	public void setForegroundColor(Color pColor) {
		super.setForeground(pColor);
		// The caret takes the text color so it stays visible on the same background.
		setCaretColor(pColor);
	}

	public int getMaxLines() {
		return mMaxLines;
	}

	public void setMaxLines(int pMaxLines) {
		// Takes effect on the next active append; text already shown is not trimmed now.
		mMaxLines = pMaxLines;
	}

	/**
	 * Handles each block in three steps: it writes the block to the file, queues it for the
	 * server, then shows it on screen. The file and server steps also run for inactive streams;
	 * only the screen step depends on pActive.
	 */
	private void appendLines(String pText, @Nullable Color pColor, boolean pActive) {
		if (mFile != null) {
			if (!StringUtil.isEmpty(pText)) {
				if (mWriter == null) {
					// The writer opens mFile in append mode and is flushed after every block, so
					// the file stays current even if the writer is never closed.
					mWriter = new BufferedWriter(new LazyFileWriter(mFile, true).useNullWriterOnCreationException(true));
				}

				try {
					mWriter.write(pText);
					mWriter.write(StringUtil.SYSTEM_LINE_SEPARATOR);
					mWriter.flush();
				}
				catch (IOException ex) {
					throw ExceptionUtil.toUnchecked(ex, mFile);
				}
			}
		}

		// A pending error from the logger thread is taken here. It switches logging off for this
		// instance, and the message is printed later on the event thread.
		if (isLogToServer()) {
			Exception ex = mServerLogException.getAndSet(null);
			if (ex != null) {
				setLogToServer(false);
				ServerLogProvider slp = getServerLogProvider();
				SwingUtilities.invokeLater(() -> {
					System.out.println(SystemUtil.getTimeStamp() + " Could not send ServerLog to '" + (slp == null ? null : slp.getURL()) + "': " + ex);
				});
			}
			else {
				// A logger thread that stopped less than 5000 ms ago is not restarted yet.
				if (mThreadStoppedTime + 5000 < System.currentTimeMillis() && startServerLoggerThread()) {
					// Lines passed during the 5000 ms restart delay are not queued at all.
					mServerLines.add(pText);

					// Signalling under the lock, after the add, pairs with the logger's empty
					// check under the same lock, so the wake-up is not lost.
					mUpdatedSignalLock.lock();
					try {
						mUpdatedSignal.signal();
					}
					finally {
						mUpdatedSignalLock.unlock();
					}
				}
			}
		}

		try {
			DefaultHighlighter.DefaultHighlightPainter painter = null;
			int startPos = -1;
			if (pActive) {
				int lineCount = StringUtil.countTokens(pText, "\n");
				// Only the first line is removed per append, and mLineCount drops by one. With
				// mMaxLines 25, mLineCount 24 and lineCount 1: 25 ≥ 25, so the first line goes
				// (23), and then 23 + 1 + 1 = 25.
				if (mMaxLines > 0 && mLineCount + lineCount >= mMaxLines) {
					int pos = DocumentUtil.getEndPosOfFirstLine(getDocument());
					if (pos > 0) {
						getDocument().remove(0, pos + 1);
						--mLineCount;
					}
					else {
						// With no first-line end to cut at, the whole document is cleared.
						clear();
					}
				}

				mLineCount += lineCount + 1;

				if (pColor != null) {
					painter = mColorPainters.get(pColor);
					if (painter == null) {
						painter = new DefaultHighlighter.DefaultHighlightPainter(pColor);
						mColorPainters.put(pColor, painter);
					}
				}

				// Taken before the insert, so the highlight starts exactly at the new text.
				startPos = getDocument().getLength();
			}

			if (pActive) {
				getDocument().insertString(getDocument().getLength(), pText + "\n", null);

				if (painter != null) {
					// The end is length - 1, which leaves the appended newline unhighlighted.
					getHighlighter().addHighlight(startPos, getDocument().getLength() - 1, painter);
				}
			}
		}
		catch (BadLocationException e) {
			throw ExceptionUtil.toUnchecked(e);
		}

		// Only active appends report a count, because only they change it.
		if (pActive && mLineConsumer != null) {
			mLineConsumer.accept(mLineCount);
		}
	}

	/**
	 * Buffers the bytes of one LinePrintStream. On flush, everything before the last newline is
	 * taken as one block, which may hold several lines. Carriage returns are stripped from the
	 * block, it is queued, and the handled bytes are removed from the buffer. The blocks are then
	 * shown on the event thread in order.
	 */
	private class FlushingByteArrayOutputStream extends ByteArrayOutputStream {

		private final Color mColor;
		private final ArrayList<String> mTransferBlocks = new ArrayList<>();
		private final BooleanSupplier mActiveSupplier;

		private FlushingByteArrayOutputStream(@Nullable Color pColor, @Nonnull BooleanSupplier pActiveSupplier) {
			mColor = pColor;
			mActiveSupplier = pActiveSupplier;
		}

		@Override
		public void flush() {
			// skipping cr

			int index = lastIndexOf((byte) '\n');
			// The owning LinePrintStream autoflushes, so println ends here. A buffer whose only
			// newline is at offset 0 stays buffered until a later newline arrives.
			if (index > 0) {
				String s = toString(index);
				s = StringUtil.remove(s, '\r');

				synchronized (mTransferBlocks) {
					mTransferBlocks.add(s);
				}

				if (is(index, (byte) '\n')) {
					remove(index + 1);
				}
				else if (is(index + 1, (byte) '\n') && is(index, (byte) '\r')) {
					remove(index + 2);
				}
				else if (is(index, (byte) '\r')) {
					remove(index + 1);
				}

				// Blocks reach appendLines only on the event thread, even when printing comes from
				// other threads.
				SwingUtilities.invokeLater(this::consumeOutput);
			}
		}

		private void consumeOutput() {
			// At most 100 blocks per run, then it reschedules itself, so a flood of output doesn't
			// hold up the event thread. The active flag is read per block when it is shown.
			for (int i = 0; i < 100; i++) {
				String s;

				synchronized (mTransferBlocks) {
					if (mTransferBlocks.size() == 0) {
						return;
					}

					s = mTransferBlocks.remove(0);
				}

				TextScreen.this.appendLines(s, mColor, mActiveSupplier.getAsBoolean());
			}

			SwingUtilities.invokeLater(this::consumeOutput);
		}

		@Override
		public void close() {
			super.close();
		}
	}

	/**
	 * A PrintStream whose underlying stream is swapped after super(). The buffer needs
	 * this::isActive, which can't be referenced before the superclass constructor runs. While
	 * inactive, lines still go to the file and the server but not to the screen.
	 */
	public class LinePrintStream extends PrintStream {

		private final Color mColor;
		private final AtomicBoolean mActive = new AtomicBoolean(true);
		private final OutputStream mForwardOutputStream;

		private LinePrintStream(Color pColor) {
			super(StreamUtil.nullOutputStream(), true);
			mColor = pColor;
			out = new FlushingByteArrayOutputStream(pColor, this::isActive);
			mForwardOutputStream = null;
		}

		private LinePrintStream(Color pColor, @Nonnull OutputStream pForwardOutputStream) {
			super(StreamUtil.nullOutputStream(), true);
			mColor = pColor;
			// Writes go through a ForkedOutputStream to both the screen buffer and
			// pForwardOutputStream.
			out = new ForkedOutputStream(new FlushingByteArrayOutputStream(pColor, this::isActive), pForwardOutputStream);
			mForwardOutputStream = pForwardOutputStream;
		}

		public void setActive(boolean pActive) {
			mActive.set(pActive);
		}

		public boolean isActive() {
			return mActive.get();
		}

		@Override
		public void close() {
			if (mForwardOutputStream != null) {
				StreamUtil.flush(mForwardOutputStream);
			}
		}

	}

	public LinePrintStream getPrintStream(@Nullable Color pColor, @Nullable OutputStream pForwardStream) {
		// Without a forward stream, output goes only to this text area.
		if (pForwardStream == null) {
			return getPrintStream(pColor);
		}
		else {
			return new LinePrintStream(pColor, pForwardStream);
		}
	}

	public LinePrintStream getPrintStream(@Nullable Color pColor) {
		return new LinePrintStream(pColor);
	}

	@Override
	public int getLineCount() {
		return mLineCount;
	}

	public IntConsumer getLineConsumer() {
		return mLineConsumer;
	}

	public void setLineConsumer(IntConsumer pLineConsumer) {
		mLineConsumer = pLineConsumer;
	}

	public File getFile() {
		return mFile;
	}

	public void setFile(@Nullable File pFile) {
		// The old writer is closed and cleared first, so the next append opens a writer on the new
		// file; null stops file output.
		if (mWriter != null) {
			Writer writer = mWriter;
			mWriter = null;
			StreamUtil.close(writer);
		}
		mFile = pFile;
	}

	public boolean isLogToServer() {
		return mLogToServer;
	}

	/**
	 * Enabling with a provider queues OS and JRE header lines, and the first time in the process
	 * also the current text line by line. Nothing is sent until the next appendLines starts the
	 * thread. Without a provider the flag is still set; the thread then records a missing-provider
	 * error, and the next append switches logging off again.
	 */
	public void setLogToServer(boolean pLogToServer) {
		boolean changed = mLogToServer != pLogToServer;

		if (changed) {
			if (pLogToServer) {
				ServerLogProvider slp = getServerLogProvider();
				if (slp == null) {
					System.out.println(SystemUtil.getTimeStamp() + " Logging to server is not possible because of missing provider");
				}
				else {
					System.out.println(SystemUtil.getTimeStamp() + " Logging to: " + slp.getURL());
					System.out.flush();

					mServerLines.add("ClientOS: " + OSUtil.getPlatformString());
					mServerLines.add("ClientJRE: " + System.getProperty("java.version") + " " + System.getProperty("java.vm.name"));

					if (mFirstServerLogState) {
						mFirstServerLogState = false;

						String text = getText();
						if (StringUtil.is(text)) {
							for (String line : StringUtil.lines(text)) {
								mServerLines.add(line);
							}
						}
					}
				}
			}
		}

		mLogToServer = pLogToServer;

		if (changed) {
			if (!pLogToServer) {
				System.out.println(SystemUtil.getTimeStamp() + " Stopped logging to server");
			}
		}
	}
}
