/*
 * Loads named timeframe filters from an XML file into a table keyed by name, and writes the whole
 * table back after each change. The constructor sets up the file and parses it, and finishObject,
 * the base reader's hook, adds each parsed timeframeFilterData under its name, so a later filter
 * with the same name replaces an earlier one. addFilter, removeFilter and createDefaults change
 * the table and then call saveFilters, which writes the output of toXml2.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframeFilter.timeframeFilterData;

public class TimeframeFilterReader extends XmlObjectReader {

	private static final String LOG_SOURCE = "timeframeFilterReader";

	public static final String NO_FILTER_NAME = "No Filter";

	private Hashtable <String, timeframeFilterData> filters = new Hashtable <String, timeframeFilterData> ();
	
	
	public TimeframeFilterReader (String filename) {
		super (filename);
		super.initFile (filename);
		super.parseData ();
	}



	/**
	 * Adds the non-deletable No Filter entry, a weekday filter and 24 one-hour filters, then
	 * saves; entries already in the table stay, except those with the same names, which are
	 * replaced.
	 */
	public void createDefaults (String fileName) {
		timeframeFilterData filter = null;
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_SOURCE, "createDefault", "setting up the default timeframe filters");
		}
		
		// "none" -- this is the always-pass filter, don't delete it
		filter = new timeframeFilterData ();
		filter.deleteableSet ("false");
		filter.setAllValues ();
		filter.nameSet  ("No Filter");
		filters.put (filter.nameGet(), filter);
	
		// 8-5 (08:00 - 17:00) Monday-Friday, no lunch hour
		filter = new timeframeFilterData ();
		filter.setAllValues ();
		filter.setField("Sun=0");
		// 253440 is the same number as TimeframeFilterData.WORK_HOURS_MASK.
		filter.setField("Mon=253440");
		filter.setField("Tue=253440");
		filter.setField("Wed=253440");
		filter.setField("Thu=253440");
		filter.setField("Fri=253440");
		filter.setField("Sat=0");
		filter.nameSet ("Monday-Friday only, 8-5, No Lunch");
		filters.put (filter.nameGet (), filter);
		
		// 1 hour block filters for each hour of the day
		for (int i = 0; i < 24; ++i) {
		    // Sets only bit i+1, the bit that hourBit in TimeframeFilterData uses for hour i: i =
		    // 0 gives 2 and i = 23 gives 16777216, which still fits in an int.
		    int value = (int) Math.pow (2, i + 1);
		    DateUtil dtUtils = new DateUtil();
		    dtUtils.setHourLabels(i);
		    String hour = dtUtils.hourText + " " + dtUtils.ampmText;
		    filter = new timeframeFilterData();
		    filter.setAllValues ();
		    filter.removeSet ("true");
		    filter.setField ("Sun=" +value);
		    filter.setField ("Mon=" +value);
		    filter.setField ("Tue=" +value);
		    filter.setField ("Wed=" +value);
		    filter.setField ("Thu=" +value);
		    filter.setField ("Fri=" +value);
		    filter.setField ("Sat=" +value);
		    filter.nameSet (hour +" Hour Only# (_temporary_ _only_ _for_ _this_ _report_)");
		    filters.put (filter.nameGet(), filter);
		} // end for
		saveFilters ();
	} // end method



	public boolean saveFilters () {
		String method = "putData";
		boolean saved = false;

		// The whole table is rewritten on every call; on failure an error is logged, a system
		// error event is raised and false is returned, while the in-memory table is left as it is.
		if (new FileUtils ().putFile (getFilePath (), toXml2 (), true) == false) {
			// there was a problem, notify the right folks
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perr (LOG_SOURCE, method, "ERROR:saving timeframe filter xml file(" +
																getFilePath () +
																")");
			loggingEvent.systemError ("ERROR:saving timeframe filter xml file(" + getFilePath () + ")");
		}
		else {
			// the file was successfully saved
			saved = true;
			loggingEvent.system ("timeframe filter configuration has been changed");
		}
		return saved;
	}



	public boolean addFilter (timeframeFilterData filter) {
		boolean safe = true;

		// put replaces any filter with the same name, and the table keeps the change even when the
		// save fails, so the return value only reports whether the file was written.
		filters.put (filter.nameGet (), filter);
		if (saveFilters () == false)
			safe = false;

		return safe;
	}



	public boolean removeFilter (timeframeFilterData filter) {
		boolean safe = true;

		// Removal goes by name only; a name that is not in the table changes nothing, yet the file
		// is still rewritten.
		filters.remove (filter.nameGet ());
		if (saveFilters () == false)
			safe = false;

		return safe;
	}



	public String toXml2 () {
		StringBuffer sb = new StringBuffer ();

		sb.append ("<top>").append ("\n");
		// Hashtable iteration does not follow insertion order, so filters may be written in any
		// order inside the top element.
		for (Map.Entry <String, timeframeFilterData> entry : getEntries ()) {
			sb.append (entry.getValue ().toXml ());
		}
		sb.append ("</top>").append ("\n");
		sb.append ("\n");

		return sb.toString ();
	}



	public String toProfilerString () {
		StringBuffer sb = new StringBuffer ();

		sb.append ("timeframe filter configurations(").append(size2()).append(")").append("\n");
		for (Map.Entry <String, timeframeFilterData> entry : getEntries ()) {
			sb.append (entry.getValue ().toProfiler ());
		}

		return sb.toString ();
	}



	@Override
	public String toString () {
		StringBuffer sb = new StringBuffer ();

		sb.append ("size(").append (size2 ()).append ("):").append ("\n");
		for (Map.Entry <String, timeframeFilterData> entry : getEntries ()) {
			sb.append (entry.getValue ().toString ()).append ("\n");
		}

		return sb.toString ();
	}



	@Override
	public void finishObject (Object o) {
		timeframeFilterData tmp = null;

		// even though we know that o is a timeframeFilterData object, we should still
		// check its type, this is a safety issue
		if (o instanceof timeframeFilterData) {
			tmp = (timeframeFilterData) o;
			filters.put (tmp.nameGet(), tmp);
		}
	}



	public final int size2() {
		return filters.size();
	}



	public final Set <String> getNames () {
		// Returns the table's live key view, which reflects later additions and removals; the new
		// empty set is returned only when filters is null.
		return (filters == null) ?  new HashSet <String> () : filters.keySet ();
	}



	public final Collection <timeframeFilterData> getFilters () {
		return (filters == null) ?  new HashSet <timeframeFilterData> () : filters.values ();
	}



	public final Set <Map.Entry <String, timeframeFilterData>> getEntries () {
		return (filters == null) ? new Hashtable <String, timeframeFilterData> ().entrySet() :
									filters.entrySet ();
	}
}
