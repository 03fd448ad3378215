/*
 * Exercises the validated text field's error display, the enum combo box, disabling of menu and
 * tool bars, and menu shortcuts limited to one part of a window. The validated field's red marking
 * is measured by painting it into an image with redPixels. The shortcut check shows a real frame
 * and moves focus with focus and ctrlK, so it needs a display.
 */
package ch.abacus.lib.swing.components;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

public class ComponentsTest {

	enum Dir { ZULU, ALPHA, MIKE }

	/**
	 * Paints the component into an RGB image of its current size and counts the pixels whose
	 * colour, with the top byte masked off, is pure red. The component needs a non-zero size,
	 * since BufferedImage rejects a zero width or height.
	 */
	static int redPixels(JComponent c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		c.paint(g);
		g.dispose();
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) n++;
		return n;
	}

	@Test
	public void validatedFieldShowsErrorsOnlyForUserChanges() {
		JValidatedTextField f = new JValidatedTextField();
		// Gives the field a size so that redPixels has an area to paint.
		f.setSize(200, 24);
		List<Boolean> ui = new ArrayList<>();
		// For each insertion, records whether the field sees it as a user change, and sets a
		// failing result while that programmatic change is still running.
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { ui.add(f.isUIChange()); f.setValidationResult(false, List.of("load")); }
			public void removeUpdate(DocumentEvent e) { }
			public void changedUpdate(DocumentEvent e) { }
		});
		f.setText("abc");
		// Setting the same text again yields no second insertion, so ui ends with a single entry.
		f.setText("abc");
		assertEquals(List.of(false), ui);
		// Once setText has returned, the field counts changes as user changes again. The failing
		// result set during the load gives no tooltip, yet the field still paints red.
		assertTrue(f.isUIChange());
		assertNull(f.getToolTipText());
		assertTrue(redPixels(f) > 0);
		// Messages go into table cells unescaped, so markup inside a message stays markup.
		f.setValidationResult(false, List.of("too <b>long</b>", "no digits"));
		String tip = f.getToolTipText();
		assertTrue(tip, tip.startsWith("<html>") && tip.contains("<tr><td>too <b>long</b></td></tr><tr><td>no digits</td></tr></table>"));
		// A passing result removes both the tooltip and the red marking.
		f.setValidationResult(true, List.of());
		assertNull(f.getToolTipText());
		assertEquals(0, redPixels(f));
		// A null text is stored as an empty string.
		f.setText(null);
		assertEquals("", f.getText());
	}

	@Test
	public void enumComboListsConstantsInDeclarationOrder() {
		// The box is filled from the enum's constants. ZULU, ALPHA, MIKE shows that declaration
		// order is kept, not alphabetical order, and the first constant starts out selected.
		JEnumComboBox<Dir> c = new JEnumComboBox<>(Dir.class);
		List<Object> items = new ArrayList<>(), selected = new ArrayList<>();
		for (int i = 0; i < c.getItemCount(); i++) items.add(c.getItemAt(i));
		assertEquals(List.of(Dir.ZULU, Dir.ALPHA, Dir.MIKE), items);
		assertEquals(Dir.ZULU, c.getSelectedItem());
		// Only SELECTED events are kept, so the DESELECTED event for ZULU is ignored and selected
		// ends up with exactly one entry.
		c.addItemListener(e -> { if (e.getStateChange() == ItemEvent.SELECTED) selected.add(e.getItem()); });
		c.setSelectedItem(Dir.MIKE);
		assertEquals(Dir.MIKE, c.getSelectedItem());
		assertEquals(2, c.getSelectedIndex());
		assertEquals(List.of(Dir.MIKE), selected);
	}

	@Test
	public void barsDisableChildrenAndRestoreEachState() {
		JAbaMenuBar mb = new JAbaMenuBar();
		JAbaToolBar tb = new JAbaToolBar();
		checkDisable(mb, mb::setDisabled);
		checkDisable(tb, tb::setDisabled);
	}

	/**
	 * Used for both bars. A button that is already disabled, an enabled one and one nested in a
	 * panel check that disabling reaches into child containers and that enabling restores each
	 * saved state.
	 */
	static void checkDisable(JComponent bar, Consumer<Boolean> disable) {
		JButton on = new JButton("on"), off = new JButton("off"), nested = new JButton("in");
		off.setEnabled(false);
		JPanel p = new JPanel();
		p.add(nested);
		bar.add(on);
		bar.add(off);
		bar.add(p);
		disable.accept(true);
		// Disabling a second time must not overwrite the saved states with the already disabled
		// ones; otherwise on, p and nested would not come back enabled.
		disable.accept(true);
		for (Component c : new Component[] { bar, on, off, p, nested }) assertFalse(c.isEnabled());
		disable.accept(false);
		assertTrue(bar.isEnabled() && on.isEnabled() && p.isEnabled() && nested.isEnabled());
		// off was disabled before the bar was, so it stays disabled.
		assertFalse(off.isEnabled());
	}

	@Test
	public void exclusiveComponentLimitsMenuShortcuts() throws Exception {
		JAbaMenuBar mb = new JAbaMenuBar();
		JMenu m = new JMenu("M");
		JMenuItem item = new JMenuItem("I");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_DOWN_MASK));
		int[] count = { 0 };
		item.addActionListener(e -> count[0]++);
		m.add(item);
		mb.add(m);
		JTextField inside = new JTextField(5), outside = new JTextField(5);
		JPanel exclusive = new JPanel(), content = new JPanel();
		exclusive.add(inside);
		content.add(exclusive);
		content.add(outside);
		// From here on, the Ctrl+K shortcut of the menu item may only fire while focus is inside
		// exclusive.
		mb.setExclusiveKeyBindingComponent(exclusive);
		JFrame f = new JFrame();
		try {
			// The frame is built and shown on the event thread, because focus can only go to
			// components in a visible window.
			SwingUtilities.invokeAndWait(() -> {
				f.setJMenuBar(mb);
				f.add(content);
				f.pack();
				f.setLocation(100, 100);
				f.setVisible(true);
			});
			focus(inside);
			// inside holds focus, so the shortcut fires once.
			ctrlK(inside);
			assertEquals(1, count[0]);
			focus(outside);
			// Outside the exclusive panel the shortcut is ignored, and the count stays at 1.
			ctrlK(outside);
			assertEquals(1, count[0]);
			// Clearing the restriction with null lets the same key from outside reach the menu
			// item.
			mb.setExclusiveKeyBindingComponent(null);
			ctrlK(outside);
			assertEquals(2, count[0]);
		}
		finally {
			SwingUtilities.invokeAndWait(f::dispose);
		}
	}

	/**
	 * Dispatches only a KEY_PRESSED event with Ctrl held, straight to the component on the event
	 * thread; no typed or released event follows.
	 */
	static void ctrlK(Component c) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_K, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Retries every 50 ms for up to 5 seconds, raising the window and requesting focus on each
	 * pass, until the component owns focus. The component must already sit in a shown window,
	 * since getWindowAncestor is used.
	 */
	static void focus(Component c) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !c.isFocusOwner() && System.currentTimeMillis() < end; Thread.sleep(50))
			SwingUtilities.invokeAndWait(() -> { SwingUtilities.getWindowAncestor(c).toFront(); c.requestFocus(); });
		assertTrue("focus", c.isFocusOwner());
	}
}
