/*
 * Keeps one shared in-memory list of product news items and per-item viewed records, stores them
 * under the productnews database directory, and schedules periodic download jobs. load reads the
 * news items from the news.war archive and the viewed records from viewed.xml, or from the
 * archive's /viewed entries when viewed.xml is missing. It then starts a daemon Timer whose task
 * enqueues a download job. update passes a newly downloaded archive through isNewsForMe and drops
 * viewed records for items that are gone. It then either emails items not yet sent or, when
 * viewed.xml does not exist yet, marks everything as read and emailed. Queries such as
 * sortedNewsGet and hasUnreadNews combine the news map, the viewed map and the email and
 * in-product level settings.
 */
package wc.utils.news;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.JobLabels;
import unnamed.NullXmlReader;
import unnamed.NewsViewedDataReader;
import unnamed.NewsHeaderXmlReader;
import unnamed.NewsDownloadJob;
import unnamed.ConfigFile;
import unnamed.FileUtils;
import unnamed.Defaults;
import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.RequestTimer;
import unnamed.ProductVersion;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

/**
 * Final singleton: the private constructor and the eager static instance mean every caller shares
 * one news map, one viewed map and one Timer.
 */
public final class newsConfig
{
    private static final String CURRENT_CLASS_NAME = "newsConfig";
    /**
     * The three storage paths sit in the productnews directory that the constructor creates.
     * news.war holds /news.xml, news.xml holds the settings built by toXml, and viewed.xml holds
     * the flattened viewed records.
     */
    private static final String NEWS_DATA             = utilProductPaths.createDbPath("productnews" + utilProductPaths.getFileSeparator() + "news.war");
    private static final String NEWS_CONFIG           = utilProductPaths.createDbPath("productnews" + utilProductPaths.getFileSeparator() + "news.xml");
    private static final String NEWS_VIEWED           = utilProductPaths.createDbPath("productnews" + utilProductPaths.getFileSeparator() + "viewed.xml");
    /**
     * Selectors for toDisk. WRITE_ALL writes all three files and each other value writes one of
     * them; a value outside 0..3 writes nothing.
     */
    public static final int WRITE_ALL           = 0;
    public static final int WRITE_DATA          = 1;
    public static final int WRITE_CONFIG        = 2;
    public static final int WRITE_VIEWED        = 3;

    /**
     * Levels stored in productEnabled, emailEnabled and rssEnabled. CRITICAL (1) is also the
     * in-product selector passed to newsGet, while 0 there selects the email list.
     */
    public static final int NONE = 0;
    public static final int CRITICAL = 1;
    public static final int ALL = 2;


    /**
     * When false, setDownloadThread schedules no timer, and toJSON reports downloads as off.
     */
    private boolean         downloadEnabled;
    /**
     * News items keyed by their numeric id, so iteration runs in ascending id order, which is also
     * the order toDiskData writes them in.
     */
    private TreeMap<Integer,newsHeader> news;
    // Map of news id's to their viewed data lists.
    private TreeMap<Integer,List<newsViewedData>> viewed;

    /** How many news items to display. */
    private int numberOfNews;
    /**
     * Downloads per 24 hours, held to 0..24 by frequencySet; setDownloadThread turns it into a
     * whole number of hours between runs.
     */
    private int frequency;

    /** Determines the types of news to be displayed in-product. */
    private int productEnabled;

    /** Determines the types of news to be emailed on discovery. */
    private int emailEnabled;

    /** Determines the types of news to be output in RSS. */
    private int rssEnabled;

    /**
     * Set only through cfgSet. While it is null, isNewsForMe rejects every item, emailNews sends
     * nothing and the download task enqueues nothing, so it has to be set before update runs or
     * the timer fires.
     */
    private cfsCfgMaster cfg = null;

    /**
     * Timer period in milliseconds, computed in setDownloadThread and reused by the task to
     * advance nextRun.
     */
    private long delay;
    /**
     * Wall-clock millisecond time of the next expected download run; toJSON formats it for
     * display.
     */
    private long nextRun;

    /**
     * Current scheduler; setDownloadThread cancels it and replaces it each time it runs.
     */
    private Timer timer;

