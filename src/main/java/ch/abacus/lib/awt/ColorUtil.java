package ch.abacus.lib.awt;

import java.awt.Color;

public final class ColorUtil {
	private ColorUtil() {
	}

	/**
	 * @param percent 0 keeps the color, 100 gives white
	 */
	public static Color lightColor(Color c, int percent) {
		return mix(c, 255, percent);
	}

	/**
	 * @param percent 0 keeps the color, 100 gives black
	 */
	public static Color darkColor(Color c, int percent) {
		return mix(c, 0, percent);
	}

	/**
	 * A color is dark when its perceived brightness is below the middle.
	 */
	public static boolean isDarkColor(Color c) {
		// The weights add up to 1000, so 128000 means 128 on the 0–255 scale; pure green gives
		// 149685 and is not dark.
		return c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 < 128000;
	}

	private static Color mix(Color c, int target, int percent) {
		return new Color(mix(c.getRed(), target, percent), mix(c.getGreen(), target, percent), mix(c.getBlue(), target, percent), c.getAlpha());
	}

	private static int mix(int value, int target, int percent) {
		// Integer division rounds toward the value: 100 toward 255 at 50% gives 100 + 7750 / 100 =
		// 177.
		return value + (target - value) * percent / 100;
	}
}
