package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * This is a singleton registry for holding user customizable settings. It
 * allows you to override config variables in a simple way on a per system basis
 * without having to put into the individual utilConfiguration component class.
 * 
 * The settings are read as key=value lines from customconfiguration.txt; lines
 * starting with # are ignored.
 */
public final class ConfigRegistry {
	private static final String LOG_COMPONENT = "utilCustomConfiguration";
	private static final String FILE_NAME = "customconfiguration.txt";
	private String configPath = "";
	private Map<String, String> settings;

	private static ConfigRegistry instance = new ConfigRegistry(
			utilProductPaths.createDbPath(FILE_NAME));

	public static ConfigRegistry getInstance() {
		return instance;
	}

	// Constructor needs to be private so that no instances can be created
	private ConfigRegistry(String fullInputPath) {
		// Let the user know who is generating the config object
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_COMPONENT, "constructor", "Generating " + LOG_COMPONENT + " instance");
		}
		try {
			setConfigPath(fullInputPath);
			load();
		} catch (Exception e) {
			// Something has happened that would indicate some sort of file I/O error
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_COMPONENT, "constructor",
						"ERROR: Unable to properly initialize " + LOG_COMPONENT);
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOG_COMPONENT, "constructor", e);
			}
		}
	}

	/**
	 * Provides a means to reload the registry during runtime.
	 */
	public synchronized void load() {
		String temp = "";

		FileUtils fu = new FileUtils();
		ConfigFile customConfig = new ConfigFile(getConfigPath());

		if (!fu.openBufferedReader(customConfig)) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_COMPONENT, "init",
						"ERROR:Unable to open custom configuration for reading (" + getConfigPath() + ")");
			}
		} else {
			// A new map takes the place of the old one only after the file opens. If the open
			// fails, the previous settings stay in place, or remain null on the first load.
			settings = Collections.synchronizedMap(new HashMap<String, String>());

			temp = fu.readLine2(customConfig);

			while (temp != null) {
				// A line is skipped when '=' is missing or is the first character, so a line such
				// as "=x" gives no empty key.
				if ((temp != null) && !temp.startsWith("#") && temp.indexOf("=") > 0) {

					// Only the first two '='-separated tokens are read. Whatever follows a second
					// '=' in a value depends on how getTokenIndex splits the line.
					String key = StringUtil.getTokenIndex(temp, "=", 1);
					String value = StringUtil.getTokenIndex(temp, "=", 2);
					if (key == null) {
						key = "";
					} else {
						key = key.trim();
					}

					if (value == null) {
						value = "";
					} else {
						value = value.trim();
					}

					settings.put(key, value);
				}
				temp = fu.readLine2(customConfig);
			}

			fu.closeBufferedReader(customConfig);
		}
	}

	/**
	 * Used for logging
	 * 
	 * @return String value of the configuration file.
	 */
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();

		// Throws NullPointerException if no file was ever loaded, because settings is still null.
		Set entries = settings.entrySet();
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			res.append(entry.getKey());
			res.append("=");
			res.append(entry.getValue());
			res.append("\n");
		}

		return res.toString();
	}

	/**
	 * Allows users to get overridden values. Returns null if one is not found.
	 * 
	 * @param keyName
	 *            the name of the key in cusomization table
	 * @return String value of the key.
	 */
	public String getValue(String keyName) {
		// This marker string is returned only while settings is null. A loaded map gives null for
		// a missing key.
		String temp = "ERROR:you must create a singleton instance first";

		if (settings != null) {
			temp = settings.get(keyName);
		}

		return temp;
	}

	public String getConfigPath() {
		return configPath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

}
