package wc.utils.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.XmlCommandBuilder;
import unnamed.ListMatcher;
import unnamed.DateFormatter2;

/**
 * Provides data structure for rtm protocol mapping filter data.<br>
*/
public final class loggingRtmProtocolFilterData {

    /**
     * Class name for logging.<br>
     */
	private static final String CURRENT_CLASS_NAME = "loggingRtmProtocolFilterData";


    /**
     * Defines filter mask constant for no filtering.<br>
     */
    public static final int FILTER_NONE = 0;


    /**
     * Defines filter mask bit for filtering by user.<br>
     */
    public static final int FILTER_USER = 1;


    /**
     * Defines array of {@link Integer} values for max results selection.<br>
     */
    public static final int[] maxResultsSelection = {5, 10, 25, 50, 100};


    /**
     * Defines array of {@link String} values for human readable strings of {@link loggingRtmProtocolFilterData#maxResultsSelection}.<br>
     */
    public static final String[] maxResultsSelectionStrings = {"5 Rows", "10 Rows", "25 Rows", "50 Rows", "100 Rows"};


    /**
     * Defines array of {@link Long} values in milliseconds for update frequency selection.<br>
     */
    public static final long[] updateFrequencySelection = {500, 1000, 2000, 3000, 4000, 5000, 15000, 30000, 60000};


    /**
     * Defines array of {@link String} values that represent human readable strings of {@link loggingRtmProtocolFilterData#updateFrequencySelection}.<br>
     */
    public static final String[] updateFrequencySelectionStrings = {"Half Second", "1 Second", "2 Seconds", "3 Seconds", "4 Seconds", "5 Seconds", "15 Seconds", "30 Seconds", "1 Minute"};


    /**
     * Defines default update frequency in milliseconds.<br>
     */
    public static final long updateFrequencySelectionDefault = updateFrequencySelection[5];


    // private

    /**
     * Defines integer bit mask value for filter options.<br>
     */
    private int filterMask;


    /**
     * Defines list of {@link Long} values for rtm groups.<br>
     */
    private List<Long> groups;


    /**
     * Defines list of {@link String} values for ids.<br>
     */
    private List<String> ids;


    /**
     * Defines maximum results.<br>
     * Uses {@link loggingRtmProtocolFilterData#maxResultsSelection} to populate.<br>
     */
    private int maxResults;


    /**
     * Defines update frequency in milliseconds.<br>
     * Uses {@link loggingRtmProtocolFilterData#updateFrequencySelection} to populate.<br>
     */
    private long updateFrequency;


    /**
     * Constructor<br>
     */
    public loggingRtmProtocolFilterData() {
        this(null);
    }


    /**
     * Constructor<br>
     * @param initializer {@link loggingRtmProtocolFilterData} object to initialize this {@link loggingRtmProtocolFilterData} object with.
     */
    public loggingRtmProtocolFilterData(loggingRtmProtocolFilterData initializer) {
        if (initializer != null) {
            filterMask = initializer.filterMaskGet();
            // The list is copied so that later changes to this object's groups do not reach the
            // initializer's list, and the reverse.
            groups = new ArrayList(initializer.groupsGet());
            // The list is copied for the same reason as groups; the strings themselves are shared,
            // which is harmless because strings are immutable.
            ids = new ArrayList(initializer.idsGet());
            maxResults = initializer.maxResultsGet();
            updateFrequency = initializer.updateFrequencyGet();
        } else {
            // Zero equals FILTER_NONE, so a new object starts with no filter bits set.
            filterMask = 0;
            groups = new ArrayList();
            ids = new ArrayList();
            // With no initializer, maxResults defaults to the fourth selection entry, 50 rows.
            maxResults = maxResultsSelection[3];
            // The default update frequency is the sixth selection entry, 5000 ms, shown as "5
            // Seconds".
            updateFrequency = updateFrequencySelectionDefault;
        }
    }


