package ch.abacus.lib.swing.util;

/**
 * Vertical positioning.
 */
public enum VAlignment {
	/**
	 * Align at top.
	 */
	Top,

	/**
	 * Align at center.
	 */
	Middle,

	/**
	 * Align at bottom.
	 */
	Bottom
}
