package unnamed;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * <PRE>
 * INPUT    : none
 * PROCEDURE: handler that defines the callbacks error, fatalError and warning
 * OUTPUT   : none
 * RETURNS  : N/A
 * </PRE>
 */
public class ImportDataErrorHandler extends DefaultHandler {
    private static final String LOG_TAG = "importDataErrorHandler";
    private final static long ERROR_LIMIT_MILLIS = 250;
    private static long errorCount = 0;
    private String sourceName = null;
    private String targetName = null;
    private RequestTimer progressTracker = null;
    /**
     * Fatal errors whose text ends with one of these messages are treated as the end of reading
     * rather than logged as errors.
     */
    private final static ArrayList IGNORED_MESSAGES = new ArrayList();

    static {
        IGNORED_MESSAGES.add("XML document structures must start and end within the same entity.");
        IGNORED_MESSAGES.add("an end tag is missing.");
    }

    public ImportDataErrorHandler() {
    }

    /**
     * <PRE>
     * INPUT    : parseException - an object of type SAXParseException
     * PROCEDURE: call logging conduit to log diagnostic info
     * OUTPUT   : none
     * RETURNS  : N/A
     * </PRE>
     */
    @Override
    public void error(SAXParseException parseException) {
        String LOG_METHOD_NAME = "error";

        if (logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_TAG, LOG_METHOD_NAME, "ERROR:currentXmlFile("
                    + getSourceName() + "->" + getTargetName() + ")");

        if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_TAG, LOG_METHOD_NAME, parseException);
    }

    /**
     * <PRE>
     * INPUT    : parseException - an object of type SAXParseException
     * PROCEDURE: log the error unless it is in the ignore list, in which case the
     *            completed reading is logged
     * OUTPUT   : N/A
     * RETURNS  : N/A
     * </PRE>
     */
    @Override
    public void fatalError(SAXParseException parseException) {
        // DefaultHandler.fatalError would throw here. This override only logs, and error and
        // warning do not throw either.
        if (!isIgnorable(parseException)) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_TAG, "fatalError", "ERROR:currentXmlFile("
                        + getSourceName() + "->" + getTargetName() + ")");

            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(LOG_TAG, "fatalError", parseException);
        }
        else {
            // The completion message needs the progress tracker. Without one, nothing is logged
            // for an ignorable error.
            if (getProgressTracker() != null) {
                if (logging.getInstance().pmedReady())
                    logging.getInstance().pmed(LOG_TAG, "fatalError", "Completed reading xml file("
                            + getSourceName() + "->" + getTargetName() + ") in "
                            + progressTracker.describe());
            }
        }
    }

    /**
     * <PRE>
     * INPUT    : parseException - an object of type SAXParseException
     * PROCEDURE: call logging conduit to log diagnostic info
     * OUTPUT   : none
     * RETURNS  : N/A
     * </PRE>
     */
    @Override
    public void warning(SAXParseException parseException) {
        String LOG_METHOD_NAME = "warning";

        // Warnings are logged at error level, with the same message that errors use.
        if (logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_TAG, LOG_METHOD_NAME, "ERROR:currentXmlFile("
                    + getSourceName() + "->" + getTargetName() + ")");

        if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_TAG, LOG_METHOD_NAME, parseException);
    }

    /**
     * 
     * <PRE>
     * INPUT    : parseException - an object of type SAXParseException
     * PROCEDURE: determine if the failure message ends with one of the ignored messages
     * OUTPUT   : none
     * RETURNS  : true if the failure type is in our ignore list
     * </PRE>
     * 
     * @param parseException SAXParseException
     */
    public boolean isIgnorable(SAXParseException parseException) {
        boolean isIgnorable = false;

        for (int i = 0; i < IGNORED_MESSAGES.size(); i++)
            if (parseException.toString().endsWith((String) IGNORED_MESSAGES.get(i))) {
                isIgnorable = true;
                break;
            }

        return isIgnorable;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public String getTargetName() {
        return this.targetName;
    }

    public RequestTimer getProgressTracker() {
        return this.progressTracker;
    }

    /*
     * setters
     */
    public void setSourceName(String newSourceName) {
        this.sourceName = newSourceName;
    }

    public void setTargetName(String newTargetName) {
        this.targetName = newTargetName;
    }

    public void setProgressTracker(RequestTimer newProgressTracker) {
        this.progressTracker = newProgressTracker;
    }
}
