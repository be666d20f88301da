/*
 * Edits a table cell with a button: each click flips the value between ON and OFF, shows it on the
 * button and ends editing at once, so the table takes the value from getCellEditorValue without a
 * second action.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ToggleCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    private static final long serialVersionUID = 1L;

    String value;
    JButton button;

    protected static final String editCommand = "edit";

    public ToggleCellEditor() {
        this.button = new JButton("?");
        button.setActionCommand(editCommand);
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (editCommand.equals(event.getActionCommand())) {
// toggle state
            if (value == null || value.equals("OFF")) {
                value = "ON";
            } else {
                value = "OFF";
            }

            button.setText(value);
            fireEditingStopped();
        }
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object newValue,
            boolean isSelected, int row, int column) {
        // Only stores the cell's value, which must be a String or null; the button keeps the text
        // of its last click, or "?" before the first.
        this.value = (String) newValue;
        return button;
    }
}