    /**
     * Defaults: downloads on, in-product news at ALL, email and RSS at NONE, one update a day and
     * 25 items shown. A failure to create the productnews directory is only logged, and
     * construction still completes.
     */
    private newsConfig()
    {
        news = new TreeMap<Integer,newsHeader>();
        viewed = new TreeMap<Integer,List<newsViewedData>>();
        downloadEnabled = true;
        productEnabled = ALL;
        emailEnabled = NONE;
        rssEnabled = NONE;
        frequency = 1; // Updates per day.
        numberOfNews = 25;

        if ( !FileUtils.makeDirectories(utilProductPaths.createDbPath("productnews")) )
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "newsConfig", "ERROR:unable to create \"productnews\" directory");
            }
        }

    }

    /**
     * Created eagerly when the class is initialised, so the directory check in the constructor
     * runs at that moment.
     */
    private static newsConfig instance = new newsConfig();

    public static newsConfig getInstance()
    {
        return instance;
    }

    /**
     * Load the archive from where it was stored.
     */
    public void load()
    {
        // The settings file is parsed first and the news archive and viewed data after it; the
        // download timer is started only at the very end, after all reading.
        NullXmlReader xmlReader = new NullXmlReader(NEWS_CONFIG);
        xmlReader.parseData();

        InputStream is;
        warFileHandler warFile;
        NewsHeaderXmlReader newsReader;
        NewsViewedDataReader viewedReader;
        // READ the news items.
        try
        {
            // An IOException anywhere in this block is logged, and load goes on to the viewed data
            // with whatever news was read up to that point.
            warFile = new warFileHandler(NEWS_DATA);

            // Check to make sure the news.xml file exists.
            if ( warFile.fileExists("/news.xml") )
            {
                is = warFile.openInputStream("/news.xml");
                newsReader = new NewsHeaderXmlReader(is);
                newsReader.parseData();
                is.close();

                // The map is cleared only once the archive has a /news.xml, so a missing entry
                // keeps the current items; items that share an id collapse to the last one read.
                news.clear();
                for ( newsHeader newsItem : newsReader.getHeaders() )
                {
                    news.put(newsItem.newsIdIntegerGet(), newsItem);
                }
            }

            warFile.close();

        }
        catch (IOException ie)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "load", "ERROR: While reading news (" + ie + ")");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "load", ie);
            }
        }


        // News is in place, determine if a viewed.xml file exists.
        if ( FileUtils.fileExists(NEWS_VIEWED) )
        {
            // Parse the file.
            viewedReader = new NewsViewedDataReader(NEWS_VIEWED);
            viewedReader.parseData();

            // Each record goes through newsViewedDataAdd, so records for the same item, user
            // (ignoring case) and view method merge into one that holds the last time read.
            for ( newsViewedData data : viewedReader.getViewedData() )
            {
                newsViewedDataAdd(data);
            }

        }
        else
        {
            // Viewed file does not exist, check the war file.
            try
            {
                // Fallback used when viewed.xml is absent: each file under the archive's /viewed
                // directory is parsed in turn.
                warFile = new warFileHandler(NEWS_DATA);

                ArrayList<String> paths = warFile.listFiles("/viewed");
                if ( logging.getInstance().pdebugReady() )
                {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "load", "Viewed directory has (" + paths.size()+ ") files.");
                }

                String path;
                for (String file : paths )
                {
                    // listFiles returns names relative to /viewed, so the directory prefix is
                    // added back before each entry is opened.
                    path = "/viewed/" + file;
                    if ( logging.getInstance().pdebugReady() )
                    {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "load", "Now parsing (" + path+ ")");
                    }

                    is = warFile.openInputStream(path);
                    viewedReader = new NewsViewedDataReader(is);
                    viewedReader.parseData();
                    is.close();
                }
                warFile.close();

                // OK, this data is now in memory, data can be flushed to disk in a new format.
                if ( viewed.size() > 0 )
                {
                    // viewed.xml is written only when records exist. With an empty result the file
                    // stays missing and isFirstTime keeps returning true.
                    toDisk(WRITE_VIEWED);
                }

            }
            catch (IOException ie)
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "load", "ERROR: While reading viewed data (" + ie + ")");
                }

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "load", ie);
                }
            }
        }
        // Runs even after a read failure, because both catch blocks above only log.
        setDownloadThread();
    }

    /**
     * Cancels any earlier Timer. When downloads are enabled, schedules a NewsDownloadTask at a
     * fixed rate on a new daemon Timer, with the first run after one full period rather than at
     * once. Any Throwable is logged and leaves no timer running.
     */
    private void setDownloadThread()
    {
        try
        {
            if (timer != null)
            {
                timer.cancel();
            }

            if (downloadEnabled)
            {

                // Hours between runs come from integer division: frequency 1 gives 24, frequency 4
                // gives 6, and frequency 5 gives 4, so those runs are four hours apart.
                int period = 24/ frequency;
                delay = DateUtil.millisPerHour * period;
                nextRun = System.currentTimeMillis() + delay;

                // The argument true makes the timer thread a daemon, so it does not keep the JVM
                // running.
                timer = new Timer(true);
                timer.scheduleAtFixedRate(new NewsDownloadTask(), delay, delay);
                if (logging.getInstance().perrReady())
                {
                    // Logged at error level, so the next scheduled time shows whenever error
                    // logging is on.
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "setDownloadThread", "Next Product News Downloads to be run at: " + DateUtil.formatLongWithAmPm(nextRun));
                }
            }
            else
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "setDownloadThread", "Product News Downloads has been disabled.");
                }
            }
        }
        catch (Throwable e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "setDownloadThread", "ERROR: While reading news (" + e + ")");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "setDownloadThread", e);
            }
        }
    }

    /**
     * Returns the list picked by newsGet, ordered newest first by body date-time. The comparator
     * returns 0 for equal times and TreeSet treats that as a duplicate, so of several items with
     * the same date-time only the first one added is kept.
     */
    public final TreeSet<newsHeader> sortedNewsGet(int sortType)
    {
        TreeSet<newsHeader> response;
        response = new TreeSet<newsHeader>(new Comparator<newsHeader>()
        {
            public final int compare(newsHeader o1, newsHeader o2)
            {
                int response = 0;
                // The later time sorts first: times 200 and 100 give -1, so the item at 200 comes
                // before the one at 100.
                if (o1.bodyGet().dateTimeGet() > o2.bodyGet().dateTimeGet())
                {
                    response = -1;
                }
                else if (o1.bodyGet().dateTimeGet() < o2.bodyGet().dateTimeGet())
                {
                    response = 1;
                }
                return response;
            }
        });
        // Goes through the singleton rather than this; with a single instance they are the same
        // object.
        response.addAll(getInstance().newsGet(sortType));
        return response;
    }


    /**
     * Reads the news from the given war file, judges the new news data then clears the 'old'.
     * @param dataZip The full disk path to the war file with the new news.
     */
    public void update(String dataZip)
    {
        // News is replaced only when the archive has /news.xml. Without that entry the current
        // items and viewed records stay as they are, and an IOException is logged.
        try
        {
            warFileHandler warFile;
            warFile = new warFileHandler(dataZip);

            NewsHeaderXmlReader newsReader;
            InputStream is;

            // Check to make sure the news.xml file exists.
            if ( warFile.fileExists("/news.xml") )
            {
                is = warFile.openInputStream("/news.xml");
                newsReader = new NewsHeaderXmlReader(is);
                newsReader.parseData();
                is.close();

                // The stream is closed before loadNewNews runs, because that method rewrites
                // news.war at NEWS_DATA.
                loadNewNews(newsReader.getHeaders());
            }
            warFile.close();

        }
        catch (IOException ie)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "update", "ERROR: While reading news (" + ie + ")");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "update", ie);
            }
        }

    }

    /**
     * Replaces the news map with the items isNewsForMe accepts, prunes viewed records, then either
     * emails or seeds first-run records, and finally rewrites news.war. The order matters: both
     * pruning and emailing read the new map.
     */
    private void loadNewNews(List<newsHeader> newNews)
    {
        news.clear();
        // Choose the new news items.
        for ( newsHeader newsItem : newNews )
        {
            // Rejected items are dropped entirely, so with cfg unset the new map ends up empty.
            if ( this.isNewsForMe(newsItem) )
            {
                news.put(newsItem.newsIdIntegerGet(), newsItem);
            }
        }

        // Then clear out any viewed records that are no longer in the news listing.
        StringBuffer removed = new StringBuffer();
        // An explicit Iterator is used because removing through it is how entries can be deleted
        // while a TreeMap is being walked; calling viewed.remove inside the loop would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer,List<newsViewedData>>> it = viewed.entrySet().iterator();
        while ( it.hasNext() )
        {
            Map.Entry<Integer,List<newsViewedData>> entry = it.next();
            // Example: old viewed ids {3,5,8} and new news ids {5,9} leave only 5, and "3,8," is
            // logged as removed.
            if ( !this.news.containsKey(entry.getKey()) )
            {
                removed.append(entry.getKey()).append(",");
                /** Remove it. */
                it.remove();
            }
        }
        if ( removed.length() > 0  && logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "loadNewNews", "Removed: " + removed.toString());
        }

        // email only if the system is ready.
        if ( !isFirstTime() )
        {
            // viewed.xml exists, so this is not a first run: send any selected items that have not
            // been emailed yet.
            emailNews();
        }
        else
        {
            // No viewed.xml yet, so the current items are marked as read and emailed instead of
            // sent. firstTimeSetup writes viewed.xml, which makes later updates take the email
            // branch.
            firstTimeSetup();
        }

        // Only the news archive is written here. viewed.xml is written by emailNews after a
        // successful send, or by firstTimeSetup.
        toDisk(newsConfig.WRITE_DATA);

    }

    /**
     * A first run is defined only by viewed.xml being absent, so deleting that file makes the next
     * update seed records again instead of emailing.
     */
    private boolean isFirstTime()
    {
        boolean response = !FileUtils.fileExists(NEWS_VIEWED);

        if ( logging.getInstance().pminReady() )
        {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isFirstTime","returning?" + response);
        }
        return response;
    }

    /**
     * Seeds viewed records in two passes: method 1 for each admin account over the in-product
     * list, then method 0 under "System" over the email list. All of them are written to disk at
     * once at the end.
     */
    private void firstTimeSetup()
    {
        /** First run: mark all news as read for every admin account and mark the email news as already emailed. */
        for ( String account : AccountManager.getInstance().getAdminUsernames() )
        {
            setAllNewsToRead(account);
        }

        // newsGet(0) is the email selection, so when emailEnabled is NONE it is empty and no item
        // is marked as emailed here.
        for ( newsHeader newsItem : newsGet(0) )
        {
            if ( logging.getInstance().pdebugReady() )
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "firstTimeSetup", "set to emailed:news id("
                        + newsItem.newsIdGet() + "), news subject("
                        + newsItem.bodyGet().subjectGet() + ")" );
            }

            // Just log that this has been emailed already.
            newsViewedData viewedData = new newsViewedData();
            viewedData.newsIdSet(newsItem.newsIdGet());
            viewedData.viewedBySet("System");
            viewedData.viewedTimeSet(System.currentTimeMillis());
            // Method 0 under "System" is the record that emailNews, through isNewsUnread(header,
            // 0, null), treats as already emailed.
            viewedData.viewedMethodSet(0);
            newsViewedDataAdd(viewedData);
        }
        // Save all viewed data to disk.
        toDisk(newsConfig.WRITE_VIEWED);
    }



    /**
     * Marks all in-product news items as read by the given user.
     * @param who The user account to mark the news as read for.
     */
    public void setAllNewsToRead(String who)
    {
        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setAllNewsToRead", "user(" + who + ")");
        }
        // newsGet(CRITICAL) is the in-product selection, so only items shown in-product are
        // marked. The records stay in memory until a later toDisk(WRITE_VIEWED), as firstTimeSetup
        // does.
        for ( newsHeader newsItem : newsGet(CRITICAL) )
        {
            if ( logging.getInstance().pdebugReady() )
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setAllNewsToRead", "set to read:user("
                        + who + "), news id("
                        + newsItem.newsIdGet() + "), news subject("
                        + newsItem.bodyGet().subjectGet() + ")" );
            }
            newsViewedData viewedData = new newsViewedData();
            viewedData.newsIdSet(newsItem.newsIdGet());
            viewedData.viewedBySet(who);
            viewedData.viewedTimeSet(System.currentTimeMillis());
            // Method 1 is the in-product view method that hasUnreadNews checks.
            viewedData.viewedMethodSet(1);

            newsViewedDataAdd(viewedData);
        }
    }

    /**
     * Decides whether a downloaded item applies to this installation. An item with a positive
     * serial number matches only when the config serial equals it, ignoring case; if not, it is
     * rejected without any other check. An item with a serial of zero or less must pass all three
     * checks: product, version and customer type.
     */
    private boolean isNewsForMe(newsHeader news)
    {
        boolean response = false;

        if ( cfg == null )
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "isNewsForMe", "ERROR: cfg is not set!");
            }
        }
        else
        {
            // The values are compared as strings: an item serial of 12345 becomes "12345" and
            // matches a config serial of "12345". The leading "" forces string concatenation of
            // the long.
            if ( news.getSerialNumber() > 0L
                    && cfg.getSerialNumber().equalsIgnoreCase("" + news.getSerialNumber()) )
            {
                response = true;
                if ( logging.getInstance().pminReady() )
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Serial number match ("
                            + cfg.getSerialNumber() + ") -> (" + news.getSerialNumber() + ")" );
                }

            }
            else if ( news.getSerialNumber() <= 0L )
            {
                // Do product match.
                boolean product = false;

                // When the all-products flag is set the check passes. Otherwise the first product
                // flag on the item that matches the running product's type sets product to true,
                // and if none matches it stays false.
                if ( !news.isAllProducts() )
                {
                    if ( news.isCyfinProducts() && cfsCfgMaster.productInfo.isReporter() )
                    {
                        product = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Cyfin Reporter match" );
                        }
                    }
                    else if ( news.isCyfinSAProducts() && cfsCfgMaster.productInfo.isCyfinSa() )
                    {
                        product = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Cyfin Proxy match" );
                        }
                    }
                    else if ( news.isCyBlockISAProducts() && cfsCfgMaster.productInfo.isCyblockIsa() )
                    {
                        product = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","CyBlock ISA match" );
                        }
                    }
                    else if ( news.isCyBlockSAProducts() && cfsCfgMaster.productInfo.isCyblockSa() )
                    {
                        product = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","CyBlock Proxy match" );
                        }
                    }
                    else if ( news.isCyBlockAPProducts() && cfsCfgMaster.productInfo.isCyblockAp() )
                    {
                        product = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","CyBlock AP match" );
                        }
                    }
                    else
                    {
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe", "PRODUCT does NOT match." );
                        }
                    }
                }
                else
                {
                    product = true;
                    if ( logging.getInstance().pminReady() )
                    {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","ALL products match" );
                    }
                }

                // Do version match.
                boolean version = false;
                // The increasing flag needs isVersionGreater(product version, item version), and
                // the decreasing flag needs isVersionLess of the same pair. With neither flag set,
                // the two versions must be neither greater nor less than each other. An item with
                // a flag whose test fails cannot reach the exact-match branch, because that branch
                // requires both flags to be off.
                if ( !news.isAllVersions() )
                {
                    String newsVersion = news.getVersion();

                    if ( news.isVersionIncreasing() && ProductVersion.isVersionGreater(cfsCfgMaster.productInfo.getVersion(), newsVersion))
                    {
                        version = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Version younger match. Product("
                                    + cfsCfgMaster.productInfo.getVersion() + ") -> msg(" + newsVersion + ")" );
                        }
                    }
                    else if ( news.isVersionDecreasing()
                            && ProductVersion.isVersionLess(cfsCfgMaster.productInfo.getVersion(), newsVersion))
                    {
                        version = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Version older match. Product("
                                    + cfsCfgMaster.productInfo.getVersion() + ") -> msg(" + newsVersion + ")" );
                        }
                    }
                    else if ( !news.isVersionIncreasing() && !news.isVersionDecreasing()
                            && !ProductVersion.isVersionGreater(newsVersion, cfsCfgMaster.productInfo.getVersion())
                            && !ProductVersion.isVersionLess(newsVersion, cfsCfgMaster.productInfo.getVersion()))
                    {
                        version = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","Version exact match. Product("
                                    + cfsCfgMaster.productInfo.getVersion() + ") -> msg(" + newsVersion + ")" );
                        }
                    }
                    else
                    {
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe", "Version does NOT match. Product("
                                    + cfsCfgMaster.productInfo.getVersion() + ") -> msg(" + newsVersion + ")");
                        }
                    }
                }
                else
                {
                    version = true;
                    if ( logging.getInstance().pminReady() )
                    {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","ALL versions match" );
                    }
                }

                // Do types match.
                boolean customer = false;
                // Customer type comes from the config serial, parsed to an int with 0 passed as
                // parseInt's first argument, and checked by isTrial. A trial serial needs the eval
                // flag on the item, and any other serial needs the full-customer flag.
                if ( !news.isAllCustomers() )
                {
                    int serialNumber = DateFormatter2.parseInt(0, cfg.getSerialNumber());

                    if ( isTrial(serialNumber) && news.isEvalCustomers() )
                    {
                        customer = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","trial type match" );
                        }
                    }
                    else if ( !isTrial(serialNumber) && news.isFullCustomers() )
                    {
                        customer = true;
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","customer type match" );
                        }
                    }
                    else
                    {
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe", "Types do not match. cfg.serialNumber("
                                    + cfg.getSerialNumber() + ") not a trial, news customers("
                                    + news.isFullCustomers() + "), news trials (" + news.isEvalCustomers() + ")" );
                        }
                    }
                }
                else
                {
                    customer = true;
                    if ( logging.getInstance().pminReady() )
                    {
                        logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","ALL types match" );
                    }
                }

                // All three checks must hold; any one that fails rejects the item.
                if ( product && version && customer )
                {
                    response = true;
                }

            }
        }

        if ( response )
        {
            if ( logging.getInstance().pminReady() )
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","News ID (" + news.newsIdGet() + ") is for me." );
            }
        }
        else
        {
            if ( logging.getInstance().pminReady() )
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "isNewsForMe","News ID (" + news.newsIdGet() + ") is not for me." );
            }
        }
        return response;
    }


    /**
     * @param viewedBy If specified, looks for news viewed by a specific user instead of anybody.
     */
    public boolean isNewsUnread(newsHeader header, int viewMethod, String viewedBy)
    {
        // Starts as unread and changes only when a record for this item has the same view method
        // and, unless viewedBy is null, a viewedBy equal to it ignoring case. With viewedBy null
        // any user's record counts, which emailNews relies on because emailed records are stored
        // under "System".
        boolean response = true;
        if ( viewed.containsKey(header.newsIdIntegerGet()) )
        {
            // This news item has been read at least 1 time.
            for ( newsViewedData data : viewed.get(header.newsIdIntegerGet()) )
            {
                // Example: with records (alice,1) and (System,0), asking method 1 for "ALICE"
                // gives false, method 1 for bob gives true, and method 0 with null gives false.
                if ( data.viewedMethodGet() == viewMethod
                        && (viewedBy == null || viewedBy.equalsIgnoreCase(data.viewedByGet())) )
                {
                    if ( logging.getInstance().pmedReady() )
                    {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME, "isNewsUnread","newsId("
                                + header.newsIdGet() + ") is read.");
                    }
                    // This user and this view mode already seen.
                    response = false;
                    break;
                }
            }
        }
        if ( response )
        {
            if ( logging.getInstance().pmedReady() )
            {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "isNewsUnread","newsId("
                        + header.newsIdGet() + ") is unread.");
            }
        }
        return response;
    }

    /**
     * Are there any news items among the first news to display that the given account has not seen?
     * @param account The user account in question.
     * @param sortType 0 for the emailed news list, 1 for the in-product news list.
     */
    public boolean hasUnreadNews(String account, int sortType)
    {
        // Walks the selected list newest first and stops after numberOfNews items, so an unread
        // item outside that window is not counted. It always checks view method 1, the in-product
        // method, whatever sortType is.
        boolean response = false;
        int i = 0;
        for (newsHeader header : sortedNewsGet(sortType))
        {
            // Example: with numberOfNews 25, positions 0 to 24 are checked and the loop breaks
            // when i reaches 25.
            if ( i >= numberOfNewsGet() )
            {
                break;
            }
            if ( isNewsUnread(header, 1, account) )
            {
                if ( logging.getInstance().pmedReady() )
                {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME, "hasUnreadNews",i + ":newsId("
                            + header.newsIdGet() + ") is unread for account(" + account + ")");
                }
                // This news item has not been seen by this user on this view method.
                response = true;
                break;
            }
            if ( logging.getInstance().pmedReady() )
            {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "hasUnreadNews",i + ":newsId("
                        + header.newsIdGet() + ") is read for account(" + account + ")");
            }

            i++;
        }
        return response;
    }

    public newsHeader getNews(int newsId)
    {
        // TreeMap.get returns null when no item has this id.
        return news.get(new Integer(newsId));
    }

    /**
     * Needs cfg to be set and emailEnabled other than 0. Collects the email-selected items that
     * have no method-0 record, newest first, and sends one message listing their subjects. Only
     * after a successful send are they recorded as emailed and viewed.xml written; after a failed
     * send nothing is recorded, so the same items are picked up on the next call.
     */
    public void emailNews()
    {
        if ( cfg == null )
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "emailNews", "ERROR: cfg is not set!");
            }
        }
        else
        {
            if ( emailEnabled == 0 )
            {
                if ( logging.getInstance().pdebugReady() )
                {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "emailNews","Email is turned off");
                }
            }
            else
            {
                if ( logging.getInstance().pdebugReady() )
                {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "emailNews","Emailing new news (if any)" );
                }
                newsViewedData viewedData;
                StringBuffer email;
                ArrayList<newsHeader> newsToEmail = new ArrayList<newsHeader>();
                // sortedNewsGet(0) applies the emailEnabled filter, so at CRITICAL only critical
                // items can be emailed.
                for (newsHeader header : sortedNewsGet(0))
                {
                    // This method will only look for emailed viewed records so it is simpler to use.
                    if ( isNewsUnread(header, 0, null) )
                    {
                        if ( logging.getInstance().pdebugReady() )
                        {
                            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "emailNews","Found news not yet emailed(" + header.newsIdGet() + ")" );
                        }
                        newsToEmail.add(header);
                    }
                }
                if ( newsToEmail.size() > 0 )
                {
                    email = new StringBuffer();

                    // Example: three unsent items produce "You have 3 new news item(s) available
                    // for viewing...", followed by one tab-indented bullet per subject.
                    email.append("You have ")
                            .append(newsToEmail.size())
                            .append(" new news item(s) available for viewing. Please log into your ");
                    email.append(cfsCfgMaster.productInfo.getProductName())
                            .append(" interface, go to Administration - Product News and click on the Viewer link to read the latest news.\n\n");

                    email.append(cfsCfgMaster.productInfo.getProductName()).append( " Product News:\n");
                    for ( newsHeader newsItem : newsToEmail )
                    {
                        email.append("\t* ")
                                .append(newsItem.bodyGet().subjectGet())
                                .append("\n");
                    }
                    email.append("\nIf you wish to no longer receive email notifications about product news, ")
                            .append("you can disable it by going to the Administration - Product News - Setup ")
                            .append("screen and change the email notification setting to \"Do not email news\".");

                    // The port comes from the config, with 25 passed as parseInt's first argument.
                    Defaults defaults = new Defaults(DateFormatter2.parseInt(25, cfg.getEmailServerPort()));

                    StringBuffer header = new StringBuffer();
                    header.append("New ");
                    // The server alias is added to the subject only when getEmailServerName() is
                    // true and the alias differs from the product and sub-product names joined by
                    // a space. The subject then reads "New <alias>: <product name> Product News";
                    // otherwise it reads "New <product name> Product News".
                    if ( cfg.getEmailServerName() && !cfg.getServerAliasName().equals(cfsCfgMaster.productInfo.getProduct() + " " + cfsCfgMaster.productInfo.getSubProduct()) )
                    {
                        header.append(cfg.getServerAliasName());
                        header.append(": ");
                    }
                    header.append(cfsCfgMaster.productInfo.getProductName());
                    header.append(" Product News");

                    // Sends from the administrator-from address to the administrator-to address,
                    // with the built header as the subject, an empty fifth argument and the built
                    // text as the body.
                    if (!defaults.sendEmail(
                            cfg.getEmailServer()
                            , cfg.getEmailAddressAdministratorFrom()
                            , cfg.getEmailAddressAdministratorTo()
                            , header.toString()
                            , ""
                            , email.toString()))
                    {
                        if ( logging.getInstance().perrReady() )
                        {
                            logging.getInstance().perr(CURRENT_CLASS_NAME, "emailNews", "ERROR sending(" + defaults.message.toString() + ")");
                        }
                    }
                    else
                    {
                        if ( logging.getInstance().pminReady() )
                        {
                            logging.getInstance().pmin(CURRENT_CLASS_NAME, "emailNews", "OK sent(" + defaults.message.toString() + ")");
                        }
                        // Each record uses user "System" and method 0, the same as firstTimeSetup
                        // writes, and newsViewedDataAdd merges it with any earlier record of that
                        // kind.
                        for ( newsHeader newsItem : newsToEmail )
                        {
                            viewedData = new newsViewedData();
                            viewedData.newsIdSet(newsItem.newsIdGet());
                            viewedData.viewedBySet("System");
                            viewedData.viewedTimeSet(System.currentTimeMillis());
                            viewedData.viewedMethodSet(0);

                            newsViewedDataAdd(viewedData);
                        }
                        // Save all viewed data to disk.
                        toDisk(newsConfig.WRITE_VIEWED);
                    }
                }
            }
        }
    }


    /**
     * Records a viewing of a news item and saves the viewed data to disk.
     * @param viewedBy The user account that has viewed this news.
     * @param viewedTime When it was viewed.
     * @param viewedMethod How it was viewed.
     */
    public void addNewsViewedData(int newsId, String viewedBy, long viewedTime, int viewedMethod)
    {
        // Unlike a bare call to newsViewedDataAdd, this writes viewed.xml immediately, rewriting
        // the whole file on every call.
        newsViewedData data = new newsViewedData();
        data.newsIdSet(newsId);
        data.viewedBySet(viewedBy);
        data.viewedTimeSet(viewedTime);
        data.viewedMethodSet(viewedMethod);
        newsViewedDataAdd(data);
        toDisk(WRITE_VIEWED);
    }

    /**
     * Keeps at most one record in memory per item, user (compared ignoring case) and view method;
     * nothing is written to disk. Example: an existing (Admin, 1, time 100) and a new (admin, 1,
     * time 250) leave one record with time 250, while (admin, 0, 250) would be added as a second
     * record.
     */
    public void newsViewedDataAdd(newsViewedData data)
    {
        // Updates the time of an existing record for the same user and method, else adds a new record.
        if ( viewed.containsKey(data.newsIdIntegerGet()) )
        {
            boolean found = false;
            List<newsViewedData> dataz = viewed.get(data.newsIdIntegerGet());
            for ( newsViewedData stuff : dataz )
            {
                if ( stuff.viewedByGet().equalsIgnoreCase(data.viewedByGet())
                        && stuff.viewedMethodGet() == data.viewedMethodGet() )
                {
                    if ( logging.getInstance().pdebugReady() )
                    {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME, "newsViewedDataAdd", "Updating (" + stuff.toString() +
                                ") to new time (" + data.viewedTimeGet() + ")");
                    }
                    // Update this time.
                    stuff.viewedTimeSet(data.viewedTimeGet());
                    found = true;
                    break;
                }
            }
            if ( !found )
            {
                dataz.add(data);
                if ( logging.getInstance().pdebugReady() )
                {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "newsViewedDataAdd", "News is unread by this user and method ->(" + data.toString() + ")");
                }
            }
        }
        else
        {
            // A new mutable list is created for each item so later calls can append to it.
            ArrayList<newsViewedData> fakeList = new ArrayList<newsViewedData>();
            fakeList.add(data);
            // First viewing ever.
            viewed.put(data.newsIdIntegerGet(), fakeList);
            if ( logging.getInstance().pdebugReady() )
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "newsViewedDataAdd", "No one has ever read this news->(" + data.toString() + ")");
            }
        }
    }




    /**
     * Builds the settings document that toDiskConfig saves to news.xml. It has one instance
     * element naming this class and one set element each for the download flag, frequency,
     * in-product level, item count and email level.
     */
    private String toXml()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<instance class=\"")
                .append(getClass().getName())
                .append("\">\n");
        buffer.append("\t<set downloadEnabled=\"")
                .append(downloadEnabled)
                .append("\" />\n");
        buffer.append("\t<set frequency=\"")
                .append(frequency)
                .append("\" />\n");
        buffer.append("\t<set productEnabled=\"")
                .append(productEnabled)
                .append("\" />\n");
        buffer.append("\t<set numberOfNews=\"")
                .append(numberOfNews)
                .append("\" />\n");
        buffer.append("\t<set emailEnabled=\"")
                .append(emailEnabled)
                .append("\" />\n");
        buffer.append("</instance>");

        return buffer.toString();
    }

    /**
     * Builds a JSON object of the current settings. enabled is false on a secondary box even when
     * downloads are on, scheduledupdate formats nextRun, and emailrecipient comes from
     * array.getInstance().cfgGet() rather than the cfg field. Any exception is swallowed, so the
     * object may hold only the keys added before the failure.
     */
    public JSONObject toJSON()
    {
        JSONObject response = new JSONObject();
        try
        {
            response.put("enabled", getInstance().downloadEnabledGet() && !array.getInstance().isSecondary());
            response.put("scheduledupdate", DateUtil.formatLongWithAmPm(getInstance().nextRunGet()));
            response.put("notificationdisplay", getInstance().productEnabledGet());
            response.put("notificationlast", getInstance().numberOfNewsGet());
            response.put("emailtype", getInstance().emailEnabledGet());
            response.put("emailrecipient", array.getInstance().cfgGet().getEmailAddressAdministratorTo());

        }
        catch (Exception ignore)
        {

        }
        return response;
    }


    /**
     * Synchronized on the singleton, so two callers of toDisk do not write the files at the same
     * time; the three private writers are reached only through here.
     */
    public synchronized void toDisk(int type)
    {
        // These are separate if statements rather than else-if, so WRITE_ALL passes all three
        // tests and writes data, viewed and config, in that order.
        if ( type == WRITE_ALL || type == WRITE_DATA )
        {
            toDiskData();
        }
        if ( type == WRITE_ALL || type == WRITE_VIEWED )
        {
            toDiskViewed();
        }
        if ( type == WRITE_ALL || type == WRITE_CONFIG )
        {
            toDiskConfig();
        }
    }

    /**
     * Deletes news.war and builds a new archive that holds a single /news.xml: a TOP element
     * wrapping each item's XML, in ascending id order.
     */
    private final void toDiskData()
    {
        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toDiskData", "Delete previous (" + NEWS_DATA + ")");
        }

        /** Just delete it and create the war file from scratch. */
        FileUtils.deleteFile(NEWS_DATA);

        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toDiskData", "Writing news to local war file (" + NEWS_DATA+ ")");
        }
        try
        {
            warFileHandler warFile;
            warFile = new warFileHandler(NEWS_DATA);
            PrintWriter pw = new PrintWriter(warFile.openOutputStream("/news.xml"));
            try
            {
                pw.print("<TOP>\n");
                for ( newsHeader header : news.values() )
                {
                    pw.print(header.toXml());
                }
                pw.print("</TOP>");
                // The writer is closed before the archive so its buffered text reaches the entry
                // before the archive is finished.
                pw.close();
                warFile.close();
            }
            catch ( IOException ie )
            {
                // Both are closed before rethrowing, so the outer catch logs the failure with
                // nothing left open.
                pw.close();
                warFile.close();
                throw ie;
            }
        }
        catch (IOException ie)
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "toDiskData", "ERROR: while writing news data file (" + ie + ")");
            }


            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "toDiskData", ie);
            }
        }

        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toDiskData", "Done creating (" + NEWS_DATA+ ")");
        }
    }

    /**
     * Rewrites viewed.xml from scratch with every record of every item: items in ascending id
     * order, and records in the order they were added. Because isFirstTime tests for this file,
     * the first successful write here ends first-run handling.
     */
    private final void toDiskViewed()
    {
        FileUtils.deleteFile(NEWS_VIEWED);

        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toDiskViewed", "Writing viewed data to file (" + NEWS_VIEWED+ ")");
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(NEWS_VIEWED);
            PrintWriter pw = new PrintWriter(fos);
            try
            {

                pw.print("<TOP>\n");
                for ( List<newsViewedData> data : viewed.values() )
                {
                    for ( newsViewedData item : data )
                    {
                        pw.print(item.toXml());
                    }
                }
                pw.print("</TOP>");
                pw.close();
                fos.close();
            }
            catch ( IOException ie )
            {
                pw.close();
                fos.close();
                throw ie;
            }
        }
        catch (IOException ie)
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "toDiskViewed", "ERROR: while writing newsViewedData file (" + ie + ")");
            }


            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "toDiskViewed", ie);
            }
        }

        if ( logging.getInstance().pdebugReady() )
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toDiskViewed", "Done creating (" + NEWS_VIEWED+ ")");
        }

    }

    /**
     * Replaces news.xml with the output of toXml and returns true once it is written; when the
     * file cannot be opened it logs and returns false. The local RequestTimer hides the Timer
     * field and only times this save for the log line.
     */
    private boolean toDiskConfig()
    {
        boolean writeSuccess = false;
        RequestTimer timer = new RequestTimer();

        FileUtils fileUtils = new FileUtils();
        // Delete the config file if it exists
        FileUtils.deleteFile(NEWS_CONFIG);

        // Open it for writing
        ConfigFile logFile = new ConfigFile(NEWS_CONFIG);
        if (!fileUtils.openStreamWriter(logFile, true))
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "toDiskConfig", "ERROR: Could not open file(" + logFile.getFilePath() + ") output.");
            }
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(toXml());

            fileUtils.writeBufferLine(buffer, logFile);
            FileUtils.closeStreamWriter(logFile);
            writeSuccess = true;

            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(CURRENT_CLASS_NAME, "toDiskConfig", "Just saved to disk (" + NEWS_CONFIG+ ") " + timer.describe());
            }

        }
        return writeSuccess;
    }


    /**
     * Builds a plain-text settings summary. When downloads are disabled only the enabled line
     * appears. Levels print as "All news", "Critical only" or "nothing", and any value other than
     * 2 or 1 prints as "nothing".
     */
    public StringBuffer toProfiler()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("productnews:");
        buffer.append("\n\tenabled(").append(downloadEnabled).append(")");
        if (downloadEnabled)
        {
            buffer.append("\n\t\tconfiguration file(").append(NEWS_CONFIG).append(")");

            buffer.append("\n\t\tdownload frequency per 24 hours(").append(frequency).append(")");
            buffer.append("\n\t\tin-product enabled for(");
            if ( productEnabledGet() == ALL )
            {
                buffer.append("All news");
            }
            else if ( productEnabledGet() == CRITICAL )
            {
                buffer.append("Critical only");
            }
            else
            {
                buffer.append("nothing");
            }
            buffer.append(")");
            // The item-count line appears only when productEnabled is not NONE.
            if ( productEnabled != NONE )
            {
                buffer.append("\n\t\t\tnumber of news items to display(").append(numberOfNews).append(")");
            }
            buffer.append("\n\t\temail enabled for(");
            if (emailEnabled == ALL )
            {
                buffer.append("All news");
            }
            else if ( emailEnabled == CRITICAL )
            {
                buffer.append("Critical only");
            }
            else
            {
                buffer.append("nothing");
            }
            buffer.append(")");
            buffer.append("\n\t\trss enabled for(");
            if (rssEnabled == ALL )
            {
                buffer.append("All news");
            }
            else if ( rssEnabled == CRITICAL )
            {
                buffer.append("Critical only");
            }
            else
            {
                buffer.append("nothing");
            }
            buffer.append(")");
            buffer.append("\n\t\tcurrent number of news items(").append(news.size()).append(")\n");
        }

        return buffer;
    }

    /**
     * Counts 123 and every value from 300 to 399 inclusive as trial; any other value, 0 included,
     * is not.
     */
    private boolean isTrial(int serialNumberType)
    {
        return  serialNumberType == 123
                || ( serialNumberType >= 300 && serialNumberType <= 399 );
    }
    
    /**
     * Timer task that queues the product news download job.
     */
    private class NewsDownloadTask extends TimerTask
    {
        private static final String LOG_TAG = "newsDownloader";
        /**
         * Flag passed to the job queue along with the download job.
         */
        private boolean cancelled;

        /**
         * Non-static inner class, so each task reads and updates cfg, delay and nextRun on the
         * enclosing singleton.
         */
        private NewsDownloadTask()
        {
            super();
            cancelled = false;
        }

        /**
         * Sets the flag that run passes to the job queue; checkNow calls this before running the
         * task.
         */
        public final void requestStop()
        {
            cancelled = true;
        }

        /**
         * Runs on the timer's daemon thread, or on the caller's thread through checkNow. It
         * enqueues one NewsDownloadJob carrying cfg unless cfg is null, this box is secondary, or
         * a job with the news label is already queued. In every case it moves nextRun forward by
         * one delay.
         */
        @Override
        public void run()
        {
            String tag = "run";

            if(logging.getInstance().pminReady())logging.getInstance().pmin(LOG_TAG, tag, "News Downloader waking up...");

            try
            {
                if(logging.getInstance().pminReady())logging.getInstance().pmin(LOG_TAG, tag, "Adding product news job to Queue");
                if (cfg == null)
                {
                    if ( logging.getInstance().pminReady() )
                    {
                        logging.getInstance().pmin(LOG_TAG, tag, "Cfg is not set, cannot do product news update.");
                    }
                }
                else if (!array.getInstance().isSecondary())
                {
                    // The label check stops timer runs and checkNow from queuing a second download
                    // job while one is still queued.
                    if (!jobQueue.getInstance().isJobEnqueued(JobLabels.newsLabel()))
                    {
                        NewsDownloadJob job = new NewsDownloadJob(JobLabels.newsLabel(), cfg);
                        // The result is only logged. 1 and 0 mean the job was added and is running
                        // or waiting, -1 means it was not added, and any other value logs nothing.
                        int newCode = jobQueue.getInstance().enqueue(job, cancelled);

                        if(newCode == 1)
                        {
                            if (logging.getInstance().pminReady())
                            {
                                logging.getInstance().pmin(LOG_TAG, tag, "added to the queue and is now running");
                            }
                        }
                        else if(newCode == 0)
                        {
                            if (logging.getInstance().pminReady())
                            {
                                logging.getInstance().pmin(LOG_TAG, tag, "added to the queue and is not running yet");
                            }
                        }
                        else if(newCode == -1)
                        {
                            if (logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, tag, "ERROR:could not add to the queue");
                        }
                    }
                    else 
                    {
                        if (logging.getInstance().pminReady())
                        {
                            logging.getInstance().pmin(LOG_TAG, tag, "Job is already in queue, do not add new one");
                        }
                    }
                }
                else
                {
                    if(logging.getInstance().pminReady())logging.getInstance().pmin(LOG_TAG, tag, "Secondary boxes do not perform product news downloads.");
                }
            }
            catch (Throwable t)
            {
                if(logging.getInstance().perrReady())logging.getInstance().perr(LOG_TAG, tag, "ERROR: During enqueueing of news download job. " + t);
                if(logging.getInstance().perrReady())logging.getInstance().perrStackTrace(LOG_TAG, tag, t);
            }

            if(logging.getInstance().pminReady())logging.getInstance().pmin(LOG_TAG, tag, "News Downloader sleeping...");

            // Keeps nextRun in step with the fixed-rate schedule so toJSON reports the next
            // expected run.
            nextRun = System.currentTimeMillis() + delay;
        }
    }

    /**
     * Runs the enqueue logic straight away on the calling thread, with the flag set through
     * requestStop. It does not touch the timer, but it does reset nextRun to now plus delay.
     */
    public final void checkNow()
    {
        NewsDownloadTask task = new NewsDownloadTask();
        task.requestStop();
        task.run();
    }

    /**
     * "true" in any letter case enables downloads and anything else disables them; unlike the
     * boolean overload, this one does not reschedule the timer.
     */
    public void downloadEnabledSet(String s){this.downloadEnabled = s.equalsIgnoreCase("true");}
    public void emailEnabledSet(String s){this.emailEnabled = DateFormatter2.parseInt(0,s);}
    public void productEnabledSet(String s){this.productEnabled = DateFormatter2.parseInt(0,s);}
    /**
     * These overloads delegate to the int setters so the range rules apply; -1 is passed as
     * parseInt's first argument here, and any -1 that reaches the int setter becomes 25.
     */
    public void numberOfNewsSet(String s){this.numberOfNewsSet(DateFormatter2.parseInt(-1,s));}
    public void rssEnabledSet(String s){this.rssEnabled = DateFormatter2.parseInt(0,s);}
    public void frequencySet(String s){this.frequencySet(DateFormatter2.parseInt(1,s));}


    /**
     * Reschedules at once, so turning downloads off cancels the timer and turning them on starts
     * it again with a full period.
     */
    public void downloadEnabledSet(boolean b){this.downloadEnabled = b;setDownloadThread();}
    public void emailEnabledSet(int b){this.emailEnabled = b;}
    public void productEnabledSet(int b){this.productEnabled = b;}
    /**
     * Accepts 0 to 200 and turns anything else into 25: 250 gives 25, while 0 stays 0.
     */
    public void numberOfNewsSet(int b){this.numberOfNews = (b > 200 || b < 0)?25:b;}
    public void rssEnabledSet(int b){this.rssEnabled = b;}
    public void cfgSet(cfsCfgMaster cfg){this.cfg = cfg;}
    /**
     * Accepts 0 to 24 and turns anything else into 1, so 30 gives 1. A new value takes effect only
     * when setDownloadThread next runs, through load or downloadEnabledSet(boolean).
     */
    public void frequencySet(int b){this.frequency = (b > 24 || b < 0)?1:b;} // Cycles per day.
    public final long nextRunGet(){return this.nextRun;}
    public int frequencyGet(){return this.frequency;}
    public int numberOfNewsGet(){return this.numberOfNews;}
    public boolean downloadEnabledGet(){return this.downloadEnabled;}
    public int emailEnabledGet(){return this.emailEnabled;}
    public int productEnabledGet(){return this.productEnabled;}
    public int rssEnabledGet(){return this.rssEnabled;}


    /**
     * Picks unsorted items from the news map. sortType 0 keeps nothing when emailEnabled is NONE,
     * only critical items when it is CRITICAL, and every item otherwise. sortType 1 keeps only
     * critical items when productEnabled is CRITICAL and every item otherwise. Any other sortType
     * gives an empty result, and the returned collection is read-only.
     */
    private Collection<newsHeader> newsGet(int sortType)
    {
        ArrayList<newsHeader> response = new ArrayList<newsHeader>();
        for(newsHeader newsItem : news.values())
        {
            // 0 selects the news to email, 1 the news to show in-product.

            if ( sortType == 0 )
            {
                if ( emailEnabled != NONE )
                {
                    // Critical only?
                    if ( emailEnabled != CRITICAL || newsItem.bodyGet().isCritical() )
                    {
                        response.add(newsItem);
                    }
                }
            }
            else if ( sortType == CRITICAL )
            {
                if ( productEnabled != CRITICAL || newsItem.bodyGet().isCritical() )
                {
                    response.add(newsItem);
                }
            }
        }
        return Collections.unmodifiableCollection(response);
    }
}
