/*
 * Drives ErrorDialog, PasswordDialog, JAAlert and JAProgress through the event dispatch thread.
 * Calls that block, such as setVisible or start, are queued with later, which returns a latch
 * counted down once the call returns. The test thread then polls with waitFor, acts inside edt,
 * and uses join to check that the blocked call ended within five seconds. Components are located
 * by type and predicate among those that ComponentUtil.forEachComponent visits.
 */
package ch.abacus.lib.swing;

import ch.abacus.java.nls.ClientNls;
import ch.abacus.lib.swing.alert.JAAlert;
import ch.abacus.lib.swing.progress.JAProgress;
import ch.abacus.lib.swing.text.JSelectableLabel;
import ch.abacus.lib.swing.util.ComponentUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DialogsTest {

	/**
	 * The previous language is read when the test instance is created, before english changes it,
	 * so restore can set it back.
	 */
	private final String mLanguage = System.getProperty("user.language");

	/**
	 * English is selected before each test; literal captions matched below, such as OK, Cancel and
	 * Unexpected error, are the English ones.
	 */
	@Before
	public void english() {
		System.setProperty("user.language", "en");
	}

	@After
	public void restore() {
		System.setProperty("user.language", mLanguage);
	}

	@Test
	public void errorDialogShowsTextsTogglesDetailsAndCopiesXml() throws Exception {
		ErrorDialog d = new ErrorDialog("Title", "Save failed", "Disk full", "Detail text", new IOException("boom"));
		// showWithAllFeatures runs on the event thread through later, and the test thread waits
		// until the dialog is showing before inspecting it.
		CountDownLatch t = later(d::showWithAllFeatures);
		try {
			waitFor(d::isShowing);
			edt(() -> {
				assertTrue(find(d, JLabel.class, l -> "Save failed".equals(l.getText())).isShowing());
				assertTrue(find(d, JSelectableLabel.class, l -> "Disk full".equals(l.getText())).isShowing());
				JTextArea area = find(d, JTextArea.class, a -> true);
				JButton det = button(d, ClientNls.getTranslatedText("SHOW_DETAILS"));
				// The collapsed height is kept so the test can check that hiding the details
				// restores it; showing them sets the height to 400.
				int h = d.getHeight();
				assertFalse(area.isShowing());
				det.doClick();
				assertTrue(area.isShowing());
				assertTrue(area.getText(), area.getText().startsWith("Detail text\njava.io.IOException: boom"));
				assertEquals(ClientNls.getTranslatedText("HIDE_DETAILS"), det.getText());
				assertEquals(400, d.getHeight());
				det.doClick();
				assertFalse(area.isShowing());
				assertEquals(ClientNls.getTranslatedText("SHOW_DETAILS"), det.getText());
				assertEquals(h, d.getHeight());
				// The copy is clicked inside the event-thread block, and the clipboard is read
				// afterwards on the test thread.
				button(d, ClientNls.getTranslatedText("COPY_TO_CLIPBOARD")).doClick();
				return null;
			});
			// The copied text is XML carrying message, reason and detailDescription elements plus
			// the exception text.
			String xml = clipboard();
			assertTrue(xml, xml.contains("<message>Save failed</message>") && xml.contains("<reason>Disk full</reason>")
					&& xml.contains("<detailDescription>Detail text</detailDescription>") && xml.contains("java.io.IOException: boom"));
		}
		finally {
			// Disposing ends the blocking show call, so the latch can then be awaited.
			edt(d::dispose);
			join(t);
		}
	}

	@Test
	public void errorDialogButtonsAndCloseBoxRunCallbacksAndSetCause() throws Exception {
		// Builds the dialog with null details and a stack string; the same dialog is reopened once
		// per act and closed a different way each time.
		ErrorDialog d = new ErrorDialog("T", "M", "R", null, "stack");
		List<Object> calls = new ArrayList<>();
		d.setOnOkRunnable(() -> calls.add("ok"));
		d.setOnSendRunnable(() -> calls.add("send"));
		d.setWindowClosingRunnable(() -> calls.add("close"));
		d.setShowSendButton(true);
		try {
			List<Consumer<ErrorDialog>> acts = List.of(x -> button(x, "OK").doClick(),
					x -> button(x, ClientNls.getTranslatedText("SEND_ERROR")).doClick(),
					x -> x.dispatchEvent(new WindowEvent(x, WindowEvent.WINDOW_CLOSING)));
			// Each round shows the dialog, performs one act, waits for the show call to return and
			// only then records getCloseCause. As a result, calls alternates each callback's
			// marker with its close cause.
			for (Consumer<ErrorDialog> act : acts) {
				CountDownLatch t = later(() -> d.setVisible(true));
				waitFor(d::isShowing);
				edt(() -> { act.accept(d); return null; });
				join(t);
				assertFalse(d.isShowing());
				calls.add(d.getCloseCause());
			}
			assertEquals(Arrays.asList("ok", ErrorDialog.CloseCause.Ok, "send", ErrorDialog.CloseCause.Send,
					"close", ErrorDialog.CloseCause.WindowClosing), calls);
		}
		finally {
			edt(d::dispose);
		}
	}

	@Test
	public void selectableHtmlLabelIsCopiedAsTextByCtrlAAndCtrlC() throws Exception {
		// HTML text makes the selectable label use the text/html content type.
		ErrorDialog d = new ErrorDialog("T", "M", "<html><b>Disk</b> full</html>");
		CountDownLatch t = later(() -> d.setVisible(true));
		try {
			waitFor(d::isShowing);
			// The clipboard is seeded with other text, so the later read proves that the copy
			// replaced it.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("old"), null);
			edt(() -> {
				assertEquals("text/html", find(d, JSelectableLabel.class, l -> true).getContentType());
				JButton ok = button(d, "OK");
				// Ctrl+A and Ctrl+C are sent to the OK button, yet they select and copy the label
				// as plain text without its tags.
				key(ok, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A);
				key(ok, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C);
				return null;
			});
			assertEquals("Disk full", clipboard().trim());
		}
		finally {
			edt(d::dispose);
			join(t);
		}
	}

	@Test
	public void passwordDialogReturnsPasswordAndResultPerButton() throws Exception {
		// Each close path yields its own result name followed by the password typed before the
		// act. The cancel caption is looked up under the key Abbrechen.
		assertEquals("ok:secret", password(d -> button(d, ClientNls.getTranslatedText("OK")).doClick()));
		assertEquals("cancel:secret", password(d -> button(d, ClientNls.getTranslatedText("Abbrechen")).doClick()));
		assertEquals("escape:secret", password(d -> key(find(d, JPasswordField.class, f -> true), 0, KeyEvent.VK_ESCAPE)));
	}

	/**
	 * Opens a fresh PasswordDialog, types secret, runs the act on the event thread and waits for
	 * the show call to return. The result is formatted as resultButton:password.
	 */
	private static String password(Consumer<PasswordDialog> act) throws Exception {
		PasswordDialog d = new PasswordDialog("Password");
		CountDownLatch t = later(() -> d.setVisible(true));
		try {
			waitFor(d::isShowing);
			edt(() -> {
				find(d, JPasswordField.class, f -> true).setText("secret");
				act.accept(d);
				return null;
			});
			join(t);
			// The password is read after the dialog has closed, so it must still be available at
			// that point.
			return d.getResultButton() + ":" + new String(d.getPassword());
		}
		finally {
			edt(d::dispose);
		}
	}

	@Test
	public void alertShowsTextsCountsDownAndShowsExitButton() throws Exception {
		JAAlert a = new JAAlert("test", "Backup");
		CountDownLatch elapsed = new CountDownLatch(1);
		List<String> texts = new CopyOnWriteArrayList<>();
		try {
			// Setup, packing, showing and starting the clock all happen in one event-thread call,
			// which returns the OK button for later checks.
			JButton exit = edt(() -> {
				a.setMessage("Server stops");
				a.setProgressPrefix("Rest");
				a.setShowSystemExitButtonOnTimeElapsed(true);
				a.setTimeElapsedRunnable(elapsed::countDown);
				// Every label's text changes are recorded, which captures the countdown texts as
				// the clock ticks.
				all(a, JLabel.class).forEach(l -> l.addPropertyChangeListener("text", e -> texts.add((String)e.getNewValue())));
				a.pack();
				a.setVisible(true);
				// A clock running from 0 to 2000 ms gives a two-second countdown, seen as Rest:
				// 0:01 and then Rest: 0:00.
				a.showClock(new Date(0), new Date(2000));
				assertTrue(find(a, JLabel.class, l -> "Backup".equals(l.getText())).isShowing());
				assertTrue(find(a, JTextArea.class, l -> "Server stops".equals(l.getText())).isShowing());
				return button(a, "OK");
			});
			// The OK button stays hidden until the time has elapsed, because showing it was tied
			// to that moment above.
			assertFalse(exit.isShowing());
			assertTrue(elapsed.await(5, TimeUnit.SECONDS));
			assertEquals(List.of("Rest: 0:01", "Rest: 0:00"), texts);
			// Polls rather than asserting at once, since the button may become visible only after
			// the elapsed runnable has run.
			waitFor(exit::isShowing);
		}
		finally {
			edt(a::dispose);
		}
	}

	@Test
	public void alertRestoresSavedPositionClampedToScreen() throws Exception {
		// A unique preferences node per run keeps positions saved by earlier runs out; it is
		// removed in finally.
		String id = "test" + System.nanoTime();
		Preferences p = Preferences.userNodeForPackage(JAAlert.class).node(id);
		JAAlert a = new JAAlert(id, "A");
		try {
			a.setSize(300, 100);
			Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
			// Without saved values the alert is centered on the screen.
			a.initLocation();
			assertEquals(new Point((s.width - 300) / 2, (s.height - 100) / 2), a.getLocation());
			p.put("LastPosX", "30");
			p.put("LastPosY", "40");
			a.initLocation();
			assertEquals(new Point(30, 40), a.getLocation());
			// Out-of-range values are clamped to the screen: x to screen width minus window width
			// and y to 0. For example, on a 1920-wide screen x = 99999 becomes 1620.
			p.put("LastPosX", "99999");
			p.put("LastPosY", "-5");
			a.initLocation();
			assertEquals(new Point(s.width - 300, 0), a.getLocation());
		}
		finally {
			a.dispose();
			p.removeNode();
		}
	}

	@Test
	public void progressShowsJobValuesThenRunsAfter() throws Exception {
		// release keeps the job blocked until the shown values have been checked; after counts the
		// after runnable.
		CountDownLatch release = new CountDownLatch(1), after = new CountDownLatch(1);
		JAProgress<JAProgress<?>> p = new JAProgress<>(null, "Work", j -> {
			j.setText("Loading");
			j.setIndeterminate(false);
			j.setValueRange(0, 10);
			j.setValue(7);
			j.setProgressBarText("7 of 10");
			release.await(5, TimeUnit.SECONDS);
		}, false, after::countDown, true);
		CountDownLatch t = later(p::start);
		try {
			// Waits until the job's last update has reached the bar, since the job's changes
			// arrive asynchronously.
			waitFor(() -> p.isShowing() && "7 of 10".equals(find(p, JProgressBar.class, b -> true).getString()));
			edt(() -> {
				JProgressBar bar = find(p, JProgressBar.class, b -> true);
				assertTrue(find(p, JLabel.class, l -> "Loading".equals(l.getText())).isShowing());
				assertEquals("0 7 10 false", bar.getMinimum() + " " + bar.getValue() + " " + bar.getMaximum() + " " + bar.isIndeterminate());
				return null;
			});
			// The after runnable has not run while the job is still blocked.
			assertEquals(1, after.getCount());
			release.countDown();
			join(t);
			assertTrue(after.await(5, TimeUnit.SECONDS));
			// Once the job returns, the progress window is no longer displayable and the after
			// runnable has run.
			assertFalse(p.isDisplayable());
		}
		finally {
			edt(p::dispose);
		}
	}

	@Test
	public void failingJobShowsErrorDialogOrIsRethrown() throws Exception {
		IllegalStateException bad = new IllegalStateException("bad");
		CountDownLatch after = new CountDownLatch(1);
		// With the last constructor argument true, the thrown exception surfaces in an ErrorDialog
		// labelled Unexpected error, with the message bad as its reason.
		CountDownLatch t = later(new JAProgress<>(null, "W", j -> { throw bad; }, false, after::countDown, true)::start);
		waitFor(() -> errorDialog() != null);
		ErrorDialog d = errorDialog();
		try {
			edt(() -> {
				assertTrue(find(d, JLabel.class, l -> "Unexpected error".equals(l.getText())).isShowing());
				assertTrue(find(d, JSelectableLabel.class, l -> "bad".equals(l.getText())).isShowing());
				button(d, "OK").doClick();
				return null;
			});
			join(t);
			waitFor(() -> errorDialog() == null);
		}
		finally {
			edt(d::dispose);
		}
		// A failing job does not run the after runnable.
		assertEquals(1, after.getCount());
		AtomicReference<Throwable> caught = new AtomicReference<>();
		// The handler is installed on the event dispatch thread itself, because with false the
		// exception ends up uncaught there; it is cleared in finally.
		edt(() -> { Thread.currentThread().setUncaughtExceptionHandler((th, e) -> caught.set(e)); return null; });
		try {
			// With false and no after runnable, the very same exception object reaches the handler
			// and no error dialog is shown.
			join(later(new JAProgress<>(null, "W", j -> { throw bad; }, false, null, false)::start));
			waitFor(() -> caught.get() != null);
			assertSame(bad, caught.get());
			assertNull(errorDialog());
		}
		finally {
			edt(() -> { Thread.currentThread().setUncaughtExceptionHandler(null); return null; });
		}
	}

	@Test
	public void cancelButtonCancelsJob() throws Exception {
		AtomicBoolean canceled = new AtomicBoolean();
		// Polls isCanceled every 20 ms for at most 250 rounds and records whether the loop ended
		// by cancellation.
		JAProgress<JAProgress<?>> p = new JAProgress<>(null, "W", j -> {
			for (int i = 0; i < 250 && !j.isCanceled(); i++) {
				Thread.sleep(20);
			}
			canceled.set(j.isCanceled());
		}, true, null, true);
		CountDownLatch t = later(p::start);
		try {
			waitFor(p::isShowing);
			// Clicking Cancel both stops the job and disables the button, as the assertions after
			// join show.
			JButton cancel = edt(() -> button(p, "Cancel"));
			edt(() -> { cancel.doClick(); return null; });
			join(t);
			assertTrue(canceled.get());
			assertFalse(cancel.isEnabled());
		}
		finally {
			edt(p::dispose);
		}
	}

	/**
	 * Returns the first showing ErrorDialog among all windows, or null if none is showing.
	 */
	private static ErrorDialog errorDialog() {
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof ErrorDialog && w.isShowing()).map(w -> (ErrorDialog)w).findFirst().orElse(null);
	}

	/**
	 * Collects the components of the given type among those visited by
	 * ComponentUtil.forEachComponent.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<>();
		ComponentUtil.forEachComponent(c, x -> {
			if (type.isInstance(x)) list.add(type.cast(x));
		});
		return list;
	}

	/**
	 * Fails the test with an AssertionError naming the type when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		return all(c, type).stream().filter(p).findFirst().orElseThrow(() -> new AssertionError("no such " + type.getSimpleName()));
	}

	private static JButton button(Container c, String text) {
		return find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Sends a KEY_PRESSED event only, with no typed or released event.
	 */
	private static void key(Component c, int modifiers, int code) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	private static String clipboard() throws Exception {
		return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * Runs r on the event thread and returns a latch counted down only after r returns, so the
	 * latch stays at one while r blocks.
	 */
	private static CountDownLatch later(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			r.run();
			done.countDown();
		});
		return done;
	}

	/**
	 * Fails with still blocked when the queued call has not returned within five seconds.
	 */
	private static void join(CountDownLatch done) throws InterruptedException {
		assertTrue("still blocked", done.await(5, TimeUnit.SECONDS));
	}

	/**
	 * FutureTask captures what the callable throws, and get rethrows it wrapped in
	 * ExecutionException, so assertion failures inside edt fail the test.
	 */
	private static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Evaluates the condition on the event thread every 20 ms and fails with timed out after five
	 * seconds.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!edt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
