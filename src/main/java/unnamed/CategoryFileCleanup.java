package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Class used to clean up duplicate lines in a category file.
 */
public class CategoryFileCleanup
{
   /**
    * The tag used by logging for this class.
    */
   private final static String CLEANUP_TAG
                                  = "categoryFileCleanup";
   /**
    * The category file to cleanup.
    */
   private static String filePath;
   /**
    * Reader for file.
    */
   private static BufferedReader reader;
   /**
    * Writer for file.
    */
   private static BufferedWriter writer;
   /**
    * List of lines in the file
    */
   private static List<String> lines;
   /**
    * List of UNIQUE lines in the file once we remove the duplicates
    */
   private static List<String> uniqueLines;
   /**
    * True if duplicates were found in the file, false otherwise.
    */
   private static boolean duplicatesFound;

   /**
    * Constructor for instance of cleanup.
    */
   public CategoryFileCleanup(final String fileName)
   {
      // Every construction resets the shared state; cleanup relies on this before each run.
      CategoryFileCleanup.filePath       = fileName;
      CategoryFileCleanup.uniqueLines    = new ArrayList<String>();
      CategoryFileCleanup.lines          = new ArrayList<String>();
      CategoryFileCleanup.duplicatesFound= false;
   }

   /**
    * Cleanup the urls file.
    */
   public static void cleanup(final String fileOfUrls)
   {
      // Reset the static state for the file to cleanup.
      new CategoryFileCleanup(fileOfUrls);

      // Check for duplicates.
      checkForDuplicates(fileOfUrls);


      // If we found duplicates then remove them.
      if (foundDuplicates())
      {
         readFileIntoBuffer();
         if (foundDuplicates())
         {
            removeDuplicates();
            writeListToFile();
         }
      }
   }
   /**
    * ReadFileIntoBuffer reads the contents of the catfile into memory in an
    * array list.
    */
   private static void readFileIntoBuffer()
   {
      try
      {
         String line = "";
         // On an exception, the reader is not closed and the file is not rewritten from the
         // partial list.
         CategoryFileCleanup.reader = new BufferedReader(new FileReader(filePath));
         while ( ( line = reader.readLine() ) != null)
         {
            lines.add(line);
         }
         reader.close();
      }
      catch ( Exception e)
      {
         duplicatesFound = false;
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(CLEANUP_TAG,
                    "readFileIntoBuffer",
                    "Error reading catfile:("  + e.getStackTrace() + ")" );
         }
      }
   }

   /**
    * HasDuplicatesCheck reads the contents of the catfile line by line in a loop
    * and checks the new line with all previous lines
    */
   private static void checkForDuplicates(final String currentCatFile)
   {
      String line = "";
      List<String> fileLines = new ArrayList<String>();
      try
      {

         reader = new BufferedReader(new FileReader(currentCatFile));
         // Stops as soon as the first duplicate is found. Lines starting with "#" or "/" and blank
         // lines are exempt, but they are still added to the list of lines seen.
         while ( ( line = reader.readLine() ) != null && !foundDuplicates())
         {
            // Comment, path and blank lines are never treated as duplicates.
            if ( !line.startsWith("#") && !line.startsWith("/") && !line.equals("") && containsLine(line,fileLines) )
            {
               duplicatesFound = true;
               if (logging.getInstance().pdebugReady())
               {
                  logging.getInstance().pdebug(CLEANUP_TAG,
                          "hasDuplicatesCheck",
                          "Found duplicates in file :("  + filePath + ")!! Cleaning up.");
               }
               loggingEvent.system("Categories file has duplicate lines.");
               break;
            }
            else
            {
               fileLines.add(line);
               continue;
            }
         }
         reader.close();
      }
      catch ( Exception e)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(CLEANUP_TAG,
                    "hasDuplicatesCheck",
                    "Error:("  + e.getStackTrace() + ")" );
         }
      }
   }

   /**
    * Check for duplicates in a StringBuffer containing the contents of a catfile
    * without reading from disk.
    * @param catBuff buffer containing the contents of the file, one per string.
    * @return true if duplicates found, false otherwise.
    */
   public static boolean hasDuplicates(final StringBuffer catBuff)
   {
      boolean ret = false;

      // Full file as a string.
      String   allUrls = catBuff.toString();
      // Each line in file as an entry.
      String[] newUrls = allUrls.split("\n");

      // Just so we can get contains method in list class.
      List<String> lines = new ArrayList<String>();

      // Put new lines into memory.
      for (int idx = 0; idx < newUrls.length; idx++)
      {
         // Handle NULL idx (should never happen however).
         if (null != newUrls[idx])
         {
            lines.add(newUrls[idx]);
         }
      }

      List<String> fileLines = new ArrayList<String>();
      String line = "";
      int idx = 0;

      while (idx < lines.size())
      {
         line = lines.get(idx);
         // The same exemptions apply as in the file scan: lines starting with "#" or "/" and blank
         // lines never count as duplicates.
         if (line.startsWith("#") || line.startsWith("/") || line.equals("") || !containsLine(line,fileLines))
         {
            fileLines.add(line);
            idx++;
         }
         else
         {
            ret = true;
            loggingEvent.system("Categories file has duplicate lines.");
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(CLEANUP_TAG,
                                          "hasDuplicatesCheck",
                                          "Found duplicates in file :(" + filePath + ")!! Cleaning up.");
            }
            break;
         }
      }
      return ret;
   }

   /**
    *  ContainsLine determines whether the given list contains a specified line
    */
   private static boolean containsLine(final String line, final List<String> fileLines)
   {
      boolean match;
      match = fileLines.contains(line);
      return match;
   }
   /**
    * RemoveDuplicates removes all duplicate lines from our list stored in memory
    */
   private static void removeDuplicates()
   {
      String line = "";
      int index = 0;

      uniqueLines.clear();
      loggingEvent.system("Removing duplicate entries from ("  + filePath + ")");
      try
      {
         while ( index < lines.size() )
         {
            line = lines.get(index);
            // Comment, path and blank lines are always kept.
            if ( line.startsWith("#") || line.startsWith("/") || line.equals("") || !uniqueLines.contains(line))
            {
               uniqueLines.add(line);
               index++;
               continue;
            }
            else
            {
               index++;
               continue;
            }
         }
      }
      catch ( Exception e)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(CLEANUP_TAG,
                    "removeDuplicates",
                    "Error:("  + e.getStackTrace() + ")" );
         }
      }
   }
   /**
    * WriteToFile writes all lines stored in our list to the filesystem one by one.
    */
   private static void writeListToFile()
   {
      File tempFile = new File(filePath + ".tmp");
      try
      {

         // Writes to a temporary file and replaces the category file only once writing completes.
         // If writing fails partway, the writer is not closed.
         writer = new BufferedWriter(new FileWriter(tempFile));
         for ( int i = 0 ; i < uniqueLines.size(); i++)
         {
            // Write current element to file and move down.
            writer.write(uniqueLines.get(i).toString());
            // Writes the platform's line separator, which may differ from the separator the file
            // originally used.
            writer.newLine();
         }
         writer.close();
         Files.move(tempFile.toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch ( Exception e)
      {
         tempFile.delete();
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr( CLEANUP_TAG,
                    "writeListToFile",
                    "Error writing catfile:("  + e.getStackTrace() + ")");
         }
      }
   }
   /**
    * FoundDuplicates specifies whether we found any duplicate lines or not
    */
   private static boolean foundDuplicates()
   {
      return duplicatesFound;
   }
}
