/*
 * Checks three latch helpers. LatchWaiter blocks on a CountDownLatch and then runs its callback on
 * the event dispatch thread. SingleLatchConsumer runs one piece of work and counts down.
 * RepeatedLatchConsumer counts down over several passes until its work cancels it.
 */
package ch.abacus.lib.swing.concurrent;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class LatchTest {

	@Test
	public void waiterHandlesOnEventThreadAfterConsumerCountsDown() throws Exception {
		CountDownLatch latch = new CountDownLatch(1), done = new CountDownLatch(1);
		// A thread-safe list, since entries are added from the consumer thread and from the event
		// thread.
		List<Object> got = new CopyOnWriteArrayList<>();
		new Thread(new LatchWaiter(latch, w -> {
			got.add(SwingUtilities.isEventDispatchThread());
			got.add(String.valueOf(w.getInterruptedException()));
			done.countDown();
		})).start();
		// Nothing has counted down yet, so the waiter must still be blocked.
		assertFalse(done.await(100, TimeUnit.MILLISECONDS));
		new Thread(new SingleLatchConsumer(latch, () -> got.add("work"))).start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// work comes first, the callback runs on the event thread, and no interruption is
		// reported.
		assertEquals(List.of("work", true, "null"), got);
	}

	@Test
	public void singleConsumerCountsDownEvenWhenItThrows() {
		CountDownLatch latch = new CountDownLatch(1);
		try {
			// run is called directly. The exception propagates, yet the latch is still counted
			// down.
			new SingleLatchConsumer(latch, () -> { throw new IllegalStateException(); }).run();
			fail();
		}
		catch (IllegalStateException expected) {
			assertEquals(0, latch.getCount());
		}
	}

	@Test
	public void repeatedConsumerCountsDownEachPassUntilCancel() {
		CountDownLatch latch = new CountDownLatch(5);
		int[] passes = { 0 };
		// Starting from 5, four passes run and the count ends at 2, so three of those passes
		// counted down.
		new RepeatedLatchConsumer(latch, c -> { if (++passes[0] == 4) c.cancel(); }).run();
		assertEquals(4, passes[0]);
		assertEquals(2, latch.getCount());
		try {
			// A pass that throws lets the exception out and leaves the count at 2.
			new RepeatedLatchConsumer(latch, c -> { throw new IllegalStateException(); }).run();
			fail();
		}
		catch (IllegalStateException expected) {
			assertEquals(2, latch.getCount());
		}
	}
}
