package unnamed;

/**
 *  A LogRecord represents an entry in the Log file
 */
public class StatterLogRecord {

    private static final String tag = "statterLogRecord";


    /**
     * user and path stay null until a setter or the parsing constructor assigns them.
     */
    private String user = null;

    /**
     * timestamp
     */
    private Long timestamp = 0L;

    /**
     * bytes
     */
    private long bytes = 0;


    /**
     * Unlike bytes, cached bytes are kept boxed, so setCachedBytes can store null. toString then
     * writes "null", and that parses back as 0.
     */
    private Long cachedBytes = 0L;

    /**
     * number of hits
     */
    private int hits = 0;

    /**
     * number of denied hits
     */
    private int denied = 0;

    /**
     * the path requested in the log entry
     */
    private String path = null;

    /**
     * the optional note
     */
    private String note = null;

    /**
     * duration
     */
    private long duration = 0;

    /**
     * is this an https connection
     */
    private boolean secure = false;

    /**
     * is this a cached request
     */
    private boolean cached = false;

    /**
     * was this an aborted request
     */
    private boolean aborted = false;

    /**
     * Creates a new instance of StatterLogRecord
     */

    public StatterLogRecord(){

    }

    /**
     * Parses the layout written by toString: STX-separated fields starting at token index 1 for
     * the timestamp, then user, bytes, cached bytes, hits, denied, path and the three flags.
     * Numeric fields that fail to parse fall back to zero. The note and duration are not part of
     * this layout, so they keep their defaults.
     */
    public StatterLogRecord(String src) {
        // STX is a single char, so fields are read by getTokenIndexWithSingleDelimiter, which
        // counts empty fields by position and returns null for an empty one.
        this.timestamp = DateFormatter2.parseLong(0L, StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 1));
        // An empty user field reads back as null, not "".
        this.user = StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 2);
        this.bytes = DateFormatter2.parseLong(0L, StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 3));
        this.cachedBytes = DateFormatter2.parseLong(0L, StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 4));
        this.hits = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 5));
        this.denied = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 6));
        // The path is taken as written. The truncation and quote removal of setPath are not
        // applied when parsing.
        this.path = StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 7);
        // Only the exact text "1" counts as true. Any other token, including "0" or an empty one,
        // reads as false.
        this.secure = StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 8).equals("1");
        this.cached = StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 9).equals("1");
        this.aborted = StringUtil.getTokenIndex(src, StringUtil.STX_STRING, 10).equals("1");
    }


    /**
     * Writes the fields in the same order the String constructor reads them, joined by STX and
     * ending in a newline. Reordering either side breaks round trips. The note and duration are
     * never written.
     */
    @Override
    public String toString() {
        StringBuffer retval = new StringBuffer();
        // The boxed timestamp is appended by value, so a null timestamp is written as "null" and
        // reads back as 0.
        retval.append(this.timestamp).append(StringUtil.STX_STRING);
        retval.append(this.user).append(StringUtil.STX_STRING);
        retval.append(this.bytes).append(StringUtil.STX_STRING);
        retval.append(this.cachedBytes).append(StringUtil.STX_STRING);
        retval.append(this.hits).append(StringUtil.STX_STRING);
        retval.append(this.denied).append(StringUtil.STX_STRING);
        // A null user or path is appended as the text "null", which then reads back as that
        // literal string.
        retval.append(this.path).append(StringUtil.STX_STRING);

        // Booleans are written as "1" or "0" to match the equals("1") checks in the parsing
        // constructor.
        if (this.secure) retval.append("1"); else retval.append("0");
        retval.append(StringUtil.STX_STRING);
        if (this.cached) retval.append("1"); else retval.append("0");
        retval.append(StringUtil.STX_STRING);
        if (this.aborted) retval.append("1"); else retval.append("0");
        // No separator precedes the newline, so the last token read back may carry the trailing
        // newline and fail the "1" check for aborted.
        retval.append("\n");

        return retval.toString();
    }

    /**
     * returns the user from the log record
     */
    public final String getUser(){return this.user;}

    /**
     * returns the path from the log record
     */
    public final String getPath(){return this.path;}

    /**
     * returns the note from the log record
     */
    public final String getNote(){return this.note;}

    /**
     * returns the cached payload size
     */
    public final Long getCachedBytes(){return this.cachedBytes;}

    /**
     * returns the integer value of the timestamp
     */
    public final Long getTimestamp(){return this.timestamp;}

    /**
    * returns the hit count
    */
    public final int getHits(){return this.hits;}

     /**
     * returns the denied hit count
     */
    public final int getDenied(){return this.denied;}

    /**
     * returns the duration
     */
    public final Long getDuration(){return this.duration;}

    /**
    * returns the total bytes
    */
    public final Long getBytes(){return this.bytes;}

    /**
     * returns true if the log record indicates a secure event
     */
    public final boolean isSecure(){return this.secure;}

    /**
     * returns true if the log record indicates a cached payload event
     */
    public final boolean isCached(){return this.cached;}

    /**
     * returns true if the log record indicates an aborted event
     */
    public final boolean isAborted(){return this.aborted;}

    /**
     * sets the user portion of the log record
     */
    public final void setUser(String value){this.user = value;}

    /**
     * Sets the path portion of the log record
     * @param value
     */
    public final void setPath(String value){

        // truncate and store the path
        if (value.length() > 253) {
            // A path longer than 253 characters keeps its first 251 characters plus "...", giving
            // 254 before trimming. For example, a 300-character value is stored as 251 + 3
            // characters.
            this.path = value.substring(0, 251) + "...";
            // Trimming after the cut can only shorten the text, so a stored path is never longer
            // than 254 chars. Quote removal below can shorten it further.
            this.path = this.path.trim();
        }else {
            // A value of at most 253 chars is only trimmed, so a 253-char path with no outer
            // spaces is kept whole.
            this.path = value.trim();
        }

        // clean off the quote characters
        if (value.indexOf("\"") != -1){
            // The quote test uses the raw value but the removal acts on the stored path, so quotes
            // are stripped after truncation and trimming. A null value fails at the length check
            // before this point.
            this.path = this.path.replaceAll("\"", "");
        }

        // As with the double quote, the raw value is tested. A quote lost to truncation still runs
        // a replaceAll that finds nothing.
        if (value.indexOf("'") != -1){
            this.path = this.path.replaceAll("'", "");
        }
    }

    /**
     * sets the note portion of the log record
     */
    public final void setNote(String value){this.note = value;}

    /**
     * sets the cached bytes
     */
    public final void setCachedBytes(Long value){this.cachedBytes = value;}

    /**
     * sets the millisecond epoch timestamp of the log record
     */
    public final void setTimestamp(Long value){this.timestamp = value;}

     /**
     * sets the total hit count
     */
    public final void setHits(Integer value){this.hits = value;}

    /**
     * sets the denied hit count
     */
    public final void setDenied(Integer value){this.denied = value;}

    /**
     * sets the total duration
     */
    public final void setDuration(Long value){this.duration = value;}

    /**
     * sets the total bytes
     */
    public final void setBytes(Long value){this.bytes  = value;}

    /**
     * sets whether this is a secure connection
     */
    public final void setSecure(Boolean value){this.secure = value;}

    /**
     * sets whether this is cached payload event
     */
    public final void setCached(Boolean value){this.cached = value;}

    /**
     * sets whether this request was aborted
     */
    public final void setAborted(Boolean value){this.aborted = value;}

}
