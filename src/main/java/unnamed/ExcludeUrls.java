package unnamed;

import java.util.ArrayList;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ExcludeUrls {
    private static final String logTag = "cfsExcludeUrls";
    private static ExcludeUrls instance = null;

    /**
     * The file is resolved against the product database path on every load and save, so both
     * always use the same location.
     */
    private final static String fileName = "excludewebsites.txt"; // file name for ignore urls listing
    private static boolean hasRules = false;
    private static ArrayList startsWithRules = null;  // buckets for 'StartsWith' rules
    private static ArrayList endsWithRules = null;   // buckets for 'EndsWith' rules
    private static ArrayList containsRules = null;  // buckets for 'contains' rules
    private static ArrayList exactRules = null;    // buckets for 'exact'rules

    /**
     * Holds the last rule compared by matches(); it is shared static state, so concurrent callers
     * overwrite each other's value.
     */
    private static String currentRule = null;
    private static FileUtils fileHelper = null;
    /**
     * Constructor
     */
    public ExcludeUrls() {
        // All rule state is static, so constructing an instance wipes and reloads the rules that
        // every static method sees.
        load();
    }
    /**
     * Returns the singleton instance of the ExcludeUrls class, creating a
     * new one if necessary (and read the 'Ignore URLs' sites file).
     * @return ExcludeUrls instance
     */
    public static ExcludeUrls getInstance()
    {
        if (instance == null)
        {
            instance = new ExcludeUrls();
        }   // end if
        return instance;
    }   // end getInstance()
    /**
     * Sets the singleton to null. Instance will be reloaded on next getInstance() call.
     */
    public static void reset() {
        // Only the reference is cleared; the static rule lists keep their old contents until the
        // next getInstance() builds a new instance.
        instance = null;
    }
    /**
     * load the 'Ignore URLs' site information
     */
    public static void load()
    {
        boolean status = false;
        String fileLine = null;
        // A reload (the exclude screen and the log importers call load() directly) starts from
        // empty lists, so no rule is kept twice.
        hasRules = false;
        startsWithRules = new ArrayList();
        endsWithRules = new ArrayList();
        containsRules = new ArrayList();
        exactRules = new ArrayList();
        fileHelper = new FileUtils();

        // A missing file is not an error: the lists stay empty, hasRules stays false and matches()
        // then returns false for every URL.
        if (!FileUtils.fileExists(utilProductPaths.createDbPath(fileName)))
        {
            if (logging.getInstance().pmedReady())
            {
                logging.getInstance().pmed(logTag, "init", "exclude web sites file(" + fileName + ") does not exist");
            }
            return;
        }   // end if
        ConfigFile configFile = new ConfigFile(utilProductPaths.createDbPath(fileName));
        status = fileHelper.openBufferedReader(configFile);
        if (status != true)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logTag, "init", "ERROR:Unable to open file for reading (" + fileName + ")");
            }
        } else   {
            fileLine = fileHelper.readLine2(configFile);
            String tempName = null;
            while (fileLine != null)
            {
                // Blank lines and lines starting with "#" are skipped before trimming, so a line
                // of spaces or an indented "#" is still parsed as a rule.
                if (fileLine.equals("") || fileLine.startsWith("#"))
                {
                    // do nothing..
                }
                else
                {
                    // Rules are stored lower-cased, but matches() does not lower-case the URL, so
                    // a URL with capitals only matches if the caller lower-cases it.
                    tempName = fileLine.trim().toLowerCase();
                    // Only a leading or trailing "*" acts as a wildcard; for example "a*b" goes to
                    // the exact bucket and matches only the literal text "a*b".
                    if (tempName.indexOf("*") == -1)
                    { // no wildcards
                        exactRules.add(tempName);
                    } else if (tempName.endsWith("*") && !tempName.startsWith("*"))
                    {  // starts with rule (trailing wildcard)
                        startsWithRules.add(tempName.substring(0, tempName.length() - 1));
                    } else if (!tempName.endsWith("*") && tempName.startsWith("*"))
                    { // ends with rule (beginning wildcard)
                        // For example "*.gif" is stored as ".gif".
                        endsWithRules.add(tempName.substring(1, tempName.length()));
                    } else
                    { // contains rule (wildcard at start and end)
                        // For example "*ads*" is stored as "ads"; "**" becomes the empty string,
                        // which every URL contains.
                        containsRules.add(tempName.substring(1, tempName.length() - 1));
                    }   // end if
                }   // end if
                fileLine = fileHelper.readLine2(configFile);
            }   // end while
            fileHelper.closeBufferedReader(configFile);

            // hasRules is only ever set to true here; each load starts it at false.
            if ((startsWithRules.size() > 0) || (endsWithRules.size() > 0) || (containsRules.size() > 0) || (exactRules.size() > 0)) {
                hasRules = true;
            }   // end if

            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "init", "exclude Web sites lists:startsWith(" + startsWithRules.size() + ")=" + startsWithRules.toString());
            }   // end if
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "init", "exclude Web sites lists:endsWith(" + endsWithRules.size() + ")=" + endsWithRules.toString());
            }   // end if
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "init", "exclude Web sites lists:contains(" + containsRules.size() + ")=" + containsRules.toString());
            }   // end if
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(logTag, "init", "exclude Web sites lists:exact(" + exactRules.size() + ")=" + exactRules.toString());
            }   // end if
        }   // end if

    }   // end load()

    /**
     * determines if a web site (url) should be excluded based on the
     * 'Exclude Web sites' that the Administrator as defined in the
     * configuration settings
     * @param url the URL as a string that we will evaluate to determine if
     * we should exclude it (strip if out of our database)
     * @return true = exclude it, false = include it
     */
    public static boolean matches(String url)
    {
        boolean found = false;
        int i;

        // Buckets are checked in the order exact, starts-with, ends-with, contains, and each loop
        // stops at the first hit; a null url throws only when a rule is present.
        if (hasRules) {
            // first check for exact-match rule:
            for (i = 0; !found && i < exactRules.size(); i++)
            {
                currentRule = (String) exactRules.get(i);
                found = url.equals(currentRule);
            }   // end for
            // next check for StartsWith rule:
            for (i = 0; !found && i < startsWithRules.size(); i++)
            {
                currentRule = (String) startsWithRules.get(i);
                found = url.startsWith(currentRule);
            }   // end for
            // next check for EndsWith rule:
            for (i = 0; !found && i < endsWithRules.size(); i++)
            {
                currentRule = (String) endsWithRules.get(i);
                found = url.endsWith(currentRule);
            }   // end for
            // next check for Contains rule:
            for (i = 0; !found && i < containsRules.size(); i++)
            {
                currentRule = (String) containsRules.get(i);
                if (url.indexOf(currentRule) >= 0)
                {
                    found = true;
                }   // end if
            }   // end for
        }   // end if (hasRules)
        return found;
    }   // end matches(...)


    /**
     * get the exclude Urls rules, in the format which they should be written
     * to a file or displayed in the UI
     * @return ArrayList where each element is a single rule
     */
    public static ArrayList<String> getRules() {
        // The wildcards removed by load() are added back, so saving this list and reloading it
        // gives the same buckets, although bucket order replaces file order.
        ArrayList rules = new ArrayList();

        int i;
        for (i = 0; i < exactRules.size(); i++) {
            rules.add((String) exactRules.get(i));
        }   // end for
        for (i = 0; i < startsWithRules.size(); i++) {
            rules.add((String) startsWithRules.get(i) + "*");
        }   // end for
        for (i = 0; i < endsWithRules.size(); i++) {
            rules.add("*" + (String) endsWithRules.get(i));
        }   // end for
        for (i = 0; i < containsRules.size(); i++) {
            rules.add("*" + (String) containsRules.get(i) + "*");
        }   // end for
        return rules;
    }   // end getRules()


    /**
     * saves the new set of rules to the excludeWeb sites file. Also, a call is made to
     * reset() to force the instance to be reloaded on the next request.
     * @param newRules the new list of rules to save to the excludeWebsites file.
     * @return true if save succeeded, false if not.
     */
    public static boolean saveRules(ArrayList<String> newRules) {
        boolean status = false;

        // An empty or null list is refused, so this method can never write an empty rules file.
        if (newRules == null || newRules.size() <= 0) {     // we should have been passed a filled ArrayList, but we need to confirm that
            status = false;
        }
        else {
            FileUtils fu = null;
            StringBuffer buff = new StringBuffer();
            for (String newRule: newRules) {
                buff.append(newRule);
                buff.append("\n");
            }
            // reset() runs only after a successful write; on failure the rules in memory stay
            // unchanged.
            status = fileHelper.putFileBuffer(utilProductPaths.createDbPath(fileName), buff, true);
            if (status) {
                reset();        // make sure the updated file is re-read
            }   // end if
        }   // end if
        return status;
    }   // end saveRules()


    /**
     * Returns true if we have rules loaded, false if not. This information is recorded in the
     * load() method and is used by other classes to quickly determine whether it is even 
     * worth going through the process to identify excluded Urls.
     * @see load()
     * @return boolean value true if we have 1 or more rules loaded, false if not.
     */
    public static boolean hasRules() {
        return hasRules;
    }   // end hasRules()
}   // end class
