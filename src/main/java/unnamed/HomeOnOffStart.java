/*
 * Entry point for the application: main checks the running Java version string, turns on a debug
 * logger when the first argument is "-d", then builds the frame from all arguments and calls
 * start, printing the stack trace of any configuration or I/O failure.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeOnOffStart extends AppFrame
{
	private static final long serialVersionUID = 1L;

	protected static final String CURRENT_VERSION = "0.9.2";

	public HomeOnOffStart(String[] args)
	{
		super(args);
	}
	
	// main
	
	public static void main(String[] args)
	{
		if (System.getProperty("java.version").compareTo("1.4.0") < 0)
		{
			System.out.println("You need java version 1.5 or higher!");
			return;
		}
		if (args.length != 0 && args[0].equals("-d"))
			new DebugLogger("NexaHome", "DEBUG { ", " } DEBUG");
		try
		{
			HomeOnOffStart ho = new HomeOnOffStart(args);
			ho.start();
		}
		catch (ConfigException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
