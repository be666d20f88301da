/*
 * Answers each HTTP request with one of the built-in images, chosen by the last path segment, or
 * with a page that lists every device as a linked status icon and its name. The query is parsed
 * first, and the password check chooses between the form and the list. A "device" parameter
 * switches that device through the controller before the list is built, so the list shows the new
 * status when the controller sets it before returning. HomeServer supplies the image bytes and the
 * optional queryString that every device link carries.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Serves the device page, switches devices by "device" and "cmd", asks for the password when one
 * is set, and serves the icons and images by name. A client that accepts WML gets the page as WML
 * with the .wbmp icons.
 */
public class HomeRequestHandler implements HttpHandler {

    private static final String WML_TYPE = "text/vnd.wap.wml";
    /**
     * %1$s is the context path, used for both the icon and the background image.
     */
    private static final String HTML_HEAD = "<html><head><title>Home Automation</title>"
            + "<link rel=\"icon\" href=\"%1$s/favicon32x32.ico\"/></head>\n"
            + "<body background=\"%1$s/nexahome_bg4.jpg\"><p>\n";
    private static final String HTML_TAIL = "</p></body></html>\n";
    private static final String WML_HEAD = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
            + "<wml><card id=\"home\" title=\"Home Automation\"><p>\n";
    private static final String WML_TAIL = "</p></card></wml>\n";
    /**
     * Both forms send psw back to the context path filled in for %s.
     */
    private static final String HTML_FORM = "<form action=\"%s\" method=\"get\">Password: "
            + "<input type=\"password\" name=\"psw\"/><input type=\"submit\" value=\"OK\"/></form>\n";
    private static final String WML_FORM = "Password: <input type=\"password\" name=\"psw\"/>"
            + "<anchor>OK<go href=\"%s\" method=\"get\"><postfield name=\"psw\" value=\"$(psw)\"/></go></anchor>\n";

    private EventSink controller;
    private String password;
    /**
     * Accepted as psw in place of the password's checksum match.
     */
    private String sessionToken;
    private ArrayList<DeviceTableModel> devices;

    public HomeRequestHandler(EventSink controller, String host, int port, String password, String sessionToken,
            ArrayList<DeviceTableModel> devices) {
        this.controller = controller;
        this.password = password;
        this.sessionToken = sessionToken;
        // HomeServer.main starts the server without devices
        this.devices = devices != null ? devices : new ArrayList<DeviceTableModel>();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the text after the last '/' picks a file, so any path ending in "on.png" gets that
        // image.
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] file = getFile(name);
        if (file != null) {
            send(exchange, getFileType(name), file);
            return;
        }

