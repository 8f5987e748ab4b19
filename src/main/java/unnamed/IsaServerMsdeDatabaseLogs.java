/*
 * Extends MsdeDatabaseLog and only changes how a record's client address is obtained, by decoding
 * a hex field of the line. The constructor passes the configuration and log type to the parent and
 * traces its begin and end.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IsaServerMsdeDatabaseLogs extends MsdeDatabaseLog
{
    private static String logName = "logsMicrosoftIsaServerMsdeDatabase";

    @Override
    public String getIpAddress( String inputLine )
    {
    	// Starts as null and stays null if any step below throws, because the exception is caught
    	// and dropped.
    	String ipStr = null;
    	
        try
        {
        	// The address is taken from token index 1 of field 1 split on "-". It is parsed as
        	// hex, rendered as a decimal string and then handed to
        	// StringUtil.convertLongToIpAddress.
        	String token = getToken( inputLine, 1 );
        	String str = StringUtil.getTokenIndex( token, "-", 1 );
        	long iVal = DateFormatter2.parseHexLong( 0, str );
        	String ipNumber = DateFormatter2.longToString( "0", iVal );
        	ipStr = StringUtil.convertLongToIpAddress( ipNumber );
        }
        catch( Exception e )
        {
        }
        
    	return ipStr;
    }
    
    public IsaServerMsdeDatabaseLogs( cfsCfgMaster config, int logType )
    {
        super( config, logType );

        if( logging.getInstance().pminReady() )
        	logging.getInstance().pmin( logName, "constructor", "BEGIN..." );
        
        if( logging.getInstance().pminReady() )
        	logging.getInstance().pmin( logName, "constructor", "END." );
    }
}
