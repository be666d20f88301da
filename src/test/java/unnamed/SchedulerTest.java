/*
 * Checks the scheduler by stepping a fixed clock through a span of minutes and calling check once
 * for each minute. The first call is the starting pass, and each later call sees the next minute.
 * The settings run a script with a log path in its environment. runDay reads and deletes that log
 * after each minute and maps the minute to the lines found. Two tests compare those maps with the
 * minutes their events should fire, and a third checks the sensor formula directly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the scheduler through a day on a set clock, with the transmitter stand-in. 2026-12-16 is a
 * Wednesday.
 */
class SchedulerTest {

    @TempDir
    Path dir;

    @AfterEach
    void resetClock() {
        // The clock is static and shared, so it returns to the system clock after each test.
        Scheduler.clock = Clock.systemDefaultZone();
    }

    /** The command lines sent in each minute, from start to stop. */
    Map<String, List<String>> runDay(String devices, String events, String start, String stop) throws Exception {
        // The script path is made absolute against the directory the tests run in, and env hands
        // it the log path.
        Path log = dir.resolve("transmitter.log");
        Path file = dir.resolve("home.xml");
        Files.writeString(file, "<home><settings latitude=\"59.33\" longitude=\"18.07\" executable=\"env TRANSMITTER_LOG=" + log + " "
                + Path.of("stubs/transmitter.sh").toAbsolutePath() + "\" paramon=\"A $2 $1\" paramoff=\"A $2 $1\" modes=\"Home, Away\" mode=\"Away\"/>"
                + "<devices>" + devices + "</devices><events>" + events + "</events></home>");
        AppFrame frame = AppFrameTest.open(file);
        // A new scheduler has no day yet, so its first check is the starting pass: it fires the
        // start minute and synchronizes.
        Scheduler scheduler = new Scheduler(frame);
        Map<String, List<String>> sent = new TreeMap<String, List<String>>();
        // Start and stop are both included. Each check sees the fixed instant for its minute.
        for (LocalDateTime time = LocalDateTime.parse(start); !time.isAfter(LocalDateTime.parse(stop)); time = time.plusMinutes(1)) {
            Scheduler.clock = Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
            scheduler.check();
            // Only minutes that sent something get a key. Deleting the log keeps each minute's
            // lines apart, and the TreeMap keeps keys such as 10:01 in time order.
            if (Files.exists(log)) {
                sent.put(time.toLocalTime().toString(), Files.readAllLines(log));
                Files.delete(log);
            }
        }
        return sent;
    }

    @Test
    void firesExactlyTheEventsThatAreDue() throws Exception {
        // The same sun calculation gives the expected minute of the default event: Lamp's function
        // sunset + plus that event's 00:10.
        SunCalculator sun = new SunCalculator(59.33, 18.07, 12, 16);
        sun.calculate();
        String sunsetPlus10 = LocalDateTime.parse("2026-12-16T" + sun.getSunset()).plusMinutes(10).toLocalTime().toString();
        // In mode Away on a Wednesday, 10:02 is off on Wednesdays, 10:03 is inactive, 10:04
        // excludes Away, 10:06 stopped the day before and 10:08 needs Home. The 10:05 sensor event
        // fires because echo 3 is below 5 and gives yes. The noon sunlight event falls while the
        // sun is up, and the 20:00 one after dark.
        Map<String, List<String>> sent = runDay(
                "<device name=\"Lamp\" id=\"1\" repeat=\"0\" function=\"sunset +\"/>"
                + "<device name=\"Heater\" id=\"2\" repeat=\"0\" sensorpath=\"echo 3\" onsensorformula=\"5 yes\"/>",
                "<event device=\"Lamp\" cmd=\"ON\" hh=\"10\" mm=\"01\" startdate=\"2026-12-01\" stopdate=\"2026-12-31\"/>"
                + "<event device=\"Lamp\" cmd=\"OFF\" hh=\"00\" mm=\"10\" default=\"yes\"/>"
                + "<event device=\"Lamp\" cmd=\"ON\" hh=\"10\" mm=\"02\" wed=\"no\"/>"
                + "<event device=\"Lamp\" cmd=\"ON\" hh=\"10\" mm=\"03\" active=\"no\"/>"
                + "<event device=\"Lamp\" cmd=\"OFF\" hh=\"10\" mm=\"04\" minusmode=\"Away\"/>"
                + "<event device=\"Heater\" cmd=\"ON\" hh=\"10\" mm=\"05\" function=\"sensor\"/>"
                + "<event device=\"Lamp\" cmd=\"OFF\" hh=\"10\" mm=\"06\" stopdate=\"2026-12-15\"/>"
                + "<event device=\"Heater\" cmd=\"OFF\" hh=\"10\" mm=\"07\" plusmode=\"Away\"/>"
                + "<event device=\"Heater\" cmd=\"OFF\" hh=\"10\" mm=\"08\" plusmode=\"Home\"/>"
                + "<event device=\"Lamp\" cmd=\"ON\" hh=\"12\" mm=\"00\" function=\"sunlight\"/>"
                + "<event device=\"Lamp\" cmd=\"ON\" hh=\"20\" mm=\"00\" function=\"sunlight\"/>",
                "2026-12-16T10:00", "2026-12-16T23:59");
        assertEquals(Map.of("10:01", List.of("A 1 on"), "10:05", List.of("A 2 on"), "10:07", List.of("A 2 off"),
                sunsetPlus10, List.of("A 1 off"), "20:00", List.of("A 1 on")), sent);
    }

