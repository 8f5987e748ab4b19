package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Attempts are kept in a TreeMap keyed by login. A repeated login replaces its earlier password,
 * attemptCount counts distinct logins, and output follows login order. A null login throws from
 * the TreeMap.
 */
public final class LoginAttemptData
{
	private static final String componentName = "browserLoginAbuseData";

	private TreeMap attempts = null;

	public LoginAttemptData()
	{
		attempts = new TreeMap();

	} // END: LoginAttemptData() ----------------------------------------

	public void addAttempt(
		String login,
		String password
		)
	{
		attempts.put(login, password);

	} // END: addAttempt() ----------------------------------------

	public int attemptCount()
	{
		return(attempts.size());

	} // END: attemptCount() ------------------------------------------------

	@Override
	public String toString()
	{
		return(formatAttempts(false));

	} // END: toString() ----------------------------------------------------

	public String formatAttempts(boolean stuff)
	{
		StringBuffer data = new StringBuffer();

		if(stuff) {
			Map.Entry attempt = null;
			data.append("\n");
			data.append("--[ Login Attempts: ").append(attempts.size()).append(" ]");
			data.append("\n");
			for(Iterator iter = attempts.entrySet().iterator(); iter.hasNext(); ) {
				attempt = (Map.Entry)(iter.next());

				// The last entry gets "`" instead of "+" to close the tree drawing.
				if(iter.hasNext()) {
					data.append("  +");
				} else {
					data.append("  `");
				}

				data.append("--[ Login: ").append(attempt.getKey()).append(" ]-");
				data.append("[ Password: ").append(attempt.getValue()).append(" ]");
				data.append("\n");
			}

		} else {
			data.append("Login Attempts: ").append(attempts.size());
		}

		return(data.toString());

	} // END: formatAttempts() ----------------------------------------------

}
