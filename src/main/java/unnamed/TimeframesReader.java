/*
 * Reads timeframe definitions from an XML file into a table keyed by uid, and writes four built-in
 * definitions when none were read. The constructor first copies the file from the preferences
 * directory and switches the parser to the resolved path if that path differs. parseData then
 * hands each parsed object to finishObject, which fills dataByUid. The other methods serialise,
 * describe or search that table.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;

/**
 * report and block profile configuration manager
 * 
 */
public class TimeframesReader extends XmlObjectReader
{  
	private static final String logComponent = "timeframesReader";
	
	/**
	 * Keyed by each entry's uid string; Hashtable iteration order is unspecified, so every listing
	 * and the saved XML follow no fixed order.
	 */
	private Hashtable<String,timeframesData> dataByUid;
	
	public TimeframesReader( String filePath )
	{  
		super(filePath);
		
		try {   // backwards compatibility:
				// copy the default file from the preferences directory and read from the resolved path
			dataByUid =  new Hashtable<String,timeframesData>();
			FileUtils.copyDbFileForce( utilProductPaths.createDbPath("preferences") , new File ( filePath ).getName() );
			String newPath = FileUtils.resolveFilePath(new File ( filePath ).getName(), utilProductPaths.createDbPath("preferences") );
			
			if ( !newPath.equals( filePath ) )
				super.initFile( newPath );
		} 
		catch ( Exception exception ) {
			// ignored
		}
					
		// Defaults are written to the path passed in rather than a resolved one, and only when
		// parsing produced no timeframes entry.
		super.parseData();
		
		// creates default timeframe xml file if necessary
		if ( dataByUid.size() == 0 ) 
			createDefaultTimeframes( filePath );
	}	
	
