package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel with a button toolbar above a table of events. Selection helpers work in view rows, while
 * EventTableModel works in model rows; the two differ once the sorter filters or sorts.
 */
public class EventPanel extends JPanel {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Read only in buildUi, so changing it affects only panels built afterwards. When false, the
	 * sorter is never installed and the device filter controls are not added to the toolbar.
	 */
	protected static boolean sortingEnabled = true;
	protected static final String ALL_DEVICES = "All devices";
	
	protected JComboBox deviceFilter;
	protected JComboBox plusModeBox;
	protected JComboBox minusModeBox;
	
	protected JButton upButton;
	protected JButton downButton;
	protected JButton addButton;
	protected JButton deleteButton;
	
	protected JPanel toolbarPanel;
	protected JScrollPane tableScroll;
	
	private static Icon onIcon;
	private static Icon offIcon;
	private static Icon onOffIcon;
	
	private TableRowSorter<EventTableModel> sorter; 
	
	protected String filterText;
	
	protected JTable table;
	protected EventTableModel model;
	
	private JComboBox deviceNameBox;
	
	protected String lastText;
	
	protected StringBuffer buffer;
	
	private EventSink sink;
	
	/**
	 * This constructor calls buildUi() in order to generate UI components
	 * @param sink
	 */
	public EventPanel(EventSink sink){
		this.sink = sink;
		this.setDoubleBuffered(true);
		this.setLayout(new BorderLayout());
		buffer = new StringBuffer();
		
		buildUi();
	}
	
	/**
	 * 
	 * Go through event list and remove all elements from it
	 * 
	 */
	public void clearEvents() {
		/* Clear event list */
		model.getEvents().clear();

		/* Notify table */
		model.fireTableDataChanged();

		/* Clear device name menus */
		deviceFilter.removeAllItems();
		deviceFilter.addItem(ALL_DEVICES);
		
		deviceNameBox.removeAllItems();
	}
	
	
	/**
	 * This generates a EventRow instance and sets its device to same as one selected in deviceFilter.
	 * If a row is selected, the new row is inserted after it. Otherwise it is appended after all existing data.
	 * Newly added data is selected in table
	 */
	public void addNewEvent() {
		EventRow row = new EventRow();
		// deviceFilter always holds ALL_DEVICES, and the first item added to an empty box becomes
		// selected, so a selection exists here in normal use.
		Object selected = deviceFilter.getSelectedItem();
		
		if (!selected.equals(ALL_DEVICES)){
			row.getEvent().device = selected.toString();
		}
		
		int selectedRow = getSelectedViewRow();
		if (selectedRow != -1) { /* Insert after the selected row */
			// The new row goes in at model index anchor + 1, and the selection moves one view row
			// down from the current one.
			int anchor = getSelectedModelRow();
			/* The new row gets the opposite state of the selected row */
			String lastState = (String) model.getValueAt(anchor, EventRow.COL_CMD);
			if ("ON".equals(lastState)) {
				row.event.command = "OFF";
			} else {
				row.event.command = "ON";
			}
			model.insertEvent(anchor + 1, row);
			table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		} else { /* set data for newly added event at last row */
			model.addEvent(row);
			/* Select last row */
			int last = getTableRowCount() - 1;
			table.setRowSelectionInterval(last, last);
		}
	}
	
