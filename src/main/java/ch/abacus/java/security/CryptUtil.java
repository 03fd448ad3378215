package ch.abacus.java.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * <p>Reversible obfuscation of stored texts such as a saved login</p>
 * The UTF-8 bytes are XORed with a fixed key and Base64 encoded. This only keeps the text from
 * being readable at a glance; it is no encryption.
 */
public final class CryptUtil {
	private static final byte[] KEY = "ch.abacus.java.security.CryptUtil".getBytes(StandardCharsets.US_ASCII);

	private CryptUtil() {
	}

	/**
	 * @param s plain text
	 * @return obfuscated text, reversed by {@link #deobfuscate(String)}
	 */
	public static String obfuscate(String s) {
		// getBytes returns a new array, so xor may change it in place.
		return Base64.getEncoder().encodeToString(xor(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @param s text made by {@link #obfuscate(String)}
	 * @return the plain text
	 */
	public static String deobfuscate(String s) {
		// Applying xor again restores the bytes. Text that isn't valid Base64 throws
		// IllegalArgumentException.
		return new String(xor(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// The key repeats every KEY.length bytes.
			bytes[i] ^= KEY[i % KEY.length];
		}
		return bytes;
	}
}
