package ch.abacus.lib.awt;

import java.awt.Rectangle;
import java.awt.Window;

public final class WindowUtil {
	public enum Position {
		ScreenCenter
	}

	private WindowUtil() {
	}

	/**
	 * Moves the window to the position on the screen it is shown on.
	 */
	public static void adjustPosition(Window window, Position position) {
		// Uses the window's own screen, not the primary one: a screen at x 1920, width 1920, and a
		// window 400 wide gives x 2680.
		Rectangle screen = window.getGraphicsConfiguration().getBounds();
		window.setLocation(screen.x + (screen.width - window.getWidth()) / 2, screen.y + (screen.height - window.getHeight()) / 2);
	}
}
