/*
 * Formats each log record as its raw message text alone, ignoring level, time and parameters.
 */
package unnamed;

import java.util.logging.LogRecord;

/**
 * ProtocolAnalyzerFormatter - writes the raw log message.
 */
public final class ProtocolAnalyzerFormatter extends BaseFormatter {
    //------------------------------------------------------------------------------
    // MEMBER VARIABLES
    //------------------------------------------------------------------------------
    private static final String FORMATTER_NAME = "loggingProtocolAnalyzerFormatter";

    public ProtocolAnalyzerFormatter() {
        super(false, "{0}", "");
        headerEnabled = false;
    }

    //------------------------------------
    // Public Methods
    //------------------------------------
    public String format(LogRecord record) {
        // Uses getMessage() rather than formatMessage(), so {0}-style parameters stay unfilled, no
        // line ending is added, and a null message returns null.
        return record.getMessage();
    }
}
