/*
 * Extends IsaServerSqlDatabaseLogParser and changes only how a record's client address is found,
 * by decoding a hex value taken from one field of the line. The constructor passes the
 * configuration and log type to the parent and writes begin and end trace messages.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class ForefrontTmgSqlDatabaseLogs extends IsaServerSqlDatabaseLogParser
{
    private static String logName = "logsForefrontTmgSqlDatabase";

    /**
     * Takes field 1 from getToken, splits it on "-" and reads token index 1 as a hex number. That
     * number is written back as a decimal string and converted into an address string. Any
     * exception on the way is swallowed, so a malformed line returns null rather than failing the
     * parse.
     */
    @Override
    public String getIpAddress( String inputLine )
    {
        String ipStr = null;
        try
        {		
            String token = getToken( inputLine, 1);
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

    public ForefrontTmgSqlDatabaseLogs( cfsCfgMaster config, int logType )
    {
        super(config, logType);

        if( logging.getInstance().pminReady() )
        	logging.getInstance().pmin( logName, "constructor", "BEGIN..." );
        
        if( logging.getInstance().pminReady() )
        	logging.getInstance().pmin( logName, "constructor", "END." );
    }

   
}
