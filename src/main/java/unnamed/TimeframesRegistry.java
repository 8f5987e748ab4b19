/*
 * Holds one lazily created registry whose TimeframesReader loads timeframes.xml from the
 * preferences directory. getInstance builds the path and the reader on first use. reset clears the
 * instance, the path and the reader, so the next getInstance reads the file again. Lookups and
 * descriptions are delegated to the shared static reader.
 */
package unnamed;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;

/**
 * Singleton registry of the configured timeframes.
 */
public final class TimeframesRegistry
{
	private static final String logComponent = "timeframes";

	private static final String fileName = "timeframes.xml";

	// cached values
	private static TimeframesRegistry instance=null;
	private static String cachedPath = new String("");

	private static TimeframesReader reader = null;
	
	public static TimeframesRegistry getInstance()
	{
	    // The path is assembled as the preferences directory, the file separator and
	    // timeframes.xml before the registry is constructed.
	    if ( null == peekInstance() )
	    {
               
            StringBuffer path = new StringBuffer();
           	path.append( utilProductPaths.createDbPath("preferences") );
           	path.append( utilProductPaths.getFileSeparator() );
            path.append( TimeframesRegistry.fileName );
 
            setInstance( new TimeframesRegistry( path ) );
	    }
	    
	    return peekInstance();  	    
	}

	private TimeframesRegistry( StringBuffer path )
	{
		// Failures here are only logged, so the instance still exists but its reader may be null,
		// and methods that use the reader then fail.
		try 
		{
			setCachedPath( path.toString() );
			initReader(); 
			
		} 
		catch( Exception exception ) 
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr( logComponent, "constructor", "ERROR: Unable to properly initialize timeframes");
			
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace( logComponent, "constructor", exception);
		}
	}
  	
	private void initReader()
	{
		setReader( new TimeframesReader( getCachedPath() ) );
		
	}

	/**
	 * Maps legacy report profile names to the current timeframe names.
	 */
	public String mapLegacyName( String name )
	{
		// The name must not be null. Daily, Weekly and Monthly map to the names of the defaults
		// TimeframesReader creates, and anything else, including other capitalisations, is
		// returned unchanged.
		String  reportProfile = name ;
		if ( name.equals( "Daily" ) )
		{
			reportProfile = "Yesterday";
		}
		else if ( name.equals( "Weekly" ) )
		{
			reportProfile = "Last 7 Days";
		}
		else if ( name.equals( "Monthly" ) )
		{
			reportProfile = "Last Month";
		}
		
		return reportProfile ;
	}
	public String describeProfile()
	{  
		return getReader().describeProfile();
	}
	
	@Override
	public String toString()
	{  
		return getReader().toString();
	}
	

	/**
	 * Clears the cached singleton state.
	 */
	public void reset()
	{
	    // After this call, obtain a new instance through getInstance before further use, because
	    // this object's methods read the cleared static reader.
	    setInstance(null);
	    setCachedPath( "");
	    
	    setReader( null );	    
	}

	private static TimeframesRegistry peekInstance()
	{
	    return instance;
	}
	
	private static String getCachedPath()
	{
		return cachedPath ;
	}
	
	public TimeframesReader getReader()
	{
		return reader ;
	}
	
	private static void setInstance(  TimeframesRegistry instance )
	{
		TimeframesRegistry.instance = instance ;
	}

	private static void setCachedPath( String path )
	{
		TimeframesRegistry.cachedPath = path;
	}
	
	/**
	 * An instance method that writes the shared static field, so every registry object sees the
	 * same reader.
	 */
	private void setReader( TimeframesReader reader )
	{
		TimeframesRegistry.reader = reader ;
	}
	
	/**
	 * Returns an empty timeframesData, not null, when no name matches.
	 */
	public timeframesData getDataByName(String name )
	{
		return reader.findByName( name );
	}


}