	/**
	 * Adds four entries with uids 3, 2, 1 and 0 (Yesterday, Last 7 Days, Last Week, Last Month),
	 * each storing its start and stop settings as strings, then writes the whole table to
	 * filePath. Existing entries with those uids are replaced, and a failed write is only logged,
	 * so the entries stay in memory.
	 */
	public void createDefaultTimeframes( String filePath )
	{
		timeframesData timeframesEntry = null;
		
		if ( logging.getInstance().pminReady() )
			logging.getInstance().pmin( logComponent, "createDefault", "setting up the default timeframes");
	
		//Yesterday:
		timeframesEntry = new timeframesData( );
		timeframesEntry.uidSet("3");
		timeframesEntry.nameSet("Yesterday");
		timeframesEntry.startCalendarAttributeSet("HOUR");
		timeframesEntry.startNumberSet("-24");
		dataByUid.put(timeframesEntry.uidGet(), timeframesEntry);
		
		//Last 7 Days:
		timeframesEntry = new timeframesData( );
		timeframesEntry.uidSet("2");
		timeframesEntry.nameSet("Last 7 Days");
		timeframesEntry.startCalendarAttributeSet("DAY_OF_MONTH");
		timeframesEntry.startNumberSet("-7");
		timeframesEntry.scheduleDayOfWeekSet("true");
		dataByUid.put(timeframesEntry.uidGet(), timeframesEntry);

		//Last Week:
		timeframesEntry = new timeframesData( );
		timeframesEntry.uidSet("1");
		timeframesEntry.nameSet("Last Week");
		timeframesEntry.startCalendarAttributeSet("DAY_OF_MONTH");
		timeframesEntry.startNumberSet("-7");
		timeframesEntry.stopCalendarAttributeSet("DAY_OF_WEEK");
		timeframesEntry.stopNumberSet("getFirstDayOfWeek");
		timeframesEntry.scheduleDayOfWeekSet("true");
		dataByUid.put(timeframesEntry.uidGet(), timeframesEntry);
		
		//Last Month:
		timeframesEntry = new timeframesData( );
		timeframesEntry.uidSet("0");
		timeframesEntry.nameSet("Last Month");
		timeframesEntry.startCalendarAttributeSet("MONTH");
		timeframesEntry.startNumberSet("-1");
		timeframesEntry.stopCalendarAttributeSet("DAY_OF_MONTH");
		timeframesEntry.stopNumberSet("1");
		timeframesEntry.scheduleDayOfMonthSet("true");
		dataByUid.put(timeframesEntry.uidGet(), timeframesEntry);
		
		// save the default xml definitions
		FileUtils fileUtils = new FileUtils();
		if ( !fileUtils.putFile( filePath, toXml3(), true ))
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr( logComponent, "createDefault", "ERROR:saving timeframes xml file(" + filePath + ")");
		}
	}
	
	
	
	//	 serializes all timeframes as xml
	  
	public String toXml3()
	{
		// Wraps each entry's XML in a top element followed by a blank line;
		// createDefaultTimeframes saves exactly this text.
		StringBuffer stringwriter = new StringBuffer(  );
		stringwriter.append( "<top>" ).append( "\n" );
		Set<Entry<String, timeframesData>> set = entries();
		Iterator<Entry<String, timeframesData>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, timeframesData> entry = iterator.next();
			stringwriter.append(entry.getValue().toXml());
	   }
	   stringwriter.append("</top>").append( "\n");	
	   stringwriter.append( "\n");
	   
	   return stringwriter.toString();
	}
	//	 describes all timeframes for the profiler
	public String describeProfile()
	{
		// A header carries the entry count, followed by each entry's profiler text with no
		// separator added between entries.
		StringBuffer stringwriter = new StringBuffer(  );
		stringwriter.append( "timeframes configurations(" ).append( size3() ).append(")").append( "\n" );
		Set<Entry<String, timeframesData>> set = entries();
		Iterator<Entry<String, timeframesData>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, timeframesData> entry = iterator.next();
			stringwriter.append(entry.getValue().toProfiler());
	   }
	   
	   return stringwriter.toString();
	}
	 
	@Override
	public String toString()
	{
		// Same layout as describeProfile, but with each entry's toString on its own line.
		StringBuffer stringwriter = new StringBuffer(  );
		stringwriter.append( "size(" ).append( size3() ).append(")").append( "\n" );
		Set<Entry<String, timeframesData>> set = entries();
		Iterator<Entry<String, timeframesData>>  iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, timeframesData> entry = iterator.next();
			stringwriter.append(entry.getValue().toString()).append( "\n");
	   }
	   
	   return stringwriter.toString();
	}

	/**
	   *
	   * Called by the base class for each parsed object: allows a chance to put object into collection.
	   * @param object
	   */
	  @Override
	  public void finishObject(Object object )
	  {
	     // Objects of other classes are ignored, and an entry whose uid was already seen replaces
	     // the earlier one.
	     if ( object instanceof timeframesData)
	     {
	    	timeframesData timeframesData = (timeframesData)object;
	    	this.dataByUid.put( timeframesData.uidGet(), timeframesData );
	     }
	     
	  }	

	  public final int size3()
	  {
		 return this.dataByUid.size();
	  }

	  /**
	   * Returns the table's live entry set, or an empty set when the table was never created, so
	   * callers can iterate without a null check.
	   */
	  public final Set<Entry<String,timeframesData>> entries()
	  {
	     if ( dataByUid == null )
	     {
	 		return new Hashtable<String,timeframesData>().entrySet();
	     }
	     return dataByUid.entrySet();
	  }

	  /**
	   * Looks for an exact, case-sensitive name match; when none exists it returns a fresh empty
	   * timeframesData rather than null, so callers must check its contents.
	   */
	  public final timeframesData findByName( String timeframeName )
	  {
		timeframesData data = new timeframesData();
		
		if ( null != this.dataByUid )
		{
			// Retrieve it.
		    Set<Entry<String, timeframesData>> set = entries();
		    Iterator<Entry<String, timeframesData>> iterator = set.iterator();
		    while (iterator.hasNext()) 
		    {
		    	Entry<String, timeframesData> entry = iterator.next();
		    	if ( entry.getValue().nameGet().equals( timeframeName ) )
		    	{ 
		    		data = entry.getValue();
		    		break;
		    	}
		    }
		}
		
		return  data ;
	  }

	  /**
	   * Copies the names into a new list, so iterating is unaffected by later changes to the
	   * table.
	   */
	  public final Iterator<String> nameIterator()
	  {
	    ArrayList<String> list = new ArrayList<String>();
	    if ( null != this.dataByUid )
	    {
		    Set<Entry<String, timeframesData>> set = entries();
		    Iterator<Entry<String, timeframesData>> iterator = set.iterator();
		    while (iterator.hasNext()) 
		    {
		    	Entry<String, timeframesData> entry = iterator.next();
		        list.add( entry.getValue().nameGet() );
		    }
	    }
	    
	    return list.iterator();
	  }

}
