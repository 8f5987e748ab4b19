/*
 * Holds a weekly schedule as seven TimeframeFilterData entries, one per day index 0 to 6, each
 * built from a low and a high mask, plus a bitmask of FilterFlag values, a uid, a name, an owner
 * and a FilterType. Callers fill the days through either setData overload before any query,
 * because the array starts with null entries. isSet maps a timestamp, or a day, hour and minute,
 * to one day's entry and asks it whether that moment is allowed. The same state is exported three
 * ways: toString prints masks and a half-hour grid, toJSON emits flags and per-day JSON, and
 * toXmlScript writes a command that replays the four-argument constructor and seven setData calls.
 */
package wc.utils.timeframes.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtil;
import unnamed.StringUtil;
import unnamed.TimeframeFilterData;
import unnamed.XmlCommandBuilder;

public class TimeframeFilter
{
    private static final String CURRENT_CLASS_NAME = "TimeframeFilterDefinition";

    /**
     * The names Report and Block appear in the filter's toString output; no current constant
     * reaches the trailing "unknown" return.
     */
    public static enum FilterType {

        REPORT,
        BLOCK;

        @Override
        public String toString() {
            switch (this) {
                case REPORT:
                    return "Report";
                case BLOCK:
                    return "Block";
            }
            return "unknown";
        }
    }

    /**
     * Each constant's bit is 1 shifted by its ordinal, so DELETE=1, EDIT=2, RENAME=4,
     * IS_VISIBLE=8, BY_HALFHOUR=16 and BY_DAY=32. Reordering or inserting constants changes the
     * meaning of every stored flags value, and a long has room for at most 64 flags.
     */
    public static enum FilterFlag {

        DELETE,
        EDIT,
        RENAME,
        IS_VISIBLE,
        BY_HALFHOUR,
        BY_DAY;

        private long bitMask() {
            return (long) 1 << ordinal();
        }

        static public long bitMaskOf(FilterFlag f) {
            return f.bitMask();
        }

        /**
         * These strings become the JSON keys in toJSON, so changing one renames the exported
         * field.
         */
        @Override
        public String toString() {
            switch (this) {
                case DELETE:
                    return "deletable";
                case EDIT:
                    return "editable";
                case RENAME:
                    return "renameable";
                case IS_VISIBLE:
                    return "is_visible";
                case BY_HALFHOUR:
                    return "by_halfhour";
                case BY_DAY:
                    return "by_day";
                default:
                    return "unknown";
            }
        }
    }

    /**
     * Bit set built from FilterFlag.bitMaskOf. Bits that belong to no constant are kept exactly as
     * the constructor or setFlags(long) gave them.
     */
    private long flags;
    private int uid;
    private String name;
    private String owner;
    /**
     * Seven entries indexed by day; its length of 7 is what both setData overloads validate
     * against.
     */
    private TimeframeFilterData[] data;
    /**
     * Set by the subclass constructors. The base constructors leave it null, and toString
     * dereferences it.
     */
    public FilterType type;

    /**
     * Leaves every day entry null and type null, so setData must cover all seven days before any
     * query or export.
     */
    public TimeframeFilter() {
        flags = 0;
        data = new TimeframeFilterData[7];
        uid = -1;
        name = "";
        owner = "NONE";
    }

    /**
     * Integer and Long are unboxed on assignment, so a null uid or flags throws
     * NullPointerException. The parameter order matches the arguments toXmlScript writes.
     */
    public TimeframeFilter(String name, Integer uid, Long flags, String owner) {
        data = new TimeframeFilterData[7];
        this.name = name;
        this.uid = uid;
        this.flags = flags;
        this.owner= owner;
    }

    /**
     * Only these four bits change; BY_HALFHOUR and BY_DAY keep their current state.
     */
    public void setUserAddedFlags() {
        setFlags(FilterFlag.DELETE, true);
        setFlags(FilterFlag.EDIT, true);
        setFlags(FilterFlag.IS_VISIBLE, true);
        setFlags(FilterFlag.RENAME, true);
    }

    /**
     * Differs from setUserAddedFlags only in clearing DELETE and RENAME.
     */
    public void setSystemAddedFlags() {
        setFlags(FilterFlag.DELETE, false);
        setFlags(FilterFlag.EDIT, true);
        setFlags(FilterFlag.IS_VISIBLE, true);
        setFlags(FilterFlag.RENAME, false);
    }