    @Test
    void groupsSynchronizeMaxTimeSensorOffsetsAndRandomMinutes() throws Exception {
        // Lamp's 08:00 event is due before the start, so the starting pass sends it. Heater's
        // value -3 is not below -10 but is below 0, which gives 01:00.
        Map<String, List<String>> sent = runDay(
                "<device name=\"Lamp\" id=\"1\" repeat=\"0\" synchronize=\"yes\" maxhh=\"00\" maxmm=\"30\"/>"
                + "<device name=\"Heater\" id=\"2\" repeat=\"0\" sensorpath=\"echo -3\" onsensorformula=\"-10 02:00, 0 01:00\"/>"
                + "<device name=\"Fan\" id=\"3\" repeat=\"0\"/>",
                "<event device=\"Lamp\" cmd=\"ON\" hh=\"08\" mm=\"00\"/>"
                + "<event device=\"Heater\" cmd=\"OFF\" hh=\"11\" mm=\"00\" cmdgroup=\"g\"/>"
                + "<event device=\"Heater\" cmd=\"ON\" hh=\"11\" mm=\"05\" cmdgroup=\"g\"/>"
                + "<event device=\"Heater\" cmd=\"ON\" hh=\"13\" mm=\"00\" function=\"sensor -\"/>"
                + "<event device=\"Fan\" cmd=\"ON\" hh=\"12\" mm=\"30\" minusmm=\"05\" plusmm=\"05\"/>"
                + "<event device=\"Fan\" cmd=\"OFF\" hh=\"13\" mm=\"00\" function=\"75% 5-15 min\"/>",
                "2026-12-16T10:00", "2026-12-16T13:59");
        assertEquals(List.of("A 1 on"), sent.remove("10:00"), "synchronized at the start");
        assertEquals(List.of("A 1 off"), sent.remove("10:30"), "switched off after Max HH/MM");
        assertEquals(List.of("A 2 on", "A 2 off"), sent.remove("11:05"), "the group's OFF waits for its ON");
        assertEquals(List.of("A 2 on"), sent.remove("12:00"), "13:00 less the ON result 01:00");
        String fan = sent.keySet().stream().filter(minute -> sent.get(minute).equals(List.of("A 3 on"))).findFirst().orElse("none");
        // Fan's 12:30 ON with five minutes Minus and Plus Random lands between 12:25 and 12:35.
        // Comparing HH:MM text orders these like times.
        assertTrue(fan.compareTo("12:25") >= 0 && fan.compareTo("12:35") <= 0, fan);
        sent.remove(fan);
        // what is left is the 75% event, if it was drawn, 5 to 15 minutes after 13:00
        assertTrue(sent.size() <= 1, sent.toString());
        sent.forEach((minute, lines) -> assertTrue(lines.equals(List.of("A 3 off")) && minute.compareTo("13:05") >= 0 && minute.compareTo("13:15") <= 0, minute));
    }

    @Test
    void sensorFormulaGivesTheResultOfTheFirstLimitTheValueIsBelow() {
        // -12 is below the first limit, -10.
        assertEquals("02:00", Scheduler.evaluate("-10 02:00, 0 01:00", "-12"));
        // -3 is not below -10 but is below 0.
        assertEquals("01:00", Scheduler.evaluate("-10 02:00, 0 01:00", "-3"));
        // 4 is below neither limit.
        assertEquals("", Scheduler.evaluate("-10 02:00, 0 01:00", "4"));
        // A decimal comma is read as a point, so 3,5 becomes 3.5.
        assertEquals("yes", Scheduler.evaluate("5 yes", "3,5"));
        // Text that is no number gives no result.
        assertEquals("", Scheduler.evaluate("5 yes", "ERROR: no page"));
    }
}
