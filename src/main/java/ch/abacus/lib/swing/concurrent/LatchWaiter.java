/*
 * Blocks a worker thread until a shared latch reaches zero. It then calls the finish handler on
 * the Swing event thread, passing itself so that the handler can check whether the wait was
 * interrupted.
 */
package ch.abacus.lib.swing.concurrent;

import ch.abacus.java.Handler;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

public class LatchWaiter extends BaseLatch implements ILatchWaiter, Runnable {

    private final Handler<ILatchWaiter> mOnFinish;
    /**
     * This is written on the waiting thread and read by the handler on the event thread. It stays
     * null when the wait completed normally.
     */
    private volatile InterruptedException mInterruptedException;

    public LatchWaiter( @Nonnull CountDownLatch latch, @Nonnull Handler<ILatchWaiter> onFinish ) {
        super( latch );
        mOnFinish = onFinish;
    }

    @Override
    public final void run() {
        try {
            await();
        } catch ( InterruptedException e ) {
            mInterruptedException = e;
        }
        SwingUtilities.invokeLater( new Runnable() {
            @Override public void run() {mOnFinish.handle( LatchWaiter.this );}
        } );
    }

    @Nullable
    @Override
    public final InterruptedException getInterruptedException() {
        return mInterruptedException;
    }

}
