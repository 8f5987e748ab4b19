/*
 * Holds user accounts in one shared, synchronized map keyed by username, owned by the single
 * instance created when the class loads. The static initializer fills that map from the XML
 * accounts file when the file exists. Otherwise it reads the older config file, ensures the admin
 * and report_viewer accounts exist, and queues a save. Each add or remove method updates the map
 * first and then queues an AccessAccountsSaveJob, so the file is written by the job queue rather
 * than inside these methods. authenticate2 checks accounts with no stored password through
 * adManager, and all others by decrypting the stored password and comparing it with the one given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.ad.adManager;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class AccountManager
{
    /**
     * Passed as the source name in each log message this class writes.
     */
    private final static String managerName = "browserUserAccountManager";

    private final Map<String, browserUserAccountData> accounts;
    
    /**
     * Must stay above the static block: static initializers run in textual order, so moving it
     * below would leave instance null when the block calls loadAccounts.
     */
    private static final AccountManager instance = new AccountManager();

    static
    {
	// Resolves accessAccounts.xml under the product database path; whether that file exists
	// decides between the XML load and the conversion from the old format.
	String path = utilProductPaths.createDbPath(getAccountsFileName());
	if (FileUtils.fileExists(path))
	{
	    // loadAccounts also creates the default accounts before adding those read from the file.
	    instance.loadAccounts(path);
	}
	else
	{
	    if (logging.getInstance().perrReady())
	    {
		logging.getInstance().perr(managerName, "constructor", "ERROR: Accounts file (" + path + ") does not exist. Recreate from old format");
	    }

	    // loadOldFormat puts nothing in the map itself; it only calls AccessAccountsReader and
	    // logs the current profile.
	    instance.loadOldFormat(utilProductPaths.createDbPath("accessAccounts.cfg"));

	    //always initialize accounts
	    instance.initializeDefaults();

	    // createDefaultAccounts already queues a save for each account it adds; this call queues
	    // one more, so a save is queued even when both defaults already existed.
	    instance.saveAccounts();
	}
    }

    public static AccountManager getInstance(){ return instance; }

    //***********************************************************
    private AccountManager()
    {
	// The wrapper makes each single get, put or remove atomic; iteration over its views is
	// synchronized only if the caller locks the map.
	accounts = Collections.synchronizedMap(new HashMap<String, browserUserAccountData>());
    }

    //***********************************************************
    public void addAccount(browserUserAccountData user)
    {
	String mname = "addUserAccount1";

	// Keyed by the account's own username, so an existing account with that name is replaced, not
	// duplicated.
	accounts.put(user.usernameGet(), user);

 	if (logging.getInstance().pminReady())
 	{
	    logging.getInstance().pmin(managerName,  mname, "adding username(" + user.usernameGet() + ")");
	}

	saveAccounts();
    }

    //***********************************************************
    public void addAccountWithDefaults(int index, String username, String password, browserReportDetailsData reportDetailsData, browserChartDetailsData chartDetailsData)
    {
	// Fills placeholders: the "NO AD" group, "Full Name", the Defaults summary value, an "unknown"
	// drill location and -1 for both intervals and top entries.
	addAccountWithDetails(index, username, "NO AD", password, "Full Name", Defaults.defaultValue, "unknown", -1, -1, reportDetailsData, chartDetailsData);
    }

    //***********************************************************
    public void addAccountWithDetails(int index, String username, String ADGroup, String password, String fullname, String summaryReportAlternative, String defaultDrillLocation,
				      int defaultIntervals, int defaultTopEntries, browserReportDetailsData reportDetailsData, browserChartDetailsData chartDetailsData)
    {
	String mname = "addUserAccount3";

	// The password is encrypted from password.getBytes(), which uses the platform default charset;
	// authenticate2 rebuilds it with new String on that same default, so the round trip matches. A
	// null password throws here.
	accounts.put(username, new browserUserAccountData(index, ADGroup, username, CipherUtil.getInstance().encrypt(password.getBytes()), fullname, summaryReportAlternative, defaultDrillLocation, 
							  defaultIntervals, defaultTopEntries, reportDetailsData, chartDetailsData));

 	if (logging.getInstance().pminReady())
 	{
	    logging.getInstance().pmin(managerName,  mname, "adding username(" + username + ")");
	}

	saveAccounts();
    }
    
    //***********************************************************
    public void createDefaultAccounts()
    {
	//always ensure that admin and report_viewer exist as the lowest form of resort

	if (accounts.get("admin") == null)
	{
	    // Created only when missing, so an admin already in the map keeps its settings.
	    addAccountWithDetails(0, "admin", "NO AD", "password", "Administrator", Defaults.defaultValue, "C:\\TEMP", -1, -1, new browserReportDetailsData(), new browserChartDetailsData());

	    // Fetched back from the map because addAccountWithDetails builds the object internally;
	    // the group and report type below are set after that method has already queued its save.
	    browserUserAccountData user = getAccount("admin");

	    //always in group 1
	    user.allowedGaiGet().groupAdd("1");

	    //default to interactive
	    user.reportDetailsGet().reportTypeSet(CategoryConstants.getInteractiveMode());
	}
	
	// report_viewer gets only the values passed to addAccountWithDetails, with no group added and
	// no report type change.
	if (accounts.get("report_viewer") == null)
	{
	    addAccountWithDetails(1, "report_viewer", "NO AD", "password", "Report Viewer", Defaults.defaultValue, "C:\\TEMP", -1, -1, new browserReportDetailsData(), new browserChartDetailsData());
	}
    }

    //***********************************************************
    public browserUserAccountData getAccount(String username)
    {
	// Returns null when no account has that username.
	return accounts.get(username);
    }
    
    //***********************************************************
    public browserUserAccountData accountGet(String username)
    {
        // Same lookup as getAccount.
        return getAccount(username);
    }

    public void removeAccount(String username)
    {
	// A save is queued even when the username was not present.
	accounts.remove(username);

	saveAccounts();
    }

    //***********************************************************
    public boolean isEmpty() { return accounts.isEmpty(); }

    //***********************************************************
    public Iterator<Map.Entry<String,browserUserAccountData>> accountEntries()
    {
	// Walks the live map; calling remove on this iterator deletes the account without queuing a
	// save.
	return accounts.entrySet().iterator();
    }

    //***********************************************************
    public Iterator<Map.Entry<String,browserUserAccountData>> getAccountIterator()
    {
        return accountEntries();
    }

    public Collection<browserUserAccountData> getAllAccounts()
    {
	// A view backed by the map, not a copy, so later adds and removes show through it.
	return accounts.values();
    }

    //***********************************************************
    public browserUserAccountData authenticate2(String username, String password)
    {
	browserUserAccountData user = null;

	boolean isSuccess = false;
	
	// The assignment inside the condition fetches the account once. A stored password of null
	// sends the check to adManager, and an unknown username fails both branches.
	if ((user = accounts.get(username)) != null && user.passwordGet() == null)
	{
	    isSuccess = adManager.getInstance().authenticate(username, password);
	}
	else if (user != null && password.equals(new String(CipherUtil.getInstance().decrypt(user.passwordGet()))))
	{
	    // Reached only when the decrypted stored password equals the given one exactly, case
	    // included.
	    isSuccess = true;
	}

	if (! isSuccess)
	{
	    // Any failure, including a rejected adManager check for an existing account, returns null
	    // instead of the account.
	    user = null;
	}

	return user;
    }

    //***********************************************************
    public void loadAccounts(String filename)
    {
	String mname = "load";

	if (logging.getInstance().pminReady())
	    logging.getInstance().pmin(managerName, mname, "Loading access accounts from file(" + filename + ")");
	
	// Parsing finishes before the map is cleared, so the current accounts stay in place while the
	// file is read.
	BrowserUserAccountXmlReader reader = new BrowserUserAccountXmlReader(filename);

	reader.parseData();

	//finished initializing reader
	//populate accounts into manager
	
	accounts.clear();

	//always ensure admin/reporter exist!
	createDefaultAccounts();
	
	// Defaults were added just above, so a file entry with the same username, such as an admin
	// with its own password, replaces the default. Each default added there also queued a save
	// while the file accounts were not yet in the map.
	Iterator<browserUserAccountData> iterator = reader.getAccounts().iterator();
	while (iterator.hasNext())
	{
	    browserUserAccountData accessAccount = iterator.next();
	    
	    if (logging.getInstance().pmedReady())
	    {
		logging.getInstance().pmed(managerName, mname, "loading username(" + accessAccount.usernameGet() + ")");
	    }
	    
	    accounts.put(accessAccount.usernameGet(), accessAccount);
	}

 	if (logging.getInstance().pminReady())
 	{
	    // Logs the account count and each account's profile text once loading is done.
	    logging.getInstance().pmin(managerName,  mname, toProfileString() + ")");
	}
    }

    //***********************************************************
    public void loadOldFormat(String filename)
    {
	String mname = "loadOldFormat";
	
	AccessAccountsReader.loadAccessAccounts(filename);
	
	if (logging.getInstance().pminReady())
	{
	    logging.getInstance().pmin(managerName,  mname, "OLD.." + toProfileString() + ")");
	}
    }

    //***********************************************************
    public void saveAccounts()
    {
	// Each call builds a new job, so several quick changes queue several saves; what gets written
	// is decided inside AccessAccountsSaveJob.
	AccessAccountsSaveJob job = new AccessAccountsSaveJob();
	jobQueue.getInstance().enqueue(job, true);
    }

    //***********************************************************
    public int getCount()
    {
	return accounts.size();
    }

    //***********************************************************
    public void initializeDefaults()
    {
	//always initialize accounts
 	createDefaultAccounts();
    }

    //***********************************************************
    public browserUserAccountData getAccountByFullname(String matchFullname)
    {
	// Linear scan in HashMap order, which is unspecified, so if two accounts share a full name
	// either may be returned; null when none matches.
	browserUserAccountData accessAccountRC = null;

	Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	while (iterator.hasNext())
	{
	    browserUserAccountData accessAccount = iterator.next();

	    // The match ignores case: "administrator" finds the default admin whose full name is
	    // "Administrator".
	    if (accessAccount.fullnameGet().equalsIgnoreCase(matchFullname))
	    {
		accessAccountRC = accessAccount;
		break;
	    }
	}

	return accessAccountRC;
    }

    //***********************************************************
    public Iterator<String> getUsernames()
    {
	// Builds a fresh list, so the returned iterator is a snapshot that later map changes do not
	// affect. An empty map logs a warning and yields an empty iterator.
	ArrayList<String> al = new ArrayList<String>();
	if (isEmpty())
	{
	    if (logging.getInstance().pminReady())
		logging.getInstance().pmin(managerName, "getAllUsernames", "WARNING: there are no usernames defined for access accounts.");
	}
	else
	{
	    browserUserAccountData accessAccount = null;
	    Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	    while (iterator.hasNext())
	    {
		accessAccount = iterator.next();
		al.add(accessAccount.usernameGet());
	    }
	}

	return al.iterator();
    }
    
    //***********************************************************
    public ArrayList<String> getAdminUsernames()
    {
	// Unlike the other two name lookups, this returns the list itself; accounts are kept only when
	// isAdmin is true.
	ArrayList<String> al = new ArrayList<String>();
	if (isEmpty())
	{
	    if (logging.getInstance().pminReady())
		logging.getInstance().pmin(managerName, "getAdminUsernames", "WARNING: there are no usernames defined for access accounts.");
	}
	else
	{
	    browserUserAccountData accessAccount = null;
	    Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	    while (iterator.hasNext())
	    {
		accessAccount = iterator.next();
		if (accessAccount.isAdmin())
		{
		    al.add(accessAccount.usernameGet());
		}
	    }
	}
	
	return al;
    }
    
    //***********************************************************
    public Iterator<String> getOperatorUsernames()
    {
	// Same snapshot approach, keeping only accounts whose isOperator is true.
	ArrayList<String> al = new ArrayList<String>();
	if (isEmpty())
	{
	    if (logging.getInstance().pminReady())
		logging.getInstance().pmin(managerName, "getOperUsernames", "WARNING: there are no usernames defined for access accounts.");
	}
	else
	{
	    browserUserAccountData accessAccount = null;
	    Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	    while (iterator.hasNext())
	    {
		accessAccount = iterator.next();
		if (accessAccount.isOperator())
		{
		    al.add(accessAccount.usernameGet());
		}
	    }
	}

	return al.iterator();
    }

    //***********************************************************
    @Override
    public String toString()
    {
	String mname = "toString";
	
	// Joins each account's own toString text between the start and stop banner lines.
	StringBuffer buff = new StringBuffer();

	buff.append("\n");
	buff.append(" Account Start ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");

	Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	while (iterator.hasNext())
	{
	    browserUserAccountData accessAccount = iterator.next();
	    buff.append(accessAccount);
	}

	buff.append("\n Account Stop ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");

	return buff.toString();
    }

    //***********************************************************
    public StringBuffer toProfileString()
    {
	StringBuffer buff = new StringBuffer();

	// The header shows the count, e.g. "access accounts(2)" when only the two defaults exist,
	// followed by each account's toProfiler text.
	buff.append("access accounts(").append(getCount()).append(")").append("\n");

	Iterator<browserUserAccountData> iterator = accounts.values().iterator();
	while (iterator.hasNext())
	{
	    browserUserAccountData accessAccount = iterator.next();
	    buff.append(accessAccount.toProfiler());
	}

	return buff;
    }
 
    //***********************************************************
    public static String getAccountsFileName()
    {
	// Combined with the database path in the static block to locate the accounts file.
	return "accessAccounts.xml";
    }
}
