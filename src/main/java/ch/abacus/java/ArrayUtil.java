/*
 * Holds a shared empty char array so callers need not allocate one.
 */
package ch.abacus.java;

/**
 * <p>Array constants</p>
 */
public final class ArrayUtil {
	public static final char[] EMPTY_CHAR_ARRAY = new char[0];

	private ArrayUtil() {
	}
}
