/*
 * Tests the standalone tools: the XML parser's round trip, the process runner's output and
 * interrupt handling, and the temperature and weather fetchers. The fetchers run against the local
 * WeatherPages server started in its own JVM. Tool output is captured by temporarily swapping
 * System.out.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line tools, and the fetchers against the weather-page stand-in.
 */
class ToolsTest {

    @TempDir
    Path dir;

    /**
     * Swaps System.out for a buffer while the tool runs. The finally block restores it even if the
     * tool throws, so later tests print normally.
     */
    static String printed(Runnable tool) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            tool.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void xmlParserWritesAParsedFileThatParsesToTheSameTree() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, AppFrameTest.SETTINGS);
        // The parser writes its result next to the input with a .parsed suffix. Parsing that
        // output again must give identical text.
        XmlParser.main(new String[] {file.toString()});
        String parsed = Files.readString(dir.resolve("home.xml.parsed"));
        XmlParser.main(new String[] {file + ".parsed"});
        assertEquals(parsed, Files.readString(dir.resolve("home.xml.parsed.parsed")));
        assertTrue(parsed.contains("<event device=\"Lamp\" cmd=\"OFF\" hh=\"22\" mm=\"00\" minusmm=\"10\""), parsed);
    }

    @Test
    void processRunnerPrintsExitCodeAndBothStreams() {
        // Expects the exit code, then stdout and stderr, each followed by a blank line, then Done.
        assertEquals("rc: 3\nstdout:\nout\n\nstderr:\nerr\n\nDone\n",
                printed(() -> ProcessRunner.main(new String[] {"sh", "-c", "echo out; echo err >&2; exit 3"})));
        assertTrue(printed(() -> ProcessRunner.main(new String[] {"no-such-command"})).startsWith("Can't exec: "));
        // an interrupted caller gets no exit code, and keeps its interrupt
        Thread.currentThread().interrupt();
        assertThrows(InterruptedIOException.class, () -> new ProcessRunner().execute("sleep 5"));
        assertTrue(Thread.interrupted());
    }

    /** Starts a program in its own JVM and waits until it listens on the port. */
    static Process startJava(int port, String... args) throws Exception {
        // List.of gives an immutable list, so it is copied before the java path is inserted in
        // front.
        List<String> command = new ArrayList<String>(List.of(args));
        // Uses the java binary of the running JVM, so the child process matches the test's Java
        // version.
        command.add(0, Path.of(System.getProperty("java.home"), "bin", "java").toString());
        Process process = new ProcessBuilder(command).inheritIO().start();
        // Tries to connect up to 100 times, 100 ms apart (about 10 seconds), and returns the
        // process whether or not a connection succeeded.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        return process;
    }

    @Test
    void fetchersReadTheValuesTheWeatherPagesWereGiven() throws Exception {
        int port = SwitchingTest.freePort();
        // Runs the page server from source with temperature -3.5 and radiation 350, which the
        // fetchers must print back.
        Process pages = startJava(port, "stubs/WeatherPages.java", "" + port, "-3.5", "350");
        try {
            String url = "http://127.0.0.1:" + port;
            assertEquals("-3.5\n", printed(() -> TemperatureFetcher.main(new String[] {url + "/temp.html"})));
            assertTrue(new TemperatureFetcher().fetchTemperature(new String[] {url + "/missing.html"}).startsWith("ERROR: "));

            // These JVM-wide proxy properties send the fetchers' fixed addresses to the local
            // server. They are cleared in finally so later tests connect directly.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            assertEquals("-3.5\n", printed(() -> WeatherFetcher.main(new String[] {"-t"})));
            assertEquals("350\n", printed(() -> WeatherFetcher.main(new String[] {"-l"})));
            assertEquals("350\n", printed(() -> WeatherFetcher2.main(new String[0])));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            pages.destroy();
        }
    }

    @Test
    void timeCellsEditHoursAndMinutesAndAnEmptyOffsetClears() {
        EventRow row = new EventRow();
        // Minutes are set before hours, and the event's time still combines both as HH:MM.
        row.setValue(EventRow.COL_MINUTES, "05");
        row.setValue(EventRow.COL_HOURS, "21");
        assertEquals("21:05", row.getEvent().time);
        row.setValue(EventRow.COL_PLUS_RANDOM, "15");
        assertEquals("15", row.getValue(EventRow.COL_PLUS_RANDOM));
        row.setValue(EventRow.COL_PLUS_RANDOM, "");
        assertEquals("", row.getEvent().plusRandom);

        DeviceTableModel device = new DeviceTableModel();
        device.setValueAt(DeviceTableModel.COL_MAX_MINUTES, "45");
        // An hour of "2" is stored zero-padded, giving 02:45 and a cell reading 02.
        device.setValueAt(DeviceTableModel.COL_MAX_HOURS, "2");
        assertEquals("02:45", device.getDevice().maxTime);
        assertEquals("02", device.getValueAt(DeviceTableModel.COL_MAX_HOURS));
    }
}
