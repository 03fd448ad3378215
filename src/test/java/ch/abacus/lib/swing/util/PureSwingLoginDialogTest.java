/*
 * Checks PureSwingLoginDialog through its Authenticator and through storePassword, driving the
 * modal dialog from a second thread. drive runs the blocking call on a new thread, waits until the
 * dialog shows, answers it on the event thread with an action built by type, and disposes the
 * dialog whatever happens. Logins are kept in user preferences under a per-run key, or in a file
 * whose path comes from an environment variable; tearDown removes both after each test. The file
 * test needs that variable to be set.
 */
package ch.abacus.lib.swing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PureSwingLoginDialogTest {

	/**
	 * nanoTime makes the key unique for each run, so stored entries from elsewhere are neither
	 * read nor overwritten.
	 */
	private static final String ID = "test" + System.nanoTime();
	/**
	 * The name of the environment variable that holds the login file path, not the path itself.
	 */
	private static final String ENV = "ABA_CURL_LOGIN_FILE";

	@After
	public void tearDown() throws Exception {
		Preferences p = Preferences.userNodeForPackage(PureSwingLoginDialog.class);
		p.remove(ID + "_user");
		p.remove(ID + "_pwd");
		p.flush();
		if (System.getenv(ENV) != null) {
			new File(System.getenv(ENV)).delete();
		}
	}

	private static PureSwingLoginDialog dialog() throws Exception {
		PureSwingLoginDialog[] d = new PureSwingLoginDialog[1];
		// The dialog is created on the event thread, and the array carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> d[0] = new PureSwingLoginDialog());
		return d[0];
	}

	/**
	 * Searches depth-first for the first component of the given type. When text is given, the
	 * child is cast to AbstractButton, so a text filter works only for buttons.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A null user leaves both fields untouched, as for a plain cancel. The store box is always set
	 * before the named button is clicked.
	 */
	private static Consumer<PureSwingLoginDialog> type(String user, String pwd, boolean store, String button) {
		return d -> {
			if (user != null) {
				find(d, JTextField.class, null).setText(user);
				find(d, JPasswordField.class, null).setText(pwd);
			}
			find(d, JCheckBox.class, null).setSelected(store);
			find(d, AbstractButton.class, button).doClick();
		};
	}

	/** Runs call (which may block on the modal dialog), answers the dialog with act, bounded. */
	private static <T> T drive(PureSwingLoginDialog d, Callable<T> call, Consumer<PureSwingLoginDialog> act) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		try {
			// With no action, the call must finish without the dialog being answered, as when a
			// stored login is used.
			if (act != null) {
				long end = System.currentTimeMillis() + 10000;
				while (!d.isShowing()) {
					assertTrue("dialog not shown", System.currentTimeMillis() < end);
					Thread.sleep(20);
				}
				SwingUtilities.invokeAndWait(() -> act.accept(d));
			}
			// The wait is bounded, so a dialog that never closes fails the test instead of hanging
			// it.
			return task.get(10, TimeUnit.SECONDS);
		}
		finally {
			SwingUtilities.invokeAndWait(d::dispose);
		}
	}

	private static PasswordAuthentication ask(PureSwingLoginDialog d) {
		// Asks through the dialog's own authenticator rather than the default one.
		return Authenticator.requestPasswordAuthentication(d.getAuthenticator(), "host", null, 80, "http", "Login", "basic", null, Authenticator.RequestorType.SERVER);
	}

	private static void storePassword(Consumer<PureSwingLoginDialog> act) throws Exception {
		PureSwingLoginDialog d = dialog();
		d.setCurlLoginPathEnvId(ENV);
		drive(d, () -> {
			d.storePassword();
			return null;
		}, act);
	}

	private static void assertLogin(String user, String pwd, PasswordAuthentication pa) {
		assertNotNull(pa);
		assertEquals(user, pa.getUserName());
		assertArrayEquals(pwd.toCharArray(), pa.getPassword());
	}

	@Test
	public void authenticatorReturnsTheTypedLoginWhichIsStoredForTheNextDialog() throws Exception {
		PureSwingLoginDialog first = dialog();
		first.setStoreLoginToRegistryId(ID);
		// The password contains a non-ASCII character. With store selected, the login is kept for
		// the next dialog.
		assertLogin("anna", "s3cr\u00e9t", drive(first, () -> ask(first), type("anna", "s3cr\u00e9t", true, "Ok")));
		PureSwingLoginDialog next = dialog();
		next.setStoreLoginToRegistryId(ID);
		// No action is given, so the next dialog must answer from the stored login with no input.
		assertLogin("anna", "s3cr\u00e9t", drive(next, () -> ask(next), null));
	}

	@Test
	public void storePasswordWritesTheCurlLoginFileThatTheNextDialogReads() throws Exception {
		File file = new File(System.getenv(ENV));
		storePassword(type("bob", "p:w\"1", false, "Ok"));
		// A quote in the password is escaped with a backslash, but the colon is not. Leaving the
		// store box unchecked does not stop the file from being written.
		assertEquals("user = \"bob:p:w\\\"1\"" + System.lineSeparator(), Files.readString(file.toPath()));
		// After the cancel, the file still holds bob's login. The next dialog reads it back,
		// splitting at the first colon and undoing the escape.
		storePassword(type("eve", "x", false, "Cancel"));
		PureSwingLoginDialog next = dialog();
		next.setCurlLoginPathEnvId(ENV);
		assertLogin("bob", "p:w\"1", drive(next, () -> ask(next), null));
	}

	@Test
	public void cancelWithNoRetryGivesAnEmptyAuthentication() throws Exception {
		PureSwingLoginDialog d = dialog();
		// With no retry, a cancel ends the request with an empty login rather than null.
		d.setNoRetryOnCancel(true);
		PasswordAuthentication pa = drive(d, () -> ask(d), type(null, null, false, "Cancel"));
		assertNotNull(pa);
		assertNull(pa.getUserName());
		assertEquals(0, pa.getPassword().length);
	}
}
