/*
 * Sends one on or off request for a numbered device to a NexaHome web server and reports the
 * outcome as a string. sendCommand sorts the arguments into an XML file, a URL, a command and a
 * device id, takes host and port from the XML file's server line when one is given, then builds
 * the request URL and reads the reply. Any failure, including the usage message that usage throws,
 * is caught and returned as text, so main only prints what comes back.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

public class NexaHomeCmd {
    private static final String hostAttrPrefix = "host=\"";
    private static final String portAttrPrefix = "port=\"";
    private static final String quote = "\"";
    /** The server's page carries this text; the reply is read up to it. */
    static final String PAGE_MARKER = "NexaHome - Life Made Easy With Home Automation";

    /**
     * Constructor
     */
    public NexaHomeCmd() {
    }

    public String sendCommand(String[] argv) {
        String result;
        BufferedReader inputReader = null;
        InputStream inputStream = null;

        try {
            String xmlfile = null;
            String url = null;
            String dev = null;
            String cmd = null;

            // Arguments may come in any order and a later one of the same kind replaces an earlier
            // one; the .xml test runs first, so a URL ending in .xml counts as the file.
            for (String arg : argv) {
                if (arg.toLowerCase().endsWith(".xml")) {
                    xmlfile = arg;
                } else if (arg.toLowerCase().startsWith("http")) {
                    url = arg;
                } else if (arg.toLowerCase().equals("--on") || arg.toLowerCase().equals("--off")) {
                    // Drops the two dashes and keeps the argument's case, so --OFF sends OFF.
                    cmd = arg.substring(2);
                } else {
                    try {  // is numerical, eg. a device id
                        // Parsing and printing normalises the id, so "05" is sent as "5"; text
                        // that is not a number is skipped without a message.
                        int nDev = Integer.parseInt(arg);
                        dev = Integer.toString(nDev);
                    } catch (NumberFormatException e1) {
                        // unknown parameter
                    }
                }
            }


            if (xmlfile != null) {
                String host = null;
                String port = null;

                inputReader = new BufferedReader(new FileReader(xmlfile));

                String rawline;
                while ((rawline = inputReader.readLine()) != null) {
                    if (rawline.indexOf("<server") != -1) {
                        int pos1 = -1, pos2;
                        if ((pos1 = rawline.indexOf(hostAttrPrefix)) != -1) {
                            pos1 += hostAttrPrefix.length();
                            if ((pos2 = rawline.indexOf(quote, pos1)) != -1) {
                                host = rawline.substring(pos1, pos2);
                            }
                        }
                        if ((pos1 = rawline.indexOf(portAttrPrefix)) != -1) {
                            pos1 += portAttrPrefix.length();
                            if ((pos2 = rawline.indexOf(quote, pos1)) != -1) {
                                port = rawline.substring(pos1, pos2);
                            }
                        }
                    }

                    if (host != null && port != null) {
                        break;
                    }
                }
                inputReader.close();
                // Nulling the reader keeps the finally block from closing it a second time.
                inputReader = null;

                // Without a host attribute this machine's own address is used; a failed lookup
                // leaves host null and ends in the usage message.
                if (host == null) {
                    try {
                        InetAddress localAddress = InetAddress.getLocalHost();
                        host = localAddress.getHostAddress();
                    } catch (Exception e) {
                    }
                }

                if (host == null || port == null) {
                    usage();
                }

                url = host + ":" + port + "/nexahome";
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
            }

            if (url == null || dev == null) {
                // usage always throws, so the request below is built only when both values are
                // known.
                usage();
            }

            String urlstr = url + "?device=" + dev;
            if (cmd != null) {
                urlstr += ("&cmd=" + cmd);
            }
            URL txtUrl = new URL(urlstr);
            URLConnection urlConn = txtUrl.openConnection();
            urlConn.setRequestProperty("Accept-Language", "en-us,sv;q=0.5");
            urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            urlConn.setAllowUserInteraction(false);

            inputStream = urlConn.getInputStream();
            inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
// Receiving data from NexaHome
            while ((line = inputReader.readLine()) != null) {
                // The reply's content is not kept; reading stops at the marker line or at the end
                // of the stream, and reaching either counts as success.
                if (line.indexOf(PAGE_MARKER) != -1) {
                    break;
                }
            }
            inputReader.close();
            inputReader = null;
            result = "ok";

        } catch (Throwable e) {
            String msg = e.getMessage();
            // The usage text starts with this prefix and is returned as is; other messages get
            // "error: " in front, which reads "error: null" when the exception has no message.
            if (msg != null && msg.startsWith("NexaHomeCmd:")) {
                result = msg;
            } else {
                result = "error: " + msg;
            }
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
// ignore
            }
        }
        return result;
    }

    private void usage() throws Exception {
        throw new Exception("NexaHomeCmd:\n" +
                "Usage:\n" +
                "   java NexaHomeCmd [ options ] [ parameters ]\n" +
                "\n" +
                "Options: [--on device] [--off device]\n" +
                "\n" +
                "Parameters: [device] [url] [xml-file]\n" +
                "\n" +
                "Options:\n" +
                "       --on device\n" +
                "             Turns on device. device should be an integer of the device-id.\n" +
                "\n" +
                "       --off device\n" +
                "             Turns off device. device should be an integer of the device-id.\n" +
                "\n" +
                "Parameters:\n" +
                "       device\n" +
                "             eg. 5\n" +
                "\n" +
                "       url\n" +
                "             eg. http://192.168.0.45:8080/nexahome\n" +
                "\n" +
                "       xml-file\n" +
                "             eg. c:\\apps\\nexahome\\NexaHome.xml"
                );
    }

    public static void main(String argv[]) {
        NexaHomeCmd nexaCmd = new NexaHomeCmd();
        String result = nexaCmd.sendCommand(argv);
        System.out.println(result);
    }
}
