package unnamed;

/**
 * Holds one device's values, built from strings. Flags are parsed from "yes" and "no", and
 * devices are ordered by id.
 */
public class ScheduleEvent implements Comparable<ScheduleEvent> {
    public static final int DEFAULT_REPEAT = 1;
    public String status;

    public Integer id;
    public String name;
    public String groupMembers;
    public Boolean dimmable;
    public Boolean synchronize;
    public String sensorValue;
    public String onResult;
    public String offResult;
    public String sensorDefault;
    public String onFormula;
    public String function;
    public String sensorPath;
    public String timestamp;
    public String maxTime;
    public Boolean extender;
    public String commandGroup;
    public Integer repeat;
    public Boolean all;
    public String parameters;
    public String defaultFunction;

    public String group;
    public String offFormula;

    public ScheduleEvent() {
        // All-empty input gives id 0 and repeat DEFAULT_REPEAT. Every flag is false except
        // all, which is true.
        this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    public ScheduleEvent(String name, String id) {
        this(name, id, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    public ScheduleEvent(String name, String id, String groupMembers, String dimmable, String synchronize, String sensorDefault, String onFormula, String function, String sensorPath, String maxTime,
            String extender, String commandGroup, String repeat, String all, String parameters, String defaultFunction) {
        this.name = name;
//  Sometimes there is no value or an empty value for 'id'
        this.id = id != null && id.length() != 0 ? new Integer(id) : new Integer(0);
        this.groupMembers = groupMembers;
        // Only the exact lowercase "yes" counts as true. "Yes" or "true" give false.
        this.dimmable = new Boolean(dimmable != null && dimmable.equals("yes"));
        this.synchronize = new Boolean(synchronize != null && synchronize.equals("yes"));
        this.sensorDefault = sensorDefault;
        this.onFormula = onFormula;
        this.function = function;
        this.sensorPath = sensorPath;
        this.maxTime = maxTime;
        this.extender = new Boolean(extender != null && extender.equals("yes"));
        this.commandGroup = commandGroup;
//  Sometimes there is no value or an empty value for 'repeat'
        this.repeat = repeat != null && repeat.length() != 0 ? new Integer(repeat) : new Integer(DEFAULT_REPEAT);
        // all is true unless the text is exactly "no", so null and empty also give true.
        this.all = new Boolean(all == null || !all.equals("no"));
        this.parameters = parameters;
        this.defaultFunction = defaultFunction;

        // sensorValue, onResult, offResult, timestamp, group and offFormula are set by no constructor and stay null.
        this.status = "";
    }

//  Orders devices by id, a missing id counting as 0
    @Override
    public int compareTo(ScheduleEvent other) {
        // Devices with equal id compare equal, so a stable sort keeps their existing order. A
        // null argument throws NullPointerException.
        return (id != null ? id : new Integer(0)).compareTo(other.id != null ? other.id : new Integer(0));
    }

    @Override
    public String toString() {
        return name;
    }
}
