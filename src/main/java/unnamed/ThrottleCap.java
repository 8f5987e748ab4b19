package unnamed;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.logging.logging;

/**
 *
 * Throttle Cap represents users that have bandwidth caps placed on
 * their accounts.  This HashSet of Long entries represents the HashCode
 * UIDs for each user in the associated cap.
 * 
 */
public class ThrottleCap {

    private static String LOG_TAG = "throttleCap";
    
    private final int uid;
    private HashSet<Long> uids = new HashSet<Long>();
    private BandwidthThrottle throttle;

    /**
     * Only the limit is checked; a null uids collection throws on addAll.
     */
    public ThrottleCap(int uid, int limit, Collection<Long> uids) throws IllegalArgumentException {
        if (limit < 0) {
            throw new IllegalArgumentException("ERROR: Unable to create throttle cap of (" + limit + ").");
        }

        this.uid = uid;
        /* -- 
         * No chunk size is given, so the throttle uses its default
         * chunk size.
         */
        this.throttle = new BandwidthThrottle(this.uid, limit, -1);

        this.uids.addAll(uids);
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * Returns the maximum allowed connection bandwidth for the uids grouped 
     * in this cap.
     * 
     * @return 
     */
    public int getLimit() {
        return this.throttle.getLimit();
    }

    /**
     * The set holds Long values, so the argument must be a Long; an Integer with the same value is
     * not found.
     */
    public boolean containsUid(Long uid) {
        return uids.contains(uid);
    }

    public BandwidthThrottle getThrottle() {
        return this.throttle;
    }

    @Override
    public String toString() {
        return "Cap Limit: " + getLimit() + ", for " + uids.toString();
    }

    /**
     * Returns the UIDs of this Throttle Cap as a comma delimited string.
     * 
     * @return 
     */
    public String joinUids() {
        // Order follows the HashSet, so it is not stable; an empty set gives an empty string.
        StringBuilder sb = new StringBuilder();

        /* -
         * Create a commad delimeted set of UIDS. 
         */
        for (Long uid : uids) {
            sb.append(uid).append(",");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();

    }

    /**
     * Generates a hashset of unique user Id for looking up values in the
     * persistent data.
     * 
     * @param line
     * @return
     */
    public static Collection<Long> parseUids(String line) {
        long tempUid;
        
        HashSet<Long> parsedUids = new HashSet<Long>();
                
        // Entries that fail to parse are logged and skipped; the value -1 is treated as a failure
        // too, so it can never be stored. Duplicates collapse in the set.
        String[] uidStrings = line.split(",");

        /* Handle each case and try to parse the line provided */
        for (String uidString : uidStrings) {
            tempUid = DateFormatter2.parseLong(-1, uidString);

            if (tempUid != -1) {
                /* Only add the UID value if it was successful */
                parsedUids.add(tempUid);
            } else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(LOG_TAG, "convertToEntries", "ERROR: Could not convert (" + uidString + ") to long!");
                }
            }
        }

        return parsedUids;
    }
    
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        object.put("limit", getLimit());
        object.put("data", uids);
        return object;
    }
}
