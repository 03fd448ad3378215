/*
 * Calls a handler in a loop on the running thread, passing itself so that the handler can call
 * cancel to end the loop.
 */
package ch.abacus.lib.swing.concurrent;

import ch.abacus.java.Handler;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

// repeated until 'cancel' is invoked; every completed repetition counts the latch down.
public class RepeatedLatchConsumer extends BaseLatch implements IRepeatedLatchConsumer, Runnable {

    private final Handler<IRepeatedLatchConsumer> mConsumer;
    private volatile boolean mCancel;

    public RepeatedLatchConsumer( @Nonnull CountDownLatch latch, @Nonnull Handler<IRepeatedLatchConsumer> consumer ) {
        super( latch );
        mConsumer = consumer;
    }

    @Override
    public void cancel() {
        mCancel = true;
    }

    @Override
    public final void run() {
        for ( ; ; ) {
            mCancel = false;
            // The flag starts true so that a handler that throws ends the loop without a
            // count-down. Clearing mCancel before each pass makes a cancel affect only the pass in
            // which it is called, and that cancelled pass is not counted.
            boolean localCancel = true;
            try {
                mConsumer.handle( this );
                localCancel = mCancel;
            } finally {
                if ( !localCancel ) {
                    consume();
                }
            }
            if ( localCancel ) {
                return;
            }
        }
    }

}
