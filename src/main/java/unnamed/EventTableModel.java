/*
 * Keeps the event rows in a list and presents them as a Swing table model. Each change fires the
 * matching insert, delete or update notice so that attached views and sorters stay in step. Column
 * names and classes come from EventRow's arrays, and cell values come from each row, except column
 * 0. getEvents returns the live list, so code that changes it directly must fire the notices
 * itself.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class EventTableModel extends AbstractTableModel implements TableModel, Serializable {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	private ArrayList<EventRow> events;
	
	private EventSink sink;
	
	/**
	 * Stores the list of all events and provides a few convenient methods
	 */
	
	/* Constructor */
	public EventTableModel(EventSink sink){
		
		this.sink = sink;
		events = new ArrayList<EventRow>();
	}
	
	public void insertEvent(int row, EventRow event) {
		
		events.add(row, event);
		fireTableRowsInserted(row, row);
	}
	
	public void addEvent(EventRow event) {
		events.add(event);
		// Fire this after the add, because the new row's index is size minus one; for example, 5
		// rows gives index 4.
		fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}
	
	public void removeEvent(int row) {
		events.remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	@Override
	public int getColumnCount() {
		return EventRow.COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return EventRow.COLUMN_NAMES[column];
	}

	@Override
	public int getRowCount() {
		return events.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		
		if (column == 0) {
			// Column 0 shows a 1-based number taken from the model index, so model row 0 shows 1.
			// It is computed on each call and never stored.
			return new Integer(row + 1);	/* Only used for display */
		}
		EventRow event = getEventAt(row);
		if (event != null) {
			return event.getValue(column);
		}
		
		return null;
	}
	
	@Override
	public Class getColumnClass(int column) {
		return EventRow.COLUMN_CLASSES[column];
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		
		EventRow event = getEventAt(row);
		// getEventAt returns null for an out-of-range row, so callers must pass a valid model
		// index.
		event.setValue(col, value);
		fireTableCellUpdated(row, col);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		
		// Columns 1 to 23 are editable; column 0, the computed number, is read-only.
		switch (column) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				return true;
			default :
				return false;
		}
	}
	
	public ArrayList<EventRow> getEvents() {
		return events;
	}
	
	/**
	 * Returns the event at the given row, or null if the row is out of range
	 * @param row
	 * @return
	 */
	public EventRow getEventAt(int row) {
		
		if (row >= 0 && row < events.size()) {
			return events.get(row);
		}
		return null;
	}
}
