package ch.abacus.lib.awt;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public final class GeomUtil {
	private GeomUtil() {
	}

	/**
	 * Moves location so that a rectangle of that size lies inside bounds (its top left corner wins
	 * when it is larger than bounds).
	 */
	public static void moveInto(Rectangle bounds, Point location, Dimension size) {
		// The max comes last, so the top left corner wins: bounds x 0, width 100, size 150 gives
		// min -50, then 0.
		location.x = Math.max(bounds.x, Math.min(location.x, bounds.x + bounds.width - size.width));
		location.y = Math.max(bounds.y, Math.min(location.y, bounds.y + bounds.height - size.height));
	}

	/**
	 * Raises size in place to at least minimum.
	 */
	public static void adjustMinimum(Dimension size, Dimension minimum) {
		// Changes the passed Dimension; minimum is only read.
		size.width = Math.max(size.width, minimum.width);
		size.height = Math.max(size.height, minimum.height);
	}
}
