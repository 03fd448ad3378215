package ch.abacus.java;

/**
 * <p>Object helpers</p>
 */
public final class ObjectUtil {
	private ObjectUtil() {
	}

	/**
	 * Unchecked cast to whatever type the caller expects.
	 * @param o object to be cast
	 * @return the same object
	 */
	@SuppressWarnings("unchecked")
	public static <T> T capture(Object o) {
		// Nothing is checked here. A wrong type fails with ClassCastException only where the
		// caller uses the result as that type.
		return (T) o;
	}

	/**
	 * @param value preferred value
	 * @param fallback returned if value is null
	 * @return value, or fallback if value is null
	 */
	public static <T> T onNull(T value, T fallback) {
		return value != null ? value : fallback;
	}
}
