/*
 * Keeps a single process-wide registry of database configurations, keyed by alias, and mirrors it
 * to a config file. The instance is built eagerly and loads that file at once. After that, every
 * add or remove rewrites the whole file from the in-memory map. The map is a TreeMap, so both
 * lookups and the saved file follow alias order.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class DbManager {
	private static final String	logModule	= "dbManager";
	/**
	 * Created when the class loads, so the file is read before the first caller can reach the
	 * registry.
	 */
	private static DbManager	instance	= new DbManager();

	private String			configPath	= null;
	private Map<String, DbConfig>	dbs			= new TreeMap<String, DbConfig>();

	private DbManager() {
		configPath = utilProductPaths.createDbPath("dbs.cfg");
		reload();
	}

	public final static DbManager getInstance() {
		return instance;
	}

	/**
	 * Parses the file before clearing the map. When two entries share an alias, the later one
	 * replaces the earlier.
	 */
	public final void reload() {
		DbReader r = new DbReader(configPath);
		r.parseData();
		dbs.clear();
		for (DbConfig q : r.getDbObjects()) {
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logModule, "loadDbs", "Loading ...\n" + q.toString());
			dbs.put(q.getAlias(), q);
		}
	}

	public final boolean addDb(DbConfig db) {
		String alias = db.getAlias();
		// An alias that is null, empty or "null" in any case becomes "un-aliased", so all such
		// configs share one slot and each overwrites the last.
		if (alias == null || alias.equals("") || alias.equalsIgnoreCase("null")) {
			alias = "un-aliased";
			db.setAlias(alias);
		}

		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logModule, "addDb", "Adding db(" + alias + "), schema(" + db.getSchema() + ")");

		dbs.put(alias, db);
		saveToDisk();
		// Returns true even when saveToDisk fails to write the file.
		return (true);
	}

	public final void removeDb(DbConfig db) {
		removeDb(db.getAlias());
	}

	public final void removeDb(String alias) {
		// A null alias changes nothing and skips the save.
		if (alias != null) {
			dbs.remove(alias);
			saveToDisk();
		}
	}

	public final DbConfig getDb(String alias) {
		DbConfig ret = null;
		if (alias != null) {
			ret = dbs.get(alias);
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(logModule, "getDb", "Getting (" + alias + ") as:\n" + (ret != null ? ret.toString() : "DOES NOT EXIST!"));
			if (ret != null)
				ret.isConnected();
		}
		return (ret);
	}

	public final boolean saveToDisk() {
		boolean ret = false;
		DbConfig t = null;
		StringBuffer output = new StringBuffer();
		output.append("<TOP>\n");
		// Writes every config's XML inside a single TOP element, in alias order.
		for (Iterator<DbConfig> it = dbs.values().iterator(); it.hasNext();) {
			t = it.next();
			output.append(t.toXmlConfig());
		}
		output.append("</TOP>\n");
		FileUtils fu = new FileUtils();
		ret = fu.putFileBuffer(configPath, output, true);
		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(logModule, "toDisk", "Updated \"" + configPath + "\".");
		return (ret);
	}

	public final int size() {
		return (dbs.size());
	}
}
