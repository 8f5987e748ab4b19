/*
 * Adapts the configuration-driven log reader to FortiGate records. A status counts as legal only
 * when it is the word passed or blocked, and each status maps to a notation string. Before
 * parsing, each raw line is cut down to a single field. That field comes from a tab-separated or a
 * comma-separated layout.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class FortiGateLogs extends LogsMasterWithConfiguration 
{
    private static final String logName = "logsFortiGate";
    
    public FortiGateLogs( cfsCfgMaster config )
    {
        super( config );

        if( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug( logName, "constructor", "BEGIN..." );
        
        // Registers logName as the current log file name before the constructor's closing trace.
        setCurrentLogfileName( logName );
        
        if( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug( logName, "constructor", "END." );
    }
    
    // The status field holds the words passed and blocked, not HTTP codes.
    @Override
    public boolean isLegalResultCode( String resultCode )
    {
        // Case is ignored, so "PASSED" or "Blocked" also count as legal; null and every other word
        // return false.
        return "passed".equalsIgnoreCase( resultCode ) || "blocked".equalsIgnoreCase( resultCode );
    }

    @Override
    public String getResultCodeNotation( String resultCode )
    {
        // "D-" marks blocked, blank passed, "U-" any other word and "NO" a missing code.
        String notation = UNKNOWN_NOTATION2;

        // Null is tested first, so the equalsIgnoreCase calls after it never see a missing code.
        if( resultCode == null )
            notation = NO_NOTATION2;
        else if( "blocked".equalsIgnoreCase( resultCode ) )
            notation = DENIED_NOTATION2;
        else if( "passed".equalsIgnoreCase( resultCode ) )
            notation = BLANK_NOTATION;

        return notation;
    }

    @Override
    public String preprocessRecord( String inputLine )
    {
        String returnString;
        
        returnString = inputLine;
        
        try
        {
            // A tab anywhere in the line selects the tab layout and token index 5. Otherwise the
            // comma layout and token index 4 are used. Only a leading double quote is removed from
            // a comma field, so a field like "abc" becomes abc" with its closing quote still
            // attached.
            if( inputLine.contains( "\t" ) )
                returnString = StringUtil.getTokenIndex(inputLine, "\t", 5);
            else
            {
                returnString = StringUtil.getTokenIndex(inputLine, ",", 4);
            
                if( returnString.startsWith( "\"" ) )
                    returnString = returnString.substring( 1, returnString.length() );
            }
        }
        catch( Exception e )
        {
            // On any failure, for example fewer tokens than the index needs, the untouched input
            // line is returned so parsing can still go ahead. Both the line and the exception are
            // logged.
            returnString = inputLine;
            if( logging.getInstance().perrReady() )
                logging.getInstance().perr( logName, "modifyRecordBeforeParse", "ERROR:inputLine(" + inputLine + ")" );
            if( logging.getInstance().perrReady() )
                logging.getInstance().perr( logName, "modifyRecordBeforeParse",
                    "ERROR:" + e.toString() );
        }
        return returnString;
    }
}
