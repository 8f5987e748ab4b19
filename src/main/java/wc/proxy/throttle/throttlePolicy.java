/*
 * Holds a named throttle policy (threshold, status and notification flags) and a map of bandwidth
 * caps keyed by an int uid, each cap covering a set of long uids. Writers (addCap, deleteCap) call
 * the semaphore's no-argument acquire, while readers take a single permit, so lookups, totals and
 * both serialisers work on the map under that lock. getThrottleCap resolves a uid to the throttle
 * of the first cap containing it. toXmlScript emits a constructor call plus one addCap call per
 * cap, so replaying the script rebuilds the policy.
 */
package wc.proxy.throttle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BandwidthThrottle;
import unnamed.ThrottleCap;
import unnamed.XmlCommandBuilder;
import unnamed.PermitSemaphore;

import wc.utils.logging.logging;

public class throttlePolicy {

    private static String CURRENT_CLASS_NAME = "throttlePolicy";
    private HashMap<Integer, ThrottleCap> caps = new HashMap<Integer, ThrottleCap>();
    private int threshold;
    private String name;
    private boolean status;
    private boolean notification;
    private static final Random generator = new Random();
    /**
     * Sized to ten permits; every method that touches caps pairs each acquire with a release of
     * the same count.
     */
    private PermitSemaphore lock = new PermitSemaphore(10);

    public throttlePolicy(String name, int threshold, boolean status, boolean notification) throws IllegalArgumentException {
        // Only negative thresholds are rejected; zero passes.
        if (threshold < 0)
            throw new IllegalArgumentException("ERROR: Invalid threshold value (" + threshold + ")");

        this.threshold = threshold;
        this.name = name;
        this.status = status;
        this.notification = notification;
    }

    /**
     * Copy construct throttle policy
     * @param throttlePolicy copying throttle policy
     */
    public throttlePolicy(throttlePolicy throttlePolicy) {
        this.threshold = throttlePolicy.threshold;
        this.name = throttlePolicy.name;
        this.status = throttlePolicy.status;
        this.notification = throttlePolicy.notification;
        // caps are re-added with freshly generated uids
        for(ThrottleCap cap : throttlePolicy.caps.values()) {
            this.addCap(-1, cap.getLimit(), cap.joinUids());
        }
    }

    /**
     * Draws random ints until one is unused and is neither 0 nor -1; -1 must stay free because the
     * String overload of addCap treats it as a request for a generated uid.
     */
    private int findOpenUid() {
        int candidate = -1;
        do {
            candidate = generator.nextInt();
        } while (caps.containsKey(candidate) || candidate == 0 || candidate == -1);

        return candidate;
    }

	public final int addCap(int uid, int limit, String uids) {
		// A uid of -1 routes to the generating overload, so the copy constructor and script replay
		// can share this entry point.
		return uid == -1 ? addCap(limit, ThrottleCap.parseUids(uids)) : addCap(uid, limit, ThrottleCap.parseUids(uids));
	}

    public int addCap(int limit, Collection<Long> uids) {
        return addCap(findOpenUid(), limit, uids);
    }

	public int addCap(int uid, int limit, Collection<Long> uids) {
		ThrottleCap cap = new ThrottleCap(uid, limit, uids);
		
		lock.acquireUninterruptibly();
		// HashMap.put replaces any existing cap with the same uid rather than adding a second one.
		caps.put(cap.getUid(), cap);
		lock.release();
		
		return cap.getUid();
	}

    public BandwidthThrottle getThrottleCap(Long uid) {
        BandwidthThrottle cap = null;

        lock.acquireUninterruptibly(1);
        // Scans in HashMap order and stops at the first match, so if several caps contain the uid,
        // which throttle wins is unspecified; with no match the result stays null.
        for(ThrottleCap throttleCap : caps.values()) {
            if (throttleCap.containsUid(uid)) {
                cap = throttleCap.getThrottle();
                break;
            }
        }
        lock.release(1);

        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", CURRENT_CLASS_NAME, "getThrottleCap", "Throttle for (" + uid + ") " +
                    "returning (" + cap + ")");

