package ch.abacus.lib.swing;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.IDEUtil;
import ch.abacus.java.ReflectionUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public final class AbacusLookAndFeel {

	private AbacusLookAndFeel() {
	}

	/**
	 * installs the look and feel; failures are rethrown when running in IDEA, otherwise only logged
	 */
	public static void initUnsafe() {
		// Any failure during installation lands here, including reflection errors from init.
		try {
			init();
		}
		catch (Exception e) {
			if (IDEUtil.isInIdeaRunning()) {
				throw ExceptionUtil.toUnchecked(e);
			}
			else {
				Logger.getLogger(AbacusLookAndFeel.class.getName()).log(Level.WARNING, "Could not initialize Abacus Look And Feel", e);
			}
		}
	}

	public static void init() {
		// Set before the look and feel is initialized so code reading this property during setup
		// already sees it.
		System.setProperty("ch.abacus.swing", "true");
		ReflectionUtil.callStatic("ch.abacus.ulc.client.UIALookAndFeelHelper", "initializeDefaultLookAndFeel");
		//use the zebra color for alternating table rows
		Class<?> cloudColors = ReflectionUtil.classForName("ch.abacus.swing.CloudColors");
		// Null is passed as the target because the field is static.
		Object zebraColor = ReflectionUtil.getStaticFieldObject(cloudColors, "GRID_ZEBRA_COLOR", null);
		UIManager.getDefaults().put("Table.alternateRowColor", zebraColor);
	}
}
