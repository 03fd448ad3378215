/*
 * Horizontal placement choices; LayeredIcon falls back to Center.
 */
package ch.abacus.lib.swing.util;

public enum HAlignment {
	Left, Center, Right
}
