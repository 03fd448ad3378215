/*
 * Checks that AbacusLookAndFeel.init replaces Nimbus with the cross-platform look and feel and
 * sets the alternate table row colour from CloudColors. It also checks that initUnsafe, loaded
 * through a class loader holding only the library's classes, logs exactly one warning.
 */
package ch.abacus.lib.swing;

import static org.junit.Assert.assertEquals;

import ch.abacus.swing.CloudColors;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Test;

/** The host application's helper and colours are the stand-ins in stubs/. */
public class AbacusLookAndFeelTest {

	@Test
	public void initInstallsTheHostLookAndFeelAndZebraColour() throws Exception {
		// The current look and feel is saved and put back in finally, so later tests see the same
		// UI defaults. Nimbus is installed first so the assertion proves that init changed it.
		LookAndFeel before = UIManager.getLookAndFeel();
		UIManager.setLookAndFeel(new NimbusLookAndFeel());
		try {
			AbacusLookAndFeel.init();
			assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
			assertEquals(CloudColors.GRID_ZEBRA_COLOR, UIManager.getColor("Table.alternateRowColor"));
		}
		finally {
			UIManager.setLookAndFeel(before);
		}
	}

	@Test
	public void initUnsafeWithoutTheHostLogsAWarning() throws Exception {
		// A handler on the class's logger collects the records; it is removed in finally so it
		// does not linger for other tests.
		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger(AbacusLookAndFeel.class.getName());
		Handler handler = new Handler() {
			@Override public void publish(LogRecord record) { records.add(record); }
			@Override public void flush() { }
			@Override public void close() { }
		};
		logger.addHandler(handler);
		// the library's classes alone, without the stand-ins of the test classpath
		URL classes = AbacusLookAndFeel.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform class loader as parent, the test classpath is not visible and the
		// class is loaded afresh. Its static initUnsafe is invoked reflectively with a null
		// target.
		try (URLClassLoader loader = new URLClassLoader(new URL[]{classes}, ClassLoader.getPlatformClassLoader())) {
			loader.loadClass(AbacusLookAndFeel.class.getName()).getMethod("initUnsafe").invoke(null);
		}
		finally {
			logger.removeHandler(handler);
		}
		assertEquals(1, records.size());
		assertEquals(Level.WARNING, records.get(0).getLevel());
	}
}
