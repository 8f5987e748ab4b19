/*
 * Maps the "company" values of a directory entry onto groups of an import line. Only configured
 * groups are kept, unless adManager.useAllGroups, evaluated once in the constructor, says every
 * group counts.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;

public class CompanyImportMatcher implements ImportMatcher {
    private static final String logCategory = "adImportComparatorCompany";
    private final String companyKey;
    private boolean useAllGroups;
    private List<String> groupNames;

    public CompanyImportMatcher(List<String> groupNameList) {
        companyKey = "company";
        useAllGroups = false;
        groupNames = groupNameList;
        useAllGroups = adManager.useAllGroups(groupNames);
    }

    /**
     * Adds each matching company value as a group and returns true if at least one was added; a
     * missing "company" key or no match returns false. With groups [Sales] and values [Sales,
     * Ops], only Sales is added and the result is true.
     */
    @Override
    public final boolean applyImport(GaiImportLine importHolder, Map<String, List<String>> fromEntry) {
        boolean result = false;
        List list = (List)fromEntry.get("company");
        if(list != null)
            for(Iterator iterator = list.iterator(); iterator.hasNext();) {
                String group = (String)iterator.next();
                if(useAllGroups || groupNames.contains(group)) {
                    importHolder.addGroup(group);
                    result = true;
                }
            }

        return result;
    }
}
