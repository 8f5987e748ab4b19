/*
 * Controls one session's protocol monitor log and the network sniffer filter. The constructor
 * binds a jettySessionData for the id, and all logging calls use that session's id. updateMonitor
 * builds a loggingRtmProtocolFilterData from the request map and pushes the sniffer string to the
 * network system on every call. A control code then resumes, pauses, replaces or removes the
 * session's protocol logger. A replace also stores the filter under "protocolMonitor", which
 * cfgGet reads back. getData returns the logger status plus the pushed data as JSON.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ListMatcher;
import unnamed.NetworkManager;
import unnamed.DateFormatter2;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.logging.loggingRtmProtocolFilterData;

public class jalProtocolMonitor {

	/**
	 * CLASS NAME
	 */
	private final static String  CURRENT_CLASS_NAME = "jalProtocolMonitor";

	private jettySessionData sessionData = null;

	public jalProtocolMonitor(String in_sessionIDpReq) {
		sessionData = jettySessionManager.getInstance().getSession
		(in_sessionIDpReq);

		// Falls back to a fresh session object for the id, so sessionData is never null in the
		// other methods.
		if (sessionData==null) {
			sessionData= new jettySessionData(in_sessionIDpReq);
		}
	}

	/**
	 * Gets a setting or state of the protocol monitor by key
	 *
	 * @param in_sessionIDpReq key of the setting
	 * @return the value for the key, or null
	 */
	@SuppressWarnings("unchecked")
	public final Object cfgGet(String in_sessionIDpReq) {

		Object out_retObj = null;
		Logger protocolLog = logging.getInstance().getRtmProtocol
		(sessionData.sessionIDGet());
		loggingRtmProtocolFilterData filters = (loggingRtmProtocolFilterData)
		sessionData.getObject("protocolMonitor");

		// Running means handlers are attached and the level is not OFF, paused means handlers are
		// attached at level OFF, and stopped means the logger exists without handlers. A missing
		// logger makes all three false.
		if (in_sessionIDpReq.equals("isRunning")) {
			out_retObj = (protocolLog!=null && protocolLog.getHandlers().length>0) 
			? (protocolLog.getLevel()!=Level.OFF) : false;
		} else if (in_sessionIDpReq.equals("isPaused")) {
			out_retObj = (protocolLog!=null && protocolLog.getHandlers().length>0) 
			? (protocolLog.getLevel()==Level.OFF) : false;
		} else if (in_sessionIDpReq.equals("isStopped")) {
			out_retObj = (protocolLog!=null) ? 
			(protocolLog.getHandlers().length==0) : false;
		} else if (in_sessionIDpReq.equals("frequency")) {
			// Values are returned as strings, or as null before any filter has been stored by an
			// update or submit.
			out_retObj = (filters!=null) ? ""+filters.updateFrequencyGet() : null;
		} else if (in_sessionIDpReq.equals("maxResults")) {
			out_retObj = (filters!=null) ? ""+filters.maxResultsGet() : null;
		} else if (in_sessionIDpReq.equals("users")) {
			JSONArray jsonUsers = new JSONArray();
			if (filters!=null) {
				for (String ids : filters.idsGet()) {
					String name = cfsCfgMaster.resolvePath(ids);
					// Ids resolving to an empty name are skipped. A JSON failure is logged per
					// user and the loop continues.
					if (!name.equals("")) {
						try {
							JSONObject json = new JSONObject();
							json.put("name", name);
							json.put("fullname",ListMatcher.getDisplayName(name));
							jsonUsers.put(json);
						}
						catch(JSONException eJSON) {
							if (logging.getInstance().perrReady())
							logging.getInstance().perr(CURRENT_CLASS_NAME,"cfgGet",
							"ERROR: Getting selected users ("+ids+"). "+eJSON);
							if (logging.getInstance().perrReady())
							logging.getInstance().perrStackTrace(
							CURRENT_CLASS_NAME,"cfgGet",eJSON);
						}
					}
				}
			}
			out_retObj = jsonUsers.toString();
		} else if (in_sessionIDpReq.equals("groups")) {
			JSONArray jsonGroups = new JSONArray();
			if (filters!=null) {
				// One try covers the whole loop, so a JSONException abandons the remaining groups.
				try {
					List<Long> uids = filters.groupsGet();
					for (Long guid : uids) {
						JSONObject json = new JSONObject();
						json.put("uid", guid);
						json.put("name",ListMatcher.getGroupName(guid));
						jsonGroups.put(json);
					}
				}
				catch(JSONException eJSON) {
					if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,"cfgGet",
					"ERROR: Getting selected group uids (" +
						filters.groupsGet()+"). "+eJSON);
					if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(
					CURRENT_CLASS_NAME,"cfgGet",eJSON);
				}
			}

			// The enterprise group is reported only when no group entries were produced and no
			// non-empty id list exists. With no stored filter this yields one enterprise entry; a
			// filter with ids but no groups yields "[]".
			if (jsonGroups.length()==0 && !(filters!=null && !filters.idsGet().isEmpty())) {
				try {
					JSONObject json = new JSONObject();
					json.put("uid", ListMatcher.getEnterpriseId());
					json.put("name",ListMatcher.getEnterpriseName());
					jsonGroups.put(json);
				}
				catch(JSONException eJSON) {
					if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,"cfgGet",
					"ERROR: Getting top group uids. "+eJSON);
					if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(
					CURRENT_CLASS_NAME,"cfgGet",eJSON);
				}
			}
			out_retObj = jsonGroups.toString();
		} else if (in_sessionIDpReq.equals("groupNames")) {
			out_retObj = (filters!=null) ? filters.groupNamesGet() : null;
		} else if (in_sessionIDpReq.equals("sniffer")) {
			// Returns the filter mask, which is set from the raw protocolSniffer string in
			// updateMonitor.
			out_retObj = (filters!=null) ? filters.filterMaskGet() : null;
		}

		return out_retObj;
	}


	public boolean updateMonitor(HashMap<String, Object> in_data) {

		final String CURRENT_METHOD_NAME = "updateMonitor";

		boolean out_retBool = false;


		// filter group guids
		List<Long> groups = new ArrayList<Long>();
		// Comma-separated group ids; entries for which parseLong returns its -1 default are
		// dropped.
		if (in_data.containsKey("gaiGroupList")) {
			String xlist = (String)in_data.get("gaiGroupList");
			if (!xlist.isEmpty()) {
				String[] temp= xlist.split(",");
				for (String guid : temp) {
					Long aguid = DateFormatter2.parseLong(-1,guid);
					if (aguid!=-1) {
						groups.add(aguid);
					}
				}
			}
		}

		// filter user names
		List<String> ids = new ArrayList<String>();
		if (in_data.containsKey("gaiIDList")) {
			String xlist = (String)in_data.get("gaiIDList");
			if (!xlist.isEmpty()) {
				String[] temp= xlist.split(",");
				for (String id : temp) {
					// Ids are trimmed and resolved, and empty results are kept.
					ids.add(cfsCfgMaster.resolvePath(id.trim()));
				}
			}//!xlist.isEmpty()
		}

		int fmask = (ids.isEmpty() && 
		(groups.size()<=1 && groups.contains(
		new Long(ListMatcher.getEnterpriseId()))))
		? 0 : 1;

		if (logging.getInstance().pdebugReady())
		logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD_NAME,
		"GROUPS ("+groups+"), IDS ("+ids+")");

		String maxresults = (String)in_data.get("maxresults");

		String frequency = (String)in_data.get("frequency");

		// The sniffer string becomes the filter mask and is also applied directly to the network
		// sniffer below.
		String protocolSniffer = (String)in_data.get("protocolSniffer");

		loggingRtmProtocolFilterData filter = new loggingRtmProtocolFilterData();
		filter.filterMaskSet(protocolSniffer);
		filter.maxResultsSet(maxresults);
		filter.updateFrequencySet(frequency);
		filter.groupsSet(groups);
		filter.idsSet(ids);

		// The sniffer filter is set before the control switch, so it changes even on pause or
		// stop. A failure is logged and raised as a system error event, but the update still
		// proceeds.
		try {
			NetworkManager.getInstance().getNetworkSystem().
			snifferGet().filterSet(protocolSniffer);
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady())
			logging.getInstance().perr(CURRENT_CLASS_NAME,
			CURRENT_METHOD_NAME,
			"ERROR:" +
				"Protocol Monitor settings was not applied properly.");
			if (logging.getInstance().perrReady())
			logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
			CURRENT_METHOD_NAME,
			e);

			loggingEvent.systemError("ERROR:" +
			"Protocol Monitor settings was not applied properly.");
		}

		// Values other than 0 to 3, including the fallback 5 passed to parseInt, take the default
		// branch and remove the logger.
		int controlIndex = DateFormatter2.parseInt(5,(String)in_data.get("control"));

		switch(controlIndex){
			// 0 - Start
			case 0 : {
				/* resume the log */
				logging.getInstance().resumeRtmProtocol(sessionData.sessionIDGet());
				// Only start and update/submit report true.
				out_retBool = true;
			}break;
			// 1 - Pause
			case 1 : {
				/* pause the log */
				logging.getInstance().pauseRtmProtocol(sessionData.sessionIDGet());
			}break;
			// The old logger is removed before the new one is added, leaving one logger per
			// session. The stored filter then feeds cfgGet.
			case 2 : // 2 - Update
			case 3 : // 3 - Submit
			{
				/* replace the log with one using the new filters */
				logging.getInstance().removeRtmProtocol(sessionData.sessionIDGet());
				logging.getInstance().addRtmProtocol(filter,
				sessionData.sessionIDGet(),filter.maxResultsGet());

				sessionData.putObject("protocolMonitor", filter);

				out_retBool = true;
			}break;
			// default - Stop
			default : {
				/* destroy the log from the server */
				logging.getInstance().removeRtmProtocol(sessionData.sessionIDGet());
			}break;
		}

		return out_retBool;
	}

	/**
	 * The status is read with the session's id, but the data is pushed for the argument id. A null
	 * logger reports "stopped" here, whereas cfgGet's isStopped reports false.
	 */
	public String getData(String in_sessionIDpReq) {
		String out_retStr = "";

		try {
			JSONObject results = new JSONObject();

			Logger protocolLog = logging.getInstance().getRtmProtocol(sessionData.sessionIDGet());
			if (protocolLog==null || protocolLog.getHandlers().length==0) {
				results.put("status","stopped");
			} else {
				if (protocolLog.getLevel()!=Level.OFF) {
					results.put("status","on");
				} else {
					results.put("status","paused");
				}
			}

			// put the str into a json wrapper
			results.put("data",logging.getInstance().pushRtmProtocol(
			in_sessionIDpReq).toString());

			// Return the json string
			out_retStr = results.toString();
		}
		catch (JSONException eJSON) {
			// Set the output error
			out_retStr = "{ 'msg' : 'ERROR: " +
			"Unable to obtain monitor data. "+eJSON.toString()+"' }";
		}

		// After a JSONException this holds a single-quoted message instead of strict JSON.
		return out_retStr;
	}

}