        String context = exchange.getHttpContext().getPath();
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        // WML is chosen from the Accept header alone.
        boolean wml = accept != null && accept.contains(WML_TYPE);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        StringBuilder page = new StringBuilder(wml ? WML_HEAD : String.format(HTML_HEAD, context));
        page.append(NexaHomeCmd.PAGE_MARKER).append("<br/>\n");
        if (!isAuthorized(query.get("psw"))) {
            page.append(String.format(wml ? WML_FORM : HTML_FORM, context));
        } else {
            if (query.get("device") != null) {
                page.append(escape(switchDevice(query.get("device"), query.get("cmd")))).append("<br/>\n");
            }
            // Links either continue HomeServer.queryString with "&amp;", the escaped ampersand, or
            // start a query with "?". For example, if queryString were "?psw=T", device 3 would
            // link to the context plus "?psw=T&amp;device=3"; without it, the link is the context
            // plus "?device=3".
            String separator = HomeServer.queryString == null || HomeServer.queryString.length() == 0 ? "?" : HomeServer.queryString + "&amp;";
            for (DeviceTableModel device : devices) {
                String status = (String) device.getValueAt(DeviceTableModel.COL_STATUS);
                // Any status other than "ON" or "OFF" shows the neutral icon.
                String icon = "ON".equals(status) ? "on" : "OFF".equals(status) ? "off" : "onoff";
                page.append("<a href=\"").append(context).append(separator).append("device=")
                        .append(device.getValueAt(DeviceTableModel.COL_ID)).append("\"><img src=\"")
                        .append(context).append('/').append(icon).append(wml ? ".wbmp" : ".png")
                        .append("\" alt=\"").append(icon).append("\"/></a> ")
                        .append(escape((String) device.getValueAt(DeviceTableModel.COL_NAME))).append("<br/>\n");
            }
        }
        page.append(wml ? WML_TAIL : HTML_TAIL);
        send(exchange, wml ? WML_TYPE : "text/html; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Switches the device with the id "ON" or "OFF" as cmd says, in any case; any other cmd
     * toggles it. Returns what was done, for the page.
     */
    private String switchDevice(String id, String cmd) {
        // Ids are compared as text, and the first device with that id is switched. For example,
        // "on" becomes "ON", while a missing cmd or "x" turns "ON" into "OFF" and any other status
        // into "ON".
        for (DeviceTableModel device : devices) {
            if (id.equals("" + device.getValueAt(DeviceTableModel.COL_ID))) {
                String command = "ON".equalsIgnoreCase(cmd) || "OFF".equalsIgnoreCase(cmd) ? cmd.toUpperCase()
                        : "ON".equals(device.getValueAt(DeviceTableModel.COL_STATUS)) ? "OFF" : "ON";
                controller.switchDevice(device, command);
                return device.getValueAt(DeviceTableModel.COL_NAME) + " switched " + command;
            }
        }
        return "Unknown device " + id;
    }

    /**
     * Without a password every request passes; with one, psw must be the session token or a text
     * whose CRC32 checksum is the stored password.
     */
    private boolean isAuthorized(String psw) {
        // An absent or empty stored password lets every request through.
        if (password == null || password.length() == 0) {
            return true;
        }
        if (psw == null) {
            return false;
        }
        // The stored password is compared as the decimal text of the checksum. getBytes uses the
        // platform's default charset, so text outside ASCII can produce different bytes on
        // different systems.
        CRC32 crc = new CRC32();
        crc.update(psw.getBytes());
        return psw.equals(sessionToken) || password.equals("" + crc.getValue());
    }

    private byte[] getFile(String name) {
        switch (name) {
        case "on.png":
            return HomeServer.onPng;
        case "off.png":
            return HomeServer.offPng;
        case "onoff.png":
            return HomeServer.onOffPng;
        case "on.wbmp":
            return HomeServer.onWbmp;
        case "off.wbmp":
            return HomeServer.offWbmp;
        case "onoff.wbmp":
            return HomeServer.onOffWbmp;
        case "favicon32x32.ico":
            return HomeServer.favicon;
        case "nexahome_bg4.jpg":
            return HomeServer.background;
        }
        // Any other name gives null, and handle then builds the page.
        return null;
    }

    private String getFileType(String name) {
        // Anything that isn't .png, .wbmp or .ico is served as JPEG. Of the names getFile knows,
        // only the background reaches that branch.
        return name.endsWith(".png") ? "image/png" : name.endsWith(".wbmp") ? "image/vnd.wap.wbmp"
                : name.endsWith(".ico") ? "image/x-icon" : "image/jpeg";
    }

    private Map<String, String> parseQuery(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null) {
            // Pairs without '=' are dropped, and a repeated key keeps its last value. Only values
            // are URL-decoded, so "device=My+Lamp" gives "My Lamp".
            for (String pair : query.split("&")) {
                int n = pair.indexOf('=');
                if (n != -1) {
                    parameters.put(pair.substring(0, n), URLDecoder.decode(pair.substring(n + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private String escape(String text) {
        // "&" is replaced first so the entities added after it are not escaped again. null gives
        // "".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The body length is known before sending, so it is declared up front. Closing the stream
        // at the end of the try block ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
