/*
 * Backs the server side of the report wizard. It keeps each wizard setting in a per-session value
 * store and checks those settings. It turns them into queued report or export jobs, polls and
 * cancels those jobs, and lists, edits, runs and deletes scheduled reports. cfgSet copies request
 * values into the session and cfgGet reads them back with conversions; both first store the
 * session ID under the sessionObject key, which every method without a session ID parameter reads
 * back, so one of them must run on this instance first. queue and startInteractiveJob record the
 * job's hash code and request under jqid and jrd for monitor, cancel and getResults, while the
 * schedule methods edit static ScheduleUtils state between startScheduler and stopScheduler calls.
 */
package wc.jetty.jal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ReportRequest;
import unnamed.ReportRequestArchiver;
import unnamed.ScheduleUtils;
import unnamed.SchedulerThread;
import unnamed.ProxyServer;
import unnamed.ReportRequestThread;
import unnamed.AccountManager;
import unnamed.Job;
import unnamed.ListMatcher;
import unnamed.JobLabels;
import unnamed.Category;
import unnamed.FileUtils;
import unnamed.TimeframeFilterManager;
import unnamed.TimeframesRegistry;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.ThreadSafeDateFormat;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;
import unnamed.StringUtil;
import unnamed.SystemUtils;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.reporter.configurables.classificationManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.xml.xmlLogfiles;

/**
 * One instance wraps one wizard session. The report index passed to the constructor is kept in a
 * field and only cfgSet consults it; every other method reads the report type from the session
 * value typeOfReportIndex, so the two can differ.
 */
public class jalReports {
    private static final String CURRENT_CLASS_NAME = "jalReports";

    /**
     * Never null once the constructor has run, because a session the manager does not know is
     * replaced by a new jettySessionData for the same ID; the null checks in the accessors below
     * therefore always pass.
     */
    private jettySessionData sessionData = null;

    /**
     * Overwritten by both constructors, with 0 when no index is given, so the -1 initial value is
     * never observed. cfgSet skips all group handling when this is 13.
     */
    private int typeOfReportIndex = -1;

    /**
     * Delegates with a null index, which the two-argument constructor turns into 0.
     */
    public jalReports(final String theSessionID) {
        this(theSessionID, null);
    }

    public jalReports(final String theSessionID, final Integer aTypeOfReportIndex) {
        // The shared session manager is asked first; only when it has no session for this ID is a
        // fresh jettySessionData built, so values written through this instance land in the
        // managed session whenever one exists.
        sessionData = jettySessionManager.getInstance().getSession(theSessionID);
        if (sessionData == null) {
            sessionData = new jettySessionData(theSessionID);
        }
        typeOfReportIndex = (aTypeOfReportIndex == null) ?
                0 :
                aTypeOfReportIndex.intValue();
    }

    /**
     * Writes a named wizard value; the session ID is passed to setWizardValue along with the name,
     * so values are addressed by both.
     */
    public void setSessionValue(final String theSessionID, final String theName, final Object theValue) {
        if (sessionData != null) {
            sessionData.setWizardValue(theSessionID, theName, theValue);
        }
    }

    /**
     * Reads a wizard value. The third getWizardValue argument is false here and true in
     * removeSessionValue, which is the only difference between the two methods.
     */
    public Object getSessionValue(final String theSessionID, final String theName) {
        Object temp = null;
        if (sessionData != null) {
            temp = sessionData.getWizardValue(theSessionID, theName, false);
        }
        return temp;
    }

    /**
     * Same lookup as getSessionValue with the flag set to true. cfgSet calls it to clear optional
     * settings whose form fields were absent, and getCategoryRestriction to clear
     * categoryRestriction and schedIndex, returning the value that was stored.
     */
    public Object removeSessionValue(final String theSessionID, final String theName) {
        Object temp = null;
        if (sessionData != null) {
            temp = sessionData.getWizardValue(theSessionID, theName, true);
        }
        return temp;
    }

    /**
     * Returns whatever sessionObjectSet last stored. Every method without a session ID parameter
     * casts it to String and uses it as the session ID, so cfgGet or cfgSet must have run on this
     * instance before any of them.
     */
    public Object sessionObjectGet() {
        return sessionData.getObject("sessionObject");
    }

    /**
     * Records the session ID under the sessionObject key; cfgGet and cfgSet both call this first,
     * which is what later argument-less calls rely on.
     */
    public void sessionObjectSet(final String theValue) {
        sessionData.putObject("sessionObject", theValue);
    }

    /**
     * Shorthand with a null default, so an unknown name or an unset value yields null.
     */
    public final Object cfgGet(final String theSessionID, final String theName) {
        return cfgGet(theSessionID, theName, null);
    }

