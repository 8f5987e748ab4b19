package wc.jetty.jal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.PolicyConfiguration;
import unnamed.PolicyRegistry;
import unnamed.TimeframeFilterManager;
import unnamed.DateFormatter2;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilterBlock;
import wc.utils.timeframes.filter.TimeframeFilterReport;

/**
 * -----------------------------------------------------------------------------
 * jalTimeframeFilter - Static handlers that read and change {@link TimeframeFilter}s.
 * -----------------------------------------------------------------------------
 */
public class jalTimeframeFilter {

    /** The name of this class/file. */
    private static final String CURRENT_CLASS_NAME = "jalTimeframeFilter";

    /**
     * Get the uid of the default block timeframe filter.
     *
     * @return The UID of the default block filter.
     */
    public static int getDefaultBlockTimeframeConfigurationUid() {
        return getDefaultTimeframeConfigurationUid(TimeframeFilter.FilterType.BLOCK);
    }

    /**
     * Get the uid of the default report timeframe filter.
     *
     * @return The UID of the default report filter.
     */
    public static int getDefaultReportTimeframeConfigurationUid() {
        return getDefaultTimeframeConfigurationUid(TimeframeFilter.FilterType.REPORT);
    }

    /**
     * Get the uid of the default timeframe filter of a given type.
     *
     * @param type The filter type.
     * @return The UID of the default filter of the given type.
     */
    private static int getDefaultTimeframeConfigurationUid(TimeframeFilter.FilterType type) {
        return TimeframeFilterManager.getInstance().getDefaultFilter(type).getUid();
    }

    /**
     * Get a list of all block timeframe filters.
     *
     * @return Returns a String containing JSON Data about the block timeframe
     * filters.
     */
    public static String getBlockTimeframeConfigurations() {
        return getTimeframeConfigurations(TimeframeFilter.FilterType.BLOCK);
    }

    /**
     * Get a list of all report timeframe filters.
     *
     * @return Returns a String containing JSON Data about the report timeframe
     * filters.
     */
    public static String getReportTimeframeConfigurations() {
        return getTimeframeConfigurations(TimeframeFilter.FilterType.REPORT);
    }

