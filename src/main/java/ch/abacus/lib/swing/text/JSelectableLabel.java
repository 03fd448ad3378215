/*
 * Read-only, transparent, borderless text pane used as a label whose text stays selectable; its
 * caret never blinks, stays hidden and keeps the selection shown when focus goes.
 */
package ch.abacus.lib.swing.text;

import java.awt.event.FocusEvent;

import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class JSelectableLabel extends JTextPane {

	public JSelectableLabel(final String text) {
		super();
		init();
		// The HTML content type is set before setText so the markup gets parsed instead of shown
		// as text.
		if (text != null && text.trim().startsWith("<html>")) {
			setContentType("text/html");
		}
		setText(text);
		setCaretPosition(0);
	}

	private void init() {
		setEditable(false);
		setOpaque(false);
		setBorder(null);

		setCaret(new DefaultCaret() {
			@Override
			public void install(final JTextComponent c) {
				super.install(c);
				setBlinkRate(0);
				setSelectionVisible(true);
				setVisible(false);
			}

			@Override
			public void focusLost(final FocusEvent event) {
			}
		});

		setFocusable(false);
		setRequestFocusEnabled(false);
	}
}
