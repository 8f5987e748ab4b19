package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Singleton holding key=value report preferences from report.txt. Map, path and instance are
 * static, so every reference shares them. Each put rewrites the whole file.
 */
public final class ReportPreferences
{
	//----------------------------------------------------------------------------------------------
	// constants
	private static final String		logTag =					"utilReportPreferences";
	private static final String		fileName =					"report.txt";
	
	//----------------------------------------------------------------------------------------------
	// class variable
	private static ReportPreferences	instance =				null;
	private static String				filePath =				"";
	private static Map					preferences;
	
	//----------------------------------------------------------------------------------------------
	// constructor

	public static ReportPreferences getInstance()
	{
		if ( instance == null )
		{
			// preferences
			StringBuffer path = new StringBuffer();
			// Path is createDbPath("preferences") + file separator + "report.txt".
			path.append( utilProductPaths.createDbPath( "preferences" ) );
			path.append( utilProductPaths.getFileSeparator() );
			path.append( ReportPreferences.fileName );
			ReportPreferences.instance = new ReportPreferences( path );
			
		}//end if
		
		return ReportPreferences.instance;
		
	}//end method

	private ReportPreferences( StringBuffer path )
	{
		// Exceptions from load are logged and not thrown, so getInstance still returns an instance
		// even when nothing was read.
		try
		{
			ReportPreferences.setFilePath( path.toString() );
			
			//autoinitialize
			load();
			
		}catch( Exception e )
		{
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( ReportPreferences.logTag, "constructor", "ERROR: Unable to properly initialize utilReportPreferences" );
			}// end if
	
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perrStackTrace( ReportPreferences.logTag, "constructor", e );
			}// end if
	
		}//end catch
		
	}// end constructor
	
	//----------------------------------------------------------------------------------------------
	// methods
	public void load()
	{
		// buffered file reader
		FileUtils fileHelper = new FileUtils();

		// create a thread safe map
		preferences = Collections.synchronizedMap( new HashMap() );

		// load always replaces the map with a new one, dropping any entries not yet saved. If the
		// file cannot be opened, the map stays empty, not null.
		ConfigFile fInfo = new ConfigFile( getFilePath() );

		// open the config file for reading
		boolean status = fileHelper.openBufferedReader( fInfo );

		if ( status == false )
		{
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( ReportPreferences.logTag, "init", "ERROR:Unable to open report preferences for reading (" + getFilePath() + ")" );
			}// end if
			
		}// end if
		else
		{
			String key;
			String value;

			String line = fileHelper.readLine2( fInfo );
			// Lines starting with "#" are skipped. So are lines whose "=" is missing or is the
			// first character, since indexOf must be > 0. Example: " port = 80 " stores "port" ->
			// "80".
			while( line != null )
			{
				// make sure it is not a comment
				if ( ( line != null )
				&& ( !line.startsWith( "#" ) ) 
				&& ( line.indexOf( "=" ) > 0 ) )
				{
					// get the key\value pair
					key = StringUtil.getTokenIndex( line, "=", 1 );
					value =  StringUtil.getTokenIndex( line, "=", 2 );

					key = ( key == null ) ? "" : key.trim();
					value = ( value == null ) ? "" : value.trim();

					// A key repeated in the file keeps the value from its last line.
					preferences.put( key, value );

				}// end if

				// try next line
				line = fileHelper.readLine2( fInfo );

			}// end while

			fileHelper.closeBufferedReader( fInfo );

		}// end else
		
	}// end method
	
	//----------------------------------------------------------------------------------------------
	// methods
	@Override
	public String toString()
	{
		StringBuffer text = new StringBuffer();
		
		text.append( getFilePath() );
		text.append( "->" );
		text.append( "\n" );

		// After clearPreferences() this prints "singleton is NULL". Entries appear in HashMap
		// order, not file order.
		if ( ReportPreferences.instance != null )
		{
			if ( ReportPreferences.preferences != null )
			{
				Iterator setIter = ReportPreferences.preferences.entrySet().iterator();

				// traverse keys in the set
				while (  setIter.hasNext() )
				{
					// get this container
					Map.Entry obj = (Map.Entry )setIter.next();

					text.append( obj.getKey() );
					text.append( "=" );
					text.append( obj.getValue() );
					text.append( "\n" );
					
				}// end while
				
			}// end if
			else
			{
				text.append( "map is NULL" );
				
			}// end else
			
		}// end if
		else
		{
			text.append( "singleton is NULL" );
			
		}// end else
		
		return text.toString();
		
	}// end method

	public String toXmlScript( String idtStr )
	{
		return idtStr + "<object instance=\"" + this.getClass().getName() + "\" />";

	}// end method

	/** 
	 * Get a configuration parameter.
	 *
	 * @param param option name
	 * @param dftl default value
	 *
	 */
	public String getPreference( String param, String dftl )
	{
		// The default comes back when the key is absent or the preferences were cleared. A key
		// stored with an empty value returns "", not dftl.
		String value = dftl;

		if ( ( ReportPreferences.instance != null )
		&& ( ReportPreferences.preferences != null ) )
		{
			value = (String )ReportPreferences.preferences.get( param );

			if ( value == null )
			{
				value = dftl;

			}// end if

		}// end if

		return value;

	}// end method
	
	/** 
	 * Set a preference integer
	 *
	 */
	public void setPreference( String key, int value )
	{
		String valueStr = DateFormatter2.intToString( "0", value );
		this.putPreference( key, valueStr );
		
	}// end method	

	/** 
	 * Set a preference boolean
	 *
	 */
	public void setPreference( String key, boolean value )
	{
		// Stored as the text "true" or "false".
		String valueStr = (Boolean.valueOf( value )).toString();
		this.putPreference( key, valueStr );
		
	}// end method	

	/** 
	 * Set a preference
	 *
	 */
	public void putPreference( String key, String value )
	{
		// Does nothing after clearPreferences(), because instance is then null. Otherwise every
		// call rewrites the file.
		if ( ( ReportPreferences.instance != null )
		&& ( ReportPreferences.preferences != null ) )
		{
			String old = (String )ReportPreferences.preferences.put( key, value );
			
			this.save();
			
		}// end if
		
	}// end method	

	/** the name the array's report style push (PolicyConfiguration) calls */
	public void setValue( String key, String value )
	{
		this.putPreference( key, value );
	}
	
	/** 
	 * Save the preferences to disk.
	 *
	 */
	private void save()
	{
		// Writes entries in HashMap order. "#" lines are never loaded, so they are not written
		// back.
		StringBuffer fBuffer = new StringBuffer();

		if ( ( ReportPreferences.instance != null )
		&& ( ReportPreferences.preferences != null ) )
		{
			Iterator setIter = ReportPreferences.preferences.entrySet().iterator();

			// traverse keys in the set
			while (  setIter.hasNext() )
			{
				// get this container
				Map.Entry obj = (Map.Entry )setIter.next();

				fBuffer.append( obj.getKey() );
				fBuffer.append( "=" );
				fBuffer.append( obj.getValue() );
				fBuffer.append( "\n" );
				
			}// end while
			
			// write the changes back to the file
			FileUtils fu = new FileUtils();
			boolean status = fu.putFileBuffer( this.getFilePath(), fBuffer, true );

			if ( status == false )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( ReportPreferences.logTag, "applyChanges", "ERROR:unable to save report preferences." );
				}// end if

			}// end if			    
			
		}// end if

	}// end method		

	/** 
	 * Describe the options.
	 *
	 */
	public StringBuffer describe()
	{
		StringBuffer fBuffer = new StringBuffer();

		fBuffer.append( "reporting preferences:" ).append( "\n" );

		// The map is null only after clearPreferences(). Each entry prints as a tab, then
		// key(value).
		if ( ReportPreferences.preferences == null )
		{
			fBuffer.append( "\t" ).append( "none" ).append( "\n" );
		}// end if
		else
		{
			Iterator setIter = ReportPreferences.preferences.entrySet().iterator();

			// traverse keys in the set
			while (  setIter.hasNext() )
			{
				// get this container
				Map.Entry obj = (Map.Entry )setIter.next();

				fBuffer.append( "\t" ).append( obj.getKey() ).append( "(" ).append( obj.getValue() ).append( ")" ).append( "\n" );
			}// end while

		}// end else
		
		return fBuffer;
		
	}// end method

	/**
	 * Clear
	 *
	 */
	public void clearPreferences()
	{
		// Resets all static state. The next getInstance() builds a new instance and reloads from
		// disk. Older references then get defaults from getPreference.
		ReportPreferences.setInstance( null );
		ReportPreferences.setFilePath( "" );
		preferences = null;
		
	}// end method 
	
	//----------------------------------------------------------------------------------------------
	// methods - static
	public static ReportPreferences peekInstance()
	{
		return instance;
	}

	public static String getFilePath()
	{
		return filePath;
	}

	public static void setInstance( ReportPreferences s )
	{
		instance = s;
	}

	public static void setFilePath( String s )
	{
		filePath = s;
	}
}//end class
