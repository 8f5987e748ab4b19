/*
 * Keeps every timeframe filter of the program in memory, keyed by uid, and writes them back as an
 * XML file under the database path. The single instance loads that file when the class is first
 * used. When the file is absent, it converts hidden filters from the older preferences file, adds
 * Default report and block filters, and writes the new file. Callers then add, look up, replace or
 * remove filters through the instance and call saveDefinitions to persist changes, because the add
 * and remove methods never write to disk themselves. Map reads take one permit of the
 * PermitSemaphore explicitly, while map changes use its no-argument acquire.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;

import wc.utils.logging.logging;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilter.FilterFlag;
import wc.utils.timeframes.filter.TimeframeFilter.FilterType;
import wc.utils.timeframes.filter.TimeframeFilterBlock;
import wc.utils.timeframes.filter.TimeframeFilterReport;
import wc.utils.utilProductPaths;

public class TimeframeFilterManager {
	private static final String logComponent = "TimeframeFilterManager";
	
	/**
	 * Primary store: each filter is kept under its own uid, so adding a filter whose uid is
	 * already present replaces the earlier one.
	 */
	private HashMap<Integer, TimeframeFilter> filtersByUid = new HashMap<Integer, TimeframeFilter>();
	/**
	 * Holds the uid of the filter named Default for each type; addDefaultFilters and
	 * loadDefinitions fill it and getDefaultFilter reads it.
	 */
	private HashMap<FilterType, Integer> defaultUidByType = new HashMap<FilterType, Integer>();
	/**
	 * Path that loadDefinitions reads and saveDefinitions writes; setFilePath affects only later
	 * calls, because the instance has already loaded from this default.
	 */
	private String filePath = utilProductPaths.createDbPath("timeframeFilters.xml");
	
	/**
	 * Built during class initialization, so whatever first touches the class also pays for reading
	 * the filter file.
	 */
	private static final TimeframeFilterManager INSTANCE = new TimeframeFilterManager();
	
	private Random random = new Random();
	private PermitSemaphore lock = new PermitSemaphore(10);

	public static TimeframeFilterManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Loading runs before the log line so the logged configuration shows what was read; the
	 * boolean from loadDefinitions is not checked, so an unparseable file leaves the map empty.
	 */
	private TimeframeFilterManager() {
		loadDefinitions();
		
		if ( logging.getInstance().pminReady() )
		{	
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Timeframe Filter Configuration (").append(filtersByUid.size()).append("):\n");
			stringBuilder.append(this.toString());
			
			logging.getInstance().pmin(logComponent, "constructor", stringBuilder.toString());
		}	
	}
	
	/**
	 * Draws uids from the whole int range; addFilter calls this only for filters whose uid is -1.
	 */
	private int nextFreeUid() {
		int uid;
		// retries only while the uid is taken and not one of the reserved values
		while ((filtersByUid.containsKey((uid = random.nextInt())) && uid != 0 && uid != -1 && uid != -2));
		return uid;
	}
	
	/**
	 * Creates one Default filter of each type, REPORT and BLOCK, with the same flags and the same
	 * start and stop value for all seven days, and records the uid addFilter returns as that
	 * type's default; nothing is saved here.
	 */
	private void addDefaultFilters() {
		TimeframeFilter filter = new TimeframeFilterReport();
		filter.setSystemAddedFlags();
		filter.setName("Default");
		filter.setOwner("System");
		filter.setFlags(FilterFlag.BY_DAY, false);
		filter.setFlags(FilterFlag.BY_HALFHOUR, false);
		for (int i = 0; i < 7; ++i) {
			filter.setData(i, 33554430L, 33554430L);
		}
		defaultUidByType.put(FilterType.REPORT, addFilter(filter));
		
		filter = new TimeframeFilterBlock();
		filter.setSystemAddedFlags();
		filter.setName("Default");
		filter.setOwner("System");
		filter.setFlags(FilterFlag.BY_DAY, false);
		filter.setFlags(FilterFlag.BY_HALFHOUR, false);
		for (int i = 0; i < 7; ++i) {
			filter.setData(i, 33554430L, 33554430L);
		}
		defaultUidByType.put(FilterType.BLOCK, addFilter(filter));
	}

	/**
	 * Reads the older filter file and turns each filter marked hidden into a user-added report
	 * filter of the same name that filters by day, using each day's old value as both start and
	 * stop; old filters not marked hidden are dropped.
	 */
	private void loadHiddenFilters(String filterPath) {
		/* Get filter */
		TimeframeFilterReader reader = new TimeframeFilterReader(filterPath);
				
		for (timeframeFilterData oldFilter : reader.getFilters()) {
			/* Convert hidden filters */
			if (oldFilter.isHidden()) {
				TimeframeFilterReport filter = new TimeframeFilterReport();
				filter.setUserAddedFlags();
				filter.setName(oldFilter.nameGet());
				filter.setFlags(FilterFlag.BY_DAY, true);
				filter.setFlags(FilterFlag.BY_HALFHOUR, false);
				for (int j = 0; j < 7; ++j) {
					filter.setData(j, oldFilter.getInfo(
							timeframeFilterData.DAYS_OF_WEEK.get(j)), 
							oldFilter.getInfo(timeframeFilterData.DAYS_OF_WEEK.get(j)));
				}
				addFilter(filter);
			}
		}
	}

	/**
	 * Returns false when the legacy conversion throws or the current file cannot be parsed; after
	 * a parse failure the map keeps whatever it held before.
	 */
	public final boolean loadDefinitions() {
		String METHOD_NAME = "loadDefinitions";
		
		// When the current file is missing, the map is seeded from the legacy file plus the
		// defaults and the current file is written, so later starts take the parsing path below.
		if (!(new File(this.filePath).exists())) // backwards compatible load old file if exists
		{
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logComponent, METHOD_NAME, "ERROR: timeframe filter xml file (" + 
						this.filePath + ") does not exist.");
			}
			
			StringBuffer preferencesPath = new StringBuffer();
			preferencesPath.append(utilProductPaths.createDbPath("preferences"));
			preferencesPath.append(utilProductPaths.getFileSeparator());
			preferencesPath.append("timeframeFilters.xml");
			
			try {
				loadHiddenFilters(preferencesPath.toString());
				addDefaultFilters();
				
				// The result of saveDefinitions does not change this method's return value.
				this.saveDefinitions(); // write new file
				
				return true;
			} 
	        catch (Exception exception) 
	        {
	        	if ( logging.getInstance().perrReady() )
	        		logging.getInstance().perr(logComponent, METHOD_NAME, "ERROR: Unable to parse oldtimeframe filter xml file (" + preferencesPath + ")." + exception);
	        	
				return false;
			}
		}
		
		ResponseParser genericParser = new ResponseParser(this.filePath);

		if( genericParser.parse() ) {
			if ( logging.getInstance().pminReady() )
				logging.getInstance().pmin(logComponent, METHOD_NAME, "OK: Parsed timeframe filter xml file (" + this.filePath + ").");
		} 
		else {
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr(logComponent, METHOD_NAME, "ERROR: Unable to parse timeframe filter xml file (" + this.filePath + ").");
			return false;
		}
		
		// The map is cleared only after a successful parse, so an unparseable file never empties
		// an already loaded set.
		this.lock.acquireUninterruptibly();
		
		filtersByUid.clear();
		for (Object object : genericParser.getObjects()) {
			if (object instanceof TimeframeFilter) {
				TimeframeFilter filter = (TimeframeFilter) object;
				
				if ( logging.getInstance().pminReady() )
					logging.getInstance().pmin(logComponent,
							"addTimeframeDefinition", "Loading (" + 
							filter.getName() + ") with uid (" + filter.getUid() + ")");
				
				// A later object with the same uid replaces an earlier one.
				filtersByUid.put(filter.getUid(), filter);
				
				// Defaults are recognised only by the exact name Default, and if several filters
				// of one type carry it, the last one read wins; defaultUidByType is not cleared
				// first, so types absent from the file keep their earlier default uid.
				if (filter.getName().equals("Default")) {
					this.defaultUidByType.put(filter.getType(), filter.getUid());
				}
			}
			else {
				if ( logging.getInstance().perrReady() )
					logging.getInstance().perr(logComponent, METHOD_NAME, "WARNING: Found incorrect object class(" + object.getClass().getName() + ")");
			}
		}
		
		this.lock.release();
		
		return true;
	}

	/**
	 * Rewrites the whole file from the map as a top element wrapping each filter's tab-indented
	 * XML. It returns false only when opening the file throws, because PrintWriter reports later
	 * write errors through checkError rather than by throwing.
	 */
	public boolean saveDefinitions() {
		String METHOD_NAME = "toDisk";
		
		PrintWriter writer = null;
		FileOutputStream steam = null;
		File f = null;
		try 
		{
			this.lock.acquireUninterruptibly(1);
			
			f = new File(this.filePath);
			steam = new FileOutputStream(f);
			writer = new PrintWriter(steam, true);
			
			writer.println("<top>");
			
			for ( TimeframeFilter filter : filtersByUid.values() )
			{
				String xml = XmlCommandBuilder.buildXmlObject(filter, "\t");
				writer.println(xml);
			}
			
			writer.println("</top>");
	
			return true;
		} 
		catch (IOException ex) {
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr(logComponent, METHOD_NAME, 
						"ERROR: Unable to write the timeframe definition file \"" + this.filePath + "\". (" + ex + ")");
			
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace(logComponent, METHOD_NAME, ex);
			
			return false;
		} 
		finally {
			// Released in finally so the permit is returned even when the file cannot be opened;
			// closing the writer also closes the underlying stream.
			this.lock.release(1);
			
			if (null != writer) {
				writer.close();
			}
		}
	}
	
	/**
	 * A uid of -1 marks an unregistered filter and gets a fresh random uid, while any other uid is
	 * stored as given and replaces whatever filter held it. The caller's object itself is stored,
	 * so later changes to it show up in the map, which findOrAddFilter relies on.
	 */
	public final int addFilter(TimeframeFilter timeframeFilter) {
		this.lock.acquireUninterruptibly();
		
		if (timeframeFilter.getUid() == -1) {
			timeframeFilter.setUid(nextFreeUid());
			
			if ( logging.getInstance().pminReady() ) {
				logging.getInstance().pmin(logComponent, "addTimeframeDefinition", 
						"Add new (" + timeframeFilter.getName() + ") with uid (" + timeframeFilter.getUid() + ")");
			}
		} else {
			if ( logging.getInstance().pminReady() ) {
				logging.getInstance().pmin(logComponent, "addTimeframeDefinition", 
						"Updating (" + timeframeFilter.getName() + ") with uid (" + timeframeFilter.getUid() + ")");
			}
		}
		
		filtersByUid.put(timeframeFilter.getUid(), timeframeFilter);
				
		this.lock.release();
		
		return timeframeFilter.getUid();
	}
	
	/**
	 * Removing an unknown uid leaves the map unchanged; defaultUidByType is not touched here.
	 */
	public final void removeFilter(int uid) {
		this.lock.acquireUninterruptibly();

		filtersByUid.remove(uid);
		
		this.lock.release();
	}

	/**
	 * Returns the filters of one type in case-sensitive String order of their names. Because names
	 * are the keys, of two same-named filters of that type only the one visited last is returned.
	 * The collection belongs to a new TreeMap, so later edits to the manager's map do not change
	 * it.
	 */
	public final Collection<TimeframeFilter> getFiltersByType(FilterType type) {
		TreeMap<String, TimeframeFilter> filterByName = new TreeMap<String, TimeframeFilter>();
		
		this.lock.acquireUninterruptibly(1);
		
		for (TimeframeFilter filter : filtersByUid.values()) {
			if (filter.getType().equals(type)) {
				filterByName.put(filter.getName(), filter);
			}
		}
		
		this.lock.release(1);
		
		return filterByName.values();
	}
	
	/**
	 * Returns null for an unknown uid.
	 */
	public final TimeframeFilter getFilter(int uid) {
		TimeframeFilter filter = null;
		
		this.lock.acquireUninterruptibly(1);
		
		filter = filtersByUid.get(uid);
		
		this.lock.release(1);
		
		return filter;
	}
	
	/**
	 * When no default is recorded for the type, both Default filters are created, without being
	 * saved, before the lookup; only REPORT and BLOCK ever receive an entry.
	 */
	public final TimeframeFilter getDefaultFilter(FilterType type) {
		Integer uid = defaultUidByType.get(type);
		if (uid == null) {
			addDefaultFilters();
		}
		return getFilter(defaultUidByType.get(type));
	}

	/**
	 * Builds a plain TimeframeFilter with the same start and stop on all seven days, used only as
	 * a pattern to match against.
	 */
	public int findOrAddFilterWithData(FilterType type, long startHours, long stopHours, String origName) {
		TimeframeFilter tf = new TimeframeFilter();
		for (int i = 0; i < 7; ++i) {
			tf.setData(i, startHours, stopHours);
		}
		return this.findOrAddFilter(type, tf, origName);
	}
	
	/**
	 * Returns the uid of the first filter of the type, in name order, whose data matches tf's;
	 * otherwise it stores a new block or report filter owned by System with tf's data. The name is
	 * set after addFilter so the fallback can include the uid: uid 5120 gives UNKNOWN_5120, which
	 * works because the map holds this same object. The new filter is not saved.
	 */
	public int findOrAddFilter(FilterType type, TimeframeFilter tf, String origName) {
		for (TimeframeFilter filter : getFiltersByType(type)) {
			if (filter.matchData(tf)) {
				return filter.getUid();
			}
		}
		
		// Add new
		TimeframeFilter newFilter;
		if (type == FilterType.BLOCK) {
			newFilter = new TimeframeFilterBlock();
		} else {
			newFilter = new TimeframeFilterReport();
		}
		newFilter.setData(tf.getData());
		newFilter.setOwner("System");
		int uid = addFilter(newFilter);
		
		newFilter.setName(origName != null ? origName : "UNKNOWN_" + uid);
		newFilter.setUserAddedFlags();
		return uid;
	}
	
    /**
     * Finds the reporting filter by uid or name, falling back to the default one.
     *
     * @param  name a timeframe uid or name
     */
	public TimeframeFilter findReportingFilter(String name) {
		// The text is first read as a uid, with -1 passed to DateFormatter2.parseInt as the
		// fallback; this direct lookup takes no permit and accepts a filter of any type.
		int uid = DateFormatter2.parseInt(-1, name);
		TimeframeFilter tf = filtersByUid.get(uid);
		
        if (tf != null) {
        	if ( logging.getInstance().pminReady() )
        		logging.getInstance().pmin(logComponent, "findMatchingReportingConfiguration", "Found timeframe uid (" + tf.getUid() + ").");
        } else {
    		// The name search runs only when the parsed uid is -1, so a different uid that matches
    		// no filter goes straight to the Default; names are compared ignoring case, in
    		// getFiltersByType's name order.
    		if (uid == -1) {
    			for (TimeframeFilter filter : getFiltersByType(FilterType.REPORT)) {
    				if (filter.getName().equalsIgnoreCase(name)) {
    					tf = filter;
    					if ( logging.getInstance().pminReady() )
    						logging.getInstance().pmin(logComponent, "findMatchingReportingConfiguration", "Matched old stored timeframe configuration of (" + name + 
    						") to new uid (" + tf.getUid() + ")");
    					break;
    				}
    			}
    		}
        }

        if (tf == null) {
        	if ( logging.getInstance().pmedReady() )
        		logging.getInstance().pmed(logComponent, "findMatchingReportingConfiguration", "Did not find any timeframe configurations matching uid or name (" + name +"), using Default.");
        	// This may create and register both Default filters if none is recorded yet.
        	tf = getDefaultFilter(FilterType.REPORT);
        }
        return tf;
	}
	
	/**
	 * Returns a report filter that is never registered in the map; it copies the template's owner
	 * and data and keeps only the given hour. Its uid is -2, distinct from the -1 that makes
	 * addFilter assign a new uid. The name is built from DateUtil's hour and am/pm labels followed
	 * by only, and reportUid appears only in the log line.
	 */
	public static TimeframeFilter createSingleHourFilter(long reportUid, int hour, TimeframeFilter template) {
		TimeframeFilter filter = new TimeframeFilterReport();
		filter.setOwner(template.getOwner());
		DateUtil dateUtil = new DateUtil();
		dateUtil.setHourLabels(hour);
		filter.setName(dateUtil.hourText + " " + dateUtil.ampmText + " only");
		filter.setData(template.getData());
		filter.setIncludeHourOnly(hour);
		filter.setUid(-2);
		filter.setUserAddedFlags();
		
    	if ( logging.getInstance().pmedReady() )
    		logging.getInstance().pmed(logComponent, "createSingleHourReportTimeframeFilter", "Created single hour (" + hour + ") timeframe filter object for reportUid(" + reportUid + ") from (" + 
    			template.getName() + "):\n" + filter.toString());
		
		return filter;
	}

	@Override
	public final String toString()
	{
		// Concatenates each filter's own text while holding a read permit; the constructor logs
		// this string.
		StringBuilder stringBuilder = new StringBuilder(2048);
		
		this.lock.acquireUninterruptibly(1);
		
		for ( TimeframeFilter filter : filtersByUid.values() )
		{
			stringBuilder.append(filter);
		}
		
		this.lock.release(1);
		
		return stringBuilder.toString();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
