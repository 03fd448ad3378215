/*
 * Wraps a shared CountDownLatch so that subclasses can either count it down once per call or block
 * until it reaches zero.
 */
package ch.abacus.lib.swing.concurrent;

import java.util.concurrent.CountDownLatch;

public class BaseLatch {

    private final CountDownLatch mLatch;

    public BaseLatch( CountDownLatch latch ) {
        mLatch = latch;
    }

    protected final void consume() {
        mLatch.countDown();
    }

    protected final void await() throws InterruptedException {
        mLatch.await();
    }

}
