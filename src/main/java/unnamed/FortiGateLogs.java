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
        
        // Sets the name this parser uses for its current logfile.
        setCurrentLogfileName( logName );
        
        if( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug( logName, "constructor", "END." );
    }
    
    @Override
    public String preprocessRecord( String inputLine )
    {
        String returnString;
        
        returnString = inputLine;
        
        try
        {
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
