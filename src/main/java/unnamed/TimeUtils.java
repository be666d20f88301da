package unnamed;

/**
 * Reads and replaces the hours and the minutes of "HH:MM" text. A missing part reads as "".
 */
public class TimeUtils {

    public static String hoursOf(String time) {
        return part(time, 0);
    }

    public static String minutesOf(String time) {
        return part(time, 1);
    }

    public static String withHours(String hours, String time) {
        return join(hours, minutesOf(time));
    }

    public static String withMinutes(String minutes, String time) {
        return join(hoursOf(time), minutes);
    }

    /**
     * Minutes of the day of "HH:MM" text, or -1 when it is no such time.
     */
    public static int minuteOfDay(String time) {
        try {
            return Integer.parseInt(hoursOf(time)) * 60 + Integer.parseInt(minutesOf(time));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String part(String time, int index) {
        if (time == null || time.indexOf(':') == -1) {
            return "";
        }
        String[] parts = time.split(":", 2);
        return parts[index].trim();
    }

    /**
     * An empty part next to an empty or zero part clears the whole value, so an offset whose
     * minutes are emptied is gone.
     */
    private static String join(String hours, String minutes) {
        hours = pad(hours);
        minutes = pad(minutes);
        if ((hours.length() == 0 && (minutes.length() == 0 || minutes.equals("00")))
                || (minutes.length() == 0 && hours.equals("00"))) {
            return "";
        }
        return (hours.length() == 0 ? "00" : hours) + ":" + (minutes.length() == 0 ? "00" : minutes);
    }

    private static String pad(String value) {
        value = value == null ? "" : value.trim();
        return value.length() == 1 ? "0" + value : value;
    }
}
