/*
 * Adapts one EventRecord to a row of numbered table columns. The static arrays give each column's
 * header, value class, width and tooltip, and the COL_ constants index both those arrays and the
 * switches in getValue and setValue. getValue reads a record field and setValue writes it back,
 * splitting time, minusRandom and plusRandom into hour and minute parts through TimeUtils. The row
 * keeps the record it was built with, so edits land in that same object.
 */
package unnamed;

import javax.swing.ImageIcon;

public class EventRow {
    private static final long serialVersionUID = 1L;

    /**
     * Headers in column-index order; COLUMN_CLASSES, COLUMN_WIDTHS and the COL_ constants use the
     * same positions, so a column moved in one must be moved in all.
     */
    public static final String[] COLUMN_NAMES = new String[]{"Event", "Active", "Device", "Cmd", "HH", "MM", "Default", "Function",
            "- MM", "+ MM", "Cmd Group",
            "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "+ Mode", "- Mode", "Start Date", "Stop Date"
    };

    /**
     * Value class per column, 22 entries like COLUMN_NAMES: Integer for Event, ImageIcon for Cmd,
     * Boolean for Active, Default and the seven weekdays, and String everywhere else.
     */
    public static final Class[] COLUMN_CLASSES = new Class[] {
        Integer.class,
        Boolean.class, String.class,
        ImageIcon.class, String.class,
        String.class, Boolean.class,
        String.class, String.class,
        String.class, String.class,
        Boolean.class, Boolean.class, Boolean.class,
        Boolean.class, Boolean.class, Boolean.class,
        Boolean.class, String.class, String.class,
        String.class, String.class
    };

    /**
     * Sized from COLUMN_NAMES and filled by the static block below; Event, Active, Device, Cmd and
     * the two date columns are never set and keep a null tooltip.
     */
    public static final String[] TOOLTIPS = new String[COLUMN_NAMES.length];

    public static final int[] COLUMN_WIDTHS = new int[] {
        45, 50, 150, 40, 45, 45, 60, 100, 45, 45, 75, 40, 40, 40, 40, 40, 40, 40, 70, 70, 80, 80
    };

    /**
     * COL_EVENT has no case in either switch, so getValue returns null for it and setValue ignores
     * it.
     */
    public static final int COL_EVENT = 0;
    public static final int COL_ACTIVE = 1;
    public static final int COL_DEVICE = 2;
    public static final int COL_CMD = 3;
    public static final int COL_HOURS = 4;
    public static final int COL_MINUTES = 5;
    public static final int COL_DEFAULT = 6;
    public static final int COL_FUNCTION = 7;
    public static final int COL_MINUS_RANDOM = 8;
    public static final int COL_PLUS_RANDOM = 9;
    public static final int COL_CMD_GROUP = 10;
    public static final int COL_MON = 11;
    public static final int COL_TUE = 12;
    public static final int COL_WED = 13;
    public static final int COL_THU = 14;
    public static final int COL_FRI = 15;
    public static final int COL_SAT = 16;
    public static final int COL_SUN = 17;
    public static final int COL_PLUS_MODE = 18;
    public static final int COL_MINUS_MODE = 19;
    public static final int COL_START_DATE = 20;
    public static final int COL_STOP_DATE = 21;
    /**
     * These two indexes lie past the 22 named columns, so they have no header, class, width or
     * tooltip; they reach the hours part of minusRandom and plusRandom, whose minutes part columns
     * 8 and 9 serve.
     */
    public static final int COL_ON_TIME = 22;
    public static final int COL_OFF_TIME = 23;

    static {
        // Runs once at class initialisation, after TOOLTIPS is created, because its declaration
        // comes earlier in the class.
        TOOLTIPS[COL_HOURS] = "hours";
        TOOLTIPS[COL_MINUTES] = "minutes";

        TOOLTIPS[COL_DEFAULT] = "Default device function or absolute time entered";
        TOOLTIPS[COL_FUNCTION] = "Specific function or absolute time entered";

        TOOLTIPS[COL_MINUS_RANDOM] = "-Random minutes";
        TOOLTIPS[COL_PLUS_RANDOM] = "+Random minutes";

        TOOLTIPS[COL_CMD_GROUP] = "<html>Enter the same value for two or more events to prevent<br>the OFF command to be executed before ON</html>";

        TOOLTIPS[COL_MON] = "Monday";
        TOOLTIPS[COL_TUE] = "Tuesday";
        TOOLTIPS[COL_WED] = "Wednesday";
        TOOLTIPS[COL_THU] = "Thursday";
        TOOLTIPS[COL_FRI] = "Friday";
        TOOLTIPS[COL_SAT] = "Saturday";
        TOOLTIPS[COL_SUN] = "Sunday";

        TOOLTIPS[COL_PLUS_MODE] = "Included in all modes or specified mode only";
        TOOLTIPS[COL_MINUS_MODE] = "Excluded in mode";
    }

