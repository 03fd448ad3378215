package ch.abacus.java.progress;

/**
 * <p>Owner of a running job, polled by the job for cancellation</p>
 */
public interface IProgressOwner {
	/**
	 * @return true if the job should stop
	 */
	boolean isCanceled();
}
