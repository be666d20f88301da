package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model holding EventRowType rows in insertion order. Its column layout comes from
 * EventRowType's static arrays.
 */
public class EventTableModel2 extends AbstractTableModel implements TableModel, Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<EventRowType> rows;

    private EventSink schedule;

    public EventTableModel2(EventSink schedule) {
        this.schedule = schedule;
        rows = new ArrayList<EventRowType>();
    }

    public void addRow(EventRowType rowType) {
        rows.add(rowType);
        // Fired after the add, so listeners see the new row at the last index.
        fireTableRowsInserted(getRowCount() -1, getRowCount() - 1);
    }

    public void removeRow(int index) {
        // An out-of-range index throws here, before any event is fired.
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    @Override
    public int getColumnCount() {
        return EventRowType.COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int cellIndex) {
        return EventRowType.COLUMN_NAMES[cellIndex];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int cellIndex) {
        EventRowType rowType = getRow(rowIndex);
        return rowType.getValue(cellIndex);
    }

    @Override
    public Class getColumnClass(int cellIndex) {
        return EventRowType.COLUMN_CLASSES[cellIndex];
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int cellIndex) {
        EventRowType rowType = getRow(rowIndex);
        // Still usable from code, although JTable never starts an editor because isCellEditable
        // always returns false.
        rowType.setValue(cellIndex, value);
        fireTableCellUpdated(rowIndex, cellIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int cellIndex) {
        return false;
    }

    public ArrayList<EventRowType> getRows() {
        // Returns the live list. Changes made through it fire no table events.
        return rows;
    }

    public EventRowType getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

}
