package ch.abacus.lib.swing.util;

import ch.abacus.java.OSUtil;
import ch.abacus.java.ReflectionUtil;
import ch.abacus.lib.swing.UIUtil;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;

import javax.annotation.Nullable;

/**
 * Removes the Alt key processor of the Windows root pane UI while the classic
 * Windows theme is active and registers it again when the theme changes back.
 */
public class WindowsAltProcessor {

    /**
     * When the system property "win.xpstyle.themeActive" changes, the AltProcessor is
     * removed for the classic theme and registered again otherwise.
     */
    public static synchronized void init() {
        if (OSUtil.isWindows() && UIUtil.isWindowsLAF()) {
            if (UIUtil.isWindowsClassicLAF()) {
                // remove AltProcessor if initially Classic LAF
                deregisterAltProcessor();
            }

            // The listener is added for every Windows look and feel, classic or not, so a later
            // switch in either direction updates the processor.
            Toolkit.getDefaultToolkit().addPropertyChangeListener(UIUtil.XP_STYLE_PROPERTY, evt -> {
                if (UIUtil.isWindowsClassicLAF()) {
                    deregisterAltProcessor();
                } else {
                    registerAltProcessor();
                }
            });
        }
    }

    @Nullable
    private static KeyEventPostProcessor getAltProcessor() {
        // The processor is read from a static field of the JDK's Windows root pane UI by
        // reflection, so the same instance is removed and added again. Null means the field could
        // not be read.
        return (KeyEventPostProcessor) ReflectionUtil.getStaticFieldObject(
                ReflectionUtil.classForName("com.sun.java.swing.plaf.windows.WindowsRootPaneUI"),
                "altProcessor", null);
    }

    private static synchronized void deregisterAltProcessor() {
        KeyEventPostProcessor altProcessor = getAltProcessor();

        if (altProcessor != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(altProcessor);
        } else {
            // Any failure to read the field is thrown, including when this runs from the theme
            // listener.
            throw new IllegalStateException("AltProcessor not found");
        }
    }

    private static synchronized void registerAltProcessor() {
        // The look and feel may have changed since init, so the processor is only registered again
        // while a Windows look and feel is still active.
        if (UIUtil.isWindowsLAF()) {
            KeyEventPostProcessor altProcessor = getAltProcessor();

            if (altProcessor != null) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(altProcessor);
            } else {
                throw new IllegalStateException("AltProcessor not found");
            }
        }
    }
}