    /**
     *
     * @param day day of week (0 to 6)
     * @param halfLow low mask of the day's data
     * @param halfHigh high mask of the day's data
     * @throws IllegalArgumentException if day is not in range 0 to 6
     */
    public void setData(int day, long halfLow, long halfHigh) throws IllegalArgumentException {
        if (day < 0 || day >= data.length) {
            throw new IllegalArgumentException("Configuration does not have correct number of values for the full week (7). (" + day + ")");
        }
        // Replaces the day's entry with a new object rather than changing the existing one.
        data[day] = new TimeframeFilterData(halfLow, halfHigh);
    }

    /**
     *
     * @param halfValues one pair of masks ([][0] low, [][1] high) per day. Size of array= full week (7 days)
     */
    public void setData(long[][] halfValues) throws IllegalArgumentException {
        if (halfValues.length !=data.length ) {
            throw new IllegalArgumentException("Configuration does not have correct number of values for the full week (7). (" + halfValues.length + ")");
        }
        // Rows are stored as they pass validation, so when a later row throws, the earlier days
        // have already been replaced.
        for (int d = 0; d < halfValues.length; d++) {
            if (halfValues[d].length != 2) {
                throw new IllegalArgumentException("Configuration for (" + DateUtil.weekdayShortList.get(d) + ") does not have correct number of values. (" + halfValues[d].length + ")");
            }
            data[d] = new TimeframeFilterData(halfValues[d][0], halfValues[d][1]);
        }

    }

    /**
     * Applies the given hour to the data of every day.
     * @param hour
     */
    public void setIncludeHourOnly(int hour) {
        // Only clears hours; the kept hour is left as it was, and an hour outside 0 to 23 clears
        // all 24 hours on every day.
        for (TimeframeFilterData d: data) {
            for (int h = 0; h < 24; h++) {
                if (h != hour) {
                    d.clearHour(h);
                }
            }
        }
    }

    /**
     * Returns new arrays holding each day's low mask, then its high mask. This is the same layout
     * setData(long[][]) accepts, so the result can be fed back unchanged.
     */
    public long[][] getData() {
        final long[][] result = new long[7][2];
        for (int i = 0; i < data.length; i++) {
            result[i] = new long[2];
            result[i][0] = data[i].getLowMask();
            result[i][1] = data[i].getHighMask();
        }
        return result;
    }

    /**
     * Compares only the day entries through their equals, ignoring name, uid, flags, owner and
     * type.
     */
    public boolean matchData(TimeframeFilter definition) {
        return Arrays.deepEquals(this.data, definition.data);
    }

    public boolean isSetCurrently() {
        return isSet(new Date().getTime());
    }

    /**
     * Splits an epoch-millisecond time through DateUtil into a weekday index, an hour and a
     * minute.
     */
    public boolean isSet(long time) {
        return isSet(DateUtil.shortWeekdayIndex(time),DateUtil.hourOfDay(time),DateUtil.minuteOfHour(time));
    }

    /**
     * Checks if the given day, hour and minute are set for this filter.
     * @return false if day is not in range 0 to 6.
     */
    public boolean isSet(int day, int hour, int minute) {
        if (day < 0 || day > 6) {
            return false;
        }
        // Only the day is range-tested here; the hour and minute are passed on unchecked.
        return data[day].isAllowed(hour, minute);
    }


