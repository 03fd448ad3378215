package ch.abacus.java;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>String helpers; all of them accept null where noted</p>
 */
public final class StringUtil {
	public static final String SYSTEM_LINE_SEPARATOR = System.lineSeparator();

	/** Tags that separate text, replaced by a blank so the words around them don't run together. */
	private static final Pattern BLOCK_TAG = Pattern.compile("(?i)<\\s*/?\\s*(br|p|div|li|tr|td|th|h[1-6]|ul|ol|table|hr)\\b[^>]*>");
	/**
	 * This runs after BLOCK_TAG, so inline tags vanish without a blank: "x<b>y</b>" becomes "xy",
	 * but "a<br>b" becomes "a b".
	 */
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	/**
	 * Group 1 is the optional hex marker and group 2 the digits, so "&#65;" and "&#x41;" both give
	 * "A".
	 */
	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#([xX]?)([0-9a-fA-F]+);");
	private static final Pattern WHITE_SPACE = Pattern.compile("\\s+");

	private StringUtil() {
	}

	/**
	 * @return true if s is null or ""
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * @return true if s is neither null nor ""
	 */
	public static boolean is(String s) {
		return !isEmpty(s);
	}

	/**
	 * @return true if both are null or equal
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @param s text to be parsed, surrounding blanks are ignored
	 * @param defaultValue returned if s is null or not a number
	 * @return the parsed number or defaultValue
	 */
	public static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Trimming lets " 42 " parse as 42. Overflow beyond int range also gives defaultValue.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Substring from start to the end, start clamped to the string.
	 * @return the substring, "" if start is behind the end, null if s is null
	 */
	public static String substring(String s, int start) {
		return substring(s, start, Integer.MAX_VALUE);
	}

	/**
	 * Substring with start and end clamped to the string, so an end of Integer.MAX_VALUE means
	 * to the end.
	 * @return the substring, "" if the range is empty, null if s is null
	 */
	public static String substring(String s, int start, int end) {
		if (s == null) {
			return null;
		}
		// Both ends are clamped, so substring("abc", -1, 2) gives "ab" and a start of 5 gives "".
		int from = Math.max(0, Math.min(start, s.length()));
		int to = Math.max(from, Math.min(end, s.length()));
		return s.substring(from, to);
	}

	/**
	 * Appends pad until the text is at least length characters long; the padding is cut at
	 * length if pad has several characters.
	 * @return the padded text, s itself if already long enough
	 */
	public static String rightPad(String s, String pad, int length) {
		// An empty pad returns early, because appending it would never reach length.
		if (s.length() >= length || pad.isEmpty()) {
			return s;
		}
		StringBuilder sb = new StringBuilder(length).append(s);
		while (sb.length() < length) {
			sb.append(pad);
		}
		// For example, rightPad("ab", "xy", 5) builds "abxyxy" and cuts it to "abxyx".
		sb.setLength(length);
		return sb.toString();
	}

	/**
	 * @return s without any occurrence of c, null if s is null
	 */
	public static String remove(String s, char c) {
		if (s == null || s.indexOf(c) < 0) {
			// When c is absent, s itself is returned without a copy.
			return s;
		}
		return s.replace(String.valueOf(c), "");
	}

	/**
	 * @return how often delimiter occurs in s, 0 for null or ""
	 */
	public static int countTokens(String s, String delimiter) {
		// The empty-delimiter check avoids an endless loop, since indexOf("", i) returns i.
		if (isEmpty(s) || delimiter.isEmpty()) {
			return 0;
		}
		int count = 0;
		int index = s.indexOf(delimiter);
		while (index >= 0) {
			count++;
			// Searching resumes after the match, so matches don't overlap: "aa" occurs once in
			// "aaa".
			index = s.indexOf(delimiter, index + delimiter.length());
		}
		return count;
	}

	/**
	 * @return the lines of text, split at \n, \r\n or \r, without a trailing empty line
	 */
	public static List<String> lines(String text) {
		return text.lines().toList();
	}

	/**
	 * Turns HTML into one line of plain text: tags removed, the common entities decoded and white
	 * space collapsed to single blanks.
	 * @return the plain text, null if html is null
	 */
	public static String htmlToTextCondensed(String html) {
		if (html == null) {
			return null;
		}
		String text = BLOCK_TAG.matcher(html).replaceAll(" ");
		text = TAG.matcher(text).replaceAll("");
		text = text.replace("&nbsp;", " ")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&apos;", "'");
		Matcher m = NUMERIC_ENTITY.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			// An empty group 1 means decimal. Hex letters then make parseInt fail, and the entity
			// is kept.
			int radix = m.group(1).isEmpty() ? 10 : 16;
			String replacement;
			try {
				replacement = new String(Character.toChars(Integer.parseInt(m.group(2), radix)));
			}
			catch (IllegalArgumentException e) {
				replacement = m.group();
			}
			// The replacement is quoted so a decoded '$' or '\' isn't read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		// &amp; last, so "&amp;lt;" becomes "&lt;" and not "<"
		text = sb.toString().replace("&amp;", "&");
		return WHITE_SPACE.matcher(text).replaceAll(" ").trim();
	}

	/**
	 * @param seconds time span
	 * @return short clock text, "m:ss" below an hour, otherwise "h:mm:ss", e.g. 0:03 or 1:02:03
	 */
	public static String timeToStringShortSeconds(long seconds) {
		// For example, 3723 gives 1:02:03 and 65 gives 1:05.
		long h = seconds / 3600;
		long m = seconds / 60 % 60;
		long s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}
}
