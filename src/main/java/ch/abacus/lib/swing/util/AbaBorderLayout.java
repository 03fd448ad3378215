/*
 * Border layout that places the five regions as the standard one does, but can, per border region,
 * keep a component at its preferred size and center it along that border instead of stretching it.
 * The flags are plain fields read on each layoutContainer call, so a change takes effect at the
 * next layout. The component for each region comes from BorderLayout's own private lookup, reached
 * by reflection.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.ReflectionUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * offers additional center positioning of the border components
 */
public class AbaBorderLayout extends BorderLayout {
	/**
	 * Resolved once for the class; getChild is BorderLayout's private method that picks a region's
	 * component for the given orientation, so lookups match the base class.
	 */
	private static final Method GET_CHILD = ReflectionUtil.getAccessibleMethod(BorderLayout.class, "getChild", String.class, boolean.class);
	private boolean mCenterNorth;
	private boolean mCenterSouth;
	private boolean mCenterWest;
	private boolean mCenterEast;

	public void centerAllBorderComponents() {
		setCenterNorth(true);
		setCenterSouth(true);
		setCenterEast(true);
		setCenterWest(true);
	}

	public boolean isCenterNorth() {
		return mCenterNorth;
	}

	public void setCenterNorth(final boolean centerNorth) {
		mCenterNorth = centerNorth;
	}

	public boolean isCenterSouth() {
		return mCenterSouth;
	}

	public void setCenterSouth(final boolean centerSouth) {
		mCenterSouth = centerSouth;
	}

	public boolean isCenterWest() {
		return mCenterWest;
	}

	public void setCenterWest(final boolean centerWest) {
		mCenterWest = centerWest;
	}

	public boolean isCenterEast() {
		return mCenterEast;
	}

	public void setCenterEast(final boolean centerEast) {
		mCenterEast = centerEast;
	}

	@Override
	public void layoutContainer(final Container target) {
		// The tree lock is held so children are not added or removed while their bounds are
		// computed.
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			int top = insets.top;
			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
			int right = target.getWidth() - insets.right;
			boolean ltr = target.getComponentOrientation().isLeftToRight();
			Component c;
			// North and south are placed first and span the full width; east and west then get
			// only the height left between them, and center gets the remainder.
			if ((c = getChild(NORTH, ltr)) != null) {
				// Widen component to appropriate size
				c.setSize(right - left, c.getHeight());
				final Dimension d = c.getPreferredSize();
				if (isCenterNorth()) {
					// Centering example: left 10, right 310, preferred width 100 gives x = 10 +
					// (300 - 100) / 2 = 110; a preferred width wider than the space makes the
					// offset negative, so the component overhangs both sides.
					c.setBounds(left + (right - left - d.width) / 2, top, d.width, d.height);
				} else {
					c.setBounds(left, top, right - left, d.height);
				}
				// The vertical gap is added only when a north component exists.
				top += d.height + getVgap();
			}
			if ((c = getChild(SOUTH, ltr)) != null) {
				// Widen component to appropriate size
				c.setSize(right - left, c.getHeight());
				final Dimension d = c.getPreferredSize();
				if (isCenterSouth()) {
					c.setBounds(left + (right - left - d.width) / 2, bottom - d.height, d.width, d.height);
				} else {
					c.setBounds(left, bottom - d.height, right - left, d.height);
				}
				bottom -= d.height + getVgap();
			}
			if ((c = getChild(EAST, ltr)) != null) {
				// Widen component to appropriate size
				c.setSize(c.getWidth(), bottom - top);
				final Dimension d = c.getPreferredSize();
				if (isCenterEast()) {
					// Centering keeps the preferred height and splits the leftover vertical space
					// evenly, with integer division rounding down; in both modes east stays flush
					// with the right edge.
					c.setBounds(right - d.width, top + (bottom - top - d.height) / 2, d.width, d.height);
				} else {
					c.setBounds(right - d.width, top, d.width, bottom - top);
				}
				right -= d.width + getHgap();
			}
			if ((c = getChild(WEST, ltr)) != null) {
				// Widen component to appropriate size
				c.setSize(c.getWidth(), bottom - top);
				final Dimension d = c.getPreferredSize();
				if (isCenterWest()) {
					c.setBounds(left, top + (bottom - top - d.height) / 2, d.width, d.height);
				} else {
					c.setBounds(left, top, d.width, bottom - top);
				}
				left += d.width + getHgap();
			}
			if ((c = getChild(CENTER, ltr)) != null) {
				c.setBounds(left, top, right - left, bottom - top);
			}
		}
	}

	/**
	 * Reflection failures become unchecked exceptions, so layout callers need no checked handling.
	 */
	private Component getChild(final String key, final boolean ltr) {
		try {
			return (Component) GET_CHILD.invoke(this, key, ltr);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw ExceptionUtil.toUnchecked(e);
		}
	}
}
