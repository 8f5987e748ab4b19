package unnamed;

import java.util.List;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.utils.logging.logging;

////////////////////////////////////////////////////////////////////////////////
public class ProfilerLogFilter implements Filter {

	/**
	 * filter name
	 * <code>loggingProxyProfilerFilter</code>
	 */
	private static final String FILTER_NAME = "loggingProxyProfilerFilter";
	
	/**
	 * selected profiler sequence numbers (empty selects all)
	 */
	private List<String> names = null;
	
	////////////////////////////////////////////////////////////////////////////	
    /**
     * constructor
     */
    public ProfilerLogFilter(List<String> names) {
        // The list is stored as given, not copied, and read on every record. It must not be null,
        // or each FINER record with parameters throws below and is dropped.
        this.names = names;
    } // end of constructor

    ////////////////////////////////////////////////////////////////////////////
    /**
     * isLoggable api 
     * 
     * @param logRecord (LogRecord)
     */
    public boolean isLoggable(LogRecord logRecord) {
    	
        // set default value
    	boolean value = false;
    	
    	try {
            if (logRecord != null) {
                
            	// finer used by the profiler
            	if (logRecord.getLevel() == Level.FINER) {
                    
            		// check for profiler records
                    Object[] logParms = logRecord.getParameters();
                    // FINER records without parameters are rejected. The first parameter must be a
                    // String; if it is missing or of another type, the record throws and is
                    // dropped.
                    if (logParms != null) {
                    
                        // check sequence number
                        String seqnum = (String) logParms[0];
                        // The checks below only ever set true, so an empty selection passes every
                        // FINER record that has parameters.
                        if (this.names.isEmpty()) {
                            value = true;
                        }
                        
                        // check for selected profiler seqnum's
                        if (this.names.contains(seqnum)) {
                            value = true;
                        }
                        
                        // check for entries without a sequence number
                        else if (seqnum.equals("-")) {
                            // "-" passes even when a selection is set.
                            value = true;
                        }
                        
                    } // END-IF
                }
                
                // higher levels always pass
                else if (logRecord.getLevel().intValue() >= Level.FINER.intValue()) {
                    // Level values grow with severity, so FINE and above pass here, while FINEST
                    // and lower are dropped.
                    value = true;
                }
            } // END-IF 
        } 
        catch (Exception e) {
            // Whatever failed, value stays false and the record is dropped.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(ProfilerLogFilter.FILTER_NAME, "isLoggable", e);
            }
        }
        
        // return results
        return value;
    } // end of isLoggable
    
} // end of class
