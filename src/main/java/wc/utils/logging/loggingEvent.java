/*
 * Static shortcuts that send messages to the shared logging instance, with one pair of methods per
 * event type (system, list, download, importdata, array, report) for normal entries and a matching
 * pair for errors. Each one-argument form delegates to its two-argument form and passes the string
 * system as the class name. The two-argument form calls eventLog or eventError with that class
 * name and a fixed event type. The class keeps no state beyond its constants.
 */
package wc.utils.logging;

public final class loggingEvent
{
   // private vars
   private static       final String CURRENT_CLASS_NAME = "loggingEvent";
   
   // log file to put in the eventLog
   private static final String EVENT_TYPE_SYSTEM            = "system";
   private static final String EVENT_TYPE_LIST              = "list";
   private static final String EVENT_TYPE_DOWNLOAD          = "download";
   private static final String EVENT_TYPE_IMPORT_DATA       = "importdata";
   private static final String EVENT_TYPE_ARRAY             = "array";
   private static final String EVENT_TYPE_REPORT            = "report";


   public static void system(String message)
   {
      // The one-argument forms pass EVENT_TYPE_SYSTEM as className, so their entries carry the
      // class name system, while the event type comes from whichever two-argument method is
      // called.
      system(EVENT_TYPE_SYSTEM, message);
   }


   public static void system(String className, String message)
   {
      // Every normal entry goes through eventLog; only the ...Error methods use eventError.
      logging.getInstance().eventLog(className, EVENT_TYPE_SYSTEM, message);
   }


   public static void list(String message)
   {
      // The event type here is list, but the class name still defaults to system.
      list(EVENT_TYPE_SYSTEM, message);
   }


   public static void list(String className, String message)
   {
      logging.getInstance().eventLog(className, EVENT_TYPE_LIST, message);
   }


   public static void download(String message)
   {
      download(EVENT_TYPE_SYSTEM, message);
   }


   public static void download(String className, String message)
   {
      logging.getInstance().eventLog(className, EVENT_TYPE_DOWNLOAD, message);
   }


   public static void importData(String message)
   {
      importData(EVENT_TYPE_SYSTEM, message);
   }


   public static void importData(String className, String message)
   {
      logging.getInstance().eventLog(className, EVENT_TYPE_IMPORT_DATA, message);
   }


   public static void array(String message)
   {
      array(EVENT_TYPE_SYSTEM, message);
   }


   public static void array(String className, String message)
   {
      logging.getInstance().eventLog(className, EVENT_TYPE_ARRAY, message);
   }


   public static void report(String message)
   {
      report(EVENT_TYPE_SYSTEM, message);
   }


   public static void report(String className, String message)
   {
      logging.getInstance().eventLog(className, EVENT_TYPE_REPORT, message);
   }


   public static void systemError(String message)
   {
      systemError(EVENT_TYPE_SYSTEM, message);
   }


   public static void systemError(String className, String message)
   {
      // Error methods mirror the normal ones and keep the same event-type strings; only the
      // logging call differs.
      logging.getInstance().eventError(className, EVENT_TYPE_SYSTEM, message);
   }


   public static void listError(String message)
   {
      // The library-load failure in listNativeInterface arrives here, so it is logged with class
      // name system and event type list.
      listError(EVENT_TYPE_SYSTEM, message);
   }


   public static void listError(String className, String message)
   {
      logging.getInstance().eventError(className, EVENT_TYPE_LIST, message);
   }


   public static void downloadError(String message)
   {
      downloadError(EVENT_TYPE_SYSTEM, message);
   }


   public static void downloadError(String className, String message)
   {
      logging.getInstance().eventError(className, EVENT_TYPE_DOWNLOAD, message);
   }


   public static void importDataError(String message)
   {
      importDataError(EVENT_TYPE_SYSTEM, message);
   }


   public static void importDataError(String className, String message)
   {
      logging.getInstance().eventError(className, EVENT_TYPE_IMPORT_DATA, message);
   }


   public static void arrayError(String message)
   {
      arrayError(EVENT_TYPE_SYSTEM, message);
   }


   public static void arrayError(String className, String message)
   {
      logging.getInstance().eventError(className, EVENT_TYPE_ARRAY, message);
   }


   public static void reportError(String message)
   {
      reportError(EVENT_TYPE_SYSTEM, message);
   }


   public static void reportError(String className, String message)
   {
      logging.getInstance().eventError(className, EVENT_TYPE_REPORT, message);
   }
}
