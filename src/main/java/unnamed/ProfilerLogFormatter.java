package unnamed;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * formats profiler log records as colored html lines
 */
public class ProfilerLogFormatter extends Formatter {
	
	/**
	 * formatter name
	 * <code>loggingProxyProfilerFormatter</code>
	 */
    private static final String FORMATTER_NAME = "loggingProxyProfilerFormatter";
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * get the head prefix
     * 
     * @param handler
     * @return head
     */
    public String getHead(Handler handler) {
        
        // for html content
        StringBuilder header = new StringBuilder();
        header.append("\n<html><head><title>... profiler log ...</title>");
        header.append("</head><style>body{color:black;background-color:white;}");
        header.append("pre{font-size:10px;}</style><body><pre><b>Profiler 2.0 Log</b>\n");
        return header.toString();
        
    } // end of getHead
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * get the tail suffix
     * 
     * @param handler
     * @return tail
     */
    public String getTail(Handler handler) {
        
        // for html content
        StringBuilder tail = new StringBuilder();
        tail.append("</pre></body></html>\n");
        return tail.toString();
        
    } // end of getTail
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * formats the logRecord
     * 
     * @param logRecord (LogRecord)
     * @return formatted message
     */
    public String format(LogRecord logRecord) {
        
        // log message
        StringBuffer logBuff = new StringBuffer();

        // place the correct severity HTML color tag
        if (logRecord.getLevel() == Level.SEVERE) {
            logBuff.append("<font color=\"red\">");
        } else if (logRecord.getLevel() == Level.WARNING) {
            logBuff.append("<font color=\"#339933\">"); // green
        } else if (logRecord.getLevel() == Level.FINER) {
            logBuff.append("<font color=\"#339933\">"); // green
        } else if (logRecord.getLevel() == Level.CONFIG) {
            logBuff.append("<font color=\"#9900FF\">"); // purple
        }
        
        // format message record for the specified thread
        logBuff.append(escapeHtml(Thread.currentThread().getName()));
        logBuff.append("@");
        logBuff.append(DateUtil.formatIsoDateTime(logRecord.getMillis()));
        logBuff.append("->");
        logBuff.append(escapeHtml(formatMessage(logRecord))); 

        // check for html style
        if (logRecord.getLevel() == Level.SEVERE || logRecord.getLevel() == Level.WARNING || 
        		logRecord.getLevel() == Level.FINER || logRecord.getLevel() == Level.CONFIG) {
            logBuff.append("</font>");
        }
        logBuff.append("\n");
        return logBuff.toString();
    } // end of format

    ////////////////////////////////////////////////////////////////////////////
    /**
     * escapes the html special characters of the logged text
     * 
     * @param text (String)
     * @return escaped text
     */
    private static String escapeHtml(String text) {
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    } // end of escapeHtml
    
} // end of class