    /**
     * Get a list of all visible timeframe filters of a given type.
     *
     * @param type The filter type.
     * @return Returns a String containing JSON Data about the timeframe
     * filters.
     */
    private static String getTimeframeConfigurations(TimeframeFilter.FilterType type) {
        JSONArray entries = new JSONArray();

        for (TimeframeFilter timeframe : TimeframeFilterManager.getInstance().getFiltersByType(type)) {
            // Filters without IS_VISIBLE are never listed.
            if (!timeframe.isFlagOn(TimeframeFilter.FilterFlag.IS_VISIBLE)) {
                continue;
            }

            try {
                JSONObject entry = timeframe.toJSON();
                // The list carries only the filter settings; getTimeframeConfiguration returns the
                // "data" array for one uid.
                entry.remove("data");   // Leave out the data.
                entries.put(entry);
            }
            catch (JSONException ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "getTimeframeConfigurations", "ERROR: When trying to obtain " + "(" + type.toString() + ")" + " info for (" + timeframe.getName() + ") with uid (" + timeframe.getUid() + "). " + ex);
                }
                // A JSONException ends the loop, so filters after the failing one are missing from
                // the returned list.
                break;
            }
        }

        return entries.toString();
    }

    /**
     * Get the data for a timeframe filter.
     *
     * @param uid The UID of the timeframe filter.
     * @return Returns a String representing the data for the timeframe filter.
     */
    public static String getTimeframeConfiguration(Integer uid) {

        // "[]" is returned when the uid is unknown or its data cannot be read.
        String entries = "[]";
        // A null uid throws here, because intValue() is called on it.
        TimeframeFilter timeframe = TimeframeFilterManager.getInstance().getFilter(uid.intValue());

        if (timeframe != null) {
            try {
                JSONObject json = timeframe.toJSON();
                entries = json.getJSONArray("data").toString();
            }
            catch (Exception ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "getTimeframeConfiguration", "ERROR: When trying to obtain data for (" + timeframe.getName() + ") with uid (" + timeframe.getUid() + "). " + ex);
                }
            }
        }

        return entries;
    }

    /**
     * Set the settings for a block timeframe filter.
     *
     * @param headers The parameters of the request.
     * @param data The data to set for the filter.
     * @return Returns a String containing the modified/created block timeframe
     * filter's UID or an error message.
     */
    public static String setBlockTimeframeConfiguration(HashMap<String, String> headers, long[][] data) {
        return setTimeframeConfiguration(headers, data, TimeframeFilter.FilterType.BLOCK);
    }

    /**
     * Set the settings for a report timeframe filter.
     *
     * @param headers The parameters of the request.
     * @param data The data to set for the filter.
     * @return Returns a String containing the modified/created report timeframe
     * filter's UID or an error message.
     */
    public static String setReportTimeframeConfiguration(HashMap<String, String> headers, long[][] data) {
        return setTimeframeConfiguration(headers, data, TimeframeFilter.FilterType.REPORT);
    }

    /**
     * Set the settings for a timeframe filter.
     *
     * @param headers The parameters of the request.
     * @param data The data to set for the filter.
     * @param type The timeframe filter type.
     * @return Returns a String containing the modified/created timeframe filter
     * type's UID or an error message.
     */
    private static String setTimeframeConfiguration(HashMap<String, String> headers, long[][] data, TimeframeFilter.FilterType type) {
        String methodName = "setTimeframeConfiguration";

        // Get the owner
        String ownerName = null;
        jettySessionData sd = jettySessionManager.getInstance().getSession(headers.get("sessionId"));

        // An owner is found only for an authenticated session whose user has an account; otherwise
        // the request ends with NO_OWNER.
        if ((sd != null) && (sd.isAuthenticated())) {
            browserUserAccountData ua = AccountManager.getInstance().getAccount(sd.authUserGet());

            if (ua != null) {
                ownerName = ua.usernameGet();
            }
        }

        if (ownerName == null) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: No session user found (" + sd + ")." + headers.get("sessionId"));
            }
            // quote() escapes the session id so it stays a valid JSON string.
            return "{ \"error\" : \"NO_OWNER\", \"args\" : [ " + JSONObject.quote(headers.get("sessionId")) + "] }";
        }

        // Check if starting with an existing entry or a new empty one.
        int inputUid = DateFormatter2.parseInt(-1, headers.get("uid"));

        // Create a new entry
        TimeframeFilter timeframe;

        // A uid of -1 creates a new filter of the requested type; any other uid must name an
        // existing filter of that same type.
        if (inputUid == -1) {
            // Create a new blank filter
            timeframe = type.equals(TimeframeFilter.FilterType.BLOCK) ? new TimeframeFilterBlock() : new TimeframeFilterReport();
            // New filters get their user-added flags before the flag loop, so those flags decide
            // whether this request may rename and edit the new filter.
            timeframe.setUserAddedFlags();
        }
        // Load an existing filter.
        else {
            // Check if entry not found
            timeframe = TimeframeFilterManager.getInstance().getFilter(inputUid);

            if (timeframe == null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Could not find timeframe uid of (" + inputUid + ")");
                }
                // An unknown uid is an error here, while deleteTimeframeConfiguration reports it
                // only as a warning.
                return "{ \"error\" : \"NO_ENTRY_WITH_UID\", \"args\" : [ " + inputUid + "] }";
            }

            // Check if the filter's type does not match the expected type
            if (!timeframe.getType().equals(type)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: Could timeframe uid of (" + inputUid + ") and name (" + timeframe.getName() + ") has different type (" + timeframe.getType().toString() + ") than (" + type.toString() + ")");
                }
                return "{ \"error\" : \"INVALID_TYPE\", \"arg\" : [" + inputUid + ", \"" + timeframe.getType().toString() + "\", \"" + type.toString() + "\"] }";
            }
        }

        // Update the flags
        boolean canRename = timeframe.isFlagOn(TimeframeFilter.FilterFlag.RENAME);
        boolean canEdit = timeframe.isFlagOn(TimeframeFilter.FilterFlag.EDIT);
        // canRename and canEdit are read before any header is applied, so a request can clear
        // RENAME or EDIT only while it is on, and can never turn either one on for a filter that
        // has it off.
        for (TimeframeFilter.FilterFlag flag : TimeframeFilter.FilterFlag.values()) {
            if ((flag == TimeframeFilter.FilterFlag.RENAME && !canRename) || (flag == TimeframeFilter.FilterFlag.EDIT && !canEdit)) {
                continue;
            }
            if (headers.containsKey(flag.toString())) {
                timeframe.setFlags(flag, Boolean.parseBoolean(headers.get(flag.toString())));
            }
        }

        // Update the name
        if (timeframe.isFlagOn(TimeframeFilter.FilterFlag.RENAME)) {
            // This check runs after the flag loop, so clearing RENAME in the same request blocks
            // the rename; a request without a "name" header passes null here.
            timeframe.setName(headers.get("name"));
        }

        // Update the data
        if (timeframe.isFlagOn(TimeframeFilter.FilterFlag.EDIT)) {
            // Like the rename, this sees the flags as the loop left them, so clearing EDIT in the
            // same request leaves the data unchanged.
            timeframe.setData(data);
        }

        // Set the owner and add the filter
        timeframe.setOwner(ownerName);
        // Edited filters go through addFilter too, and setOwner runs on every save, so editing a
        // filter makes the current session user its owner.
        TimeframeFilterManager.getInstance().addFilter(timeframe);
        TimeframeFilterManager.getInstance().saveDefinitions();

        return "{ \"uid\" : " + timeframe.getUid() + "}";
    }

    /**
     * Remove a specified timeframe filter.
     *
     * @param inputUid The UID of the filter to remove.
     * @return Returns a String with the delete status.
     */
    public static String deleteTimeframeConfiguration(int inputUid) {
        // Check if entry not found
        TimeframeFilter timeframe = TimeframeFilterManager.getInstance().getFilter(inputUid);

        if (timeframe == null) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getTimeframeConfiguration", "WARNING: Could not find timeframe uid of (" + inputUid + ")");
            }
            return "{ \"warning\" : \"NO_ENTRY_WITH_UID\", \"args\" : [ " + inputUid + "] }";
        }

        // Remove the filter
        TimeframeFilterManager.getInstance().removeFilter(timeframe.getUid());

        // Get the deleted uid as a string and the default block timeframe uid
        String uidStrToRemove = "" + inputUid;
        // This is read after removeFilter, so it is the default as it stands once the filter is
        // gone.
        Integer defaultUid = TimeframeFilterManager.getInstance().getDefaultFilter(TimeframeFilter.FilterType.BLOCK).getUid();

        // Find all block policies that use the deleted uid and change them to
        // use the default timeframe instead
        boolean changedPolicy = false;
        // Only "BLOCK" policies are scanned, so categories in policies of other kinds keep
        // pointing at the deleted uid.
        Iterator<policyData> pIt = PolicyRegistry.getInstance().getPolicies("BLOCK");

        while (pIt.hasNext()) {
            policyData p = pIt.next();

            // Iterate over the categories and change any that match
            HashMap<Integer, Integer> copy = new HashMap<>(p.fieldsGet().size());
            copy.putAll(p.fieldsGet());

            // The loop walks a copy, while put() writes into the policy's own map.
            for (Map.Entry<Integer, Integer> cat : copy.entrySet()) {
                // Values are matched by their string form against the deleted uid; deleting uid 7
                // turns every category value of 7 into the default block uid.
                if (uidStrToRemove.equals(cat.getValue().toString())) {
                    p.fieldsGet().put(cat.getKey(), defaultUid);
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "deleteTimeframeConfiguration", "Policy (" + p.uidGet() + ") changing cat (" + cat.getKey() + ") from (" + cat.getValue() + ") to (" + defaultUid + ")");
                    }
                    changedPolicy = true;
                }
            }
        }

        // Save and distribute the policies if anything changed.
        if (changedPolicy) {
            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "deleteTimeframeConfiguration", "Saving policies to disk...");
            }
            PolicyRegistry.getInstance().save();

            // Secondaries receive the policies only after the local save.
            if (array.getInstance().hasSecondaries()) {
                if (logging.getInstance().pmedReady()) {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "deleteTimeframeConfiguration", "Sending policies to secondaries...");
                }
                PolicyConfiguration pc = new PolicyConfiguration();
                pc.transferPoliciesTo(array.getInstance().arraysCommGet());
            }
        }

        // Save the definitions
        TimeframeFilterManager.getInstance().saveDefinitions();
        return "{ \"status\" : \"success\"}";
    }

    /**
     * Get the first start year and last stop year from the configuration.
     *
     * @return Returns a String containing the first year, last year, and any
     * relevant error.
     */
    public static String getTimeframeYears() {
        String methodName = "getTimeframeYears";
        JSONObject config = new JSONObject();
        String output = null;

        try {
            // putOpt leaves out a key whose value is null, so yearFirst or yearLast may be absent
            // while "error" is still false.
            config.putOpt("yearFirst", cfsCfgMaster.xmgr.getFirstStartYear());
            config.putOpt("yearLast", cfsCfgMaster.xmgr.getLastStopYear());
            config.putOpt("error", false);
            output = config.toString();
        }
        catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, ex);
            }
            // Any failure gives "error" true, and the exception text is quoted so it stays valid
            // JSON.
            output = "{ \"error\" : true, \"msg\" : " + JSONObject.quote(ex.toString()) + " }";
        }

        return output;
    }
}
