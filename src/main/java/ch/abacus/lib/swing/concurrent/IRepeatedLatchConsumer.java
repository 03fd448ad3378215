/*
 * Lets a handler that is called repeatedly end the loop calling it.
 */
package ch.abacus.lib.swing.concurrent;

public interface IRepeatedLatchConsumer {

    void cancel();

}
