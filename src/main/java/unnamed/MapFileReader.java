package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import wc.utils.logging.logging;

/**
 * Loads a map of names to values from an XML file in the properties format
 * (&lt;properties&gt;&lt;entry key="name"&gt;value&lt;/entry&gt;...&lt;/properties&gt;).
 */
public class MapFileReader
{
	private static final String logName = "utilMapFileReader";
	private final String path;
	private final Map<String, String> map;

	public MapFileReader(String path, Map<String, String> map)
	{
		this.path = path;
		this.map = map;
	}

	/** Adds every entry of the file to the map; false when the file can't be read. */
	public boolean load()
	{
		// Entries are read into a separate Properties first, so a file that fails to load leaves
		// the map unchanged.
		Properties entries = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			entries.loadFromXML(in);
		}
		catch (Exception e)
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, "load", "ERROR: unable to read (" + path + "): " + e);
			return false;
		}
		for (String name : entries.stringPropertyNames())
		{
			// Keys already in the caller's map are overwritten by the file's values; other keys
			// are kept.
			map.put(name, entries.getProperty(name));
		}
		return true;
	}
}