    protected EventRecord event;

    public EventRow() {
        this(new EventRecord());
    }

    public EventRow(EventRecord event) {
        this.event = event;
    }

    /**
     * Hours and minutes are both derived from event.time through TimeUtils, while the two random
     * columns show only the minutes part of their values; indexes without a case return null.
     */
    public Object getValue(int col) {
        switch (col) {
        case COL_ACTIVE:
            return event.active;
        case COL_DEVICE:
            return event.device;
        case COL_CMD:
            return event.command;
        case COL_HOURS:
            return TimeUtils.hoursOf(event.time);
        case COL_MINUTES:
            return TimeUtils.minutesOf(event.time);
        case COL_DEFAULT:
            return event.defaultFunction;
        case COL_FUNCTION:
            return event.function;
        case COL_MINUS_RANDOM:
            return TimeUtils.minutesOf(event.minusRandom);
        case COL_PLUS_RANDOM:
            return TimeUtils.minutesOf(event.plusRandom);
        case COL_CMD_GROUP:
            return event.commandGroup;

        case COL_MON:
            return event.monday;
        case COL_TUE:
            return event.tuesday;
        case COL_WED:
            return event.wednesday;
        case COL_THU:
            return event.thursday;
        case COL_FRI:
            return event.friday;
        case COL_SAT:
            return event.saturday;
        case COL_SUN:
            return event.sunday;

        case COL_PLUS_MODE:
            return event.includeMode;
        case COL_MINUS_MODE:
            return event.excludeMode;
        case COL_START_DATE:
            return event.startDate;
        case COL_STOP_DATE:
            return event.stopDate;
        case COL_ON_TIME:
            return TimeUtils.hoursOf(event.minusRandom);
        case COL_OFF_TIME:
            return TimeUtils.hoursOf(event.plusRandom);
        }
        return null;
    }

    /**
     * Each cast throws ClassCastException when obj is not the type the column expects, while null
     * passes every cast and is stored as is; indexes without a case are ignored.
     */
    public void setValue(int col, Object obj) {
        switch (col) {
        case COL_ACTIVE:
            event.active = (Boolean) obj;
            break;
        case COL_DEVICE:
            event.device = (String) obj;
            break;
        case COL_CMD:
            event.command = (String) obj;
            break;
        // TimeUtils gets the new text together with the current time, and its result replaces
        // event.time, so an hours edit and a minutes edit each start from what the other left.
        case COL_HOURS:
            event.time = TimeUtils.withHours((String) obj, event.time);
            break;
        case COL_MINUTES:
            event.time = TimeUtils.withMinutes((String) obj, event.time);
            break;
        case COL_DEFAULT:
            event.defaultFunction = (Boolean) obj;
            break;
        case COL_FUNCTION:
            event.function = (String) obj;
            break;
        case COL_MINUS_RANDOM:
            event.minusRandom = TimeUtils.withMinutes((String) obj, event.minusRandom);
            break;
        case COL_PLUS_RANDOM:
            event.plusRandom = TimeUtils.withMinutes((String) obj, event.plusRandom);
            break;
        case COL_CMD_GROUP:
            event.commandGroup = (String) obj;
            break;

        case COL_MON:
            event.monday = (Boolean) obj;
            break;
        case COL_TUE:
            event.tuesday = (Boolean) obj;
            break;
        case COL_WED:
            event.wednesday = (Boolean) obj;
            break;
        case COL_THU:
            event.thursday = (Boolean) obj;
            break;
        case COL_FRI:
            event.friday = (Boolean) obj;
            break;
        case COL_SAT:
            event.saturday = (Boolean) obj;
            break;
        case COL_SUN:
            event.sunday = (Boolean) obj;
            break;

        case COL_PLUS_MODE:
            event.includeMode = (String) obj;
            break;
        case COL_MINUS_MODE:
            event.excludeMode = (String) obj;
            break;
        case COL_START_DATE:
            event.startDate = (String) obj;
            break;
        case COL_STOP_DATE:
            event.stopDate = (String) obj;
            break;
        case COL_ON_TIME:
            event.minusRandom = TimeUtils.withHours((String) obj, event.minusRandom);
            break;
        case COL_OFF_TIME:
            event.plusRandom = TimeUtils.withHours((String) obj, event.plusRandom);
            break;
        }
    }

    public EventRecord getEvent() {
        return event;
    }

    @Override
    public String toString() {
        // Device and command joined by one space, for example "Lamp on"; an empty string when no
        // record is held.
        return event != null ? event.device + " " + event.command : "";
    }
}
