package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Manager class to maintain a list of sets of search terms that should be
 * blocked on the proxy. It has not been optimized for large datasets.
 */
public class BlockSearchTermsManager {

	/**
	 * Tag passed to every log call from this class.
	 */
	private static String logSource = "BlockSearchTermsManager";
	/**
	 * Dynamically determined on startup.
	 */
	private String dbPath = utilProductPaths.createDbPath("blockedSearchTerms.xml");
	/**
	 * Stored by {@link String#toLowerCase()}.
	 */
	private ArrayList<HashSet<String>> blockedTermSets = new ArrayList<HashSet<String>>();
	private boolean enabled = true;
	/**
	 * Used internally by this class to protect itself when updating or reading
	 * through list.
	 */
	private final PermitSemaphore lock = new PermitSemaphore(10);
	/**
	 * Standard singleton instance variable
	 */
	private static final BlockSearchTermsManager INSTANCE = new BlockSearchTermsManager();

	/**
	 * Get singleton instance. Does not affect initialization of this class.
	 *
	 * @return singleton instance of this class.
	 */
	public static BlockSearchTermsManager getInstance() {
		return INSTANCE;
	}

	private BlockSearchTermsManager() {
		loadBlockTerms();
	}

	/**
	 * Parse XML document and load sets of blocked terms.
	 *
	 * @return <code>true</code> on success.
	 */
	public final boolean loadBlockTerms() {
		final String methodName = "loadBlockTerms";
		if (new File(this.dbPath).exists()) {
			final ResponseParser rp = new ResponseParser(this.dbPath);
			if (!rp.parse()) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(logSource, methodName, "ERROR: Unable to parse throttle policies xml file (" + this.dbPath + ").");
				}
				return false;
			}
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logSource, methodName, "OK: Parsed blocked search terms xml file (" + this.dbPath + ").");
			}

			// Both the clear and the refill happen under the permit, so readers see no half-built
			// list from this method. The permit is not released if an entry throws.
			this.lock.acquireUninterruptibly();
			this.blockedTermSets.clear();

			// The parser returns mixed entries: sets of terms and
			// "key=value" strings.
			HashSet hs;
			for (final Object obj : rp.getEntries()) {
				if (obj instanceof HashSet) {
					hs = (HashSet) obj;
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(logSource, "loadDefinitions", "Adding search terms (" + hs + ")");
					}
					this.blockedTermSets.add(hs);
				} else if (obj instanceof String) {
					final String tmpString = (String) obj;
					final String[] xmlObject = tmpString.split("=");
					// Only an exact "enabled=<value>" entry changes the flag; anything but "true"
					// (ignoring case) turns blocking off.
					if (xmlObject.length == 2 && xmlObject[0].equalsIgnoreCase("enabled")) {
						this.enabled = Boolean.valueOf(xmlObject[1]);
					}
				} else if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(logSource, methodName, "WARNING: Found incorrect object class(" + obj.getClass().getName() + ")");
				}
			}
			this.lock.release();
			return true;
		}
		return false;
	}

	/**
	 * Add a new set of terms to block. Ignore blank entires.
	 *
	 * @param newTerms set of terms to block if any subset is matched.
	 * @return String representation of given <code>newTerms</code>.
	 */
	public String addBlockedTerms(final HashSet<String> newTerms) {
		// Terms are lower-cased before matching, so "Foo" and "foo" count as one term.
		final HashSet<String> tmp = new HashSet<String>();
		for (String s : newTerms) {
			tmp.add(s.toLowerCase());
		}

		if (tmp.isEmpty()) {
			throw new IllegalArgumentException("ERROR: No entries submitted");
		}
		// A new set is rejected if an existing set is fully contained in it; the error message is
		// the existing set as a JSON array.
		final HashSet existingSet = findMatchingSet(tmp);
		if (existingSet == null) {
			this.lock.acquireUninterruptibly();
			this.blockedTermSets.add(tmp);
			this.lock.release();
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logSource, "addBlockedTerm", "Addedd blocked search terms (" + tmp + ").");
			}
			// This array is built but the return value is the set's toString.
			final JSONArray jArray = new JSONArray();
			for (String s : tmp) {
				jArray.put(s);
			}
			return tmp.toString();
		} else {
			final JSONArray array = new JSONArray();
			for (String s : (HashSet<String>) existingSet) {
				array.put(s);
			}
			throw new IllegalArgumentException(array.toString());
		}
	}

	/**
	 * Remove all blocked terms.
	 */
	public void clear() {
		this.lock.acquireUninterruptibly();
		this.blockedTermSets.clear();
		this.lock.release();
	}

	/**
	 * Remove the first existing set whose terms are all contained in the given
	 * terms.
	 *
	 * @param termsToRemove terms to remove.
	 */
	public void removeBlockedTerms(final HashSet<String> termsToRemove) {
		final HashSet<String> tmp = new HashSet<String>();
		for (String s : termsToRemove) {
			tmp.add(s.toLowerCase());
		}

		if (tmp.isEmpty()) {
			throw new IllegalArgumentException("ERROR: No entries submitted");
		}
		// Removes the first stored set fully contained in the given terms, not only an exact
		// match. No match is silently ignored.
		final HashSet existingSet = findMatchingSet(tmp);
		if (existingSet != null) {
			this.lock.acquireUninterruptibly();
			this.blockedTermSets.remove(existingSet);
			this.lock.release();
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logSource, "removeBlockedTerm", "Removed blocked search terms (" + existingSet + ").");
			}
		}
	}

	/**
	 * Check if the given set of terms matches any existing set. Honor
	 * {@link #enabled} flag.
	 *
	 * @param searchTerms Given set of terms to be matched.
	 * @return <code>true</code> if a matching entry was found while honoring
	 * {@link #enabled}.
	 */
	public boolean isBlocked(final Set<String> searchTerms) {
		// When disabled nothing is blocked, whatever the stored sets.
		return (this.enabled ? (findMatchingSet(searchTerms) != null) : false);
	}

	/**
	 * Check if the given set of terms matches any existing set.
	 *
	 * @param searchTerms set of terms to match.
	 * @return Valid HashSet if a matching entry was found.
	 */
	private HashSet<String> findMatchingSet(final Set<String> searchTerms) {
		HashSet matchingSet = null;
		// An empty query never matches, and an empty stored set never matches since removeAll then
		// returns false.
		if (!searchTerms.isEmpty()) {
			final HashSet<String> difference = new HashSet(100);
			this.lock.acquireUninterruptibly(1);
			for (final HashSet hs : this.blockedTermSets) {
				difference.addAll(hs);
				// If there are items to be removed and nothing left, every
				// term of this set is contained in searchTerms.
				// NOTE: The searchTerms only needs to contain one set, so this
				// is not an exact match.
				if (difference.removeAll(searchTerms) && difference.isEmpty()) {
					matchingSet = hs;
					break;
				}
				difference.clear();
			}
			this.lock.release(1);
		}
		return matchingSet;
	}

	/**
	 * Write sets of blocked terms to persistant disk storage.
	 *
	 * @return <code>true</code> on success
	 */
	public boolean saveToDisk() {
		final String methodName = "toDisk";
		boolean returnValue = false;
		PrintWriter pw = null;
		try {
			// The permit is taken inside the try, so the finally release is always balanced. The
			// file is overwritten in place.
			this.lock.acquireUninterruptibly(1);
			final File db = new File(this.dbPath);
			final FileOutputStream os = new FileOutputStream(db);
			pw = new PrintWriter(os, true);

			pw.println("<top>");
			pw.println("\t<command>");
			pw.println(XmlCommandBuilder.buildXmlObject("enabled=" + this.enabled, "\t\t"));
			pw.println("\t</command>");

			for (final HashSet hs : this.blockedTermSets) {
				pw.println("\t<command>");
				pw.println(XmlCommandBuilder.buildXmlObject(hs, "\t"));
				pw.println("\t</command>");
			}

			pw.println("</top>");
			returnValue = true;

		} catch (IOException ex) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logSource, methodName, "ERROR: Unable to write the blocked search terms file \"" + this.dbPath + "\". (" + ex + ")");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logSource, methodName, ex);
			}
			returnValue = false;
		} finally {
			this.lock.release(1);
			if (pw != null) {
				pw.close();
			}
		}
		return returnValue;
	}

	/**
	 * Get total number of blocked search term sets.
	 *
	 * @return a size greater or equal to zero.
	 */
	public int count() {
		// Read without the permit, so the size may be momentarily stale during an update.
		return blockedTermSets.size();
	}

	/**
	 * Get enabled property.
	 *
	 * @return {@link #enabled}.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Set {@link #enabled} flag.
	 *
	 * @param newFlag new setting for {@link #enabled} flag.
	 */
	public void setEnabled(final boolean newFlag) {
		this.enabled = newFlag;
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logSource, "setEnabledFlag", "Updating block search terms to " + (this.enabled ? "ENABLED" : "DISABLED"));
		}
	}

	/**
	 * Get filepath for persistant storage to disk.
	 *
	 * @return {@link #dbPath}.
	 */
	public String getDbPath() {
		return this.dbPath;
	}

	/**
	 * Modify filepath for persistant storage to disk.
	 *
	 * @param path filepath for persistant storage to disk.
	 */
	public void setDbPath(final String path) {
		this.dbPath = path;
	}

	/**
	 * Transform all items to a JSONArray (two dimentional).
	 *
	 * @return JSONArray filled with set of search terms.
	 * @throws JSONException
	 */
	public JSONArray toJson() throws JSONException {
		final JSONArray jArray = new JSONArray();
		this.lock.acquireUninterruptibly(1);
		for (final HashSet hs : this.blockedTermSets) {
			final JSONArray hsArray = new JSONArray();
			for (final Object text : hs) {
				hsArray.put((String) text);
			}
			jArray.put(hsArray);
		}
		this.lock.release(1);
		return jArray;
	}
}
