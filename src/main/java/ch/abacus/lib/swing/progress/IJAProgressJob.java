/*
 * Runs a long job, reporting to and checking cancellation through progress.
 */
package ch.abacus.lib.swing.progress;

import ch.abacus.java.progress.IProgressOwner;

import javax.annotation.Nonnull;

public interface IJAProgressJob< T extends IProgressOwner > {
 void start(@Nonnull final T progress) throws Exception;
}
