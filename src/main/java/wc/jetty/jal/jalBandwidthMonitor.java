/*
 * Serves the bandwidth-monitor page: a per-session chart timeframe, usage chart data, and editing
 * of the throttle policies and caps held by the throttleManager singleton. Each editing method
 * changes the manager's in-memory state and then calls toDisk. Only after a successful save does
 * it push the whole policy set to secondaries, when this node has any. The String-returning
 * settings, policy and cap methods catch their exceptions and return them as JSON error objects
 * instead of throwing.
 */
package wc.jetty.jal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BandwidthChartBuilder;
import unnamed.BandwidthMonitor;
import unnamed.ChartBuilderBase;
import unnamed.DateFormatter2;
import unnamed.ProxySettingsCommands;

import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.proxy.throttle.throttleManager;
import wc.proxy.throttle.throttlePolicy;
import wc.utils.array.array;
import wc.utils.logging.logging;

public class jalBandwidthMonitor 
{
    private static final String CURRENT_CLASS_NAME = jalBandwidthMonitor.class.getSimpleName();

    /**
     * Session of the page using this object; the chosen chart timeframe is stored in it.
     */
    private jettySessionData sessionData = null;
    
    /**
     * Names match case-insensitively. enabled gives a Boolean, true when the monitor limit is zero
     * or more; max_bandwidth gives the manager's value; group_by gives the grouping mode's
     * ordinal; group_by_options gives GroupingMode's options. Anything else gives null.
     */
    public static Object cfgGet(String param) {
    	Boolean  ob = null;
    	if (param.equalsIgnoreCase("enabled")) {
            ob = BandwidthMonitor.getInstance().getLimit() >= 0;
    	}
    	else if (param.equalsIgnoreCase("max_bandwidth")) {
            return throttleManager.getInstance().getMaxBandwidth();
    	}
    	else if (param.equalsIgnoreCase("group_by")) {
            return throttleManager.getInstance().getGroupBy().ordinal();
    	}
    	else if (param.equalsIgnoreCase("group_by_options")) {
    		return wc.proxy.throttle.GroupingMode.optionsJson();
    	}
    	return ob;
    }

    /**
     * Reuses the managed session for this id. If none exists, a new session object is created but
     * not handed to the manager here.
     */
    public jalBandwidthMonitor(String sessionId) {
        sessionData = jettySessionManager.getInstance().getSession(sessionId);
        if (sessionData == null) {
            sessionData = new jettySessionData(sessionId);
        }
    }

