package ch.abacus.lib.swing;

/**
 * <p>
 * Defines one of the four points of a bounding box.
 */
public enum BasePoint {
	/**
	 * top left corner
	 */
	topLeft,
	/**
	 * top right corner
	 */
	topRight,
	/**
	 * bottom left corner
	 */
	bottomLeft,
	/**
	 * bottom right corner
	 */
	bottomRight
}
