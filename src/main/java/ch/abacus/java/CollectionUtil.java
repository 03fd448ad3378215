package ch.abacus.java;

import java.util.List;

/**
 * <p>Collection helpers</p>
 */
public final class CollectionUtil {
	private CollectionUtil() {
	}

	/**
	 * Sets the element at index; a list shorter than that is first padded with nulls.
	 * @param list to be changed
	 * @param index position of the value
	 * @param value to be set
	 */
	public static <T> void set(List<T> list, int index, T value) {
		// For example, size 2 and index 4 adds three nulls. A negative index adds nothing, and set
		// then throws.
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}
}