	/**
	 * This method adds one instance of EventRow to model
	 * @param event
	 */
	public void addEvent(EventRecord event) {
		model.addEvent(new EventRow(event));
	}
	
	
	/**
	 * Deletes the selected row, unless it is the only row left.
	 */
	public boolean deleteSelected() {
		// This counts model rows, not visible rows, so the last remaining event can never be
		// deleted even when the filter hides it.
		if (model.getRowCount() == 1)
			return false;
		int selectedRow = getSelectedViewRow();
		if (selectedRow != -1) {
			int anchor = getSelectedModelRow();
			model.removeEvent(anchor);
			int rowCount = getTableRowCount();
			// This can be zero when the filter hides every remaining row.
			if  (rowCount != 0) {
				// Keeps the same view position, clamped to the new last row. For example, deleting
				// view row 4 of 5 leaves 4 rows, and row 3 is selected.
				selectedRow = Math.min(selectedRow, rowCount - 1);
				table.setRowSelectionInterval(selectedRow, selectedRow);
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * If all devices are shown, selects the first row of the named device.
	 * Otherwise sets the device filter to it, which triggers its actionListener, and selects the first row.
	 * @param name
	 */
	public void selectDevice(String name) {
		
		if (deviceFilter.getSelectedItem().equals(ALL_DEVICES)){
			boolean selectionMade = false;
			
			for (int row = 0; row < table.getRowCount(); row++) {
				// This scans in view order, so the first visible match is selected. modelRow is the
				// model index used to read the Device column.
				int modelRow = table.convertRowIndexToModel(row);
				String deviceName = (String) model.getValueAt(modelRow, EventRow.COL_DEVICE);
				if (deviceName != null && deviceName.equals(name)) {
					table.setRowSelectionInterval(row, row);
					selectionMade = true;
					break;
				}
			}
			
			if (!selectionMade) {
				table.clearSelection();
			}
		} else {
			// This fires the filter's action listener, which applies the filter. A name that is
			// not in the list leaves the selection unchanged, because a non-editable JComboBox
			// ignores unknown items.
			deviceFilter.setSelectedItem(name);
			/* Select first row */
			if (table.getRowCount() != 0) {
				table.setRowSelectionInterval(0, 0);
			}
		}
	}
	
	private int getTableRowCount() {
		return table.getRowCount();
	}
	
	private int getModelRowCount() {
		return model.getRowCount();
	}
	
	/*
	 * Return index of row selected on the table in terms of underlying model
	 */
	public int getSelectedModelRow() {
		int row = getSelectedViewRow();
		if (row != -1) {
			row = table.convertRowIndexToModel(row);
		}
		return row;
	}
	
	public int getSelectedViewRow(){
		return table.getSelectedRow();
	}
	
	/**
	 * Returns the model's own list, not a copy. Changes made through it reach the table only if
	 * the caller fires a model event.
	 */
	public ArrayList<EventRow> getEvents() {
		return model.getEvents();
	}
	
	/**
	 * Adds the device name to the device name and device filter combo boxes
	 * @param device
	 */
	
	public void addDevice(ScheduleEvent device) {
		deviceNameBox.addItem(device.name);
		deviceFilter.addItem(device.name);
		sortBox(deviceNameBox);
		sortBoxWithFirst(deviceFilter, ALL_DEVICES);
	}
	
	private void sortBox(JComboBox box) {
		sortBoxWithFirst(box, null);
	}
	
	/**
	 * 
	 * Sort the names in a combo box. If 'first' is not null, then it will be kept at the top of
	 * the list.
	 */
	private void sortBoxWithFirst(JComboBox box, String first) {
		/* Save the currently selected item */
		String selected = (String) box.getSelectedItem();
		
		/* Get the list of current items and sort them */
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			String item = (String) box.getItemAt(i);
			// 'first' is left out here and re-added on top, so it is neither sorted nor
			// duplicated.
			if (first == null || !first.equals(item)) {
				names.add(item);
			}
		}
		// Natural String order is case sensitive, so "Zone" sorts before "attic".
		Collections.sort(names);
		
		/* Remove all the existing items and put them back in sorted order */
		box.removeAllItems();
		if (first != null) {
			box.addItem(first);
		}
		
		for (String name : names) {
			box.addItem(name);
		}
		
		/* Restore the selected item */
		if (selected != null) {
			// If the saved item is gone, the non-editable box keeps whatever it selected while
			// refilling.
			box.setSelectedItem(selected);
		}
	}
	
	/**
	 * Rename the device in all cells in the table.
	 */
	public void renameDevice(String oldName, String newName) {
		
		/* Rename the device in the "device name" combo box */
		for (int i = 0; i < deviceNameBox.getItemCount(); i++) {
			String item = (String) deviceNameBox.getItemAt(i);
			// Only the first matching entry is renamed. The list is re-sorted below, because the
			// new name may belong elsewhere.
			if (item.equals(oldName)) {
				deviceNameBox.removeItemAt(i);
				deviceNameBox.insertItemAt(newName, i);
				break;
			}
		}
		
		/* Rename the device in the "device filter" combo box */
		for (int i = 0; i < deviceFilter.getItemCount(); i++) {
			String item = (String) deviceFilter.getItemAt(i);
			if (item.equals(oldName)) {
				int selected = deviceFilter.getSelectedIndex();
				deviceFilter.removeItemAt(i);
				deviceFilter.insertItemAt(newName, i);
				// Removing the selected entry moves the selection, so it is put back on the
				// renamed entry.
				if (selected == i) {
					deviceFilter.setSelectedItem(newName);
				}
				break;
			}
		}
		
		/* Rename the device in "device name" cells */
		for (int i = 0; i < model.getRowCount(); i++) {
			String name = (String) model.getValueAt(i, EventRow.COL_DEVICE);
			// Cells are compared by exact text, so only cells equal to oldName change.
			if (oldName.equals(name)) {
				model.setValueAt(newName, i, EventRow.COL_DEVICE);
			}
		}
		
		sortBox(deviceNameBox);
		sortBoxWithFirst(deviceFilter, ALL_DEVICES);
	}
	
	public void setTagOptions(String options) {
		
		plusModeBox.removeAllItems();
		minusModeBox.removeAllItems();
		
		// The leading blank item lets a mode cell be cleared.
		plusModeBox.addItem("");
		minusModeBox.addItem("");
		
		// Both comma and space are delimiters, and empty tokens are skipped. "a, b,c" gives "",
		// "a", "b", "c", so a mode cannot contain a space.
		StringTokenizer tokenizer = new StringTokenizer(options, ", ");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			plusModeBox.addItem(token);
			minusModeBox.addItem(token);
		}
	}
	
	private void buildUi() {
		/* Create the button toolbar */
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setToolTipText("Move cursor to table header to see tooltip for each column");
		
		model = new EventTableModel(sink);
		model.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
			}
			
		});
		
		/* Create the event table with a tooltip column header */
		table = new JTable(model) {
			/**
			 * Generated serialVersionUID
			 */
			private static final long serialVersionUID = 1L;

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					/**
					 * Generated serialVersionUID
					 */
					private static final long serialVersionUID = 1L;

					@Override
					public String getToolTipText(MouseEvent e) {
						String tip = null;
						Point p = e.getPoint();
						// The mouse position gives a view column, and getModelIndex maps it back.
						// This keeps tooltips with their column after the user drags columns
						// around. Model indices beyond TOOLTIPS give no tooltip.
						int index = columnModel.getColumnIndexAtX(p.x);
						if (index != -1 && index < columnModel.getColumnCount()) {
							int realIndex = columnModel.getColumn(index).getModelIndex();
							tip = realIndex < EventRow.TOOLTIPS.length ? EventRow.TOOLTIPS[realIndex] : null;
						}
						return tip;
					}
				};
			}
		};
		
		
		/* Assign the sorter only if sorting is enabled */
		sorter = new TableRowSorter<EventTableModel>(model);
		if (sortingEnabled) {
			table.setRowSorter(sorter);
		}
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// An open editor is committed to its own row before a button moves or deletes rows
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Every selection helper in this class assumes at most one selected row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new SelectionHandler());
		/* Make the rows about 3 points higher than normal */
		table.setRowHeight(table.getRowHeight() + 3);
		
		/* Make the event table header bold */
		JTableHeader header = table.getTableHeader();
		Font headerFont = header.getFont();
		header.setFont(new Font(headerFont.getName(), Font.BOLD, headerFont.getSize()));
		
		/* Create a right justified cell renderer */
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(JLabel.RIGHT);
		
		/* Create a center justified cell renderer */
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER); 
		
		/* Load the status icons */
		IconLoader iconLoader = new IconLoader();
		onIcon = iconLoader.load("on.png");
		offIcon = iconLoader.load("off.png");
		onOffIcon = iconLoader.load("onoff.png");
		
		/* Assign custom cell renderers and editors */
		TableColumnModel columnModel = table.getColumnModel();
		// These index the column model by position, which still matches model order because no
		// column has been moved yet.
		columnModel.getColumn(EventRow.COL_EVENT).setCellRenderer(centerRenderer);
		columnModel.getColumn(EventRow.COL_CMD).setCellEditor(new ToggleCellEditor());
		columnModel.getColumn(EventRow.COL_CMD_GROUP).setCellRenderer(centerRenderer);
		
		// findColumn looks the column up by its name in EventRow.COLUMN_NAMES.
		TableColumn column = findColumn(columnModel, EventRow.COL_DEVICE);
		deviceNameBox = new JComboBox();
		column.setCellEditor(new DefaultCellEditor(deviceNameBox));
		
		/* Create the hour combo box */
		JComboBox hourBox = new JComboBox();
		for (int i = 0; i < 24; i++) {
			// Values are two-digit strings, "00" to "23" here and "00" to "59" below. The cell
			// receives the text, for example 7 becomes "07".
			if (i < 10)
				hourBox.addItem("0" + i);
			else
				hourBox.addItem(i + "");
		}
		
		/* Create the minute combo box */
		JComboBox minuteBox = new JComboBox();
		for (int i = 0; i < 60; i++) {
			if (i < 10)
				minuteBox.addItem("0" + i);
			else
				minuteBox.addItem(i + "");
		}
		
		TableColumn hourColumn = findColumn(columnModel, EventRow.COL_HOURS);
		TableColumn minuteColumn = findColumn(columnModel, EventRow.COL_MINUTES);
		
		hourColumn.setCellEditor(new DefaultCellEditor(hourBox));
		minuteColumn.setCellEditor(new DefaultCellEditor(minuteBox));
		hourColumn.setCellRenderer(rightRenderer);
		
		/* Minute combo box with a blank first item */
		JComboBox minusPlusBox = new JComboBox();
		// The blank first item lets an offset be cleared.
		minusPlusBox.addItem("");
		for (int i = 0; i < 60; i++) {
			if (i < 10)	
				minusPlusBox.addItem("0" + i);
			else
				minusPlusBox.addItem(i + "");
		}
		
		/* Function column */
		TableColumn functionColumn = findColumn(columnModel, EventRow.COL_FUNCTION);
		functionColumn.setCellRenderer(centerRenderer);
		/* Create combo box for various items allowed in this column */
		JComboBox functionBox = new JComboBox();
		// The chosen text is stored in the cell as it stands.
		functionBox.addItem("");
		functionBox.addItem("sunlight");
		functionBox.addItem("sunset -");
		functionBox.addItem("sunset +");
		functionBox.addItem("sunrise -");
		functionBox.addItem("sunrise +");
		functionBox.addItem("sensor");
		functionBox.addItem("sensor -");
		functionBox.addItem("sensor +");
		functionBox.addItem("25% 1-2 min");
		functionBox.addItem("25% 2-5 min");
		functionBox.addItem("25% 5-15 min");
		functionBox.addItem("25% 15-45 min");
		
		functionBox.addItem("50% 1-2 min");
		functionBox.addItem("50% 2-5 min");
		functionBox.addItem("50% 5-15 min");
		functionBox.addItem("50% 15-45 min");
		
		functionBox.addItem("75% 1-2 min");
		functionBox.addItem("75% 2-5 min");
		functionBox.addItem("75% 5-15 min");
		functionBox.addItem("75% 15-45 min");
		
		functionColumn.setCellEditor(new DefaultCellEditor(functionBox));
		
		/* The - MM and + MM columns share the minute box with a blank first item */
		findColumn(columnModel, EventRow.COL_MINUS_RANDOM).setCellEditor(new DefaultCellEditor(minusPlusBox));
		findColumn(columnModel, EventRow.COL_PLUS_RANDOM).setCellEditor(new DefaultCellEditor(minusPlusBox));
		
		/* Create the + Mode editor */
		column = findColumn(columnModel, EventRow.COL_PLUS_MODE);
		column.setCellRenderer(centerRenderer);
		plusModeBox = new JComboBox();
		plusModeBox.addItem("");
		column.setCellEditor(new DefaultCellEditor(plusModeBox));
		/* Create the - Mode editor */
		column = findColumn(columnModel, EventRow.COL_MINUS_MODE);
		column.setCellRenderer(centerRenderer);
		minusModeBox = new JComboBox();
		minusModeBox.addItem("");
		column.setCellEditor(new DefaultCellEditor(minusModeBox));
		
		/* Enable calendar editor */
		DateCellEditor dateEditor = new DateCellEditor();
		column = findColumn(columnModel, EventRow.COL_START_DATE);
		column.setCellEditor(dateEditor);
		column = findColumn(columnModel, EventRow.COL_STOP_DATE);
		column.setCellEditor(dateEditor);
		
		/* Set column widths */
		for (int i = 0; i < EventRow.COLUMN_WIDTHS.length; i++) {
			int width = EventRow.COLUMN_WIDTHS[i];
			if (width != 0) {
				column = findColumn(columnModel, i);
				if (column != null) {
					column.setPreferredWidth(width);
				}
			}
		}
		
		/* Draw icons instead of words for device status */
		table.setDefaultRenderer(ImageIcon.class, new StatusCellRenderer());
		
		/* Create a handler for all buttons */
		EventActionHandler eventActionHandler = new EventActionHandler();
		
		/* Create the sort/filter toolbar items */
		JLabel filterLabel = new JLabel("Show events for:");
		filterLabel.setToolTipText("Device filter");
		
		deviceFilter = new JComboBox();
		// The listener is attached before ALL_DEVICES is added. That first item becomes selected
		// and fires the handler, which calls applyFilter(""), so model, table and sorter must
		// already exist.
		deviceFilter.addActionListener(eventActionHandler);
		deviceFilter.setEditable(false);
		deviceFilter.addItem(ALL_DEVICES);
		filterText = "";
		
		/* Create the button toolbar */
		JLabel moveLabel = new JLabel("Move Event");
		moveLabel.setToolTipText("Move selected event");
		upButton = new JButton("Up");
		upButton.setMargin(new Insets(1, 2, 2, 2));
		upButton.setToolTipText("Move selected event up");
		upButton.addActionListener(eventActionHandler);
		
		downButton = new JButton("Down");
		downButton.setMargin(new Insets(1, 2, 2, 2));
		downButton.setToolTipText("Move selected event down");
		downButton.addActionListener(eventActionHandler);
		
		addButton = new JButton("Add");
		addButton.setMargin(new Insets(1, 2, 2, 2));
		addButton.setToolTipText("Add event");
		addButton.addActionListener(eventActionHandler);
		
		deleteButton = new JButton("Delete");
		deleteButton.setMargin(new Insets(1, 2, 2, 2));
		deleteButton.setToolTipText("Delete selected event");
		deleteButton.addActionListener(eventActionHandler);
		
		if (sortingEnabled) {
			toolbarPanel.add(filterLabel);
			toolbarPanel.add(deviceFilter);
			toolbarPanel.add(createSpacer(40));
		}
		
		toolbarPanel.add(moveLabel);
		toolbarPanel.add(upButton);
		toolbarPanel.add(downButton);
		
		toolbarPanel.add(createSpacer(40));
		
		toolbarPanel.add(addButton);
		toolbarPanel.add(deleteButton);
		
		/* Create a scroll pane for the table */
		tableScroll = new JScrollPane(table);
		tableScroll.getVerticalScrollBar().setUnitIncrement(20);
		
		/* Add the toolbar and the table to the panel */
		add(toolbarPanel, BorderLayout.NORTH);
		add(tableScroll, BorderLayout.CENTER);
	}
	
