/*
 * Builds the group path from the first value of each configured field, in list order, so fields
 * ["company","department"] give two levels. If any field is missing or empty, the parents are
 * cleared, parent1 is set to null and the method returns false. AdImportOperation then drops the
 * user unless ungrouped import is on.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class FieldsComparator implements ImportMatcher {
	private static final String logTag = "adImportComparatorFields";
	private List<String> fieldNames;

	public FieldsComparator(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}

	@Override
	public final boolean applyImport(GaiImportLine result, Map<String, List<String>> fieldSet) {
		for (String fieldName : fieldNames) {
			List<String> fieldValues = fieldSet.get(fieldName);

			// fall back to the lower-case field name
			if (fieldValues == null) {
				// A field name not found as given is retried in lower case, so "Department" can
				// match a "department" key.
				fieldValues = fieldSet.get(fieldName.toLowerCase());
			}

			if (fieldValues != null && !fieldValues.isEmpty()) {
				result.addGroup(fieldValues.get(0));
			} else {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(logTag, "check",
							"WARNING: " + fieldSet.get(adManager.getInstance().accountGet()) + " does not contain field ("
									+ fieldName + "). " + fieldSet.keySet());
				}

				// the user does not have the specified field set and should be
				// skipped.
				result.clearParents();
				result.setParent1(null);
				return false;
			}
		}

		return true;
	}
}
