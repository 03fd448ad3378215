package ch.abacus.lib.swing;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.ReflectionUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public final class UIUtil {
  
  public static final String XP_STYLE_PROPERTY = "win.xpstyle.themeActive";
  
  private UIUtil() {
  }
  
  /**
   * Ermittelt die Breite der Scrollbars für das aktuelle UI
   * 
   * @return Breite des Scrollbars in Pixel
   */
  public static int getScrollBarWidth() {
    // UIManager.getInt returns 0 for a missing key, hence the fallback of 16 pixels.
    int width = UIManager.getInt("ScrollBar.width");
    if (width <= 0) {
      width = 16;
    }
    return width;
  }
  
  /**
   * (Gefährliche Reflection-Magic!)
   * Liefert die ComboPopup eines BasicComboBox=UI
   * 
   * @param ui das ComboBoxUI (muss ein BasicComboBoxUI sein)
   * @return das ComboPopup des UI
   */
  public static ComboPopup getComboPopup(@Nonnull final ComboBoxUI ui) {
    // Only works for BasicComboBoxUI and its subclasses; any other UI makes field.get throw
    // IllegalArgumentException.
    final Field field = ReflectionUtil.getAccessibleField(BasicComboBoxUI.class, "popup");
    try {
      return (ComboPopup) field.get(ui);
    } catch (final IllegalAccessException ex) {
      throw ExceptionUtil.toUnchecked(ex);
    }
  }

  // ESC-Behandlung:

  public static final KeyStroke ESCAPE_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
  /**
   * Both ESC installers use this key, so the later call replaces the earlier one on the same
   * dialog.
   */
  public static final String WINDOW_CLOSING_ACTION = "WINDOW_CLOSING";

  /**
   * Installiert einen Action-Handler für ESC, der
   * das Event WindowEvent.WINDOW_CLOSING erzeugt.
   * In Kombination mit defaultClosingOperation = IGNORE
   * kann so der Schliessvorgang abgefangen werden.
   *
   * @param dialog der Dialog um die ESC-Behandlung zu installieren
   */
  public static void installESCCloseOperation(final JDialog dialog) {
    // Sends WINDOW_CLOSING instead of disposing, so the dialog's default close operation and
    // window listeners decide what happens.
    final Action dispatchClosing = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        dialog.dispatchEvent(new WindowEvent(
          dialog, WindowEvent.WINDOW_CLOSING));
      }
    };
    final JRootPane root = dialog.getRootPane();
    root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(ESCAPE_STROKE, WINDOW_CLOSING_ACTION);
    root.getActionMap().put(WINDOW_CLOSING_ACTION, dispatchClosing);
  }

  /**
   * Installiert einen Action-Handler für ESC, der einen speziellen
   * JButton "auslöst" (Behandlung wie OK, Cancel, Schliessen).
   *
   * @param dialog der Dialog um die ESC-Behandlung zu installieren
   * @param button der Button, der bei ESC ausgelöst wird
   */
  public static void installESCToDialogButton(final JDialog dialog, final JButton button) {
    Action dispatchButtonAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // With an Action set the Action is invoked directly, so other ActionListeners on the
        // button are not notified.
        Action action = button.getAction();
        if (action != null) {
          action.actionPerformed(event);
        } else {
          // Calling fireActionPerformed reaches all ActionListeners without pressing the button,
          // so the button's model state is unchanged.
          fireButtonAction(button, event);
        }
      }
    };
    JRootPane root = dialog.getRootPane();
    root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ESCAPE_STROKE, WINDOW_CLOSING_ACTION);
    root.getActionMap().put(WINDOW_CLOSING_ACTION, dispatchButtonAction);
  }

  // privat Behandlung Button

  /** Die geschützte Methode AbstractButton.fireActionPerformed. */
  private static final Method ABSTRACT_BUTTON_FIRE_ACTION = ReflectionUtil.getAccessibleMethod(
    AbstractButton.class, "fireActionPerformed", ActionEvent.class);

  /**
   * Feuert für einen AbstractButton die Methode fireActionPerformed, die aber
   * geschützt ist. Das Ereignis ist deshalb IMMER with source button !
   *
   * @param btn der Button
   * @param event Das Ereignis
   */
  private static void fireButtonAction(final AbstractButton btn, final ActionEvent event) {
    try {
      ABSTRACT_BUTTON_FIRE_ACTION.invoke(btn, event);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw ExceptionUtil.toUnchecked(e);
    }
  }
  
  /**
   * Ermittelt, ob ein Windows-LAF aktiviert ist 
   * @return {@code true} bei aktivem Windows-LAF, sonst {@code false}
   */
  public static boolean isWindowsLAF() {
    return UIManager.getLookAndFeel().getID().equals("Windows");
  }
  
  /**
   * Ermittelt, ob ein Komponenten-Windows-LAF aktiviert ist ohne XP-Style-Bemalung
   * @return {@code true} bei Windows-LAF ohne XP-Style, sonst {@code false}
   */
  public static boolean isWindowsClassicLAF() {
    // Throws NullPointerException when the desktop property is absent; isWindowsLAF is checked
    // first so other platforms never read it.
    return isWindowsLAF() && !(Boolean) Toolkit.getDefaultToolkit().getDesktopProperty(XP_STYLE_PROPERTY);
  }
  /**
   * Ermittelt das GraphicsConfiguration, das das Fenster beinhaltet,
   * welches den angegebenen Punkt beinhaltet
   * 
   * @param location Zu suchender Punkt
   * @return GraphicsConfiguration oder {@code null} bei nicht gefundenem Punkt
   */
  @Nullable
  public static GraphicsConfiguration getGraphicsConfigurationForLocation(@Nullable final Point location) {
    if (location == null) {
      return null;
    }
    final GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    for (final GraphicsDevice screen : screens) {
      // Only each screen's default configuration is checked; a point on no screen yields null.
      if (screen.getDefaultConfiguration().getBounds().contains(location)) {
        return screen.getDefaultConfiguration();
      }
    }
    return null;
  }
  
  /**
   * Ermittelt das GraphicsConfiguration, das das Fenster beinhaltet,
   * welches den angegebenen Punkt beinhaltet, oder (falls nicht gefunden),
   * das Default-GraphicsConfiguration.
   * 
   * @param location Zu suchender Punkt
   * @param defaultConfiguration default
   * @return Gefundenes GraphicsConfiguration
   */
  @Nonnull
  public static GraphicsConfiguration getGraphicsConfigurationForLocation(@Nullable final Point location, @Nonnull final GraphicsConfiguration defaultConfiguration) {
    GraphicsConfiguration result = getGraphicsConfigurationForLocation(location);
    return result != null ? result:defaultConfiguration;
  }
  
  public static JComponent flow(Component... components) {
    final JPanel result = new JPanel();
    // Zero gaps so the parts sit directly next to each other; null entries are skipped.
    result.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
    if (components != null) {
      for (Component jc : components) {
        if (jc != null) {
          result.add(jc);
        }
      }
    }
    return result;
  }
  
  public static Component createHorizontalStrutLink(@Nonnull final JComponent anchor) {
    // Starts with the anchor's current width, often 0 before layout; the listener tracks later
    // resizes.
    final Box.Filler filler = (Box.Filler) Box.createHorizontalStrut(anchor.getWidth());
    anchor.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Minimum and preferred width follow the anchor, height stays 0, and the maximum height
        // grows to Short.MAX_VALUE so it can stretch vertically.
        filler.changeShape(
            new Dimension(anchor.getWidth(), 0), 
            new Dimension(anchor.getWidth(), 0), 
            new Dimension(anchor.getWidth(), Short.MAX_VALUE));
      }
    });
    return filler;
  }
  
}
