/*
 * Checks TextScreen output: lines printed through its print streams, coloured highlights, the line
 * limit, copying to a file, clearing, and the console frame with its View menu. Each test calls
 * edt, which flushes the event queue, before reading printed text. The console test instead polls
 * with waitFor for text that may arrive later.
 */
package ch.abacus.lib.swing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.Test;

public class TextScreenTest {

	/**
	 * Posts an empty task and waits for it, so that everything queued before it on the event
	 * thread has run.
	 */
	private static void edt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * Polls every 20 ms and, after 10 seconds, fails with a message naming what was missing.
	 */
	private static void waitFor(BooleanSupplier condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("missing: " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Searches depth-first for the first TextScreen in the container tree.
	 */
	private static TextScreen findScreen(Container c) {
		for (Component child : c.getComponents()) {
			TextScreen found = child instanceof TextScreen ? (TextScreen) child : child instanceof Container ? findScreen((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void printedLinesAppearAndColouredOnesAreHighlighted() throws Exception {
		TextScreen screen = new TextScreen();
		List<Integer> counts = new ArrayList<>();
		// The consumer is given the line count after each line.
		screen.setLineConsumer(counts::add);
		screen.getPrintStream(null).println("plain");
		screen.getPrintStream(Color.RED).println("alarm");
		edt();
		assertEquals("plain\nalarm\n", screen.getText());
		assertEquals(List.of(1, 2), counts);
		Highlighter.Highlight[] hl = screen.getHighlighter().getHighlights();
		assertEquals(1, hl.length);
		// plain and its newline fill offsets 0 to 5, so alarm covers 6 to 11. The newline lies
		// outside the highlight, and the uncoloured line has no highlight at all.
		assertEquals(6, hl[0].getStartOffset());
		assertEquals(11, hl[0].getEndOffset());
		assertEquals(Color.RED, ((DefaultHighlighter.DefaultHighlightPainter) hl[0].getPainter()).getColor());
	}

	@Test
	public void maxLinesDropsTheOldestLine() throws Exception {
		TextScreen screen = new TextScreen();
		// At most two lines, so printing c drops a.
		screen.setMaxLines(2);
		PrintStream out = screen.getPrintStream(null);
		out.println("a");
		out.println("b");
		out.println("c");
		edt();
		assertEquals("b\nc\n", screen.getText());
		assertEquals(2, screen.getLineCount());
	}

	@Test
	public void setFileAppendsEachLineAndClearEmptiesTheScreen() throws Exception {
		File file = File.createTempFile("textscreen", ".log");
		try {
			// The existing content shows that setFile appends rather than overwrites.
			Files.writeString(file.toPath(), "old" + System.lineSeparator());
			TextScreen screen = new TextScreen();
			List<Integer> counts = new ArrayList<>();
			screen.setLineConsumer(counts::add);
			screen.setFile(file);
			PrintStream out = screen.getPrintStream(null);
			out.println("x");
			out.println("y");
			edt();
			// The file is read back only after file output has been set to null.
			screen.setFile(null);
			assertEquals(List.of("old", "x", "y"), Files.readAllLines(file.toPath()));
			SwingUtilities.invokeAndWait(screen::clear);
			assertEquals("", screen.getText());
			// Clearing reports a count of 0.
			assertEquals(List.of(1, 2, 0), counts);
		}
		finally {
			file.delete();
		}
	}

	@Test
	public void consoleFrameShowsStandardOutputAndTheViewMenuOutput() throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream forwarded = new ByteArrayOutputStream();
		Frame frame = null;
		try {
			// Standard output is replaced before the console opens, and the console also passes
			// its text on to this stream.
			System.setOut(new PrintStream(forwarded, true));
			SwingUtilities.invokeAndWait(ConsoleFrame::showConsole);
			// If there are several ConsoleFrame instances, the last one found is used.
			for (Frame f : Frame.getFrames()) {
				frame = f instanceof ConsoleFrame ? f : frame;
			}
			TextScreen screen = findScreen(frame);
			String dashes = "----------------------------------------------------\n";
			// Each row holds a View menu label, or null for text shown at startup, followed by two
			// texts that must then appear. The first of these texts must also reach the forwarded
			// standard output.
			String[][] expected = {
					{null, "JRE: " + System.getProperty("java.version") + " ", "UserHome: " + System.getProperty("user.home") + "\n"},
					{"Dump System Properties", dashes + "Dump system properties ...\n" + dashes, "java.version = " + System.getProperty("java.version") + "\n"},
					{"Memory Info", dashes + "Memory Info ...\n" + dashes, "Max: "},
					{"Thread Dump", dashes + "Threads Dump ...\n" + dashes, "AWT-EventQueue"}};
			JMenu view = ((ConsoleFrame) frame).getJMenuBar().getMenu(0);
			for (String[] e : expected) {
				for (int i = 0; e[0] != null && i < view.getItemCount(); i++) {
					JMenuItem item = view.getItem(i);
					if (e[0].equals(item.getText())) {
						SwingUtilities.invokeAndWait(item::doClick);
					}
				}
				waitFor(() -> screen.getText().contains(e[1]) && screen.getText().contains(e[2]), e[1] + e[2]);
				// Carriage returns are removed so that the comparison does not depend on the
				// platform's line separator.
				assertTrue(forwarded.toString().replace("\r", "").contains(e[1]));
			}
			// The first View item is Clear, and clicking it empties the screen.
			SwingUtilities.invokeAndWait(view.getItem(0)::doClick);
			assertEquals("Clear", view.getItem(0).getText());
			assertEquals("", screen.getText());
		}
		finally {
			System.setOut(original);
			if (frame != null) {
				SwingUtilities.invokeAndWait(frame::dispose);
			}
		}
	}
}
