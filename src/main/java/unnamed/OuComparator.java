/*
 * Derives groups from the OU components of the first distinguishedName value, in DN order. It
 * keeps the full path if the configured list contains it, otherwise only the first parent if that
 * is listed. Otherwise it leaves parent1 null.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class OuComparator implements ImportMatcher {
	private static final String logTag = "adImportComparatorOu";
	private final String groupingKey = "department";
	
	private boolean useAllGroups;
	private List<String> groups;

	public OuComparator(List<String> groups) {
		useAllGroups = false;
		this.groups = groups;
		useAllGroups = adManager.useAllGroups(this.groups);
	}

	@Override
	public final boolean applyImport(GaiImportLine result, Map<String, List<String>> fieldSet) {
		boolean addedGroup = false;
		List<String> values = fieldSet.get("distinguishedName");
		
		if (values != null) {
			String dn = values.get(0);
			
			// A DN wrapped in double quotes has them stripped before splitting.
			if (dn.endsWith("\"") && dn.startsWith("\"")) {
				dn = dn.substring(1, dn.length() - 1);
			}
			// escaped commas are dropped so they do not split the name
			
			String[] parts = dn.replace("\\,", "").split(",");

			for (int i = 0; i < parts.length; i++) {
				String key = StringUtil.getTokenIndex(parts[i], "=", 1);
				
				if (key != null && key.toLowerCase().equals("ou")) {
					String value = StringUtil.getTokenIndex(parts[i], "=", 2);
					
					if (value != null) {
						result.addGroup(value);						
					}
				}
			}

			if (result.getParent1() != null) {
				// If not all groups are allowed and the full path is unlisted, the parents are
				// cleared and only parent1 is checked. If parent1 is not listed either, it is set
				// to null so AdImportOperation treats the user as ungrouped.
				if (!useAllGroups && !groups.contains(result.getPath())) {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logTag, "check", "Did not find (" + result.getPath() + ")");
					}
					
					result.clearParents();
					
					if (groups.contains(result.getParent1())) {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logTag, "check", "Found(" + result.getParent1() + "), cleared parents (" + result.toString() + ")");
						}
						addedGroup = true;
					}
					else {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logTag, "check", "Did not find (" + result.getParent1() + ")");
						}
						result.setParent1(null);
					}
				}
				else {
					addedGroup = true;
				}
			}
		}

		return addedGroup;
	}
}
