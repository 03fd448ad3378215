/*
 * Exercises helpers from ListenerUtil, MenuUtil, UIUtil and WindowsAltProcessor. The cases cover
 * silencing and restoring text listeners, cloning menu items and placing a popup, and Escape
 * handling in dialogs. They also cover strut-linked flow rows, combo popups, screen lookup by
 * point and the alt processor off Windows. Windows are packed, placed and shown on the event
 * thread through show, and Escape is delivered by running the dialog's key bindings directly.
 */
package ch.abacus.lib.swing;

import static org.junit.Assert.*;

import ch.abacus.lib.swing.util.WindowsAltProcessor;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Assume;
import org.junit.Test;

public class SwingUtilTest {

	/**
	 * Packs the window, places it at 100,100 and shows it on the event thread, returning it so
	 * calls can be chained.
	 */
	static <W extends Window> W show(W w) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			w.pack();
			w.setLocation(100, 100);
			w.setVisible(true);
		});
		return w;
	}

	static void dispose(Window w) throws Exception {
		SwingUtilities.invokeAndWait(w::dispose);
	}

	/**
	 * Runs the dialog's key bindings for an Escape press coming from its first content component,
	 * without needing real keyboard focus.
	 */
	static void esc(JDialog d) throws Exception {
		SwingUtilities.invokeAndWait(() -> SwingUtilities.processKeyBindings(new KeyEvent(d.getContentPane().getComponent(0), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27)));
	}

	@Test
	public void backupSilencesCaretAndDocumentListenersUntilRestored() {
		JTextField tf = new JTextField();
		List<String> calls = new ArrayList<>();
		tf.addCaretListener(e -> calls.add("caret"));
		tf.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { calls.add("insert"); }
			public void removeUpdate(DocumentEvent e) { }
			public void changedUpdate(DocumentEvent e) { }
		});
		// Caret and document listeners stay detached until restore, so the text and caret changes
		// made before it record nothing.
		ListenerUtil.BackupList bl = ListenerUtil.backupListeners(tf, ListenerUtil.ListenerType.CaretListener, ListenerUtil.ListenerType.DocumentListener);
		tf.setText("ab");
		tf.setCaretPosition(1);
		assertEquals(List.of(), calls);
		ListenerUtil.restoreListeners(tf, bl);
		tf.setCaretPosition(2);
		tf.setText("abc");
		assertTrue(calls.toString(), calls.contains("caret") && calls.contains("insert"));
	}

	@Test
	public void clonedItemFiresOnceAndPopupOpensBelow() throws Exception {
		List<String> got = new ArrayList<>();
		JMenuItem plain = new JMenuItem("Open");
		plain.setActionCommand("open");
		plain.addActionListener(e -> got.add(e.getActionCommand()));
		JMenuItem withAction = new JMenuItem(new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) { got.add("save"); }
		});
		// Each clone keeps its source's text and fires the source's listener or action exactly
		// once.
		JMenuItem c1 = MenuUtil.cloneJMenuItem(plain), c2 = MenuUtil.cloneJMenuItem(withAction);
		c1.doClick(0);
		c2.doClick(0);
		assertEquals(List.of("open", "save"), got);
		assertEquals("Open", c1.getText());
		assertEquals("Save", c2.getText());

		JButton b = new JButton("menu");
		JPopupMenu popup = new JPopupMenu();
		popup.add(c1);
		JFrame f = show(new JFrame());
		try {
			SwingUtilities.invokeAndWait(() -> {
				f.add(b);
				f.pack();
				// The popup's top left corner must sit at the button's bottom left corner on
				// screen.
				MenuUtil.showPopupBottomLeft(b, popup);
				Point p = b.getLocationOnScreen();
				p.translate(0, b.getHeight());
				assertEquals(p, popup.getLocationOnScreen());
				popup.setVisible(false);
			});
		}
		finally {
			dispose(f);
		}
	}

	@Test
	public void escClosesThroughWindowClosingOrFiresTheButton() throws Exception {
		JDialog d = new JDialog();
		d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		d.add(new JLabel("x"));
		List<Object> got = new ArrayList<>();
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { got.add("closing"); }
		});
		// Escape on d goes through windowClosing, so the listener sees it and DISPOSE_ON_CLOSE
		// then disposes the dialog.
		UIUtil.installESCCloseOperation(d);
		JDialog d2 = new JDialog();
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> got.add(e.getSource()));
		d2.add(ok);
		// Without an Action, Escape reaches ok's listener with the button as source. Once an
		// Action is set, Escape runs only that Action, as the last assertion shows.
		UIUtil.installESCToDialogButton(d2, ok);
		try {
			esc(show(d));
			assertEquals(List.of("closing"), got);
			assertFalse(d.isDisplayable());
			esc(show(d2));
			assertEquals(List.of("closing", ok), got);
			ok.setAction(new AbstractAction("OK") {
				public void actionPerformed(ActionEvent e) { got.add("action"); }
			});
			esc(d2);
			assertEquals(List.of("closing", ok, "action"), got);
		}
		finally {
			dispose(d);
			dispose(d2);
		}
	}

	@Test
	public void flowPlacesPartsAfterAStrutFollowingItsAnchor() throws Exception {
		JPanel anchor = new JPanel();
		JLabel label = new JLabel("x");
		// The null part adds no component, leaving the strut and the label. Because the strut
		// follows the anchor's width, sizing the anchor to 50 puts the label at x 50.
		JComponent row = UIUtil.flow(UIUtil.createHorizontalStrutLink(anchor), null, label);
		assertEquals(2, row.getComponentCount());
		anchor.setSize(50, 10);
		// Flushes events already queued on the event thread before the row is laid out.
		SwingUtilities.invokeAndWait(() -> { });
		row.setSize(row.getPreferredSize().width + 100, 20);
		row.doLayout();
		assertEquals(50, label.getX());
	}

	@Test
	public void comboPopupListsTheComboItems() {
		JComboBox<String> combo = new JComboBox<>(new String[] { "a", "b" });
		// The popup is reached through the combo's UI delegate, and its list shows the combo's
		// items.
		JList<?> list = UIUtil.getComboPopup(combo.getUI()).getList();
		assertEquals(2, list.getModel().getSize());
		assertEquals("b", list.getModel().getElementAt(1));
	}

	@Test
	public void graphicsConfigurationForPoint() {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle r = gc.getBounds();
		// A point at the default screen's center maps to that screen's configuration. A far point
		// or null gives null, unless a fallback configuration is passed, which is then returned.
		assertSame(gc, UIUtil.getGraphicsConfigurationForLocation(new Point((int) r.getCenterX(), (int) r.getCenterY())));
		Point far = new Point(-100000, -100000);
		assertNull(UIUtil.getGraphicsConfigurationForLocation(far));
		assertNull(UIUtil.getGraphicsConfigurationForLocation(null));
		assertSame(gc, UIUtil.getGraphicsConfigurationForLocation(far, gc));
	}

	@Test
	public void windowsAltProcessorDoesNothingOffWindows() {
		// Skipped on Windows; elsewhere init must add no listener for the XP style property.
		Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		Toolkit tk = Toolkit.getDefaultToolkit();
		int before = tk.getPropertyChangeListeners(UIUtil.XP_STYLE_PROPERTY).length;
		WindowsAltProcessor.init();
		assertEquals(before, tk.getPropertyChangeListeners(UIUtil.XP_STYLE_PROPERTY).length);
	}
}
