package ch.abacus.lib.swing;

import static org.junit.Assert.assertEquals;

import ch.abacus.swing.CloudColors;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Test;

/** The host application's helper and colours are the stand-ins in stubs/. */
public class AbacusLookAndFeelTest {

	@Test
	public void initInstallsTheHostLookAndFeelAndZebraColour() throws Exception {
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
}
