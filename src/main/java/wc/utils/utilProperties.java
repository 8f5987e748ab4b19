package wc.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import unnamed.LocaleSetup;
import unnamed.DateFormatter2;

import wc.utils.logging.logging;

public class utilProperties {
    private static final String CURRENT_CLASS_NAME = "utilProperties";

    private static final int LOOSE = 1;
    private static final int TIGHT = 2;

    private static int propertyExist = LOOSE;

    private String name = "";

    private PropertyResourceBundle bundle = null;
    private ResourceBundle rb = null;
    private InputStream in = null;

    /** The class path the property files are read from: the program's, and the folders added to it. */
    private static ClassLoader classpath = utilProperties.class.getClassLoader();
    private static final Set<File> folders = new HashSet<File>();

    /**
     * Adds a folder to the class path the property files are read from: a list plugin's
     * (pluginCfgData.addListFileToClasspath) unpacks its props below the root's wc/utils/list.
     */
    public static synchronized void addToClasspath(File folder) {
        try {
            if (folders.add(folder)) classpath = new URLClassLoader(new URL[] {folder.toURI().toURL()}, classpath);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A resource of the class path, named as Class.getResourceAsStream names it. */
    private static InputStream resource(String name) {
        return classpath.getResourceAsStream(name.startsWith("/") ? name.substring(1) : "wc/utils/" + name);
    }

    public utilProperties(String name) {
        String methodName = "constructor1";
        // Open and parse failures are swallowed, which leaves bundle null; getString then falls
        // back to defaults.
        if (openResource(false, name)) {
            try {
                bundle = new PropertyResourceBundle(in);
            }
            catch (IOException ioe) {
            }
            catch (Exception e) {
            }
        }
    }

    public utilProperties(String dir, String name) {
        String methodName = "constructor2";
        if (openResource(false, dir, name)) {
            try {
                bundle = new PropertyResourceBundle(in);
            }
            catch (IOException ioe) {
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * productName and dir are not used, and the plain default file under the props jar directory
     * is always read regardless of locale.
     */
    public utilProperties(String productName, String dir, String name) {
        String methodName = "constructor3";
        if (openResource(true, name)) {
            try {
                bundle = new PropertyResourceBundle(in);
            }
            catch (IOException ioe) {
            }
            catch (Exception e) {
            }
        }
    }

    /**
     *  Gets the propValue attribute of the utilProperties class.
     */
    public static String getPropValue(String name, String key, String defaultStr) {
        String methodName = "getPropValue1";
        String propValue = "";
        utilProperties prop = new utilProperties(name);
        propValue = prop.getString(key, defaultStr);
        prop.close();
        return propValue;
    }

    /**
     * Gets the property value and formats it with the given arguments.
     */
    public static String getPropValue(String name, String key, String defaultStr, Object args[]) {
        String methodName = "getPropValue2";
        String propValue = "";
        try {
            utilProperties prop = new utilProperties(name);
            // Each static lookup opens, reads and closes its own file, so repeated calls reread
            // the resource every time.
            String fmt = correctSingleQuotes(prop.getString(key, defaultStr));
            propValue = format(fmt, args);
            prop.close();
        }
        catch (IllegalArgumentException iae) {
            // A failure is returned as text that starts with "ERROR:" instead of being thrown, so
            // callers must check the string itself.
            propValue = "ERROR:" + iae.toString() + ":File,Key,Argument Count(" + name + "," + key + "," + args.length + ")";
        }
        catch (Exception e) {
            propValue = "ERROR:" + e.toString() + ":File,Key(" + name + "," + key + ")";
        }
        return propValue;
    }

    /**
     *  Gets the propValue attribute of the utilProperties class.
     */
    public static String getPropValue(String folder, String name, String key, String defaultStr) {
        String methodName = "getPropValue3";
        String propValue = "";
        utilProperties prop = new utilProperties(folder, name);
        propValue = prop.getString(key, defaultStr);
        prop.close();
        return propValue;
    }

    /**
     * Gets the property value and formats it with the given arguments.
     */
    public static String getPropValue(
        String folder,
        String name,
        String key,
        String defaultStr,
        Object args[]) {
        String methodName = "getPropValue4";
        String propValue = "";
        try {
            utilProperties prop = new utilProperties(folder, name);
            String fmt = correctSingleQuotes(prop.getString(key, defaultStr));
            propValue = format(fmt, args);
            prop.close();
        }
        catch (IllegalArgumentException iae) {
            propValue = "ERROR:" + iae.toString() + ":File,Key,Argument Count(" + name + "," + key + "," + args.length + ")";
        }
        catch (Exception e) {
            propValue = "ERROR:" + e.toString() + ":File,Key(" + name + "," + key + ")";
        }
        return propValue;
    }

    /**
     *  Gets the propValue attribute of the utilProperties class.
     */
    public static String getPropValue(
        String productName,
        String folder,
        String name,
        String key,
        String defaultStr) {
        String methodName = "getPropValue5";
        String propValue = "";
        utilProperties prop = new utilProperties(productName, folder, name);
        propValue = prop.getString(key, defaultStr);
        prop.close();
        return propValue;
    }

    /**
     *  Gets the propValues attribute of the utilProperties class.
     * @param String productName:
     * @param HashMap keyDefaults:
     */
    public static void getPropValues(String productName, HashMap keyDefaults) {
        utilProperties properties = new utilProperties(productName);
        // Defaults in the map are overwritten in place with the resolved values, and keys not
        // found keep their defaults.
        for (String key : (Set<String>) keyDefaults.keySet()) {
            String value = properties.getString(key, (String) keyDefaults.get(key));
            keyDefaults.put(key, value);
        }
        properties.close();
    }

    /**
     * Retrieve the property for the given key. If the key doesn't exist,
     * return the defaults, which is the input.
     * @param String key: the key property to retrieve
     * @param String str: the default property
     */
    public String getString(String key, String str) {
        // Every failure path returns the caller's default, so callers always get a value back even
        // when the file or key is missing.
        String value = str;
        try {
            value = bundle.getString(key);
            // These three file families get the "_p" suffix in tight mode, which marks values that
            // really came from the file rather than from the default.
            Boolean newPropertyFile =
                (name.indexOf("webServerBarfinScreens") > -1)
                    | (name.indexOf("webServerBrowserScreens") > -1)
                    | (name.indexOf("webServerLabels") > -1);
            if (propertyExist == TIGHT && newPropertyFile.booleanValue()) {
                value = value + "_p";
            }
            // A file value that differs from the default is logged for the screen and label files;
            // values over 100 characters are logged only as "too large" at medium level.
            if (!str.equals(value)) {
                if (name.indexOf("webServerBrowserScreens") > -1
                    || name.indexOf("webServerLabels") > -1) {
                    if (value.length() > 100) {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME, "getString", "ERROR:DEFAULT:\""
                                + name
                                + "{"
                                + key
                                + "} found("
                                + "TOO LARGE TO LIST"
                                + ") default("
                                + "TOO LARGE TO LIST"
                                + ")");
                        }
                    }
                    else {
                        if (!str.startsWith("ERROR")) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(CURRENT_CLASS_NAME, "getString", "ERROR:DEFAULT:\""
                                    + name
                                    + "{"
                                    + key
                                    + "} found("
                                    + value
                                    + ") default("
                                    + str
                                    + ")");
                            }
                        }
                    }
                }
            }
        }
        catch (MissingResourceException mre) {
            // Missing keys in files whose names end in TESTING.properties are expected and not
            // logged.
            if (!name.endsWith("TESTING.properties")) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "getString", "ERROR:PROPS:\""
                        + name
                        + "{"
                        + key
                        + "}\" keyword not found.");
                }
            }
        }
        catch (NullPointerException npe) {
            value = str;
            if (!name.endsWith("TESTING.properties")) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "getString", "ERROR:\""
                        + name
                        + "\" file not found. keyword("
                        + key
                        + ")");
                }
            }
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, "getString", "Exception->\n\t"
                    + key
                    + ":"
                    + e.toString());
            }
        }
        return value;
    }

    /**
     * Retrieve the property for the given key and format it with the given arguments.
     * If the key doesn't exist, the default is formatted instead.
     * @param key the key property to retrieve
     * @param defaultStr the default property
     * @param args the format arguments
     */
    public String getStringAndFormat(String key, String defaultStr, Object[] args) {
        String fmt = getString(key, defaultStr);
        return format(fmt, args);
    }

    public static void displayValue(String resourceName, String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(resourceName);
        String value = bundle.getString(key);
        System.out.println(key + "=" + value);
    }

    public static void dumpResource(String resourceName) {
        String methodName = "dumpResource";
        System.out.println("dumpResource:BEGIN...");
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(resourceName);
            String value, key;
            for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
                key = (String) keys.nextElement();
                value = bundle.getString(key);
                System.out.println(key + "=" + value);
            }
        }
        catch (MissingResourceException mre) {
            System.out.println("dumpResource:getString:MissingResourceException->\n\t" + mre.toString());
            System.out.println(mre.toString());
        }
        catch (Exception e) {
            System.out.println("dumpResource:getString:Exception->\n\t" + e.toString());
            System.out.println(e.toString());
        }
    }

    public static String format(String fmt, Object[] args) {
        return format(fmt, args, false);
    }

    /**
     *  main routine for format().  Replaces {n} placeholders with the string value of args[n].
     */
    public static String format(String fmt, Object[] args, boolean includeControlChars) {
        // Placeholders are replaced in place, so the scan continues from just after each inserted
        // value and never rescans text that came from an argument. Example: "{0}-{1}" with args
        // {"ab","c"} gives "ab-c".
        StringBuffer sb = new StringBuffer(fmt);
        // variable useful to indicate start of format type
        int typeindex = -1;
        // let's get looking...
        while ((typeindex = sb.indexOf("{", typeindex + 1)) > -1) {
            int endTypeindex = sb.indexOf("}", typeindex + 1);
            // if we can't find an end point, quit;  there clearly won't be anything else to deal with.
            if (endTypeindex == -1) {
                break;
            }
            // verify this is a valid formatting operation
            if ((endTypeindex - typeindex) <= 1 || (endTypeindex - typeindex) > 3) {
                // empty or too long to be an index, this is not a formatting operation
                continue;
            }
            // we know this is some sort of formatting action
            // lets see what we can got out of it
            int index = DateFormatter2.parseInt(-1, sb.substring(typeindex + 1, endTypeindex));
            // first tackly any numerics to address args directly
            if (index >= 0 && index < args.length) {
                Object obj = args[index];
                if (obj != null) {
                    // for every other object, just have the object string value
                    sb.replace(typeindex, endTypeindex + 1, obj.toString());
                    // advance the typeindex
                    typeindex += obj.toString().length();
                    // plus the increment, plus encasing chars
                    typeindex--;
                }
                else {
                    // NULL object found means we don't have anything to do here, let's move to next item
                    typeindex = endTypeindex;
                }
                continue;
            }
        }
        return sb.toString();
    }

    /**
     *  Currently returns the string unchanged.
     */
    private static String correctSingleQuotes(String original) {
        return original;
    }

    /**
     * Opens a property resource located in the props jar directory.
     */
    public boolean openResource(boolean productDefault, String name) {
        return openPropfile(productDefault, utilProductPaths.getPropsJarDirectory()
            + utilProductPaths.getJarFileSeparator()
            + name);
    }

    public boolean openResource(boolean productDefault, String dir, String name) {
        return openPropfile(productDefault, dir + name);
    }

    /**
     * dir and product are not used here; only name is resolved under the props jar directory.
     */
    public boolean openResource(boolean productDefault, String dir, String product, String name) {
        return openPropfile(productDefault, utilProductPaths.getPropsJarDirectory()
            + utilProductPaths.getJarFileSeparator()
            + name);
    }

    private boolean openPropfile(boolean productDefault, String name) {
        String methodName = "openPropfile";
        boolean b = false;
        // Lookup order goes from most to least specific locale: name_lang_country, then name_lang,
        // then plain name. The plain file is used directly when productDefault is set or no locale
        // is configured.
        if ((productDefault)
            | (LocaleSetup.getLanguage2().equals("") & LocaleSetup.getCountry().equals(""))) {
            // this.name ends up holding the resolved resource path, and getString tests that path
            // for file-family checks and log text.
            this.name = name + ".properties";
            in = resource(this.name);
            if (in != null) {
                b = true;
            }
        }
        else if (!LocaleSetup.getLanguage2().equals("") & LocaleSetup.getCountry().equals("")) {
            this.name = name + "_" + LocaleSetup.getLanguage2() + ".properties";
            in = resource(this.name);
            if (in == null) {
                this.name = name + ".properties";
                in = resource(this.name);
                if (in != null) {
                    b = true;
                }
            }
            else {
                b = true;
            }
        }
        else if (!LocaleSetup.getLanguage2().equals("") & !LocaleSetup.getCountry().equals("")) {
            this.name =
                name + "_" + LocaleSetup.getLanguage2() + "_" + LocaleSetup.getCountry() + ".properties";
            in = resource(this.name);
            if (in == null) {
                this.name = name + "_" + LocaleSetup.getLanguage2() + ".properties";
                in = resource(this.name);
                if (in == null) {
                    this.name = name + ".properties";
                    in = resource(this.name);
                    if (in != null) {
                        b = true;
                    }
                }
                else {
                    b = true;
                }
            }
            else {
                b = true;
            }
        }
        return b;
    }

    public void close() {
        String methodName = "close";
        try {
            // in stays null when no resource was found, so close is a no-op in that case.
            if (in != null) {
                in.close();
            }
        }
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME, methodName, "ERROR: unable to close InputStream to property file("
                    + name
                    + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, e);
            }
        }
    }

    public static void propertyExistLoose() {
        propertyExist = LOOSE;
    }

    /**
     * Tight mode appends "_p" to values found in the screen and label files. It is static, so it
     * affects every instance.
     */
    public static void propertyExistTight() {
        propertyExist = TIGHT;
    }
}
