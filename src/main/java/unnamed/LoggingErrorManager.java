package unnamed;

import java.util.logging.ErrorManager;

import wc.utils.logging.logging;

/***********************************************************************************************
 * LoggingErrorManager is a lightweight error manager where the default behavior for ErrorManagers
 * is not sufficient.
 *
 * @see ErrorManager
 **********************************************************************************************/
public class LoggingErrorManager extends ErrorManager
{
   private static final String ERROR_MANAGER_NAME = "loggingErrorManager";

   /**
    * Handles Errors by writing them to the error log.
    *
    * @param msg
    *           A log entry which could not be utilized with the formatter
    * @param e
    *           The error that was encountered
    * @param code
    *           Code object for the error type
    */
   @Override
   public void error(String msg, Exception e, int code)
   {
      String errInfo = "Unknown";

      // Codes not listed here are reported as "Unknown".
      if (code == ErrorManager.CLOSE_FAILURE)
      {
         errInfo = "close failure";
      } else if (code == ErrorManager.FLUSH_FAILURE)
      {
         errInfo = "flush failure";
      } else if (code == ErrorManager.FORMAT_FAILURE)
      {
         errInfo = "format failure";
      } else if (code == ErrorManager.GENERIC_FAILURE)
      {
         errInfo = "generic failure";
      } else if (code == ErrorManager.OPEN_FAILURE)
      {
         errInfo = "open failure";
      } else if (code == ErrorManager.WRITE_FAILURE)
      {
         errInfo = "write failure";
      }

      if (logging.getInstance().perrReady())
      {
         logging.getInstance().perr(ERROR_MANAGER_NAME, "error", "ERROR:msg(" + msg + ")");
      }
      if (logging.getInstance().perrReady())
      {
         logging.getInstance().perr(ERROR_MANAGER_NAME, "error", "ERROR:code(" + errInfo + ")");
      }
      if (logging.getInstance().perrReady())
      {
         // e can be null, since ErrorManager.error allows a null exception.
         logging.getInstance().perrStackTrace(ERROR_MANAGER_NAME, "error", e);
      }
   }
}
