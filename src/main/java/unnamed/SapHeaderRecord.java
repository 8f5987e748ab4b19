package unnamed;

/**
 * A record is a single name/value pair of an http header.
 *
 */
public class SapHeaderRecord {
    private final static String COMPONENT_NAME = "sapHeaderRecord";
    /** The separator between the name and the value of a header. */
    public static final String SEPARATOR = ": ";
    
    /** The line break between the lines of a multi-line value. */
    public static final String NEWLINE = "\r\n";    
    
    
    // Fields
    public String      name;
    public String      value;
    
    /**
     * Ctor for creating an empty thing to fill in.
     *
     */
    public SapHeaderRecord() {
        name = "";
        value= "";
    }
    
    /**
     * Very basc ctor for adding in a simple record.
     *
     * @param name of the header
     * @param value of the header
     */
    public SapHeaderRecord(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    /**
     * Add more info onto a multiline value before building it out
     * to it's string form.
     *
     *
     * @param lineValue to add
     */
    public void appendValue(String lineValue) {
        // Each added line is joined with CRLF, e.g. "a" then "b" gives "a\r\nb".
        value += NEWLINE + lineValue;
    }

    /**
     * Builds the header line from the name, the separator and the value.
     *
     *
     * @return the header line.
     */
    public String toHeaderLine() {
        StringBuffer buf = new StringBuffer();
        
        buf.append(name);
        buf.append(SEPARATOR);
        buf.append(value);

        return buf.toString();
    }
}
