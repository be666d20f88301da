/*
 * Integration tests that switch devices through the window, the embedded web server and the
 * command-line client, checking the command lines the transmitter script logged. Each test calls
 * open to write a settings file into a fresh temporary directory, open the window and start the
 * web server. It then drives a switch and reads back what was sent with sent(). The server's URL
 * and query string are static fields of HomeServer, so tests read them after open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The switching rule, run with the transmitter stand-in, from the window, the web server and the
 * command-line client.
 */
class SwitchingTest {

    /**
     * JUnit gives each test its own empty directory, so settings and log files never carry over
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Set by open; sent() reads and deletes this file.
     */
    Path log;

    /**
     * Writes home.xml with the transmitter command and a local web server on a free port, opens
     * the window from it, then starts the server with the window's rows, port and password. The
     * assertion requires startServer to return null.
     */
    AppFrame open(String password) throws Exception {
        log = dir.resolve("transmitter.log");
        Path file = dir.resolve("home.xml");
        // The script gets the log path through its environment, so every command line the window
        // runs ends up as a line in that file.
        String executable = "env TRANSMITTER_LOG=" + log + " " + Path.of("stubs/transmitter.sh").toAbsolutePath();
        Files.writeString(file, AppFrameTest.SETTINGS.replace("EXE", executable)
                .replace("<server port=\"8095\"/>", "<server host=\"127.0.0.1\" port=\"" + freePort() + "\" password=\"" + password + "\"/>"));
        AppFrame frame = AppFrameTest.open(file);
        new HomeServer(frame, frame.deviceModel.getRows(), "127.0.0.1", Integer.parseInt(frame.settingsPanel.getWebPort()), frame.settingsPanel.getWebPassword());
        assertEquals(null, HomeServer.startServer());
        return frame;
    }

    /**
     * Binding port 0 makes the system pick an unused port. The socket is closed before returning,
     * so the number is only free at that moment.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Deleting after reading means each call returns only the lines written since the previous
     * call. A missing file means nothing was sent, giving an empty list.
     */
    List<String> sent() throws Exception {
        List<String> lines = Files.exists(log) ? Files.readAllLines(log) : List.of();
        Files.deleteIfExists(log);
        return lines;
    }

