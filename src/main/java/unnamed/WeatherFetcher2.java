/*
 * Downloads one fixed web page and pulls a radiation reading out of it: each line mentioning W/m2
 * is searched for the font tag, and the text between that tag and the unit becomes the result.
 * main prints whatever fetchRadiation returns.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class WeatherFetcher2 {
    private static final String unitWm2 = "W/m2";
    private static final String fontTag = "<font face=\"Arial\" size=\"2\">";
    private static final String unitMarker = "W/m2";

    public String fetchRadiation(String[] argv) {
        String radiation = null;
        InputStream urlInputStream = null;

        try {
            URL urlObj = new URL("http://weather-station.example/kv/wx.html");
            URLConnection urlConn = urlObj.openConnection();
            urlConn.setRequestProperty("Accept-Language", "en-us,sv;q=0.5");
            urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            urlConn.setAllowUserInteraction(false);

            urlInputStream = urlConn.getInputStream();
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(urlInputStream));
            String line = "";
            // An end-of-stream null hits the continue and the loop test then ends the loop; every
            // line is read, so when several lines match, the last one wins.
            while (line != null) {  // for each line of text
                line = inputReader.readLine();
                if (line == null || line.length() == 0) {
                    continue; // skip empty line
                }
                if (line.indexOf(unitWm2) != -1) {
                    int pos1 = -1, pos2 = -1;
                    if ((pos1 = line.indexOf(fontTag)) != -1) {
                        if ((pos2 = line.indexOf(unitMarker, pos1 + 1)) != -1) {
                            // For <font face="Arial" size="2"> 412 W/m2 this yields "412".
                            radiation = line.substring(pos1 + fontTag.length(), pos2).trim();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Failures come back as text starting with ERROR: rather than being thrown.
            return "ERROR: " + e.getMessage();
        } finally {
            try {
                if (urlInputStream != null) {
                    urlInputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // An empty string means the page was read but no line matched.
        return radiation != null ? radiation : "";
    }

    public static void main(String[] argv) {
        WeatherFetcher2 wf = new WeatherFetcher2();
        System.out.println(wf.fetchRadiation(argv));
    }
}
