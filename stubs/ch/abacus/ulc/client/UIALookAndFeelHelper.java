// Stand-in for the host application's look-and-feel helper, which AbacusLookAndFeel.init calls by reflection; test scope only.
package ch.abacus.ulc.client;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public final class UIALookAndFeelHelper {

	private UIALookAndFeelHelper() {
	}

	/** installs the JDK's cross-platform look and feel */
	public static void initializeDefaultLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			throw new IllegalStateException("Could not install the cross-platform look and feel", e);
		}
	}
}
