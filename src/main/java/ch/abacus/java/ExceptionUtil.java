package ch.abacus.java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Exception helpers</p>
 */
public final class ExceptionUtil {
	private ExceptionUtil() {
	}

	/**
	 * Makes a throwable throwable without declaration: <code>throw ExceptionUtil.toUnchecked(e);</code>.
	 * InvocationTargetExceptions are unwrapped to their target; an Error is thrown right away.
	 * @param t any throwable
	 * @return t itself if it is a RuntimeException, otherwise a RuntimeException with t as cause
	 */
	public static RuntimeException toUnchecked(Throwable t) {
		// Unwrapping first means a failed reflective call reports the called code's own exception.
		t = unwrap(t);
		if (t instanceof RuntimeException re) {
			return re;
		}
		if (t instanceof Error error) {
			// An Error keeps its type. The return type still lets callers write "throw
			// toUnchecked(e)" to satisfy the compiler.
			throw error;
		}
		return new RuntimeException(t);
	}

	/**
	 * Like {@link #toUnchecked(Throwable)}, but always wraps, naming the context in the message.
	 * @param t any throwable
	 * @param context what t happened on, e.g. a file
	 * @return a RuntimeException with t as cause
	 */
	public static RuntimeException toUnchecked(Throwable t, Object context) {
		// This wraps even a RuntimeException so the context appears in the message, e.g.
		// "java.io.IOException: denied (data.txt)".
		t = unwrap(t);
		if (t instanceof Error error) {
			throw error;
		}
		return new RuntimeException(t + " (" + context + ")", t);
	}

	private static Throwable unwrap(Throwable t) {
		// Nested wrappers are peeled one at a time. A wrapper without a target is kept, so the
		// result is never null for a non-null t.
		while (t instanceof InvocationTargetException ite && ite.getTargetException() != null) {
			t = ite.getTargetException();
		}
		return t;
	}

	/**
	 * @return the full stack trace including all causes, null if t is null
	 */
	public static String getDetailDescription(Throwable t) {
		if (t == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		// try-with-resources closes the PrintWriter; the StringWriter holds no resource.
		try (PrintWriter pw = new PrintWriter(sw)) {
			t.printStackTrace(pw);
		}
		return sw.toString();
	}

	/**
	 * Builds an error report as XML, one element per value; null values are left out.
	 * @return the XML text
	 */
	public static String makeErrorXML(String program, String user, String mandant, String title, String message,
	                                  String reason, String detailDescription, String location, Date showingDate,
	                                  String licenceInfo, String instanceName, String versionInfo, String clientJarInfo,
	                                  String clientJVM, String clientOS, String stackTrace) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error>\n");
		appendElement(sb, "program", program);
		appendElement(sb, "user", user);
		appendElement(sb, "mandant", mandant);
		appendElement(sb, "title", title);
		appendElement(sb, "message", message);
		appendElement(sb, "reason", reason);
		appendElement(sb, "detailDescription", detailDescription);
		appendElement(sb, "location", location);
		// A new SimpleDateFormat per call, since instances must not be shared across threads. The
		// zone is a numeric offset such as +0200.
		appendElement(sb, "showingDate", showingDate == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(showingDate));
		appendElement(sb, "licenceInfo", licenceInfo);
		appendElement(sb, "instanceName", instanceName);
		appendElement(sb, "versionInfo", versionInfo);
		appendElement(sb, "clientJarInfo", clientJarInfo);
		appendElement(sb, "clientJVM", clientJVM);
		appendElement(sb, "clientOS", clientOS);
		appendElement(sb, "stackTrace", stackTrace);
		return sb.append("</error>\n").toString();
	}

	private static void appendElement(StringBuilder sb, String name, String value) {
		// Null leaves out the whole element, while "" gives an empty element, so a reader can tell
		// the two apart.
		if (value != null) {
			sb.append('\t').append('<').append(name).append('>');
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				// Only these five characters are escaped; everything else is copied as it is.
				switch (c) {
					case '<' -> sb.append("&lt;");
					case '>' -> sb.append("&gt;");
					case '&' -> sb.append("&amp;");
					case '"' -> sb.append("&quot;");
					case '\'' -> sb.append("&apos;");
					default -> sb.append(c);
				}
			}
			sb.append("</").append(name).append(">\n");
		}
	}
}
