package ch.abacus.java;

/**
 * <p>Detects the development environment</p>
 */
public final class IDEUtil {
	/**
	 * IntelliJ IDEA puts its launcher idea_rt.jar on the class path and sets idea.* properties
	 * when it starts the JVM.
	 */
	private static final boolean IN_IDEA = System.getProperty("java.class.path", "").contains("idea_rt.jar")
			|| System.getProperty("idea.test.cyclic.buffer.size") != null
			|| System.getProperty("idea.launcher.port") != null;

	private IDEUtil() {
	}

	/**
	 * @return true if the JVM was started by IntelliJ IDEA
	 */
	public static boolean isInIdeaRunning() {
		// The value is computed once at class load, so property changes made later are not seen.
		return IN_IDEA;
	}
}
