package unnamed;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmProtocolFilterData;

/**
 * RtmProtocolLogFilter defines the logic for determining which 
 * logging events will be published for RTM DISPLAY.
 * 
 */
public class RtmProtocolLogFilter implements Filter
{
	/** Name of this filter. */
	private static final String FILTER_NAME = "loggingRtmProtocolFilter";
	/** A local cache of the filter data set. */
	private loggingRtmProtocolFilterData filterData = null;

	/**
	 * Constructor for this filter object.
	 */
	public RtmProtocolLogFilter(loggingRtmProtocolFilterData filterData)
	{
		this.filterData = filterData;
	}


	/**
	 * Decide whether to publish a LogRecord for RTM DISPLAY. 
	 * 
	 * @param record	Log record containing the parameters for this protocol event
	 * @return True if record should be published
	 */
	@Override
	public boolean isLoggable(LogRecord record)
	{
		// A record passes by default; it is rejected only by an explicit rule below, so null
		// records, records with fewer than 8 parameters and records whose processing throws are
		// all published.
		boolean ret = true;

		// don't process null records
		if (record != null) {
			try {
				// grab the event parameters
				Object[] params = record.getParameters();
				
				// don't process records with fewer than 8 parameters
				if ((params != null) && (params.length >= 8)) {
					// get the user name parameter from the event data
					String user = (String) params[1];
					
					// get the source parameter from the event data,
					// "-" when it is not set
					String sSource = (String) params[7];
					if (sSource == null) {
						sSource = "-";
					}
					
					// use the resolved source as id, or the user name
					// when no source is set
					String id = user;
					// Any source starting with "-" counts as unset, not only the exact "-"
					// placeholder.
					if (!sSource.startsWith("-")) {
						id = cfsCfgMaster.resolvePath(sSource);
					}
					
					// get the flag parameter ("-" when not set)
					String onlyBlocked = (String) params[6];
	
					// reject if the parent uid of the id is the vip uid
					if (ListMatcher.getParentUid(id) == ListMatcher.getVipUid())
						ret = false;
					
					// go on with the user filter when the filter is on, or
					// when it is off and the flag parameter is set
					else if (((filterData.isFilterOff()) && (!onlyBlocked.equals("-"))) ||
							 ((!filterData.isFilterOff()))) {
						// reject if filtering by user and neither the user
						// nor the source is in the filter
						if (filterData.isFilterUser()) {
						    // An empty group list and an empty id list means no user restriction,
						    // so everything passes.
						    if ((filterData.groupsGet().size() <= 0) && (filterData.idsGet().size() <= 0))
						    	ret = true;
					        else if (sSource.startsWith("-"))
					            ret = ListMatcher.isInFilter(user, filterData.groupsStringsGet(), filterData.idsGet());
					        else
					            ret = ListMatcher.isInFilter(user, filterData.groupsStringsGet(), filterData.idsGet()) |
					            	  ListMatcher.isInFilter(cfsCfgMaster.resolvePath(sSource),filterData.groupsStringsGet(), filterData.idsGet());
						}
					}
					
					// otherwise reject
					else
						ret = false;
				}
			}
			catch (Exception e) {
				// A failure here leaves ret as it was when the exception occurred, usually true.
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(FILTER_NAME, "isLoggable", e);
			}
		}

		return ret;
	}

}
