/*
 * Collects the logfile configurations that the XML parser hands back one at a time through
 * finishObject. Objects of other types are ignored. An entry equal to one already kept is logged
 * as a duplicate and dropped.
 */
package unnamed;

import java.util.HashSet;

import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

/**
    Collects the xmlLogfiles objects read from an xml file,
    skipping duplicates.
*/
public final class XmlLogfileReader
    extends XmlObjectReader
{
    private static final String logSource = "cfsXmlManagerReader";
    
    /**
     * Filled only by finishObject while read() is parsing.
     */
    private HashSet<xmlLogfiles> logfiles = new HashSet<>();
    
    public XmlLogfileReader(String filename) {
        super(filename);
    }

    @Override
    public void finishObject(Object obj) {
        
        if (obj instanceof xmlLogfiles ) {
            
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(
                    logSource,
                    "foundObject", 
                    "FOUND (" + ((xmlLogfiles)obj).aliasGet() + ")");
            }
            
            // The scan matches on equals alone, so a duplicate is caught even where its hash code
            // differs.
            boolean match = false;
            for (xmlLogfiles testLr : logfiles ) {
                if (testLr.equals(obj) ) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(
                        logSource,
                        "foundObject", 
                        "ADDING (" + ((xmlLogfiles)obj).aliasGet() + ")");
                }
                logfiles.add((xmlLogfiles)obj);
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                        logSource,
                        "foundObject", 
                        "Duplicate entries do not add (" + ((xmlLogfiles)obj).aliasGet() + ")");
                }
            }
        }
    }
    
    /**
     * Reads the file: each logfile configuration in it is handed to finishObject.
     */
    public boolean read() {
        // Returns whatever parseData reports for the parse.
        return parseData();
    }

    /**
     * Returns the reader's own set rather than a copy, so changes made by the caller show up here
     * too.
     */
    public HashSet<xmlLogfiles> getLogfiles () {
        return logfiles;
    }
}
