package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Singleton map from URL path to cached content, filled from the product jar and from pages added
 * by name.
 */
public final class BrowserCache {

    // logger name
    private static final String loggerName = "browserCache";

    private static final String jarPath = utilProductPaths.createRootPath ("i.jar");

    //singleton variables - instance of BrowserCache
    private static BrowserCache instance = null;

    /**
     * The synchronized map guards single calls only. Iteration in dumpCache and getStyleNames is
     * not locked against concurrent puts.
     */
    private final Map entries = Collections.synchronizedMap (new HashMap ());

    /**
     * Returns a singleton instance of this class.  It will create them if they do not
     * yet exist
     */
    public static BrowserCache getInstance () {
        // Lazy creation with no synchronization, so a race on first use can build two instances.
        if (instance == null) instance = new BrowserCache ();
        return instance;
    }

    /**
     * hidden constructor
     */
    private BrowserCache ()
    {
    }

    /**
     * Returns a cached object for the given url string.
     * @param url The objects url
     * @return byte[]
     */
    public byte[] getContent (String url)
    {
        // our data
        byte[] data = null;

        // find the cached object
        CachedObject cObj = ((CachedObject)entries.get (url));
        if (cObj != null)
        {
            // return the data
            data = cObj.getData ();
        }

        return data;
    }

    /**
     * Puts the url and the data into the hashmap
     */
    public void put (String url, byte[] data)
    {
        entries.put (url, new CachedObject (url, data));
    }

