/*
 * Tests a set of Swing helpers: a layered icon's size and layer placement, a window shake effect,
 * a focus marker drawn on a glass pane, a table-column-to-list-model adapter and a checkbox list
 * renderer. Helper `on` runs a callable on the event dispatch thread and hands back its result or
 * exception. `waitFor` repeats a condition through `on` until it holds or time runs out. Each
 * window test builds its window on the event thread and disposes it in a finally block.
 */
package ch.abacus.lib.swing.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class UtilComponentsTest {

	/**
	 * One-element arrays carry the result and any exception out of the lambda, since captured
	 * locals must be effectively final; a checked exception thrown on the event thread is rethrown
	 * on the caller's thread.
	 */
	static <T> T on(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] x = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				x[0] = e;
			}
		});
		if (x[0] != null) {
			throw x[0];
		}
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	/**
	 * The condition is evaluated before the deadline check, so a condition that holds returns even
	 * when it is late; otherwise the poll repeats every 10 ms until fail.
	 */
	static void waitFor(String what, long ms, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!on(cond)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what);
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void layeredIconPlacesLayersByAlignment() {
		List<String> painted = new ArrayList<>();
		class Rec implements Icon {
			final int mW, mH;
			Rec(int w, int h) {
				mW = w;
				mH = h;
			}
			public void paintIcon(Component c, Graphics g, int x, int y) {
				painted.add(mW + "x" + mH + "@" + x + "," + y);
			}
			public int getIconWidth() {
				return mW;
			}
			public int getIconHeight() {
				return mH;
			}
		}
		// Expected positions at origin 100,50 with a 20x30 bounding size: the 10x10 layer with
		// null alignments is centred, (20-10)/2+1=6 and (30-10)/2+2=12; the bottom-right 4x4 sits
		// 100+20-4-3=113 and 50+30-4-5=71.
		LayeredIcon icon = new LayeredIcon().addIcon(new Rec(10, 10), 1, 2, null, null).addIconLeftTop(new Rec(20, 30))
				.addIcon(new Rec(4, 4), 3, 5, VAlignment.Bottom, HAlignment.Right);
		assertEquals(20, icon.getIconWidth());
		assertEquals(30, icon.getIconHeight());
		icon.paintIcon(null, new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics(), 100, 50);
		assertEquals(List.of("10x10@106,62", "20x30@102,52", "4x4@113,71"), painted);
	}

	@Test(timeout = 15000)
	public void windowShiverMovesWindowAndReturns() throws Exception {
		JFrame f = on(() -> {
			JFrame w = new JFrame();
			w.setSize(120, 80);
			return w;
		});
		try {
			// The empty override skips focus-window setup so only the movement is tested.
			WindowShiver s = new WindowShiver() {
				@Override
				public void initFocusWindow() {
				}
			};
			s.setDuration(300);
			Point start = on(() -> {
				s.start(f);
				return f.getLocation();
			});
			long t0 = System.currentTimeMillis();
			boolean[] moved = new boolean[1];
			// `moved` accumulates across polls, so the frame must have left its start x at some
			// point, more than 400 ms must pass (duration is 300), and it must be back at the
			// start.
			waitFor("shiver end", 5000, () -> {
				moved[0] |= f.getX() != start.x;
				return moved[0] && System.currentTimeMillis() - t0 > 400 && f.getLocation().equals(start);
			});
			// The pause checks that no late move displaces the frame after it has returned.
			Thread.sleep(200);
			assertEquals(start, on(f::getLocation));
			assertTrue(f.isAlwaysOnTop());
		} finally {
			on(() -> {
				f.dispose();
				return null;
			});
		}
	}

	@Test(timeout = 20000)
	public void windowShiverLeavesAModalDialogBlockingItsCaller() throws Exception {
		JDialog d = on(() -> {
			// A modal dialog without owner; setVisible(true) blocks until disposal, so it is shown
			// from a separate caller thread.
			JDialog w = new JDialog((Frame) null, true);
			w.setSize(120, 80);
			return w;
		});
		Thread caller = new Thread(() -> d.setVisible(true));
		caller.start();
		WindowShiver s = new WindowShiver();
		s.setDuration(0);
		// Reflection reads the private focus frame that start creates on the shivered window's
		// behalf.
		Field focusFrame = WindowShiver.class.getDeclaredField("mInvisibleFocusFrame");
		focusFrame.setAccessible(true);
		try {
			waitFor("dialog", 5000, d::isShowing);
			on(() -> {
				s.start(d);
				JFrame f = (JFrame) focusFrame.get(s);
				// An iconified-to-normal state change on that frame must leave the dialog modal
				// and its caller still blocked, which the timed-out join shows.
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_STATE_CHANGED, Frame.ICONIFIED, Frame.NORMAL));
				return null;
			});
			caller.join(500);
			assertTrue(caller.isAlive());
			assertTrue(d.isModal());
		} finally {
			on(() -> {
				d.dispose();
				((JFrame) focusFrame.get(s)).dispose();
				return null;
			});
		}
	}

	/**
	 * Paints the decorator offscreen and reads the ARGB pixel one step up and left of the
	 * component's origin, converted into decorator coordinates; 0 means transparent.
	 */
	static int framePixel(ComponentDecorator d, Component c) {
		BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_ARGB);
		d.paint(img.getGraphics());
		Point p = SwingUtilities.convertPoint(c.getParent(), c.getLocation(), d);
		return img.getRGB(p.x - 1, p.y - 1);
	}

	static void focus(Component c) throws Exception {
		on(() -> c.requestFocusInWindow());
		// Each failed poll asks for focus again, because the first request is not always honoured.
		waitFor("focus", 5000, () -> {
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == c) {
				return true;
			}
			c.requestFocus();
			return false;
		});
	}

	@Test(timeout = 30000)
	public void componentMarkerFollowsFocusAndBlinks() throws Exception {
		JTextField a = new JTextField(8), b = new JTextField(8);
		JFrame f = on(() -> {
			JFrame w = new JFrame();
			w.setLayout(new FlowLayout());
			w.add(a);
			w.add(b);
			w.pack();
			w.setVisible(true);
			return w;
		});
		try {
			focus(a);
			ComponentMarker.markFocusedComponent();
			waitFor("glass pane", 5000, () -> f.getGlassPane() instanceof ComponentDecorator && f.getGlassPane().isVisible()
					&& ((ComponentDecorator) f.getGlassPane()).getMarkedComponent() == a);
			ComponentDecorator d = (ComponentDecorator) f.getGlassPane();
			int first = on(() -> framePixel(d, a));
			int yellow = Color.yellow.getRGB(), blue = Color.blue.getRGB();
			// The frame colour depends on the blink phase, so either colour is accepted first and
			// the other one is then awaited.
			assertTrue(first == yellow || first == blue);
			waitFor("blink", 3000, () -> framePixel(d, a) == (first == yellow ? blue : yellow));
			focus(b);
			waitFor("follow", 3000, () -> d.getMarkedComponent() == b && framePixel(d, b) != 0);
		} finally {
			on(() -> {
				f.dispose();
				return null;
			});
		}
	}

	@Test
	public void tableModelListModelForwardsChanges() {
		DefaultTableModel tm = new DefaultTableModel(new Object[][]{{1, "a"}, {2, "b"}}, new Object[]{"id", "name"});
		// Column 1 feeds the list. Insert at 0 gives +0-0; the old "b" row is now index 2, so
		// setting it gives ~2-2; removing old "a" at index 1 gives -1-1. The selection on "b"
		// moves 1 to 2 to 1, now showing "y".
		TableModelListModel m = new TableModelListModel(tm, 1);
		JList<?> list = new JList<>(m);
		List<String> events = new ArrayList<>();
		list.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				events.add("+" + e.getIndex0() + "-" + e.getIndex1());
			}
			public void intervalRemoved(ListDataEvent e) {
				events.add("-" + e.getIndex0() + "-" + e.getIndex1());
			}
			public void contentsChanged(ListDataEvent e) {
				events.add("~" + e.getIndex0() + "-" + e.getIndex1());
			}
		});
		list.setSelectedIndex(1);
		tm.insertRow(0, new Object[]{0, "z"});
		tm.setValueAt("y", 2, 1);
		tm.removeRow(1);
		assertEquals(List.of("+0-0", "~2-2", "-1-1"), events);
		assertEquals(2, m.getSize());
		assertEquals("z", m.getElementAt(0));
		assertEquals("y", list.getSelectedValue());
	}

	@Test
	public void checkboxRendererShowsTextAndTick() {
		JList<String> list = new JList<>(new String[]{"x"});
		list.setEnabled(false);
		CheckboxListCellRenderer<String> r = new CheckboxListCellRenderer<>();
		// The renderer returns itself, takes the list's enabled state and font, and ticks the box
		// for a selected cell; a null value clears the text and an unselected cell clears the
		// tick.
		assertSame(r, r.getListCellRendererComponent(list, "Foo", 0, true, false));
		assertEquals("Foo", r.getText());
		assertTrue(r.getModel().isSelected());
		assertFalse(r.isEnabled());
		assertEquals(list.getFont(), r.getFont());
		r.getListCellRendererComponent(list, null, 1, false, true);
		assertEquals("", r.getText());
		assertFalse(r.getModel().isSelected());
	}
}
