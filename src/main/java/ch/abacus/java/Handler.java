package ch.abacus.java;

/**
 * <p>Callback receiving one value</p>
 * @param <T> type of the handled value
 */
public interface Handler<T> {
	/**
	 * @param value to be handled
	 */
	void handle(T value);
}
