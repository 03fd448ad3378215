package ch.abacus.lib.swing;

import ch.abacus.java.StringUtil;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Kollektion von nützlichen Funktionen für Menü-Objekte (ableitungen von JMenuItem).
 */
public class MenuUtil {
  
  /**
   * Shares Action, Icon and listener instances with the source instead of copying them.
   */
  public static JMenuItem cloneJMenuItem(JMenuItem source) {
    JMenuItem result = new JMenuItem();
    
    Action action = source.getAction();
    if (action != null) {
      result.setAction(action);
    }
    
    String text = source.getText();
    // Empty text is skipped so a text already taken from the Action is not overwritten.
    if (!StringUtil.isEmpty(text)) {
      result.setText(text);
    }
    
    Icon icon = source.getIcon();
    if (icon != null) {
      result.setIcon(icon);
    }

    if (action == null) {
      // Wenn eine Action gesetzt ist, erhält man
      // das Action-Command aus der Action, es ist
      // also falsch auch das Action-Command oder Action-Listener
      // zu setzen !!

      String actionCommand = source.getActionCommand();
      if (actionCommand != null) {
        result.setActionCommand(actionCommand);
      }
      
      // Copied only without an Action, because setAction already registers the Action as a
      // listener and it would fire twice.
      for (ActionListener al : source.getActionListeners()) {
        result.addActionListener(al);
      }
    }
    return result;
  }
  
  /**
   * Zeigt ein JPopupMenu im "gewöhnlichen" Style eben unter
   * dem jeweiligen JComponent an.
   *  
   * @param component das übergeordnete Component
   * @param popup     das PopupMenu
   */
  public static void showPopupBottomLeft(JComponent component, JPopupMenu popup) {
    // y equals the component height, so the popup's top-left sits at the component's bottom-left
    // corner.
    popup.show(component, 0, component.getHeight());
  }

}
