/*
 * Maps the fields of one ScheduleEvent onto numbered table columns, so that a table row can read
 * and write a device through a single column index. The four public arrays run in parallel, with
 * 22 entries each, in the order set by the index constants: header name, cell class, description
 * text and width. getValueAt and setValueAt switch on the same constants. The event is held by
 * reference, so each setValueAt change shows up in the object that getDevice returns.
 */
package unnamed;

import javax.swing.ImageIcon;

public class DeviceTableModel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Entry n of each array describes the column whose constant equals n. Adding a column means
	 * inserting into all four arrays and renumbering every constant after it.
	 */
	public static final String[] COLUMN_NAMES = {
												 "Status",
												 "Timestamp",
												 "Name",
												 "Max HH",
												 "Max MM",
												 "Id",
												 "Grp",
												 "Group Members",
												 "Function",
												 "All",
												 "Dimmable",
												 "Synchronize",
												 "Repeat",
												 "Extender",
												 "Parameters",
												 "ON Sensor Result",
												 "OFF Sensor Result",
												 "Sensor Value",
												 "Sensor Default",
												 "ON Sensor Formula",
												 "OFF Sensor Formula",
												 "Sensor Path",
	};

	/**
	 * Matches what the setters cast to: Integer for id and repeat, Boolean for all, dimmable,
	 * synchronize and extender, and String for the text columns.
	 */
	public static final Class[] COLUMN_CLASSES = {
												  ImageIcon.class,
												  String.class,
												  String.class,
												  String.class,
									   			  String.class,
									   			  Integer.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  Boolean.class,
									   			  Boolean.class,
									   			  Boolean.class,
									   			  Integer.class,
									   			  Boolean.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
									   			  String.class,
	};
	/**
	 * The timestamp entry (index 1) has no description, so callers reading this array must accept
	 * null.
	 */
	public static final String[] DESCRIPTIONS = {
												 "Click on icon to toggle device on/off",
												 null,
												 "Device name",
												 "Maximum time switched On (hours)",
												 "Maximum time switched On (minutes)",
												 "Device id",
												 "Part of selected group",
												 "Group members for a device group (eg. \"1, 2\")",
												 "Default device function",
												 "Included in \"Turn on/off all devices\"",
												 "Turn off command is sent before turning on device",
												 "Synchronize device when program start processing events",
												 "Number of additional commands to send",
												 "External signal extender",
												 "Device specific parameters, $1 = on/off, $2 = device id, eg. /dev/ttyUSB0 NEXA P 5 $1",
												 "Value given by formula",
												 "Value given by formula",
												 "Value fetched from external sensor",
												 "Sensor default value (to be used if no value is retrieved from external sensor)",
												 "How to calculate value (HH:MM or yes/no)",
												 "How to calculate value (HH:MM or yes/no)",
												 "Path to executable",
	};
	/**
	 * Lines up by index with COLUMN_NAMES; for example, index 21, Sensor Path, gets 300 and index
	 * 5, Id, gets 30.
	 */
	public static final int[] COLUMN_WIDTHS = {
											   50,
											   110,
											   150,
											   60,
											   60,
											   30,
											   30,
											   110,
											   100,
											   40,
											   75,
											   85,
											   50,
											   70,
											   80,
											   120,
											   120,
											   90,
											   100,
											   200,
											   200,
											   300,
	};
	public static final int COL_STATUS = 0;
	public static final int COL_TIMESTAMP = 1;
	public static final int COL_NAME = 2;
	public static final int COL_MAX_HOURS = 3;
	public static final int COL_MAX_MINUTES = 4;
	public static final int COL_ID = 5;
	public static final int COL_GROUP = 6;
	public static final int COL_GROUP_MEMBERS = 7;
	public static final int COL_FUNCTION = 8;
	public static final int ALL = 9;
	public static final int DIMMABLE = 10;
	public static final int SYNCHRONIZE = 11;
	public static final int REPEAT = 12;
	public static final int EXTENDER = 13;
	/**
	 * EXTRA is not a position in the 22-entry arrays; it only selects device.commandGroup in
	 * getValueAt and setValueAt.
	 */
	public static final int EXTRA = 132;
	public static final int PARAMETERS = 14;
	public static final int ON_RESULT = 15;
	public static final int OFF_RESULT = 16;
	public static final int SENSOR_VALUE = 17;
	public static final int SENSOR_DEFAULT = 18;
	public static final int ON_FORMULA = 19;
	public static final int OFF_FORMULA = 20;
	public static final int SENSOR_PATH = 21;
	/**
	 * Every column reads and writes a field of this event.
	 */
	protected ScheduleEvent device;

	public DeviceTableModel()
	{
		// The no-argument form starts from a fresh ScheduleEvent, so it always has an event to
		// edit.
		this(new ScheduleEvent());
	}

	public DeviceTableModel(final ScheduleEvent device)
	{
		this.device = device;
	}

	/**
	 * Returns the event field behind a column. An index that matches no case, such as 22 or -1,
	 * falls through and yields null.
	 */
	public Object getValueAt(int column)
	{
		switch(column)
		{
			case COL_STATUS:
				return device.status;
			case COL_TIMESTAMP:
				return device.timestamp;
			case COL_NAME:
				return device.name;
			case COL_MAX_HOURS:
				// Max time is one stored value shown as two columns; TimeUtils derives the hours
				// cell and the minutes cell from the same device.maxTime.
				return TimeUtils.hoursOf(device.maxTime);
			case COL_MAX_MINUTES:
				return TimeUtils.minutesOf(device.maxTime);
			case COL_ID:
				// A missing id reads as 0, so the Integer column never shows null.
				return device.id != null ? device.id : new Integer(0);
			case COL_GROUP:
				return device.group;
			case COL_GROUP_MEMBERS:
				return device.groupMembers;
			case COL_FUNCTION:
				// Null, empty and "time" all display as an empty cell. For example, "time" gives
				// "" and "dim" gives "dim".
				return (device.defaultFunction == null || device.defaultFunction.length() == 0 || device.defaultFunction.equals("time")) ? "" : device.defaultFunction;
			case ALL:
				return device.all;
			case DIMMABLE:
				return device.dimmable;
			case SYNCHRONIZE:
				return device.synchronize;
			case REPEAT:
				return device.repeat != null ? device.repeat : new Integer(0);
			case EXTENDER:
				return device.extender;
			case PARAMETERS:
				return device.parameters;
			case ON_RESULT:
				return device.onResult;
			case OFF_RESULT:
				return device.offResult;
			case SENSOR_VALUE:
				return device.sensorValue;
			case SENSOR_DEFAULT:
				return device.sensorDefault;
			case ON_FORMULA:
				return device.onFormula;
			case OFF_FORMULA:
				return device.offFormula;
			case SENSOR_PATH:
				return device.sensorPath;
			case EXTRA:
				return device.commandGroup;
		}

		return null;
	}

	/**
	 * Writes a cell back into the event. Each cast assumes the class listed in COLUMN_CLASSES, so
	 * a value of another type throws ClassCastException. An unknown index changes nothing.
	 */
	public void setValueAt(int column, final Object value)
	{
		switch(column)
		{
			case COL_STATUS:
				// Status collapses to three states: "true" or "ON" gives "ON", "?" gives "", and
				// anything else gives "OFF". Null is read as "false", so it also gives "OFF".
				final String label = value != null ? value.toString() : "false";
				device.status = (label.equals("true") || label.equals("ON")) ? "ON" : label.equals("?") ? "" : "OFF";
				break;
			case COL_TIMESTAMP:
				device.timestamp = (String)value;
				break;
			case COL_NAME:
				device.name = (String)value;
				break;
			case COL_MAX_HOURS:
				// Each of these two edits rebuilds maxTime from its current value, so the half
				// that was not edited is passed along to TimeUtils rather than reset.
				device.maxTime = TimeUtils.withHours((String)value, device.maxTime);
				break;
			case COL_MAX_MINUTES:
				device.maxTime = TimeUtils.withMinutes((String)value, device.maxTime);
				break;
			case COL_ID:
				// A null id is stored as 0, matching how getValueAt shows a missing id.
				device.id = value != null ? (Integer)value : new Integer(0);
				break;
			case COL_GROUP:
				device.group = (String)value;
				break;
			case COL_GROUP_MEMBERS:
				device.groupMembers = (String)value;
				break;
			case COL_FUNCTION:
				device.defaultFunction = (String)value;
				break;
			case ALL:
				device.all = (Boolean)value;
				break;
			case DIMMABLE:
				device.dimmable = (Boolean)value;
				break;
			case SYNCHRONIZE:
				device.synchronize = (Boolean)value;
				break;
			case REPEAT:
				// A null repeat is stored as DEFAULT_REPEAT, not 0, so a cleared cell reads back
				// as that default rather than as the 0 getValueAt shows for a missing value.
				device.repeat = value != null ? (Integer)value : new Integer(ScheduleEvent.DEFAULT_REPEAT);
				break;
			case EXTENDER:
				device.extender = (Boolean)value;
				break;
			case PARAMETERS:
				device.parameters = (String)value;
				break;
			case ON_RESULT:
				device.onResult = (String)value;
				break;
			case OFF_RESULT:
				device.offResult = (String)value;
				break;
			case SENSOR_VALUE:
				device.sensorValue = (String)value;
				break;
			case SENSOR_DEFAULT:
				device.sensorDefault = (String)value;
				break;
			case ON_FORMULA:
				device.onFormula = (String)value;
				break;
			case OFF_FORMULA:
				device.offFormula = (String)value;
				break;
			case SENSOR_PATH:
				device.sensorPath = (String)value;
				break;
			case EXTRA:
				device.commandGroup = (String)value;
				break;
		}
	}

	/**
	 * Returns the same event the columns edit, with every earlier setValueAt change already
	 * applied.
	 */
	public ScheduleEvent getDevice()
	{
		return device;
	}
}
