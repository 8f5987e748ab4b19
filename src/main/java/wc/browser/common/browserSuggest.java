/*
 * Answers suggestion requests for ids by reading the typed text and a limit from the CGI
 * parameters, collecting matching entries from ListMatcher and returning their display strings as
 * a list. An entry is shown with its full name when that name is known and by name alone when it
 * is not. Debug logging records the request on the way in and the result count on the way out,
 * when debug output is enabled.
 */
package wc.browser.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DateFormatter2;
import unnamed.GaiFields;
import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.WebApplication;

import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;

/**
 * Handles requests for submitting search fields for client-side suggestions.
 * 
 */
public class browserSuggest {
	private static final String CURRENT_CLASS_NAME = "browserSuggest";

	/**
	 * Handles the user search request of ids. Returns list of ids corresponding
	 * to users matching what has so far been typed.
	 * 
	 */
	public static Object suggestIds(WebApplication context) {
		List<String> retval = new ArrayList<String>();

		String typedId = context.cgiParser.getParameter("typedId");
		int limit = DateFormatter2.parseInt(10, context.cgiParser.getParameter("limit"));

		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME,
					"suggestIds",
					"Typed in ID (" + typedId + ") with limit of (" + limit
							+ ")");
		}

		if (typedId.equals("EMPTY")) {
			// none was selected; return nothing
		} else {
			gaiFieldData f = GaiFields.getInstance().getField("Fullname");
			// The Fullname field default, or - when that field is absent, marks a full name that
			// is not known yet, so such entries are shown by name alone.
			String unknownYet = null;
			if (f != null)
				unknownYet = f.fieldDefaultGet();
			else
				unknownYet = "-";

			boolean matchAny = true;
			Iterator<PolicyKey> iter = ListMatcher.findEntriesByName(matchAny,
					null, typedId).iterator();
			PolicyKey key;
			for (int i = 0; iter.hasNext(); i++) {
				key = iter.next();
				if (key.getFullname().startsWith(typedId)) {
					retval.add(key.describeFor(key.getName()));
				} else if (!key.getFullname().equals(unknownYet)) {
					retval.add(key.getName() + " (" + key.getFullname() + ")");
				} else {
					retval.add(key.getName());
				}
				// The check runs after the entry is added, so with limit 10 the loop stops once
				// the entry at i = 11 is added, returning up to 12 entries.
				if (i > limit)
					break;
			}
		}

		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(CURRENT_CLASS_NAME,
					"suggestIds",
					"Returning (" + retval.size() + ") elements");
		}

		return retval;
	}
}
