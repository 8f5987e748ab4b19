package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Looks at the UserRecord and adds each key to a list.
 * Used to determine what fields are available in the results.
 *
 */
public class ResultFieldListing implements ResultHandler {
	@SuppressWarnings("unused")
	private static final String logTag = "adResultFieldListing";
		
	private String label;
	private Set<String> keys;

	public ResultFieldListing() {
		keys = new TreeSet<String>();
	}

	@Override
	public void accept(Map<String, List<String> > fieldSet) {
		keys.addAll(fieldSet.keySet());
	}

	public final ArrayList<String> getKeyList() {
		return new ArrayList<String>(keys);
	}

	public final Set<String> getKeys() {
		// Returns the live set, unlike getKeyList, which returns a copy.
		return keys;
	}
}