    public void setTimeFrame(int timeFrame) {
        // Stored under the key that getBandwidthMonitoringParams reads back. A failed save is only
        // logged, and the value stays in this object's session.
        sessionData.putObject("bandwidth_monitor_timeframe_mins", timeFrame);
        if (!jettySessionManager.getInstance().toDisk(sessionData.sessionIDGet())) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setTimeFrame", "ERROR: Could not save bandwith timframe value (" + timeFrame + ") from sessiondata (" + sessionData.sessionIDGet() + ") to disk.");
            }
        }
    }

    /**
     * A JSONException from the builder is rethrown unchecked, so callers see a RuntimeException.
     */
    public ChartBuilderBase getBandwidthUsageChartObj(int aPeriodInMinutes) {
        try {
            ChartBuilderBase chartBuilder = new BandwidthChartBuilder(aPeriodInMinutes);
            chartBuilder.setTitle("Bandwidth Monitor");
            chartBuilder.setDataType("Usage");
            return chartBuilder;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBandwithUsageChart(int aPeriodInMinutes) {
        return getBandwidthUsageChartObj(aPeriodInMinutes).toJsonObject().toString();
    }

    /**
     * period is fixed at 4. timeframe is present only after setTimeFrame has stored one for this
     * session; otherwise the key is absent.
     */
    public Map<String, Object> getBandwidthMonitoringParams() {
        final Map<String, Object> values = new HashMap<String, Object>(8);
        values.put("period", 4);
        Object timeframe = sessionData.getObject("bandwidth_monitor_timeframe_mins");

        if (null != timeframe) {
            values.put("timeframe", timeframe);
        }

        return values;
    }

    public static void clearBandwidthAlert() {
        throttleManager.getInstance().resetCurrent();
    }

    /**
     * Changing the grouping is refused while any policy exists: a count above zero returns an
     * error object and leaves the setting alone. aGroupBy is an ordinal, matching what
     * cfgGet("group_by") reports.
     */
    public static String setGroupBy(int aGroupBy) {
        String json;
        try {
        	if ( 0 < throttleManager.getInstance().count() ) {
        		json = "{ \"error\" : \"ERROR: Currently("+throttleManager.getInstance().count()+") policies configured. Cannot change group by.\" }";
        	}
        	else {
	            throttleManager.getInstance().setGroupBy(wc.proxy.throttle.GroupingMode.fromOrdinal(aGroupBy));
	            if (throttleManager.getInstance().toDisk()) {
	                // Secondaries receive the full policy set only once the change has been saved.
	                if (array.getInstance().hasSecondaries()) {
	                    new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
	                }
	                json = "{ \"status\" : \"Success\" }";
	            }
	            else {
	            	json = "{ \"error\" : \"ERROR: Unable to store change.\" }";
	            }
        	}
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
    
    /**
     * An IllegalArgumentException whose message starts with "{ " is treated as a ready JSON object
     * and nested under warning; for example, the message { "a": 1 } gives { "warning" : { "a": 1 }
     * }. Any other argument error becomes an error string.
     */
    public static String setMaxBandwith(int aValue) {
        String json;
        try {
            throttleManager.getInstance().setMaxBandwidth(aValue);
            if (throttleManager.getInstance().toDisk()) {
                if (array.getInstance().hasSecondaries()) {
                    new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
                }
                json = "{ \"status\" : \"Success\" }";
            }
            else {
            	json = "{ \"error\" : \"ERROR: Unable to store change.\" }";
            }
        }
        catch ( IllegalArgumentException ilex ) {
        	if ( ilex.getMessage().startsWith("{ ") ) {
        		json = "{ \"warning\" : " + ilex.getMessage() + " }";
        	}
        	else {
        		json = "{ \"error\" : \"ERROR: Argument Exception ("+ilex+").\" }";
        	}
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
    
    public static String getPolicies() {
        String json;
        try {
            json = throttleManager.getInstance().toJSON().toString();
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
    
    /**
     * With no current policy, an empty JSON object is returned rather than an error.
     */
    public static String getCurrentPolicy() {
    	String json;
        try {
        	throttlePolicy cp = throttleManager.getInstance().getCurrent();
        	if (null != cp ) {
	            json = cp.toJSON().toString();
        	}
        	else {
        		json = "{}";
        	}
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }

    public static String getCaps(int POL_UID) {
        String json;
        try {
        	throttlePolicy tp = throttleManager.getInstance().getPolicy(POL_UID);
        	if ( null == tp ) {
        		JSONObject err = new JSONObject();
        		err.put("error", "ERROR: Cannot find throttle policy with uid ("+POL_UID+")");
        		json = err.toString();
        	}
        	else {
	            json = tp.capsToJSON().toString();
        	}
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
    
    /**
     * The policy is removed before the save. If toDisk fails, nothing here puts it back; only the
     * error is reported.
     */
    public static String deletePolicy(int aPolicyId) {
        String json;
        try {
        	JSONObject result=new JSONObject();
        	throttlePolicy pol = throttleManager.getInstance().removePolicy(aPolicyId);
        	if ( null != pol ) {
        		if (throttleManager.getInstance().toDisk()) {
	                if (array.getInstance().hasSecondaries()) {
	                	new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
	                }
	            	result.put("status", "success");
        		}
	            else {
	            	result.put("error", "ERROR: Unable to store change.");
	            }
        	}
	        else {
	        	result.put("error", "Unable to delete policy uid ("+aPolicyId+")");
	        }
            json = result.toString();
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }

    /**
     * Checks run in order: a missing policy, then a failed deleteCap. Only a successful delete is
     * saved and sent to secondaries.
     */
    public static String deleteCap(int aPolicyId, int aCapId) {
        String json;
        try {
        	JSONObject result=new JSONObject();
        	throttlePolicy pol = throttleManager.getInstance().getPolicy(aPolicyId);
        	if ( null == pol ) {
        	    result.put("error", "Unable to find policy uid ("+aPolicyId+")");
        	}
        	else if ( !pol.deleteCap(aCapId)) {
        	    result.put("error", "Unable to delete cap uid ("+aCapId+")");
        	}
        	else {
        	    if (throttleManager.getInstance().toDisk()) {
                    if (array.getInstance().hasSecondaries()) {
                        new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
                    }
                    result.put("status", "success");
                }
                else {
                    result.put("error", "ERROR: Unable to store change.");
                }
            }
            json = result.toString();
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
    
    /**
     * aEnabled and aResetCaps count as true only when exactly 1. The new uid from copyPolicy goes
     * into the result even if the save then fails.
     */
    public static String copyPolicy(int POL_UID, String POL_DESC, int POL_THRESHOLD, int aEnabled, int aResetCaps)
    {
    	String json;
    	try {
    		JSONObject result=new JSONObject();
    		long ret = throttleManager.getInstance().copyPolicy(POL_UID, POL_DESC, POL_THRESHOLD, (aEnabled==1), (aResetCaps==1));
    		result.put("uid", ret);
    		if (throttleManager.getInstance().toDisk()) {
    			if (array.getInstance().hasSecondaries()) {
    				new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
    			}
    			result.put("status", "success");
    		}
    		else {
    			result.put("error", "ERROR: Unable to store change.");
    		}
    		json = result.toString();
    	}
    	catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
    	}
    	return json;
    }
    
    /**
     * A POL_UID of -1 creates a new policy; any other value updates that policy. A threshold above
     * the manager's maximum only produces a warning and changes nothing; for example, bwt 500 with
     * a max of 400 returns the warning object with no uid.
     */
    public static String updatePolicy(int POL_UID, String POL_DESC, int bwt, int aEnabled, int aResetCaps) 
    {
    	String json;
    	try {
    		JSONObject result = new JSONObject();
    		if (bwt > throttleManager.getInstance().getMaxBandwidth())
    		{
    			result.put("warning", "Threshold of policy ("+bwt+") greater than max ("+throttleManager.getInstance().getMaxBandwidth()+")");
    		}
    		else
    		{
    			long ret;
    			if (POL_UID == -1) {
    				ret = throttleManager.getInstance().addPolicy(POL_DESC, bwt, (aEnabled==1), (aResetCaps==1));
    			}
    			else {
    				ret = throttleManager.getInstance().updatePolicy(POL_UID, POL_DESC, bwt, (aEnabled==1), (aResetCaps==1));
    			}
    			result.put("uid", ret);
    			if (throttleManager.getInstance().toDisk()) {
    				if (array.getInstance().hasSecondaries()) {
    					new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
    				}
    				result.put("status", "success");
    			}
    			else {
    				result.put("error", "ERROR: Unable to store change.");
    			}
    		}
    		json = result.toString();
    	}
    	catch (IllegalArgumentException ilex)
    	{
    		json = "{ \"error\" : \"ERROR: Argument Exception ("+ilex+").\" }";	
    	}
    	catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
    	}
    	return json;
    }

    /**
     * Day entries are parsed with parseLong, any result of -1 is dropped, and the set removes
     * duplicates. A POL_CAP_UID of -1 adds a new cap; any other value goes to the addCap overload
     * that takes that uid.
     */
    public static String updateCap(int POL_UID, int POL_CAP_UID, int bandwidth, Set<String> days)
    {
        String json;
        try {
            JSONObject result = new JSONObject();
            throttlePolicy pol = throttleManager.getInstance().getPolicy(POL_UID);
            if (null == pol ) {
                result.put("error", "Unable to find policy threshold ("+POL_UID+")");
            }
            else {
                final Set<Long> dayIds = new HashSet<Long>(days.size());
                for (final Iterator<String> i = days.iterator(); i.hasNext(); ) {
                    long id = DateFormatter2.parseLong(-1L, i.next());
                    if (id != -1) {
                        dayIds.add(Long.valueOf(id));
                    }
                }

                long ret;
	            if ( POL_CAP_UID == -1 ) {
	            	ret = pol.addCap(bandwidth, dayIds);
	            }
	            else {
	            	ret = pol.addCap(POL_CAP_UID, bandwidth, dayIds);
	            }
	            result.put("uid", ret);
	            
	            if (throttleManager.getInstance().toDisk()) {
	                if (array.getInstance().hasSecondaries()) {
	                	new ProxySettingsCommands().transferThrottlePolicies(array.getInstance().arraysCommGet());
	                }
	                result.put("status", "success");
	            }
	            else {
	            	result.put("error", "ERROR: Unable to store change.");
	            }
            }
            json = result.toString();
        }
        catch (Exception ex) {
            json = "{ \"error\" : \"ERROR: Exception ("+ex+").\" }";
        }
        return json;
    }
}