private JLabel createSpacer(int width) {
		
		JLabel spacer = new JLabel("");
		spacer.setPreferredSize(new Dimension(width, 1));
		return spacer;
	}

/**
 * index must lie within EventRow.COLUMN_NAMES. Only a name missing from the column model becomes
 * null, through getColumnIndex's IllegalArgumentException.
 */
private TableColumn findColumn(TableColumnModel model, int index) {
	
	TableColumn column = null;
	try {
		String name = EventRow.COLUMN_NAMES[index];
		int modelIndex = model.getColumnIndex(name);
		column = model.getColumn(modelIndex);
	} catch (IllegalArgumentException ex) {
		/* The column is not in the column model */
	}
	
	return column;
}

protected void moveSelected(boolean up) {
	
	int row = getSelectedViewRow();
	int modelRow = getSelectedModelRow();
	if (row != -1) {
		// This swaps the selected row with its visible neighbour in the model list, so under a
		// filter the row jumps over hidden rows. With view rows 1 and 2 on model rows 2 and 5,
		// moving view row 2 up swaps list entries 5 and 2.
		ArrayList<EventRow> events = model.getEvents();
		if (up && row != 0) {
			int otherRow = table.convertRowIndexToModel(row - 1);
			EventRow temp = events.get(otherRow);
			events.set(otherRow, events.get(modelRow));  /* Swap the selected row with the one above */
			events.set(modelRow, temp);
			model.fireTableRowsUpdated(Math.min(otherRow, modelRow), Math.max(otherRow, modelRow));
			table.setRowSelectionInterval(row - 1, row - 1);
		} else if (!up && row < table.getRowCount() - 1) {
			int otherRow = table.convertRowIndexToModel(row + 1);
			EventRow temp = events.get(otherRow);
			events.set(otherRow, events.get(modelRow));  /* Swap the selected row with the one below */
			events.set(modelRow, temp);
			model.fireTableRowsUpdated(Math.min(otherRow, modelRow), Math.max(otherRow, modelRow));
			table.setRowSelectionInterval(row + 1, row + 1);
		}
	}
}

