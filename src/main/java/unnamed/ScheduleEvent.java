package unnamed;

/**
 * Holds one schedule event built from strings. Flags are parsed from "yes" and "no", and events
 * are ordered by index.
 */
public class ScheduleEvent implements Comparable<ScheduleEvent> {
    public static final int DEFAULT_RANK = 1;
    public String label;

    public Integer index;
    public String name;
    public String category;
    public Boolean enabled;
    public Boolean randomized;
    public String ownerGroup;
    public String exclusive;
    public String weekly;
    public String hours;
    public String device;
    public String function;
    public String startDate;
    public String time;
    public String stopDate;
    public Boolean repeat;
    public String commandGroup;
    public Integer sequence;
    public Boolean active;
    public String mode;
    public String note;

    public String extra;
    public String offFormula;

    public ScheduleEvent() {
        // All-empty input gives index 0 and sequence DEFAULT_RANK. Every flag is false except
        // active, which is true.
        this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    public ScheduleEvent(String name, String index) {
        this(name, index, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    public ScheduleEvent(String name, String index, String category, String enabled, String randomized, String hours, String device, String function, String startDate, String stopDate,
            String repeat, String commandGroup, String sequence, String active, String mode, String note) {
        this.name = name;
//  Sometimes there is no value or an empty value for 'index'
        this.index = index != null && index.length() != 0 ? new Integer(index) : new Integer(0);
        this.category = category;
        // Only the exact lowercase "yes" counts as true. "Yes" or "true" give false.
        this.enabled = new Boolean(enabled != null && enabled.equals("yes"));
        this.randomized = new Boolean(randomized != null && randomized.equals("yes"));
        this.hours = hours;
        this.device = device;
        this.function = function;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.repeat = new Boolean(repeat != null && repeat.equals("yes"));
        this.commandGroup = commandGroup;
//  Sometimes there is no value or an empty value for 'sequence'
        this.sequence = sequence != null && sequence.length() != 0 ? new Integer(sequence) : new Integer(DEFAULT_RANK);
        // active is true unless the text is exactly "no", so null and empty also give true.
        this.active = new Boolean(active == null || !active.equals("no"));
        this.mode = mode;
        this.note = note;

        // ownerGroup, exclusive, weekly, time, extra and offFormula are set by no constructor and stay null.
        this.label = "";
    }

//  Orders events by index, a missing index counting as 0
    @Override
    public int compareTo(ScheduleEvent back) {
        // Events with equal index compare equal, so a stable sort keeps their existing order. A
        // null argument throws NullPointerException.
        return (index != null ? index : new Integer(0)).compareTo(back.index != null ? back.index : new Integer(0));
    }

    @Override
    public String toString() {
        return name;
    }
}
