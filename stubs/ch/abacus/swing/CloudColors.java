// Stand-in for the host application's colour table, whose GRID_ZEBRA_COLOR AbacusLookAndFeel.init reads by reflection; test scope only.
package ch.abacus.swing;

import java.awt.Color;

public final class CloudColors {

	/** background of every other table row */
	public static final Color GRID_ZEBRA_COLOR = new Color(0xF2, 0xF5, 0xF9);

	private CloudColors() {
	}
}
