/*
 * Builds the main window and connects it to the settings file, the device table, the event panel,
 * the web server and the scheduler. The constructor picks the settings file and lays out the
 * components. start() must run next: it loads the file, sizes and shows the window, then starts
 * the server and the scheduler, which both switch devices through switchDevice. Every switch,
 * whether from a click, the All buttons, a web request or the scheduler, runs its command lines
 * under one lock and then asks the event thread to repaint the table. The device and event tables
 * keep their selections in step through a shared guard flag.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * The main window: the device table and the settings above, the events below. Reads and writes
 * the settings file, switches devices, and starts the web server and the scheduler.
 */
public class AppFrame extends JFrame implements EventSink, ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_SETTINGS_FILE = "NexaHome.xml";
	public static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/**
	 * Points at the most recently constructed window. The constructor sets it before building the
	 * UI.
	 */
	public static AppFrame instance;

	/**
	 * The path used by both loadSettings and saveSettings. It is the default unless a command-line
	 * argument ends in ".xml".
	 */
	protected String settingsFile;
	protected SettingsPanel settingsPanel;
	protected EventPanel eventPanel;
	protected EventTableModel2 deviceModel;
	protected JTable deviceTable;
	protected JComboBox<String> modeBox;
	protected JLabel urlLabel;
	protected Scheduler scheduler;

	private JSplitPane upperSplitPane;
	private JSplitPane leftSplitPane;
	private JButton saveButton;
	private JButton allOnButton;
	private JButton allOffButton;
	private JButton addDeviceButton;
	private JButton deleteDeviceButton;
	// Set while one table's selection is made to follow the other's
	private boolean selecting;
	// Held while a device is switched, so commands from the window, the web and the scheduler
	// don't interleave
	private final Object switchLock = new Object();

	/**
	 * Takes the first argument ending in ".xml", in any case, as the settings file and ignores the
	 * others here. For example, "-debug home.XML other.xml" selects "home.XML".
	 */
	public AppFrame(String[] args)
	{
		super("Home On/Off " + HomeOnOffStart.CURRENT_VERSION);
		instance = this;
		settingsFile = DEFAULT_SETTINGS_FILE;
		for (String arg : args)
		{
			if (arg.toLowerCase().endsWith(".xml"))
			{
				settingsFile = arg;
				break;
			}
		}
		buildUi();
	}

	private void buildUi()
	{
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		eventPanel = new EventPanel(this);
		settingsPanel = new SettingsPanel(this);

		// Reading the old name before super.setValueAt overwrites it is what lets a first naming
		// be told apart from a rename. Editing any other column, or setting the same name again,
		// leaves the event panel alone.
		deviceModel = new EventTableModel2(this)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void setValueAt(Object value, int rowIndex, int cellIndex)
			{
				String oldName = (String)getValueAt(rowIndex, DeviceTableModel.COL_NAME);
				super.setValueAt(value, rowIndex, cellIndex);
				if (cellIndex == DeviceTableModel.COL_NAME && !value.equals(oldName))
				{
					// A device is offered to the events once it has a name
					if (oldName == null || oldName.length() == 0)
						eventPanel.addDevice(getRow(rowIndex).getDevice());
					else
						eventPanel.renameDevice(oldName, (String)value);
				}
			}
		};
		deviceTable = new JTable(deviceModel);
		// Tooltips are looked up by model index, so a column dragged to a new place still shows
		// its own description. A value of -1 means the mouse is outside every column.
		deviceTable.setTableHeader(new JTableHeader(deviceTable.getColumnModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent event)
			{
				int column = columnAtPoint(event.getPoint());
				return column == -1 ? null : DeviceTableModel.DESCRIPTIONS[getColumnModel().getColumn(column).getModelIndex()];
			}
		});
		deviceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Ends a running edit when focus leaves the table, so a click on Save sees the typed
		// value.
		deviceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		deviceTable.getSelectionModel().addListSelectionListener(this);
		deviceTable.setDefaultRenderer(ImageIcon.class, new EventPanel.StatusCellRenderer());
		// The widths are indexed like the model's columns. This runs before the user can reorder
		// anything, so view index i is still model index i.
		for (int i = 0; i < DeviceTableModel.COLUMN_WIDTHS.length; i++)
			deviceTable.getColumnModel().getColumn(i).setPreferredWidth(DeviceTableModel.COLUMN_WIDTHS[i]);
		// A click on the Status cell toggles the device: "ON" becomes "OFF", and any other status,
		// an empty one included, becomes "ON". The switch runs on a new thread because it waits
		// for the switch lock and the external processes, which would otherwise block the event
		// thread.
		deviceTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				int row = deviceTable.rowAtPoint(event.getPoint());
				int column = deviceTable.columnAtPoint(event.getPoint());
				if (row != -1 && column != -1 && deviceTable.convertColumnIndexToModel(column) == DeviceTableModel.COL_STATUS)
				{
					final DeviceTableModel device = deviceModel.getRow(row);
					final String command = "ON".equals(device.getValueAt(DeviceTableModel.COL_STATUS)) ? "OFF" : "ON";
					new Thread(() -> switchDevice(device, command)).start();
				}
			}
		});

		addDeviceButton = new JButton("Add");
		addDeviceButton.setToolTipText("Add device");
		deleteDeviceButton = new JButton("Delete");
		deleteDeviceButton.setToolTipText("Delete selected device");
		JPanel deviceButtonPanel = new JPanel();
		deviceButtonPanel.add(new JLabel("Devices"));
		deviceButtonPanel.add(addDeviceButton);
		deviceButtonPanel.add(deleteDeviceButton);
		JPanel devicePanel = new JPanel(new BorderLayout());
		devicePanel.add(deviceButtonPanel, BorderLayout.NORTH);
		devicePanel.add(new JScrollPane(deviceTable), BorderLayout.CENTER);

		// Devices sit beside the settings, and both sit above the event panel. A resize weight of
		// 0.5 shares extra space evenly in each split.
		leftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, devicePanel, settingsPanel);
		leftSplitPane.setResizeWeight(0.5);
		upperSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftSplitPane, eventPanel);
		upperSplitPane.setResizeWeight(0.5);
		upperSplitPane.setOneTouchExpandable(true);

		saveButton = new JButton("Save");
		allOnButton = new JButton("All on");
		allOffButton = new JButton("All off");
		modeBox = new JComboBox<String>();
		urlLabel = new JLabel("");
		JPanel toolbarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		toolbarPanel.add(saveButton);
		toolbarPanel.add(allOnButton);
		toolbarPanel.add(allOffButton);
		toolbarPanel.add(new JLabel("Current mode:"));
		toolbarPanel.add(modeBox);
		toolbarPanel.add(urlLabel);
		for (JButton button : new JButton[] { saveButton, allOnButton, allOffButton, addDeviceButton, deleteDeviceButton })
			button.addActionListener(this);

		add(toolbarPanel, BorderLayout.NORTH);
		add(upperSplitPane, BorderLayout.CENTER);
	}

	/**
	 * Loads the settings file, shows the window as the settings left it, starts the web server
	 * when a port is set, and starts the scheduler.
	 */
	public void start() throws ConfigException, IOException
	{
		// Loading comes first because the window size, the divider positions and the web port
		// below all come from the settings.
		loadSettings();
		pack();
		// A missing or non-numeric size falls back to 1100 by 750 pixels.
		setSize(toNumber(settingsPanel.getWindowWidth(), 1100), toNumber(settingsPanel.getWindowHeight(), 750));
		// Laying the panes out at the new size first makes the divider locations and the maximum
		// location below reflect that size.
		validate();
		leftSplitPane.setDividerLocation(toNumber(settingsPanel.getUpperDivider(), leftSplitPane.getDividerLocation()));
		// The lower value is taken as a distance back from the maximum divider location. With a
		// maximum of 700 and a stored 200, the divider goes to 500. -1 means no value was stored
		// and keeps the packed position.
		int lower = toNumber(settingsPanel.getLowerDivider(), -1);
		if (lower != -1)
			upperSplitPane.setDividerLocation(upperSplitPane.getMaximumDividerLocation() - lower);
		setVisible(true);

		// A port of 0, an empty port or an unparseable port leaves the web server off.
		int port = toNumber(settingsPanel.getWebPort(), 0);
		if (port != 0)
		{
			// startServer returns null on success or an error text, and the label and the debug
			// log show either outcome.
			new HomeServer(this, deviceModel.getRows(), settingsPanel.getWebHost(), port, settingsPanel.getWebPassword());
			String error = HomeServer.startServer();
			urlLabel.setText(error == null ? "Web server: " + HomeServer.url : "Web server not started: " + error);
			DebugLogger.debug(urlLabel.getText());
		}

		// The scheduler starts last, once the devices and events are loaded.
		scheduler = new Scheduler(this);
		scheduler.start();
	}

	/**
	 * Parses the trimmed text as an int and returns otherwise for anything that isn't a whole
	 * number. For example, " 1200 " gives 1200, while "" and "12px" give the fallback.
	 */
	private int toNumber(String text, int otherwise)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	// settings file

	/**
	 * Fills the window from the settings file. A missing file gives an empty start.
	 */
	protected void loadSettings() throws ConfigException
	{
		// Without a file, the bare root has no children. getAttribute and getChildren then turn
		// the absent elements into "" and an empty list.
		XmlElement root = new XmlElement(null, "home");
		if (new File(settingsFile).exists())
			root = new XmlParser().parseFile(settingsFile);

		XmlElement settings = root.getChild("settings");
		settingsPanel.setCityCombo(getAttribute(settings, "city"));
		settingsPanel.setLatitude(getAttribute(settings, "latitude"));
		settingsPanel.setLongitude(getAttribute(settings, "longitude"));
		settingsPanel.setExecutable(getAttribute(settings, "executable"));
		settingsPanel.setParamOn(getAttribute(settings, "paramon"));
		settingsPanel.setParamOff(getAttribute(settings, "paramoff"));
		settingsPanel.setSunlightOffset(getAttribute(settings, "sunlightoffset"));
		settingsPanel.setModes(getAttribute(settings, "modes"));
		settingsPanel.setWindowWidth(getAttribute(settings, "width"));
		settingsPanel.setWindowHeight(getAttribute(settings, "height"));
		settingsPanel.setUpperDivider(getAttribute(settings, "upper"));
		settingsPanel.setLowerDivider(getAttribute(settings, "lower"));
		XmlElement server = root.getChild("server");
		settingsPanel.setWebHost(getAttribute(server, "host"));
		settingsPanel.setWebPort(getAttribute(server, "port"));
		settingsPanel.setWebPassword(getAttribute(server, "password"));
		// The modes must be set and the combo box rebuilt before the saved mode is selected.
		// Selecting an item the list doesn't hold leaves a non-editable combo box unchanged.
		modesUpdated();
		modeBox.setSelectedItem(getAttribute(settings, "mode"));

		for (XmlElement element : getChildren(root, "devices", "device"))
		{
			final DeviceTableModel device = new DeviceTableModel();
			// Device columns are read from index 0, and device::setValueAt receives (column,
			// value). Only named devices go to the event panel, as in the table's setValueAt
			// override.
			readColumns(element, DeviceTableModel.COLUMN_NAMES, DeviceTableModel.COLUMN_CLASSES, 0, device::setValueAt);
			deviceModel.addRow(device);
			if (device.getDevice().name.length() != 0)
				eventPanel.addDevice(device.getDevice());
		}
		for (XmlElement element : getChildren(root, "events", "event"))
		{
			final EventRow event = new EventRow();
			// Event columns start at COL_ACTIVE, the same first index saveSettings writes, so
			// columns before it are never stored.
			readColumns(element, EventRow.COLUMN_NAMES, EventRow.COLUMN_CLASSES, EventRow.COL_ACTIVE, event::setValue);
			eventPanel.addEvent(event.getEvent());
		}
	}

	/**
	 * Writes the settings, every device and every event to the settings file.
	 */
	protected void saveSettings() throws ConfigException
	{
		XmlElement root = new XmlElement(null, "home");
		// The root carries the program version so the file shows which version wrote it.
		root.addAttribute("version", HomeOnOffStart.CURRENT_VERSION);
		XmlElement settings = addChild(root, "settings");
		settings.addAttribute("city", settingsPanel.getCity());
		settings.addAttribute("latitude", settingsPanel.getLatitude());
		settings.addAttribute("longitude", settingsPanel.getLongitude());
		settings.addAttribute("executable", settingsPanel.getExecutable());
		settings.addAttribute("paramon", settingsPanel.getParamOn());
		settings.addAttribute("paramoff", settingsPanel.getParamOff());
		// Concatenating with "" turns the offset into text whatever type getSunlightOffset
		// returns.
		settings.addAttribute("sunlightoffset", "" + settingsPanel.getSunlightOffset());
		settings.addAttribute("modes", settingsPanel.getModes());
		settings.addAttribute("mode", getCurrentMode());
		settings.addAttribute("width", settingsPanel.getWindowWidth());
		settings.addAttribute("height", settingsPanel.getWindowHeight());
		settings.addAttribute("upper", settingsPanel.getUpperDivider());
		settings.addAttribute("lower", settingsPanel.getLowerDivider());
		// The command-line client reads host and port from this one line
		XmlElement server = addChild(root, "server");
		// An empty host is left out instead of being written as an empty attribute.
		if (settingsPanel.getWebHost().length() != 0)
			server.addAttribute("host", settingsPanel.getWebHost());
		server.addAttribute("port", settingsPanel.getWebPort());
		server.addAttribute("password", settingsPanel.getWebPassword());

		XmlElement devices = addChild(root, "devices");
		for (DeviceTableModel device : deviceModel.getRows())
			writeColumns(addChild(devices, "device"), DeviceTableModel.COLUMN_NAMES, 0, device::getValueAt);
		XmlElement events = addChild(root, "events");
		for (EventRow event : eventPanel.getEvents())
			writeColumns(addChild(events, "event"), EventRow.COLUMN_NAMES, EventRow.COL_ACTIVE, event::getValue);

		// The whole tree is built in memory, and the file is written only by this single call at
		// the end.
		new XmlParser().writeFileWithRoot(new File(settingsFile), root);
	}

	/**
	 * Links both ways: the child is created with its parent, and the parent lists the child.
	 */
	private XmlElement addChild(XmlElement parent, String name)
	{
		XmlElement child = new XmlElement(parent, name);
		parent.addChild(child);
		return child;
	}

	/**
	 * Returns "" instead of null for a missing element or attribute, so the settings setters never
	 * receive null.
	 */
	private String getAttribute(XmlElement element, String name)
	{
		String value = element == null ? null : element.getAttributeValue(name);
		return value == null ? "" : value;
	}

	/**
	 * An absent list element and a list with no matching children both give an empty collection,
	 * so callers simply loop zero times.
	 */
	private Collection<XmlElement> getChildren(XmlElement root, String list, String name)
	{
		XmlElement element = root.getChild(list);
		Collection<XmlElement> children = element == null ? null : element.getChildrenByName(name);
		return children == null ? new ArrayList<XmlElement>() : children;
	}

	/**
	 * A column is stored as an attribute named after it: "- MM" as "minusmm", "Max HH" as "maxhh".
	 */
	private String getAttributeName(String column)
	{
		return column.replace("-", "minus").replace("+", "plus").replaceAll("[^A-Za-z]", "").toLowerCase();
	}

	/**
	 * Booleans become "yes" or "no". Null and empty values write no attribute, so loading leaves
	 * that column at its default.
	 */
	private void writeColumns(XmlElement element, String[] columns, int first, IntFunction<Object> values)
	{
		for (int column = first; column < columns.length; column++)
		{
			Object value = values.apply(column);
			if (value instanceof Boolean)
				value = ((Boolean)value).booleanValue() ? "yes" : "no";
			if (value != null && value.toString().length() != 0)
				element.addAttribute(getAttributeName(columns[column]), value.toString());
		}
	}

	/**
	 * classes must line up with columns by index. Missing or empty attributes are skipped. A
	 * Boolean column is true only for exactly "yes", so "Yes" or "true" read as false. An Integer
	 * column that doesn't parse stops loading with a ConfigException naming the column. Other
	 * classes take the text as it is.
	 */
	private void readColumns(XmlElement element, String[] columns, Class<?>[] classes, int first, BiConsumer<Integer, Object> values) throws ConfigException
	{
		for (int column = first; column < columns.length; column++)
		{
			String value = element.getAttributeValue(getAttributeName(columns[column]));
			if (value == null || value.length() == 0)
				continue;
			if (classes[column] == Boolean.class)
				values.accept(column, Boolean.valueOf(value.equals("yes")));
			else if (classes[column] == Integer.class)
			{
				try
				{
					values.accept(column, Integer.valueOf(value));
				}
				catch (NumberFormatException e)
				{
					throw new ConfigException("Parsing error, " + columns[column] + " is no number: " + value);
				}
			}
			else
				values.accept(column, value);
		}
	}

	// switching

	/**
	 * Sends the command to the device and to its group members, then shows their new status.
	 */
	@Override
	public void switchDevice(DeviceTableModel device, String command)
	{
		// Any command other than "ON", in any case, switches off.
		boolean on = command.equalsIgnoreCase("ON");
		// The lock covers the device and all its group members, so another switch can't interleave
		// its command lines with this group's.
		synchronized (switchLock)
		{
			sendCommand(device, on);
			String members = (String)device.getValueAt(DeviceTableModel.COL_GROUP_MEMBERS);
			// Members are ids separated by commas or spaces, so "3, 5" reaches ids 3 and 5. Each
			// id is compared as text with every row's id. The device itself is skipped, an id
			// listed twice is sent twice, and the members' own groups are not followed.
			StringTokenizer tokenizer = new StringTokenizer(members == null ? "" : members, ", ");
			while (tokenizer.hasMoreTokens())
			{
				String id = tokenizer.nextToken();
				for (DeviceTableModel member : deviceModel.getRows())
				{
					if (member != device && id.equals("" + member.getValueAt(DeviceTableModel.COL_ID)))
						sendCommand(member, on);
				}
			}
		}
		// The repaint is requested after the lock is released, and it only queues work on the
		// event thread.
		devicesChanged();
	}

	private void sendCommand(DeviceTableModel device, boolean on)
	{
		// Repeat is the number of additional times the command is sent
		int repeat = (Integer)device.getValueAt(DeviceTableModel.REPEAT);
		// A repeat of 2 runs three rounds. For a dimmable device being turned on, each round sends
		// the off command line before the on one.
		for (int i = 0; i <= repeat; i++)
		{
			if (on && Boolean.TRUE.equals(device.getValueAt(DeviceTableModel.DIMMABLE)))
				runCommand(getCommandLine(device, false));
			runCommand(getCommandLine(device, on));
		}
		// Status and timestamp are set after the sends, whether or not the processes succeeded.
		device.setValueAt(DeviceTableModel.COL_STATUS, on ? "ON" : "OFF");
		device.setValueAt(DeviceTableModel.COL_TIMESTAMP, Scheduler.now().format(TIMESTAMP_FORMAT));
	}

	/**
	 * The executable, then the device's Parameters, or Parameter On/Off when it has none; $1 is
	 * "on" or "off", $2 the device id.
	 */
	private String getCommandLine(DeviceTableModel device, boolean on)
	{
		// A device's own Parameters serve both directions, so only $1 tells on from off. For
		// example, executable "switch" with Parameters "$1 $2" for device id 4 switched on gives
		// "switch on 4". With no executable and no parameters, the trimmed line is "".
		String parameters = (String)device.getValueAt(DeviceTableModel.PARAMETERS);
		if (parameters == null || parameters.trim().length() == 0)
			parameters = on ? settingsPanel.getParamOn() : settingsPanel.getParamOff();
		return (settingsPanel.getExecutable() + " " + parameters).trim()
				.replace("$1", on ? "on" : "off").replace("$2", "" + device.getValueAt(DeviceTableModel.COL_ID));
	}

	private void runCommand(String commandLine)
	{
		// The line is logged even when it is empty. The exit code is only logged, and a process
		// that can't start is reported on standard error. Neither stops the caller from recording
		// the new status.
		DebugLogger.debug("Running: " + commandLine);
		if (commandLine.length() == 0)
			return;
		try
		{
			int rc = new ProcessRunner().execute(commandLine);
			DebugLogger.debug("rc: " + rc);
		}
		catch (IOException e)
		{
			System.err.println("Can't run " + commandLine + ": " + e.getMessage());
		}
	}

	/**
	 * Shows changed device values; callable from any thread.
	 */
	protected void devicesChanged()
	{
		// Runs on the event thread because the callers include the web server, the scheduler and
		// the switch threads. All rows are refreshed because a group switch can change any of
		// them.
		SwingUtilities.invokeLater(() -> deviceModel.fireTableRowsUpdated(0, deviceModel.getRowCount() - 1));
	}

	// EventSink

	/**
	 * Selects the row of the selected event's device.
	 */
	@Override
	public void eventSelected()
	{
		// The event panel reports a selection while it is being built
		if (eventPanel == null || selecting || eventPanel.getSelectedModelRow() == -1)
			return;
		// The event's device is matched by name against the rows, and the first match is selected.
		// Setting selecting around the selection stops valueChanged from pushing it back into the
		// event panel. An event whose device matches no row leaves the table selection as it is.
		int row = eventPanel.getSelectedModelRow();
		String name = eventPanel.getEvents().get(row).getEvent().device;
		for (int i = 0; i < deviceModel.getRowCount(); i++)
		{
			if (name != null && name.equals(deviceModel.getValueAt(i, DeviceTableModel.COL_NAME)))
			{
				selecting = true;
				deviceTable.setRowSelectionInterval(i, i);
				selecting = false;
				break;
			}
		}
	}

	/**
	 * Selects the first event of the selected device.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		int row = deviceTable.getSelectedRow();
		// Skips events while the selection is still adjusting and while eventSelected is moving
		// the table. Setting selecting around selectDevice stops the event panel's resulting
		// eventSelected call from moving the table again.
		if (selecting || event.getValueIsAdjusting() || row == -1)
			return;
		selecting = true;
		eventPanel.selectDevice((String)deviceModel.getValueAt(row, DeviceTableModel.COL_NAME));
		selecting = false;
	}

	@Override
	public void modesUpdated()
	{
		// The event panel gets the raw text, and the combo box gets one item per token separated
		// by commas or spaces, so "Home, Away" gives "Home" and "Away". The previous selection is
		// restored after the items are rebuilt.
		String modes = settingsPanel.getModes();
		eventPanel.setTagOptions(modes);
		Object mode = modeBox.getSelectedItem();
		modeBox.removeAllItems();
		StringTokenizer tokenizer = new StringTokenizer(modes, ", ");
		while (tokenizer.hasMoreTokens())
			modeBox.addItem(tokenizer.nextToken());
		if (mode != null)
			modeBox.setSelectedItem(mode);
	}

	public String getCurrentMode()
	{
		// Gives "" when nothing is selected, for example when Modes is empty.
		Object mode = modeBox.getSelectedItem();
		return mode == null ? "" : mode.toString();
	}

	@Override
	public JSplitPane getSplitPane(int index)
	{
		// Index 1 gives the upper pane, and any other index gives the left one.
		return index == 1 ? upperSplitPane : leftSplitPane;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == saveButton)
		{
			try
			{
				saveSettings();
				new MessageDialog(this, "Save", "Saved.");
			}
			catch (ConfigException e)
			{
				new MessageDialog(this, "Not saved", e.getMessage());
			}
		}
		else if (source == allOnButton || source == allOffButton)
		{
			final String command = source == allOnButton ? "ON" : "OFF";
			// Only devices with the All column ticked are switched, one after another. Each switch
			// takes the lock separately, so a web or scheduled switch may run between them.
			new Thread(() ->
			{
				for (DeviceTableModel device : deviceModel.getRows())
				{
					if (Boolean.TRUE.equals(device.getValueAt(DeviceTableModel.ALL)))
						switchDevice(device, command);
				}
			}).start();
		}
		else if (source == addDeviceButton)
		{
			// The new id is one above the highest existing id: ids 1, 4 and 2 give 5, and an empty
			// table gives 1. The row starts without a name, so it reaches the event panel only
			// once it is named.
			int id = 0;
			for (DeviceTableModel device : deviceModel.getRows())
				id = Math.max(id, (Integer)device.getValueAt(DeviceTableModel.COL_ID));
			DeviceTableModel device = new DeviceTableModel();
			device.setValueAt(DeviceTableModel.COL_ID, id + 1);
			deviceModel.addRow(device);
			deviceTable.setRowSelectionInterval(deviceModel.getRowCount() - 1, deviceModel.getRowCount() - 1);
		}
		else if (source == deleteDeviceButton && deviceTable.getSelectedRow() != -1)
		{
			// An open editor is cancelled first so it can't write its value into the row that
			// takes the deleted row's place.
			if (deviceTable.isEditing())
				deviceTable.getCellEditor().cancelCellEditing();
			deviceModel.removeRow(deviceTable.getSelectedRow());
		}
	}
}
