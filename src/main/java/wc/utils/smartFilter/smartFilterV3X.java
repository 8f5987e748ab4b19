/*
 * Binds the wrapper to the 3.x categorisation library. The constructor sets the shared SDK version
 * and support-library list, then initialize zeroes the status fields, picks the platform library
 * name and creates a SmartFilterDataV3X backend. load starts the engine through the four-argument
 * native startUpV3X and turns errorNumber into statusMessage. getCategory then queries the engine
 * with smartFilterHandle and the URL, and the two tables translate between product category
 * indexes and engine codes.
 */
package wc.utils.smartFilter;

import java.util.ArrayList;

import unnamed.OsInfo;
import unnamed.SmartFilterDataV3X;

import wc.utils.logging.logging;

public class smartFilterV3X extends smartFilterMaster
{
   /**
    * Log tag for this class's messages.
    */
   private final String className = "smartFilterV3X";

   // product category index -> native SDK category code, -1 when there is none
   public final int[] nativeCategoryMap = new int[]
   {
      -1, 31, 32, 33, 34, -1, 35, -1, 36, 37, -1, 38, -1, -1, -1, 39, -1, 40, -1, -1, 41, 42, -1,
      -1, 43, 44, 45, 46, 47, 48, -1, 49, -1, -1, -1, -1, 50, 51, -1, 52, -1, 53, -1, -1, -1, -1, 54, 55, -1, 56,
      -1, 57, 58, 59, -1, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76
   };

   // native SDK category code -> product category index
   public final int[] categoryIdMap = new int[]
   {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
      25, 26, 27, 28, 29, 30, 1, 2, 3, 4, 6, 8, 9, 11, 15, 17, 20, 21, 24, 25, 26, 27, 28, 29, 31, 36, 37, 39, 41,
      46, 47, 49, 51, 52, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71
   };
    
   public smartFilterV3X()
   {
      super();
      // sdkVersion and libraryNames are static, so constructing this replaces whatever an earlier
      // 4.x instance set.
      sdkVersion = "3.x";
      // load in order
      libraryNames = new ArrayList();
      // Only Windows gets a support library; elsewhere the list stays empty and loadLibraries
      // loads crV3X alone.
      if(OsInfo.isWindows())
      {
         libraryNames.add("libsmartfilter");
      }
      initialize();
   }
   
   /**
    * Can be called again to reset every status field; each call also replaces the shared static
    * backend with a new SmartFilterDataV3X.
    */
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
         libraryName = "libcrV3X";
      }
      else
      {
         libraryName = "crV3X";
      }
      backend = new SmartFilterDataV3X();
   }
    
   /***************************************************************************/
   @Override
   public boolean load(String pProductFullName,
            String pListFullPathName,
            int pSessionFlags,
            int pOpenRetries)
   {
            final String methodName = "load";
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(className,
                                    methodName,
                                    "BEGIN...");
            }

               
            // Must follow loadLibraries because startUpV3X is native; errorNumber is read right
            // after it, and the Java side only ever zeroes it in initialize.
            boolean rc = 
               startUpV3X(pProductFullName,
                          pListFullPathName,
                          pSessionFlags,
                          pOpenRetries);
            
            // build the status message from the error number
            if(errorNumber == STATUS_FAILED_TO_LOAD)
            {
               // Values 1 to 4 select a message; any other errorNumber leaves statusMessage
               // unchanged, which is empty after initialize. The age shown is smartFilterAge as it
               // stands after startUpV3X.
               statusMessage = productName +
                  ":" +
                 "The Control List(" +
                 pProductFullName +
                 ") " +
                 FAILED_TO_LOAD_TEXT +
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
               // For example, errorNumber 3 with smartFilterAge 12 gives "SmartFilter:Control List
               // is 12 Days Old(Warning)".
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

                 
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(className,
                                    methodName,
                                    "END.");
            }
            return rc;
   }
   
   /***************************************************************************/
   @Override
   public int mapCategoryIndex(int pCategoryIndex)
   {
      int rc = -1;
      // An index outside the table gives -1, the same value the table holds for an index with no
      // engine code, so callers need only one check.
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
      // A code outside the table also gives -1.
      if ((pCategoryCode > -1) && (pCategoryCode < categoryIdMap.length))
      {
         rc = categoryIdMap[pCategoryCode];
      }
      return rc;    
   }   
   

   /***************************************************************************/
   @Override
   public native boolean startUpV3X(String pProductFullName,
      String pListFullPathName,
      int pSessionFlags,
      int pOpenRetries);
   
   /***************************************************************************/
   @Override
   public int getCategory(String pUrl, String pMime)
   {
      // pMime is not forwarded; the 3.x call takes only the handle and the URL.
      return getCategoryV3X(smartFilterHandle, pUrl);
   }  

   /***************************************************************************/
   @Override
   public native int getCategoryV3X(int pSfHandle,
                             String pUrl);
   
}
