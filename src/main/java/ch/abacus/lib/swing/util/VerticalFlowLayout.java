/*
 * Computes sizes and child bounds for a single column. One vertical gap comes before the first
 * visible child, after each child and so below the last, and one horizontal gap sits on each side.
 * The preferred and minimum sizes share one summing routine that differs only in which child size
 * it reads. Layout itself always uses preferred heights.
 */
package ch.abacus.lib.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at their preferred heights, across the container's
 * width.
 */
public class VerticalFlowLayout implements LayoutManager {
	private final int mHgap;
	private final int mVgap;

	public VerticalFlowLayout() {
		this(5, 5);
	}

	public VerticalFlowLayout(int hgap, int vgap) {
		mHgap = hgap;
		mVgap = vgap;
	}

	/**
	 * Children are read from the parent on every call, so nothing needs to be tracked when they
	 * are added or removed.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * Starts the height at one gap, then adds each visible child's height plus one gap, and keeps
	 * the widest child's width. Example: gap 5, no insets, children 20 and 30 high: height is 5 +
	 * 25 + 35 = 65.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Dimension result = new Dimension(0, mVgap);
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					result.width = Math.max(result.width, d.width);
					result.height += d.height + mVgap;
				}
			}
			// Insets and the two side gaps are added once, after the loop, so they count even when
			// no child is visible.
			result.width += insets.left + insets.right + 2 * mHgap;
			result.height += insets.top + insets.bottom;
			return result;
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// Every child gets this same width: the parent's width less its insets and one gap per
			// side. Heights come from preferred sizes even when the parent was sized from the
			// minimum layout size.
			int width = parent.getWidth() - insets.left - insets.right - 2 * mHgap;
			int y = insets.top + mVgap;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					int height = c.getPreferredSize().height;
					c.setBounds(insets.left + mHgap, y, width, height);
					y += height + mVgap;
				}
			}
		}
	}
}
