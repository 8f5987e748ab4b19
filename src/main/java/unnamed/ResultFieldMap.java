/*
 * Stores each record under the first value of its distinguishedName field. A later record with the
 * same DN replaces the earlier one.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Maps user DN to full User Record
 *
 */
public class ResultFieldMap implements ResultHandler {
	@SuppressWarnings("unused")
	private static final String logTag = "adResultFieldMap";
	
	private Map<String, Map<String, List<String>>> recordsByDn;

	public ResultFieldMap() {
		recordsByDn = new HashMap<String, Map<String, List<String>>>();
	}

	@Override
	public void accept(Map<String, List<String>> result) {
		// The record map itself is stored, so changes made to it later show up here.
		recordsByDn.put(result.get("distinguishedName").get(0), result);
	}

	public final Map<String, Map<String, List<String>>> getRecordsByDn() {
		return recordsByDn;
	}
}
