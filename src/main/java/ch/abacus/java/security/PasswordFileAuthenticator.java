package ch.abacus.java.security;

import java.io.File;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Reads and writes the login of a curl config file</p>
 * The login is the line <code>user = "name:password"</code>; curl also accepts the forms
 * <code>--user</code>, <code>-u</code>, ':' or a blank as separator and an unquoted value.
 */
public final class PasswordFileAuthenticator {
	/**
	 * The line is trimmed first, so leading blanks are allowed. "username = x" doesn't match,
	 * because a separator must follow the keyword.
	 */
	private static final Pattern USER_LINE = Pattern.compile("^(?:--user|-u|user)(?:\\s*[=:]\\s*|\\s+)(.*)$");

	private PasswordFileAuthenticator() {
	}

	/**
	 * @param file curl config file
	 * @return user and password of the first user line, null if the file is missing, unreadable
	 * or has no user line
	 */
	public static PasswordAuthentication readCurlPasswordAuthentication(File file) {
		List<String> lines;
		try {
			// Malformed UTF-8 throws an IOException too, which also gives null.
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			return null;
		}
		for (String line : lines) {
			Matcher m = USER_LINE.matcher(line.trim());
			if (m.matches()) {
				String value = unquote(m.group(1).trim());
				// Splitting at the first colon lets the password contain colons but not the user.
				// Without a colon the password is empty.
				int colon = value.indexOf(':');
				String user = colon < 0 ? value : value.substring(0, colon);
				String password = colon < 0 ? "" : value.substring(colon + 1);
				return new PasswordAuthentication(user, password.toCharArray());
			}
		}
		return null;
	}

	/**
	 * Writes the file with just the user line, replacing any former content.
	 * @param file curl config file
	 * @param user user name
	 * @param password password
	 */
	public static void writeCurlPasswordAuthentication(File file, String user, char[] password) throws IOException {
		// Backslashes are escaped before quotes; otherwise the backslash added for a quote would
		// be doubled. For example, a"b becomes a\"b, which unquote reverses.
		String value = (user + ":" + new String(password)).replace("\\", "\\\\").replace("\"", "\\\"");
		Files.writeString(file.toPath(), "user = \"" + value + "\"" + System.lineSeparator(), StandardCharsets.UTF_8);
	}

	/**
	 * A quoted value ends at the closing quote and may contain \\ escapes; an unquoted one ends at
	 * the first blank.
	 */
	private static String unquote(String value) {
		if (!value.startsWith("\"")) {
			// Only a space ends an unquoted value; a tab does not.
			int blank = value.indexOf(' ');
			return blank < 0 ? value : value.substring(0, blank);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < value.length(); i++) {
			char c = value.charAt(i);
			// Without a closing quote, the value runs to the end of the line.
			if (c == '"') {
				break;
			}
			if (c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
