/*
 * Files every user under the ungrouped name, read once from ListMatcher at construction. The
 * groups list is ignored, and applyImport always returns true.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class UngroupedIdsComparator implements ImportMatcher {
	@SuppressWarnings("unused")
	private static final String logTag = "adImportComparatorUngroupedIds";
	private String ungroupedId;

	public UngroupedIdsComparator(List <String> groups) {
		ungroupedId = ListMatcher.getUngroupedName();
	}

	@Override
	public final boolean applyImport(GaiImportLine result, Map<String, List<String> > fieldSet) {
		result.setParent1(ungroupedId);
		return true;
	}
}
