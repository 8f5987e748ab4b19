/*
 * Fills a caller-supplied map from the keyword and value attributes of every param element in an
 * XML document, read from either a file path or an already open stream. Construction only records
 * the source and the map; nothing is read until load is called. load checks the source and the
 * map, opens the file if needed, and then runs a SAX parse with this object as the handler, so
 * startElement writes straight into the shared map. If parsing fails for a file source,
 * backupOriginal copies that file to a .save sibling.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * Reads keyword/value pairs from the param elements of an XML configuration
 * file or stream into a map.
 */
public class XmlConfigReader extends DefaultHandler {

	private static final String LOG_COMPONENT = "utilConfigReader";

	/*
	 * Element Name and Attribute Name/Values for the XML
	 */

	private static final String ELEMENT_PARAM = "param";

	private static final String ATTR_KEYWORD = "keyword";

	private static final String ATTR_VALUE = "value";

	private InputSource inputSource;

	private File configFile;

	private Map<String, String> settings;

	/**
	 * Only stores the path; whether the file exists is checked later in load.
	 */
	public XmlConfigReader(String configFile, Map<String, String> settings) {
		this.settings = settings;
		this.configFile = new File(configFile);
	}

	public XmlConfigReader(InputStream inputStream, Map<String, String> settings) {
		// A null stream leaves inputSource null, so load returns false without logging anything.
		if (inputStream != null) {
			inputSource = new InputSource(inputStream);
		} else {
			inputSource = null;
		}
		this.configFile = null;
		this.settings = settings;
	}

	/**
	 * Stores the keyword and value attributes of each param element in the
	 * settings map.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// Matches on the qualified name only, so a prefixed ns:param is skipped; a repeated
		// keyword overwrites the earlier value, as Map.put does.
		if (qName.equals(ELEMENT_PARAM)) {
			settings.put(attributes.getValue(ATTR_KEYWORD),
					attributes.getValue(ATTR_VALUE));
		}
	}

	/**
	 * Returns true only when a parse runs to its end without throwing; entries put before a
	 * failure stay in the map.
	 */
	public boolean load() {
		boolean loadFiles = false;

		if (configFile != null) {
			if (!configFile.exists()) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_COMPONENT, "load",
							"ERROR: Configuration file (" + configFile + ") does not exist.");
				}
				inputSource = null;
				// Clearing settings as well means a later load on this reader fails the storage
				// check even if the file appears by then.
				settings = null;
			} else if (settings == null) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_COMPONENT, "load",
							"ERROR: Did not pass in proper storage for the configuration file ("
									+ configFile + ").");
				}
				inputSource = null;
			} else {
				try {
					FileInputStream fis = new FileInputStream(configFile);
					inputSource = new InputSource(fis);
				} catch (Exception e) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(LOG_COMPONENT, "load",
								"ERROR: Opening configuration file (" + configFile + ").");
					}
					inputSource = null;
				}
			}
		} else if (settings == null) { // Must have an inputStream with this...
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_COMPONENT, "load",
						"ERROR: Did not pass in proper storage for the stream configuration file.");
			}
			inputSource = null;
		}

		if (inputSource != null) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(LOG_COMPONENT, "load",
						"Parsing XML File: " + (configFile != null ? configFile : "<stream>"));
			}
			// Each load builds a new factory, so the features below are set afresh every time.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs from the configuration
			setFeatureQuietly(spf, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureQuietly(spf, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureQuietly(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			try {
				SAXParser sp = spf.newSAXParser();
				// The parser calls back into startElement for each element, which is how settings
				// gets filled.
				sp.parse(inputSource, this);
				loadFiles = true;
			} catch (SAXException se) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_COMPONENT, "load", "Parser Error -> " + se);
				}
				// Keeps a copy of a file that failed to parse; for a stream source configFile is
				// null, so this does nothing.
				backupOriginal();
			} catch (Throwable t) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_COMPONENT, "load", "A Parse Error Occured");
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(LOG_COMPONENT, "load", t);
				}
				backupOriginal();
			}

			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(LOG_COMPONENT, "load",
						(loadFiles ? "DONE" : "ERROR") + " Parsing XML File: "
								+ (configFile != null ? configFile : "<stream>"));
			}
		}

		return loadFiles;
	}

	/**
	 * A parser that rejects or does not know a feature throws, which is ignored here, so parsing
	 * still goes ahead with that feature at its default.
	 */
	private static void setFeatureQuietly(SAXParserFactory factory, String feature, boolean enabled) {
		try {
			factory.setFeature(feature, enabled);
		} catch (Exception e) {
			// Feature not supported by this parser; keep its default
		}
	}

	public void backupOriginal() {
		if (configFile != null) {
			try {
				FileUtils fu = new FileUtils();
				// The copy goes to the canonical path plus .save, for example conf/app.xml becomes
				// conf/app.xml.save in the same folder, replacing the previous backup if copyFile
				// overwrites.
				fu.copyFile(configFile.getCanonicalPath(), configFile.getCanonicalPath() + ".save");
			} catch (IOException ioe) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_COMPONENT, "saveOriginal",
							"ERROR: Cannot copy file (" + configFile.getName() + ") to .save");
				}
			}
		}
	}
}
