/*
 * Groups a user by the values of the "department" field. Each value is added when
 * adManager.useAllGroups allowed all groups or the configured list contains it. The method returns
 * true if any value was added; a missing field adds nothing.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;

public class DepartmentComparator implements ImportMatcher {
	@SuppressWarnings("unused")
	private static final String logTag = "adImportComparatorDepartment";

	private final String departmentKey = "department";
	private boolean useAllGroups;
	private List<String> groups;

	public DepartmentComparator(List<String> groups) {
		useAllGroups = false;
		this.groups = groups;
		useAllGroups = adManager.useAllGroups(this.groups);
	}

	@Override
	public final boolean applyImport(GaiImportLine result, Map<String, List<String>> fieldSet) {
		boolean addedGroup = false;
		List<String> values = fieldSet.get(departmentKey);
		if (values != null) {
			for (String group : values) {
				// Every value is checked in order, so values ["Sales","HR"] with list ["HR"] add
				// only HR.
				if (useAllGroups || groups.contains(group)) {
					result.addGroup(group);
					addedGroup = true;
				}
			}
		}
		return addedGroup;
	}
}