private void applyFilter(String label) {
	
	RowFilter<EventTableModel, Object> filter = null;
	
	try {
		/*
		 * Escape special characters
		 */
		String specialCharacters = "-!\"#$%&'()*+,./:;<=>?@\\[]^_`{|}~";
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < label.length(); i++) {
			char ch = label.charAt(i);
			if (specialCharacters.indexOf(ch) != -1) {
				sb.append("\\" + ch);
			} else {
				sb.append(ch);
			}
		}
		
		String text = sb.toString();
		// regexFilter tests with find(), so both anchors are needed for an exact match on the
		// Device column: "Lamp" becomes "^Lamp$". Empty text leaves just "^", which matches every row.
		filter = RowFilter.regexFilter("^" + text + (text.length() != 0 ? "$" : ""), EventRow.COL_DEVICE);
		filterText = text;
		
	} catch (PatternSyntaxException pse) {
		// A pattern that fails to compile leaves the current filter and any open edit as they are.
		return;
	}
	
	// The open editor is closed before the filter changes, because its row may be hidden or moved
	// by the new filter.
	commitEditing();
	sorter.setRowFilter(filter);
}

/**
 * If a cell is being edited, writes the editor's value for the device name column
 * back to the table and removes the editor, before the filter changes.
 */
private void commitEditing() {
	
	// Only the Device column is written back. An edit in any other column is dropped when the editor is
	// removed.
	if (table.isEditing()) {
		
		Component editor = table.getEditorComponent();
		
		if (editor instanceof JComboBox) {
			
			int row = getSelectedViewRow();
			int column = table.getSelectedColumn();
			
			if (column == EventRow.COL_DEVICE) {
				Object value = table.getCellEditor().getCellEditorValue();
				table.setValueAt(value, row, column);
			}
		}
		
		else if (editor instanceof JTextField) {
			
			int row = getSelectedViewRow();
			int column = table.getSelectedColumn();
			
			if (column == EventRow.COL_DEVICE) {
				String value = ((JTextField) editor).getText();
				table.setValueAt(value, row, column);
			}
		}
		table.removeEditor();
	}
}

