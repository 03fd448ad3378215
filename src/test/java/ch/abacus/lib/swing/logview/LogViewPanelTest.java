/*
 * Drives LogViewPanel with synthetic mouse and key events and checks what Ctrl+C puts on the
 * system clipboard, in stream mode and in column mode. Before each test the panel is given its
 * three lines through a function and shown in a frame; the frame is disposed afterwards. mouse
 * converts a line and column into pixels, clicks builds click sequences, and copy reads back the
 * clipboard.
 */
package ch.abacus.lib.swing.logview;

import static org.junit.Assert.assertEquals;

import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogViewPanelTest {

	private static final String[] LINES = {"first line", "alpha beta=gamma.x;end", "third"};
	private static final String ALL = "first line\nalpha beta=gamma.x;end\nthird\n";
	private JFrame mFrame;
	private LogViewPanel mPanel;

	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The function returns null for any index outside LINES.
			mPanel = new LogViewPanel(i -> i >= 0 && i < LINES.length ? new LineInfo(LINES[i], null) : null);
			mPanel.setLineCount(LINES.length);
			mFrame = new JFrame();
			mFrame.add(mPanel);
			mFrame.setSize(400, 200);
			mFrame.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(mFrame::dispose);
	}

	private void mouse(int line, int column, int... ids) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FontMetrics fm = mPanel.getFontMetrics(mPanel.getFont());
			// Columns are measured with the width of 'M'. The extra pixel puts the point inside
			// the cell rather than on its left or top edge.
			int x = column * fm.getWidths()['M'] + 1;
			int y = line * fm.getHeight() + 1;
			for (int i = 0; i < ids.length; i++) {
				// Drag events carry no click count. The other events count up by one per group of
				// three, so the second press, release and click carry 2 and the third group
				// carries 3.
				int clicks = ids[i] == MouseEvent.MOUSE_DRAGGED ? 0 : i / 3 + 1;
				mPanel.dispatchEvent(new MouseEvent(mPanel, ids[i], System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
			}
		});
	}

	private void clicks(int line, int column, int count) throws Exception {
		int[] ids = new int[count * 3];
		for (int i = 0; i < ids.length; i++) {
			// Each click is a press, a release and a click, in that order.
			ids[i] = new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}[i % 3];
		}
		mouse(line, column, ids);
	}

	private void ctrl(int key) throws Exception {
		SwingUtilities.invokeAndWait(() -> mPanel.dispatchEvent(new KeyEvent(mPanel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
	}

	private String copy(boolean columns) throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Empties the clipboard first, so that an earlier copy cannot satisfy the check.
		clipboard.setContents(new StringSelection(""), null);
		mPanel.setMarkColumns(columns);
		ctrl(KeyEvent.VK_C);
		return (String) clipboard.getData(DataFlavor.stringFlavor);
	}

	@Test
	public void doubleClickSelectsAWordAndTripleClickALine() throws Exception {
		clicks(1, 13, 2);
		assertEquals("gamma.x\n", copy(true));
		assertEquals("gamma.x\n", copy(false));
		clicks(2, 10, 2);
		assertEquals("third\n", copy(false));
		// Three clicks select the whole line.
		clicks(1, 7, 3);
		assertEquals(LINES[1] + "\n", copy(false));
	}

	@Test
	public void dragCopiesAStreamOrAColumnBlock() throws Exception {
		mouse(0, 2, MouseEvent.MOUSE_PRESSED);
		mouse(2, 4, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
		assertEquals("rst line\nalpha beta=gamma.x;end\nthir\n", copy(false));
		assertEquals("rs\nph\nir\n", copy(true));
		// Dragging backwards gives the same selection.
		mouse(2, 4, MouseEvent.MOUSE_PRESSED);
		mouse(0, 2, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED);
		assertEquals("rst line\nalpha beta=gamma.x;end\nthir\n", copy(false));
		assertEquals("rs\nph\nir\n", copy(true));
	}

	@Test
	public void selectAllCopiesEverythingInBothModes() throws Exception {
		ctrl(KeyEvent.VK_A);
		assertEquals(ALL, copy(false));
		// After select all, column mode also copies whole lines.
		assertEquals(ALL, copy(true));
	}
}
