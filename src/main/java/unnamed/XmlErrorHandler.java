package unnamed;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * This class extracts error info from XML parsers for easier debugging.
 * It retains the name of the input XML file; it is up to the creator/caller
 * to manage setting and resetting of the input file name.
 */
public class XmlErrorHandler extends DefaultHandler {
/**
 * Logging tag
 */
private final static String loggerName = "xmlErrorHandler";
  /**
   * Referenced by xml parser during error reporting.
   */
	private String currentXmlFile = null;

	// Endings of error messages that can be ignored.
	private final ArrayList<String> ignorableErrors = new ArrayList<String>();

	/**
	 * Init and add the strings to be used when checking for the errors
	 * that can be ignored.
	 */
	public XmlErrorHandler() {
		// Fatal errors ending with these texts are logged at medium level as the end of the file
		// rather than as errors.
		ignorableErrors.add(
				"XML document structures must start and end within the same entity.");
		ignorableErrors.add("an end tag is missing.");
	}

	@Override
	public void error(SAXParseException e) {
    final String methodName = "error";
    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(loggerName, methodName, "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
    }
    if (logging.getInstance().perrReady()) {
      logging.getInstance().perrStackTrace(loggerName, methodName, e);
    }
	}

	@Override
	public void fatalError(SAXParseException e) {
		// Ignorable fatal errors are treated as the end of the input; no exception is thrown here
		// in either case.
		if (!isIgnorableError(e)) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(loggerName, "fatalError", "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
			}
			if (logging.getInstance().perrReady()) 
						{
				logging.getInstance().perrStackTrace(loggerName,
						"fatalError", e);
			}
		} else {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(loggerName, "fatalError",
						"Completed reading xml file("+this.getCurrentXmlFile()+")");
			}
		}
	}

	@Override
	public void warning(SAXParseException e) {
    final String methodName = "warning";
    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(loggerName, methodName, "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
    }
    if (logging.getInstance().perrReady()) {
      logging.getInstance().perrStackTrace(loggerName, methodName, e);
    }
	}
	/**
	 * Check if this error can be ignored.
	 * 
	 * @param e the parse error
	 * @return true if the error text ends with one of the ignorable messages
	 */
	public boolean isIgnorableError(SAXParseException e) {
		boolean isIgnorable = false;
		for (int i = 0; i < ignorableErrors.size(); i++) {
			if (e.toString().endsWith(ignorableErrors.get(i))) {
				isIgnorable = true;
				break;
			}
		}

		return isIgnorable;

	}

  public String getCurrentXmlFile() {
    return currentXmlFile;
  }

  public void setCurrentXmlFile(String pCurrentXmlFile) {
    currentXmlFile = pCurrentXmlFile;
  }

}
