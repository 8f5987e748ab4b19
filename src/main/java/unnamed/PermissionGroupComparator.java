/*
 * Picks one group path from the user's primary group or, failing that, from memberOf. It adds that
 * path's segments to the result from last to first. Candidates go into a TreeSet and only the
 * alphabetically first is used.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class PermissionGroupComparator implements ImportMatcher {
	@SuppressWarnings("unused")
	private static final String logTag = "adImportComparatorPermissionGroup";
	private final String groupingKey = "department";
	private boolean useAllGroups;
	private List<String> groups;
	private List<String> effectiveGroups;
	private Map<String, String> groupNameById;
	private Map<String, String> groupDnByName;

	public PermissionGroupComparator(List<String> groups, Map<String, String> groupNameById, Map<String, String> groupDnByName) {
		useAllGroups = false;
		this.groups = groups;
		Set<String> groupsSet = new HashSet<String>();

		// Each configured entry is split on backslashes into single names, so "A\B\C" and "A\D"
		// give {A,B,C,D}. This lets a bare group name from memberOf match a nested entry.
		for (String g : groups) {
			String[] groupNames = g.split("\\\\");
			groupsSet.addAll(Arrays.asList(groupNames));
		}

		effectiveGroups = new ArrayList<String>(groupsSet);

		// useAllGroups is decided on the split names, not on the configured entries.
		useAllGroups = adManager.useAllGroups(effectiveGroups);
		this.groupNameById = groupNameById;
		this.groupDnByName = groupDnByName;

		if (logging.getInstance().pminReady()) {
			StringBuilder builder = new StringBuilder();
			for (String group : groups) {
				builder.append(group).append("\r\n");
			}
			logging.getInstance().pmin(logTag, logTag, "Use Groups: \r\n" + builder.toString());
		}
	}

	@Override
	public final boolean applyImport(GaiImportLine result, Map<String, List<String>> fieldSet) {
		boolean addedGroup = false;

		TreeSet<String> foundGroups = new TreeSet<String>();

		boolean usedPrimary = false;
		// A primary ID maps to a name and then to a path. An unmapped ID is used as the key
		// itself, and a name with no path entry is skipped. The key must equal a whole configured
		// entry.
		for (String primaryGroupId : fieldSet.get("primaryGroupID")) {
			String primaryGroupName = groupNameById.get(primaryGroupId);

			String key = primaryGroupId;

			if (primaryGroupName != null) {
				key = groupDnByName.get(primaryGroupName);
			}

			if (key != null) {
				if (useAllGroups || groups.contains(key)) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(logTag, "check", "Added primary group (" + key + ")");
					}
					usedPrimary = true;

					foundGroups.add(key);
				}
			}
		}

		// memberOf is consulted only when no primary group matched. It already contains the
		// primary IDs, because AdImportOperation appends them.
		if (!usedPrimary) {
			for (String groupId : fieldSet.get("memberOf")) {
				String group = groupNameById.get(groupId);

				if (useAllGroups || effectiveGroups.contains(group))
				{
					// entries in the list may have the form A\\B\\C while
					// the group is only the last part
					for (String g : groups) {
						// The first configured entry equal to the group or ending in "\" plus the
						// group is recorded, so "C" adds "A\B\C".
						if (g.equals(group) || g.endsWith("\\" + group)) {
							foundGroups.add(g);
							break;
						}
					}
				} else {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(logTag, "check", groupId + " not found in " + effectiveGroups);
					}
				}
			}
		}

		if (!foundGroups.isEmpty()) {
			// Only the first path in sort order is used. "A\B\C" is added as C, then B, then A.
			String[] list = (String.valueOf(foundGroups.first())).split("\\\\");

			for (int j = list.length - 1; j >= 0; j--) {
				result.addGroup(list[j]);
				addedGroup = true;
			}
		}

		return addedGroup;
	}
}
