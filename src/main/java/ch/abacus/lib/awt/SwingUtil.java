/*
 * Static helper returning a component's metrics for a given font; not instantiable.
 */
package ch.abacus.lib.awt;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

public final class SwingUtil {
	private SwingUtil() {
	}

	public static FontMetrics getFontMetrics(JComponent component, Font font) {
		return component.getFontMetrics(font);
	}
}