/**
 * The cell editor is a button that opens a DatePickerDialog. The dialog's action comes back to
 * actionPerformed as a command other than "edit".
 */
public class DateCellEditor extends AbstractCellEditor 
					implements TableCellEditor, 
							   ActionListener {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	String dateText;
	
	JButton editorButton;
	
	GregorianCalendar calendar;
	
	DatePickerDialog datePicker;
	
	
	
	protected static final String EDIT_COMMAND = "edit";
	
	public DateCellEditor() {
		
		editorButton = new JButton();
		
		Font oldFont = editorButton.getFont();
		Font font  = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize());
		editorButton.setFont(font);
		editorButton.setActionCommand(EDIT_COMMAND);
		editorButton.addActionListener(this);
		editorButton.setBorderPainted(false);
		
		
	}

	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {

		// Cells in the date columns hold text in yyyy-MM-dd form.
		dateText = (String) value;
		return (editorButton);
	}

	@Override
	public Object getCellEditorValue() {
		// Returns dateText as it stands when editing stops.
		return dateText;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (EDIT_COMMAND.equals(e.getActionCommand())) {
			
			editorButton.setText(dateText != null ? dateText : "");
			calendar = new GregorianCalendar();
			
			if (dateText != null) {
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Parsing with a ParsePosition returns null instead of throwing, so unreadable
				// text leaves the calendar at the current date and time.
				Date date = dateFormat.parse(dateText, new ParsePosition(0));
				if (date != null) {
					calendar.setTime(date);
				}
			}
			
			datePicker = new DatePickerDialog(AppFrame.instance, calendar, this, this);
			datePicker.setVisible(true);
			
			/* Stop editing once the date picker has been shown */
			fireEditingStopped();
		} else {
			/* Take the date chosen in the date picker */
			calendar = datePicker.getDate();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// A null date from the picker clears the cell to "".
			dateText = calendar != null ? sdf.format(calendar.getTime()) : "";
		}		
	}	
}

