/*
 * Static helpers that read and write rows through a QueryExecutor, each call built from a named
 * SQL file plus positional parameters whose order must match that file. User, domain, group and
 * link lookups key rows by a numeric hash from hashString alongside the raw value. syncGroups
 * matches the local group tree to remote rows by path, inserts missing groups, then links orphaned
 * children to their parents. getCategory fronts a control-list query with a lazily created static
 * cache that the size, string and clear methods also read. Methods that fetch their own executor
 * from DataSourceRegistry release its connection in finally; methods handed an executor leave
 * release to the caller.
 */
package unnamed;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;

public class DbHelper {
    private static final String TAG = "dbHelper";
    
    /**
     * Null until the first getCategory call, so the size, string and clear accessors each check
     * for null first.
     */
    private static CacheMap cache;
    /**
     * Raw comparator used only to sort bit positions highest first.
     */
    private static Comparator REVERSE_ORDER = Collections.reverseOrder();
    /**
     * Mask for the lowest bit while shifting in bitPositions.
     */
    private static long ONE_BIT = 1;
    
    /**
     * Matches on the hash of userName, the name itself and the caller's hashUserName, in that
     * order; returns USERID of the first row, or null when no row matches or the query fails, with
     * the failure logged rather than thrown.
     */
    public static Long findUserId(QueryExecutor q, String userName,  Long hashUserName) {
	Long id = null;
	
	try {
	    dbCall call = new dbCall("queryUsernameFromHashcode.sql");
	    call.add(hashString(userName));
	    call.add(userName);
	    call.add(hashUserName);
	    
	    ArrayList<dbRecord> r = q.queryRecords(call);
	    
	    if(r != null && r.size() > 0) {
		// Passing the still-null id as default keeps a missing column as null.
		id = r.get(0).getValue("USERID", id);
	    }
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findUsers", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findUsers", se);
	    }
	}

	return id;
    }
    
    /**
     * The whole hash list is bound as one parameter; returns null on SQLException, logged under
     * "findUsers".
     */
    public static ArrayList<dbRecord> findUsernameRecords(QueryExecutor q, List<Long> hashUserName) {
	ArrayList<dbRecord> records = null;
	
	try {
	    dbCall call = new dbCall("queryUsernamesFromHashcodes.sql");
	    call.add(hashUserName);
	    
	    records = q.queryRecords(call);
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findUsers", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findUsers", se);
	    }
	}

	return records;
    }    
    
    /**
     * The group object's fields serve as carriers: hits holds the node uid, peak the parent uid,
     * host the name, path the full path and duration the path hash; the returned map goes from
     * local uid to remote group id.
     */
    public static HashMap<Long, Long> syncGroups(QueryExecutor q) throws SQLException {
	HashMap<Long,Long> remoteMappings = new HashMap<Long,Long>();
	HashMap<String,StatterDataGroup> localMappings = new HashMap<String,StatterDataGroup>();
	ArrayList<Long> hashcodes = new ArrayList<Long>();
	
	//---- Load local groups
	List<PolicyKey> groupNodes = ListMatcher.getMembers(0L);
	
	for(PolicyKey node : groupNodes) {
	    StatterDataGroup g = new StatterDataGroup();
	    g.setHits(node.getUid());
	    g.setPeak(node.getParentUid());
	    g.setHost(node.getName());
	    g.setPath(ListMatcher.getFullPath(node.getUid()));
	    g.setDuration(DbHelper.hashString(g.getPath()));
	    
	    hashcodes.add(g.getDuration());
	    // Keyed by full path, so two nodes with the same path collapse into one entry and the
	    // later one wins.
	    localMappings.put(g.getPath(), g);
	}
	
	//---- Load the remote mappings. Link up as much as possible.
	ArrayList<dbRecord> remoteGroups = findGroupRecords(q, hashcodes);

	// When the lookup fails it returns null, so nothing is inserted and an empty map comes back.
	if(remoteGroups != null) {
	    for(dbRecord r : remoteGroups) {
		// Removing matched entries leaves exactly the groups not yet known remotely; UNIQUENAME is
		// compared against the full path.
		StatterDataGroup g = localMappings.remove(r.getValue("UNIQUENAME", ""));

		if(g != null) {
		    remoteMappings.put(g.getHits(), r.getValue("GROUPID", 0L));
		}
	    }
	    
	    //---- Insert the groups that are not known remotely yet
	    if(localMappings.isEmpty() == false) {
		// Groups whose parent has no remote id at insert time are stored with parent 0 and patched
		// afterwards, because HashMap iteration can reach a child before its parent.
		ArrayList<StatterDataGroup> children = new ArrayList<StatterDataGroup>(localMappings.size());
	    
		for(StatterDataGroup g : localMappings.values()) {
		    dbCall call = new dbCall("insertGroup.sql");

		    // For this pool, string parameters go as encoded byte arrays, with the encoding taken
		    // from getSchemaName.
		    if(q instanceof SqlServerConnectionPool) {
			call.setByteArrayEncoding(q.getSchemaName());
			call.sendStringAsEncodedByteArraySet(true);
		    }

		    call.add(g.getHost());
		    call.add(g.getPath());

		    // The parent may be a match from above or a group inserted earlier in this same loop.
		    if(remoteMappings.containsKey(g.getPeak())) {
			call.add(remoteMappings.get(g.getPeak()));
		    } else {
			call.add(0L);
			children.add(g);
		    }

		    call.add(g.getDuration());
		    dbRecord r = q.insertRecord(call);
		    long id = r.uniqueIdGet();
		    
		    // -1 means no generated key came back, so the group gets no mapping and its children
		    // cannot be linked to it.
		    if(id != -1L) {
			remoteMappings.put(g.getHits(), id);
			g.setId(id);
		    }
		}
		
		//---- Now link up the kiddos
		for(StatterDataGroup g : children) {
		    // Only children whose parent received a remote id in the insert pass are updated; the
		    // rest keep parent 0.
		    if(remoteMappings.containsKey(g.getPeak())) {
			dbCall call = new dbCall("updateGroup.sql");
			
			if(q instanceof SqlServerConnectionPool) {
			    call.setByteArrayEncoding(q.getSchemaName());
			    call.sendStringAsEncodedByteArraySet(true);
			}
			
			// Parent's remote id first, then the child's own new id.
			call.add(remoteMappings.get(g.getPeak()));
			call.add(g.getId());
			
			q.update(call);
		    }
		}
	    }
	}

	return remoteMappings;
    }

    /**
     * Returns null on SQLException, which syncGroups treats as "no remote groups".
     */
    private static ArrayList<dbRecord> findGroupRecords(QueryExecutor q, List<Long> hashPaths) {
	ArrayList<dbRecord> records = null;
	
	try {
	    dbCall call = new dbCall("queryGroupsFromHashcodes.sql");
	    call.add(hashPaths);
	    
	    records = q.queryRecords(call);
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findGroups", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findGroups", se);
	    }
	}

	return records;
    }    
    
    /**
     * Same pattern as findUserId: hash of domain, then the raw domain; DOMAINID of the first row,
     * or null.
     */
    public static Long findDomainId(QueryExecutor q, String domain,  int flags) {
	Long id = null;
	
	try {
	    dbCall call = new dbCall("queryDomainFromHashcode.sql");
	    call.add(hashString(domain));
	    call.add(domain);
	    
	    ArrayList<dbRecord> r = q.queryRecords(call);
	    
	    if(r != null && r.size() > 0) {
		id = r.get(0).getValue("DOMAINID", id);
	    }
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findDomains", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findDomains", se);
	    }
	}

	return id;
    }    
    
    public static ArrayList<dbRecord> findDomainRecords(QueryExecutor q, List<Long> hashDomains) {
	ArrayList<dbRecord> records = null;
	
	try {
	    dbCall call = new dbCall("queryDomainsFromHashcodes.sql");
	    call.add(hashDomains);
	    
	    records = q.queryRecords(call);
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findDomains", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findDomains", se);
	    }
	}

	return records;
    }
       
    /**
     * The link's computed hash is bound first, then record id, record type, subrecord id and
     * subrecord type.
     */
    public static Long findLinkId(QueryExecutor q, SummaryLink l) {
	Long id = null;
	
	try {
	    dbCall call = new dbCall("querySummaryLinkingFromHashcode.sql");
	    call.add(l.computeHashcode());
	
	    call.add(l.getRecordId());
	    call.add(l.getRecordType());
	    call.add(l.getSubrecordId());
	    call.add(l.getSubrecordType());
	    
	    ArrayList<dbRecord> r = q.queryRecords(call);
	    
	    if(r != null && r.size() > 0) {
		id = r.get(0).getValue("LINKID", id);
	    }
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady())
		logging.getInstance().perr(TAG,  "findLink", "ERROR:(" + se + ")");
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "findLink", se);
	    }
	}

	return id;
    }
    
    /**
     * Polynomial hash with multiplier 71, each character weighted by its 1-based position: after
     * two characters h is 71*c0 + 2*c1. Long overflow wraps silently. Remote rows are matched by
     * these values, so changing the formula or prefix breaks matching with stored hashes. A null
     * argument throws NullPointerException.
     */
    public static final Long hashString(String s) {
	long h = 0;

	//---- Strings shorter than 10 characters get a fixed prefix before hashing
	if(s.length() < 10) {
	    s = "asujdkslew" + s;
	}
	
	for (int i = 0; i < s.length(); i++) {
	    h = 71 * h + (i+1) * s.charAt(i);
	}
	
	return h;
    }    
    
    /**
     * Returns the category for a URI, or -1 when none is found or any error occurs; the -1 is
     * cached too, so a failed lookup is not retried until the entry leaves the cache or clearCache
     * runs.
     */
    public static int getCategory(String normalizedUri) {
	int r = -1;

	if (cache == null) {
	    cache = new CacheMap(0, 250000, 100000);
	}

	Integer i = cache.lookup(normalizedUri);
	
	if(i != null) {
	    r = i.intValue();
	} else {
	    QueryExecutor q = null;
	    
	    try {
		q = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
		
		dbCall call = new dbCall("queryHashcodesFromControlList.sql");
		// The control list is queried by the MD5 hex digest of the URI, not the URI itself.
		call.add(Md5Hash.getInstance().digestHex(normalizedUri));
		
		ArrayList<dbRecord> records = q.queryRecords(call);
		    
		if (records != null && records.size() > 0) {
		    r = records.get(0).getValue("CATEGORYINDEX", r).intValue();
		}
	    } catch(Exception e) {
		if(logging.getInstance().perrReady()) {
		    logging.getInstance().perr(TAG, "getFromCache", "ERROR: Getting category." + e);
		}
	    } finally {
		if(q != null) {
		    q.releaseConnection();
		}
	    }

	    cache.register(normalizedUri, r);
	}
	
	return r;
    }    
    
    /**
     * Returns 1-based positions of set bits, highest first: 10 (binary 1010) gives [4, 2]. The
     * loop runs only while test is positive, so a value with the sign bit set returns an empty
     * list.
     */
    private static ArrayList<Integer> bitPositions(long bits) {
	ArrayList<Integer> positions = new ArrayList<Integer>();   
	long test = bits;
	int i = 0;
	
	while(test > 0) {
	    if((test & ONE_BIT) > 0) {
		positions.add(i+1);		
	    }
	    
	    test = test >>> 1;
	    
	    i++;
	}
	
	Collections.sort(positions, REVERSE_ORDER);
	
	return positions;
    }
    
    /**
     * The SQL takes a list parameter, so the single id is wrapped in a one-element list; failures
     * are logged, not thrown, and finally still releases the connection after the early return.
     */
    public static void deleteSummaryTotalsFromLogs(long id) {
	QueryExecutor q = null;
	
	try {
	    q = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
	    
	    dbCall call = new dbCall("deleteSummaryTotalFromLogs.sql");
		    
	    ArrayList<Long> logidList = new ArrayList<Long>(1);
	    logidList.add(id);
	    call.add(logidList);
	    
	    q.update(call);
	} catch(Exception e) {
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "deleteSummaryTotalsFromLogs", e);
	    }
	    return;
	} finally {
	    if(q != null) {
		q.releaseConnection();
	    }
	}
    }

    /**
     * The v6 and v7 drops share one try, so a failure on the first skips the second; the load
     * table has its own try and is attempted regardless. Syntax errors whose text contains "does
     * not exist" are not logged.
     */
    public static boolean dropControlListTables() {
	final String METHOD = "dropControlListTables";
	boolean r = false;
	
	QueryExecutor q = null;
	
	try {
	    q = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
	    
	    dbCall call = new dbCall("dropControlList.sql");
	    q.execute(call);
	    
	    if(logging.getInstance().pminReady()) {
		logging.getInstance().pmin(TAG, METHOD, "dropped control list v6 table");
	    }
	    
            q.execute(new dbCall("dropControlListV7.sql"));

            if(logging.getInstance().pminReady()) {
                logging.getInstance().pmin(TAG, METHOD, "dropped control list v7 table");
            }
	} catch(SQLSyntaxErrorException se) {
	    if(se.toString().indexOf("does not exist") < 0) {
		if(logging.getInstance().perrReady()) {
		    logging.getInstance().perrStackTrace(TAG, METHOD, se);
		}	
	    }
	} catch(Exception e) {
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, METHOD, e);
	    }	
	} finally {
	    if(q != null) {
		q.releaseConnection();
	    }
	}	

	try {
	    // A fresh executor is needed because the first one was released in the finally above.
	    q = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
	    
	    dbCall call = new dbCall("dropControlListLoaded.sql");
	    q.execute(call);

	    if(logging.getInstance().pminReady()) {
		logging.getInstance().pmin(TAG, METHOD, "dropped load table");
	    }
	} catch(SQLSyntaxErrorException se) {
	    if(se.toString().indexOf("does not exist") < 0) {
		if(logging.getInstance().perrReady()) {
		    logging.getInstance().perrStackTrace(TAG, METHOD, se);
		}	
	    }
	} catch(Exception e) {
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, METHOD, e);
	    }	
	} finally {
	    if(q != null) {
		q.releaseConnection();
	    }
	}	
	
	return r;
    }    
    
    /**
     * Returns log ids present in the logs query but absent from the summary totals query, each
     * narrowed to int. On error it returns the list as built so far, which may be empty or only
     * partly filtered.
     */
    public static List<Integer> getMissingDashboardLogIds() {
	QueryExecutor q = null;
	
	List<Integer> logids = new ArrayList<Integer>();
	List<Integer> dashlogids = new ArrayList<Integer>();
	
	try {
	    q = DataSourceRegistry.getInstance().getDefaultConfig().getQueryExecutor();
	    dbCall call = new dbCall("queryLogIdsFromSummaryTotals.sql");
	    
	    ArrayList<dbRecord> dashRecords = q.queryRecords(call);
	    long id = -1;
	    
	    for(dbRecord d : dashRecords) {
		id = d.getValue("LOGID", -1L);
		
		if(id != -1) {
		    dashlogids.add((int) id);
		}
	    }

	    id = -1;
	    call = new dbCall("queryLogIdsFromLogs.sql");
	    ArrayList<dbRecord> logRecords = q.queryRecords(call);

	    for(dbRecord l : logRecords) {
		id = l.getValue("LOGID", -1L);
		
		if(id != -1) {
		    logids.add((int) id);
		}
	    }
	    
	    int dlid = -1;
	    
	    for(int o : dashlogids) {
		dlid = o;
		
		// The Integer cast selects remove(Object) rather than remove(int index); only the first
		// equal entry is removed.
		logids.remove((Integer) dlid);
	    }
	    
	} catch(SQLException se) {
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "getMissingDashboardData", se);
	    }	    
	} catch(Exception e) {
	    if(logging.getInstance().perrReady()) {
		logging.getInstance().perrStackTrace(TAG, "getMissingDashboardData", e);
	    }	    
	} finally {
	    if(q != null) {
		q.releaseConnection();
	    }
	}
	
	return logids;
    }
    
    /**
     * Everything counts as retryable except states 08S01 and 08003 when the default database type
     * is "mysql"; with that type a null state throws.
     */
    public static boolean isRetryableSqlState(String s) {
	boolean r = true;
	
	if(DataSourceRegistry.getInstance().getDefaultConfig().getDatabaseType().equals("mysql")) {
	    if(s.equals("08S01") || s.equals("08003")) {
		r = false;
	    }
	}
	
	return r;
    }
    
    /**
     * Follows the getNextException chain and returns the last link's state, even if null: a state
     * of "08001" chained to one of "08S01" yields "08S01".
     */
    public static String getSqlState(SQLException se) {
	//---- Pull up the actual SQL state
	String s = se.getSQLState();

	SQLException sCurrent = se;
	SQLException sNext = sCurrent.getNextException();
	
	while(sNext != null && sNext instanceof SQLException) {
	    sCurrent = sNext;
	    s = sCurrent.getSQLState();

	    sNext = sCurrent.getNextException();
	}
	
	return s;
    }
    
    public static long getCacheSize() {
	long s = 0;
	
	if(cache != null) {
	    s = cache.size();
	}
	
	return s;
    }
    
    public static String getCacheString() {
	String s = "null";
	
	if(cache != null) {
	    s = cache.toString();
	}
	
	return s;
    }    
    
    public static void clearCache() {
	if(cache != null) {
	    cache.clear();
	}
    }
}
