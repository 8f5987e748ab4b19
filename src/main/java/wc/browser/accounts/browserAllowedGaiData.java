/*
 * Keeps a set of allowed group ids as Long values built from strings, and answers membership,
 * iteration and export calls on it. Strings enter through addGroup or groupAdd and are parsed by
 * DateFormatter2.parseLong. They leave as Long values (iterator, getRandomGroup), as strings
 * (groupsGet), or inside the text that toString and toXml render.
 */
package wc.browser.accounts;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.DateFormatter2;

public final class browserAllowedGaiData {
    private static final String CURRENT_CLASS_NAME = "browserAllowedGaiData";
    /**
     * Holds boxed Long ids only. Being a set, adding the same id twice keeps one entry.
     */
    private HashSet allowedGroups = new HashSet();

    public void addGroup(String group) {
        // A null group is ignored and the set is left as it was.
        if (group != null) {
            this.allowedGroups.add(new Long(DateFormatter2.parseLong(-1L, group)));
        }
    }

    public void groupAdd(String group) {
        addGroup(group);
    }

    public boolean isEmpty() {
        return this.allowedGroups.isEmpty();
    }

    public void reset() {
        this.allowedGroups.clear();
    }

    public boolean isGroupAllowed(Long group) {
        return this.allowedGroups.contains(group);
    }

    public boolean isGroupAllowed(long group) {
        // Boxes the primitive so contains compares a Long with the stored Longs; any other boxed
        // type would never match.
        return this.allowedGroups.contains(new Long(group));
    }

    public Iterator iterator() {
        return this.allowedGroups.iterator();
    }

    public long getRandomGroup() {
        // An empty set gives 1. Otherwise this is whichever id HashSet iteration yields first, and
        // that order is not defined.
        return this.allowedGroups.isEmpty() ? 1 : ((Long) this.allowedGroups.iterator().next()).longValue();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" Allowed Groups:").append(allowedGroups.toString());
        return buffer.toString();
    }

    public String toXml(String className) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\t\t<class ").append(className).append("=\"").append(getClass().getName()).append("\">\n");
        Iterator iterator = this.allowedGroups.iterator();
        while (iterator.hasNext()) {
            // Writes one add element per id, in the set's iteration order.
            buffer.append("\t\t\t<add group=\"").append(((Long) iterator.next()).toString()).append("\" />\n");
        }
        buffer.append("\t\t</class>\n");
        return buffer.toString();
    }

    /**
     * The result holds the group ids as strings, converted from the stored Long values.
     */
    public final HashSet<String> groupsGet() {
        final HashSet<String> groups = new HashSet<String>();
        Iterator iterator = this.allowedGroups.iterator();
        while (iterator.hasNext()) {
            groups.add(String.valueOf(iterator.next()));
        }
        return groups;
    }
}