/**
 * This cell renderer displays the status of the device as an icon.
 */

static class StatusCellRenderer extends JLabel implements TableCellRenderer {
	
	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * One label instance draws every cell, so each property is set again on every call.
	 */
	Border plainBorder = null;
	Border selectedBorder = null;
	
	public StatusCellRenderer() {
		setOpaque(true);	/* This will enable the label background to complete */
		setHorizontalAlignment(JLabel.CENTER);
		setVerticalAlignment(JLabel.CENTER);
	}
	

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean selected, boolean hasFocus, int row, int col) {
		
		if (hasFocus) {
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(1, 2, 1, 2, table.getSelectionBackground());
			}
			setBorder(selectedBorder);
		} else {
			if (plainBorder == null) {
				plainBorder = BorderFactory.createMatteBorder(1, 2, 1, 2, table.getBackground());
			}
			setBorder(plainBorder);
		}
		
		setBackground(table.getBackground());
		// Foreground equals background, which hides any text so only the icon shows.
		setForeground(table.getBackground());
		
		
		/* Set the icon based on the status of the row */
		String status = (String) value;
		// Null, blank or any other value shows onOffIcon.
		if ("ON".equals(status)) {
			// The icons are static and loaded in buildUi, so the most recently built panel's icons
			// are used.
			setIcon(onIcon);
		} else if ("OFF".equals(status)) {
			setIcon(offIcon);
		} else {
			setIcon(onOffIcon);
		}
		
		setFont(table.getFont());
		return this;
	}
}

