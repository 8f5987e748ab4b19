/*
 * Reads details and raw bytes out of jar archives. An instance is pointed at either a jar, whose
 * manifest main attributes are read through a jar: URL, or a metadata file loaded through
 * ConfigParameters. getAttribute, toString and logToProfiler try the jar first and fall back to
 * the metadata file. The static readJarEntry and getAllFiles open a JarFile, walk its entries and
 * copy contents into byte arrays, closing each stream and the archive in finally blocks. Failures
 * are logged and turned into sentinel or empty returns rather than thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import wc.utils.logging.logging;

public class JarUtils {
    private static final String logName = "utilJar";
    /**
     * Set by setJarFile; when non-null it takes precedence over metaFile in getAttribute and
     * toString, so setting both never consults metaFile.
     */
    private URL jarUrl = null;
    private String metaFile = null;
    
    /**
     * Builds a jar: URL naming the archive root, the path followed by "!/". The file is not opened
     * here, so a bad path only shows up later as a logged error. If building the URL throws,
     * jarUrl keeps its earlier value.
     */
    public void setJarFile(String jarFile){
        try {
            jarUrl = new URL("jar:file:" + jarFile + "!/");
        }
        catch (Exception ex){
            if (logging.getInstance().perrReady()){
                logging.getInstance().perrStackTrace(logName, "jarSet", ex);
            }
        }
    }
    
    public void setMetaFile(String metaFile){
        this.metaFile = metaFile;
    }
    
    /**
     * Returns the value or a sentinel. It gives "ERROR" when neither source is set, when the name
     * is absent from the manifest, or on any exception. With a metadata file, a missing name
     * yields "ERROR:" plus the name, e.g. "ERROR:Version".
     */
    public String getAttribute(String attribute){
        String attributeValue = "ERROR";
        try{
            if (jarUrl != null){
                // Each call opens a fresh connection and scans the main attributes for an exact,
                // case-sensitive match on the name's text. A jar without a manifest makes
                // getManifest return null, and the resulting exception is caught below.
                for (Iterator it = ((JarURLConnection) jarUrl.openConnection()).getManifest().getMainAttributes().entrySet().iterator(); it.hasNext();){        
                    Map.Entry pairs = (Map.Entry)it.next();                
                    Object key = pairs.getKey();
                    Object value = pairs.getValue();            
                    if (key.toString().equals(attribute)){
                        attributeValue = (String)value;
                        break;
                    }
                }
            }
            else if (metaFile != null){
                // A new ConfigParameters is loaded on every call; nothing is cached between calls.
                ConfigParameters configMeta = new ConfigParameters();
                configMeta.loadPropertiesFile(metaFile, ":");
                attributeValue = configMeta.getProperty(attribute, "ERROR:" + attribute);        
            }
            else {
                if (logging.getInstance().perrReady()){
                    logging.getInstance().perr(logName, "getAttribute", "ERROR: you must set a jar file or a meta file");
                }
            }
        }
        catch (Exception ex){
            if (logging.getInstance().perrReady()){
                logging.getInstance().perrStackTrace(logName, "getAttribute", ex);
            }
        }
        return attributeValue;
    }
    
    @Override
    public String toString(){
        // Lists each main manifest attribute as a tab-indented key(value) line under a header, or
        // else the metadata file's description. Returns an empty string when neither source is
        // set, and whatever was appended before an exception otherwise.
        StringBuffer wcInfo = new StringBuffer();
        try {
            if (jarUrl != null){
                Attributes wcJarAttrs = ((JarURLConnection) jarUrl.openConnection()).getManifest().getMainAttributes();    
                wcInfo.append("acme.jar manifest:\n");
                for (Iterator it = wcJarAttrs.entrySet().iterator(); it.hasNext();){
                    Map.Entry pairs = (Map.Entry)it.next();
                    Object key = pairs.getKey();
                    Object value = pairs.getValue();
                    wcInfo.append("\t" + key + "(" + value + ")\n");
                }
            }
            else if (metaFile != null){
                ConfigParameters configMeta = new ConfigParameters();
                configMeta.loadPropertiesFile(metaFile, ":");
                wcInfo.append(configMeta.describeProperties());
            }
            else {
                if (logging.getInstance().perrReady()){
                    logging.getInstance().perr(logName, "toString", "ERROR: you must set a jar file or a meta file");
                }
            }
        }
        catch (Exception ex){
            if (logging.getInstance().perrReady()){
                logging.getInstance().perrStackTrace(logName, "toString", ex);
            }
        }
        return wcInfo.toString();
    }
    
    /**
     * The readiness check comes first, so the manifest is opened and formatted only when the
     * message would actually be logged.
     */
    public void logToProfiler(){
        if (logging.getInstance().pmedReady()){
            logging.getInstance().pmed(logName, "toProfiler", this.toString());
        }
    }
    
    /**
     * Returns the bytes of the entry whose name equals fullyQualifiedClassFile exactly. Returns
     * null when no entry matches, the jar cannot be opened, or reading the match fails. Every
     * entry is visited even after a match, and each stream is closed in the inner finally.
     */
    public static byte[] readJarEntry(String fullyQualifiedJarFile, String fullyQualifiedClassFile){
        byte[] buf = null;
        JarFile jar = null;
        try{
            jar = new JarFile(fullyQualifiedJarFile);
            Enumeration enu = jar.entries();
            
            while (enu.hasMoreElements()){
                InputStream in = null;
                // We MUST close the streams in a finally block.
                try {
                    // Get the current Jar entry.
                    JarEntry entry = (JarEntry) enu.nextElement();
                    if (entry.getName().equals(fullyQualifiedClassFile)){
                        if (logging.getInstance().pmedReady()){
                            logging.getInstance().pmed(logName, "getFile", "Reading(" + fullyQualifiedClassFile + ")");
                        }
                        
                        // Get the InputStream for current entry.
                        in = jar.getInputStream(entry);
                            
                        // Set the buffer equal to the entie file.
                        int writeOut = (int)entry.getSize();
                        if (writeOut > -1){
                            buf = new byte[writeOut];
                        }
                        else {
                            buf = new byte[1024 * 4]; // 4k block
                        }
                        // Read the InputStream here if know size, open buffer.
                        int read = 0;
                        int offset = 0;
                        // Fills the buffer until end of stream or until it is full. For a
                        // 10000-byte entry whose reads return 8192 and then 1808 bytes, offset
                        // reaches 10000 and the check below breaks out. For a zero-size entry,
                        // read asks for 0 bytes and returns 0, never -1, so that same check is
                        // what ends the loop.
                        while ((read = in.read(buf, offset, (buf.length - offset))) != -1){
                            if (logging.getInstance().pmedReady()){
                                logging.getInstance().pmed(logName, "getFile", "Read(" + read + ") w/ offset(" + offset + ") and length(" + buf.length + ")");
                            }
                            offset += read;
                            if (!((buf.length - offset) > 0)){
                                break; // out of while loop.
                            }
                        } // END: reading remainder of input stream.
                        // Here read holds the last chunk count (or -1), not the total; offset
                        // holds the total. With the 4 KB fallback, a shorter entry leaves trailing
                        // zero bytes in the returned array.
                        if (logging.getInstance().pmedReady()){
                            logging.getInstance().pmed(logName, "getFile", "Uncompressed size of(" + entry.getName() + ") is (" + writeOut + "), read (" + read + ")");
                        }
                        if (logging.getInstance().pmedReady()){
                            // new String(buf) decodes with the platform default charset, and the
                            // string is built only when medium logging is ready.
                            logging.getInstance().pmed(logName, "getFile", "Contents of(" + entry.getName() + "): " + new String(buf));
                        }
                    } // END: if name match.
                } // END: try/catch
                catch (IOException ioEx){
                    // A read failure on the matching entry discards any partial data, so the
                    // caller gets null.
                    buf = null;
                    // Log if possible.
                    if (logging.getInstance().perrReady()){
                        logging.getInstance().perr(logName, "getFile", "ERROR: While caching ()");
                    }
                    if (logging.getInstance().perrReady()){
                        logging.getInstance().perrStackTrace(logName, "getFile", ioEx);
                    }
                } // END: catch
                finally {
                    try{
                        if (in != null){
                            in.close();
                        }
                    }
                    catch (Exception ignoreEx){
                        // ignore
                    }
                } // END: finally - close InputStream
            } // END: while getting Jar entry.
        }
        catch (IOException ioEx){
            // Any failure opening or walking the jar lands here and leaves buf as it was, null
            // unless a match was already read.
            if (logging.getInstance().perrReady()){
                logging.getInstance().perr(logName, "getFile", "ERROR: Jar file(" + fullyQualifiedJarFile + ") does not exist.");
            }
        }
        finally{
            try{
                if (jar != null){
                    jar.close();
                }
            }
            catch (Exception ignoreEx){
                // ignore
            }
        }
        return buf;
    } // END: readJarEntry.
    
    /**
     * Copies every entry into a map keyed by entry name. An entry whose read fails is logged and
     * left out, and an unreadable jar gives an empty map. Sizing and the read loop follow
     * readJarEntry, including the 4 KB cap when the size is unknown.
     */
    public static Map<String, byte[]> getAllFiles(String fullyQualifiedJarFile){
        Map<String, byte[]> allBufs = new HashMap<String, byte[]>();
        byte[] buf = null;
        JarFile jar = null;
        try{
            jar = new JarFile(fullyQualifiedJarFile);
            Enumeration enu = jar.entries();
            
            while (enu.hasMoreElements()){
                InputStream in = null;
                // We MUST close the streams in a finally block.
                try {
                    // Get the current Jar entry.
                    JarEntry entry = (JarEntry) enu.nextElement();
                    
                    // Get the InputStream for current entry.
                    in = jar.getInputStream(entry);
                        
                    // Set the buffer equal to the entire file.
                    int writeOut = (int)entry.getSize();
                    if (writeOut > -1){
                        buf = new byte[writeOut];
                    }
                    else {
                        buf = new byte[1024 * 4]; // 4k block
                    }
                    // Read the InputStream here if know size, open buffer.
                    int read = 0;
                    int offset = 0;
                    while ((read = in.read(buf, offset, (buf.length - offset))) != -1){
                        offset += read;
                        if (!((buf.length - offset) > 0)){
                            break; // out of while loop.
                        }
                    } // END: reading remainder of input stream.
                    if (logging.getInstance().pmedReady()){
                        logging.getInstance().pmed(logName, "getAllFiles", "Uncompressed size of(" + entry.getName() + ") is (" + writeOut + "), read (" + read + ")");
                    }
                    // The put runs only after a full read, so a failing entry never gets a key;
                    // the result is a HashMap, so its order is not the jar's order.
                    allBufs.put(entry.getName(), buf);
                } // END: try/catch
                catch (IOException ioEx){
                    // Log if possible.
                    if (logging.getInstance().perrReady()){
                        logging.getInstance().perr(logName, "getAllFiles", "ERROR: While caching ()");
                    }
                    if (logging.getInstance().perrReady()){
                        logging.getInstance().perrStackTrace(logName, "getAllFiles", ioEx);
                    }
                } // END: catch
                finally {
                    try{
                        if (in != null){
                            in.close();
                        }
                    }
                    catch (Exception ignoreEx){
                        // ignore
                    }
                } // END: finally - close InputStream
            } // END: while getting Jar entry.
            jar.close();
        }
        catch (IOException ioEx){
            if (logging.getInstance().perrReady()){
                logging.getInstance().perr(logName, "getAllFiles", "ERROR: Jar file(" + fullyQualifiedJarFile + ") does not exist.");
            }
        }
        finally{
            // Closes the jar on paths where an exception skipped the close above; closing an
            // already closed JarFile has no effect.
            try{
                if (jar != null){
                    jar.close();
                }
            }
            catch (Exception ignoreEx){
                // ignore
            }
        }
        return allBufs;
    } // END: getAllFiles.
    
    /**
     * Returns true on the first entry whose name equals fileName exactly, else false, including
     * when the jar cannot be opened. The finally block closes the jar even on the early return. It
     * uses no instance state.
     */
    public boolean fileExists(String fullyQualifiedJarFile, String fileName){
        JarFile jar = null;
        try{
            jar = new JarFile(fullyQualifiedJarFile);
            Enumeration<JarEntry> enu = jar.entries();
            while (enu.hasMoreElements()){
                JarEntry entry = enu.nextElement();
                if (entry.getName().equals(fileName)){
                    return true;
                }
            }
        }
        catch (IOException ioEx){
            if (logging.getInstance().perrReady()){
                logging.getInstance().perr(logName, "fileExists", "ERROR: Jar file(" + fullyQualifiedJarFile + ") does not exist.");
            }
        }
        finally{
            try{
                if (jar != null){
                    jar.close();
                }
            }
            catch (Exception ignoreEx){
                // ignore
            }
        }
        return false;
    }
    
}
