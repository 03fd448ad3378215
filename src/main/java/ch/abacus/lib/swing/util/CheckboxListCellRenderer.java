/*
 * List cell renderer that reuses one check box for every cell: each render call stores the cell's
 * index, value, selection and focus, copies the list's font, colors, orientation and enabled
 * state, then sets the text and checked state through overridable hooks.
 */
package ch.abacus.lib.swing.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * uses JCheckbox as renderer
 */
public class CheckboxListCellRenderer<E> extends JCheckBox implements ListCellRenderer<E> {
	private int mIndex;
	private boolean mIsSelected;
	private Object mValue;
	private boolean mCellHasFocus;

	/**
	 * Configures this check box to render the given list cell.
	 *
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 * java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		mIndex = index;
		mIsSelected = isSelected;
		mValue = value;
		mCellHasFocus = cellHasFocus;
		setComponentOrientation(list.getComponentOrientation());
		setFont(list.getFont());
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		setSelected(valueToSelected());
		setEnabled(list.isEnabled());
		setText(valueToText());
		return this;
	}

	public Object value() {
		return mValue;
	}

	public int index() {
		return mIndex;
	}

	/**
	 * Returns the list selection of the last rendered cell, not the check box's own state;
	 * valueToSelected relies on this, so by default a selected row is drawn checked.
	 */
	@Override
	public boolean isSelected() {
		return mIsSelected;
	}

	public boolean cellHasFocus() {
		return mCellHasFocus;
	}

	protected String valueToText() {
		Object value = value();
		return value == null ? "" : value.toString();
	}

	protected boolean valueToSelected() {
		return isSelected();
	}
}
