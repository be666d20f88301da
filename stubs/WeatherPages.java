/*
 * Stand-in for the weather web sites that TemperatureFetcher, WeatherFetcher and WeatherFetcher2
 * read. It serves one page, built from the values it is started with and the current hour, in
 * each form the three fetchers parse, at /temp.html, /nu_City.shtml and /kv/wx.html; other paths
 * get 404. It also answers as an HTTP proxy, so the fetchers' fixed addresses reach it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/WeatherPages.java PORT TEMPERATURE RADIATION
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.List;

public class WeatherPages {

    private static final List<String> PAGES = List.of("/temp.html", "/nu_City.shtml", "/kv/wx.html");

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: java stubs/WeatherPages.java PORT TEMPERATURE RADIATION");
            System.exit(1);
        }
        String temperature = args[1];
        String radiation = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 10);
        server.createContext("/", exchange -> {
            // As a proxy the request names the whole address; only its path counts here
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<html><body><table>\n"
                    + "<tr><td colspan=3>kl <b>" + String.format("%02d", LocalTime.now().getHour()) + "h</td></tr>\n"
                    + "<tr><td>Temperatur (grader)</td><td align=\"right\">" + temperature + "</td></tr>\n"
                    + "<tr><td>Solstr&aring;lning W/m<sup>2</sup></td><td align=\"right\">" + radiation + "</td></tr>\n"
                    + "<tr><td class=\"temp\">" + temperature + "&#176;</td></tr>\n"
                    + "<tr><td><font face=\"Arial\" size=\"2\">" + radiation + " W/m2</font></td></tr>\n"
                    + "</table></body></html>\n").getBytes(StandardCharsets.UTF_8);
            if (!PAGES.contains(path)) {
                body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(PAGES.contains(path) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Weather pages on port " + args[0]);
    }
}
