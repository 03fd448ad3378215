/*
 * Presents one column of a table model as a list model, with size equal to the row count and
 * element i taken from row i of the chosen column. It registers itself with the table model at
 * construction and turns row delete, update and insert events into the matching list events.
 */
package ch.abacus.lib.swing.util;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TableModelListModel extends AbstractListModel implements TableModelListener {

	private final TableModel mTableModel;
	private final int mDataColumn;
	
	public TableModelListModel(TableModel tableModel, int dataColumn) {
		mTableModel = tableModel;
		mTableModel.addTableModelListener(this);
		mDataColumn = dataColumn;
	}
	
	public int getDataColumn() {
		return mDataColumn;
	}

	public TableModel getTableModel() {
		return mTableModel;
	}

	@Override
	public int getSize() {
		return mTableModel.getRowCount();
	}

	@Override
	public Object getElementAt(int index) {
		return mTableModel.getValueAt(index, mDataColumn);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		switch (e.getType()) {
			case TableModelEvent.DELETE:
				// Row indices pass through unchanged, since each table row is one list entry.
				fireIntervalRemoved(e.getSource(), e.getFirstRow(), e.getLastRow());
				break;
			case TableModelEvent.UPDATE:
				fireContentsChanged(e.getSource(), e.getFirstRow(), e.getLastRow());
				break;
			case TableModelEvent.INSERT:
				fireIntervalAdded(e.getSource(), e.getFirstRow(), e.getLastRow());
				break;
			default:
				break;
		}
	}


}
