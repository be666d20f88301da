/*
 * Builds a scrollable Swing form of program settings: location, external executable and its on/off
 * parameters, web server host, port and password, sunlight offset, modes, and saved window
 * geometry. Getters normalise what the user typed; unparsable coordinates or ports come back as
 * "", and an unparsable offset falls back to its default. A newly typed password is returned as a
 * CRC32 checksum. Window width, height and four divider positions share one read-only text field,
 * packed as a comma-separated key=value list that getSettingValue reads and withSettingValue
 * rewrites. Listeners tie controls together: choosing a city fills latitude and longitude from
 * CityDatabase, and Enter in a coordinate field resets the city choice. Enter in the modes field
 * notifies the EventSink, and the Use Current button copies the window's live bounds and divider
 * positions into the size field.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SettingsPanel extends JPanel implements PropertyChangeListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * First combo entry, meaning "no city"; getCity and setCityCombo translate it to and from the
	 * empty string.
	 */
	private static final String CITY_PLACEHOLDER = "Klick here to select one city or enter the location manually";
	/**
	 * Keys of the entries packed into windowSizeField. Each ends in "=" so that a prefix match on
	 * the key also consumes the separator.
	 */
	private static final String WIDTH_KEY = "width=";
	private static final String HEIGHT_KEY = "height=";
	/**
	 * Indexed by the index passed to setDivider and getDivider, so only 0 to 2 are valid; 0 is the
	 * "upper=" entry.
	 */
	private static final String[] DIVIDER_KEYS =  { "upper=", "divider1=", "divider2=" };
	private static final String LOWER_KEY = "lower=";
	public static final String DEFAULT_OFFSET = "30";
	public static final String DEFAULT_MODES = "Home, Away";
	private JComboBox			cityCombo;
	private JTextField			latitudeField;
	private JTextField			longitudeField;
	private JTextField			executableField;
	private JTextField			paramOnField;
	private JTextField			paramOffField;
	private JTextField			webHostField;
	private JTextField			webPortField;
	private JPasswordField		webPasswordField;
	private JTextField			sunlightOffsetField;
	private JTextField			modesField;
	private JTextField			windowSizeField;
	private JButton useCurrentButton;
	private EventSink mainWindow;
	private CityDatabase cityDatabase;
	
	public SettingsPanel(final EventSink mainWindow)
	{
		this.mainWindow = mainWindow;
		setDoubleBuffered (true);
		
		setLayout (new BorderLayout());
		
		// Must exist before buildUi runs, because buildUi reads its city list to fill the combo.
		cityDatabase = new CityDatabase();
		
		buildUi();
	}
	
	private void buildUi()
	{
		JPanel outerPanel = new JPanel();
		// Zero rows with two columns lets the grid grow row by row, one label and one field per
		// row.
		JPanel northPanel = new JPanel(new GridLayout(0, 2));
		
		JLabel cityLabel = new JLabel ("City:");
		JLabel latitudeLabel = new JLabel ("Latitud:");
		JLabel longitudeLabel = new JLabel ("Longitud:");
		JLabel executableLabel = new JLabel ("Executable: (*.exe, *.dll, *.bat, *.sh, ...)");
		JLabel paramOnLabel = new JLabel ("Parameter On:");
		JLabel paramOffLabel = new JLabel ("Parameter Off:");
		String ipAddress = null;
		
		try
		{
			// The local address only fills the example URLs in the labels below; if the lookup
			// fails, a fixed hint text is shown instead.
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch(Exception e)
		{
			ipAddress = "your.ip.address";
		}

		JLabel webHostLabel = new JLabel ("Web Server Host: (eg. " + ipAddress + ")");
		JLabel webPortLabel = new JLabel ("Web Server Port: (eg. 8080 --> http://" + ipAddress + ":8080/nexahome)");
		JLabel webPasswordLabel = new JLabel ("Web Server Password: (eg. secret --> http://" + ipAddress + ":8080/nexahome?psw=secret)");
		JLabel sunlightOffsetLabel = new JLabel("Sunlight offset (minutes):");
		JLabel modesLabel = new JLabel("Modes:");
		JLabel windowSizeLabel = new JLabel("Preferred Window Size:");
		
		latitudeField = new JTextField();
		// The coordinate fields react both to Enter (action) and to "value" property changes;
		// either one resets the city combo.
		latitudeField.addPropertyChangeListener("value", this);
		latitudeField.addActionListener(this);
		longitudeField = new JTextField();
		longitudeField.addPropertyChangeListener("value", this);
		longitudeField.addActionListener(this);
		cityCombo = new JComboBox<>();
		cityCombo.addActionListener(this);
		cityCombo.addItem(CITY_PLACEHOLDER);
		// The city list holds pairs of entries; only every second one is a city name
		String[] cities = cityDatabase.getCities();
		// With a step of 2 the odd indexes are skipped; for example, a 6-entry array adds indexes
		// 0, 2 and 4.
		for (int i = 0; i < cities.length; i = i + 2)
			cityCombo.addItem(cities[i]);
		executableField = new JTextField ();
		executableField.setColumns(40);
		executableField.addPropertyChangeListener("value", this);
		paramOnField = new JTextField ();
		paramOnField.addPropertyChangeListener("value", this);
		paramOffField = new JTextField ();
		paramOffField.addPropertyChangeListener("value", this);
		webHostField = new JTextField();
		webHostField.addPropertyChangeListener("value", this);
		webPortField = new JTextField();
		webPortField.addPropertyChangeListener("value", this);
		webPasswordField = new JPasswordField();
		webPasswordField.addPropertyChangeListener("value", this);
		sunlightOffsetField = new JTextField();
		sunlightOffsetField.addPropertyChangeListener("value", this);
		modesField = new JTextField();
		modesField.addPropertyChangeListener("value", this);
		modesField.addActionListener(this);
		windowSizeField = new JTextField();
		// Not editable, so its key=value list changes only through the setters below and the Use
		// Current button.
		windowSizeField.setEditable(false);
		useCurrentButton = new JButton("Use Current...");
		useCurrentButton.addActionListener(this);
		
		
		northPanel.add (cityLabel);
		northPanel.add (cityCombo);
		northPanel.add (latitudeLabel);
		northPanel.add (latitudeField);
		northPanel.add (longitudeLabel);
		northPanel.add (longitudeField);
		northPanel.add (executableLabel);
		northPanel.add (executableField);
		northPanel.add (paramOnLabel);
		northPanel.add (paramOnField);
		northPanel.add (paramOffLabel);
		northPanel.add (paramOffField);
		northPanel.add (webHostLabel);
		northPanel.add (webHostField);
		northPanel.add (webPortLabel);
		northPanel.add (webPortField);
		northPanel.add (webPasswordLabel);
		northPanel.add (webPasswordField);
		northPanel.add (sunlightOffsetLabel);
		northPanel.add (sunlightOffsetField);
		northPanel.add (modesLabel);
		northPanel.add (modesField);
		northPanel.add (windowSizeLabel);
		northPanel.add (windowSizeField);
		// The empty label fills the left column, so the button lines up under the fields.
		northPanel.add(new JLabel(""));
		northPanel.add (useCurrentButton);
		outerPanel.add (northPanel, BorderLayout.CENTER);
		JScrollPane scrollWrapper = new JScrollPane (outerPanel);
		
		scrollWrapper.getVerticalScrollBar().setUnitIncrement(15);
		scrollWrapper.setWheelScrollingEnabled(true);
		scrollWrapper.getViewport().add(outerPanel);
		add (scrollWrapper, BorderLayout.CENTER);
		
	}
	
	public String getCity()
	{
		String city = (String)cityCombo.getSelectedItem();
		
		// The placeholder maps back to "", so callers never see the prompt text as a city name.
		if (city.equals(CITY_PLACEHOLDER))
			city = "";
		
		return city;
	}
	
	public void setCityCombo(final String city)
	{
		String newCity = city;
		
		// An empty city selects the placeholder prompt rather than a blank entry.
		if (newCity.equals(""))
			newCity = CITY_PLACEHOLDER;
		
		cityCombo.setSelectedItem(newCity);
	}
	
	public String getLatitude()
	{
		// Accepts a decimal comma: "59,33" becomes "59.33". Text that still won't parse, including
		// an empty field, comes back as "".
		String latitude = latitudeField.getText().replace(',', '.');
		try
		{
			Double.parseDouble(latitude);
		}
		catch(NumberFormatException nfe)
		{
			latitude = "";
		}
				
		return latitude;
	}
	
	public void setLatitude(final String latitude)
	{
		latitudeField.setText (latitude);
	}
	
	public String getLongitude()
	{
		String longitude = longitudeField.getText().replace(',', '.');
		try
		{
			Double.parseDouble(longitude);
		}
		catch(NumberFormatException nfe)
		{
			longitude = "";
		}
		return longitude;
	}
	
	public void setLongitude(final String longitude)
	{
		longitudeField.setText (longitude);
	}
	
	public String getExecutable()
	{
		return executableField.getText ();
	}
	
	public void setExecutable(final String code)
	{
		executableField.setText (code);
	}
	
	public String getParamOn()
	{
		return paramOnField.getText ();
	}
	
	public void setParamOn(final String code)
	{
		paramOnField.setText (code);
	}
	
	public String getParamOff()
	{
		return paramOffField.getText ();
	}
	
	public void setParamOff(final String code)
	{
		paramOffField.setText (code);
	}
	
	public String getWebHost()
	{
		return webHostField.getText ();
	}
	
	public void setWebHost(final String host)
	{
		webHostField.setText (host);
	}
	
	public String getWebPort()
	{
		String port = webPortField.getText ();
		
		try
		{
			// Only text that parses as an int is kept: "80a" and "" both give "". The range is not
			// checked, so "99999" is returned as is.
			Integer.parseInt(port);
		}
		catch(NumberFormatException nfe)
		{
			port = "";
		}
		
		return port;
	}
	
	public void setWebPort(final String port)
	{
		webPortField.setText (port);
	}

	public String getWebPassword()
	{
		String password = new String(webPasswordField.getPassword());

		// A value wrapped in <psw> tags is an already stored checksum; newly typed text is turned into one
		if (password.startsWith("<psw>") && password.endsWith("</psw>"))
			password = password.substring("<psw>".length(), password.length() - "</psw>".length());
		else if (password.length () != 0)
		{
			CRC32 crc = new CRC32();
			
			// getBytes uses the platform default charset, and getValue gives the CRC as an
			// unsigned 32-bit number, so the result is a decimal string from 0 to 4294967295.
			crc.update(password.getBytes());
			password = "" + crc.getValue();
		}
		
		return password;
	}

	public void setWebPassword(final String password)
	{
		// A stored checksum is wrapped in <psw> tags so that the next getWebPassword strips the
		// tags and returns it unchanged instead of hashing the checksum again. Null or empty
		// clears the field.
		webPasswordField.setText(password == null || password.length() == 0 ? "" : "<psw>" + password + "</psw>");
	}
	
	public Integer getSunlightOffset()
	{
		Integer offset = 0;
		
		try
		{
			offset = Integer.parseInt(sunlightOffsetField.getText().trim());
		}
		catch (NumberFormatException nfe)
		{
			// An unparsable field is also rewritten to DEFAULT_OFFSET, so this getter can change
			// the shown text. For example, "abc" sets the field to "30" and returns 30.
			setSunlightOffset(DEFAULT_OFFSET);
			
			offset = Integer.parseInt(DEFAULT_OFFSET);
		}
		
		return offset;
	}
	
	public void setSunlightOffset(final String offset)
	{
		// offset must not be null. Text that is not an integer, including blank text, becomes
		// DEFAULT_OFFSET: " 45 " gives "45" and "x" gives "30".
		String newOffset = offset.trim();
		
		try
		{
			Integer.parseInt(newOffset);
		}
		catch (NumberFormatException nfe)
		{
			newOffset = DEFAULT_OFFSET;
		}
		
		sunlightOffsetField.setText(newOffset.length() == 0 ? DEFAULT_OFFSET : newOffset);
	}
	
	public String getModes()
	{
		return modesField.getText().trim();
	}
	
	public void setModes(final String modes)
	{
		// Blank input restores DEFAULT_MODES. Other text is stored untrimmed and is trimmed only
		// when getModes reads it.
		modesField.setText(modes.trim().length() == 0 ? DEFAULT_MODES : modes);
	}
	
	public void setWindowWidth(final String windowWidth)
	{
		// Width, height and the divider positions share one field; each setter replaces only its
		// own key=value entry and keeps the rest.
		String windowSize = withSettingValue(WIDTH_KEY, windowWidth, windowSizeField.getText());
		
		windowSizeField.setText(windowSize);		
	}
	
	public String getWindowWidth()
	{
		return getSettingValue(WIDTH_KEY, windowSizeField.getText());
	}
	
	public void setWindowHeight(final String windowHeight)
	{
		String windowSize = withSettingValue(HEIGHT_KEY, windowHeight, windowSizeField.getText());
		
		windowSizeField.setText(windowSize);		
	}
	
	public String getWindowHeight()
	{
		return getSettingValue(HEIGHT_KEY, windowSizeField.getText());
	}
	
	public void setUpperDivider(final String dividerLocation)
	{
		setDivider(0, dividerLocation);
	}
	
	public void setDivider(int index, final String dividerLocation)
	{
		// Rewrites the DIVIDER_KEYS entry chosen by index. Index 0 is the same entry
		// setUpperDivider writes, and indexes outside 0 to 2 throw ArrayIndexOutOfBoundsException.
		String windowSize = withSettingValue(DIVIDER_KEYS[index], dividerLocation, windowSizeField.getText());
		
		windowSizeField.setText(windowSize);		
	}
	
	public String getUpperDivider()
	{
		return getDivider(0);
	}
	
	public String getDivider(int index)
	{
		return getSettingValue(DIVIDER_KEYS[index], windowSizeField.getText());
	}
	
	public void setLowerDivider(final String dividerLocation)
	{
		// The lower divider uses its own key, "lower=", apart from the three indexed divider keys.
		String windowSize = withSettingValue(LOWER_KEY, dividerLocation, windowSizeField.getText());
		
		windowSizeField.setText(windowSize);		
	}
	
	public String getLowerDivider()
	{
		return getSettingValue(LOWER_KEY, windowSizeField.getText());
	}
	
	// Looks up "key=value" in a comma separated list; without a match the whole list is returned
	private String getSettingValue(final String key, final String windowSize)
	{
		// Tokens split at every single comma or space, and the first token starting with key wins.
		// For example, "height=" in "width=800, height=600" gives "600". An empty list gives "".
		String value = windowSize;
		
		if (value.length() != 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(windowSize, ", ");
			
			while (tokenizer.hasMoreTokens())
			{
				final String item = tokenizer.nextToken();
				
				if (item.startsWith(key))
				{
					value = item.substring(key.length());
					
					break;
				}
			}
		}
		else
			value = "";
		
		return value;
	}

	// Replaces or appends "key=value" in a comma separated list; an empty value leaves the list unchanged
	private String withSettingValue(final String key, final String value, final String windowSize)
	{
		String newWindowSize = windowSize;
		
		if (value.length() != 0)
		{
			// Copies every entry except those for key, then appends the new entry last. For
			// example, "height=600, width=640" with width 800 becomes "height=600, width=800".
			StringBuffer buffer = new StringBuffer();
			StringTokenizer tokenizer = new StringTokenizer(windowSize, ", ");
			
			while (tokenizer.hasMoreTokens())
			{
				final String item = tokenizer.nextToken();
				
				if (!item.startsWith(key))
				{
					buffer.append(item);
					buffer.append(", ");
				}
			}
			
			buffer.append(key);
			buffer.append(value);
			buffer.append(", ");
			
			newWindowSize = buffer.toString(); 
		}
		
		// Drops the trailing separator the loop leaves behind. This also runs when value is empty,
		// which otherwise leaves the list unchanged.
		if (newWindowSize.endsWith(", "))
			newWindowSize = newWindowSize.substring(0, newWindowSize.length() - 2);
		
		return newWindowSize;
	}	
	
	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		Object object = event.getSource ();
		
		// A new value for either coordinate means it may no longer match the chosen city, so the
		// combo goes back to the placeholder.
		if (object == latitudeField || object == longitudeField)
			cityCombo.setSelectedItem(CITY_PLACEHOLDER);
	}
	
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		Object object = event.getSource ();
		
		if (object == cityCombo)
		{
			String city = (String)cityCombo.getSelectedItem();
			
			// Picking a city copies its coordinates into the fields. setText fires no action
			// event, so this does not loop back into the latitude/longitude branch.
			if (!city.equals(CITY_PLACEHOLDER))
			{
				setLatitude(cityDatabase.getLatitude(city));
				setLongitude(cityDatabase.getLongitude(city));
			}
		}
		else if (object == latitudeField || object == longitudeField)
		{
			// Any action the combo fires in response lands in the branch above and stops at the
			// placeholder check.
			cityCombo.setSelectedItem(CITY_PLACEHOLDER);
		}
		else if (object == modesField)
			mainWindow.modesUpdated();
		else if (object == useCurrentButton)
		{
			final Rectangle bounds = mainWindow.getBounds();
			
			setWindowWidth("" + bounds.width);
			setWindowHeight("" + bounds.height);
			
			final JSplitPane upperSplitPane = mainWindow.getSplitPane(1);
			final JSplitPane leftSplitPane = mainWindow.getSplitPane(2);
			final int upperDivider = upperSplitPane.getDividerLocation();
			// The maximum divider location is the lowest point the upper pane's divider can reach,
			// and the gap between it and the current location is stored as the lower panel's size.
			// For example, 700 - 500 = 200 gives lower=200.
			final int lowerDivider = upperSplitPane.getMaximumDividerLocation();
			// Requires the split pane to use a BasicSplitPaneUI. A gap equal to the divider's own
			// height also counts as collapsed: with a 10-pixel divider at 690 of 700, the gap of
			// 10 stores lower=0.
			final int dividerSize = ((BasicSplitPaneUI)upperSplitPane.getUI()).getDivider().getHeight();
			final int dividerDifference = lowerDivider - upperDivider;
			boolean isEventPanelCollapsed = (dividerDifference == 0 || dividerDifference == dividerSize);
			
			// The "upper=" entry takes its position from split pane 2, not from the pane measured
			// above.
			setUpperDivider("" + leftSplitPane.getDividerLocation());
			setLowerDivider("" + (isEventPanelCollapsed ? 0 : dividerDifference));
		}
	}	

}
