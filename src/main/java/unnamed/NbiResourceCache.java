/*
 * Caches byte resources in memory under path keys that begin with "/". The cache is filled either
 * by preload, which copies every entry of nbi.jar at the product root, or by loadResources, which
 * builds NbidObject entries from files under the product path. getBytes serves the bytes back, and
 * listReportStyles scans the cached keys for report style folders. The instance is created on the
 * first getInstance call, and the map is wrapped by Collections.synchronizedMap, so single get,
 * put and remove calls are synchronized.
 */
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

public final class NbiResourceCache {
    private static final String logCategory = "browserNbi";
    private static final String jarPath = utilProductPaths.createRootPath("nbi.jar");
    private static NbiResourceCache instance = null;
    /**
     * Keys are resource paths such as "/include/x.gif"; values are NbidObject wrappers whose data
     * getBytes returns.
     */
    private final Map cache = Collections.synchronizedMap(new HashMap());

    public static NbiResourceCache getInstance()
    {
        if (instance == null) {
            instance = new NbiResourceCache();
        }
        return instance;
    }

    private NbiResourceCache()
    {
    }

    public byte[] getBytes(String key)
    {
        byte[] data = null;
        // Returns null when the key is absent.
        NbidObject object = ((NbidObject) cache.get(key));
        if (object != null) {
            data = object.getData();
        }
        return data;
    }

    public void putBytes(String key, byte[] data)
    {
        // Replaces any existing entry under the same key.
        cache.put(key, new NbidObject(key, data));
    }

    public void preload()
    {
        try {
            JarFile jar = new JarFile(jarPath);

            for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String path = entry.getName();

                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logCategory, "preload", "Path -> (" + path + ")");

                // unknown entry sizes start with a small buffer that grows while reading
                byte[] resource = null;
                // ZipEntry.getSize returns -1 when the size is not recorded, which selects the
                // 10-byte starting buffer.
                int jarsize = (int) entry.getSize();
                if (jarsize == -1) {
                    resource = new byte[10];
                } else {
                    resource = new byte[jarsize];
                }

                if (logging.getInstance().pmedReady()) logging.getInstance().pmed(logCategory, "preload", "Size -> (" + jarsize + ")");

                int jarPos = 0;
                byte[] jarBuffer = null;
                InputStream is = jar.getInputStream(entry);
                while (true) {
                    jarBuffer = new byte[4096];
                    int numread = is.read(jarBuffer, 0, jarBuffer.length);
                    // InputStream.read returns -1 at the end of the entry; zero is also treated as
                    // the end.
                    if (numread <= 0)
                        break;

                    // When a chunk would overflow, the array is replaced by one exactly jarPos +
                    // numread long. With an unknown size, a first 4096-byte read turns the 10-byte
                    // buffer into 4096 bytes, and the next full chunk makes it 8192.
                    if (resource.length < (jarPos + numread)) {
                        byte[] tempBuffer = new byte[jarPos + numread];
                        System.arraycopy(resource, 0, tempBuffer, 0, jarPos);
                        System.arraycopy(jarBuffer, 0, tempBuffer, jarPos, numread);
                        resource = tempBuffer;
                    } else {
                        System.arraycopy(jarBuffer, 0, resource, jarPos, numread);
                    }
                    jarPos += numread;
                }
                is.close();

                // The leading "/" gives jar entry names the same form as the keys loadResources
                // and listReportStyles use; directory entries are stored too.
                putBytes("/" + path, resource);

            }
        } catch (Exception e) {
            // An exception ends the whole preload, and the entries already stored stay in the
            // cache.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(logCategory, "preload", "ERROR:jar file(" + jarPath + ")");
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logCategory, "preload", e);
        }
    }

    public void loadResource(String keys)
    {
        loadResources(keys, false);
    }

    public void loadPreloadedResource(String keys)
    {
        loadResources(keys, true);
    }

    public void loadResources(String keys, boolean preload)
    {

        // Keys are comma-separated, so "/a.gif,/b.css" loads two entries.
        String[] keysList = keys.split(",");

        for (int c = 0; c < keysList.length; c++) {
            // Drops the first character of each key, which is expected to be "/". "/a.gif" is
            // resolved through createProductPath("a.gif"), while the cache key keeps the slash.
            String targetPath = utilProductPaths.createProductPath(keysList[c].substring(1));
            cache.put(keysList[c], NbidObject.load(targetPath, preload));
        }
    }

    public void removeResource(String key)
    {
        cache.remove(key);
    }

    public StringBuffer dumpCache()
    {
        // Lists each cached key on its own tab-indented line, followed by a total line.
        Set cacheSet = cache.entrySet();
        StringBuffer dump = new StringBuffer("\n");
        Iterator iter = cacheSet.iterator();

        int i = 1;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            dump.append("\t");
            dump.append(entry.getKey());
            dump.append("\n");
            i++;
        }
        dump.append("\t");
        dump.append("total pages:");
        dump.append(i);
        dump.append("\n");

        return dump;
    }

    public static StringBuffer dumpJarEntries()
    {
        StringBuffer message = new StringBuffer("\n");

        try {

            // Reads the jar itself rather than the cache, so it shows entries whether or not they
            // are loaded.
            JarFile jar = new JarFile(jarPath);

            int i = 1;
            Enumeration entries = jar.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String path = entry.getName();

                message.append("\t");
                message.append(path);
                message.append("\n");
                i++;
            }
            message.append("\t");
            message.append("total pages:");
            message.append(i);
            message.append("\n");
        } catch (IOException e) {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(logCategory, "dumpPossibleNbidObjects", "Error Occured While Looking up Images and Includes");
            if (logging.getInstance().perrReady()) logging.getInstance().perr(logCategory, "dumpPossibleNbidObjects", e.toString());
        }

        return message;
    }

    public ArrayList listReportStyles()
    {
        StringBuffer searchTerm = new StringBuffer();
        ArrayList styleList = new ArrayList();

        searchTerm.append(utilProductPaths.getJarFileSeparator());
        searchTerm.append("include");
        searchTerm.append(utilProductPaths.getJarFileSeparator());
        searchTerm.append("report");
        searchTerm.append(utilProductPaths.getJarFileSeparator());
        searchTerm.append("styles");
        searchTerm.append(utilProductPaths.getJarFileSeparator());
        Iterator iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            String name = (String) mapEntry.getKey();
            if (name.startsWith(searchTerm.toString()) && !name.endsWith("/")) {
                // The search starts one character before the end of the prefix, at its trailing
                // separator, so the cut removes exactly the prefix; with a "/" separator,
                // "/include/report/styles/blue/main.css" becomes "blue/main.css".
                name = name.substring(name.indexOf(utilProductPaths.getJarFileSeparator(), searchTerm.length() - 1) + 1, name.length());
                int folderpos = name.indexOf(utilProductPaths.getJarFileSeparator());
                // Only files inside a subfolder of styles count, and each such file adds its
                // folder name, so "blue" appears twice if it holds two files.
                if (folderpos >= 0) {
                    styleList.add(name.substring(0, folderpos));
                }
            }
        }
        return styleList;
    }

}
