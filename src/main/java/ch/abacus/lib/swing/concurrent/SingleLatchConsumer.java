/*
 * Runs a single task and then counts the shared latch down. Because the count-down sits in a
 * finally block, a task that throws still releases its count to waiters.
 */
package ch.abacus.lib.swing.concurrent;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

// consumed only once.
public class SingleLatchConsumer extends BaseLatch implements Runnable {

    private final Runnable mSingleConsumer;

    public SingleLatchConsumer( @Nonnull CountDownLatch latch, @Nonnull Runnable singleConsumer ) {
        super( latch );
        mSingleConsumer = singleConsumer;
    }

    @Override
    public final void run() {
        try {
            mSingleConsumer.run();
        } finally {
            consume();
        }
    }

}