    /**
     * Maps a setting name to its stored value, converting a few on the way: idType and
     * idPresentation become ints, AM and PM gain dots, selected categories become Integers, and
     * the gai names become display text or JSON. Unknown names and unset values reach theDefault
     * at the end. gaiSearchGroupUidsAndNames and gaiSearchUsersAndFullnames always produce a JSON
     * array string, so their default is never returned.
     */
    public final Object cfgGet(final String theSessionID, final String theName, final Object theDefault) {
        Object temp = null;

        sessionObjectSet(theSessionID);

        // Side effect: even a read rebinds sessionObject to this ID, which the later argument-less
        // calls depend on.
        if (theName.equals("schedIndex")) {
            temp = getSessionValue(theSessionID, "schedIndex");
        } else if (theName.equals("sampleReport")) {
            temp = getSessionValue(theSessionID, "sampleReport");
        } else if (theName.equals("manualReport")) {
            temp = getSessionValue(theSessionID, "manualReport");
        } else if (theName.equals("reportDelivery")) {
            temp = getSessionValue(theSessionID, "reportDelivery");
        } else if (theName.equals("otheremaildelivery")) {
            temp = getSessionValue(theSessionID, "otheremaildelivery");
        } else if (theName.equals("othersavedirdelivery")) {
            temp = getSessionValue(theSessionID, "othersavedirdelivery");
        } else if (theName.equals("typeOfReportIndex")) {
            temp = getSessionValue(theSessionID, "typeOfReportIndex");
        } else if (theName.equals("reportType")) {
            temp = getSessionValue(theSessionID, "reportType");
        } else if (theName.equals("outputFormat")) {
            temp = getSessionValue(theSessionID, "outputFormat");
        } else if (theName.equals("classificationPolicyList")) {
            temp = getSessionValue(theSessionID, "classificationPolicyList");
        } else if (theName.equals("idType")) {
            temp = getSessionValue(theSessionID, "idType");
            if (temp != null) {
                // idType is stored as the submitted string and returned as an int through
                // DateFormatter2.parseInt, given 0 as its first argument.
                temp = DateFormatter2.parseInt(0,(String) temp);
            }
        } else if (theName.equals("idPresentation")) {
            temp = getSessionValue(theSessionID, "idPresentation");
            if (temp != null) {
                temp = DateFormatter2.parseInt(0,(String) temp);
            }
        } else if (theName.equals("abuseThresholding")) {
            temp = getSessionValue(theSessionID, "abuseThresholding");
        } else if (theName.equals("dataConfiguration")) {
            temp = getSessionValue(theSessionID, "dataConfiguration");
        } else if (theName.equals("timeframe")) {
            temp = getSessionValue(theSessionID, "timeframe");
        } else if (theName.equals("startDate")) {
            temp = getSessionValue(theSessionID, "startDate");
        } else if (theName.equals("startHour")) {
            temp = getSessionValue(theSessionID, "startHour");
        } else if (theName.equals("startAmPm")) {
            temp = getSessionValue(theSessionID, "startAmPm");
            if (temp != null) {
                // Reverses cfgSet, which strips the dots before storing: a stored "PM" comes back
                // as "P.M." and a stored "AM" as "A.M."; any other stored text is returned
                // unchanged.
                if (temp.equals("AM")) {
                    temp = "A.M.";
                } else if (temp.equals("PM")) {
                    temp = "P.M.";
                }
            }
        } else if (theName.equals("stopDate")) {
            temp = getSessionValue(theSessionID, "stopDate");
        } else if (theName.equals("stopHour")) {
            temp = getSessionValue(theSessionID, "stopHour");
        } else if (theName.equals("stopAmPm")) {
            temp = getSessionValue(theSessionID, "stopAmPm");
            if (temp != null) {
                if (temp.equals("AM")) {
                    temp = "A.M.";
                } else if (temp.equals("PM")) {
                    temp = "P.M.";
                }
            }
        } else if (theName.equals("timeframeFilter")) {
            temp = getSessionValue(theSessionID, "timeframeFilter");
        } else if (theName.equals("gaiSearchGroups")) {
            // Builds one display name per comma-separated UID, each followed by CRLF. For stored
            // UIDs "12,34" the result is the name of 12, CRLF, the name of 34, CRLF, with the
            // trailing separator kept.
            if (getSessionValue(theSessionID, "gaiSearchGroupUids") != null
                    && !((String) getSessionValue(theSessionID, "gaiSearchGroupUids")).equals("")) {
                final String[] groupUids1 = ((String) getSessionValue(theSessionID, "gaiSearchGroupUids")).split(",");
                String groups = "";
                for (String groupUid : groupUids1) {
                    groups += ListMatcher.getDisplayNameInGroup(groupUid) + "\r\n";
                }
                temp = groups;
            } else {
                // With no UIDs stored, a default of "root" in any case yields an empty string
                // instead of the default itself, while any other default comes back through the
                // null fallback at the end; cfgGet(id, "gaiSearchGroups", "Root") therefore
                // returns "".
                if (theDefault instanceof String && ((String) theDefault).equalsIgnoreCase("root")) {
                    temp = "";
                } else {
                    temp = null;
                }
            }
        } else if (theName.equals("gaiSearchGroupUids")) {
            // Precedence: stored UIDs win; if there are none but individual users were entered, an
            // empty string is returned so no default group is applied; only when neither exists
            // does theDefault come back.
            if (getSessionValue(theSessionID, "gaiSearchGroupUids") != null
                    && !((String) getSessionValue(theSessionID, "gaiSearchGroupUids")).equals("")) {
                temp = getSessionValue(theSessionID, "gaiSearchGroupUids");
            } else if (getSessionValue(theSessionID, "gaiSearchUsers") != null
                    && !((String) getSessionValue(theSessionID, "gaiSearchUsers")).equals("")) {
                temp = "";
            } else {
                temp = theDefault;
            }
        } else if (theName.equals("gaiSearchGroupUidsAndNames")) {
            // Chooses the UID list with the same precedence as gaiSearchGroupUids, then expands it
            // into a JSON array of objects holding uid and display name.
            Object objGaiGroupUids = null;
            if (getSessionValue(theSessionID, "gaiSearchGroupUids") != null
                    && !((String) getSessionValue(theSessionID, "gaiSearchGroupUids")).equals("")) {
                objGaiGroupUids = getSessionValue(theSessionID, "gaiSearchGroupUids");
            } else if (getSessionValue(theSessionID, "gaiSearchUsers") != null
                    && !((String) getSessionValue(theSessionID, "gaiSearchUsers")).equals("")) {
                objGaiGroupUids = "";
            } else {
                objGaiGroupUids = "" + theDefault;
            }
            final JSONArray users = new JSONArray();
            final String strGaiGroupUids = "" + objGaiGroupUids;
            try {
                final String[] groupUids2 = strGaiGroupUids.split(",");
                for (String groupUid : groupUids2) {
                    // Splitting an empty string yields one empty token, which this test drops, so
                    // an empty selection serializes as "[]".
                    if (!groupUid.isEmpty()) {
                        final JSONObject user = new JSONObject();
                        user.put("uid", groupUid);
                        user.put("name", ListMatcher.getDisplayNameInGroup(groupUid));
                        users.put(user);
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop early; it is logged and the partially filled array
                // is still serialized below.
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "cfgGet", "ERROR: Getting selected group uids (" + strGaiGroupUids + "). " + e);
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "cfgGet", e);
                }
            }
            temp = users.toString();
        } else if (theName.equals("gaiSearchUsers")) {
            temp = getSessionValue(theSessionID, "gaiSearchUsers");
        } else if (theName.equals("gaiSearchUsersAndFullnames")) {
            // Reads through sessionObjectGet rather than theSessionID; the two hold the same value
            // because sessionObjectSet ran at the top of this method.
            final String users = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchUsers");
            final JSONArray jsonUsers = new JSONArray();
            if (users != null) {
                // Accepts CRLF and LF line endings alike. Each line passes through
                // cfsCfgMaster.cleanUsername and lines that clean to empty are skipped, so blank
                // lines never produce entries; each entry pairs the cleaned name with
                // ListMatcher.getDisplayName.
                final String[] usernames = users.split("\r\n|\n");
                for (String user : usernames) {
                    final String username = cfsCfgMaster.cleanUsername(user);
                    if (!username.equals("")) {
                        try {
                            final JSONObject jusername = new JSONObject();
                            jusername.put("name", username);
                            jusername.put("fullname", ListMatcher.getDisplayName(username));
                            jsonUsers.put(jusername);
                        } catch (JSONException e) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CURRENT_CLASS_NAME, "cfgGet", "ERROR: Getting selected group uids (" + temp + "). " + e);
                            }
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "cfgGet", e);
                            }
                        }
                    }
                }
            }
            // Always a JSON array string, "[]" when no users are stored, so the default argument
            // is never used for this name.
            temp = jsonUsers.toString();
        } else if (theName.equals("rid")) {
            temp = getSessionValue(theSessionID, "rid");
        } else if (theName.equals("rt")) {
            temp = getSessionValue(theSessionID, "rt");
        } else if (theName.equals("alias")) {
            temp = getSessionValue(theSessionID, "alias");
        } else if (theName.equals("scheduleHour")) {
            temp = getSessionValue(theSessionID, "scheduleHour");
        } else if (theName.equals("scheduleAmPm")) {
            temp = getSessionValue(theSessionID, "scheduleAmPm");
        } else if (theName.equals("scheduleDayOfWeek")) {
            temp = getSessionValue(theSessionID, "scheduleDayOfWeek");
        } else if (theName.equals("scheduleDayOfMonth")) {
            temp = getSessionValue(theSessionID, "scheduleDayOfMonth");
        } else if (theName.equals("hitsOrVisits")) {
            temp = getSessionValue(theSessionID, "hitsOrVisits");
        } else if (theName.equals("urlDetails")) {
            temp = getSessionValue(theSessionID, "urlDetails");
        } else if (theName.equals("categoryRestriction")) {
            temp = getSessionValue(theSessionID, "categoryRestriction");
        } else if (theName.equals("selectedCategories")) {
            temp = getSessionValue(theSessionID, "selectedCategories");
            if (temp != null) {
                // Each stored element is cast to String and parsed with DateFormatter2.parseInt(0,
                // …) into a new list of Integers; the list kept in the session is not changed.
                final ArrayList categoryIds = new ArrayList();
                final Iterator i = ((ArrayList) temp).iterator();
                while (i.hasNext()) {
                    final int c = DateFormatter2.parseInt(0,(String) i.next());
                    categoryIds.add(Integer.valueOf(c));
                }
                temp = categoryIds;
            }
        } else if (theName.equals("selectedUrls")) {
            temp = getSessionValue(theSessionID, "selectedUrls");
        } else if (theName.equals("allcategories")) {
            temp = getSessionValue(theSessionID, "allcategories");
        } else if (theName.equals("exportReport")) {
            temp = getSessionValue(theSessionID, "exportReport");
        } else if (theName.equals("exportDirtype")) {
            temp = getSessionValue(theSessionID, "exportDirtype");
        } else if (theName.equals("exportPath")) {
            temp = getSessionValue(theSessionID, "exportPath");
        } else if (theName.equals("exportFilename")) {
            temp = getSessionValue(theSessionID, "exportFilename");
        } else if (theName.equals("exportFormat")) {
            temp = getSessionValue(theSessionID, "exportFormat");
        } else if (theName.equals("metric")) {
            temp = getSessionValue(theSessionID, "metric");
        } else if (theName.equals("dashboarduser")) {
            temp = getSessionValue(theSessionID, "dashboarduser");
        } else if (theName.equals("dashboardgroup")) {
            temp = getSessionValue(theSessionID, "dashboardgroup");
        } else if (theName.equals("dashboardcategory")) {
            temp = getSessionValue(theSessionID, "dashboardcategory");
        } else if (theName.equals("dashboardclassification")) {
            temp = getSessionValue(theSessionID, "dashboardclassification");
        } else if (theName.equals("includeparent")) {
            temp = getSessionValue(theSessionID, "includeparent");
        } else if (theName.equals("includeenterprise")) {
            temp = getSessionValue(theSessionID, "includeenterprise");
        }

        // One fallback for every branch that left temp null, including names no branch recognises.
        if (temp == null) {
            temp = theDefault;
        }

        return temp;
    }

    /**
     * Copies a submitted form map into the session and returns true once every step has run. Most
     * keys are written only when present, so a missing key keeps the earlier value;
     * idPresentation, reportTemplate, includeparent and includeenterprise are cleared instead when
     * absent. The selectedCategories argument is used only for category audit report types.
     */
    public boolean cfgSet(final String theSessionID, final Map<String, Object> theMap, final ArrayList<Integer> selectedCategories) {
        boolean status = false;

        try {
            sessionObjectSet(theSessionID);
            // Each optional key is copied only when it maps to a non-null value; a key left out of
            // the form therefore keeps whatever an earlier wizard step stored.
            if (theMap.get("schedIndex") != null) {
                setSessionValue(theSessionID, "schedIndex", theMap.get("schedIndex"));
            }
            if (theMap.get("sampleReport") != null) {
                setSessionValue(theSessionID, "sampleReport", theMap.get("sampleReport"));
            }
            if (theMap.get("manualReport") != null) {
                setSessionValue(theSessionID, "manualReport", theMap.get("manualReport"));
            }
            if (theMap.get("reportDelivery") != null) {
                setSessionValue(theSessionID, "reportDelivery", theMap.get("reportDelivery"));
            }
            if (theMap.get("otheremaildelivery") != null) {
                setSessionValue(theSessionID, "otheremaildelivery", theMap.get("otheremaildelivery"));
            }
            if (theMap.get("othersavedirdelivery") != null) {
                setSessionValue(theSessionID, "othersavedirdelivery", theMap.get("othersavedirdelivery"));
            }
            if (theMap.get("typeOfReportIndex") != null) {
                setSessionValue(theSessionID, "typeOfReportIndex", theMap.get("typeOfReportIndex"));
            }
            if (theMap.get("reportType") != null) {
                setSessionValue(theSessionID, "reportType", theMap.get("reportType"));
            }
            if (theMap.get("outputFormat") != null) {
                setSessionValue(theSessionID, "outputFormat", theMap.get("outputFormat"));
            }
            if (theMap.get("classificationPolicyList") != null) {
                setSessionValue(theSessionID, "classificationPolicyList", theMap.get("classificationPolicyList"));
            }
            if (theMap.get("idType") != null) {
                setSessionValue(theSessionID, "idType", theMap.get("idType"));
            }
            if (theMap.get("idPresentation") != null) {
                setSessionValue(theSessionID, "idPresentation", theMap.get("idPresentation"));
            } else {
                // For this key absence matters: a missing form value removes the earlier setting
                // rather than keeping it, which lets the wizard turn the option off again.
                removeSessionValue(theSessionID, "idPresentation");
            }
            if (theMap.get("reportTemplate") != null) {
                setSessionValue(theSessionID, "reportTemplate", theMap.get("reportTemplate"));
            } else {
                removeSessionValue(theSessionID, "reportTemplate");
            }
            if (theMap.get("abuseThresholding") != null) {
                setSessionValue(theSessionID, "abuseThresholding", theMap.get("abuseThresholding"));
            }
            if (theMap.get("dataConfiguration") != null) {
                setSessionValue(theSessionID, "dataConfiguration", theMap.get("dataConfiguration"));
            }
            if (theMap.get("timeframe") != null) {
                setSessionValue(theSessionID, "timeframe", theMap.get("timeframe"));
            }
            if (theMap.get("startDate") != null) {
                setSessionValue(theSessionID, "startDate", theMap.get("startDate"));
            }
            if (theMap.get("startHour") != null) {
                setSessionValue(theSessionID, "startHour", theMap.get("startHour"));
            }
            if (theMap.get("startAmPm") != null) {
                // Dots are removed before storing, so "P.M." is kept as "PM"; cfgGet adds them
                // back when the value is read.
                setSessionValue(theSessionID, "startAmPm", theMap.get("startAmPm") == null ? null : ((String) theMap.get("startAmPm")).replace(".", ""));
            }
            if (theMap.get("stopDate") != null) {
                setSessionValue(theSessionID, "stopDate", theMap.get("stopDate"));
            }
            if (theMap.get("stopHour") != null) {
                setSessionValue(theSessionID, "stopHour", theMap.get("stopHour"));
            }
            if (theMap.get("stopAmPm") != null) {
                setSessionValue(theSessionID, "stopAmPm", theMap.get("stopAmPm") == null ? null : ((String) theMap.get("stopAmPm")).replace(".", ""));
            }
            // The start and stop instants are recomputed only when all six date parts arrive
            // together; otherwise startLong and stopLong keep their previous values. The check
            // methods and queue read these longs, not the date strings.
            if (theMap.get("startDate") != null
                    && theMap.get("startHour") != null
                    && theMap.get("startAmPm") != null
                    && theMap.get("stopDate") != null
                    && theMap.get("stopHour") != null
                    && theMap.get("stopAmPm") != null) {
                // Parsed in English with the pattern MMM dd, yyyy hh a, so each string is
                // assembled as date, space, hour, space, AM or PM with the dots removed, for
                // example a date followed by " 02 PM".
                final ThreadSafeDateFormat df = new ThreadSafeDateFormat("MMM dd, yyyy hh a", Locale.ENGLISH);
                final String start = theMap.get("startDate") + " " + theMap.get("startHour") + " " + ((String) theMap.get("startAmPm")).replace(".", "");
                final String stop = theMap.get("stopDate") + " " + theMap.get("stopHour") + " " + ((String) theMap.get("stopAmPm")).replace(".", "");
                final Long lstart = DateUtil.parseWithFormat(df, start);
                final Long lstop = DateUtil.parseWithFormat(df, stop);
                setSessionValue(theSessionID, "startLong", lstart);
                setSessionValue(theSessionID, "stopLong", lstop);
            }
            if (theMap.get("timeframeFilter") != null) {
                setSessionValue(theSessionID, "timeframeFilter", theMap.get("timeframeFilter"));
            }
            // Group selection is handled only when this instance was constructed with an index
            // other than 13; with 13, gaiSearchGroupUids and gaiSearchGroups keep whatever was
            // stored before.
            if (typeOfReportIndex != 13) {
                // A gaiGroupList key takes priority over the name and UID pair, even when its
                // value is empty. The comma list is stored as given and the names are joined with
                // LF, the final separator removed: "12,34" stores the name of 12, LF, the name of
                // 34. An empty list stores two empty strings.
                if (theMap.containsKey("gaiGroupList")) {
                    final String gaiGroupList = (String) theMap.get("gaiGroupList");
                    final StringBuffer names = new StringBuffer();
                    if (!gaiGroupList.isEmpty()) {
                        final String[] uids = gaiGroupList.split(",");
                        for (String uid : uids) {
                            names.append(ListMatcher.getDisplayNameInGroup(uid)).append("\n");
                        }
                        if (names.length() > 0) {
                            names.deleteCharAt(names.length() - 1);
                        }
                    }
                    setSessionValue(theSessionID, "gaiSearchGroupUids", gaiGroupList);
                    setSessionValue(theSessionID, "gaiSearchGroups", names.toString());
                } else {
                    // Without gaiGroupList, jalGai.getGroupUids derives the UID set from the
                    // submitted names and UIDs. UID "0" is skipped, the remaining UIDs are joined
                    // with commas and their names with LF, and each trailing separator is removed
                    // below.
                    final Set<String> groupUids = jalGai.getGroupUids((String) theMap.get("gaiSearchGroups"),(String) theMap.get("gaiSearchGroupUids"));
                    final StringBuffer gaiSearchGroupUids = new StringBuffer();
                    final StringBuffer gaiSearchGroups = new StringBuffer();
                    for (String groupUid : groupUids) {
                        if (!groupUid.equalsIgnoreCase("0")) {
                            gaiSearchGroupUids.append(groupUid).append(",");
                            gaiSearchGroups.append(ListMatcher.getDisplayNameInGroup(groupUid)).append("\n");
                        }
                    }
                    if (gaiSearchGroupUids.length() > 0) {
                        gaiSearchGroupUids.deleteCharAt(gaiSearchGroupUids.length() - 1);
                    }
                    if (gaiSearchGroups.length() > 0) {
                        gaiSearchGroups.deleteCharAt(gaiSearchGroups.length() - 1);
                    }
                    setSessionValue(theSessionID, "gaiSearchGroupUids", gaiSearchGroupUids.toString());
                    setSessionValue(theSessionID, "gaiSearchGroups", gaiSearchGroups.toString());
                }
            }
            // gaiIDList is applied after gaiSearchUsers, so when both arrive the comma list,
            // converted to LF-separated lines, replaces the user text.
            if (theMap.get("gaiSearchUsers") != null) {
                setSessionValue(theSessionID, "gaiSearchUsers", theMap.get("gaiSearchUsers"));
            }

            if (theMap.containsKey("gaiIDList")) {
                setSessionValue(theSessionID, "gaiSearchUsers", ((String) theMap.get("gaiIDList")).replaceAll(",", "\n"));
            }
            if (theMap.get("rid") != null) {
                setSessionValue(theSessionID, "rid", theMap.get("rid"));
            }
            if (theMap.get("rt") != null) {
                setSessionValue(theSessionID, "rt", theMap.get("rt"));
            }
            if (theMap.get("alias") != null) {
                setSessionValue(theSessionID, "alias", theMap.get("alias"));
            }
            if (theMap.get("scheduleHour") != null) {
                setSessionValue(theSessionID, "scheduleHour", theMap.get("scheduleHour"));
            }
            if (theMap.get("scheduleAmPm") != null) {
                setSessionValue(theSessionID, "scheduleAmPm", theMap.get("scheduleAmPm"));
            }
            if (theMap.get("scheduleDayOfWeek") != null) {
                setSessionValue(theSessionID, "scheduleDayOfWeek", theMap.get("scheduleDayOfWeek"));
            }
            if (theMap.get("scheduleDayOfMonth") != null) {
                setSessionValue(theSessionID, "scheduleDayOfMonth", theMap.get("scheduleDayOfMonth"));
            }
            if (theMap.get("hitsOrVisits") != null) {
                setSessionValue(theSessionID, "hitsOrVisits", theMap.get("hitsOrVisits"));
            }
            if (theMap.get("urlDetails") != null) {
                setSessionValue(theSessionID, "urlDetails", theMap.get("urlDetails"));
            }
            // The report type here comes from the submitted map through DateFormatter2.parseInt(0,
            // …), not from the constructor field. Category audit types take the selectedCategories
            // argument only when it is non-empty, so an empty list leaves the earlier selection in
            // place.
            if (utilReportTypes.isCategoryAuditReport(DateFormatter2.parseInt(0,(String) theMap.get("typeOfReportIndex")))) {
                if (selectedCategories != null && selectedCategories.size() > 0) {
                    setSessionValue(theSessionID, "selectedCategories", selectedCategories);
                }
            } else {
                if (theMap.get("categoryRestriction") != null) {
                    // Other report types store categoryRestriction as a list of the
                    // comma-separated strings, untrimmed. queue later tests only whether this list
                    // exists and computes the actual categories from the report type.
                    final String c[] = ((String) theMap.get("categoryRestriction")).split(",");
                    final ArrayList a = new ArrayList();
                    for (String aC : c) {
                        a.add(aC);
                    }
                    setSessionValue(theSessionID, "categoryRestriction", a);
                }
            }
            if (theMap.get("allcategories") != null) {
                setSessionValue(theSessionID, "allcategories", theMap.get("allcategories"));
            }
            if (theMap.get("selectedUrls") != null) {
                // URLs arrive one per line and both CRLF and LF split them, so "a.com" CRLF
                // "b.com" becomes a two-element list. Blank lines between entries are kept as
                // empty strings, which the site-audit check rejects.
                final String v[] = ((String) theMap.get("selectedUrls")).split("\r\n|\n");
                final ArrayList a = new ArrayList();
                for (String aV : v) {
                    a.add(aV);
                }
                setSessionValue(theSessionID, "selectedUrls", a);
            }
            if (theMap.get("exportReport") != null) {
                setSessionValue(theSessionID, "exportReport", theMap.get("exportReport"));
            }
            if (theMap.get("exportDirtype") != null) {
                setSessionValue(theSessionID, "exportDirtype", theMap.get("exportDirtype"));
            }
            if (theMap.get("exportPath") != null) {
                setSessionValue(theSessionID, "exportPath", theMap.get("exportPath"));
            }
            if (theMap.get("exportFilename") != null) {
                setSessionValue(theSessionID, "exportFilename", theMap.get("exportFilename"));
            }
            if (theMap.get("exportFormat") != null) {
                setSessionValue(theSessionID, "exportFormat", theMap.get("exportFormat"));
            }
            if (theMap.get("metric") != null) {
                setSessionValue(theSessionID, "metric", theMap.get("metric"));
            }
            if (theMap.get("dashboarduser") != null) {
                setSessionValue(theSessionID, "dashboarduser", theMap.get("dashboarduser"));
            }
            if (theMap.get("dashboardgroup") != null) {
                setSessionValue(theSessionID, "dashboardgroup", theMap.get("dashboardgroup"));
            }
            if (theMap.get("dashboardcategory") != null) {
                setSessionValue(theSessionID, "dashboardcategory", theMap.get("dashboardcategory"));
            }
            if (theMap.get("dashboardclassification") != null) {
                setSessionValue(theSessionID, "dashboardclassification", theMap.get("dashboardclassification"));
            }
            if (theMap.get("includeparent") != null) {
                // Stored as Boolean true whatever value was submitted; only whether the key is
                // present matters.
                setSessionValue(theSessionID, "includeparent", true);
            } else {
                removeSessionValue(theSessionID, "includeparent");
            }
            if (theMap.get("includeenterprise") != null) {
                setSessionValue(theSessionID, "includeenterprise", true);
            } else {
                removeSessionValue(theSessionID, "includeenterprise");
            }
            status = true;
        } catch (Throwable t) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setSecureBrowser", "ERROR: submitting report. " + theMap);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setSecureBrowser", t);
            }
            jalCommon.setErrorCode(((String) theMap.get("session")), t.getClass().getName());
        }
        return status;
    }

    /**
     * Returns the category UIDs a report type always covers, and for report types with no fixed
     * category scope clears the stored categoryRestriction and returns an empty set. The first
     * matching type test wins, so branch order decides which set a type receives. schedIndex is
     * removed on every path.
     */
    public Set<Integer> getCategoryRestriction(int theTypeOfReportIndex) {
        final Set<Integer> v = new HashSet<>();
        // The classification branches look up the policy named by the session's
        // classificationPolicyList and keep each category whose classification index equals the
        // acceptable, neutral or not-acceptable constant respectively.
        final String cpname = (String) getSessionValue(((String) sessionObjectGet()), "classificationPolicyList");
        if (utilReportTypes.isAcceptableReport(theTypeOfReportIndex)) {
            for (final Category category : listhackInterface.getInstance().getCategorySet()) {
                if (classificationManager.getInstance().getConfigurationByName(cpname).getClassification(Integer.valueOf(category.getUid())).classificationIndexGet() == CategoryConstants.acceptableIndex) {
                    v.add(category.getUid());
                }
            }
        } else if (utilReportTypes.isAllUserSummaryReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isCategoryAuditDetailReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isCategoryAuditSummaryReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isCustomCategoriesReport(theTypeOfReportIndex)) {
            // Custom and legal-liability reports use flags on the categories themselves, so they
            // do not depend on the selected policy.
            for (Category category : listhackInterface.getInstance().getCategorySet()) {
                if (category.isCustom2()) {
                    v.add(category.getUid());
                }
            }
        } else if (utilReportTypes.isDeniedReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isLegalLiabilityReport(theTypeOfReportIndex)) {
            for (final Category category : listhackInterface.getInstance().getCategorySet()) {
                if (category.isLegalLiability2()) {
                    v.add(category.getUid());
                }
            }
        } else if (utilReportTypes.isNetworkInformationReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isNeutralReport(theTypeOfReportIndex)) {
            for (final Category category : listhackInterface.getInstance().getCategorySet()) {
                if (classificationManager.getInstance().getConfigurationByName(cpname).getClassification(Integer.valueOf(category.getUid())).classificationIndexGet() == CategoryConstants.neutralIndex) {
                    v.add(category.getUid());
                }
            }
        } else if (utilReportTypes.isSiteAnalysisReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isSiteAnalysisBandwidthReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isSiteAuditDetailReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isTopNonCatWebSitesReport(theTypeOfReportIndex)) {
            // Top non-categorized web sites use a fixed pair: the category list's other index plus
            // category UID 8.
            v.add(listhackInterface.getInstance().getOtherIndex());
            v.add(8);
        } else if (utilReportTypes.isTopWebSitesReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isUnacceptableReport(theTypeOfReportIndex)) {
            for (final Category category : listhackInterface.getInstance().getCategorySet()) {
                if (classificationManager.getInstance().getConfigurationByName(cpname).getClassification(Integer.valueOf(category.getUid())).classificationIndexGet() == CategoryConstants.notAcceptableIndex) {
                    v.add(category.getUid());
                }
            }
        } else if (utilReportTypes.isUserAuditDetailReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isUserAuditSummaryReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isTopUsersReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isTopBandwidthSitesReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isDeniedDetailReport(theTypeOfReportIndex)) {
            removeSessionValue(((String) sessionObjectGet()), "categoryRestriction");
        } else if (utilReportTypes.isLegalLiabilityDetailReport(theTypeOfReportIndex)) {
            for (final Category category : listhackInterface.getInstance().getCategorySet()) {
                if (category.isLegalLiability2()) {
                    v.add(category.getUid());
                }
            }
        }
        // schedIndex is dropped here too, so after queue calls this method the session no longer
        // marks an existing schedule as being edited.
        removeSessionValue(((String) sessionObjectGet()), "schedIndex");
        return v;
    }

    /**
     * English name of the session's report type; the stored index is parsed by
     * DateFormatter2.parseInt with 9 as its first argument.
     */
    public String getReportName() {
        return utilReportTypes.getReportTypeInEnglish(
                DateFormatter2.parseInt(9,
                        ((String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"))));
    }

    /**
     * Keys come out in alphabetical order through the TreeMap. The fixed "all" entry is inserted
     * first, so a log file whose UID is also "all" would replace its label.
     */
    public Map<String, String> getDataConfigurations() {
        final TreeMap<String, String> t = new TreeMap<>();
        t.put("all", "All");
        for (final xmlLogfiles lfxml : array.getInstance().cfgGet().getLogfileManager().getXmlLogfiles()) {
            t.put(lfxml.uidGet(), lfxml.aliasGet());
        }
        return t;
    }

    /**
     * logsAvailable mirrors anyLogs in both branches. importDataAvailable is true outright when
     * cfgGet().isImportingData() is false, and otherwise follows anyImportData.
     */
    public Map<String, Boolean> checkLogfiles() {
        final Map<String, Boolean> object = new HashMap<>();
        if (!array.getInstance().cfgGet().isImportingData()) {
            if (array.getInstance().cfgGet().getLogfileManager().anyLogs()) {
                object.put("logsAvailable", true);
            } else {
                object.put("logsAvailable", false);
            }
            object.put("importDataAvailable", true);
        } else {
            if (array.getInstance().cfgGet().getLogfileManager().anyLogs()) {
                object.put("logsAvailable", true);
            } else {
                object.put("logsAvailable", false);
            }
            if (array.getInstance().cfgGet().getLogfileManager().anyImportData()) {
                object.put("importDataAvailable", true);
            } else {
                object.put("importDataAvailable", false);
            }
        }
        return object;
    }

    /**
     * Puts one flag, groupsAndIdsVerified. It is true only for an authenticated session whose
     * account exists and that either runs a top web sites report or has at least one selected
     * group or user and none denied. Admin accounts pass every group and user; other accounts are
     * tested against their allowed-group data.
     */
    public Map<String, Boolean> checkGroupsAndIds() {
        String CURRENT_METHOD_NAME = "checkGroupsAndIds";

        final Map<String, Boolean> object = new HashMap<>();
        boolean groupsAndIdsVerified = false;

        // Check session data object for validity
        if (sessionData == null) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                        "ERROR: Unable to check Groups and IDs, because session data is null.");
            }
        }
        // Check session data for authentication
        else if (!sessionData.isAuthenticated()) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                        "ERROR: Unable to check Groups And IDs, because session is not authenticated.");
            }
        } else {
            // A missing account leaves the flag false after logging the user name.
            final browserUserAccountData user = AccountManager.getInstance().getAccount(sessionData.authUserGet());
            if (user == null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Unable to check Groups and IDs, because cannot find the user account with name (" + sessionData.authUserGet() + ").");
                }
            } else {
                // The report type is taken from the session value, parsed with 0 as
                // DateFormatter2.parseInt's first argument, not from the constructor field.
                final int reportTypeIndex = DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"));
                // These two report types run over all users, so the group and user checks are
                // skipped and the flag is set true directly.
                if (utilReportTypes.isTopWebSitesReport(reportTypeIndex) || utilReportTypes.isTopNonCatWebSitesReport(reportTypeIndex)) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "OK: Groups and IDs ok, because report does not require them.");
                    }
                    groupsAndIdsVerified = true;
                } else {
                    final browserAllowedGaiData userAllowed = user.allowedGaiGet();

                    // Get selected group uids
                    final Set<String> uids = jalGai.getGroupUids(
                            ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroups")),
                            ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids")));
                    // get, and test uids
                    final List<String> gaiSearchGroupFails = new ArrayList<>();
                    // Group UIDs come from jalGai.getGroupUids over the stored names and UIDs, the
                    // same derivation cfgSet and queue use.
                    for (final String gaiSearchGroupsUid : uids) {
                        boolean allowed = false;
                        // DateFormatter2.parseLong is given -1 as its first argument, and the
                        // resulting long is what isGroupAllowed and the log line see.
                        long gaiSearchGroupsUidLong = DateFormatter2.parseLong(-1L,gaiSearchGroupsUid);
                        if (user.isAdmin()) {
                            allowed = true;
                        } else {
                            allowed = userAllowed.isGroupAllowed(gaiSearchGroupsUidLong);
                        }
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Checking (" + sessionData.authUserGet() + ") group access for (" + gaiSearchGroupsUidLong + ", " + ListMatcher.getGroupName(gaiSearchGroupsUidLong) + ")?" + allowed);
                        }
                        // Each denied group is collected by display name; an allowed one sets the
                        // flag, which only says something valid was chosen, not that everything
                        // passed.
                        if (!allowed) {
                            gaiSearchGroupFails.add(ListMatcher.getDisplayNameInGroup(gaiSearchGroupsUid));
                        } else {
                            groupsAndIdsVerified = true;
                        }
                    }
                    // Test that Ids are in user access
                    final List<String> gaiSearchUserFails = new ArrayList<>();
                    // Get ids
                    final String ids = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchUsers");
                    if (ids != null) {
                        // Users are checked through their group: ListMatcher.getGroupIdOfUser
                        // supplies the group ID that isGroupAllowed tests, so a user passes when
                        // that group is permitted. Lines that clean to empty are ignored.
                        final String[] lines = ids.split("\r\n|\n");
                        for (String id : lines) {
                            boolean allowed = false;
                            final String username = cfsCfgMaster.cleanUsername(id);
                            if (username.equals("")) {
                                // ignore...
                            } else {
                                long groupId = ListMatcher.getGroupIdOfUser(username);
                                if (user.isAdmin()) {
                                    allowed = true;
                                } else {
                                    allowed = userAllowed.isGroupAllowed(groupId);
                                }
                                if (logging.getInstance().pminReady()) {
                                    logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Checking (" + sessionData.authUserGet() + ") user access for (" + username + ")? " + allowed);
                                }
                                if (!allowed) {
                                    gaiSearchUserFails.add(username);
                                } else {
                                    groupsAndIdsVerified = true;
                                }
                            }
                        }
                    }
                    // Final rule: at least one allowed group or user and no failures. Two allowed
                    // groups plus one denied user gives false, and no groups with no non-blank
                    // users also gives false, because nothing ever set the flag.
                    if (!groupsAndIdsVerified || !gaiSearchGroupFails.isEmpty() || !gaiSearchUserFails.isEmpty()) {
                        groupsAndIdsVerified = false;
                    } else {
                        groupsAndIdsVerified = true;
                    }
                }
            }
        }

        // OUTPUT VALUE
        object.put("groupsAndIdsVerified", groupsAndIdsVerified);

        return object;
    }

    /**
     * Assembles every flag the manual-report page needs. Each key starts true and turns false only
     * on its own failure, while the merged log and group flags and timeframe are computed.
     * userSelection is always true. The keys do not overlap, so the putAll calls cannot overwrite
     * each other.
     */
    public Map<String, Boolean> checkParametersManualReport() {
        final Map<String, Boolean> object = new HashMap<>();

        //make sure there are logs
        object.putAll(checkLogfiles());

        //make sure the user can do it for these groups/users selected
        object.putAll(checkGroupsAndIds());

        //Timeframe filter
        final String timeframe = (String) getSessionValue(((String) sessionObjectGet()), "timeframe");
        // A preset timeframe is accepted as it stands. A custom or missing one needs both stored
        // instants with stop strictly after start, so start 1000 with stop 1000 fails and so does
        // a session where cfgSet never got all six date parts.
        if (timeframe != null && !timeframe.equals("customtimeframe")) {
            object.put("timeframe", true);
        } else {
            boolean Timeframe = false;
            final Long stopLong = (Long) getSessionValue(((String) sessionObjectGet()), "stopLong");
            final Long startLong = (Long) getSessionValue(((String) sessionObjectGet()), "startLong");

            if (stopLong != null && startLong != null) {
                if (stopLong > startLong) {
                    Timeframe = true;
                }
            }
            object.put("timeframe", Timeframe == true);
        }

        //GROUP SELECTION
        object.put("groupSelection", true);

        //check Enterprise groups for reports
        final int reportTypeIndex = DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"));
        // For report types that disallow the enterprise group, a selection containing that group's
        // UID, ListMatcher.getEnterpriseId as text, turns groupSelection false.
        if (utilReportTypes.isEnterpriseGroupDisallowed(reportTypeIndex)) {
            final String gaiSearchGroups = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroups");
            final String gaiSearchGroupUids = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids");
            final Set<String> groupUids = jalGai.getGroupUids(gaiSearchGroups, gaiSearchGroupUids);
            if (groupUids.contains(String.valueOf(ListMatcher.getEnterpriseId()))) {
                object.put("groupSelection", false);
            } else {
                object.put("groupSelection", true);
            }
        }

        //EMAIL LOGIC
        //check for email
        object.put("groupEmail", true);
        // Group-email delivery fails when the configured administrator recipient still equals the
        // literal address compared here.
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Group(s) Recipient(s)") && array.getInstance().cfgGet().getEmailAddressAdministratorTo().equals("first.last@company.com")) {
            object.put("groupEmail", false);
        }

        object.put("otherEmail", true);
        // Other-email delivery fails when the entered address is empty or still the prompt text; a
        // null value passes this test.
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Enter Other Email to Receive Report(s)") && getSessionValue(((String) sessionObjectGet()), "otheremaildelivery") != null && (((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery")).equals("") || ((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery")).equals("Enter email to deliver this report..."))) {
            object.put("otherEmail", false);
        }

        //check the email server
        object.put("emailServer", true);
        // Both email delivery choices fail when the configured mail server still equals the
        // literal host name compared here. The scheduled-report checks do not include this test.
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Enter Other Email to Receive Report(s)") || ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Group(s) Recipient(s)")) && array.getInstance().cfgGet().getEmailServer().equals("mail.company.com")) {
            object.put("emailServer", false);
        }

        //check for saving to other dir
        object.put("otherDir", true);
        // Other-directory delivery fails on an empty path or the prompt text; a null value passes.
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Select Other Directory to Save Report(s)") && getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery") != null && (((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery")).equals("") || ((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery")).equals("Enter directory to save this report..."))) {
            object.put("otherDir", false);
        }

        //check for url smarts
        object.put("selectedUrls", true);
        // Site audit detail reports need a non-empty URL list in which no entry is empty or begins
        // with "please enter" in any letter case; the loop stops at the first bad entry.
        if (utilReportTypes.isSiteAuditDetailReport(reportTypeIndex)) {
            final ArrayList selectedUrls = ((ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedUrls"));
            if (selectedUrls == null) {
                object.put("selectedUrls", false);
            } else if (selectedUrls.size() > 0) {
                for (Object url : selectedUrls) {
                    String temp = (String) url;
                    if (temp.equals("") || temp.toLowerCase().startsWith("please enter")) {
                        object.put("selectedUrls", false);
                        break;
                    }
                }
            } else {
                object.put("selectedUrls", false);
            }
        }

        //Check category audit report
        object.put("selectedCategories", true);
        // Category audit reports fail only when no category selection was ever stored; an empty
        // stored list still passes.
        if (utilReportTypes.isCategoryAuditReport(reportTypeIndex)
                && getSessionValue(((String) sessionObjectGet()), "selectedCategories") == null) {
            object.put("selectedCategories", false);
        }

        //Checks Custom Categories Report
        object.put("customcats", true);
        // Custom categories reports need at least one custom category defined in the category
        // list.
        if (utilReportTypes.isCustomCategoriesReport(reportTypeIndex)
                && listhackInterface.getInstance().getCustomCategoryCount() <= 0) {
            object.put("customcats", false);
        }

        object.put("userSelection", true);

        return object;

    }

    /**
     * Same checks as checkParametersManualReport without the mail-server test, plus reportName,
     * which rejects a new schedule whose name is already listed.
     */
    public Map<String, Boolean> checkParametersScheduledReport() {
        final Map<String, Boolean> object = new HashMap<>();

        //make sure there are logs
        object.putAll(checkLogfiles());

        //make sure the user can do it for these groups/users selected
        object.putAll(checkGroupsAndIds());

        //Timeframe filter
        final String timeframe = (String) getSessionValue(((String) sessionObjectGet()), "timeframe");
        if (timeframe != null && !timeframe.equals("customtimeframe")) {
            object.put("timeframe", true);
        } else {
            boolean Timeframe = false;
            final Long stopLong = (Long) getSessionValue(((String) sessionObjectGet()), "stopLong");
            final Long startLong = (Long) getSessionValue(((String) sessionObjectGet()), "startLong");

            if (stopLong != null && startLong != null) {
                if (stopLong > startLong) {
                    Timeframe = true;
                }
            }
            object.put("timeframe", Timeframe == true);
        }

        //GROUP SELECTION
        object.put("groupSelection", true);

        // The report type again comes from the session value parsed with 0 as parseInt's first
        // argument, and drives the enterprise, URL, category and custom-category checks below.
        final int reportTypeIndex = DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"));
        if (utilReportTypes.isEnterpriseGroupDisallowed(reportTypeIndex)) {
            final String gaiSearchGroups = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroups");
            final String gaiSearchGroupUids = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids");
            final Set<String> groupUids = jalGai.getGroupUids(gaiSearchGroups, gaiSearchGroupUids);
            if (groupUids.contains(String.valueOf(ListMatcher.getEnterpriseId()))) {
                object.put("groupSelection", false);
            } else {
                object.put("groupSelection", true);
            }
        }

        //EMAIL AND DESTINATION LOGIC
        //check for email
        object.put("groupEmail", true);
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Group(s) Recipient(s)") && array.getInstance().cfgGet().getEmailAddressAdministratorTo().equals("first.last@company.com")) {
            object.put("groupEmail", false);
        }

        object.put("otherEmail", true);
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Enter Other Email to Receive Report(s)") && getSessionValue(((String) sessionObjectGet()), "otheremaildelivery") != null && (((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery")).equals("") || ((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery")).equals("Enter email to deliver this report..."))) {
            object.put("otherEmail", false);
        }

        //check for saving to other dir
        object.put("otherDir", true);
        if (getSessionValue(((String) sessionObjectGet()), "reportDelivery") != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Select Other Directory to Save Report(s)") && getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery") != null && (((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery")).equals("") || ((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery")).equals("Enter directory to save this report..."))) {
            object.put("otherDir", false);
        }

        //check for url smarts
        object.put("selectedUrls", true);
        if (utilReportTypes.isSiteAuditDetailReport(reportTypeIndex)) {
            final ArrayList selectedUrls = ((ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedUrls"));
            if (selectedUrls == null) {
                object.put("selectedUrls", false);
            } else if (selectedUrls.size() > 0) {
                for (Object url : selectedUrls) {
                    final String temp = (String) url;
                    if (temp.equals("") || temp.toLowerCase().startsWith("please enter")) {
                        object.put("selectedUrls", false);
                        break;
                    }
                }
            } else {
                object.put("selectedUrls", false);
            }
        }

        //Check category audit report
        object.put("selectedCategories", true);
        if (utilReportTypes.isCategoryAuditReport(reportTypeIndex) && getSessionValue(((String) sessionObjectGet()), "selectedCategories") == null) {
            object.put("selectedCategories", false);
        }

        //Checks Custom Categories Report
        object.put("customcats", true);
        if (utilReportTypes.isCustomCategoriesReport(reportTypeIndex) && listhackInterface.getInstance().getCustomCategoryCount() <= 0) {
            object.put("customcats", false);
        }

        object.put("userSelection", true);

        object.put("reportName", true);
        // Runs only for a stored manualReport other than "true" (case-insensitive), and only for a
        // new schedule, since a stored schedIndex marks an edit of an existing one that may keep
        // its name.
        if (getSessionValue(((String) sessionObjectGet()), "manualReport") != null && !(new Boolean((String) getSessionValue(((String) sessionObjectGet()), "manualReport")))) {
            try {
                if (getSessionValue(((String) sessionObjectGet()), "schedIndex") == null) {
                    // getScheduleReportList waits for the scheduler, brackets its read with
                    // startScheduler and stopScheduler, and keys its JSON by each visible report's
                    // display name, so a key equal to the alias means the name is taken. Any error
                    // is printed and leaves reportName true.
                    final JSONObject jsonObjAll = new JSONObject(getScheduleReportList());
                    final String userIssued = (String) getSessionValue(((String) sessionObjectGet()), "alias");
                    if (jsonObjAll.has(userIssued)) {
                        object.put("reportName", false);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        return object;
    }

    /**
     * Exports need only available logs and a valid timeframe; every other flag this method reports
     * is fixed true, and no group, delivery or selection checks run.
     */
    public Map<String, Boolean> checkParametersExport() {
        final Map<String, Boolean> object = new HashMap<>();

        //make sure there are logs
        object.putAll(checkLogfiles());

        //Timeframe filter
        final String timeframe = (String) getSessionValue(((String) sessionObjectGet()), "timeframe");
        if (timeframe != null && !timeframe.equals("customtimeframe")) {
            object.put("timeframe", true);
        } else {
            boolean Timeframe = false;
            final Long stopLong = (Long) getSessionValue(((String) sessionObjectGet()), "stopLong");
            final Long startLong = (Long) getSessionValue(((String) sessionObjectGet()), "startLong");

            if (stopLong != null && startLong != null) {
                if (stopLong > startLong) {
                    Timeframe = true;
                }
            }
            object.put("timeframe", Timeframe == true);
        }

        object.put("groupSelection", true);

        //EMAIL LOGIC
        //check for email
        object.put("groupEmail", true);

        object.put("userSelection", true);

        object.put("reportName", true);

        return object;

    }

    /**
     * True exactly when cfgGet().isImportingData() is true.
     */
    public boolean isInteractiveReportTypeAvailable() {

        return array.getInstance().cfgGet().isImportingData();

    }


    /**
     * Queues a job built from this session's settings with the shared proxy data and
     * configuration, returning the new report ID.
     */
    public Long startJob() {

        return queue(array.getInstance().dataGet(), array.getInstance().cfgGet());
    }

    /**
     * Turns the session's wizard settings into a cfsJobRequestData, stores its hash code under
     * jqid and the request itself under jrd for monitor, cancel and getResults, and enqueues it.
     * The report ID is read before enqueueing and returned.
     */
    private Long queue(final ProxyServer theData, final cfsCfgMaster theCfg) {
        long id = -1;

        cfsJobRequestData cfsJobRequestData = null;

        //make sure we capture the based request data...
        if (Boolean.valueOf((String) getSessionValue(((String) sessionObjectGet()), "exportReport"))) { //export
            // Boolean.valueOf gives false for null or any text other than "true" in some letter
            // case, so only an explicit true value makes this an export.
            cfsJobRequestData = new cfsJobRequestData(JobLabels.exportDataLabel(),
                    2,
                    ReportRequestThread.typeExport());

            // Export jobs take their storage location, file name and format straight from the
            // session; none of them is defaulted here.
            cfsJobRequestData.exportDataSet();
            cfsJobRequestData.exportDataStorageLocationSet((String) getSessionValue(((String) sessionObjectGet()), "exportPath"));
            cfsJobRequestData.exportFilenameSet((String) getSessionValue(((String) sessionObjectGet()), "exportFilename"));
            cfsJobRequestData.exportDataFormatSet((String) getSessionValue(((String) sessionObjectGet()), "exportFormat"));
        } else {
            int type = ReportRequestThread.typeReport(); //normal reports...
            //sample report
            if (Boolean.valueOf((String) getSessionValue(((String) sessionObjectGet()), "sampleReport"))) {
                // sampleReport changes the thread type to sample, and the request's sample flag is
                // set as well.
                type = ReportRequestThread.typeSample(); //sample reports..
            }

            cfsJobRequestData = new cfsJobRequestData(JobLabels.reportLabel(),
                    2,
                    type);

            cfsJobRequestData.manualReportSet();
            //sample report
            if (type == ReportRequestThread.typeSample()) {
                cfsJobRequestData.manualReportSampleSet();
            }
        }

        //jetty command
        cfsJobRequestData.jettyInterfaceSet();

        //  Requesting User
        cfsJobRequestData.setRequestUser(sessionData.authUserGet());

        //User Identifier
        cfsJobRequestData.identitySet(sessionData.authUserGet());
        //
        cfsJobRequestData.serverAliasNameSet(theCfg.getServerAliasName());
        // The identity email is the configured administrator address, not an address taken from
        // the session.
        cfsJobRequestData.identityEmailAddressSet(theCfg.getEmailAddressAdministratorTo());
        // Thresholding defaults to "Disable" when it was never set.
        if (getSessionValue(((String) sessionObjectGet()), "abuseThresholding") == null) {
            cfsJobRequestData.thresholdingForThisReportSet("Disable");
        } else {
            cfsJobRequestData.thresholdingForThisReportSet((String) getSessionValue(((String) sessionObjectGet()), "abuseThresholding"));
        }

        //added anonymousIDs..
        cfsJobRequestData.anonymousIdsSet(getSessionValue(((String) sessionObjectGet()), "idPresentation") == null ? "false" : "true");

        //log configuration settings
        cfsJobRequestData.logfileConfigurationSet((String) getSessionValue(((String) sessionObjectGet()), "dataConfiguration"));

        //  ID identifier's type
        cfsJobRequestData.idTypeSet(DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "idType")));

        //REPORT DELIVERY
        cfsJobRequestData.reportDeliverySet((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery"));

        // The delivery label selects a ReportOptions receive type; a label matching none of these
        // leaves that setting untouched.
        if (cfsJobRequestData.reportDeliveryGet().equals("Wait For Report")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeNone);
        } else if (cfsJobRequestData.reportDeliveryGet().equals("Email Report(s) to Group(s) Recipient(s)")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeWait);
        } else if (cfsJobRequestData.reportDeliveryGet().equals("Email Report(s) to Individual User(s)")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeEmailGroups);
        } else if (cfsJobRequestData.reportDeliveryGet().equals("Enter Other Email to Receive Report(s)")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeEmailUsers);
        } else if (cfsJobRequestData.reportDeliveryGet().equals("Save Report(s) to Groups(s) Directory(s)")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeEmailOther);
        } else if (cfsJobRequestData.reportDeliveryGet().equals("Select Other Directory to Save Report(s)")) {
            cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeSaveGroups);
        }

        //OUTPUT FORMAT
        final ReportRequest.ReportFormat outputFormat = ReportRequest.ReportFormat.fromExtension((String) getSessionValue(((String) sessionObjectGet()), "outputFormat"));
        // An extension fromExtension does not recognise, or no stored format at all, falls back to
        // HTML.
        cfsJobRequestData.requestInfoGet().setReportFormat(outputFormat == null ? ReportRequest.ReportFormat.HTML : outputFormat);

        //classificationPolicyName
        cfsJobRequestData.requestInfoGet().setClassificationPolicy((String) getSessionValue(((String) sessionObjectGet()), "classificationPolicyList"));

        //EMAIL
        cfsJobRequestData.otherEmailAddressSet((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery"));

        //save directory...SAVE TO OTHER directory
        String sdir = (String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery");
        // A missing path or the prompt text falls back to the product's reports directory; an
        // empty string is passed on unchanged.
        if (sdir == null || sdir.equals("Enter directory to save this report...")) {
            sdir = utilProductPaths.getReportsSaveDirectory();
        }
        cfsJobRequestData.identitySaveDirectorySet(sdir);

        //HITS OR VISITS
        cfsJobRequestData.visitsForThisReportSet("true");
        // Visits are on by default; only a stored "1" switches them off.
        if ((getSessionValue(((String) sessionObjectGet()), "hitsOrVisits") != null) && ((String) getSessionValue(((String) sessionObjectGet()), "hitsOrVisits")).equals("1")) {
            cfsJobRequestData.visitsForThisReportSet("false");
        }

        //URL DETAILS
        cfsJobRequestData.urlDetailsSetSingle();
        // Single URL detail is the default; only a stored "2" selects full URLs.
        if ((getSessionValue(((String) sessionObjectGet()), "urlDetails") != null) && ((String) getSessionValue(((String) sessionObjectGet()), "urlDetails")).equals("2")) {
            cfsJobRequestData.urlDetailsSetFullUrl();
        }

        //start, stop date
        final String presetTimeframe = (String) getSessionValue(((String) sessionObjectGet()), "timeframe");
        // For a preset timeframe whose period runs from S to E milliseconds, the request gets
        // start S and stop E - 1000, so the stop instant lies one second before the period end.
        if (presetTimeframe != null && !presetTimeframe.equals("customtimeframe")) {
            //start and end of preset timeframe...
            final long[] startstop = DateUtil.timeframePeriodFor(presetTimeframe);
            cfsJobRequestData.startDateTimeSet(startstop[0]);
            //minus one second
            cfsJobRequestData.stopDateTimeSet(startstop[1] - 1000L);
        } else {
            // Custom timeframes unbox startLong and stopLong, which exist only after cfgSet
            // received all six date parts; the check methods report their absence as a failed
            // timeframe.
            cfsJobRequestData.startDateTimeSet(((Long) getSessionValue(((String) sessionObjectGet()), "startLong")).longValue());
            //minus one second
            cfsJobRequestData.stopDateTimeSet(((Long) getSessionValue(((String) sessionObjectGet()), "stopLong")).longValue() - 1000L);
        }

        //Frequency identifier
        cfsJobRequestData.frequencySet((String) getSessionValue(((String) sessionObjectGet()), "timeframe"));

        // Static by default; only the exact label "Interactive" makes the report interactive.
        cfsJobRequestData.interactiveReportSet(false);
        //Report Type: Static or interactive
        if (((String) getSessionValue(((String) sessionObjectGet()), "reportType")) != null && ((String) getSessionValue(((String) sessionObjectGet()), "reportType")).equals("Interactive")) {
            cfsJobRequestData.interactiveReportSet(true);
        }

        //report Template used for manual/immed report
        if (getSessionValue(((String) sessionObjectGet()), "reportTemplate") != null) {
            // The template is set only when one is stored; cfgSet removes it when the form omits
            // it.
            cfsJobRequestData.reportTemplateSet((String) getSessionValue(((String) sessionObjectGet()), "reportTemplate"));
        }
        //evaluate if it's a Sample  Report
        if (Boolean.valueOf((String) getSessionValue(((String) sessionObjectGet()), "sampleReport"))) {
            cfsJobRequestData.manualReportSampleSet();
        }

        //Special settings...
        //type of Report
        cfsJobRequestData.typeOfReportIndexSet((String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"));

        //timeframe filter
        cfsJobRequestData.timeframeFilterSet(TimeframeFilterManager.getInstance().findReportingFilter((String) getSessionValue(((String) sessionObjectGet()), "timeframeFilter")));

        // Category names, not UIDs, are collected. Category audits map each selected value through
        // parseInt and getCategoryName; other types use getCategoryRestriction's fixed set for the
        // report type, so only the presence of the stored categoryRestriction list matters, not
        // its contents.
        final Set<String> selectedCategories = new HashSet<>();
        if (utilReportTypes.isCategoryAuditReport(cfsJobRequestData.typeOfReportIndexGet())) {
            if (getSessionValue(((String) sessionObjectGet()), "selectedCategories") != null) {
                final ArrayList<String> c = (ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedCategories");
                for (String uid : c) {
                    int categoryAsInt = DateFormatter2.parseInt(0,uid);
                    selectedCategories.add(listhackInterface.getInstance().getCategoryName(categoryAsInt));
                }
            }

        } else {
            if (getSessionValue(((String) sessionObjectGet()), "categoryRestriction") != null) {
                // This call also removes schedIndex and may remove categoryRestriction from the
                // session.
                final Set<Integer> c = this.getCategoryRestriction(cfsJobRequestData.typeOfReportIndexGet());
                final ArrayList<String> temp = new ArrayList<>();
                for (Integer uid : c) {
                    temp.add(String.valueOf(uid));
                }
                for (String uid : temp) {
                    int categoryAsInt = DateFormatter2.parseInt(0,uid);
                    selectedCategories.add(listhackInterface.getInstance().getCategoryName(categoryAsInt));
                }
            }
        }
        cfsJobRequestData.selectedCategoriesSet(selectedCategories);

        //selected users
        //that means that it's not the top Websites
        //so you can retrieve gai userlist and gai grouplist
        if (!utilReportTypes.isTopWebSitesReport(cfsJobRequestData.typeOfReportIndexGet()) && !utilReportTypes.isTopNonCatWebSitesReport(cfsJobRequestData.typeOfReportIndexGet())) {
            // Users are cleaned one per non-empty line. Group UIDs come from jalGai.getGroupUids,
            // and the comma-joined list is written back to the session below even when it is
            // empty.
            final String temp = (String) getSessionValue(((String) sessionObjectGet()), "gaiSearchUsers");
            final ArrayList<String> users = new ArrayList<>();
            if (temp != null) {
                for (String line : temp.split("\r\n|\n")) {
                    if (!line.equals("")) {
                        users.add(cfsCfgMaster.cleanUsername(line));
                    }
                }
            }
            final Set<String> uids = jalGai.getGroupUids(
                    ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroups")),
                    ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids")));
            final ArrayList<String> groups = new ArrayList<>();
            final StringBuffer gaiSearchGroupUids = new StringBuffer();
            for (String uid : uids) {
                groups.add(uid);
                gaiSearchGroupUids.append(uid).append(",");
            }
            if (gaiSearchGroupUids.length() > 0) {
                gaiSearchGroupUids.deleteCharAt(gaiSearchGroupUids.length() - 1);
            }

            setSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids", gaiSearchGroupUids.toString());

            // With neither groups nor users the job runs on group "1", the same group the top web
            // sites branch always uses; otherwise the chosen groups and users are added as they
            // are.
            if (groups.isEmpty() && users.isEmpty()) {
                //no groups or users selected - just add all
                cfsJobRequestData.selectedGroupsAdd("1");
            } else {
                for (String group : groups) {
                    cfsJobRequestData.selectedGroupsAdd(group);
                }
                for (String user : users) {
                    cfsJobRequestData.selectedIdsAdd(user);
                }
            }
        } else {
            //report needs to be ran on 'All Users'...
            cfsJobRequestData.selectedGroupsAdd("1");
        }

        //SmartURL selected Urls
        if (utilReportTypes.isSiteAuditDetailReport(cfsJobRequestData.typeOfReportIndexGet())) {
            // Only site audit detail reports carry the URL list; it is passed as stored, possibly
            // null.
            final ArrayList temp = (ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedUrls");
            cfsJobRequestData.selectedUrlsSet(temp);
        }

        // jqid holds the request's hashCode, which monitor and cancel use as the job queue key;
        // jrd keeps the request object so monitor can still read its flags after the job leaves
        // the queue.
        setSessionValue(((String) sessionObjectGet()), "jqid", Integer.valueOf(cfsJobRequestData.hashCode()));
        setSessionValue(((String) sessionObjectGet()), "jrd", cfsJobRequestData);
        id = cfsJobRequestData.reportIdGet();
        jobQueue.getInstance().enqueue(cfsJobRequestData, true);
        return Long.valueOf(id);
    }

    /**
     * Changes the delivery choice both in the session and on the shared
     * ProxyServer.jobWorker.requestData, mapping each label to a receive type as queue does for
     * the labels both handle. Returns {"results":false} without a reportDelivery argument and
     * {"results":true} otherwise.
     */
    public String changeReportDelivery(final Map<String, String> theUntaintedGetArguments) {
        String result = "";

        try {
            JSONObject resultObject = new JSONObject();
            if (theUntaintedGetArguments.get("reportDelivery") == null) {
                resultObject.putOpt("results", false);
            } else {
                setSessionValue(((String) sessionObjectGet()), "reportDelivery", theUntaintedGetArguments.get("reportDelivery"));
                // The target is the static jobWorker request, not a request belonging to this
                // session, so the change is visible to whatever uses that shared object.
                ProxyServer.jobWorker.requestData.reportDeliverySet(theUntaintedGetArguments.get("reportDelivery"));
                if (ProxyServer.jobWorker.requestData.reportDeliveryGet().equals("Wait For Report")) {
                    ProxyServer.jobWorker.requestData.howToReceiveReportSet(ReportOptions.typeNone);
                } else if (ProxyServer.jobWorker.requestData.reportDeliveryGet().equals("Email Report(s) to Group(s) Recipient(s)")) {
                    ProxyServer.jobWorker.requestData.howToReceiveReportSet(ReportOptions.typeWait);
                } else if (ProxyServer.jobWorker.requestData.reportDeliveryGet().equals("Enter Other Email to Receive Report(s)")) {
                    ProxyServer.jobWorker.requestData.howToReceiveReportSet(ReportOptions.typeEmailUsers);
                    // otherDelivery is applied only for the other-email and other-directory
                    // labels, and only when it is supplied; otherwise the earlier stored value
                    // stays.
                    if (theUntaintedGetArguments.get("otherDelivery") != null) {
                        setSessionValue(((String) sessionObjectGet()), "otheremaildelivery", theUntaintedGetArguments.get("otherDelivery"));
                        ProxyServer.jobWorker.requestData.otherEmailAddressSet(theUntaintedGetArguments.get("otherDelivery"));
                    }
                } else if (ProxyServer.jobWorker.requestData.reportDeliveryGet().equals("Save Report(s) to Groups(s) Directory(s)")) {
                    ProxyServer.jobWorker.requestData.howToReceiveReportSet(ReportOptions.typeEmailOther);
                } else if (ProxyServer.jobWorker.requestData.reportDeliveryGet().equals("Select Other Directory to Save Report(s)")) {
                    ProxyServer.jobWorker.requestData.howToReceiveReportSet(ReportOptions.typeSaveGroups);
                    if (theUntaintedGetArguments.get("otherDelivery") != null) {
                        setSessionValue(((String) sessionObjectGet()), "othersavedirdelivery", theUntaintedGetArguments.get("otherDelivery"));
                        ProxyServer.jobWorker.requestData.identitySaveDirectorySet(theUntaintedGetArguments.get("otherDelivery"));
                    }
                }
                resultObject.putOpt("results", true);
            }

            result = resultObject.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Describes the session's job as JSON for the progress page: report name, ID type, start and
     * stop, delivery, and a state derived from the queue position of the job whose hash code is
     * stored under jqid. Any exception is logged and returned as an exception object carrying its
     * text.
     */
    public String monitor(long theStartTime) {
        String CURRENT_METHOD_NAME = "monitor";

        String result = "";

        try {

            JSONObject resultObject = new JSONObject();
            if (getSessionValue(((String) sessionObjectGet()), "exportReport") != null && new Boolean((String) getSessionValue(((String) sessionObjectGet()), "exportReport"))) {
                resultObject.put("reportname", "Export");
            } else {
                resultObject.put("reportname", utilReportTypes.getReportTypeInEnglish(
                        DateFormatter2.parseInt(9,
                                (String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"))));
            }
            // The stored ID type string is parsed with 0 as parseInt's first argument and
            // translated to its name by CategoryConstants.getIdTypeName.
            resultObject.put("idType", CategoryConstants.getIdTypeName(Integer.valueOf(DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "idType")))));
            long start = -1;
            long stop = -1;
            //first lets see if we're running a preset timeframe scheduled report...
            String timeframe = (String) getSessionValue(((String) sessionObjectGet()), "timeframe");
            // Unlike queue, the preset stop shown here is the period end itself, without the
            // one-second adjustment.
            if (!timeframe.equals("customtimeframe")) {
                //start and end of preset timeframe...
                final long[] startstop = DateUtil.timeframePeriodFor(timeframe);
                start = startstop[0];
                stop = startstop[1];
            } else {
                //normal custom timeframe...
                start = (Long) getSessionValue(((String) sessionObjectGet()), "startLong");
                stop = (Long) getSessionValue(((String) sessionObjectGet()), "stopLong");
            }

            // Both instants are formatted in English whatever the server locale.
            final String startStr = DateUtil.formatLocaleDateTime(start, java.util.Locale.ENGLISH);
            final String stopStr = DateUtil.formatLocaleDateTime(stop, java.util.Locale.ENGLISH);
            resultObject.put("startingDatetime", startStr);
            resultObject.put("stoppingDatetime", stopStr);

            //REPORT DELIVERY SETTINGS AND OTHER OPTIONS...
            String useDeliver = (String) getSessionValue(((String) sessionObjectGet()), "reportDelivery");
            resultObject.put("reportDelivery", useDeliver);
            // Other-email and other-directory deliveries add their target under otherDelivery;
            // every other label sets useotherDelivery to false.
            if (ReportOptions.isEmailUsersLabel(useDeliver)) {
                resultObject.put("useotherDelivery", true);
                resultObject.put("otherDelivery", (String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery"));
            } else if (ReportOptions.isSaveGroupsLabel(useDeliver)) {
                resultObject.put("useotherDelivery", true);
                resultObject.put("otherDelivery", (String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery"));
            } else {
                resultObject.put("useotherDelivery", false);
            }

            final Object objectValue = getSessionValue(((String) sessionObjectGet()), "jqid");

            if (null != objectValue) {
                final int jobHashCode = ((Integer) objectValue).intValue();
                // The value is read as a position: above 0 means waiting behind that many jobs, 0
                // means running, and any negative value falls to the completed branch.
                final int jobPosition = jobQueue.getInstance().isReportEnqueued(jobHashCode);
                final Job requestJob = jobQueue.getInstance().getJob(jobHashCode);
                final cfsJobRequestData requestData = (cfsJobRequestData) getSessionValue(((String) sessionObjectGet()), "jrd");

                if (jobPosition > 0) {    // Queued, but not active
                    resultObject.put("cancelled", requestJob.isCanceled());
                    resultObject.put("completed", requestJob.isCompleted());
                    resultObject.put("percentageType", "queued");
                    resultObject.put("percentage", 0);
                    resultObject.put("message", "Other jobs are running. There is currently " + jobPosition + " job(s) ahead of you in the queue.");
                } else if (jobPosition == 0) {
                    // Queued and Active
                    resultObject.put("cancelled", requestJob.isCanceled());
                    resultObject.put("completed", requestJob.isCompleted());
                    resultObject.put("percentageType", ProxyServer.scheduler.getTypeOfCategorization());
                    // A completed job reports 100 whatever its own percentage counter says.
                    resultObject.put("percentage", (requestJob.isCompleted()) ?
                            100 :
                            requestJob.getPercentComplete());
                    resultObject.put("message", requestJob.getDescriptionWithDependencies());
                } else {    // Completed
                    // Once the job has left the queue, cancelled and completed come from the
                    // stored request object rather than from the job.
                    resultObject.put("cancelled", requestData.isCanceled());
                    resultObject.put("completed", requestData.isCompleted());
                    resultObject.put("percentageType", 0);
                    resultObject.put("percentage", 100);
                    resultObject.put("message", ProxyServer.scheduler.startScheduler());
                }

                result = resultObject.toString();
            } else {
                // No jqid means nothing was queued from this session, so a fixed exception object
                // is returned.
                result = "{\"exception\":true,\"message\":\"Unable to generate report: no job found.\"}";
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
            result = "{\"exception\":true,\"message\":\"" + e.toString() + "\"}";
        }

        return result;
    }

    /**
     * Removes the session's queued job by translating its stored hash code into a queue ID.
     * Reports cancelled false when the queue no longer knows the job, and an exception object when
     * no jqid was stored, because unboxing the missing value throws.
     */
    public String cancel() {
        String result = "";

        final JSONObject resultObject = new JSONObject();

        try {
            final int jobHashId = ((Integer) getSessionValue(((String) sessionObjectGet()), "jqid")).intValue();
            final int positionId = jobQueue.getInstance().getId(jobHashId);

            if (positionId > -1) {
                final int[] positionIds = {positionId};

                // removeJobs takes an array of queue IDs; a one-element array removes just this
                // job, and jqhc echoes the hash code back to the caller.
                jobQueue.getInstance().removeJobs(positionIds);
                resultObject.put("cancelled", true);
                resultObject.put("jqhc", jobHashId);
            } else {
                resultObject.put("cancelled", false);
            }

            result = resultObject.toString();
        } catch (Exception e) {
            result = "{\"exception\":true,\"message\":\"" + e.toString() + "\"}";
        }

        return result;
    }

    /**
     * Builds the completion JSON: emailed or savedir with a message code for deliveries that leave
     * the page, an export path for waited exports, or per-category link lists for waited reports.
     * theStartTime is the key for fetching the archived request. An exception is logged and yields
     * an empty string.
     */
    public String getResults(long theStartTime) {
        String CURRENT_METHOD_NAME = "getResults";

        // {0} takes the report ID for interactive reports; in WAIT_CMD, {0} is the session user
        // and {1} the report's file name.
        final String VIEW_CMD = "/reports/viewer/request.php?rid={0}";
        final String WAIT_CMD = "/myfiles/reports/manual/wait/{0}/{1}";

        String result = "";

        try {
            final JSONObject resultObject = new JSONObject();
            // While the scheduler is active only cancelled:true is returned and no other field is
            // filled.
            if (ProxyServer.scheduler.isSchedulerActive()) {
                resultObject.put("cancelled", true);
            } else {
                //first lets prepare a Report Type String
                if (getSessionValue(((String) sessionObjectGet()), "exportReport") != null && Boolean.valueOf((String) getSessionValue(((String) sessionObjectGet()), "exportReport"))) {
                    resultObject.put("reportType", "Export");
                } else {
                    resultObject.put("reportType", utilReportTypes.getReportTypeInEnglish(
                            DateFormatter2.parseInt(9,
                                    (String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"))));
                }


                // The stored delivery label must exist here; a null label throws and ends in the
                // empty result. The message codes separate the three email choices and the two
                // save choices.
                if (!((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Wait For Report")) {
                    resultObject.put("links", false);
                    if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Group(s) Recipient(s)")
                            || ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Individual User(s)")
                            || ((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Enter Other Email to Receive Report(s)")) {
                        resultObject.put("emailed", true);
                        if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Group(s) Recipient(s)")) {
                            resultObject.put("message", "reports_001");
                        } else if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Enter Other Email to Receive Report(s)")) {
                            resultObject.put("message", "reports_002");
                        } else if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Email Report(s) to Individual User(s)")) {
                            resultObject.put("message", "reports_007");
                        }
                    } else {
                        resultObject.put("savedir", true);
                        if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Save Report(s) to Groups(s) Directory(s)")) {
                            resultObject.put("message", "reports_003");
                        } else if (((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery")).equals("Select Other Directory to Save Report(s)")) {
                            resultObject.put("message", "reports_004");
                        }
                    }
                } else {
                    //wait for report delivery...
                    //that means that we need to check if it's an export or a normal report...
                    if ((getSessionValue(((String) sessionObjectGet()), "exportReport") != null) && (new Boolean((String) getSessionValue(((String) sessionObjectGet()), "exportReport")))) {
                        resultObject.put("wait", true);
                        // The export path comes from configHolder when it exists, otherwise from
                        // the path the user entered.
                        resultObject.put("exportPath", array.getInstance().cfgGet().configHolder == null ? (String) getSessionValue(((String) sessionObjectGet()), "exportPath") : array.getInstance().cfgGet().configHolder.getPath());
                    } else {
                        resultObject.put("wait", true);
                        resultObject.put("links", true);
                        final cfsJobRequestData data = ReportRequestArchiver.getInstance().getReportRequest(Long.valueOf(theStartTime));

                        if (data == null) {
                            // A missing archived request is explained as a memory problem when
                            // OutOfMemoryNotifier is busy, with its message or, if that is empty,
                            // memory_001, which is also recorded as the session's error code;
                            // otherwise the error is reports_006.
                            if (OutOfMemoryNotifier.isBusy()) {
                                if (OutOfMemoryNotifier.getMessage().equals("")) {
                                    jalCommon.setErrorCode(sessionData.sessionIDGet(), "memory_001");
                                    resultObject.put("error", "memory_001");
                                } else {
                                    resultObject.put("error", OutOfMemoryNotifier.getMessage());
                                }
                            } else {
                                resultObject.put("error", "reports_006");
                            }
                        } else {
                            final boolean interactiveReport = data.interactiveReportGet();

                            final JSONArray jsonArrayCategory = new JSONArray();
                            // Output shape: one object per category group holding a data array of
                            // single-element arrays with displayName and link. A static report
                            // links WAIT_CMD filled with the user and the report file's name, an
                            // interactive one links VIEW_CMD filled with the stored value.
                            for (Map.Entry<String, Map<String, String>> entry : data.requestInfoGet().getCategoryMap().entrySet()) {
                                String key = entry.getKey();
                                Map<String, String> value = entry.getValue();
                                JSONArray parentJsonArray = new JSONArray();
                                JSONObject jsonObjCategory = new JSONObject();
                                jsonObjCategory.put("group", key);
                                JSONArray childJsonArray = new JSONArray();
                                for (Map.Entry<String, String> e : value.entrySet()) {
                                    JSONArray jsonArray = new JSONArray();
                                    String t = e.getKey();
                                    String f = e.getValue();
                                    if (!interactiveReport) {
                                        final Object[] elementArgs = {
                                                sessionData.authUserGet(),
                                                FileUtils.getFilename(f)
                                        };
                                        JSONObject jo = new JSONObject();
                                        jo.put("displayName", t);
                                        jo.put("link", utilProperties.format(WAIT_CMD, elementArgs));
                                        jsonArray.put(jo);
                                    } else {
                                        final Object[] elementArgs = {
                                                f
                                        };
                                        JSONObject jo = new JSONObject();
                                        jo.put("displayName", t);
                                        jo.put("link", utilProperties.format(VIEW_CMD, elementArgs));
                                        jsonArray.put(jo);
                                    }
                                    childJsonArray.put(jsonArray);
                                }
                                jsonObjCategory.put("data", childJsonArray);
                                jsonArrayCategory.put(jsonObjCategory);
                            }
                            resultObject.put("data", jsonArrayCategory);
                        }
                    }
                }
            }

            result = resultObject.toString();
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
        }

        return result;
    }

    /**
     * Returns the archived interactive report's file content for the rid argument as a String:
     * empty when the request or the file is missing, "ERROR" when reading fails.
     */
    public String getInteractiveReport(final Map<String, String> theUntaintedGetArguments) {
        String CURRENT_METHOD_NAME = "getInteractiveReport";

        String result = "";

        //  Report ID
        final String theReportID = theUntaintedGetArguments.get("rid");
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Interactive Report ID (" + theReportID + ")");
        }

        cfsJobRequestData data = ReportRequestArchiver.getInstance().getReportRequest(theReportID);

        if (data == null) {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:unable to retrieve report. report request archiver was unable to find the job.");
            }
        } else {
            // The archived request is dumped before its report file name is read.
            data.dump(true);
            final String reportFilename = data.reportFilenameGet();
            FileInputStream fis = null;
            try {
                final File file = new File(reportFilename);

                if (file.exists()) {
                    // The buffer is sized from the file length cast to int, so the whole report is
                    // held in memory at once.
                    final byte[] fileData = new byte[(int) file.length()];
                    fis = new FileInputStream(file);
                    int initSize = 0;
                    // keep on looping until ALL the file has been read into the
                    // provided file data buffer.
                    while (initSize < fileData.length) {
                        initSize += fis.read(fileData, initSize, fileData.length - initSize);
                    }
                    fis.close();

                    // Bytes are decoded with the platform default charset.
                    result = new String(fileData);
                }
            } catch (IOException e) {
                result = "ERROR";
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
                }
                loggingEvent.system(e.toString());
            }
        }

        return result;
    }

    /**
     * Queues a drill-down interactive report based on an archived request named by rid, narrowing
     * its groups, users, categories and hour with the gr, us, ca and hour arguments. Settings flow
     * into theUntaintedGetArguments, which is modified in place, then into the session and a new
     * cfsJobRequestData. Returns the new report ID, or -1 when the type is invalid or nothing
     * valid remains.
     */
    public Long startInteractiveJob(final Map<String, String> theUntaintedGetArguments) {
        String CURRENT_METHOD_NAME = "startInteractiveReport";

        long id = -1;

        //  Report ID
        final String theReportID = theUntaintedGetArguments.get("rid");
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Interactive Report ID (" + theReportID + ")");
        }

        final cfsJobRequestData sourceRequest = ReportRequestArchiver.getInstance().getReportRequest(theReportID);

        TimeframeFilter theTimeframeFilter = null;
        List<String> theListofSelectedGroups = null;
        List<String> theListofSelectedIds = null;
        if (sourceRequest != null) {
            // The source request's settings overwrite caller values under the same keys, so the
            // drill-down keeps the original ID type, period, URL detail, thresholding, policy and
            // visits choice.
            theUntaintedGetArguments.put("idType", Integer.valueOf(sourceRequest.idTypeGet()).toString());
            theUntaintedGetArguments.put("startLong", Long.valueOf(sourceRequest.startDateTimeGet()).toString());
            theUntaintedGetArguments.put("stopLong", Long.valueOf(sourceRequest.stopDateTimeGet()).toString());
            theUntaintedGetArguments.put("timeframe", sourceRequest.frequencyGet());
            theUntaintedGetArguments.put("reportDelivery", ReportOptions.getLogTag());
            theUntaintedGetArguments.put("identity", sourceRequest.identityGet());
            theUntaintedGetArguments.put("urlDetails", Integer.valueOf(sourceRequest.urlDetailsGet()).toString());
            theUntaintedGetArguments.put("identityEmail", sourceRequest.identityEmailAddressGet());
            theUntaintedGetArguments.put("identityDir", sourceRequest.identitySaveDirectoryGet());
            theUntaintedGetArguments.put("otherEmail", sourceRequest.otherEmailAddressGet());

            theUntaintedGetArguments.put("thresholding", sourceRequest.thresholdingForThisReportGet());
            theUntaintedGetArguments.put("classificationPolicyName", sourceRequest.classificationPolicyNameGet());
            theUntaintedGetArguments.put("logfileConfiguration", sourceRequest.logfileConfigurationGet());
            theUntaintedGetArguments.put("interactiveReport", Boolean.valueOf(sourceRequest.interactiveReportGet()).toString());
            theUntaintedGetArguments.put("anonymousIds", Boolean.valueOf(sourceRequest.anonymousIdsGet()).toString());
            theUntaintedGetArguments.put("isVisits", Boolean.valueOf(sourceRequest.isVisitsForThisReportSelected()).toString());
            // The original filter, groups and IDs are kept as the limits that the requested hour,
            // groups and users are validated against.
            theTimeframeFilter = sourceRequest.timeframeFilterGet();
            theListofSelectedGroups = sourceRequest.selectedGroupsGet();
            theListofSelectedIds = sourceRequest.selectedIdsGet();
            sourceRequest.dump(true);
        } else {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:unable to retrieve report. report request archiver was unable to find the job.");
            }
            // Without a source request the job uses group "1", no IDs, the default report filter,
            // the LOGIN_IP ID type and the session user. startLong and stopLong must then come
            // from the caller, and metric must be present because equalsIgnoreCase is called on
            // it.
            theUntaintedGetArguments.put("reportDelivery", ReportOptions.getLogTag());
            theUntaintedGetArguments.put("idType", Integer.valueOf(ReportRequest.IdType.LOGIN_IP.ordinal()).toString());
            theTimeframeFilter = TimeframeFilterManager.getInstance().getDefaultFilter(TimeframeFilter.FilterType.REPORT);
            theUntaintedGetArguments.put("timeframe", "customtimeframe");
            theListofSelectedGroups = new ArrayList<>();
            theListofSelectedGroups.add("1");
            theListofSelectedIds = new ArrayList<>();
            theUntaintedGetArguments.put("identity", sessionData.authUserGet());
            // Visits counting is chosen for the visits and deniedVisits metrics in any letter
            // case, and switched off for every other metric.
            if (theUntaintedGetArguments.get("metric").equalsIgnoreCase("visits") || theUntaintedGetArguments.get("metric").equalsIgnoreCase("deniedVisits")) {
                theUntaintedGetArguments.put("isVisits", "true");
            } else {
                theUntaintedGetArguments.put("isVisits", "false");
            }
            theUntaintedGetArguments.put("urlDetails", "1");
            theUntaintedGetArguments.put("identityEmail", "");
            theUntaintedGetArguments.put("identityDir", "");
            theUntaintedGetArguments.put("otherEmail", "");
            theUntaintedGetArguments.put("thresholding", "Disable");
            theUntaintedGetArguments.put("classificationPolicyName", "Default");
            theUntaintedGetArguments.put("logfileConfiguration", "all");
            theUntaintedGetArguments.put("interactiveReport", "false");
            theUntaintedGetArguments.put("anonymousIds", "false");
        }

        //  Report's Type
        final int theReportType = DateFormatter2.parseInt(-1,theUntaintedGetArguments.get("rt"));

        //  Selected Groups
        final String theSelectedGroups = theUntaintedGetArguments.get("gr");

        //  Selected Users
        final String theSelectedUsers = theUntaintedGetArguments.get("us");

        //  Selected Categories
        final String theSelectedCategories = theUntaintedGetArguments.get("ca");

        final String theHour = theUntaintedGetArguments.get("hour");
        final String classificationPolicyName = theUntaintedGetArguments.get("classificationPolicyName");

        // rt is parsed with -1 as parseInt's first argument; a type that isValidTypeOfReport
        // rejects is only logged, and -1 is returned.
        if (!utilReportTypes.isValidTypeOfReport(theReportType)) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Invalid report type selected (" + theReportType + ")");
            }
        } else {
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Report ID ("
                        + theReportID + "), Report Type Index (" + theReportType
                        + "), Groups(" + theSelectedGroups + "), Users (" + theSelectedUsers + "), Hour(" + theHour + ")");
            }

            {
                // The session is updated first so monitor and getResults describe this job.
                // startLong and stopLong must parse as longs, otherwise NumberFormatException
                // leaves this method.
                setSessionValue(((String) sessionObjectGet()), "typeOfReportIndex", Integer.valueOf(theReportType).toString());
                setSessionValue(((String) sessionObjectGet()), "idType", theUntaintedGetArguments.get("idType"));
                setSessionValue(((String) sessionObjectGet()), "startLong", Long.parseLong(theUntaintedGetArguments.get("startLong")));
                setSessionValue(((String) sessionObjectGet()), "stopLong", Long.parseLong(theUntaintedGetArguments.get("stopLong")));
                setSessionValue(((String) sessionObjectGet()), "timeframe", theUntaintedGetArguments.get("timeframe"));
                setSessionValue(((String) sessionObjectGet()), "reportDelivery", theUntaintedGetArguments.get("reportDelivery"));

                //create the job request data...
                final cfsJobRequestData cfsJobRequestData = new cfsJobRequestData(JobLabels.reportLabel(),
                        2,
                        ReportRequestThread.typeReport());
                cfsJobRequestData.manualReportSet();
                cfsJobRequestData.setRequestUser("iu");
                cfsJobRequestData.requestTypeSet("Manual Report");
                //type Of Report index
                cfsJobRequestData.typeOfReportIndexSet(theReportType);
                //report delivery
                cfsJobRequestData.reportDeliverySet(ReportOptions.getLogTag());
                cfsJobRequestData.howToReceiveReportSet(ReportOptions.typeNone);
                cfsJobRequestData.urlDetailsSet(theUntaintedGetArguments.get("urlDetails"));
                cfsJobRequestData.serverAliasNameSet(array.getInstance().cfgGet().getServerAliasName());
                //request data for all the flags
                cfsJobRequestData.identitySet(theUntaintedGetArguments.get("identity"));
                cfsJobRequestData.identityEmailAddressSet(theUntaintedGetArguments.get("identityEmail"));
                cfsJobRequestData.otherEmailAddressSet(theUntaintedGetArguments.get("otherEmail"));
                cfsJobRequestData.identitySaveDirectorySet(theUntaintedGetArguments.get("identityDir"));
                cfsJobRequestData.thresholdingForThisReportSet(theUntaintedGetArguments.get("thresholding"));
                cfsJobRequestData.logfileConfigurationSet(theUntaintedGetArguments.get("logfileConfiguration"));
                cfsJobRequestData.frequencySet(theUntaintedGetArguments.get("timeframe"));
                cfsJobRequestData.startDateTimeSet(Long.parseLong(theUntaintedGetArguments.get("startLong")));
                cfsJobRequestData.stopDateTimeSet(Long.parseLong(theUntaintedGetArguments.get("stopLong")));
                cfsJobRequestData.interactiveReportSet(theUntaintedGetArguments.get("interactiveReport"));
                cfsJobRequestData.idTypeSet(theUntaintedGetArguments.get("idType"));
                cfsJobRequestData.anonymousIdsSet(theUntaintedGetArguments.get("anonymousIds"));
                cfsJobRequestData.visitsForThisReportSet(theUntaintedGetArguments.get("isVisits"));
                // Output path: the interactive reports directory, a separator only if it lacks
                // one, the identity, a separator, then the report ID with .html. For directory /r
                // and identity u the file is /r/u/<id>.html.
                final StringBuilder savers = new StringBuilder(utilProductPaths.createInteractiveReportsPath());
                if (!savers.toString().endsWith(utilProductPaths.getFileSeparator())) {
                    savers.append(utilProductPaths.getFileSeparator());
                }
                savers.append(cfsJobRequestData.identityGet()).append(utilProductPaths.getFileSeparator());
                savers.append(cfsJobRequestData.reportIdGet()).append(".html");
                cfsJobRequestData.reportFilenameSet(savers.toString());
                cfsJobRequestData.setReportTitle("Interactive " + utilReportTypes.getReportTypeInEnglish(theReportType) + " Report");
                // Group and ID selections are reset here so that only the validated values added
                // below end up in the request.
                cfsJobRequestData.selectedGaiReset();
                cfsJobRequestData.jettyInterfaceSet();
                cfsJobRequestData.classificationPolicyNameSet(classificationPolicyName);
                //  Filter
                if (theHour == null) {
                    // With no hour the source filter is reused; otherwise createSingleHourFilter
                    // builds a one-hour filter for the parsed hour on top of the source filter.
                    cfsJobRequestData.timeframeFilterSet(theTimeframeFilter);
                } else {
                    //  Hour Selected
                    final int theHourSelected = DateFormatter2.parseInt(0,theHour);

                    //  Timeframe Filter
                    cfsJobRequestData.timeframeFilterSet(TimeframeFilterManager.createSingleHourFilter(cfsJobRequestData.reportIdGet(), theHourSelected, theTimeframeFilter));
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, cfsJobRequestData.timeframeFilterGet().toString());
                    }
                }

                // ca replaces the categories with its comma tokens; without it, an empty category
                // set is replaced by null.
                if (theSelectedCategories != null) {
                    final Set<String> categories = StringUtil.getTokenHashSet(theSelectedCategories, ",");
                    cfsJobRequestData.selectedCategoriesSet(categories);
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Setting categories to (" + categories.toString() + ")");
                    }
                } else if (cfsJobRequestData.selectedCategoriesGet().isEmpty()) {
                    cfsJobRequestData.selectedCategoriesSet((Set<String>) null);
                }

                // With neither gr nor us, the original groups and IDs are copied; with either one,
                // the lists are filled only from requested values that pass validation.
                if (theSelectedGroups == null && theSelectedUsers == null) {
                    cfsJobRequestData.selectedGroupsSet(theListofSelectedGroups);
                    cfsJobRequestData.selectedIdsSet(theListofSelectedIds);
                }

                // Requested groups are accepted only if the original report used groups. Each is
                // kept when it appears in the original list or when ListMatcher.isMemberOf places
                // it under the first original group.
                if (theSelectedGroups != null) {
                    //  Validate groups against original list
                    if (theListofSelectedGroups.isEmpty()) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Trying to run report on (" + theSelectedGroups + ") when original report was not a group.");
                        }
                    } else {
                        //  Extract Groups from request list
                        final Set<String> groups = StringUtil.getTokenHashSet(theSelectedGroups, ",");
                        //
                        for (String group : groups) {
                            if (theListofSelectedGroups.contains(group)) {
                                if (logging.getInstance().pdebugReady()) {
                                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Groups match exactly job(" + theListofSelectedGroups + ") -> request(" + group + ")");
                                }
                                cfsJobRequestData.selectedGroupsAdd(group);
                            } else {
                                // The two sides are parsed with different first arguments, -1 for
                                // the original group and -2 for the requested one.
                                if (ListMatcher.isMemberOf(DateFormatter2.parseLong(-1L,theListofSelectedGroups.get(0)), DateFormatter2.parseLong(-2L,group))) {
                                    if (logging.getInstance().pdebugReady()) {
                                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Group(" + group + ") subgroup of job group(" + theListofSelectedGroups + ")");
                                    }
                                    cfsJobRequestData.selectedGroupsAdd(group);
                                }
                            }
                        }
                    }
                }

                if (theSelectedUsers != null) {
                    //  Extract Users from request list
                    final Set<String> users = StringUtil.getTokenHashSet(theSelectedUsers, ",");
                    //
                    for (String user : users) {
                        //  Validate users against original list
                        if (ListMatcher.isRequestedBy(user, theListofSelectedGroups, theListofSelectedIds)) {
                            // A requested user is kept only when ListMatcher.isRequestedBy matches
                            // it against the original groups and IDs; rejected users are logged.
                            cfsJobRequestData.selectedIdsAdd(user);
                        } else {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Not a valid user (" + user + ")");
                            }
                        }
                    }
                }

                // Nothing is queued when validation left no groups and no users, and id stays -1.
                if (cfsJobRequestData.selectedGroupsGet().isEmpty() && cfsJobRequestData.selectedIdsGet().isEmpty()) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: No valid groups or users to run report on.");
                    }
                } else {
                    //  Build report by adding to the job queue
                    setSessionValue(((String) sessionObjectGet()), "jqid", Integer.valueOf(cfsJobRequestData.hashCode()));
                    setSessionValue(((String) sessionObjectGet()), "jrd", cfsJobRequestData);
                    id = cfsJobRequestData.reportIdGet();
                    // jqid and jrd are stored before enqueueing, as in queue, so monitor can find
                    // the job as soon as it is queued.
                    jobQueue.getInstance().enqueue(cfsJobRequestData, true);
                }
            }
        }

        return id;
    }

    /**
     * Saves the session's wizard settings as a new schedule, or over the schedule at schedIndex
     * when editing, through static ScheduleUtils state, and answers with a result flag and a
     * message code. stopScheduler runs after every path, including the manual-report and timeout
     * ones.
     */
    public String createScheduleReport() {
        String CURRENT_METHOD_NAME = "createScheduleReport";

        boolean newReportSchedule = false;
        String result = "";

        final JSONObject resultObject = new JSONObject();

        try {
            if (getSessionValue(((String) sessionObjectGet()), "schedIndex") == null) {
                newReportSchedule = true;
            }
            // new Boolean(String) is true only for "true" ignoring case; a manual report is
            // refused with schedreports_001.
            if (new Boolean((String) getSessionValue(((String) sessionObjectGet()), "manualReport"))) {
                resultObject.put("result", false); //not a schedule report
                resultObject.put("message", "schedreports_001");
            } else {    //a schedule report
                // Wait for the scheduler before saving the work...
                long scheduleWait = 0;
                // isWaitForScheduler is multiplied by 1000 and compared with the polled time. With
                // 5 the loop sleeps 250 ms at a time while the scheduler stays active and stops at
                // 5250 ms, which exceeds 5000 and refuses the save.
                long maxScheduleWait = (array.getInstance().cfgGet().isWaitForScheduler() * 1000L);
                while (array.getInstance().dataGet().isSchedulerActive() && scheduleWait <= maxScheduleWait) {
                    SystemUtils.sleepAndLog(250L);
                    scheduleWait += 250;
                }

                if (scheduleWait > maxScheduleWait) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Scheduler STILL Active after " + scheduleWait + "ms  wait. Not able to add scheduled report.");
                    }
                    resultObject.put("result", false);
                    resultObject.put("message", "schedreports_002");
                } else {
                    // startScheduler here and stopScheduler at the end bracket the ScheduleUtils
                    // edits; the wait loops in this class poll isSchedulerActive on the same data
                    // object.
                    array.getInstance().dataGet().startScheduler();
                    ScheduleUtils.setJettyInterface("true");

                    String alias = (String) getSessionValue(((String) sessionObjectGet()), "alias");
                    // A blank alias or the prompt text is saved as an empty name.
                    if (alias == null || alias.trim().equals("") || alias.equals("Enter name for this scheduled report")) {
                        alias = "";
                    }
                    ScheduleUtils.setAlias(alias);
                    //Schedule Type of Report index selected
                    ScheduleUtils.setTypeOfReportIndex((String) getSessionValue(((String) sessionObjectGet()), "typeOfReportIndex"));
                    //server Alias name
                    ScheduleUtils.setServerAlias(array.getInstance().cfgGet().getServerAliasName());
                    //Identity of report
                    ScheduleUtils.setIdentity(sessionData.authUserGet());
                    //Frequency selected (daily, weekly, monthly)
                    ScheduleUtils.setFrequency((String) getSessionValue(((String) sessionObjectGet()), "timeframe"));
                    //Time the report should run selected
                    ScheduleUtils.setHour(((String) getSessionValue(((String) sessionObjectGet()), "scheduleHour")) + " " + ((String) getSessionValue(((String) sessionObjectGet()), "scheduleAmPm")));
                    //DayOfWeek
                    ScheduleUtils.setWeeklyDayOfWeek(((String) getSessionValue(((String) sessionObjectGet()), "scheduleDayOfWeek")));
                    //Day of Month
                    ScheduleUtils.setMonthlyDayOfMonth(((String) getSessionValue(((String) sessionObjectGet()), "scheduleDayOfMonth")));
                    //timeFrame Filter
                    //get it from the user
                    TimeframeFilter filter = TimeframeFilterManager.getInstance().findReportingFilter((String) getSessionValue(((String) sessionObjectGet()), "timeframeFilter"));
                    // findReportingFilter's result is dereferenced, so an unknown filter name
                    // throws and ends in schedreports_012 or schedreports_013.
                    ScheduleUtils.setTimeframeFilter("" + filter.getUid());
                    //Abuse Thresholding
                    ScheduleUtils.setThresholding(((String) getSessionValue(((String) sessionObjectGet()), "abuseThresholding")));
                    //logfile configuration to run reports on (sources available)
                    ScheduleUtils.setLogfileConfiguration(((String) getSessionValue(((String) sessionObjectGet()), "dataConfiguration")));
                    //Report Delivery selected
                    //- get the index to the delivery
                    int deliverindex = ReportOptions.fromLabel((String) getSessionValue(((String) sessionObjectGet()), "reportDelivery"));
                    // The delivery label is stored as its ReportOptions index. Index 3 carries the
                    // other email and index 5 the other directory, and an empty value is not
                    // saved.
                    ScheduleUtils.setReportDelivery("" + deliverindex);
                    //other deliver Info - email or directory
                    if (deliverindex == 3 && (String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery") != null && !(((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery")).equals(""))) {
                        ScheduleUtils.setOtherDelivery((String) getSessionValue(((String) sessionObjectGet()), "otheremaildelivery"));
                    } else if (deliverindex == 5 && (String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery") != null && !((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery")).equals("")) {
                        ScheduleUtils.setOtherDelivery((String) getSessionValue(((String) sessionObjectGet()), "othersavedirdelivery"));
                    }
                    ScheduleUtils.setOutputFormat((String) getSessionValue(((String) sessionObjectGet()), "outputFormat"));
                    //report Template
                    if (getSessionValue(((String) sessionObjectGet()), "reportTemplate") != null) {
                        ScheduleUtils.setReportTemplate((String) getSessionValue(((String) sessionObjectGet()), "reportTemplate"));
                    }
                    //classification Policy
                    ScheduleUtils.setClassificationPolicy((String) getSessionValue(((String) sessionObjectGet()), "classificationPolicyList"));
                    //Report Type: Static or interactive
                    ScheduleUtils.setIsInteractive(((String) getSessionValue(((String) sessionObjectGet()), "reportType")).equals("Interactive") ?
                            "true" :
                            ("false"));
                    // IDType to use with the report
                    ScheduleUtils.setIdTypeIndex("" + ((String) getSessionValue(((String) sessionObjectGet()), "idType")));
                    // ID Presentation
                    ScheduleUtils.setIdPresentation(getSessionValue(((String) sessionObjectGet()), "idPresentation") != null ?
                            ((String) getSessionValue(((String) sessionObjectGet()), "idPresentation")) : "0");

                    // groups and ids hold what gets saved, while groupsTmp and users hold the raw
                    // selections; these are copied over only when at least one exists, otherwise
                    // the schedule targets group "1".
                    final ArrayList<String> groups = new ArrayList<>();
                    final ArrayList<String> ids = new ArrayList<>();
                    final ArrayList<String> users = new ArrayList<>();
                    final ArrayList<String> groupsTmp = new ArrayList<>();

                    //all users that are individually added to the schedule
                    if (getSessionValue(((String) sessionObjectGet()), "gaiSearchUsers") != null) {
                        for (String line : ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchUsers")).split("\r\n|\n")) {
                            if (!line.equals("")) {
                                users.add(line);
                            }
                        }
                    }

                    final Set<String> uids = jalGai.getGroupUids(
                            ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroups")),
                            ((String) getSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids")));
                    final StringBuffer gaiSearchGroupUids = new StringBuffer();
                    for (String uid : uids) {
                        groupsTmp.add(uid);
                        gaiSearchGroupUids.append(uid).append(",");
                    }
                    // Unlike queue, the joined UIDs are written back only when there are some, so
                    // an empty selection leaves the earlier session value.
                    if (gaiSearchGroupUids.length() > 0) {
                        gaiSearchGroupUids.deleteCharAt(gaiSearchGroupUids.length() - 1);
                        setSessionValue(((String) sessionObjectGet()), "gaiSearchGroupUids", gaiSearchGroupUids.toString());
                    }

                    //fill the arraylist
                    if (groupsTmp.isEmpty() && users.isEmpty()) {
                        //no groups or users selected - just add all
                        groups.add("1");
                    } else {
                        for (String group : groupsTmp) {
                            groups.add(group);
                        }
                        for (String id : users) {
                            ids.add(id);
                        }
                    }
                    ScheduleUtils.setGroups(groups);

                    //all ids
                    ScheduleUtils.setIds(ids);

                    //check if there are any category restrictions...
                    //1. read from condition
                    //2. transform the values to unique values
                    //3. set it at the end
                    final Set<String> reportcategories = new HashSet<>();

                    // categoryRestriction takes precedence, and selectedCategories is used only
                    // when no restriction was stored. Each value is parsed with -99 as the failure
                    // marker and converted to a category name, so the schedule stores names.
                    ArrayList categoryRestriction = ((ArrayList) getSessionValue(((String) sessionObjectGet()), "categoryRestriction"));
                    if (categoryRestriction == null) {
                        categoryRestriction = ((ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedCategories"));
                    }
                    if (categoryRestriction != null) {
                        for (Object element : categoryRestriction) {
                            String category = (String) element;
                            int categoryAsInt = DateFormatter2.parseInt(-99,category);
                            if (categoryAsInt == -99) {
                                //couldn't change category to integer - something went wrong!
                                if (logging.getInstance().perrReady()) {
                                    logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "unable to create a report with category index(" + category + ")");
                                }
                                loggingEvent.systemError("unable to create a report with category index(" + category + ")");
                            } else {
                                //everything went well...
                                reportcategories.add(listhackInterface.getInstance().getCategoryName(categoryAsInt));
                            }
                        }
                    }
                    //set it...
                    ScheduleUtils.setCategories(reportcategories);

                    //hits or visits
                    ScheduleUtils.setHitsOrVisitsTypeIndex(getSessionValue(((String) sessionObjectGet()), "hitsOrVisits") != null ?
                            ((String) getSessionValue(((String) sessionObjectGet()), "hitsOrVisits")) : "0");

                    // A missing URL list is saved as an empty one.
                    final ArrayList selectedUrls = (ArrayList) getSessionValue(((String) sessionObjectGet()), "selectedUrls");
                    ScheduleUtils.setUrlsFromList((selectedUrls == null ?
                            new ArrayList() :
                            selectedUrls));

                    // New schedules are added under the configured schedule path; an edit first
                    // selects the file named at schedIndex and then saves the current static state
                    // into it.
                    if (newReportSchedule) {
                        if (!ScheduleUtils.addSchedule(array.getInstance().cfgGet().getSchedulePath())) {
                            resultObject.put("result", false);
                            resultObject.put("message", "schedreports_003");
                        } else {
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Report Added to Scheduler Succesfully.");
                            }
                            resultObject.put("result", true);
                            resultObject.put("message", "schedreports_004");
                        }
                    } else {
                        ScheduleUtils.setFileName(ScheduleUtils.getFileNameAt(DateFormatter2.parseInt(0,(String) getSessionValue(((String) sessionObjectGet()), "schedIndex"))));
                        if (!ScheduleUtils.saveCurrentSchedule()) {
                            resultObject.put("result", false);
                            resultObject.put("message", "schedreports_009");
                        } else {
                            if (logging.getInstance().pminReady()) {
                                logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Report Modified from the Scheduler Succesfully.");
                            }
                            resultObject.put("result", true);
                            resultObject.put("message", "schedreports_010");
                        }
                    }
                }
            }
            result = resultObject.toString();
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
            // Which error code is returned depends on whether a new schedule or an edit was being
            // saved.
            if (newReportSchedule) {
                result = "{\"result\":false,\"message\":\"schedreports_012\"}";
            } else {
                result = "{\"result\":false,\"message\":\"schedreports_013\"}";
            }
        }
        array.getInstance().dataGet().stopScheduler();

        return result;
    }

    /**
     * Lists the schedules this user may see as JSON keyed by display name, each entry holding its
     * type index as uid, its list index as link, its lowercased type name without spaces as
     * report, and its template when set. Only the account named admin sees every schedule; others
     * see their own. Errors appear under an err key.
     */
    public String getScheduleReportList() {
        String CURRENT_METHOD_NAME = "getScheduleReportList";

        // Placeholders: {0} visible position, {2} frequency name, {3} day suffix, {4} hour, {5}
        // report type, {6} owner. {1}, the total count, is filled in args but does not appear in
        // this pattern.
        final String uiFmt = "# {0}, {2}{3} @ {4}, {5}, {6}";

        final Object[] args = new Object[7];
        final JSONObject resultObject = new JSONObject();
        try {
            final ArrayList<String> temp = new ArrayList<String>(); //will contain the entries
            final ArrayList<String> indexs = new ArrayList<String>(); //will contain the indexs of reports
            final ArrayList<String> descs = new ArrayList<String>(); //will contain the descriptions of the reports

            long scheduleWait = 0;
            long maxScheduleWait = (array.getInstance().cfgGet().isWaitForScheduler() * 1000L);
            // Same bounded wait as createScheduleReport, polling every 250 ms.
            while (array.getInstance().dataGet().isSchedulerActive() && scheduleWait <= maxScheduleWait) {
                SystemUtils.sleepAndLog(250L);
                scheduleWait += 250;
            }

            if (scheduleWait > maxScheduleWait) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Scheduler STILL Active after " + scheduleWait + "ms  wait. Not able to add scheduled report.");
                }
                final JSONObject errObject = new JSONObject();
                errObject.put("result", false);
                errObject.put("message", "schedreports_002");
                resultObject.put("err", errObject);
            } else {
                array.getInstance().dataGet().startScheduler();
                final Vector v = ScheduleUtils.getScheduleList(array.getInstance().cfgGet().getSchedulePath());
                // A first element equal to ScheduleUtils.emptyListMessage means no schedules
                // exist.
                if (!(((String) v.elementAt(0)).equals(ScheduleUtils.emptyListMessage))) {
                    args[1] = DateFormatter2.intToString("ERROR", v.size());
                    for (int i = 0; i < v.size(); i++) {
                        //get the frequency name to display..
                        timeframesData td = TimeframesRegistry.getInstance().getDataByName(ScheduleUtils.getFrequencyAt(i));

                        // The number counts only entries already shown, so a user whose only
                        // schedule is third in the list sees it numbered 1.
                        args[0] = DateFormatter2.intToString("ERROR", (indexs.size() + 1));
                        args[2] = td.nameGet();

                        args[3] = "";
                        // Weekly frequencies append " on " and the weekday, monthly ones " on day
                        // " and the day number; other frequencies add nothing.
                        if (td.isWeekly()) {
                            args[3] = " on " + ScheduleUtils.getWeeklyDayAt(i);
                        } else if (td.isMonthly()) {
                            args[3] = " on day " + ScheduleUtils.getMonthlyDayAt(i);
                        }
                        args[4] = ScheduleUtils.getHourAt(i);
                        args[5] = utilReportTypes.getReportTypeInEnglish(
                                DateFormatter2.parseInt(0,ScheduleUtils.getTypeOfReportIndexAt(i)));
                        args[6] = ScheduleUtils.getIdentityAt(i);
                        // Visibility rule: the account named admin, or a schedule identity equal
                        // to the session user.
                        if (sessionData.authUserGet().equals("admin") || sessionData.authUserGet().equals((String) args[6])) {
                            indexs.add(DateFormatter2.intToString("ERROR", i));
                            String idValue = ScheduleUtils.getIdValueAt(i);
                            // A stored ID value is preferred as the display name; the formatted
                            // summary is used only when it is null or empty.
                            if (idValue == null || idValue.equals("")) {
                                idValue = utilProperties.format(uiFmt, args);
                            }
                            descs.add(idValue);
                            // Fields are joined with StringUtil.STX_STRING for the split below, in
                            // the order name, type name, list index, type index, template.
                            temp.add(idValue + StringUtil.STX_STRING + args[5] + StringUtil.STX_STRING + i + StringUtil.STX_STRING + ScheduleUtils.getTypeOfReportIndexAt(i) + StringUtil.STX_STRING + ScheduleUtils.getTemplateAt(i));
                        }
                    }
                }
            }
            //check to see if any scheduled reports
            if (temp.size() <= 0) {
                // Also reached after a timeout: temp is then empty, so the timeout error already
                // in err is replaced by schedreports_005.
                final JSONObject errObject = new JSONObject();
                errObject.put("result", false);
                errObject.put("message", "schedreports_005");
                resultObject.put("err", errObject);
            } else {
                for (String arrayElement : temp) {
                    //cut displayName, reportType, index, typeOfReportIndex, template
                    String cut[] = arrayElement.split(StringUtil.STX_STRING);

                    JSONObject jo = new JSONObject();
                    jo.put("result", true);
                    jo.put("uid", cut[3]);
                    jo.put("name", cut[0]);
                    // String.split drops trailing empty strings, so an empty template leaves four
                    // fields and no template key.
                    if (cut.length > 4) {
                        jo.put("template", cut[4]);
                    }
                    jo.put("report", StringUtil.toLowerCaseNoSpaces(cut[1]));
                    jo.put("link", cut[2]);
                    // Entries are keyed by display name, so two schedules with the same name leave
                    // only the later one.
                    resultObject.put(cut[0], jo);
                }
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
        }

        array.getInstance().dataGet().stopScheduler();
        return resultObject.toString();
    }

    /**
     * Runs the schedule at the given list index immediately through SchedulerThread.runNow, first
     * copying its type, ID type, frequency and delivery into the session so monitor and getResults
     * can describe it. Returns the new report ID, or -1 when the index is out of range, runNow
     * returns null, or an exception is thrown.
     */
    public long scheduledReportRunNow(final Map<String, String> theUntaintedGetArguments) {
        String CURRENT_METHOD_NAME = "scheduledReportRunNow";

        long result = -1;

        final JSONObject resultObject = new JSONObject();

        try {
            final int runNowIndexValue = DateFormatter2.parseInt(0,theUntaintedGetArguments.get("index"));

            // The index is parsed with 0 as parseInt's first argument and must be below
            // getScheduleCount; -1 is refused explicitly.
            if (runNowIndexValue != -1 && runNowIndexValue < ScheduleUtils.getScheduleCount()) {
                ScheduleUtils.selectScheduleAt(runNowIndexValue);

                setSessionValue(((String) sessionObjectGet()), "typeOfReportIndex", "" + ScheduleUtils.getTypeOfReportIndexValue());
                setSessionValue(((String) sessionObjectGet()), "idType", "" + ScheduleUtils.getIdTypeIndexAsInt());
                setSessionValue(((String) sessionObjectGet()), "timeframe", ScheduleUtils.getFrequencyValue());
                // The stored delivery index is parsed with 4 as parseInt's first argument and
                // turned back into its label.
                setSessionValue(((String) sessionObjectGet()), "reportDelivery", ReportOptions.toLabel(DateFormatter2.parseInt(4,ScheduleUtils.getReportDeliveryValue())));

                final cfsJobRequestData data = SchedulerThread.instance.runNow(Integer.valueOf(runNowIndexValue), Boolean.valueOf(true));

                if (data != null) {
                    // The returned request is recorded under jqid and jrd exactly as queue does,
                    // which is what monitor and cancel need.
                    setSessionValue(((String) sessionObjectGet()), "jqid", Integer.valueOf(data.hashCode()));
                    setSessionValue(((String) sessionObjectGet()), "jrd", data);
                    result = data.reportIdGet();

                    resultObject.put("result", true);
                    resultObject.put("message", "schedrunnow_001");
                } else {
                    resultObject.put("result", false);
                    resultObject.put("message", "schedrunnow_002");
                }
            } else {
                //we couldn't find the index - no report
                resultObject.put("result", false);
                resultObject.put("message", "schedrunnow_002");
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
        }

        return result;
    }

    /**
     * Deletes the schedule at index scheduledelete, parsed with -1 as parseInt's first argument. A
     * negative index answers schedreports_006, a failed removal schedreports_007 and success
     * schedreports_008; an exception is logged and the object built so far is returned.
     */
    public String scheduleReportDelete(final Map<String, String> theUntaintedPostArguments) {
        String CURRENT_METHOD_NAME = "putData";

        final int schedIndex = DateFormatter2.parseInt(-1,theUntaintedPostArguments.get("scheduledelete"));

        JSONObject resultObject = new JSONObject();

        try {
            if (schedIndex < 0) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:Invalid Scheduled Report Delete(" + schedIndex + ")");
                }
                resultObject.put("result", false);
                resultObject.put("message", "schedreports_006");
            } else if (!ScheduleUtils.removeScheduleAt(schedIndex)) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:The Scheduled Report(" + ScheduleUtils.getFileNameAt(schedIndex) + ") was not removed properly.");
                }
                resultObject.put("result", false);
                resultObject.put("message", "schedreports_007");
            } else {
                resultObject.put("result", true);
                resultObject.put("message", "schedreports_008");
            }

        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
        }

        return resultObject.toString();
    }

    /**
     * Selects the schedule at index in the static ScheduleUtils state and returns its settings as
     * DEFAULT_* JSON fields for the wizard form. On an exception the fields gathered so far are
     * still returned.
     */
    public String getScheduledReport(int index) {
        String CURRENT_METHOD_NAME = "getScheduledReport";

        final JSONObject resultObject = new JSONObject();

        try {
            ScheduleUtils.selectScheduleAt(index);

            //Report name given
            resultObject.put("DEFAULT_USER_REPORT_NAME", ScheduleUtils.getAlias());
            //Type of report
            resultObject.put("DEFAULT_TYPE_OF_REPORT_INDEX", ScheduleUtils.getTypeOfReportIndexValue());
            //Delivery
            resultObject.put("DEFAULT_REPORT_DELIVERY", ReportOptions.toLabel(DateFormatter2.parseInt(4,ScheduleUtils.getReportDeliveryValue())));
            //save data delivery INFO
            resultObject.put("DEFAULT_OTHER_EMAIL_DELIVERY", ScheduleUtils.getOtherDeliveryValue());
            // Both the other-email and the other-directory defaults get the single stored
            // other-delivery value.
            resultObject.put("DEFAULT_OTHER_SAVE_DIR_DELIVERY", ScheduleUtils.getOtherDeliveryValue());
            //Static or interactive
            resultObject.put("DEFAULT_INTERACTIVE", ScheduleUtils.getIsInteractiveValue());
            // DEFAULT_REPORT_TYPE repeats the interactive value.
            resultObject.put("DEFAULT_REPORT_TYPE", ScheduleUtils.getIsInteractiveValue());
            //output format for the report
            resultObject.put("DEFAULT_OUTPUT_FORMAT", ScheduleUtils.getOutputFormat());
            //classification Policy
            resultObject.put("DEFAULT_CLASSIFICATION_POLICY", ScheduleUtils.getClassificationPolicy());
            //Id type
            resultObject.put("DEFAULT_ID_TYPE", ScheduleUtils.getIdTypeIndexValue());
            //Id Presentation
            resultObject.put("DEFAULT_ID_PRESENTATION", ScheduleUtils.getIdPresentationValue());
            //Abuse Thresholding
            resultObject.put("DEFAULT_ABUSE_THRESHOLDING", ScheduleUtils.getThresholdingValue());
            //logfile configuration to run reports on (sources available)
            resultObject.put("DEFAULT_DATA_CONFIGURATION", ScheduleUtils.getLogfileConfigurationValue());
            //hits or visits for the report
            resultObject.put("DEFAULT_HITS_VISITS", ScheduleUtils.getHitsOrVisitsTypeIndex());
            //URL DETAILS
            resultObject.put("DEFAULT_URL_DETAILS", ScheduleUtils.getUrlDetailsValue());

            //timeframe
            resultObject.put("DEFAULT_TIMEFRAME", ScheduleUtils.getFrequencyValue());
            //Time of day
            //roll in the hour, & am pm..
            resultObject.put("DEFAULT_HOUR", StringUtil.getTokenIndex(ScheduleUtils.getHourValue(), " ", 1));
            // createScheduleReport saves the hour as hour, space, AM or PM; token positions 1 and
            // 2 of that space-separated value give the hour and the AM/PM part.
            resultObject.put("DEFAULT_AMPM", StringUtil.getTokenIndex(ScheduleUtils.getHourValue(), " ", 2));
            //weekly day of week
            resultObject.put("DEFAULT_WEEKLY_DAY_OF_WEEK", ScheduleUtils.getWeeklyDayOfWeek());
            //monthlyinfo
            resultObject.put("DEFAULT_MONTHLY_DAY_OF_WEEK", ScheduleUtils.getMonthlyDayOfMonth());
            //timeframe filter
            resultObject.put("DEFAULT_TIMEFRAME_FILTER", ScheduleUtils.getTimeframeFilterValue());

            JSONArray jsonArray = new JSONArray();
            // Empty group entries are skipped, and each remaining UID is paired with its display
            // name.
            for (String group : ScheduleUtils.getGroups()) {
                if (!group.isEmpty()) {
                    final JSONObject jsonobject = new JSONObject();
                    jsonobject.put("uid", group);
                    jsonobject.put("name", ListMatcher.getDisplayNameInGroup(group));
                    jsonArray.put(jsonobject);
                }
            }
            resultObject.put("DEFAULT_GROUP_UIDS", jsonArray.toString());

            JSONArray jsonArrayNames = new JSONArray();
            for (String name : ScheduleUtils.getIds()) {
                // User IDs are cleaned before display and dropped when they clean to empty.
                final String username = cfsCfgMaster.cleanUsername(name);
                if (!username.equals("")) {
                    final JSONObject jsonobject = new JSONObject();
                    jsonobject.put("name", username);
                    jsonobject.put("fullname", ListMatcher.getDisplayName(username));
                    jsonArrayNames.put(jsonobject);
                }

            }
            resultObject.put("DEFAULT_USERS", jsonArrayNames.toString());

            final StringBuffer sb = new StringBuffer();
            for (String url : ScheduleUtils.getUrls()) {
                // URLs are joined one per line with CRLF, the form cfgSet splits again.
                sb.append(url).append("\r\n");
            }
            resultObject.put("DEFAULT_URL", sb.toString());

            final Map map = new HashMap();
            for (String category : ScheduleUtils.getCategories()) {
                // Categories are saved by name; the map turns them back into index-to-name pairs
                // for the form.
                map.put(listhackInterface.getInstance().getIndexByCategoryName(category), category);
            }
            resultObject.put("DEFAULT_CATEGORIES", map);

        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, e);
            }
            loggingEvent.system(e.toString());
        }

        return resultObject.toString();
    }
}
