/*
 * Holds a weekly schedule as one bit mask per day name, where bit hour + 1 marks that hour, and
 * tells whether a given time falls inside it. Masks are written from "Day=value" strings through
 * setField or fieldSet, or for all seven days at once by setAllValues and setHourValues. isUsed
 * and getGrid read them back through getMask and getInfo, and toXml writes each entry in the same
 * "key=value" form alongside name, deleteable and hidden.
 */
package wc.utils.timeframeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

public class timeframeFilterData {
    private static final String CURRENT_CLASS_NAME = "timeframeFilterData";

    /**
     * Bits 1 to 24 set, 2^25 - 2, which is the OR of getMask(0) through getMask(23); bit 0 never
     * stands for an hour.
     */
    public static final long    ALL                = (long) 33554430;
    /**
     * Fixed-size list whose order sets the column order of getGrid and of the printed grids.
     */
    public static final List<String> DAYS_OF_WEEK = Arrays.asList(new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"});

    public String               name;
    public boolean              hidden             = false;
    public boolean              deleteable         = true;

    /**
     * Day name to hour mask; a day with no entry reads as 0, meaning every hour is clear.
     */
    public Map<String, Long>    fields             = new HashMap<String, Long>();

    public timeframeFilterData() {

        name = null;
        deleteable = true;
        hidden = false;
    }

    /**
     * Splits on the first = only; input without = throws on tokens[1], and a non-String throws on
     * the cast. Exactly 1, or any value above ALL, is saved as ALL, e.g. "Mon=33554431" stores
     * 33554430.
     */
    public void setField(Object data) {

        String[] tokens = ((String) data).split("=", 2);

        long value = DateFormatter2.parseLong((long) 0, tokens[1]);

        // a value of one or one above ALL is stored as ALL
        if (value == 1 || value > ALL)
            fields.put(tokens[0], ALL);
        else
            fields.put(tokens[0], value);
    }

    /**
     * Clears first, so keys other than the seven day names are dropped; each day then gets ALL
     * through setField.
     */
    public void setAllValues() {

        fieldsReset();

        setField("Sun=" + ALL);
        setField("Mon=" + ALL);
        setField("Tue=" + ALL);
        setField("Wed=" + ALL);
        setField("Thu=" + ALL);
        setField("Fri=" + ALL);
        setField("Sat=" + ALL);
    }

    /**
     * Gives every day the single bit for one hour, the same value getMask returns: hour "5" gives
     * 2^6 = 64. An hour of 24 or more produces a value above ALL, which setField saves as ALL.
     */
    public void setHourValues(String hour) {

        fieldsReset();

        int temp = (int) Math.pow((double) 2,
                (double) DateFormatter2.parseInt(0, hour) + 1);

        setField("Sun=" + temp);
        setField("Mon=" + temp);
        setField("Tue=" + temp);
        setField("Wed=" + temp);
        setField("Thu=" + temp);
        setField("Fri=" + temp);
        setField("Sat=" + temp);
    }

    /**
     * Same parsing and clamping as setField, but takes a String directly.
     */
    public void fieldSet(String data) {

        String[] tokens = data.split("=", 2);

        long value = DateFormatter2.parseLong((long) 0, tokens[1]);

        // a value of one or one above ALL is stored as ALL
        if (value == 1 || value > ALL)
            fields.put(tokens[0], ALL);
        else
            fields.put(tokens[0], value);
    }

    /**
     * Looks up the decimal string of key, e.g. 3 reads the entry "3", not a day name.
     */
    public long getInfo(int key) {

        return getInfo("" + key);
    }

    /**
     * A missing key reads as 0, so no hour matches for it.
     */
    public long getInfo(String key) {

        Object value = fieldsGet().get(key);

        if (value != null)
            return ((Long) value).longValue();
        else
            return 0;
    }

    // Loop through the bits
    public ArrayList<Boolean> getGrid() {

        // Returns 168 flags, hour by hour with each hour's seven days in DAYS_OF_WEEK order, so
        // index = h * 7 + d; e.g. index 15 is hour 2, Mon.
        ArrayList<Boolean> info = new ArrayList<Boolean>();

        for (int h = 0; h < 24; h++)
            for (String d : timeframeFilterData.DAYS_OF_WEEK) {

                long mask = getMask(h);

                boolean isSet = (getInfo(d) & mask) == mask;

                info.add(isSet);
            }

        return info;
    }

    /**
     * A null name, or "No Filter" in any letter case, matches at every time. Otherwise the hour
     * bit must be set in the entry keyed by DateUtil.formatDayName(now); if that key differs from
     * the stored day names, the lookup reads 0 and nothing matches.
     */
    public boolean isUsed(long now) {

        boolean match = false;

        if (name == null || name.equalsIgnoreCase("No Filter"))
            match = true;
        else {

            long mask = getMask(DateUtil.hourOfDay(now));

            if ((getInfo(DateUtil.formatDayName(now)) & mask) == mask)
                match = true;
        }

        return match;
    }

    /**
     * Field entries come out in HashMap order, each as field="Day=value", the form setField
     * parses.
     */
    public String toXml() {

        StringBuffer sb = new StringBuffer();

        sb.append("\t").append("<new class=\"wc.utils.timeframeFilter.timeframeFilterData\">")
                .append("\n");
        sb.append("\t\t").append("<set name=\"").append(nameGet()).append("\" />").append("\n");
        sb.append("\t\t").append("<set deleteable=\"").append(deleteableGet()).append("\" />").append("\n");
        sb.append("\t\t").append("<set hidden=\"").append(hiddenGet()).append("\" />") .append("\n");

        for (Map.Entry entry : fieldsGet().entrySet())
            sb.append("\t\t").append("<set field=\"").append((String) entry.getKey()).append("=").append((Long) entry.getValue()).append("\" />").append("\n");

        sb.append("\t").append("</new>").append("\n");

        return sb.toString();
    }

    public String toProfiler() {

        StringBuffer sb = new StringBuffer();

        // Hidden or non-deleteable entries print only the name and those flags; the others print
        // the masks and a 24-row grid.
        if (hiddenGet() || !isDeleteable()) {

            sb.append("\t").append("name[").append(nameGet()).append("]:");
            if (hiddenGet())
                sb.append("hidden");
            if (!isDeleteable())
                sb.append("not deleteable");
        }
        else {

            sb.append("\t").append("name[").append(nameGet()).append("]:")
                    .append("\n");

            sb.append("\t\t");
            for (Map.Entry entry : fieldsGet().entrySet())
                sb.append((String) entry.getKey()).append("=(").append((Long) entry.getValue()).append("),");
            sb.append("\n");

            sb.append("\t\t").append("------ grid ------\n");
            sb.append("\t\t").append(" h   S M T W T F S");
            ArrayList<Boolean> grid = getGrid();
            for (int k = 0; k < grid.size(); k++) {

                // Every seventh cell starts a new row labelled with the hour k / 7, e.g. k = 14
                // opens row 2.
                if (k % 7 == 0)
                    sb.append("\n").append("\t\t").append(StringUtil.padAligned("" + (k / 7), " ", 2, "__RIGHT")).append(" - ");

                sb.append((grid.get(k)) ? 1 : 0).append(" ");
            }
        }
        sb.append("\n");

        return sb.toString();
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("name(").append(nameGet()).append("):\n");
        sb.append("deleteable(").append(deleteableGet()).append(")\n");
        sb.append("hidden(").append(hiddenGet()).append(")\n");
        for (Map.Entry entry : fieldsGet().entrySet())
            sb.append((String) entry.getKey()).append("=").append((Long) entry.getValue()).append("\n");
        sb.append("\t\t").append("------ grid ------\n");
        sb.append("\t\t").append(" h   S M T W T F S");

        ArrayList<Boolean> grid = getGrid();

        for (int k = 0; k < grid.size(); k++) {
            if (k % 7 == 0)
                sb.append("\n").append("\t\t").append(StringUtil.padAligned("" + (k / 7), " ", 2, "__RIGHT")).append(" - ");
            sb.append((grid.get(k)) ? 1 : 0).append(" ");
        }
        sb.append("\n");

        // Drops the final newline appended after the grid.
        return sb.toString().substring(0, sb.length() - 1);
    }

    public long getMask(int hour) {
        return 1L << (hour + 1);
    }

    public void fieldsReset() {
        fields.clear();
    }

    public void deleteableSet(String deleteable) {
        // new Boolean(String) is true only for "true" in any letter case; null or any other text
        // gives false.
        this.deleteable = new Boolean(deleteable);
    }

    public void nameSet(String name) {
        this.name = name;
    }

    public void hiddenSet(String hidden) {
        this.hidden = new Boolean(hidden);
    }

    public void hiddenSet() {
        this.hidden = true;
    }

    /**
     * Writes the hidden flag, the same one hiddenSet sets.
     */
    public void removeSet(String remove) {
        this.hidden = new Boolean(remove);
    }

    public boolean deleteableGet() {
        return this.deleteable;
    }

    public Map<String, Long> fieldsGet() {
        return fields;
    }

    public String nameGet() {
        return name;
    }

    public boolean hiddenGet() {
        return hidden;
    }

    public boolean isDeleteable() {
        return deleteable;
    }

    public boolean isHidden() {
        return hidden;
    }
}
