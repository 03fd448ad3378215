/*
 * Checks ColumnLayout and AbaBorderLayout by laying out panels of fixed-size children at a set
 * size and comparing the bounds of each child. c makes a child with a preferred size, and panel
 * adds children with their constraints taken in pairs. lay sizes the panel and runs its layout,
 * and b compares the bounds of one child.
 */
package ch.abacus.lib.swing.util;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class LayoutTest {

	static JPanel c(int w, int h) {
		JPanel p = new JPanel();
		p.setPreferredSize(new Dimension(w, h));
		return p;
	}

	/**
	 * Arguments alternate between component and constraint; a null constraint means automatic
	 * placement.
	 */
	static JPanel panel(ColumnLayout l, Object... compsAndConstraints) {
		JPanel p = new JPanel(l);
		for (int i = 0; i < compsAndConstraints.length; i += 2) {
			p.add((Component) compsAndConstraints[i], compsAndConstraints[i + 1]);
		}
		return p;
	}

	static void lay(JPanel p, int w, int h) {
		p.setSize(w, h);
		// Calls doLayout directly, so no window or display is needed.
		p.doLayout();
	}

	static void b(Component c, int x, int y, int w, int h) {
		assertEquals(new Rectangle(x, y, w, h), c.getBounds());
	}

	@Test
	public void autoPlacementFullLineAndVariableColumn() {
		ColumnLayout l = new ColumnLayout(3);
		l.setInsets(1, 2, 3, 4);
		JPanel a = c(50, 10), bb = c(80, 20), cc = c(30, 15), d = c(40, 10), e = c(300, 25), f = c(60, 10);
		// Column 0 is 60 wide, the widest of a, d and f. Gaps are 20 across and 5 down, and insets
		// are top 1, left 2, bottom 3, right 4. The preferred width is 2 + 300 + 4 from the full
		// line e, which beats the columns' 2+60+20+80+20+30+4 = 216. The preferred height is 1 +
		// 20+5+10+5+25+5+10 + 3 = 84.
		JPanel p = panel(l, a, null, bb, null, cc, null, d, null, e, ColumnLayout.FULL_LINE, f, null);
		assertEquals(new Dimension(306, 84), p.getPreferredSize());
		lay(p, 406, 200);
		b(a, 2, 1, 60, 20);
		b(bb, 82, 1, 80, 20);
		// The last column is the variable one and takes the rest: 406 - 4 - 182 = 220. a, bb and
		// cc all get the row height of 20.
		b(cc, 182, 1, 220, 20);
		b(d, 2, 26, 60, 10);
		// The full line spans 406 - 2 - 4 = 400.
		b(e, 2, 41, 400, 25);
		b(f, 2, 71, 60, 10);
	}

	@Test
	public void explicitPositionsAndLines() {
		JPanel a = c(30, 10), bb = c(50, 20), cc = c(70, 12), d = c(10, 10);
		// A "column,line" constraint places a child into a cell, while a single number gives it a
		// whole line. The gaps are 10 across and 4 down.
		JPanel p = panel(new ColumnLayout(2, ColumnLayout.NO_VARIABLE_COLUMN, 10, 4), a, "1,0", bb, "0,3", cc, "2", d, "1");
		lay(p, 200, 100);
		// Column 0 is 50 wide because of bb, so a starts at 50 + 10. With no variable column, a
		// keeps its width of 30. Lines start at 0, 14, 28 and 44.
		b(a, 60, 0, 30, 10);
		b(d, 0, 14, 200, 10);
		b(cc, 0, 28, 200, 12);
		b(bb, 0, 44, 50, 20);
		p.add(d, "0,1");
		lay(p, 200, 100);
		b(d, 0, 14, 50, 10);
		// A non-number, a column past the last one, a negative column or line, and a non-string
		// constraint are all rejected.
		for (Object bad : new Object[]{"a,1", "2,0", "-2,0", "-1", "x", 5}) {
			try {
				new ColumnLayout(2).addLayoutComponent(c(1, 1), bad);
				fail(String.valueOf(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
		// Zero columns are rejected, and so are variable columns 2 and -4 when there are two
		// columns.
		for (int[] bad : new int[][]{{0, 0}, {2, 2}, {2, -4}}) {
			try {
				new ColumnLayout(bad[0], bad[1], 0, 0);
				fail(bad[0] + "/" + bad[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void cursorAfterExplicitAddRemoveAndRemoveLine() {
		ColumnLayout l = new ColumnLayout(2, 0, 0);
		JPanel a = c(10, 10), bb = c(20, 10), cc = c(30, 10), d = c(40, 10);
		JPanel p = panel(l, a, "1,0", bb, null, cc, null);
		assertArrayEquals(new Component[]{bb, a}, l.getLine(0));
		assertArrayEquals(new Component[]{cc}, l.getLine(1));
		p.remove(cc);
		assertEquals(1, l.getLineCount());
		p.add(d);
		assertArrayEquals(new Component[]{d}, l.getLine(1));
		l.removeLine(0);
		p.add(cc);
		assertArrayEquals(new Component[]{d, cc}, l.getLine(0));
		lay(p, 100, 100);
		b(d, 0, 0, 40, 10);
		// With no gaps, cc starts at 40, and the variable last column takes 100 - 40 = 60.
		b(cc, 40, 0, 60, 10);
	}

	@Test
	public void adjustedColumnsAndMaximumHeight() {
		// ADJUST_COLUMNS gives every column the same width, (400 - 2*20) / 3 = 120, even bb, which
		// prefers 200.
		ColumnLayout l = new ColumnLayout(3, ColumnLayout.ADJUST_COLUMNS, 20, 5);
		l.setRespectMaximumHeight(true);
		JPanel a = c(50, 20), bb = c(200, 10), cc = c(10, 10), d = c(10, 10);
		a.setMaximumSize(new Dimension(100, 5));
		JPanel p = panel(l, a, null, bb, null, cc, null, d, null);
		lay(p, 400, 100);
		// a's maximum height of 5 keeps it below the row height of 20, because maximum heights are
		// respected.
		b(a, 0, 0, 120, 5);
		b(bb, 140, 0, 120, 20);
		b(cc, 280, 0, 120, 20);
		// The second row starts at 20 + 5.
		b(d, 0, 25, 120, 10);
	}

	@Test
	public void overlayInvisibleGivesSingleVisibleTheFullLine() {
		JPanel a = c(50, 20), bb = c(50, 10), cc = c(50, 10), d = c(50, 10), e = c(50, 10), g = c(50, 10);
		// Each column is (210 - 10) / 2 = 100 wide.
		JPanel p = panel(new ColumnLayout(2, ColumnLayout.ADJUST_COLUMNS_OVERLAY_INVISIBLE, 10, 5), a, null, bb, null, cc, null, d, null,
				g, ColumnLayout.FULL_LINE, e, "1,3");
		d.setVisible(false);
		p.remove(g);
		lay(p, 210, 100);
		b(a, 0, 0, 100, 20);
		b(bb, 110, 0, 100, 20);
		// cc is the only visible component of its line, so it spans the full 210. e, also alone on
		// its line, does the same.
		b(cc, 0, 25, 210, 10);
		b(e, 0, 45, 210, 10);
		cc.setVisible(false);
		d.setVisible(true);
		lay(p, 210, 100);
		// After visibility is swapped, d gets that full line instead.
		b(d, 0, 25, 210, 10);
	}

	@Test
	public void abaBorderLayoutCentresChosenBorders() {
		AbaBorderLayout l = new AbaBorderLayout();
		l.setHgap(2);
		l.setVgap(3);
		l.setCenterNorth(true);
		l.setCenterWest(true);
		JPanel p = new JPanel(l), n = c(50, 10), s = c(60, 20), e = c(30, 40), w = c(20, 10), m = c(5, 5);
		p.add(n, BorderLayout.NORTH);
		p.add(s, BorderLayout.SOUTH);
		p.add(e, BorderLayout.EAST);
		p.add(w, BorderLayout.LINE_START);
		p.add(m, BorderLayout.CENTER);
		lay(p, 200, 100);
		// North keeps its width of 50 and is centred at (200 - 50) / 2 = 75. South is not centred
		// and spans 200.
		b(n, 75, 0, 50, 10);
		b(s, 0, 80, 200, 20);
		// East and the centre sit between north and south: y = 10 + 3 = 13 and height = 80 - 3 -
		// 13 = 64. The centre is 200 - 22 - 30 - 2 = 146 wide.
		b(e, 170, 13, 30, 64);
		// West is centred in that band, at 13 + (64 - 10) / 2 = 40.
		b(w, 0, 40, 20, 10);
		b(m, 22, 13, 146, 64);
		l.centerAllBorderComponents();
		lay(p, 200, 100);
		// Now south is centred at (200 - 60) / 2 = 70, and east at 13 + (64 - 40) / 2 = 25.
		b(s, 70, 80, 60, 20);
		b(e, 170, 25, 30, 40);
		p.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		lay(p, 200, 100);
		// Right to left puts LINE_START at the right edge, at 200 - 20 = 180.
		b(w, 180, 40, 20, 10);
	}
}
