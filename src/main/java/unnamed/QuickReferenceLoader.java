/*
 * Serves quick reference entries from one jar at a fixed path under the product root. preload
 * scans the jar, records each entry name from its first "/help" onward in a set, and takes the
 * leading part of the first such name as a shared prefix. retrieveObject (raw bytes) and
 * getQuickReferenceText (text with CRLF line ends) open the jar only for paths in that set,
 * rebuilding the entry name as prefix plus path. An unknown path or an I/O failure yields null.
 * preload must run before lookups, because until then the set is empty and every lookup returns
 * null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class QuickReferenceLoader
{
    private static final String logTag = "browserQuickReferenceLoader";
    /**
     * Built once when the class loads; every lookup opens this same jar again.
     */
    private static final String qrJarPath = utilProductPaths.createRootPath("qrOld.jar");
    
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static QuickReferenceLoader instance = null;
    
    /**
     * Entry names cut to begin at "/help"; empty until preload fills it, so hasPath and both
     * lookups fail for every path before then.
     */
    private HashSet<String> availablePaths = null;
    /**
     * Null until preload; preload always leaves it non-null, falling back to "" when no entry
     * matched or the jar could not be read.
     */
    private String entryPrefix = null;
    
    public static QuickReferenceLoader getInstance()
    {
        if (instance == null) instance = new QuickReferenceLoader();
        return instance;
    }
    
    private QuickReferenceLoader()
    {
        this.availablePaths = new HashSet<String>();
    }
    
    /**
     * The retrieveObject method retrieves a quick reference object from the jar file and returns its contents as a byte array.
     *
     * @param p_path  The path of the quick reference object to retrieve.
     */
    public byte[] retrieveObject(String p_path)
    {
        byte[] retBytes = null;
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(
                QuickReferenceLoader.logTag,
                "retrieveObject",
                "Request path ("+p_path+"), prefix ("+this.entryPrefix+")");
        }
        
        // Only paths recorded by preload reach the jar; any other path returns null without
        // opening it.
        if (this.availablePaths.contains(p_path))
        {
            JarFile jar = null;
            try
            {
                // The jar is opened per call and closed in the finally block, so no handle is kept
                // between lookups.
                jar = new JarFile(QuickReferenceLoader.qrJarPath);
                // Reverses the split done in preload, e.g. an entry "qr/en/help/a.html" was stored
                // as "/help/a.html" with prefix "qr/en", and their concatenation gives the
                // original name again.
                ZipEntry entry = jar.getEntry(this.entryPrefix+p_path);
                InputStream tcis = jar.getInputStream(entry);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n = -1;
                // Copies in 4096-byte chunks until read returns -1; the last chunk may be shorter,
                // which is why only n bytes are written.
                while ((n = tcis.read(buf)) != -1)
                {
                    baos.write(buf, 0, n);
                }
                tcis.close();
                retBytes = baos.toByteArray();
            }
            catch (IOException ex)
            {
                // Both messages are logged and retBytes stays null, so the caller sees the same
                // result as for an unknown path.
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(
                        QuickReferenceLoader.logTag,
                        "retrieveObject",
                        "Error Occured While Looking up Quick Reference");
                }
                
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(
                        QuickReferenceLoader.logTag,
                        "retrieveObject",
                        ex.toString());
                }
            }
            finally
            {
                // A failure while closing is ignored; the bytes have already been read by then.
                if (jar != null)
                {
                    try
                    {
                        jar.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        
        return retBytes;
    }
    
    /**
     * The getQuickReferenceText method retrieves a quick reference object and returns its contents.
     *
     * @param p_path  The path of the quick reference object to retrieve
     */
    public final String getQuickReferenceText(String p_path)
    {
        String methodName = "get";
        String retString = null;
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(
                QuickReferenceLoader.logTag,
                methodName,
                "Request path ("+p_path+"), prefix ("+this.entryPrefix+")");
        }
        
        if (this.availablePaths.contains(p_path))
        {
            JarFile jar = null;
            try
            {
                jar = new JarFile(QuickReferenceLoader.qrJarPath);
                ZipEntry entry = jar.getEntry(this.entryPrefix+p_path);
                InputStream tcis = jar.getInputStream(entry);
                // Decodes with the platform default charset.
                InputStreamReader tcisr = new InputStreamReader(tcis);
                BufferedReader tcbr = new BufferedReader(tcisr);
                String s = null;
                StringBuffer sb = new StringBuffer();
                while ((s = tcbr.readLine()) != null)
                {
                    sb.append(s);
                    // readLine strips the original line ends and each line gets CRLF, so "a\nb"
                    // becomes "a\r\nb\r\n" and a last line without an end gains one.
                    sb.append("\r\n");
                }
                tcbr.close();
                retString = sb.toString();
            }
            catch (IOException ex)
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(
                        QuickReferenceLoader.logTag,
                        methodName,
                        "Error Occured While getting Quick Reference");
                }
                
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(
                        QuickReferenceLoader.logTag,
                        methodName,
                        ex.toString());
                }
            }
            finally
            {
                if (jar != null)
                {
                    try
                    {
                        jar.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        
        return retString;
    }
    
    public void preload()
    {
        // load up the jar and index the files in it
        try
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(
                    QuickReferenceLoader.logTag,
                    "preload",
                    "preloading old quick reference into cache from jar("+QuickReferenceLoader.qrJarPath+")");
            }
            
            JarFile jar = new JarFile(QuickReferenceLoader.qrJarPath);
            ZipEntry entry = null;
            Enumeration entries = jar.entries();
            String s = null;
            int loc = -1;
            while (entries.hasMoreElements())
            {
                entry = (ZipEntry)entries.nextElement();
                s = entry.getName();
                // Entries without "/help" are skipped. For "x/y/help/a.html" this gives loc 3, a
                // stored path "/help/a.html" and a prefix "x/y".
                loc = s.indexOf("/help");
                if (loc > -1)
                {
                    if (logging.getInstance().pmedReady())
                    {
                        logging.getInstance().pmed(
                            QuickReferenceLoader.logTag,
                            "preload",
                            "adding("+s.substring(loc)+")");
                    }
                    // The set drops duplicates. Only the first matching entry sets the prefix, so
                    // every stored path is later looked up under that one prefix.
                    this.availablePaths.add(s.substring(loc));
                    // grab the prefix
                    if (this.entryPrefix == null) this.entryPrefix = s.substring(0, loc);
                }
            }
        }
        catch (IOException ex)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    QuickReferenceLoader.logTag,
                    "preload",
                    "Error Occured While Looking up Quick Reference");
            }
            
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    QuickReferenceLoader.logTag,
                    "preload",
                    ex.toString());
            }
        }
        
        // Guarantees a non-null prefix after preload even when the jar is missing or holds no
        // "/help" entry.
        if (this.entryPrefix == null)
        {
            this.entryPrefix = "";
        }
    }
    
    /**
     * Answers only from the preloaded set; it does not check that the entry can actually be read.
     */
    public boolean hasPath(String p_path)
    {
        return this.availablePaths.contains(p_path);
    }
}
