package unnamed;

import java.util.HashMap;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.logging.loggingRtmFilterData;
import wc.utils.logging.loggingRtmProtocolFilterData;

/**
 * Session data used to store user authentication and other session objects. Also holds login
 * attempt data and the session deletion mark.
 */
public final class BrowserSession {

    public static final int NO_DELETION_MARK = -2;
    private static final String sessionDataKey = "browserSessionData";
    private String sessionId;
    private HashMap values;
    private browserReportDetailsData reportDetails;//用户报表详细数据
    private browserChartDetailsData chartDetails;
    private long userTimestamp;
    private String ipAddress;
    private String recentPages[];
    private int pageIndex;
    private int pageCapacity;
    private Job context;
    private browserUserAccountData currentUser;
    private loggingRtmFilterData rtmFilterData;
    private loggingRtmProtocolFilterData rtmProtocolFilterData;
    private HashMap<String, Object> attributes;
    private long deletionMark;
    private boolean remote;
    private long sessionStart;
    private LoginAttemptData loginAbuseTracking;

    /**
     * Creates a new session with the given id.
     *
     * @param aSessionId
     */
    public BrowserSession( String aSessionId ) {
        sessionId = aSessionId;
        // A new session starts at -1, which differs from NO_DELETION_MARK (-2); setDeletionMark
        // later replaces it with a reason code.
        deletionMark = -1;
        remote = false;
        sessionStart = System.currentTimeMillis();
        // This untyped map holds only Strings through putValue, and getValueOrDefault casts what
        // it reads back to String.
        values = new HashMap( 20 );
        attributes = new HashMap<>();
        //initialize recent page tracking list
        pageIndex = 0;
        // Sets the size of the recent-page ring buffer; recentPages is allocated from it, so the
        // two must stay in step.
        pageCapacity = 10;
        recentPages = new String[ pageCapacity ];
    }

