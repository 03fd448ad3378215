/*
 * Checks the syntax editor add-ons. Installing TextSyntaxKit turns an editor inside a scroll pane
 * into a syntax document with a line-number ruler. The smart-close actions remove a closing
 * bracket only when a matching opener comes before it. The second test shows a real frame and
 * waits for focus, so it needs a display.
 */
package ch.abacus.lib.swing.jsyntaxpane;

import static org.junit.Assert.*;

import ch.abacus.lib.swing.jsyntaxpane.actions.SmartCloseArrayAction;
import ch.abacus.lib.swing.jsyntaxpane.actions.SmartCloseBraceAction;

import java.awt.event.ActionEvent;

import javax.swing.*;

import jsyntaxpane.DefaultSyntaxKit;
import jsyntaxpane.SyntaxDocument;
import jsyntaxpane.components.LineNumbersRuler;
import jsyntaxpane.lexers.JavaLexer;

import org.junit.Test;

public class SyntaxTest {

	@Test
	public void textKitInstallsIntoScrolledEditor() throws Exception {
		JEditorPane ed = new JEditorPane();
		JScrollPane sp = new JScrollPane(ed);
		SwingUtilities.invokeAndWait(() -> {
			ed.setEditorKit(new TextSyntaxKit());
			// The text has mismatched brackets, yet it is kept unchanged.
			ed.setText("a(b]\nc");
		});
		assertEquals("a(b]\nc", ed.getText());
		assertTrue(ed.getDocument() instanceof SyntaxDocument);
		// The kit puts the ruler into the row header of the enclosing scroll pane.
		assertTrue(sp.getRowHeader().getView() instanceof LineNumbersRuler);
	}

	@Test
	public void smartCloseDeletesOnlyAMatchedCloser() throws Exception {
		JEditorPane ed = new JEditorPane();
		JFrame f = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				f.add(new JScrollPane(ed));
				ed.setEditorKit(new DefaultSyntaxKit(new JavaLexer()));
				f.setSize(300, 200);
				f.setLocation(100, 100);
				f.setVisible(true);
			});
			// Raises the frame and requests focus every 50 ms for up to 5 seconds, until the
			// editor owns focus.
			for (long end = System.currentTimeMillis() + 5000; !ed.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(50))
				SwingUtilities.invokeAndWait(() -> { f.toFront(); ed.requestFocus(); });
			assertTrue("focus", ed.isFocusOwner());
			Action brace = new SmartCloseBraceAction(), array = new SmartCloseArrayAction();
			// With the caret before the ')' of f(a), the brace action removes that ')'. In a) no
			// '(' comes before the ')', so the text stays as it is.
			assertEquals("f(a", run(ed, brace, "f(a)", 3));
			assertEquals("a)", run(ed, brace, "a)", 1));
			// The array action does the same for ']' after '['.
			assertEquals("x[1", run(ed, array, "x[1]", 3));
			assertEquals("1]", run(ed, array, "1]", 1));
		}
		finally {
			SwingUtilities.invokeAndWait(f::dispose);
		}
	}

	/**
	 * Text, caret and action run in one event-thread task, so nothing can run between them. The
	 * text is read only after that task has finished.
	 */
	static String run(JEditorPane ed, Action a, String text, int caret) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ed.setText(text);
			ed.setCaretPosition(caret);
			a.actionPerformed(new ActionEvent(ed, ActionEvent.ACTION_PERFORMED, null));
		});
		return ed.getText();
	}
}
