package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmFilterData;

/**
 * RtmWebLogFilter defines the logic for determining which 
 * logging events will be published for RTM DISPLAY.
 * 
 */
public class RtmWebLogFilter implements Filter
{
	/** Name of this filter. */
	private static final String FILTER_NAME = "loggingRtmWebFilter";
	  
	/** Local reference to the filter data set. */
	private loggingRtmFilterData filterData = null;

	/**
	 * Constructor
	 */
	public RtmWebLogFilter(loggingRtmFilterData filterData)
	{
		this.filterData = filterData;
	}


	/**
	 * Decide whether to publish a LogRecord for RTM DISPLAY. 
	 * 
	 * @param record	Log record containing the parameters for this web event
	 * @return True if record should be published
	 */
	@Override
	public boolean isLoggable(LogRecord record)
	{
		boolean ret = true;

		// don't process null records
		if (record != null) {
			try {
				// grab the event parameters
				Object[] parms = record.getParameters();
				if (parms != null) {
					// copy the parameters into a larger array
					Object[] params = new Object[parms.length + 3];
					for (int p=0; p<parms.length; p++) {
						params[p] = parms[p];
					}
					
					// get the user name parameter from the event data
					String userName = (String) params[0];
					
					// get the source parameter from the event data,
					// "-" when it is not set
					String sSource = (String) params[1];
					if (sSource == null) {
						sSource = "-";
					}
					
					// use the resolved source as id, or the user name
					// when no source is set
					String id = userName;
					// Any source starting with "-" counts as unset.
					if (!sSource.startsWith("-")) {
						id = cfsCfgMaster.resolvePath(sSource);
					}
						
					// if debugging
					if (logging.getInstance().pmedReady())
				        logging.getInstance().pmed(FILTER_NAME, "isLoggable", "id(" + id + ")," +
				        								 "parent uid(" + ListMatcher.getParentUid(id) + ")," +
				        								 "vip uid(" + ListMatcher.getVipUid() + ")");
	
					// reject if the parent uid of the id is the vip uid
					if (ListMatcher.getParentUid(id) == ListMatcher.getVipUid())
						ret = false;
	
					// reject if the record is flagged in parameter 11
					else if ((Boolean) params[11])
						ret = false;
						
					// apply the user and category filters when the
					// filter is on
					else if (!filterData.isFilterOff()) {
						// user names
						if (filterData.isFilterUser()) {
						    // Empty group and id lists mean no user restriction.
						    if ((filterData.groupsGet().size() <= 0) && (filterData.idsGet().size() <= 0))
						    	ret = true;
					        else if (sSource.startsWith("-"))
					            ret = ListMatcher.isInFilter(userName, filterData.groupsStringsGet(), filterData.idsGet());
					        else
					            ret = ListMatcher.isInFilter(cfsCfgMaster.resolvePath(sSource),filterData.groupsStringsGet(), filterData.idsGet());
						}
						else {
							// These two counters are never read.
							int uniqueId = 0;
							int foundId = 0;
							ArrayList groups = new ArrayList();
							ArrayList ids = new ArrayList();

							// just check against the local uid
							groups.add(ListMatcher.getLocalUid() + "");
							// With user filtering off, both the resolved source and the user must
							// belong to the local uid; "&" evaluates both checks.
							ret = ListMatcher.isInFilter(cfsCfgMaster.resolvePath(sSource), groups, ids) &
							      ListMatcher.isInFilter(userName, groups, ids);
							}
						
						// categories
						if (filterData.isFilterCats()) {
							boolean hasCategoryMatch = false;

							if (filterData.categoriesGet().size() > 0) {
								// category id of the event
								String category = ((Integer) params[3]).toString();
								
								// prepare the action string
								@SuppressWarnings("unused")
								String action = ((String) params[10]).substring(1);
								
								// look for the category in the filter list
								Iterator<?> ccategoryIterator = filterData.categoriesGet().iterator();
								while ((ccategoryIterator.hasNext()) && (!hasCategoryMatch))
									hasCategoryMatch = category.equals((String) ccategoryIterator.next());
							}
							else {
								// every category is good!
								hasCategoryMatch = true;
							}
							
							// combine the fate of the user filter with the 
							// fate of the category filter
							ret = ret & hasCategoryMatch;
						}
					}
				}
			}
			catch (Exception e) {
	            // On an exception ret keeps its current value, usually true.
	            if (logging.getInstance().perrReady())
	                logging.getInstance().perrStackTrace(FILTER_NAME, "isLoggable", e);
			}
		}

		return ret;
	}

}
