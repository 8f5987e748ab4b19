/*
 * Serves as the base for the native URL-categorisation wrappers: it holds the status fields, the
 * load-status constants and the JNI declarations, while subclasses choose library names and
 * implement load, category mapping, getCategory and shutDown. The expected order is subclass
 * construction, which fills libraryName and libraryNames, then loadLibraries, then load, then
 * getCategory calls. libraryNames, sdkVersion and backend are static, so every instance shares
 * them and the most recently constructed subclass decides their values. The plain base methods do
 * no work and return fixed values.
 */
package wc.utils.smartFilter;

import java.util.ArrayList;

import unnamed.SmartFilterData;

import wc.utils.logging.logging;

public class smartFilterMaster 
{
      private static final String className = "smartFilterMaster";
      /**
       * Support libraries to load before libraryName, in list order; null until a subclass
       * constructor sets it.
       */
      public static ArrayList libraryNames = null;
      /**
       * Values of errorNumber that the subclasses turn into a status message; any other value
       * leaves the message unchanged.
       */
      public final static int STATUS_FAILED_TO_LOAD   = 1;
      public final static int STATUS_ERROR            = 2;
      public final static int STATUS_WARNING          = 3;
      public final static int STATUS_OK               = 4;
      public final static String FAILED_TO_LOAD_TEXT  = "Failed To Load";
      public final static String ERROR_TEXT           = "Error";
      public final static String WARNING_TEXT         = "Warning";
      public final static String OK_TEXT              = "OK";    
      /**
       * Base name passed to System.loadLibrary; the string ERROR makes loadLibraries report
       * failure.
       */
      public String libraryName = null;
      public String productName;
      /**
       * Handle passed to the native getCategory calls.
       */
      public int smartFilterHandle;
      public int sessionFlags;
      public String statusMessage;
      public int smartFilterAge;
      public int smartFilterMajorVersion;
      public int smartFilterMinorVersion;
      public String detailText;
      public int detailCode;
      public int errorNumber;
      public static String     sdkVersion = "";
      public static SmartFilterData backend = null;
    
      /**
       * Text of the last UnsatisfiedLinkError caught in loadLibraries, or null.
       */
      public String lastLinkError = null;
 
      public void clearLinkError()
      {
         final String methodName = "setup";
         // Clears the recorded failure so that a later check sees only errors from the next load
         // attempt.
         lastLinkError = null;
      }
      
      /***************************************************************************/
      public boolean loadLibraries()
      {
         final String methodName = "loadCategoryResolutionAPI";
         boolean rc = true; // assume success
         // libraryName must already be set by a subclass; ERROR marks a platform with no library,
         // and rc becomes false while the loads below are still attempted.
         if(libraryName.equals("ERROR"))
         {
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(className,
                                 methodName,
                                 "ERROR:cannot find link library for this operating system");
            }
            rc = false;
         }
         if (logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(className,
                               methodName,
                               "java.library.path(" +
                                System.getProperty("java.library.path") +
                                ")");
         }
         if (logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(className,
                               methodName,
                               "library(" +
                                libraryName +
                                ")");
         }
         try
         {           
            // must load all support libraries first
            int nbr = libraryNames.size();
            // The first library that fails ends the loop, because the error jumps straight to the
            // catch, and the main library is then not tried.
            for(int i = 0;i < nbr;i++)
            {
               System.loadLibrary((String)libraryNames.get(i));
               {
                  if (logging.getInstance().pminReady())
                  {
                     logging.getInstance().pmin(className,
                                        methodName,
                                        "\"" + (String)libraryNames.get(i) +
                                        "\" was loaded successfully.");
                  }
               }
            }
            // mapLibraryName shows the platform file name that is searched for; for example, crV3X
            // becomes libcrV3X.so on Linux and crV3X.dll on Windows.
            if (logging.getInstance().pmedReady())
            {
               logging.getInstance().pmed(className,
                                  methodName,
                                  "mapLibraryName(" +
                                   System.mapLibraryName(libraryName) +
                                   ")");
            }
            // Native methods of this class and its subclasses work only once this library is
            // loaded; before that, calling them throws UnsatisfiedLinkError.
            System.loadLibrary(libraryName);
            {
               if (logging.getInstance().pminReady())
               {
                  logging.getInstance().pmin(className,
                                     methodName,
                                     "\"" + libraryName +
                                     "\" was loaded successfully.");
               }
            }
         }
         catch(UnsatisfiedLinkError e)
         {
            // Only UnsatisfiedLinkError is caught; its text is kept in lastLinkError so callers
            // can report it.
            rc = false;
            lastLinkError = e.toString();
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(className,
                                 methodName,
                                 "ERROR:loading library(" +
                                   libraryName +
                                   ")");
            }
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(className,
                                 methodName,
                                 "ERROR:" +
                                   lastLinkError);
            }
         }
         return rc;
      }
      
      /***************************************************************************/
      public boolean load(String pProductFullName,
            String pListFullPathName,
            int pSessionFlags,
            int pOpenRetries)
      {
            // The base class starts no engine and always reports failure.
            boolean rc = false;
              // do nothing
            return rc;
      }  
   
      /***************************************************************************/
      public int mapCategoryIndex(int pCategoryIndex)
      {
            // Returns 0 for every index; subclasses replace this with a table lookup.
            int rc = 0;
            // do nothing
            return rc;    
      }

      /***************************************************************************/
      public int mapCategoryCode(int pCategoryCode)
      {
            // Returns 0 for every code.
            int rc = 0;
            // do nothing
            return rc;    
      }

   /***************************************************************************/
   public native boolean startUpV2X(String pProductFullName,
      String pListFullPathName,
      int pSessionFlags,
      int pOpenRetries);

   /***************************************************************************/
   public native boolean startUpV3X(String pProductFullName,
      String pListFullPathName,
      int pSessionFlags,
      int pOpenRetries);

   /***************************************************************************/
   public native boolean startUpV4X(String pMalformedUrlList);

   /***************************************************************************/
   public boolean shutDown()
   {
     // Nothing is released in the base class; it returns false.
     boolean rc = false;
      // do nothing
     return rc;
   }

   /***************************************************************************/
   public native boolean shutDownV4X();
  
   /***************************************************************************/
   public int getCategory(String pUrl, String pMime)
   {
      // Returns -1 for every URL unless a subclass overrides it.
      int rc = -1;
      // do nothing
      return rc;
   }      
      
   /***************************************************************************/
   public native int getCategoryV2X(int pSfHandle,
                             String pUrl);

   /***************************************************************************/
   public native int getCategoryV3X(int pSfHandle,
                             String pUrl);

   /***************************************************************************/
   public native int getCategoryV4X(int pSfHandle,
                             String pUrl,
                             String pMime);

   /***************************************************************************/

}
