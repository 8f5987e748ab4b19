/*
 * Supplies fixed English text describing background jobs: each static method returns a constant
 * string. The methods sit in adjacent pairs, the first giving a short heading and the second a
 * longer phrase for the same job. An instance only carries a job-queue value passed to the
 * constructor and read back with getJobQueueValue.
 */
package unnamed;

public class JobLabels
{
   private final static String JOB_QUEUE_TYPE_KEY
                                  = "jobQueueType";

   private static String jobQueueValue = null;

   //---------------------------------
   public JobLabels(String jobQueueValue)
   {
      this.jobQueueValue = jobQueueValue;
   }

   //---------------------------------
   public String getJobQueueValue()
   {
      return this.jobQueueValue;
   }

   //---------------------------------
   public static String systemLabel()
   {
      // Heading of the first pair; systemManagementLabel just below gives its phrase, and every
      // later pair keeps this heading-then-phrase order.
      return "System";
   }

   //---------------------------------
   public static String systemManagementLabel()
   {
      return "System Management";
   }

   //---------------------------------
   public static String memoryLabel()
   {
      // To change a label's wording, edit its literal, since none of this text is looked up from
      // properties or localized.
      return "Memory";
   }

   //---------------------------------
   public static String changingMemorySettingsLabel()
   {
      return "Changing memory settings";
   }

   //---------------------------------
   public static String restoreServiceLabel()
   {
      return "Restore Service";
   }

   //---------------------------------
   public static String restoringServiceLabel()
   {
      return "Restoring Service";
   }

   //---------------------------------
   public static String logfilesLabel()
   {
      // Each method returns the same interned literal on every call, so results can be compared
      // with equals, or even ==, without allocating.
      return "Logfiles";
   }

   //---------------------------------
   public static String logfileManagementLabel()
   {
      return "Logfile Management";
   }

   //---------------------------------
   public static String savingAccountsLabel()
   {
      return "Saving Accounts";
   }

   //---------------------------------
   public static String savingUserAccountInfoLabel()
   {
      return "Saving User Account Information";
   }

   //---------------------------------
   public static String importSyncLabel()
   {
      // Import Sync covers the search for new logs, which differs from the Import DB pair below
      // that loads data into the database; pick the pair that matches the stage being run.
      return "Import Sync";
   }

   //---------------------------------
   public static String searchingNewLogsLabel()
   {
      return "Searching for new logs to import";
   }

   //---------------------------------
   public static String importDbLabel()
   {
      return "Import DB";
   }

   //---------------------------------
   public static String importingDataLabel()
   {
      return "Importing data into database";
   }

   //---------------------------------
   public static String listLabel()
   {
      return "List";
   }

   //---------------------------------
   public static String loadingUrlListLabel()
   {
      // Only this literal carries the name of the URL list being loaded; the List heading above
      // stays generic.
      return "Loading Brightwater URL List";
   }

   //---------------------------------
   public static String networkLabel()
   {
      return "Network";
   }

   //---------------------------------
   public static String restartingNetworkLabel()
   {
      return "Restarting the network";
   }

   //---------------------------------
   public static String newsLabel()
   {
      return "News";
   }

   //---------------------------------
   public static String updatingProductNewsLabel()
   {
      return "Updating product news";
   }

   //---------------------------------
   public static String gaiLabel()
   {
      // The heading is an abbreviation used as is; the paired phrase below is the readable
      // description of the same job.
      return "GAI";
   }

   //---------------------------------
   public static String groupsAndIdsLabel()
   {
      return "Groups and IDs operation";
   }

   //---------------------------------
   public static String clientSearchLabel()
   {
      return "Client Search";
   }

   //---------------------------------
   public static String searchingCyblockClientsLabel()
   {
      return "Searching for CyBlock Appliance Clients";
   }

   //---------------------------------
   public static String remoteLoggersSearchLabel()
   {
      return "Remote Loggers Search";
   }

   //---------------------------------
   public static String searchingCyfinRemoteLoggersLabel()
   {
      return "Searching for Cyfin Reporter Remote Loggers";
   }

   //---------------------------------
   public static String reportLabel()
   {
      return "Report";
   }

   //---------------------------------
   public static String creatingReportLabel()
   {
      return "Creating a report";
   }

   //---------------------------------
   public static String importDataLabel()
   {
      // Import Data handles raw logfile data. It is separate from Import Sync and Import DB above,
      // and from Remove Import just below, which undoes earlier imports.
      return "Import Data";
   }

   //---------------------------------
   public static String importingRawLogfileLabel()
   {
      return "Importing raw logfile data";
   }

   //---------------------------------
   public static String exportDataLabel()
   {
      return "Export Data";
   }

   //---------------------------------
   public static String exportingDataLabel()
   {
      return "Exporting data";
   }

   //---------------------------------
   public static String removeImportLabel()
   {
      return "Remove Import";
   }

   //---------------------------------
   public static String removingPreviouslyImportedLabel()
   {
      return "Removing previously imported data";
   }

   //---------------------------------
   public static String productUpdateLabel()
   {
      return "Product Update";
   }

   //---------------------------------
   public static String updatingThisProductLabel()
   {
      return "Updating this product";
   }

   //---------------------------------
   public static String deleteLabel()
   {
      // Delete pairs with removing all imported log data, a wider phrase than Remove Import, whose
      // phrase speaks only of previously imported data.
      return "Delete";
   }

   //---------------------------------
   public static String removingAllImportedLogDataLabel()
   {
      return "Removing all previously imported log data";
   }

   //---------------------------------
   public static String migrationLabel()
   {
      return "Migration";
   }

   //---------------------------------
   public static String migratingFromXmlLabel()
   {
      // The two literals joined with + form one compile-time constant in Java, so this method
      // behaves like the single-literal ones.
      return "Migrating from old XML database"
           + " to new import data system";
   }

   //---------------------------------
   public static String moveImportDataLabel()
   {
      // Move Import Data relocates imported log data, while Move Database further down moves the
      // database itself; the two pairs are distinct jobs.
      return "Move Import Data";
   }

   //---------------------------------
   public static String movingImportedLogDataLabel()
   {
      return "Moving all previously Imported log data";
   }

   //---------------------------------
   public static String proxiedDownloadLabel()
   {
      return "Proxied Download";
   }

   //---------------------------------
   public static String downloadingThroughProxyLabel()
   {
      return "Downloading through a proxy";
   }

   //---------------------------------
   public static String arrayLabel()
   {
      // Array pairs with transferring a file within an array, the one job here whose phrase names
      // a file transfer.
      return "Array";
   }

   //---------------------------------
   public static String transferringFileWithinArrayLabel()
   {
      return "Transferring a file within an array";
   }

   //---------------------------------
   public static String moveDatabaseLabel()
   {
      return "Move Database";
   }

   //---------------------------------
   public static String movingDatabaseLabel()
   {
      // Phrase for the Move Database heading just above, the final pair in the class.
      return "Moving database to new location";
   }
}
