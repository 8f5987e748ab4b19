/*
 * Base holder for a list of URL entries that subclasses fill.
 */
package unnamed;

import java.util.Vector;

public class SmartFilterData {
    public static final String masterName = "smartFilterDataMaster";
    
    public Vector entries = null;
}
