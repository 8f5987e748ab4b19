/*
 * Background thread that repeatedly removes expired browser sessions from the
 * BrowserSessionManager singleton. Each cycle waits up to the sleep interval, or less if wakeUp
 * notifies it. It then walks all sessions, collects the IDs whose deletion mark has passed and
 * logs a system event for each named user. Finally it kills the collected sessions after the walk.
 * The loop has no exit except an interrupt during the wait, which makes run return.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/* ----------------------------------------------------------
 This Class' Main Function Is To Periodically Manage The 
 Valid Session List.  If A Session Is No Longer Valid, It 
 Will Be Removed From The List...
---------------------------------------------------------- */
public final class SessionCleaner extends Thread
{
    private final static String    logTag           = "browserSessionCleanupThread";
    /**
     * Maximum wait between cleaning passes: 36000 ms, which is 36 seconds.
     */
    private final static long      SLEEP_INTERVAL_MS = 36000L;

    private int                                   unusedCounter     = 0;
    
	@Override
	public void run()
    {
		final String logRoutineName = "run";

		// Set Thread Name To A Unique, Descriptive Value
        Thread.currentThread().setName("BROWSER:SCT-" + StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2));
        
        if( logging.getInstance().pminReady() )
        	logging.getInstance().pmin( logTag, logRoutineName, "Session Cleanup Thread Started ..." );

        // Save Reference To The Singleton
        // ----------------------------------------------------
        final BrowserSessionManager sessionMgr = BrowserSessionManager.getInstance();
        
        // Continue Loop Looking For Expired Sessions
        // ---------------------------------------------
        while( true )
        {
            try
            {
                // Sleep, Then Do Session Cleaning...
                // --------------------------------------------
            	synchronized( this )
            	{
            		if( logging.getInstance().pmedReady() )
            			logging.getInstance().pmed( logTag, logRoutineName, "Sleeping..." );
                    
            		// Measures how long the wait actually lasted, because a notify can end it well
            		// before the full interval.
            		RequestTimer timer = new RequestTimer();
                    wait( SLEEP_INTERVAL_MS );
                    
                    if( logging.getInstance().pmedReady() )
                    	logging.getInstance().pmed( logTag, logRoutineName, "Awoken. Slept For (" + timer.describe() + ")" );
            	}

                // List Of Timed Out Sessions To Kill 
                // -----------------------------------------------
                ArrayList<String> invalidSessionList = new ArrayList<String>();
            
                if( logging.getInstance().pmedReady() )
                	logging.getInstance().pmed( logTag, logRoutineName, "Looking For Timed Out Sessions..." );
                
                // Walk The List Of Sessions Looking For 
                // Sessions That Are No Longer Valid
                // ----------------------------------------
                for( Iterator<Map.Entry<String,BrowserSession>> i = sessionMgr.sessionIterator(); i.hasNext(); )
                {
                    Map.Entry<String,BrowserSession> e = i.next();
                    BrowserSession currentSession = e.getValue();

                    if( logging.getInstance().pmedReady() )
                    	logging.getInstance().pmed( logTag, logRoutineName, "current session mark(" + DateUtil.formatDefaultLocaleDateTime( currentSession.getDeletionMark() ) + ")," + 
                                                   	                                                          "current mark(" + DateUtil.formatDefaultLocaleDateTime( System.currentTimeMillis() ) + ")" );
                    
                    // A session expires when its mark is above -2 and earlier than the current
                    // time. A mark of -2 or lower never expires. A mark of -1 passes both tests
                    // and is removed on the next pass. A future mark is kept until a pass runs
                    // after it.
                    if( currentSession.getDeletionMark() > -2L
                    &&  currentSession.getDeletionMark() < System.currentTimeMillis() )
                    {
                    	if( logging.getInstance().pmedReady() )
                    		logging.getInstance().pmed( logTag, logRoutineName, "Invalid Session ID(" + e.getKey() + ")" );
                    	
                        //
                        // Remember This Session ID
                        //
                        invalidSessionList.add( e.getKey() );
                        
                    	// We expired the session, and now we log a system event
                    	// stating that the user is automatically logged out
                    	if( currentSession != null
                    	&&  currentSession.getCurrentUser() != null
                    	&&  currentSession.getCurrentUser().usernameGet() != null )
                    	{
                    		loggingEvent.system( "Automatically logging out user \""  + currentSession.getCurrentUser().usernameGet() + "\"");
                    	}
                    }
                    else
                    {
                    	if( logging.getInstance().pmedReady() )
                    		logging.getInstance().pmed( logTag, logRoutineName, "Valid Session ID(" + e.getKey() + ")" );
                    }
                }

            	// The valid count is the manager's session count minus the expired IDs found in
            	// this pass.
            	if( logging.getInstance().pmedReady() )
            		logging.getInstance().pmed( logTag, logRoutineName, "Sessions:Invalid(" + invalidSessionList.size() + ")," + 
						                                                         	   	   "Valid(" + (sessionMgr.sessionCount() - invalidSessionList.size()) + ")" );
                
                // Kill All Invalid Sessions In The List If 
                // Any Have Been Found...
                // -----------------------------------------------
                if( invalidSessionList.size() > 0 )
                {
                	if( logging.getInstance().pmedReady() )
                		logging.getInstance().pmed( logTag, logRoutineName, "Removing Invalid Sessions(" + invalidSessionList.size() + ")" );

                    // Force Remove Of Sessions...
                    // ---------------------------------------
                    for( Iterator<String> i = invalidSessionList.iterator(); i.hasNext(); )
                        sessionMgr.killSession( i.next() );
                }

            }
            catch( InterruptedException e )
            {
                if( logging.getInstance().perrReady() )
                	logging.getInstance().perr( logTag, logRoutineName, "Thread was interrupted!" );
       
                // Returning ends run, and with it the thread, so after an interrupt no further
                // cleaning passes happen.
                return;
            }
        }
    }
    
    /**
     * Ends the cleaner's current wait so a pass runs immediately. If the thread is busy scanning
     * rather than waiting, the notify is lost and the next wait lasts the full interval.
     */
    public void wakeUp()
    {
    	synchronized( this )
    	{
    		this.notify();
    	}
    }
}
