package wc.proxy.throttle;

import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.logging.logging;

/**
 * contains the possible group by values.
 */
public enum GroupingMode
{
    /**
             * attempt to groupby categories
             */
    CATEGORIES,
    /**
             * attempt to groupby groups
             */
    GROUPS;

    /**
     * The log tag is the throttle manager's, so these messages appear under that name.
     */
    private static final String CURRENT_CLASS_NAME = "throttleManager";
    
    /**
     * These names are the display text that optionsJson puts in the options object.
     */
    @Override
    public String toString()
    {
        switch (this) {
            case CATEGORIES:
                return "Categories";
                
            case GROUPS:
                return "Groups";
                
            default:
                return "unknown";
        }
    }
    
    /**
     * The throttle key: the category number in CATEGORIES mode, the group id as given (null
     * included) in GROUPS mode.
     */
    public Long resolveKey(int category, Long group)
    {
        switch (this) {
            case CATEGORIES:
                // In CATEGORIES mode the group argument is ignored.
                return new Long(category);
                
            case GROUPS:
                return group;
                
            default:
                return 0L;
        }
    }
    
    /**
     * create a group by object translation
     * @param ordinal selected grouping
     * @return group by options
     *
     * @throws IllegalArgumentException if option provided does
     *   not match any of the enumerations
     */
    public static GroupingMode fromOrdinal(int ordinal)
        throws IllegalArgumentException
    {
        GroupingMode v = null;
        
        for (GroupingMode entry : GroupingMode.values())
        {
            // This is a linear search over two values. Ordinal 0 is CATEGORIES and 1 is
            // GROUPS.
            if (entry.ordinal() == ordinal)
            {
                v = entry;
                break;
            }
        }
        
        // An ordinal outside 0 and 1, such as 2 or -1, throws rather than falling back to a
        // default.
        if (v == null)
        {
            String emsg =
                    "ERROR: (" + ordinal + ") is not a valid GROUP_BY.";
            throw new IllegalArgumentException(emsg);
        }
        
        return v;
    }
    
    /**
     * create a group by options json object
     * @return group by options json object as a string
     */
    public static String optionsJson()
    {
        JSONObject groupByObject = new JSONObject();
        
        // possible group by options
        
        try
        {
            for (GroupingMode entry : GroupingMode.values())
            {
                // Keys are the ordinals as strings, e.g. {"0":"Categories","1":"Groups"}. A
                // JSONException is logged and a possibly partial object is returned.
                groupByObject.put(entry.ordinal() + "", entry.toString());
            }
        }
        catch (JSONException je)
        {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(CURRENT_CLASS_NAME, "toJSON",
                                           "ERROR: Unable to create JSON object with group by options." +
                                           je);
        }
        
        return groupByObject.toString();
    }
}