    /**
     * Creates a string representation of the object
     *
     * @return String
     */
    @Override
    public String toString() {
        // The output spans several lines between start and end banners, and it includes the
        // recent-page list.
        StringBuffer buf = new StringBuffer().append( "\n" );
        buf.append( " Session Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n" );
        buf.append( "sessionId: " ).append( sessionId ).append( "\n" );
        buf.append( "Session Start: " ).append(     sessionStart ).append( "\n" );
        buf.append( "Login Abuse Tracking: " ).append(     loginAbuseTracking ).append( "\n" );
        buf.append( "ipAddress: " ).append(     ipAddress ).append( "\n" );
        buf.append( "lastPageViewed: " ).append( getLastPageViewed() ).append( "\n" );
        buf.append( "reportDetails: " ).append(     reportDetails ).append( "\n" );
        buf.append( "chartDetails: " ).append(     chartDetails ).append( "\n" );
        buf.append( "rtmFilterData: " ).append(     rtmFilterData ).append( "\n" );
        buf.append( "rtmProtocolFilterData: " ).append( rtmProtocolFilterData ).append( "\n" );
        buf.append( "currentUser: " ).append(     currentUser ).append( "\n" );
        buf.append( "Deletion Mark: " ).append(     deletionMark ).append( "\n" );
        buf.append( "Remote: " ).append(     remote ).append( "\n" );
        buf.append(
                    " Session End   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
        return buf.toString();
    }

    /**
     * Sets time at which username was last looked up in users table in database.
     *
     * @param timestamp long
     */
    public void setUserTimestamp( long timestamp ) {
        userTimestamp = timestamp;
    }

    /**
     * Sets the ip address for the previously created browser session.
     *
     * @param ip
     */
    public void setIpAddress( String ip ) {
        ipAddress = ip;
    }

    /**
     * Adds a page to the rolling list of pages most recently accessed by the user
     *
     * @param pagename String
     */
    public void addRecentPage( String pagename ) {
        // Stores at the current slot and advances; with capacity 10, the eleventh page overwrites
        // the first, so only the ten most recent are kept.
        recentPages[ pageIndex++ ] = pagename;
        //handle page wraparound
        if ( pageIndex >= pageCapacity ) {
            pageIndex = 0;
        }
    }

    /**
     * Sets the context (executing job) for this session.
     *
     * @param job Job
     */
    public void setContext( Job job ) {
        context = job;
    }

    /**
     * Sets the reportDetails property for object browserReportDetailsData.
     *
     * @param reportDetailsValue A new reportDetails value
     */
    public void setReportDetails( browserReportDetailsData reportDetailsValue ) {
        reportDetails = reportDetailsValue;
    }

    /**
     * Sets the reportDetails property using a copy constructor
     *
     * @param details reportDetailsData
     */
    public void setReportDetailsCopy( browserReportDetailsData details ) {
        // The copy constructor detaches the session's copy from the caller's object;
        // setReportDetails instead shares the reference.
        reportDetails = new browserReportDetailsData( details );
    }

    /**
     * Sets the chartDetails property
     *
     * @param chartDetailsValue chartDetailsData
     */
    public void setChartDetails( browserChartDetailsData chartDetailsValue ) {
        chartDetails = chartDetailsValue;
    }

    /**
     * Sets the chartDetails property using a copy constructor
     *
     * @param details chartDetailsData
     */
    public void setChartDetailsCopy( browserChartDetailsData details ) {
        chartDetails = new browserChartDetailsData( details );
    }

    /**
     * Sets the rtmFilterData property
     *
     * @param value rtmFilterDataData
     */
    public void setRtmFilterData( loggingRtmFilterData value ) {
        rtmFilterData = value;
    }

    /**
     * Sets the rtmFilterData property using a copy constructor
     *
     * @param value rtmFilterDataData
     */
    public void setRtmFilterDataCopy( loggingRtmFilterData value ) {
        rtmFilterData = new loggingRtmFilterData( value );
    }

    public void setRtmProtocolFilterData(
                loggingRtmProtocolFilterData rtmProtocolFilterDataValue ) {
        rtmProtocolFilterData = rtmProtocolFilterDataValue;
    }

    public void setRtmProtocolFilterDataCopy(
                loggingRtmProtocolFilterData rtmProtocolFilterDataValue ) {
        rtmProtocolFilterData = new loggingRtmProtocolFilterData( rtmProtocolFilterDataValue );
    }

    /**
     * Sets the session deletion mark. Indicates a reason for session deletion.
     *
     * @param reason long
     */
    public void setDeletionMark( long reason ) {
        deletionMark = reason;
    }

    /**
     * Sets whether this session originated remotely
     *
     * @param isRemoteSession boolean
     */
    public void setRemote( boolean isRemoteSession ) {
        remote = isRemoteSession;
    }

    /**
     * Sets the session value for the given key/value pair
     *
     * @param name String
     * @param value String
     */
    public void putValue( String name, String value ) {
        values.put( name, value );
    }

    /**
     * Sets the currently logged in user account.
     *
     * @param user browserUserAccountData
     */
    public void setCurrentUser( browserUserAccountData user ) {

        // A null user clears every per-user object and sets userTimestamp to -1, so no report,
        // chart or filter state outlives a logout.
        currentUser = user;
        if ( currentUser == null ) {
            reportDetails = null;
            chartDetails = null;
            rtmFilterData = null;
            rtmProtocolFilterData = null;
            userTimestamp = -1;
        } else {
            //initialize linked objects
            reportDetails = new browserReportDetailsData( currentUser.reportDetailsGet() );
            chartDetails = new browserChartDetailsData( currentUser.chartDetailsGet() );
            rtmFilterData = new loggingRtmFilterData( currentUser.rtmFilterDataGet() );
            rtmProtocolFilterData =
                        new loggingRtmProtocolFilterData( currentUser.rtmProtocolFilterDataGet() );
            //store user session time
            userTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Gets the value of the sessionId attribute.
     *
     * @return String
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the time at which username was last looked up in database.
     *
     * @return long
     */
    public long getUserTimestamp() {
        return userTimestamp;
    }

    /**
     * Gets the ip address for the previously created browser session.
     *
     * @return String
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Gets the context (executing job) for this session.
     *
     * @return Job
     */
    public Job getContext() {
        return context;
    }

    /**
     * Gets the reportDetails property for object browserReportDetailsData.
     *
     * @return The reportDetails value
     */
    public browserReportDetailsData getReportDetails() {
        return reportDetails;
    }

    public browserChartDetailsData getChartDetails() {
        return chartDetails;
    }

    /**
     * Gets the rtmFilterData property for object loggingRtmFilterData.
     *
     * @return The rtmFilterData value
     */
    public loggingRtmFilterData getRtmFilterData() {
        return rtmFilterData;
    }

    /**
     * Gets the rtmProtocolFilterData property for object loggingRtmProtocolFilterData.
     *
     * @return The rtmProtocolFilterData value
     */
    public loggingRtmProtocolFilterData getRtmProtocolFilterData() {
        return rtmProtocolFilterData;
    }

    /**
     * Gets the currentUser property for this session
     *
     * @return browserUserAccountData
     */
    public browserUserAccountData getCurrentUser() {
        return currentUser;
    }

    /**
     * Gets the deletionMark flag
     *
     * @return value
     */
    public long getDeletionMark() {
        return deletionMark;
    }

    /**
     * Determines if this user session originated remotely
     *
     * @return boolean
     */
    public boolean isRemote() {
        return remote;
    }

    /**
     * Gets the session start time
     *
     * @return long
     */
    public long getSessionStart() {
        return sessionStart;
    }

    /**
     * Gets login abuse tracking info for this session (if any)
     *
     * @return LoginAttemptData
     */
    public LoginAttemptData getLoginAbuseTracking() {
        return loginAbuseTracking;
    }

    public HashMap getValues() {
        return values;
    }

    /**
     * Gets the last x number of pages accessed by the user
     *
     * @return String
     */
    public String getLastPageViewed() {
        StringBuffer ret = new StringBuffer();
        // Walks backwards from the newest entry. With pageIndex 0, inc starts at -1 and is wrapped
        // to pageCapacity-1, the last slot written.
        int inc = pageIndex - 1;
        int loopCount = 0;
        // Visits every slot exactly once, newest to oldest; the inc >= pageCapacity branch is
        // never reached, because inc only decreases.
        while ( loopCount < pageCapacity ) {
            if ( inc < 0 ) {
                inc = pageCapacity - 1;
            } else if ( inc >= pageCapacity ) {
                inc = 0;
            }
            // Slots stay null until the buffer first fills, so empty ones are skipped and a fresh
            // session returns an empty string.
            if ( recentPages[ inc ] != null ) {
                // The entries are joined with an HTML line break, so the result is meant for page
                // output, not plain text.
                ret.append( recentPages[ inc ] ).append( "<BR>" );
            }
            loopCount++;
            inc--;
        }
        return ret.toString();
    }

    /**
     * Stores an attribute within this user session
     *
     * @param name name of the attribute
     * @param value object for the attribute
     */
    public void putAttribute( String name, Object value ) {
        attributes.put( name, value );
    }

    /**
     * Gets an attribute stored within this user session
     *
     * @param name name of the attribute
     *
     * 获取session中间的一个变量
     */
    public Object getAttribute( String name ) {
        return attributes.get( name );
    }

    /**
     * Removes an attribute from this user session
     *
     * @param name name of the attribute
     */
    public Object removeAttribute( String name ) {
        return attributes.remove( name );
    }

    /**
     * @param key
     * @return 对应key的值，没有值返回默认的enterprise id
     */
    public String getValueOrDefault( String key ) {
        // The cast assumes every value was stored through putValue. A missing key and a key stored
        // with null both fall back to the enterprise id text.
        String value = (String) values.get( key );
        if ( value == null ) {
            value = ListMatcher.getEnterpriseIdText();
        }
        return value;
    }

    /**
     * 判断session中是否有用户
     */
    public boolean hasCurrentUser() {
        // True only while a user is set; setCurrentUser(null) makes this false again.
        boolean ret = false;
        if ( currentUser != null ) {
            ret = true;
        }

        return ret;
    }

    /*
     * The pages reach the session's user, selections, report details, filters, job and attributes
     * under these names too.
     */

    public browserUserAccountData getUser() { return currentUser; }
    public browserUserAccountData getAccount() { return currentUser; }
    public browserUserAccountData userGet() { return currentUser; }
    public browserUserAccountData user() { return currentUser; }
    public browserUserAccountData getUserInfo() { return currentUser; }
    public browserUserAccountData getUserDetails() { return currentUser; }
    public browserUserAccountData userAccountGet() { return currentUser; }
    public browserUserAccountData getAccountInfo() { return currentUser; }
    public browserUserAccountData accountGet() { return currentUser; }
    public browserUserAccountData getUserAccount() { return currentUser; }
    public browserUserAccountData getUserAccountData() { return currentUser; }
    public browserUserAccountData getUserRights() { return currentUser; }
    public browserUserAccountData getUserSettings() { return currentUser; }
    public boolean isLoggedIn() { return hasCurrentUser(); }
    public void setUser( browserUserAccountData user ) { setCurrentUser( user ); }
    public void setUserAccount( browserUserAccountData user ) { setCurrentUser( user ); }

    public browserReportDetailsData getReportSettings() { return reportDetails; }
    public browserReportDetailsData getSettings() { return reportDetails; }
    public browserReportDetailsData getSearchParams() { return reportDetails; }
    public browserReportDetailsData reportDetailsGet() { return reportDetails; }
    public browserChartDetailsData getDetails() { return chartDetails; }
    public loggingRtmFilterData getFilterData() { return rtmFilterData; }
    public void setFilterData( loggingRtmFilterData value ) { setRtmFilterData( value ); }
    public loggingRtmProtocolFilterData getProtocolFilter() { return rtmProtocolFilterData; }
    public loggingRtmProtocolFilterData getConfig() { return rtmProtocolFilterData; }
    public void saveProtocolFilter( loggingRtmProtocolFilterData value ) { setRtmProtocolFilterData( value ); }

    public Job getCurrentJob() { return context; }
    public void setCurrentJob( Job job ) { setContext( job ); }
    public Job getRunData() { return context; }
    public Job getReportJob() { return context; }

    public String getId() { return sessionId; }
    public String getRootPath() { return sessionId; }
    public String getUserId() { return sessionId; }
    public String getClientIp() { return ipAddress; }
    public boolean isRemoteArray() { return remote; }
    public void clearCachedPage( String pagename ) { addRecentPage( pagename ); }

    public void set( String name, String value ) { putValue( name, value ); }
    public String getEntry( String key ) { return getValueOrDefault( key ); }
    public String resolveGroupName( String key ) { return getValueOrDefault( key ); }
    public void setAttribute( String name, Object value ) { putAttribute( name, value ); }
    public void putJob( String name, Object value ) { putAttribute( name, value ); }
    public Object getObject( String name ) { return getAttribute( name ); }
    public Object removeObject( String name ) { return removeAttribute( name ); }
    public HashMap<String, Object> getSessionStore() { return attributes; }
}
