package ch.abacus.lib.swing.components;

import java.util.ArrayList;
import java.util.EnumSet;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataListener;

/**
 *
 * @param <E> Enum Type
 */
public class JEnumComboBox<E extends Enum> extends JComboBox<E> {

  /**
   * Combobox Model whichs takes a enum Class and populates the combobox list
   * with all elements defined in that enum klass.
   *
   * @param <E> Enum Type
   */
  public static class EnumComboBoxModel<E extends Enum<E>> implements ComboBoxModel<E> {

    private final ArrayList<E> mEnumList;
    private E mSelectedItem;

    public EnumComboBoxModel(Class<E> clsEnum) {
      // EnumSet iterates in declaration order, so the list shows the constants in the order the
      // enum declares them.
      EnumSet<E> es = EnumSet.allOf(clsEnum);
      mEnumList = new ArrayList<>(es.size());
      mEnumList.addAll(es);
      // Selects the first constant declared in the enum. An enum with no constants makes this
      // get(0) throw, so such an enum cannot back this model.
      mSelectedItem = mEnumList.get(0);
    }

    @Override
    public void setSelectedItem(Object anItem) {
      // Unchecked cast with no type test. The model stores any object it is given.
      mSelectedItem = (E) anItem;
    }

    @Override
    public E getSelectedItem() {
      return mSelectedItem;
    }

    /**
     * Listeners are never registered or notified, so the combobox is not told when the selection
     * changes through this model.
     */
    @Override
    public void addListDataListener(ListDataListener l) {
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
    }

    @Override
    public int getSize() {
      return mEnumList.size();
    }

    @Override
    public E getElementAt(int index) {
      return mEnumList.get(index);
    }

  }

  public JEnumComboBox(Class<E> clsEnum) {
    super(new EnumComboBoxModel(clsEnum));
  }
}
