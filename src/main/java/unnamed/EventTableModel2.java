/*
 * Presents a list of DeviceTableModel objects as Swing table rows: each cell read or write goes to
 * the row object at that index, headers and classes come from DeviceTableModel's static arrays,
 * and addRow, removeRow and setValueAt each fire the matching table event so views repaint.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model holding DeviceTableModel rows in insertion order. Its column layout comes from
 * DeviceTableModel's static arrays.
 */
public class EventTableModel2 extends AbstractTableModel implements TableModel, Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<DeviceTableModel> rows;

    private EventSink sink;

    public EventTableModel2(EventSink sink) {
        this.sink = sink;
        rows = new ArrayList<DeviceTableModel>();
    }

    public void addRow(DeviceTableModel device) {
        rows.add(device);
        // The new row is always last, so the inserted range is the final index, e.g. 4 after
        // adding a fifth row.
        fireTableRowsInserted(getRowCount() -1, getRowCount() - 1);
    }

    public void removeRow(int index) {
        // An invalid index throws from ArrayList before any event fires.
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    @Override
    public int getColumnCount() {
        return DeviceTableModel.COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int cellIndex) {
        return DeviceTableModel.COLUMN_NAMES[cellIndex];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int cellIndex) {
        DeviceTableModel device = getRow(rowIndex);
        return device.getValueAt(cellIndex);
    }

    @Override
    public Class getColumnClass(int cellIndex) {
        return DeviceTableModel.COLUMN_CLASSES[cellIndex];
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int cellIndex) {
        DeviceTableModel device = getRow(rowIndex);
        // The row's own setter takes the column first and the value second, the reverse of this
        // method.
        device.setValueAt(cellIndex, value);
        fireTableCellUpdated(rowIndex, cellIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int cellIndex) {
        // Status and Timestamp are set by switching the device, not by editing.
        return cellIndex != DeviceTableModel.COL_STATUS && cellIndex != DeviceTableModel.COL_TIMESTAMP;
    }

    /**
     * The live list: changes made through it fire no table events.
     */
    public ArrayList<DeviceTableModel> getRows() {
        return rows;
    }

    public DeviceTableModel getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

}
