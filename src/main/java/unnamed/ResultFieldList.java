package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 
 *	Adds all of the values for the selected key to a list
 */
public class ResultFieldList implements ResultHandler {
	@SuppressWarnings("unused")
	private static final String logTag = "adResultFieldList";
	
	private String fieldName;
	private List<String> values;
	
	public ResultFieldList(String fieldName) {
		this.fieldName = fieldName;
		values = new ArrayList<String>(); 
		
	}

	@Override
	public void accept(Map<String, List<String>> result) {
		List<String> fieldVals = result.get(fieldName);
		if (fieldVals != null) {
			values.addAll(fieldVals);
		}
	}
	
	public final List<String> getValues() {
		return values;
	}
	
	/**
	 * @return the distinct values as a sorted list
	 */
	public final List<String> getSortedValues() {
		// A TreeSet removes duplicates and sorts in natural string order, e.g. [b, a, b] becomes
		// [a, b].
		TreeSet<String> theSet = new TreeSet<String>(values);
		return new ArrayList<String>(theSet);
	}
}
