/*
 * Static accessors, each reading one JVM system property; where the property is unset, the plain
 * getters return null.
 */
package unnamed;

public class JavaInfo {
    private static final String logName = "utilJavaInfo";
    
    public static String getJavaVersion(){
        return System.getProperty("java.version");
    }
    
    public static String getDataModel(){
        // An unset property gives "null-bit", and "64" gives "64-bit".
        return System.getProperty("sun.arch.data.model") + "-bit";
    }
    
    public static String getWrapperKey(){
        return System.getProperty("wrapper.key");
    }
    
    public static String getWrapperVersion(){
        return System.getProperty("wrapper.version");
    }
    
    public static String getJavaCompiler(){
        return System.getProperty("java.compiler");
    }
    
    public static String getJavaVendor(){
        return System.getProperty("java.vendor");
    }
    
    public static String getClassVersion(){
        return System.getProperty("java.class.version");
    }
    
    /**
     * Requires the property to be set: a null from getProperty makes the equals call throw
     * NullPointerException.
     */
    public static boolean is64Bit(){
        return System.getProperty("sun.arch.data.model").equals("64");
    }
}
