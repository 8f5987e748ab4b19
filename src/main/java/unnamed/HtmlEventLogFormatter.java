/*
 * Formats java.util.logging records as HTML event-log lines. getHead writes the page header once,
 * with a title, a style block and an open pre block. format turns each record into a timestamp,
 * two record parameters and the message, wrapped in red font tags when the level is SEVERE.
 * getTail adds nothing.
 */
package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.utils.utilProperties;

public class HtmlEventLogFormatter extends Formatter {

    private static final String LOG_NAME = "loggingEventLogFormatter";
    /**
     * Placeholder 0 gets the timestamp text, 1 and 2 the record's first two parameters, and 3 the
     * message.
     */
    private static final String FORMAT_PATTERN = "{0} +0000] {1} {2} {3}";

    public HtmlEventLogFormatter() {}  // Constructor

    @Override
    public String getHead(Handler handler) {
        return new StringBuilder("")
                .append("\n")
                .append("<html>")
                .append("<head>")
                .append("<title>")
                .append("...").append(" ").append("event log").append(" ").append("...")
                .append("</title>")
                .append("</head>")
                .append("<style>")
                .append("body{color:black;background-color:white;}")
                .append("pre{font-size:10px;}")
                .append("</style>")
                .append("<body>")
                .append("<pre>")
                .append("<b>")
                .append("Event Log")
                .append("</b>")
                .append("\n").toString();
    } // end getHead()


    @Override
    public String getTail(Handler handler) {
        return "";
    } // end getTail()


    @Override
    public String format(LogRecord record) {
        StringBuffer buff   = new StringBuffer();
        Object[]     params = new Object[4];
        params[0] = DateUtil.formatApacheLog(record.getMillis());
        // Each record must carry at least two parameters; a null parameter array, or one with
        // fewer than two entries, throws here.
        params[1] = record.getParameters()[0];
        params[2] = record.getParameters()[1];
        params[3] = record.getMessage();

        // Level is compared by identity, so only the SEVERE constant gets the red wrapper; the
        // closing tag below uses the same test, so the tags always pair.
        if (record.getLevel() == Level.SEVERE) {
            buff.append("<font color=\"red\">");
        }

        buff.append(utilProperties.format(FORMAT_PATTERN, params));

        if (record.getLevel() == Level.SEVERE) {
            buff.append("</font>");
        }

        /// All lines need to be terminated by newline.
        if (!buff.toString().endsWith("\n")) {
            buff.append("\n");
        }

        return buff.toString();
    } // end format()


} // end HtmlEventLogFormatter{}
