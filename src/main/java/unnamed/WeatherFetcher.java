/*
 * Scrapes an HTML weather page line by line for a radiation value, a temperature value and an hour
 * stamp, then keeps the stamp only if it matches the current or previous hour. With no arguments
 * it prints both values. With arguments, a valid stamp lets the first "-t" or "-l" argument choose
 * which value to return. runCli prints any non-null result.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class WeatherFetcher
{
	public WeatherFetcher()
	{
	}

	private static final String klRowStartTag = "<td colspan=3>kl";
	private static final String graderTag = "(grader)";
	private static final String radiationUnitTag = "W/m<sup>2</sup>";
	private static final String klRowPrefixTag = klRowStartTag + " ";
	private static final String rightCellStartTag = "<td align=\"right\">";
	private static final String rightCellStartTagAlt = "<td align=\"right\">";
	private static final String cellEndTag = "</td>";

	public String fetchWeather(String[] args)
	{
		InputStream in = null;
		String line = null;
		String radiation = null;
		String temperature = null;
		String klString = null;
		try
		{
			URL weatherUrl = new URL("http://slb.nu/nu_City.shtml");
			URLConnection uconn = weatherUrl.openConnection();
			uconn.setRequestProperty("Accept-Language", "en-us,sv;q=0.5");
			uconn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
			uconn.setAllowUserInteraction(false);
			in = uconn.getInputStream();
			// The reader decodes with the platform default charset.
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			line = "";
			// Empty lines are skipped, and one line may match several tags. A later match
			// overwrites an earlier value.
			while (line != null)
			{
				line = r.readLine();
				if (line != null && line.length() != 0)
				{
					if (line.indexOf(radiationUnitTag) != -1)
					{
						int firstTagIndex = line.indexOf(rightCellStartTag);
						if (firstTagIndex != -1)
						{
							// Searching from just after the cell start makes sure the "</td>"
							// found closes that cell; the trimmed text between them is the value.
							int endTagIndex = line.indexOf(cellEndTag, firstTagIndex+1);
							if (endTagIndex != -1)
								radiation = line.substring(firstTagIndex+rightCellStartTag.length(), endTagIndex).trim();
						}
					}
					if (line.indexOf(klRowStartTag) != -1)
					{
						int firstTagIndex = line.indexOf(klRowPrefixTag);
						if (firstTagIndex != -1)
						{
							int endTagIndex = line.indexOf(cellEndTag, firstTagIndex+1);
							if (endTagIndex != -1)
							{
								// Three more characters after the prefix and one before "</td>"
								// are cut off, leaving only the hour stamp.
								klString = line.substring(firstTagIndex+klRowPrefixTag.length()+3, endTagIndex-1).trim();
							}
						}
					}
					if (line.indexOf(graderTag) != -1)
					{
						int firstTagIndex = line.indexOf(rightCellStartTagAlt);
						if (firstTagIndex != -1)
						{
							int endTagIndex = line.indexOf(cellEndTag, firstTagIndex+1);
							if (endTagIndex != -1)
							{
								temperature = line.substring(firstTagIndex+rightCellStartTagAlt.length(), endTagIndex).trim();
							}
						}
					}
				}
			}
			// check time
			if (klString != null)
			{
				// keep the hour stamp only if it matches the current or the previous hour
				if (klString.length() != 2)
					klString = "0"+klString;
				// Both sides are padded to two digits so they compare as strings, e.g. stamp "7"
				// and hour 7 both become "07".
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				String hs = ""+hour;
				if (hs.length() != 2)
					hs = "0"+hs;
				if (!hs.equals(klString))
				{
					// hour not matching, test -1 hour
					cal.add(Calendar.HOUR_OF_DAY, -1);
					// Calendar wraps past midnight, so at hour 0 the previous hour is 23 and a
					// stamp "23" is still accepted.
					hour = cal.get(Calendar.HOUR_OF_DAY);
					hs = ""+hour;
					if (hs.length() != 2)
						hs = "0"+hs;
					if (!hs.equals(klString))
						klString = null; // no valid data
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// Any failure discards the stamp, so flagged requests return null even if some values
			// were read.
			klString = null; // no valid data
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// With no arguments the values print even when the stamp was rejected, and the method
		// returns null.
		if (args.length == 0)
		{
			// default output
			System.out.println(temperature+" grader, "+radiation+" W/kvm");
		}
		else if (klString != null)
		{
			// Arguments are checked in order, and the first one starting with "-t" or "-l"
			// decides. If none matches, the method returns null.
			for (int i = 0 ; i < args.length ; i++)
			{
				if (args[i].startsWith("-t"))
					return temperature;
				if (args[i].startsWith("-l"))
					return radiation;
			}
		}
		return null;
	}

	public static void runCli(String[] args)
	{
		WeatherFetcher wi = new WeatherFetcher();
		String value = wi.fetchWeather(args);
		if (value != null)
			System.out.println(value);
	}

	public static void main(String[] args)
	{
		runCli(args);
	}
}
