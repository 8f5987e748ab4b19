package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.LogRecord;

import wc.utils.logging.logging;

/***********************************************************************************************
 * FileRotationHandler is a StreamHandler that switches its output file whenever the file name
 * computed for a record changes.
 *
 * @see RecordStreamHandler
 */
public abstract class FileRotationHandler extends RecordStreamHandler
{
   private static final String HANDLER_NAME = "eventDataFileRotationHandler";

   // Not a constant as it may change during the course of a run...
   private String currentPath = null;
   public String basePath;

   /**
    * @param basePath
    *           path to base this log file on...
    */
   public FileRotationHandler(String basePath)
   {
      // The output stream stays unset until the first record opens a file.
      super();
      this.basePath = basePath;
   }

   /**
    * calls {@link #computeFileName(LogRecord)} and compares the path to {@link #currentPath} and
    * if they don't match it calls {@link #rotateTo(String)} so that the record is the first
    * record in the newly opened log.
    */
   @Override
   public final void onRecord(LogRecord logRec)
   {
      String pathStr = computeFileName(logRec);

      // A new file is opened only when the computed name changes, so the first record always opens
      // one.
      if (currentPath == null || !currentPath.equals(pathStr))
      {
         rotateTo(pathStr);
      }
   }
   /**
    * Computes the Output File
    *
    * @param evt
    *           Log Record
    * @return Generated File Name
    */
   public abstract String computeFileName(LogRecord evt);

   /**
    * switches the output to the given path.
    *
    * @param pathStr
    *           Path string to rotate to
    */
   private void rotateTo(String pathStr)
   {
      File newLoc = null;
      newLoc = new File(pathStr);
      // The path is recorded before opening, so an open that fails and falls back to System.err is
      // not retried for the same name.
      this.currentPath = pathStr;

      // The header flag must be set before the stream opens, because opening creates the file and
      // setOutputStream writes the head.
      updateHeaderFlag(newLoc);
      openOutput(newLoc);
   }

   /**
    * Updates the header on the formatter to ensure that it will display the header if the file does
    * not exist.
    *
    * @param newLoc
    *           File object representing the location of the new log file.
    */
   private void updateHeaderFlag(File newLoc)
   {
      if (getFormatter() instanceof BaseFormatter)
      {
         BaseFormatter dhf = (BaseFormatter) getFormatter();

         dhf.setHeaderEnabled(!newLoc.exists());
      }
   }

   /**
    * Opens the new location for appending, falls back to System.err if it cannot be opened.
    *
    * @param newLoc
    *           New Location
    */
   private void openOutput(File newLoc)
   {
      try
      {
         // Opened in append mode, so existing log content is kept.
         setOutputStream(new FileOutputStream(newLoc, true));
      } catch (FileNotFoundException ffe)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perrStackTrace(HANDLER_NAME, "setupOutputStream", ffe);
         }
         // On failure, records go to System.err until the computed name changes; its close only
         // flushes, so the next rotation does not close the process-wide error stream.
         setOutputStream(new PrintStream(System.err)
         {
            @Override
            public void close()
            {
               flush();
            }
         });
      }
   }
}