/**
 * Depending on the source that produced event, this class takes proper action
 */
public class EventActionHandler implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {

		Object source = event.getSource();
		
		// The deviceFilter case has no else. Its events also pass through the button checks below,
		// but those only match their own buttons.
		if (source == deviceFilter) {
			/* Apply filter */
			String label = (String) deviceFilter.getSelectedItem();
			// The selection is null while the box is being emptied or refilled, and the filter is
			// skipped then.
			if (label != null) {
				applyFilter(label.equals(ALL_DEVICES) ? "" : label);
				
				/* Select row 0 or inform panel as appropriate */
				int rows = table.getRowCount();
				if (rows != 0) {
					table.setRowSelectionInterval(0, 0);
				} else {
					// With no visible rows nothing can be selected, so the sink is told directly.
					sink.eventSelected();
				}
			}
		}
		
		if (source == upButton || source == downButton) {
			moveSelected(source == upButton);
		} else if (source == addButton) {
			addNewEvent();
		} else if (source == deleteButton) {
			deleteSelected();
		}
	}
}

	/**
	 * Event handler for table selection changes
	 */
	private class SelectionHandler implements ListSelectionListener {
		
		@Override
		public void valueChanged(ListSelectionEvent event) {
			// Adjusting events arrive during a drag. Skipping them notifies the sink once per
			// finished change.
			if (!event.getValueIsAdjusting()) {
				sink.eventSelected();
			}
		}
	}	
}
