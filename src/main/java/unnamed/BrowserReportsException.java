/*
 * Carries a validation outcome as an int code plus message parameters instead of a message string,
 * and maps each code to a resource key. The validators throw it even when a request passes, with
 * code NONE, so callers must test isNone before treating it as an error. Codes 0 to 13 index
 * MESSAGE_KEYS directly, so the order of the constants and the order of that array must stay
 * aligned.
 */
package unnamed;

/**
 *
 * This exception is thrown when the user has made an invalid browser request
 *
 */
public final class BrowserReportsException
    extends Exception
{
    private final static String
    LOG_SOURCE_NAME                             = "browserReportsException";

    public static final int
    NONE                                        = -1;

    public static final int
    ERR_SERVER                                  = 0;

    public static final int
    ERR_TIMEFRAME                               = 1;

    public static final int
    ERR_NOGAI                                   = 2;

    public static final int
    ERR_ENTERPRISE_USER_AUDIT                   = 3;

    public static final int
    ERR_INVALID_GAI                             = 4;

    public static final int
    ERR_NOCAT                                   = 5;

    public static final int
    ERR_INVALID_GROUP                           = 6;

    public static final int
    ERR_INVALID_EMAIL                           = 7;

    public static final int
    ERR_NODATA_LOG                              = 8;

    public static final int
    ERR_NODATA_XML                              = 9;

    public static final int
    ERR_LIST                                    = 10;

    public static final int
    ERR_NO_LOG_SELECTED                         = 11;

    public static final int
    ERR_NONEXISTING_GROUPS                      = 12;

    public static final int
    ERR_NO_WEBSITE                              = 13;

    /**
     * Position equals the code value, e.g. ERR_NODATA_LOG = 8 selects
     * "reports.master.{0}.nodata.log"; the {0} placeholder is left unfilled by this class.
     */
    private final static String MESSAGE_KEYS[] = {
        "reports.master.{0}.server",
        "reports.master.{0}.timeframe",
        "reports.master.{0}.nogai",
        "reports.master.{0}.enterpriseuseraudit",
        "reports.master.{0}.invalidgai",
        "reports.master.{0}.nocat",
        "reports.master.{0}.invalidgroup",
        "reports.master.{0}.invalidemail",
        "reports.master.{0}.nodata.log",
        "reports.master.{0}.nodata.xml",
        "reports.master.{0}.list",
        "reports.master.{0}.nologselected",
        "reports.master.{0}.nonexistinggroups",
        "reports.master.{0}.nowebsite"
    };

    /**
     * Starts as NONE; params holds whatever values the thrower attaches, such as the server error
     * detail or a list of groups or entries.
     */
    private int code                                = NONE;
    private Object[] params                         = null;

    public BrowserReportsException(int code, Object[] params)
    {
        this.code = code;
        this.params = params;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setParams(Object[] params)
    {
        this.params = params;
    }

    public int getCode()
    {
        return this.code;
    }

    public Object[] getParams()
    {
        return this.params;
    }

    /**
     * Range-checked lookup: NONE or any code outside 0 to 13 yields an empty string rather than an
     * exception.
     */
    public static String getMessageKey(int code)
    {
        String key = "";

        if (code >=0 && code < MESSAGE_KEYS.length)
        {
            key = MESSAGE_KEYS[code];
        }

        return key;
    }

    /**
     * Requires a code from 0 to 13, so check isNone first; unlike getMessageKey it does no range
     * check before indexing the table.
     */
    public String getKey()
    {
        String message = "";

        message = MESSAGE_KEYS[code];

        return message;
    }

    public boolean isNone()
    {
		return (code == NONE);
	}

}//end class BrowserReportsException
