/*
 * Turns proxy access log records into single text lines by filling a positional pattern, handed to
 * BaseFormatter, with the record's parameters after cleaning up the user, date, size and
 * content-type slots. Records without parameters are passed through as their raw message.
 */
package unnamed;

import java.util.logging.LogRecord;

import wc.utils.utilProperties;

////////////////////////////////////////////////////////////////////////////////
public final class ProxyLogFormatter extends BaseFormatter {

	/**
	* formatter name
	 * <code>loggingProxyFormatter</code>
	 */
	private static final String FORMATTER_NAME = "loggingProxyFormatter";
	
	////////////////////////////////////////////////////////////////////////////
	/**
	 * constructor
	 * 
	 * @param header (boolean)
	 */
	public ProxyLogFormatter(boolean header) {
		// The pattern refers to parameter indexes 0 to 12 but skips 3 and 11, so those slots are
		// carried in the record without being printed.
		super(
			header, 
			"{0} - {1} {2} +000] \"{4} {5} {6}\" {7} {8} {9} {10} \"{12}\"", 
			"format=%Ses->client.ip% - %Req->vars.pauth-user% [%SYSDATE%] \"%Req->reqpb.proxy-request%\" " +
				"%Req->srvhdrs.clf-status% %Req->vars.p2c-cl% %Req->srvhdrs.clf-ct% %Req->vars.wc-rc% " +
				"\"%Req->headers.user-agent%\"\n"							
		);
		super.headerEnabled = header;
	}
	
	////////////////////////////////////////////////////////////////////////////
	/**
	 * format the logRecord
	 * 
	 * @param logRecord (LogRecord)
	 * @return String 
	 */
	public String format(LogRecord logRecord) {
	    
	    // format output	    
		StringBuilder logBuff = new StringBuilder();
		
    	// check for message format
        Object[] logParms = logRecord.getParameters();
        // Only records that carry parameters are treated as access entries; the copy lets slots be
        // replaced without touching the record's own array.
        if (logParms != null) {
            Object[] newParms = new Object[logParms.length];
            System.arraycopy(logParms, 0, newParms, 0, newParms.length);
            // These casts expect slot 1 to be a String, slot 2 a Long and slots 8 and 9 Strings;
            // any other type throws ClassCastException out of format.
            String user = (String) newParms[1];
            Long date = (Long) newParms[2];
            String size = (String) newParms[8];
            String type = (String) newParms[9];
            
            // massage parms to deal with null, etc.
            newParms[1] = (user == null?"-":user.replace(" ", "%20"));
            // The Long timestamp in slot 2 is replaced by its text form for the access log.
            newParms[2] = DateUtil.formatApacheLog(date);
            // A missing or empty size is written as "0", so the size column is never blank.
            newParms[8] = (size == null || (size != null && size.equals(""))?"0":size);
            // A missing content type, or the literal text "null", is written as "-".
            newParms[9] = (type == null || (type != null && type.equals("null"))?"-":type);

            // strip parameters from the content type
            type = (String) newParms[9];
            // Only a ';' after the first character triggers the split, so a type beginning with
            // ';' is left unchanged.
            if (type.indexOf(";") > 0) {
                newParms[9] = StringUtil.getTokenIndex(type, ";", 1);
            }

            // format the record
            logBuff.append(utilProperties.format(super.prefix, newParms));
            // Only the pattern path adds a newline; the raw-message path below appends the message
            // exactly as it is.
            logBuff.append("\n");
        }
        else {
            // A null message is appended by StringBuilder as the four letters "null".
            logBuff.append(logRecord.getMessage());
        }
        
        // return results
        return logBuff.toString();
	}
	
}
// END-CLASS
