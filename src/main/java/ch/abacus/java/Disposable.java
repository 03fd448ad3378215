package ch.abacus.java;

/**
 * <p>Object holding resources that must be released explicitly</p>
 */
public interface Disposable {
	/**
	 * Releases the resources; the object is not used afterwards.
	 */
	void dispose();
}
