package unnamed;

import java.util.List;
import java.util.Map;

/**
 * 
 *	A general handler for directory results.
 *	Allows each result to be treated as a field map
 *	(Field --> Value List)
 *
 */

public interface ResultHandler {
	
	/**
	 * Accepts a map of field names to field values
	 * @param result a field map which corresponds to a 
	 * single result.
	 */
	public void accept( Map<String, List<String> > result );
	
}
