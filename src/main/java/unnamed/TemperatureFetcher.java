/*
 * Downloads a web page whose URL is the first argument and pulls a temperature string out of an
 * HTML table cell, reading the page line by line. Failures never reach the caller as exceptions:
 * fetchTemperature returns a text starting with "ERROR: " instead, and main prints whatever comes
 * back.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TemperatureFetcher {

    /**
     * Cheap filter: only lines containing this quoted word are searched for the full cell prefix.
     */
    private static final String TEMP_ATTRIBUTE = "\"temp\"";

    private static final String TEMP_CELL_PREFIX = "<td class=\"temp\">";

    private static final String DEGREE_SUFFIX = "&#176;";
    
    /**
     * Scans every line of the page at args[0]; the last matching line wins. From `<td
     * class="temp">-3.5&#176;</td>` it takes "-3.5". Returns "" when nothing matches.
     */
    public String fetchTemperature(String args[]) {
        InputStream inputStream = null;
        String temperature = null;
        
        try {
            // An empty args array or a malformed URL fails here and ends up in the Throwable
            // handler below.
            URL url = new URL(args[0]);
            URLConnection urlconnection = url.openConnection();
            urlconnection.setRequestProperty("Accept-Language", "en-us,sv;q=0.5");
            urlconnection.setRequestProperty("User-Agent", 
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            urlconnection.setAllowUserInteraction(false);
            inputStream = urlconnection.getInputStream();
            // Decodes the page with the platform default charset.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = "";
            while (line != null) {
                line = reader.readLine();
                if (line != null && line.length() != 0) {
                    if (line.indexOf(TEMP_ATTRIBUTE) != -1) {
                        int cellStart = line.indexOf(TEMP_CELL_PREFIX);
                        if (cellStart != -1) {
                            // Searching from just past the cell start ignores any degree entity
                            // earlier on the line.
                            int suffixStart = line.indexOf(DEGREE_SUFFIX, cellStart + 1);
                            if (suffixStart != -1) {
                                temperature = line.substring(cellStart + TEMP_CELL_PREFIX.length(), suffixStart).trim();
                            }
                        }
                    }
                }
            }
            
        } 
        catch (Throwable t) {
            t.printStackTrace();
            return "ERROR: " + t.getMessage();
        } 
        finally {
            // Runs on both the success and the error path; a failing close is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } 
            catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return temperature == null ? "" : temperature;
    }

    public static void main(String args[]) {
        TemperatureFetcher temperatureFetcher = new TemperatureFetcher();
        System.out.println(temperatureFetcher.fetchTemperature(args));
    }

}
