/*
 * Wraps a component in a horizontal BoxLayout panel, setting both the panel's and the component's
 * X alignment to center for placement within a vertical BoxLayout parent.
 */
package ch.abacus.lib.swing.util;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class LayoutUtil {
	private LayoutUtil() {
    }
	
	public static Component createCentered(JComponent comp) {
		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
		pnl.add(comp);
		comp.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		pnl.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		return pnl;
	}
	
}