    /**
     * Initializes the cache by loading a jar file
     */
    public void preload ()
    {
        try
        {
            JarFile jar = new JarFile (jarPath);
            Enumeration en = jar.entries ();
            while (en.hasMoreElements ())
            {
                ZipEntry entry = (ZipEntry)en.nextElement ();
                String path = entry.getName ();

                // debug
                if (logging.getInstance ().pmedReady ())
                {
                    logging.getInstance ().pmed (
                        loggerName,
                        "preload",
                        "Path -> (" + path + ")");
                }

                // new byte array the size of the entry
                int size = (int)entry.getSize ();
                byte[] buffer = null;
                // getSize returns -1 when the entry size is unknown. A small buffer is used in
                // that case and the read loop grows it as data arrives.
                if (size == -1)
                {
                    buffer = new byte[10];
                }
                else
                {
                    // When the size is known, the buffer is usually exact, so the copy below fills
                    // it without growing.
                    buffer = new byte[size];
                }

                // debug
                if (logging.getInstance ().pmedReady ())
                {
                    logging.getInstance ().pmed (
                        loggerName,
                        "preload",
                        "Size -> (" + size + ")");
                }

                // load the data
                InputStream is = null;
                int pos = 0;
                is = jar.getInputStream (entry);
                while (true)
                {
                    byte[] tmpBuf = new byte[4096];
                    int numRead = is.read (tmpBuf, 0, tmpBuf.length);

                    if (numRead > 0)
                    {
                        // if our buffer is too small
                        if (buffer.length < (pos + numRead))
                        {
                            byte[] newBuffer = new byte[(pos + numRead)];
                            System.arraycopy (buffer, 0, newBuffer, 0, pos);
                            System.arraycopy (tmpBuf, 0, newBuffer, pos, numRead);
                            buffer = newBuffer;
                        }
                        else
                        {
                            System.arraycopy (tmpBuf, 0, buffer, pos, numRead);
                        }
                        pos += numRead;
                    }
                    else
                    {
                        break;
                    }
                }
                is.close ();

                // save
                put ("/" + path, buffer);
            }
        }
        catch (Exception e)
        {
            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perr (
                    loggerName,
                    "preload",
                    "ERROR:jar file(" + jarPath + ")");
            }

            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perrStackTrace (loggerName, "preload", e);
            }
        }
    }

    /**
     * Adds a uncached page to the cache
     * @param url
     */
    public void addPage (String url)
    {
        addPages (url, false);
    }

    /**
     * Add a cached page to the cache
     * @param url The url's to add
     */
    public void addCachedPage (String url)
    {
        addPages (url, true);
    }

    /**
     * Adds these pages to the cache
     * @param urls The urls to add
     * @param cached If the files should be cached or not
     */
    public void addPages (String urls, boolean cached)
    {
        // seperate out each file
        String[] files = urls.split (",");

        // add each page to the cache
        for (int x = 0; x < files.length; ++x)
        {
            // load the page from disk
            String path = utilProductPaths.createProductPath (files[x].substring (1));

            // load into memory
            entries.put (files[x], CachedObject.load (path, cached));
        }
    }

    /**
     * Removes an entry from the cache
     * @param url The objects url to remove
     */
    public void removePage (String url)
    {
        entries.remove (url);
    }

    /**
     * Lists all the cached objects
     */
    public StringBuffer dumpCache ()
    {
        // our data
        StringBuffer strbuf = new StringBuffer ("\n");

        // list each cached page
        int count = 1;
        Set s = entries.entrySet ();
        Iterator iter = s.iterator ();
        while (iter.hasNext ())
        {
            Map.Entry entry = (Map.Entry)iter.next ();
            strbuf
                .append ("\t")
                .append (entry.getKey ())
                .append ("\n");
            ++count;
        }

        // our summary
        strbuf
            .append ("\t")
            .append ("total pages:")
            .append (count)
            .append ("\n");

        return strbuf;
    }

    /**
     * Dumps all the jar entries
     * @return The jar entries in a strbuf
     */
    public static StringBuffer dumpJarEntries ()
    {
        // our data
        StringBuffer strbuf = new StringBuffer ("\n");

        // move through each entry
        try
        {
            int count = 1;
            JarFile jar = new JarFile (jarPath);
            Enumeration en = jar.entries ();
            while (en.hasMoreElements ())
            {
                // object name
                ZipEntry entry = (ZipEntry)en.nextElement ();
                String path = entry.getName ();

                // add it
                strbuf.append ("\t").append (path).append ("\n");
                ++count;
            }

            // our summary
            strbuf
                .append ("\t")
                .append ("total pages:")
                .append (count)
                .append ("\n");
        }
        catch (IOException e)
        {
            // debug
            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perr (
                    loggerName,
                    "dumpPossibleCachedObjects",
                    "Error Occured While Looking up Images and Includes");
            }
            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perr (
                    loggerName,
                    "dumpPossibleCachedObjects",
                    e.toString ());
            }
        }

        return strbuf;
    }


    /**
     * Goes through the cached page list and returns a list of currently
     * installed styles.
     * @return ArrayList Containing the installed style names
     */
    public ArrayList getStyleNames () {
        // settup our needed data element
        StringBuffer searchable = new StringBuffer ();
        ArrayList styles = new ArrayList ();

        // assemble the searchable string
        searchable.append (utilProductPaths.getJarFileSeparator ());
        searchable.append ("include");
        searchable.append (utilProductPaths.getJarFileSeparator ());
        searchable.append ("report");
        searchable.append (utilProductPaths.getJarFileSeparator ());
        searchable.append ("styles");
        searchable.append (utilProductPaths.getJarFileSeparator ());

        // go through each cache entry
        Set s = entries.entrySet ();
        Iterator iter = s.iterator ();
        while (iter.hasNext ())
        {
            // advance to the next entry
            Map.Entry entry = (Map.Entry)iter.next ();

            // get the keys value
            String keyValue = (String)entry.getKey ();

            // is this an entry we are interested in
            if (keyValue.startsWith (searchable.toString ()) &&
                !keyValue.endsWith ("/")) {
                // get the style name (sub string until the next /)
                String test = keyValue.substring (searchable.length () - 1, keyValue.length ());
                test = test.substring (test.indexOf (utilProductPaths.getJarFileSeparator ()) + 1, test.length ());

                // do we have a style
                int theIndex = test.indexOf (utilProductPaths.getJarFileSeparator ());
                if (theIndex >= 0) {
                    String style = test.substring (0, theIndex);
                    if (!styles.contains (style)) styles.add (style);
                }
            }
        }

        // return the styles
        return styles;
    }
}
