/*
 * Checks AbaSwingTimer by recording each fire's action command together with whether it ran on the
 * event dispatch thread. One case covers a repeating timer stopped after three fires, and the
 * other a one-shot timer with its own command.
 */
package ch.abacus.lib.swing;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AbaSwingTimerTest {

	/**
	 * Polls every 10 ms for up to five seconds until the list holds n entries, then asserts that
	 * it got there.
	 */
	static void waitFor(List<?> l, int n) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; l.size() < n && System.currentTimeMillis() < end; ) Thread.sleep(10);
		assertTrue("fires: " + l.size(), l.size() >= n);
	}

	static String onEdt(ActionEvent e) {
		return e.getActionCommand() + "@" + SwingUtilities.isEventDispatchThread();
	}

	@Test
	public void repeatingTimerFiresOnEventThreadUntilStopped() throws Exception {
		List<String> fires = new CopyOnWriteArrayList<>();
		AbaSwingTimer t = new AbaSwingTimer(20, e -> fires.add(onEdt(e)));
		t.start();
		assertTrue(t.isRunning());
		waitFor(fires, 3);
		t.stop();
		assertFalse(t.isRunning());
		// Drains events already queued on the event dispatch thread, so fires posted before stop
		// are counted before the snapshot of the size is taken.
		SwingUtilities.invokeAndWait(() -> { });
		int n = fires.size();
		Thread.sleep(150);
		assertEquals(n, fires.size());
		assertEquals("timerAction@true", fires.get(0));
	}

	@Test
	public void oneShotFiresOnceWithItsCommand() throws Exception {
		List<String> fires = new CopyOnWriteArrayList<>();
		AbaSwingTimer t = new AbaSwingTimer(30, 10, false, "tick", e -> fires.add(onEdt(e)));
		t.start();
		assertTrue(t.isRunning());
		waitFor(fires, 1);
		Thread.sleep(150);
		assertEquals(List.of("tick@true"), fires);
		assertFalse(t.isRunning());
	}
}
