package unnamed;

import javax.swing.ImageIcon;

public class DeviceTableModel
{
	private static final long serialVersionUID = 1L;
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

	public static final Class[] COLUMN_CLASSES = {
												  new ImageIcon().getClass(),
												  new String().getClass(),
												  new String().getClass(),
												  new String().getClass(),
									   			  new String().getClass(),
									   			  new Integer(0).getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new Boolean(true).getClass(),
									   			  new Boolean(true).getClass(),
									   			  new Boolean(true).getClass(),
									   			  new Integer(0).getClass(),
									   			  new Boolean(true).getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
									   			  new String().getClass(),
	};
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
	public static final int EXTRA = 132;
	public static final int PARAMETERS = 14;
	public static final int ON_RESULT = 15;
	public static final int OFF_RESULT = 16;
	public static final int SENSOR_VALUE = 17;
	public static final int SENSOR_DEFAULT = 18;
	public static final int ON_FORMULA = 19;
	public static final int OFF_FORMULA = 20;
	public static final int SENSOR_PATH = 21;
	protected ScheduleEvent device;

	public DeviceTableModel()
	{
		this(new ScheduleEvent());
	}

	public DeviceTableModel(final ScheduleEvent device)
	{
		this.device = device;
	}

	public Object getValueAt(int column)
	{
		switch(column)
		{
			case COL_STATUS:
				return device.label;
			case COL_TIMESTAMP:
				return device.time;
			case COL_NAME:
				return device.name;
			case COL_MAX_HOURS:
				return TimeUtils.hoursOf(device.stopDate);
			case COL_MAX_MINUTES:
				return TimeUtils.minutesOf(device.stopDate);
			case COL_ID:
				return device.index != null ? device.index : new Integer(0);
			case COL_GROUP:
				return device.extra;
			case COL_GROUP_MEMBERS:
				return device.category;
			case COL_FUNCTION:
				return (device.note == null || device.note.length() == 0 || device.note.equals("time")) ? "" : device.note;
			case ALL:
				return device.active;
			case DIMMABLE:
				return device.enabled;
			case SYNCHRONIZE:
				return device.randomized;
			case REPEAT:
				return device.sequence != null ? device.sequence : new Integer(0);
			case EXTENDER:
				return device.repeat;
			case PARAMETERS:
				return device.mode;
			case ON_RESULT:
				return device.exclusive;
			case OFF_RESULT:
				return device.weekly;
			case SENSOR_VALUE:
				return device.ownerGroup;
			case SENSOR_DEFAULT:
				return device.hours;
			case ON_FORMULA:
				return device.device;
			case OFF_FORMULA:
				return device.offFormula;
			case SENSOR_PATH:
				return device.startDate;
			case EXTRA:
				return device.commandGroup;
		}

		return null;
	}

	public void setValueAt(int column, final Object value)
	{
		switch(column)
		{
			case COL_STATUS:
				final String label = value != null ? value.toString() : "false";
				device.label = (label.equals("true") || label.equals("ON")) ? "ON" : label.equals("?") ? "" : "OFF";
				break;
			case COL_TIMESTAMP:
				device.time = (String)value;
				break;
			case COL_NAME:
				device.name = (String)value;
				break;
			case COL_MAX_HOURS:
				device.stopDate = TimeUtils.withHours((String)value, device.stopDate);
				break;
			case COL_MAX_MINUTES:
				device.stopDate = TimeUtils.withMinutes((String)value, device.stopDate);
				break;
			case COL_ID:
				device.index = value != null ? (Integer)value : new Integer(0);
				break;
			case COL_GROUP:
				device.extra = (String)value;
				break;
			case COL_GROUP_MEMBERS:
				device.category = (String)value;
				break;
			case COL_FUNCTION:
				device.note = (String)value;
				break;
			case ALL:
				device.active = (Boolean)value;
				break;
			case DIMMABLE:
				device.enabled = (Boolean)value;
				break;
			case SYNCHRONIZE:
				device.randomized = (Boolean)value;
				break;
			case REPEAT:
				device.sequence = value != null ? (Integer)value : new Integer(1);
				break;
			case EXTENDER:
				device.repeat = (Boolean)value;
				break;
			case PARAMETERS:
				device.mode = (String)value;
				break;
			case ON_RESULT:
				device.exclusive = (String)value;
				break;
			case OFF_RESULT:
				device.weekly = (String)value;
				break;
			case SENSOR_VALUE:
				device.ownerGroup = (String)value;
				break;
			case SENSOR_DEFAULT:
				device.hours = (String)value;
				break;
			case ON_FORMULA:
				device.device = (String)value;
				break;
			case OFF_FORMULA:
				device.offFormula = (String)value;
				break;
			case SENSOR_PATH:
				device.startDate = (String)value;
				break;
			case EXTRA:
				device.commandGroup = (String)value;
				break;
		}
	}

	public ScheduleEvent getDevice()
	{
		return device;
	}
}
