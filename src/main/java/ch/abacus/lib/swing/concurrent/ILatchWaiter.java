/*
 * Exposes the interruption, if any, that ended a latch wait early.
 */
package ch.abacus.lib.swing.concurrent;

public interface ILatchWaiter {

    InterruptedException getInterruptedException();

}
