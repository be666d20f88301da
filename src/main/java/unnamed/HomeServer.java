/*
 * Runs an embedded JDK HttpServer that passes every request under one fixed context to a
 * HomeRequestHandler, then works out a URL that clients can use. All configuration lives in static
 * fields. The constructor fills them and decodes icon resources into static byte arrays, and
 * startServer reads them. The constructor must therefore run before startServer for the handler to
 * get a controller, device list, host and password. main sets only the port and starts the server
 * with whatever else the statics hold, and each startServer call draws a new session token and
 * derives the query string from it.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class HomeServer {

    public static String url;
    /**
     * Empty when no password is set, otherwise "?psw=" followed by the session token.
     */
    public static String queryString; 

    public static byte[] onWbmp;
    public static byte[] offWbmp;
    public static byte[] onOffWbmp;
    public static byte[] onPng;
    public static byte[] offPng;
    public static byte[] onOffPng;
    public static byte[] favicon;
    public static byte[] background;
    
    private static EventSink controller;
    private static ArrayList<DeviceTableModel> devices;
    private static String host;
    private static int port;
    private static String password;

    /**
     * Redrawn on every startServer call as the decimal form of a SecureRandom long, so it may
     * start with a minus sign.
     */
    private static String sessionToken;
    
    /**
     * Although this is an instance constructor, it writes only static fields, so a second instance
     * replaces the settings of the first.
     */
    public HomeServer(EventSink controller, 
                      ArrayList<DeviceTableModel> devices,
                      String host,
                      int port,
                      String password) {
        this.controller = controller;
        this.devices = devices;
        this.host = host;
        this.port = port;
        this.password = password;
        
        IconLoader iconLoader = new IconLoader();
        onWbmp = iconLoader.decode(iconLoader.load("on.wbmp"));
        offWbmp = iconLoader.decode(iconLoader.load("off.wbmp"));
        onOffWbmp = iconLoader.decode(iconLoader.load("onoff.wbmp"));
        onPng = iconLoader.decode(iconLoader.load("on.png"));
        offPng = iconLoader.decode(iconLoader.load("off.png"));
        onOffPng = iconLoader.decode(iconLoader.load("onoff.png"));
        favicon = iconLoader.decode(iconLoader.load("favicon32x32.ico"));
        background = iconLoader.decode(iconLoader.load("nexahome_bg4.jpg"));
    }
    
    public static void main(String[] args) throws IOException {
        port = 8008;
        String result = startServer();
        if (result != null) {
            System.out.println(result);
        }
    }
    
    public static String startServer() throws IOException {
        InetSocketAddress addr = new InetSocketAddress(port);
        
        Random random = new SecureRandom();
        sessionToken = "" + random.nextLong();
        
        queryString = (password == null || password.length() == 0 ? "" : "?psw=" + sessionToken);
        
        HttpServer server = null;
        try {
            // Allows a backlog of 10 pending connections. A BindException, such as a port already
            // in use, is returned as its message; any other IOException propagates to the caller.
            server = HttpServer.create(addr, 10);
            server.createContext("/nexahome", new HomeRequestHandler(controller, host, port, password, sessionToken, devices));
            server.start();
        }
        catch (BindException e) {
            return e.getMessage();
        }
        
        if (host == null || host.length() == 0 || host.equals("localhost")) {
            // get local host address if empty or localhost
            try { 
                // If resolution fails the old host is kept, and a blank host then leaves url
                // unset.
                host = InetAddress.getLocalHost().getHostAddress(); 
            }
            catch (Exception ignore) { } 
        }

        if (host != null && host.length() != 0) {
            url  = "";
            if (!host.toLowerCase().startsWith("http")) {
                url += "http://";
            }
            url += host + ":" + port + "/nexahome";
        }
        
        // null signals success; main prints any non-null result.
        return null;
    }

}
