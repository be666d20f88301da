package unnamed;

/**
 * One event of the schedule: which device gets which command, when, on which days and in which
 * modes. Texts are never null; a new event is active on every weekday and sends "ON".
 */
public class EventRecord {
    public Boolean active = Boolean.TRUE;
    public String device = "";
    public String command = "ON";
    public String time = "";
    public Boolean defaultFunction = Boolean.FALSE;
    public String function = "";
    public String minusRandom = "";
    public String plusRandom = "";
    public String commandGroup = "";

    public Boolean monday = Boolean.TRUE;
    public Boolean tuesday = Boolean.TRUE;
    public Boolean wednesday = Boolean.TRUE;
    public Boolean thursday = Boolean.TRUE;
    public Boolean friday = Boolean.TRUE;
    public Boolean saturday = Boolean.TRUE;
    public Boolean sunday = Boolean.TRUE;

    public String includeMode = "";
    public String excludeMode = "";
    public String startDate = "";
    public String stopDate = "";
}
