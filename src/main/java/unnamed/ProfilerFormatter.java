package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * class ProfilerFormatter
 */
public class ProfilerFormatter extends Formatter {
    //------------------------------------------------------------------------------
    // MEMBER VARIABLES
    //------------------------------------------------------------------------------
    private static final String FORMATTER_NAME = "loggingProfilerFormatter";


    public ProfilerFormatter() {
        super();
    }

    //------------------------------------
    // Public Methods
    //------------------------------------
    /** Return the header string for a set of formatted records. */
    public String getHead(Handler h) {
        return "\n<html><head><title>... profiler log ...</title></head><style>body{color:black;background-color:white;}pre{font-size:10px;}</style><body><pre><b>Profiler 2.0 Log</b>\n";
    }

    /** Return the tail string for a set of formatted records. */
    public String getTail(Handler h) {
        return "</pre></body></html>\n";
    }

    /** Format the given log record and returns the formatted string. */
    public String format(LogRecord record) {
        StringBuffer result = new StringBuffer();
        
        // Check the logging level.
        if(record.getLevel() == Level.SEVERE)
            result.append("<font color=\"red\">");
        else if(record.getLevel() == Level.WARNING)
            result.append("<font color=\"#339933\">");
        else if (record.getLevel() == Level.FINER)
            result.append("<font color=\"#339933\">");
        else if (record.getLevel() == Level.CONFIG)
            result.append("<font color=\"#9900FF\">");
        
        // Append the format of the log.
        result.append(escapeHtml(Thread.currentThread().getName()));
        result.append("@");
        result.append(DateUtil.formatIsoDateTime(record.getMillis()));
        result.append("->");
        result.append(escapeHtml(formatMessage(record)));
        
        // Finish the format.
        if(record.getLevel() == Level.SEVERE || record.getLevel() == Level.WARNING 
           || record.getLevel() == Level.FINER || record.getLevel() == Level.CONFIG)
            result.append("</font>");
        result.append("\n");
        return result.toString();
    }

    // Escapes the HTML special characters of the logged text, so it shows as written in the page.
    private static String escapeHtml(String text) {
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
