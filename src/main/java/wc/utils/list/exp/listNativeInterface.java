/*
 * Binds Java callers to a native list library that the static initializer loads once; a load
 * failure is logged and recorded in LINK_ERROR instead of being thrown, so callers can check the
 * flag before touching native methods. Most members are native declarations. The Java wrappers
 * pass the current thread's name to the native match calls, default the list type to
 * LIST_TYPE_STANDARD, or turn the native yyyyMMdd date string into epoch milliseconds. getListName
 * maps the four list-type constants to display names.
 */
package wc.utils.list.exp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wc.utils.logging.loggingEvent;

public class listNativeInterface
{
   // static members
   public  static boolean       LINK_ERROR                  = false;
   private static final String  LIBRARY_NAME                = "war_dll";
   
   // list types
   public static final int      LIST_TYPE_STANDARD          = 1;
   public static final int      LIST_TYPE_CUSTOM_CATS       = 2;
   public static final int      LIST_TYPE_ASIA              = 3;
   public static final int      LIST_TYPE_POLICY            = 4;
   
   // determination types
   public static final int      DETERMINATION_TYPE_NORMAL   = 1;
   public static final int      DETERMINATION_TYPE_POLICY   = 0;


   static {
      try{
         // System.loadLibrary maps the base name to the platform file name, for example
         // war_dll.dll on Windows or libwar_dll.so on Linux.
         System.loadLibrary(LIBRARY_NAME);
      }
      catch(UnsatisfiedLinkError e){
         loggingEvent.listError("LIST_ERROR: Unable to load " + LIBRARY_NAME + "." + e);
         // Catching the error keeps the class usable for getListName and the constants; any native
         // method called afterwards throws UnsatisfiedLinkError itself.
         LINK_ERROR = true;
      }
   }
   
   
   public static String getListName(int listType)
   {
      String result = "";
      
      // switch on list type
      switch(listType){
         case LIST_TYPE_STANDARD:
            result = "Standard Brightline URL List";
            break;
         case LIST_TYPE_CUSTOM_CATS:
            result = "Custom Category List";
            break;
         case LIST_TYPE_ASIA:
            result = "Brightline Asia URL List";
            break;
         case LIST_TYPE_POLICY:
            result = "Policy List";
            break;

         // Any value outside 1 to 4, such as 0 or 5, yields Unknown list.
         default:
            result = "Unknown list";
            break;
      }

      return result;
   }
   
   
   // prototypes
   public native int startList(String listPath) throws UnsatisfiedLinkError;
   public native int stopList() throws UnsatisfiedLinkError;
   public native int loadList(int listType) throws UnsatisfiedLinkError;
   public native ListInfo[] getListInfo() throws UnsatisfiedLinkError;
   private native int getMatch(String threadName, String entry) throws UnsatisfiedLinkError;
   public int getMatch(String entry)
   {
      // The calling thread's name is passed as the first argument, so callers give only the entry.
      return getMatch(Thread.currentThread().getName(), entry);
   }
   private native int getPolicyMatch(String threadName, String entry, int determinationType) throws UnsatisfiedLinkError;
   public int getPolicyMatch(String entry, int determinationType)
   {
      return getPolicyMatch(Thread.currentThread().getName(), entry, determinationType);
   }
   public native MatchInfo[] getMatchInfo(String threadName, int listType, String entry) throws UnsatisfiedLinkError;
   public MatchInfo[] getMatchInfo(int listType, String entry)
   {
      return getMatchInfo(Thread.currentThread().getName(), listType, entry);
   }
   public native CategoryInfo[] getCategories() throws UnsatisfiedLinkError;
   public native String getLastListDateString(int listType) throws UnsatisfiedLinkError;
   public String getLastListDateString()
   {
      return getLastListDateString(LIST_TYPE_STANDARD);
   }
   public long getLastListDateLong(int listType)
   {
      long          result = 0;
      String        date   = getLastListDateString(listType);
      // SimpleDateFormat is not thread-safe, so a fresh instance per call keeps concurrent callers
      // from sharing parser state.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
      
      try
      {
         // Parsing uses the default time zone, so the result is local midnight of the given day,
         // not UTC midnight.
         Date dDate = sdf.parse(date);
         result     = dDate.getTime();
      }
      catch(Exception e)
      {
         // unparsable date: result stays 0
      }
      
      // A null string from the native call also ends here as 0, because the NullPointerException
      // from parse is caught by the same handler.
      return result;
   }
   public long getLastListDateLong()
   {
      return getLastListDateLong(LIST_TYPE_STANDARD);
   }
   public native long numberOfUrlsGet(int listType) throws UnsatisfiedLinkError;
   public native String getListErrorMessage(int listType) throws UnsatisfiedLinkError;
   public native int setEmbeddedUrlChecking(boolean value) throws UnsatisfiedLinkError;
   public native boolean getEmbeddedUrlChecking() throws UnsatisfiedLinkError;
   public native int setAsiaListInUse(boolean value) throws UnsatisfiedLinkError;
   public native boolean getAsiaListInUse() throws UnsatisfiedLinkError;
   
   
   // no-op, always returns 0
   public int clearList()
   {
      return 0;
   }
   
   
   public native int getStatus() throws UnsatisfiedLinkError;
}