        return cap;
    }

    public boolean deleteCap(int uid) {
		boolean success;
		
		lock.acquireUninterruptibly();
		// Returns false when no cap had that uid, and the map is left unchanged.
		success = caps.remove(uid) != null;
		lock.release();
		
        return success;
    }

    public ThrottleCap getCap(int uid) {
        lock.acquireUninterruptibly(1);
        ThrottleCap cap = caps.get(uid);
        lock.release(1);

        return cap;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getTotalCapCount() {
        int availableSlots = 0;

        lock.acquireUninterruptibly(1);
        // Sums the limits of all caps, for example limits 5 and 10 give 15; with no caps the
        // result is 0.
        for(ThrottleCap cap : caps.values()) {
            availableSlots += cap.getLimit();
        }
        lock.release(1);

        return availableSlots;
    }

    public int getNumberOfCaps() {
        int numberOfCaps = 0;
        lock.acquireUninterruptibly(1);
        numberOfCaps = caps.size();
        lock.release(1);
        return numberOfCaps;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public JSONArray capsToJSON() throws JSONException {
        JSONArray array = new JSONArray();
        ArrayList<ThrottleCap> capSortable = new ArrayList<ThrottleCap>();

        lock.acquireUninterruptibly(1);
        // Copies the values under the lock so that sorting and JSON building run on a snapshot
        // without holding the permit.
        capSortable.addAll(caps.values());
        lock.release(1);

        Collections.sort(capSortable, new Comparator<ThrottleCap>() {
            @Override
            public int compare(ThrottleCap o1, ThrottleCap o2) {
                // Orders ascending by limit, so caps with limits 10 and 3 are emitted as 3 then
                // 10; Integer.compare avoids the overflow a subtraction could hit.
                return Integer.compare(o1.getLimit(), o2.getLimit());
            }
        });

        // we do not need to protect the individual caps after the collection is made
        for(ThrottleCap cap : capSortable) {
            array.put(cap.toJson());
        }

        return array;
    }

    /**
     * convert this object class to a JSON object
     * @return  the object in JSON format
     * @throws JSONException  This is a required try/catch
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("name", name);
        object.put("threshold", threshold);
        // Flags are written as 1 or 0 rather than booleans; caps are left out here and are
        // serialised separately by capsToJSON.
        object.put("status", status ? 1 : 0);
        object.put("notification", notification ? 1 : 0);

        return object;
    }

    /**
     * convert this throttle policy to an XML script
     * @param tabIndent the tab indentation of the object in the XML document
     * @return an XML object in string form
     */
    public String toXmlScript(String tabIndent) {
        StringBuilder builder = new StringBuilder();

        builder.append(tabIndent).append("<command>\n");

        // build the object
        String innerIndent = tabIndent + "\t";
        builder.append(innerIndent).append("<object class=\"").append(getClass().getName()).append("\">\n");

        // Parameters are added in the same order as the four-argument constructor (name,
        // threshold, status, notification) so the emitted object can be rebuilt from them.
        ArrayList list = new ArrayList();
        list.add(name);
        list.add(threshold);
        list.add(status);
        list.add(notification);

        builder.append(XmlCommandBuilder.buildXmlParams(list, innerIndent));
        builder.append(innerIndent).append("</object>\n");

        lock.acquireUninterruptibly(1);
        for(ThrottleCap cap : caps.values()) {
            list.clear();
            // Each cap becomes an addCap call with uid, limit and joined uids, matching the String
            // overload; a stored uid other than -1 is kept on replay instead of being regenerated.
            list.add(cap.getUid());
            list.add(cap.getLimit());
            list.add(cap.joinUids());
            builder.append(XmlCommandBuilder.buildXmlMethod("addCap", true, null, list, innerIndent));
        }
        lock.release(1);

        builder.append("\n").append(tabIndent).append("</command>");
        return builder.toString();
    }

    @Override
    public String toString() {
        return "throttlePolicy{" +
                "threshold=" + threshold +
                ", name=" + name +
                ", status=" + status +
                ", notification=" + notification +
                ", caps=" + caps +
                '}';
    }
}