    /**
     * Returns the content type, a newline, then the body as UTF-8, so one string checks both. An
     * error status makes getInputStream throw instead of returning.
     */
    static String get(String url, String accept) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        try (InputStream in = connection.getInputStream()) {
            return connection.getContentType() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void repeatDimmableAndGroupMembersShapeTheCommandLines() throws Exception {
        AppFrame frame = open("");
        DeviceTableModel lamp = frame.deviceModel.getRow(0);
        // A fixed clock makes the timestamp predictable. The finally block restores the system
        // clock even when switching throws.
        Scheduler.clock = Clock.fixed(Instant.parse("2026-12-16T09:15:00Z"), ZoneOffset.UTC);
        try {
            frame.switchDevice(lamp, "ON");
        } finally {
            Scheduler.clock = Clock.systemDefaultZone();
        }
        // Lamp: Parameter On; its group member Heater: own Parameters, dimmable, repeated once
        assertEquals(List.of("A 1 on", "HEAT 2 off", "HEAT 2 on", "HEAT 2 off", "HEAT 2 on"), sent());
        assertEquals("ON", frame.deviceModel.getValueAt(1, DeviceTableModel.COL_STATUS));
        assertEquals("2026-12-16 09:15", lamp.getValueAt(DeviceTableModel.COL_TIMESTAMP));
        // Switching the member directly sends only its own line twice, and the lamp's status stays
        // ON.
        frame.switchDevice(frame.deviceModel.getRow(1), "OFF");
        assertEquals(List.of("HEAT 2 off", "HEAT 2 off"), sent());
        assertEquals("ON", lamp.getValueAt(DeviceTableModel.COL_STATUS));
    }

    @Test
    void webPageSwitchesTogglesAndServesIconsAndWml() throws Exception {
        AppFrame frame = open("");
        String page = get(HomeServer.url, null);
        assertTrue(page.contains(NexaHomeCmd.PAGE_MARKER));
        assertTrue(page.contains("<a href=\"/nexahome?device=1\"><img src=\"/nexahome/off.png\""), page);

        get(HomeServer.url + "?device=1&cmd=On", null);
        assertEquals(List.of("A 1 on", "HEAT 2 off", "HEAT 2 on", "HEAT 2 off", "HEAT 2 on"), sent());
        // Without cmd the device toggles. The heater was turned ON by the previous request, so it
        // goes OFF.
        page = get(HomeServer.url + "?device=2", null);
        assertTrue(page.contains("Heater switched OFF"), page);
        assertEquals("OFF", frame.deviceModel.getValueAt(1, DeviceTableModel.COL_STATUS));
        assertTrue(get(HomeServer.url + "?device=9", null).contains("Unknown device 9"));

        // An Accept header naming the WML type selects the WML page and its wbmp icons.
        String wml = get(HomeServer.url, "text/vnd.wap.wml, */*");
        assertTrue(wml.startsWith("text/vnd.wap.wml\n<?xml") && wml.contains("/nexahome/on.wbmp"), wml);
        // Both sides pass through the same UTF-8 decoding, so the served bytes must match onWbmp
        // exactly.
        assertEquals("image/vnd.wap.wbmp\n" + new String(HomeServer.onWbmp, StandardCharsets.UTF_8), get(HomeServer.url + "/on.wbmp", null));
        assertTrue(get(HomeServer.url + "/favicon32x32.ico", null).startsWith("image/x-icon"));
    }

    @Test
    void withAPasswordOnlyARequestCarryingItSwitches() throws Exception {
        open("2212294583"); // the stored CRC32 checksum of "1"
        String page = get(HomeServer.url + "?device=1&cmd=on", null);
        // A request without the password gets a login form with no device links, and nothing is
        // sent.
        assertTrue(page.contains("name=\"psw\"") && !page.contains("device="), page);
        assertEquals(List.of(), sent());

        page = get(HomeServer.url + "?device=1&cmd=on&psw=1", null);
        assertTrue(page.contains("Lamp switched ON"), page);
        assertEquals("A 1 on", sent().get(0));
        // After a correct password, links carry HomeServer.queryString. The next request uses only
        // that string, with no psw, and still switches.
        assertTrue(page.contains("href=\"/nexahome" + HomeServer.queryString + "&amp;device=2\""), page);
        get(HomeServer.url + HomeServer.queryString + "&device=1&cmd=off", null);
        assertEquals("A 1 off", sent().get(0));
    }

    @Test
    void webServerAloneServesAPageWithoutDevicesOn8008() throws Exception {
        // Runs HomeServer's main in a separate JVM from target/classes, so the classes must be
        // compiled first. It must find port 8008 free.
        Process server = ToolsTest.startJava(8008, "-cp", "target/classes", "unnamed.HomeServer");
        try {
            String page = get("http://127.0.0.1:8008/nexahome?device=1", null);
            assertTrue(page.contains(NexaHomeCmd.PAGE_MARKER) && page.contains("Unknown device 1") && !page.contains("<img"), page);
        } finally {
            server.destroy();
        }
    }

    @Test
    void clientSwitchesByUrlAndBySettingsFile() throws Exception {
        AppFrame frame = open("");
        NexaHomeCmd client = new NexaHomeCmd();
        assertEquals("ok", client.sendCommand(new String[] {"--off", HomeServer.url, "1"}));
        assertEquals("A 1 off", sent().get(0));
        // Writes home.xml so the client can read the server address from it when given the file
        // instead of a URL.
        frame.saveSettings();
        assertEquals("ok", client.sendCommand(new String[] {dir.resolve("home.xml").toString(), "2"}));
        assertEquals("HEAT 2 off", sent().get(0));
        assertEquals("ON", frame.deviceModel.getValueAt(1, DeviceTableModel.COL_STATUS));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // A switch flag and URL with no device number makes main print its usage text.
            NexaHomeCmd.main(new String[] {"--on", HomeServer.url});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("NexaHomeCmd:\nUsage:"), printed.toString());
    }
}
