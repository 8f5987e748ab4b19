/*
 * Binds the wrapper to the 4.x categorisation library. Construction sets the shared SDK version
 * and, on Windows, two support libraries loaded in order; initialize then resets the status
 * fields, picks crV4X or libcrV4X and creates a SmartFilterDataV4X backend. load starts the engine
 * with only the product name, reads the returned smartFilterAge as an expiry time in seconds,
 * rewrites it as an age in days and builds statusMessage from errorNumber. getCategory forwards
 * the handle, URL and MIME type, and shutDown calls the native shutDownV4X.
 */
package wc.utils.smartFilter;

import java.util.ArrayList;

import unnamed.DateUtil;
import unnamed.OsInfo;
import unnamed.SmartFilterDataV4X;

import wc.utils.logging.logging;

public class smartFilterV4X extends smartFilterMaster
{
   /**
    * Public and non-final; used as the tag on this class's log lines.
    */
   public String logTag = "smartFilterV4X";
   
   // product category index -> native SDK category code, -1 when there is none
   public final int[] nativeCategoryMap = new int[]
   {
      -1, 67, -1, -1, -1, -1, 68, -1, 69, 70, -1, -1, -1, -1, -1, 71, -1, -1, -1, -1, -1, -1, -1,
      -1, 72, 73, 74, -1, 75, -1, -1, -1, -1, -1, -1, -1, 76, -1, -1, 77, -1, 78, -1, -1, -1, -1, 79, 80, -1, 81,
      -1, 82, 83, 84, -1, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101
   };
   
   // native SDK category code -> product category index
   public final int[] categoryIdMap = new int[]
   {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
      25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
      52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 1, 6, 8, 9, 15, 24, 25, 26, 28, 36, 39, 41, 46,
      47, 49, 51, 52, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71
   };
   
   public smartFilterV4X()
   {
      super();
      sdkVersion = "4.x";
      // load in order
      libraryNames = new ArrayList();
      // msvcr71 is added before sfcontrol, and loadLibraries loads them in list order before the
      // main library.
      if(OsInfo.isWindows())
      {
         libraryNames.add("msvcr71");
         libraryNames.add("sfcontrol");
      }
      initialize();
   }
   
   public void initialize()
   {
      productName = "SmartFilter";
      smartFilterHandle = 0;
      sessionFlags = 0;
      statusMessage = "";
      smartFilterAge = 0;
      smartFilterMajorVersion = 0;
      smartFilterMinorVersion = 0;
      detailText = "";
      detailCode = 0;
      errorNumber = 0;
      if(OsInfo.isWindows())
      {
         libraryName = "libcrV4X";
      }
      else
      {
         libraryName = "crV4X";
      }
      backend = new SmartFilterDataV4X();
   }
   
   
   
   /***************************************************************************/
   @Override
   public boolean load(String productFullName,
            String listFullPathName,
            int sessionFlags,
            int openRetries)
   {
            final String methodName = "load";
            // Needs the libraries loaded first because startUpV4X is native; only productFullName
            // reaches the engine, and the other three parameters are not used.
            boolean rc = 
               startUpV4X(productFullName);
            // smartFilterAge is read as seconds since the epoch; 1000L keeps the multiplication in
            // long arithmetic, where an int product would overflow for any value above about 2.1
            // million seconds.
            long expiryMillis = 1000L * smartFilterAge; // convert to milliseconds
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(logTag,
                                          methodName,
                                          "list expires(" +
                                          DateUtil.formatDefaultLocaleDateTime(expiryMillis) +
                                          ")");
            }
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(logTag,
                                    methodName,
                                    "SDK version (" +
                                       smartFilterMajorVersion +
                                       "." +
                                       smartFilterMinorVersion +
                                       ")");
            }
            smartFilterAge = 0;
            long now = DateUtil.nowMillis();
            // Whole days since expiry, truncated toward zero: an expiry 5.5 days ago gives 5, and
            // one 40 days ahead gives -40.
            long diff = (now - expiryMillis)/DateUtil.millisPerDay;
            smartFilterAge = (int)diff;
            // A fixed 34 is added and negatives are then clamped to 0, so 5 becomes 39, while -40
            // becomes -6 and then 0.
            smartFilterAge += 34;
            if( smartFilterAge < 0)
            {
               smartFilterAge = 0;
            }

            // build the status message from the error number
            if(errorNumber == STATUS_FAILED_TO_LOAD)
            {
               // This and the messages below use the recomputed age; values outside 1 to 4 leave
               // statusMessage as it was.
               statusMessage = productName +
                 ":" +
                 "The Control List(" +
                 productFullName +
                 ") " +
                 FAILED_TO_LOAD_TEXT +
                 " " +
                 libraryName;
            }
            else if(errorNumber == STATUS_ERROR)
            {
               statusMessage = productName +
                 ":" +
                 "Control List is " +
                 smartFilterAge + 
                 " Days Old(" +
                 ERROR_TEXT +
                 ")";           
            }
            else if(errorNumber == STATUS_WARNING)
            {
               statusMessage = productName +
                 ":" +
                 "Control List is " +
                 smartFilterAge + 
                 " Days Old(" +
                 WARNING_TEXT +
                 ")";           
            }
            else if(errorNumber == STATUS_OK)
            {
               statusMessage = productName +
                 ":" +
                 "Control List is " +
                 smartFilterAge + 
                 " Days Old(" +
                 OK_TEXT +
                 ")";           
            }
            return rc;
   }
   
   /***************************************************************************/
   @Override
   public int mapCategoryIndex(int pCategoryIndex)
   {
      // An index outside the table gives 0 here, while an in-range index with no engine code gives
      // -1.
      int rc = 0;
      if ((pCategoryIndex > -1) && (pCategoryIndex < nativeCategoryMap.length))
      {
         rc = nativeCategoryMap[pCategoryIndex];
      }
      return rc;    
   }
   
   /***************************************************************************/
   @Override
   public int mapCategoryCode(int pCategoryCode)
   {
      int rc = -1;
      // A code outside the table gives -1.
      if ((pCategoryCode > -1) && (pCategoryCode < categoryIdMap.length))
      {
         rc = categoryIdMap[pCategoryCode];
      }
      return rc;    
   }   
   

   /***************************************************************************/
   @Override
   public native boolean startUpV4X(String pMalformedUrlList);
   
   /***************************************************************************/
   @Override
   public boolean shutDown()
   {
     // Delegates to the native shutDownV4X and returns its result, instead of the fixed false that
     // the base class returns.
     return shutDownV4X();
   }
   
   /***************************************************************************/
   @Override
   public native boolean shutDownV4X();
   
   /***************************************************************************/
   @Override
   public int getCategory(String pUrl, String pMime)
   {
      // Here the MIME type is passed through to the engine together with the handle and the URL.
      return getCategoryV4X(smartFilterHandle, pUrl, pMime);
   }     

   /***************************************************************************/
   @Override
   public native int getCategoryV4X(int pSfHandle,
                             String pUrl,
                             String pMime);

}