    /**
     * Method override to provide added functionality for this object.<br>
     * @return string representing this object
     */
	@Override
	public String toString() {
        StringBuffer result = new StringBuffer();

        result.append(" Rtm Filter Data Start ").append("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        result.append("filterMask: ").append(filterMask).append("\n");
        result.append("groups:").append("\n");
        for (Long group : groups)
            result.append(" + ").append(group.toString()).append("\n");
        result.append("ids:").append("\n");
        for (String id : ids)
            result.append(" + ").append(id).append("\n");
        result.append("maxResults: ").append(maxResults).append("\n");
        result.append("updateFrequency: ").append(updateFrequency).append("\n");
        result.append(" Rtm Filter Data End ").append("  $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

        return result.toString();
    }


    /**
     * Returns this object in xml format.<br>
     * @param classNameAttribute class name identifier
     * @return xml string of this object
     */
	public String toXml(String classNameAttribute) {
        StringBuffer result = new StringBuffer();

        // Attribute values are written as they are, without escaping, so an id containing a quote
        // or '<' produces malformed markup.
        result.append("\t\t").append("<class ").append(classNameAttribute).append("=\"").append(this.getClass().getName()).append("\">").append("\n");
        result.append("\t\t\t").append("<set filterMask=").append("\"").append(filterMask).append("\"").append(" />").append("\n");
        for (Long group : groups) {
            result.append("\t\t\t").append("<add group=").append("\"").append(group).append("\"").append(" />").append("\n");
        }
        for (String id : ids) {
            result.append("\t\t\t").append("<add id=").append("\"").append(id).append("\"").append(" />").append("\n");
        }
        result.append("\t\t\t").append("<set maxResults=").append("\"").append(maxResults).append("\"").append(" />").append("\n");
        result.append("\t\t\t").append("<set updateFrequency=").append("\"").append(updateFrequency).append("\"").append(" />").append("\n");
        result.append("\t\t</class>").append("\n");

        return result.toString();
    }


    /**
     * Returns this object in xml script format.<br>
     * @param tab whitespaces to prefix each command.
     * @return string containing valid xml script
     */
	@SuppressWarnings("unchecked")
	public String toXmlScript(final String tab) {
        List typeList = new ArrayList();
        final String t = tab;
        StringBuffer result = new StringBuffer();

        result.append(t).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" />").append("\n");

        // The same type list is reused for every call, so it must be cleared before each argument
        // is added. Otherwise the arguments from earlier calls would carry over.
        typeList.clear();
        // The order of the setter calls is fixed: the three scalar setters come first, then one
        // groupAdd per group and one idAdd per id. When the script is replayed onto an object, the
        // list adds append to whatever lists that object already holds.
        typeList.add(new Integer(filterMask));
        result.append(XmlCommandBuilder.buildXmlMethod("filterMaskSet", true, null, typeList, t)).append("\n");
        typeList.clear();
        typeList.add(new Integer(maxResults));
        result.append(XmlCommandBuilder.buildXmlMethod("maxResultsSet", true, null, typeList, t)).append("\n");
        typeList.clear();
        typeList.add(new Long(updateFrequency));
        result.append(XmlCommandBuilder.buildXmlMethod("updateFrequencySet", true, null, typeList, t)).append("\n");
        for (Long group : groups) {
            typeList.clear();
            // Each group is passed as its decimal string so that it matches the String parameter
            // of groupAdd(String) when the script is replayed.
            typeList.add("" + group);
            result.append(XmlCommandBuilder.buildXmlMethod("groupAdd", true, null, typeList, t)).append("\n");
        }
        for (String item : ids) {
            typeList.clear();
            typeList.add(item);
            result.append(XmlCommandBuilder.buildXmlMethod("idAdd", true, null, typeList, t)).append("\n");
        }

        return result.toString();
    }


    /**
     * Returns filter options bitmask.<br>
     * @return filter options bitmask
     */
	public int filterMaskGet() {
        return filterMask;
    }


    /**
     * Returns list of rtm groups.<br>
     * @return list of rtm groups
     */
	public List<Long> groupsGet() {
        // This returns the live list, not a copy, so callers that modify it change this object.
        return groups;
    }


    /**
     * Returns list of rtm groups as strings.<br>
     * @return list of rtm groups as string
     */
	public List<String> groupsStringsGet() {
        List<String> result = new ArrayList();

        for (Long group : groups)
            result.add(group.toString());

        return result;
    }


    /**
     * Returns list of rtm group names.<br>
     * @return list of rtm group names
     */
	public List<String> groupNamesGet() {
        List<String> result = new ArrayList();

        // One name is returned per group, in the same order as the groups.
        for (Long group : groups)
            result.add(ListMatcher.getGroupName(group.longValue()));

        return result;
    }


    /**
     * Returns list of ids.<br>
     * @return list of ids
     */
	public List<String> idsGet() {
        // This returns the live list, not a copy, so callers that modify it change this object.
        return ids;
    }


    /**
     * Returns integer value of max results.<br>
     * @return integer value of max results
     */
	public int maxResultsGet() {
        return maxResults;
    }


    /**
     * Returns long value of millisecond update frequency.<br>
     * @return long value of millisecond update frequency
     */
	public long updateFrequencyGet() {
        return updateFrequency;
    }


    /**
     * Returns an iterator over the list of rtm group elements.<br>
     * @return iterator over the list of rtm group elements
     */
	public Iterator<Long> groupsIteratorGet() {
        return groups.iterator();
    }


    /**
     * Returns an iterator over the list of id elements.<br>
     * @return iterator over the list of id elements
     */
	public Iterator<String> idsIteratorGet() {
        return ids.iterator();
    }


    /**
     * Sets filter options bitmask.<br>
     * @param mask filter options bitmask
     */
	public void filterMaskSet(int mask) {
        filterMask = mask;
    }


    /**
     * Sets list of rtm groups.<br>
     * @param collection list of rtm groups
     */
	public void groupsSet(List<Long> collection) {
        // The caller's list is stored by reference. Passing null makes later list operations,
        // toString and the XML methods throw NullPointerException.
        groups = collection;
    }


    /**
     * Sets list of ids.<br>
     * @param collection list of ids
     */
	public void idsSet(List<String> collection) {
        // The caller's list is stored by reference, so a null list breaks later list operations
        // and output.
        ids = collection;
    }


    /**
     * Sets integer value of max results.<br>
     * @param max integer value of max results
     */
	public void maxResultsSet(int max) {
        maxResults = max;
    }


    /**
     * Sets long value of update frequency in milliseconds.
     * @param milliseconds long value of update frequency in milliseconds
     */
	public void updateFrequencySet(long milliseconds) {
        updateFrequency = milliseconds;
    }


    /**
     * Clears the list of rtm group elements.<br>
     */
	public void groupsReset() {
        // This clears the list in place, so any list that was handed over through groupsSet or
        // obtained from groupsGet is emptied as well.
        groups.clear();
    }


    /**
     * Clears the list of id elements.<br>
     */
	public void idsReset() {
        // This clears the list in place, so any shared reference to the list is emptied as well.
        ids.clear();
    }


    /**
     * Setter for filter mask.<br>
     * @param value string of filterMask
     */
	@SuppressWarnings("cast")
	public void filterMaskSet(String value) {
        // The current mask is passed to the parser together with the text. The field is only
        // reassigned from the parser's return value.
        filterMask = DateFormatter2.parseInt((int) filterMask, value);
    }


    /**
     * Adder for groups.<br>
     * @param value group id string to be added
     */
	public void groupAdd(String value) {
        // The literal 1 is passed to the parser together with the text, not the current value.
        // Each call appends a new entry, so adding the same group twice stores it twice.
        Long lvalue = new Long(DateFormatter2.parseLong((long) 1, value));

        groups.add(lvalue);
    }


    /**
     * Adder for ids.<br>
     * @param value id value to be added
     */
	public void idAdd(String value) {
        ids.add(value);
    }


    /**
     * Setter for max results.<br>
     * @param value string of maxResults
     */
	public void maxResultsSet(String value) {
        // The current value is passed to the parser alongside the text, and the field takes
        // whatever the parser returns.
        maxResults = DateFormatter2.parseInt(maxResults, value);
    }


    /**
     * Setter for update frequency.<br>
     * @param value string of updateFrequency
     */
	public void updateFrequencySet(String value) {
        // The current value is passed to the parser alongside the text, in the same way as
        // maxResultsSet(String).
        updateFrequency = DateFormatter2.parseLong(updateFrequency, value);
    }


    /**
     * Indicates if any filter option bit is set.<br>
     * @return true if filter mask is non-zero
     */
	public boolean isFilterOff() {
        // This is true whenever any bit is set, including bits other than FILTER_USER.
        return filterMask != FILTER_NONE;
    }


    /**
     * Indicates if the current filter options allows names to match pass through.<br>
     * @return true if filter names are marked to match
     */
	public boolean isFilterUser() {
        // Only the lowest bit is tested, so other bits in the mask do not affect this result. For
        // example, a mask of 3 gives 3 & 1 = 1, which is true.
        return (filterMask & 1) == FILTER_USER;
    }
}