    /**
     * Hashes only the data, which equals also compares, so equal filters still get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        final int prime = 7;
        int result = 19;
        result = prime * result + Arrays.deepHashCode(data);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a block filter and a report filter with the same name, uid
        // and data are not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TimeframeFilter other = (TimeframeFilter) obj;
        if (!name.equals(other.name)) {
            return false;
        }
        if (uid != other.uid) {
            return false;
        }
        if (!Arrays.deepEquals(data, other.data)) {
            return false;
        }
        return true;
    }

    /**
     * Hidden filters, and visible ones without DELETE, print only a word after the header. Others
     * print each day's masks and a 24-row grid with one column per day, showing whether minute 0
     * and minute 30 of each hour are allowed.
     */
    public String toString() {
        StringBuilder build = new StringBuilder();
        build.append("\t").append("name[").append(name).append("],");
        build.append("UID[").append(uid).append("],");
        build.append("Owner[").append(owner).append("],");
        build.append("Type[").append(type.toString()).append("]:");
        if (!isFlagOn(FilterFlag.IS_VISIBLE)) {
            build.append("hidden");
        } else if (!isFlagOn(FilterFlag.DELETE)){
            build.append("not deleteable");
        } else {
            build.append("\n\t\t");
            for (int i = 0; i < data.length; i++) {
                build.append(DateUtil.weekdayShortList.get(i)).append("=(").append(data[i].getLowMask()).append(",").append(data[i].getHighMask()).append("),");
            }
            // Drops the comma after the last day's pair.
            build.deleteCharAt(build.length() - 1);
            build.append("\n");
            build.append("\t\t").append("-- grid (00:29) --").append("\t\t").append("-- grid (30:59) --\n");
            build.append("\t\t").append(" h   S M T W T F S").append("\t\t").append(" h   S M T W T F S");
            for (int h = 0; h < 24; h++) {
                build.append("\n").append("\t\t").append(StringUtil.padAligned("" + h, " ", 2, "__RIGHT")).append(" - ");
                for (TimeframeFilterData d : data) {
                    build.append(d.isAllowed(h, 0) ? "1" : "0").append(" ");
                }
                build.append("\t\t").append(StringUtil.padAligned("" + h, " ", 2, "__RIGHT")).append(" - ");
                for (TimeframeFilterData d : data) {
                    build.append(d.isAllowed(h, 30) ? "1" : "0").append(" ");
                }
            }
        }
        build.append("\n");
        return build.toString();

    }

    /**
     * Owner and type are not written. Each flag becomes a boolean under its FilterFlag string; for
     * example, flags 9 gives deletable and is_visible true and the rest false.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("uid", uid);
        result.put("name", name);
        JSONArray tfData = new JSONArray();
        for (FilterFlag flag : FilterFlag.values()) {
            result.put(flag.toString(), isFlagOn(flag));
        }

        for (TimeframeFilterData d : data) {
            tfData.put(d.toJson());
        }
        result.put("data", tfData);

        return result;
    }

    /**
     * Generates the XML script for this object.
     * @param prefix indentation in front of the XML lines. Only decorative for viewing.
     */
    public String toXmlScript(String prefix) {
        StringBuilder xml = new StringBuilder();
        xml.append(prefix).append("<command>\n");
        final String nextPrefix = prefix + "\t";

        // getClass records the concrete subclass, so replaying the command rebuilds a block or
        // report filter together with its type.
        xml.append(nextPrefix).append("<object class=\"").append(getClass().getName()).append("\">\n");
        // The argument order name, uid, flags, owner matches the four-argument constructor.
        ArrayList theArgs = new ArrayList();
        theArgs.add(name);
        theArgs.add(uid);
        theArgs.add(flags);
        theArgs.add(owner);

        xml.append(XmlCommandBuilder.buildXmlParams(theArgs, nextPrefix));
        xml.append(nextPrefix).append("</object>\n");

        for (int i=0;i<data.length;i++) {
            // The list is reused, and clearing it keeps the constructor arguments out of each
            // setData call. Its day, low, high arguments match setData(int, long, long).
            theArgs.clear();

            theArgs.add(i);
            theArgs.add(data[i].getLowMask());
            theArgs.add(data[i].getHighMask());
            xml.append(XmlCommandBuilder.buildXmlMethod("setData", true, null, theArgs, nextPrefix));
        }

        xml.append(prefix).append("</command>\n");

        return xml.toString();
    }

    /**
     * bit masked flags
     * @return the flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * bit masked flags
     * @param flags
     */
    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void resetFlags() {
        this.flags = 0;
    }

    /**
     * True only if the flag's single bit is set; for example, flags 10 has EDIT (2) and IS_VISIBLE
     * (8) on and DELETE off.
     */
    public boolean isFlagOn(FilterFlag f) {
        return (flags & FilterFlag.bitMaskOf(f)) == FilterFlag.bitMaskOf(f);
    }

    /**
     * The XOR runs only when the bit differs from the wanted state, so the call sets or clears the
     * bit and repeating it changes nothing. For example, flags 11 with EDIT and false becomes 9.
     */
    public void setFlags(FilterFlag f, boolean isSet) {
        if (isFlagOn(f) != isSet) {
            flags ^= FilterFlag.bitMaskOf(f);
        }
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null for an instance of the base class itself, since only the subclasses assign it.
     */
    public FilterType getType() {
        return type;
    }


    /**
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

}
