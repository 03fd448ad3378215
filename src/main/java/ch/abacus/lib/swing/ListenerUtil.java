/*
 * Temporarily detaches Swing listeners from a component and later reattaches them, finding the
 * get, add and remove methods by reflection from each enum constant's name. backupListeners asks
 * each requested ListenerType for its current listeners, stores every non-empty array in a
 * BackupList keyed by type, and then removes those listeners. restoreListeners adds each stored
 * array back. For a type with a sub-method, such as DocumentListener, the listeners live on the
 * object that method returns (the document) rather than on the component itself.
 */
package ch.abacus.lib.swing;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;

/**
 * Hilfsmethode um Listener auf Basis der nativen Swing-Implementierung zu
 * verwalten.
 */
public class ListenerUtil {

  private ListenerUtil() {
  }

  public enum ListenerType {
    CaretListener(CaretListener.class), 
    /**
     * The second argument names a no-argument method called on the component to reach the listener
     * holder, so DocumentListener looks up getDocumentListeners on the document returned by
     * getDocument.
     */
    DocumentListener(DocumentListener.class, "getDocument");

    private final Class<? extends EventListener> mListenerClass;
    private final String mSubMethod;

    ListenerType(Class<? extends EventListener> listenerClass) {
      mListenerClass = listenerClass;
      mSubMethod = null;
    }

    ListenerType(Class<? extends EventListener> listenerClass, String subMethod) {
      this.mListenerClass = listenerClass;
      this.mSubMethod = subMethod;
    }

    /**
     * Returns null when the sub-method or the getter is missing, or when the sub-method fails, so
     * callers must check for null; an exception thrown inside the getter itself is rethrown
     * unchecked.
     */
    public EventListener[] getListeners(Object component) {
      if (!StringUtil.isEmpty(mSubMethod)) {
        try {
          Method sm = component.getClass().getMethod(mSubMethod);
          component = sm.invoke(component);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
          return null;
        }
      }
      Method getListeners;
      try {
        // Builds the getter name from the constant, e.g. CaretListener becomes getCaretListeners.
        getListeners = component.getClass().getMethod("get" + name() + "s");
      } catch (NoSuchMethodException e) {
        return null;
      }
      try {
        return (EventListener[]) getListeners.invoke(component);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw ExceptionUtil.toUnchecked(e);
      }
    }

    /**
     * Unlike getListeners, a missing method throws unchecked here; listeners must not be null.
     */
    public void addListeners(Object component, EventListener[] listeners) {
      if (!StringUtil.isEmpty(mSubMethod)) {
        try {
          Method sm = component.getClass().getMethod(mSubMethod);
          component = sm.invoke(component);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
          throw ExceptionUtil.toUnchecked(e);
        }
      }
      Method addListener;
      try {
        // getMethod matches declared parameter types, so the add method must take exactly
        // mListenerClass.
        addListener = component.getClass().getMethod("add" + name(), mListenerClass);
      } catch (NoSuchMethodException e) {
        throw ExceptionUtil.toUnchecked(e);
      }
      // getListeners returns the newest first, so adding from the last keeps the original order
      for (int i = listeners.length - 1; i >= 0; i--) {
        try {
          addListener.invoke(component, listeners[i]);
        } catch (IllegalAccessException | InvocationTargetException e) {
          throw ExceptionUtil.toUnchecked(e);
        }
      }
    }

    /**
     * Removes the given listeners in array order; the array is not modified.
     */
    public void removeListeners(Object component, EventListener[] listeners) {
      if (!StringUtil.isEmpty(mSubMethod)) {
        try {
          Method sm = component.getClass().getMethod(mSubMethod);
          component = sm.invoke(component);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
          throw ExceptionUtil.toUnchecked(e);
        }
      }
      Method removeListener;
      try {
        removeListener = component.getClass().getMethod("remove" + name(), mListenerClass);
      } catch (NoSuchMethodException e) {
        throw ExceptionUtil.toUnchecked(e);
      }
      for (EventListener el : listeners) {
        try {
          removeListener.invoke(component, el);
        } catch (IllegalAccessException | InvocationTargetException e) {
          throw ExceptionUtil.toUnchecked(e);
        }
      }
    }
  }

  public static class BackupList {
    /**
     * Holds only the types that had at least one listener at backup time; being a HashMap, the
     * order in which types are restored is unspecified.
     */
    private final HashMap<ListenerType, EventListener[]> mListeners = new HashMap<>();//NOSONAR
  }

  /**
   * Null or empty types yields an empty backup. The array is stored before removal, so the same
   * instances can be re-added later.
   */
  public static BackupList backupListeners(JComponent component, ListenerType... types) {
    BackupList result = new BackupList();
    if (types != null && types.length > 0) {
      for (ListenerType lt : types) {
        EventListener[] els = lt.getListeners(component);
        if (els != null && els.length > 0) {
          result.mListeners.put(lt, els);
          lt.removeListeners(component, els);
        }
      }
    }
    return result;
  }

  /**
   * bl is not cleared, so a second call with the same backup adds the same listeners again.
   */
  public static void restoreListeners(JComponent component, BackupList bl) {
    for (Map.Entry<ListenerType, EventListener[]> me : bl.mListeners.entrySet()) {
      me.getKey().addListeners(component, me.getValue());
    }
  }

}
