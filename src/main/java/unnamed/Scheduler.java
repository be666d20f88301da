package unnamed;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the schedule once a minute: reads the sensors, switches off devices that have been ON for
 * longer than their Max HH/MM, and sends the command of each event that is due. An event's minute
 * is drawn once a day, and again when the event or its sensor result changes.
 */
public class Scheduler implements Runnable {

    /** The scheduler's time; a test sets it to run a day in moments. */
    static Clock clock = Clock.systemDefaultZone();

    private static final int NONE = -1;
    private static final Pattern CHANCE = Pattern.compile("(\\d+)% (\\d+)-(\\d+) min");

    private AppFrame frame;
    private Random random = new Random();
    private LocalDate day;
    private int lastMinute;
    private HashMap<EventRecord, Plan> plans = new HashMap<EventRecord, Plan>();

    /** An event's minute for the day, and what it was drawn from. */
    private static class Plan {
        String definition;
        String result;
        int minute;
        boolean fired;
        boolean waiting;
    }

    public Scheduler(AppFrame frame) {
        this.frame = frame;
    }

    public static LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    public void start() {
        Thread thread = new Thread(this, "Scheduler");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            check();
            try {
                Thread.sleep(60000 - System.currentTimeMillis() % 60000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One pass. The first pass fires the events of the current minute and synchronizes the devices
     * that ask for it; later passes fire what fell due since the pass before.
     */
    synchronized void check() {
        LocalDateTime now = now();
        int minute = now.getHour() * 60 + now.getMinute();
        boolean starting = day == null;
        if (!now.toLocalDate().equals(day)) {
            day = now.toLocalDate();
            plans.clear();
            lastMinute = starting ? minute - 1 : -1;
        }
        readSensors();
        switchOffExpired(now);

        ArrayList<EventRecord> events = new ArrayList<EventRecord>();
        for (EventRow row : new ArrayList<EventRow>(frame.eventPanel.getEvents())) {
            events.add(row.getEvent());
            plan(row.getEvent());
        }
        if (starting) {
            synchronize(events);
        }
        for (EventRecord event : events) {
            Plan plan = plans.get(event);
            if (!plan.fired && plan.minute > lastMinute && plan.minute <= minute) {
                fire(event, events);
            }
        }
        lastMinute = minute;
    }

    private void fire(EventRecord event, ArrayList<EventRecord> events) {
        plans.get(event).fired = true;
        if (!appliesToday(event)) {
            return;
        }
        boolean on = event.command.equals("ON");
        if (!on && event.commandGroup.length() != 0) {
            for (EventRecord other : events) {
                Plan plan = plans.get(other);
                if (other.commandGroup.equals(event.commandGroup) && other.command.equals("ON")
                        && !plan.fired && plan.minute > lastMinute && appliesToday(other)) {
                    // The group's ON event is still to come today: this OFF waits for it
                    plans.get(event).waiting = true;
                    return;
                }
            }
        }
        send(event);
        if (on && event.commandGroup.length() != 0) {
            for (EventRecord other : events) {
                if (plans.get(other).waiting && other.commandGroup.equals(event.commandGroup)) {
                    plans.get(other).waiting = false;
                    send(other);
                }
            }
        }
    }

    private void send(EventRecord event) {
        DeviceTableModel device = findDevice(event.device);
        DebugLogger.debug("Event " + event.device + " " + event.command + (device == null ? ": no such device" : ""));
        if (device != null) {
            frame.switchDevice(device, event.command);
        }
    }

    /**
     * Gives each device that synchronizes the command of its latest event that was due earlier
     * today.
     */
    private void synchronize(ArrayList<EventRecord> events) {
        for (DeviceTableModel device : frame.deviceModel.getRows()) {
            if (!Boolean.TRUE.equals(device.getValueAt(DeviceTableModel.SYNCHRONIZE))) {
                continue;
            }
            EventRecord latest = null;
            for (EventRecord event : events) {
                int minute = plans.get(event).minute;
                if (event.device.equals(device.getValueAt(DeviceTableModel.COL_NAME)) && minute != NONE
                        && minute <= lastMinute && appliesToday(event)
                        && (latest == null || minute >= plans.get(latest).minute)) {
                    latest = event;
                }
            }
            if (latest != null) {
                frame.switchDevice(device, latest.command);
            }
        }
    }

    /**
     * Active, on this weekday, within Start/Stop Date, and in the current mode.
     */
    boolean appliesToday(EventRecord event) {
        EventRow row = new EventRow(event);
        String date = day.toString();
        String mode = frame.getCurrentMode();
        return Boolean.TRUE.equals(event.active)
                && Boolean.TRUE.equals(row.getValue(EventRow.COL_MON + day.getDayOfWeek().getValue() - 1))
                && (event.startDate.length() == 0 || date.compareTo(event.startDate) >= 0)
                && (event.stopDate.length() == 0 || date.compareTo(event.stopDate) <= 0)
                && (event.includeMode.length() == 0 || event.includeMode.equals(mode))
                && (event.excludeMode.length() == 0 || !event.excludeMode.equals(mode));
    }

    /**
     * Draws the event's minute when it has none for today, when the event changed, or when the
     * sensor result it uses changed. The last keeps whether it fired.
     */
    private void plan(EventRecord event) {
        DeviceTableModel device = findDevice(event.device);
        String function = Boolean.TRUE.equals(event.defaultFunction) && device != null
                ? (String) device.getValueAt(DeviceTableModel.COL_FUNCTION) : event.function;
        function = function == null ? "" : function.trim();
        StringBuffer definition = new StringBuffer(function);
        EventRow row = new EventRow(event);
        for (int column = EventRow.COL_ACTIVE; column < EventRow.COLUMN_NAMES.length; column++) {
            definition.append('|').append(row.getValue(column));
        }
        String result = "";
        if (function.startsWith("sensor") && device != null) {
            result = (String) device.getValueAt(event.command.equals("ON") ? DeviceTableModel.ON_RESULT : DeviceTableModel.OFF_RESULT);
            result = result == null ? "" : result;
        }

        Plan old = plans.get(event);
        if (old == null || !old.definition.equals(definition.toString()) || !old.result.equals(result)) {
            Plan plan = new Plan();
            plan.definition = definition.toString();
            plan.result = result;
            plan.minute = drawMinute(event, function, result);
            if (old != null && old.definition.equals(plan.definition)) {
                plan.fired = old.fired;
                plan.waiting = old.waiting;
            }
            plans.put(event, plan);
        }
    }

    private int drawMinute(EventRecord event, String function, String result) {
        int minute = TimeUtils.minuteOfDay(event.time);
        if (minute == NONE) {
            return NONE;
        }
        Matcher chance = CHANCE.matcher(function);
        if (function.startsWith("sunrise") || function.startsWith("sunset") || function.equals("sunlight")) {
            SunCalculator sun;
            try {
                sun = new SunCalculator(Double.parseDouble(frame.settingsPanel.getLatitude()),
                        Double.parseDouble(frame.settingsPanel.getLongitude()), day.getMonthValue(), day.getDayOfMonth());
            } catch (NumberFormatException e) {
                return NONE;
            }
            sun.calculate();
            int sunrise = TimeUtils.minuteOfDay(sun.getSunrise());
            int sunset = TimeUtils.minuteOfDay(sun.getSunset());
            if (function.equals("sunlight")) {
                // Only while the sun is down; "+" means it stays up all day, "-" down
                int offset = frame.settingsPanel.getSunlightOffset();
                if (sun.getSunrise().equals("+")
                        || (sunrise != NONE && minute >= sunrise + offset && minute <= sunset - offset)) {
                    return NONE;
                }
            } else {
                int sunTime = function.startsWith("sunrise") ? sunrise : sunset;
                if (sunTime == NONE) {
                    return NONE;
                }
                minute = function.endsWith("-") ? sunTime - minute : sunTime + minute;
            }
        } else if (function.equals("sensor")) {
            if (!result.equals("yes")) {
                return NONE;
            }
        } else if (function.startsWith("sensor")) {
            int offset = TimeUtils.minuteOfDay(result);
            if (offset == NONE) {
                return NONE;
            }
            minute = function.endsWith("-") ? minute - offset : minute + offset;
        } else if (chance.matches()) {
            int low = Integer.parseInt(chance.group(2));
            int high = Integer.parseInt(chance.group(3));
            if (random.nextInt(100) >= Integer.parseInt(chance.group(1))) {
                return NONE;
            }
            minute += low + random.nextInt(high - low + 1);
        }
        int minus = Math.max(0, TimeUtils.minuteOfDay(event.minusRandom));
        int plus = Math.max(0, TimeUtils.minuteOfDay(event.plusRandom));
        minute += random.nextInt(minus + plus + 1) - minus;
        return minute >= 0 && minute < 24 * 60 ? minute : NONE;
    }

    /**
     * Switches off each device that has been ON for longer than its Max HH/MM.
     */
    private void switchOffExpired(LocalDateTime now) {
        for (DeviceTableModel device : frame.deviceModel.getRows()) {
            int max = TimeUtils.minuteOfDay(device.getDevice().maxTime);
            String since = (String) device.getValueAt(DeviceTableModel.COL_TIMESTAMP);
            if (max > 0 && since != null && "ON".equals(device.getValueAt(DeviceTableModel.COL_STATUS))) {
                try {
                    if (!now.isBefore(LocalDateTime.parse(since, AppFrame.TIMESTAMP_FORMAT).plusMinutes(max))) {
                        frame.switchDevice(device, "OFF");
                    }
                } catch (DateTimeParseException e) {
                    // no valid time of switching
                }
            }
        }
    }

    /**
     * Runs each device's Sensor Path. Its trimmed output is the Sensor Value, or Sensor Default when
     * it prints nothing or fails; the ON and OFF formulas then give the results.
     */
    private void readSensors() {
        boolean changed = false;
        for (DeviceTableModel device : frame.deviceModel.getRows()) {
            String path = (String) device.getValueAt(DeviceTableModel.SENSOR_PATH);
            if (path == null || path.trim().length() == 0) {
                continue;
            }
            String value = null;
            try {
                ProcessRunner runner = new ProcessRunner();
                if (runner.execute(path) == 0) {
                    value = runner.getStdout();
                }
            } catch (IOException e) {
                DebugLogger.debug("Sensor " + path + ": " + e.getMessage());
            }
            value = value == null || value.trim().length() == 0 ? (String) device.getValueAt(DeviceTableModel.SENSOR_DEFAULT) : value.trim();
            device.setValueAt(DeviceTableModel.SENSOR_VALUE, value);
            device.setValueAt(DeviceTableModel.ON_RESULT, evaluate((String) device.getValueAt(DeviceTableModel.ON_FORMULA), value));
            device.setValueAt(DeviceTableModel.OFF_RESULT, evaluate((String) device.getValueAt(DeviceTableModel.OFF_FORMULA), value));
            changed = true;
        }
        if (changed) {
            frame.devicesChanged();
        }
    }

    /**
     * The formula is a list "limit result, limit result, ...": the result of the first pair whose
     * limit the value is below, else "".
     */
    static String evaluate(String formula, String value) {
        if (formula == null || value == null) {
            return "";
        }
        try {
            double number = Double.parseDouble(value.replace(',', '.'));
            for (String pair : formula.split(",")) {
                String[] parts = pair.trim().split("\\s+");
                if (parts.length == 2 && number < Double.parseDouble(parts[0])) {
                    return parts[1];
                }
            }
        } catch (NumberFormatException e) {
            // no number
        }
        return "";
    }

    private DeviceTableModel findDevice(String name) {
        for (DeviceTableModel device : frame.deviceModel.getRows()) {
            if (name.equals(device.getValueAt(DeviceTableModel.COL_NAME))) {
                return device;
            }
        }
        return null;
    }
}
