package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wc.utils.event.LogfilesDatabaseErrorEmailGenerator;
import wc.utils.event.LogfilesDatabaseErrorEvent;
import wc.utils.event.WCEmailEventHandler;
import wc.utils.event.WCEventThread;
import wc.utils.logging.logging;

/**
 * This class is used to get the 'ready' status and parse data from the log files loaded onto the internal isa database.
 */
public abstract class IsaDatabase implements LogValueSource
{
   /**
    * Logs and reads log-file metadata (row count, first and last log time) for each database on a
    * SQL Server host. Results are cached in entries by database name.
    */
   private static final String logSource = "dbIsaInterface";

   /**
    * Server name (usually machine name or ip).
    */
   public String host = "localhost";

   /**
    * Port used to connect to the server, default is 1433.
    */
   public String port = "1433";

   /**
    * Database username.
    */
   public String user = "dbuser";

   /**
    * Password for the database.
    */
   public String password = "password";

   /**
    * Entries loaded from the database, by database name.
    */
   public Map<String, LogChunk> entries;

   /**
    * Date formatter for the log time strings.
    */
   public static ThreadSafeDateFormat dateFormat = null;

   /**
    * Configure the email log files for database errors.
    */
 private static final LogfilesDatabaseErrorEmailGenerator errorEmailGenerator = new LogfilesDatabaseErrorEmailGenerator();
 
 /**
  * Static, and registered with addProxyEventHandlerOnce, so creating many instances registers this
  * handler once.
  */
 private static final WCEmailEventHandler errorEventHandler = new WCEmailEventHandler( LogfilesDatabaseErrorEvent.class, errorEmailGenerator );

   /**
    * Constructor method to create the interface.
    * @param host - Server name or ip address.
    * @param port - Port used to connect default=1433.
    * @param user - Database username.
    * @param password - Database password.
    */
   public IsaDatabase( String host, String port, String user, String password )
   {
      // set the connection parameters
      this.host = host;
      this.port = port;
      this.user = user;
      this.password = password;

      // a map for the individual database
      entries = new HashMap<String, LogChunk>();
      
      // initialize the event handers for when an error in the database parsing occurs
      WCEventThread.getInstance().addProxyEventHandlerOnce( errorEventHandler );
   }

   /**
    * Leaves entries null, so parseCode, parseTimestamp, parseDuration, addEntry and isOpen throw
    * NullPointerException until entries is set.
    */
   public IsaDatabase()
   {
   }

   /**
    * Checks whether the table in the database is ready.
    * @param databaseName
    * @param tableName
    * @return true if table ready otherwise false.
    */
   public abstract boolean isDatabaseReady( String databaseName, String tableName );
   
   public abstract List<String> getChunkNames( Job statement )
      throws SQLException;

   public List<String> getEntries( Job job )
      throws SQLException
   {
      return getChunkNames( job );
   }
   /**
    * Add entry to list of databases loaded on this machine.
    * @param database - Name of database.
    * @param startString - Earliest log time string.
    * @param stopString - Latest log time string.
    * @param numRecords - Number of records if (!-1).
    */
   public void addEntry( String database, String startString, String stopString,
      int numRecords )
   {
      LogChunk entry = new LogChunk( database, startString, stopString, numRecords );

      // Replaces any earlier entry for the same database.
      entries.put( database, entry );
   }

   /**
    * Returns a connection to the named database on the configured server.
    * @param databaseName - Name of database to connect to.
    * @throws java.sql.SQLException
    * @return the open connection.
    */
   public Connection connect( String databaseName )
      throws SQLException
   {
      Connection connection = null;

      try
      {
         // template for the SQL server connection string. After the 'key=value;', no trailing spaces
         String url = new StringBuffer( "jdbc:sqlserver://" )
            .append( host ) // sql server name
            .append( ":" ).append( port ) // port
            .append( ";database=" ).append( databaseName ) // specify the database
            .toString();

         // the user and password are passed apart from the url
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin( logSource, "connectToDatabase",
               "Connect string to database(" + url + ")" );

         // try and connect to the database
         connection = DriverManager.getConnection( url, user, password );

         if (logging.getInstance().pminReady())
            logging.getInstance().pmin( logSource, "connectToDatabase",
               "Connected to database(" + databaseName + ")" );
      }
      catch (SQLException e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "connectToDatabase",
               "ERROR:" + e.toString() );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "connectToDatabase", e );

         // Logged here, then rethrown so callers see the failure.
         throw e;
      }

      return connection;
   }

   /**
    * This method outputs the result set to the required filename synchronously.
    * @param outputPath - Path of file to output data to.
    * @param databaseName - Name of database for log.
    * @param updateable - Result set to write.
    * @return true for successful otherwise false.
    */
   public boolean writeResultSetToFile( String outputPath, String databaseName, ResultSet updateable )
   {
      boolean result = false;

      try
      {
         // get the number of columns in the result
         int columnNumber = updateable.getMetaData().getColumnCount();

         try
         { //Catch exception if any

            // Open the file
            FileWriter fstream = new FileWriter( outputPath, false );
            // The writer is closed only on the success path; on an exception the file handle stays
            // open.
            BufferedWriter out = new BufferedWriter( fstream );

            // if the result set scrollable (!TYPE_FORWARD_ONLY) then rewind it
            if (updateable.getType() != ResultSet.TYPE_FORWARD_ONLY)
               updateable.beforeFirst();

            // iterate and display all the results
            int rowNumber = 1;
            while (updateable.next())
            {
               StringBuffer s = new StringBuffer();
               // log all the results in each row
               for (int i = 1; i <= columnNumber; i++)
               {
                  // retrieving current values from the result set
                  String t = updateable.getString( i );
                  // test for nulls, if so then replace with a '-'
                  s.append( (updateable.wasNull()) ? "-" : t ).append( "\t" );
               }

               // writing the log to file
               out.write( s.toString() );
               out.newLine();

               // Counts rows but is not used after the loop.
               rowNumber++;
            }

            //Close the output stream
            out.close();
            // Closing out already closes fstream; this second close has no further effect.
            fstream.close();
            // if successfully got this far
            result = true;
         }
         catch (IOException e)
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "outputResultSetToTextFile", "ERROR:IO:(" + e + ")" );
            if (logging.getInstance().perrReady())
               logging.getInstance().perrStackTrace( logSource, "outputResultSetToTextFile", e );
         }
      }
      catch (Exception e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "outputResultSetToTextFile", "ERROR:(" + e + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "outputResultSetToTextFile", e );
      }

      return result;
   }

   /**
    * Method returns the number of entries in the database.
    * @param databaseName - Name of the database.
    * @return int - number of entries in database.
    */
   @Override
   public int parseCode( String databaseName )
   {
      // Stays -1 if the query fails.
      int entriesInDatabase = -1;

      // first check map for the correct value otherwise query the database
      if (entries.containsKey( databaseName ) && entries.get( databaseName ).getNumRecords() != -1)
      {
         entriesInDatabase = entries.get( databaseName ).getNumRecords();
      }
      else
      {
         // The connection and statement opened here are closed once the query is done.
         // initialize the interface connection
         Connection connection = null;
         // initialize the statement
         Statement statement = null;
         try
         {

            // connect to the server/database
            connection = connect( databaseName );

            // create an empty statement
            statement = connection.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE,
               ResultSet.CONCUR_UPDATABLE );

            // query statement
            String sqlStatement = "SELECT rows FROM sysindexes WHERE id = OBJECT_ID('WebProxyLog') AND indid < 2;";

            // get the data
            ResultSet resultSet = statement.executeQuery( sqlStatement );

            // obtain the number of entries
            resultSet.first();
            // Reads the row count from the sysindexes heap or clustered-index entry (indid < 2)
            // for WebProxyLog, not by counting rows.
            entriesInDatabase = resultSet.getInt( 1 );
            // save to list

            if (!(entries.containsKey( databaseName )))
            {
               // new entry, create it
               LogChunk newEntry = new LogChunk( databaseName, null, null, entriesInDatabase );
               entries.put( databaseName, newEntry );
            }
            else
            {
               // already exists in map
               entries.get( databaseName ).setNumRecords( entriesInDatabase );
            }
         }
         catch (Exception e)
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "getSize", e.toString() );
         }
         finally
         {
            closeQuietly( statement, connection );
         }
      }

      return entriesInDatabase;
   }

   /**
    * Method returns the start time of the log file.
    * @param databaseName - Name of the database.
    * @return long - long representation of the datetime stamp in MS.
    */
   @Override
   public long parseTimestamp( String databaseName )
   {
      // Stays null if the query fails; parseDateTimeMillis then logs the error and returns 0.
      String startTimestamp = null;

      // first check map for the correct value otherwise query the database
      if (entries.containsKey( databaseName ) && entries.get( databaseName ).getStartTime() != null)
      {
         startTimestamp = entries.get( databaseName ).getStartTime();
      }
      else
      {
         // initialize the interface connection
         Connection connection = null;
         // initialize the statement
         Statement statement = null;
         try
         {

            // connect to the server/database
            connection = connect( databaseName );

            // create an empty statement
            statement = connection.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE,
               ResultSet.CONCUR_UPDATABLE );

            // query statement
            String sqlStatement = "SELECT TOP 1 logTime FROM dbo.WebProxyLog ORDER BY logTime ASC;";

            // get the data
            ResultSet resultSet = statement.executeQuery( sqlStatement );

            // obtain the earliest log time
            resultSet.first();
            // The timestamp text must match the "yyyy-MM-dd HH:mm:ss" pattern below, or parsing
            // gives 0.
            startTimestamp = resultSet.getString( "logTime" );

            // save to list
            if (!(entries.containsKey( databaseName )))
            {
               // new entry, create it
               LogChunk newEntry = new LogChunk( databaseName, startTimestamp, null, -1 );
               entries.put( databaseName, newEntry );
            }
            else
            {
               // already exists in map
               entries.get( databaseName ).setStartTime( startTimestamp );
            }
         }
         catch (Exception e)
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "getStartTime", e.toString() );
         }
         finally
         {
            closeQuietly( statement, connection );
         }
      }

      // convert to long value
      return parseDateTimeMillis( startTimestamp );
   }

   /**
    * Method returns the stop time of the log file.
    * @param databaseName - Name of the database.
    * @return long - long representation of the datetime stamp in MS.
    */
   @Override
   public long parseDuration( String databaseName )
   {
      String stopString = null;

      // first check map for the correct value otherwise query the database
      if (entries.containsKey( databaseName ) && entries.get( databaseName ).getStopTime() != null)
      {
         stopString = entries.get( databaseName ).getStopTime();
      }
      else
      {
         // initialize the interface connection
         Connection connection = null;
         // initialize the statement
         Statement statement = null;
         try
         {

            // connect to the server/database
            connection = connect( databaseName );

            // create an empty statement
            statement = connection.createStatement( ResultSet.TYPE_SCROLL_SENSITIVE,
               ResultSet.CONCUR_UPDATABLE );

            // query statement
            String sqlStatement = "SELECT TOP 1 logTime FROM dbo.WebProxyLog ORDER BY logTime DESC;";

            // get the data
            ResultSet resultSet = statement.executeQuery( sqlStatement );

            // obtain the latest log time
            resultSet.first();
            // Despite the method name, this returns the absolute time of the latest log entry, not
            // a length of time.
            stopString = resultSet.getString( "logTime" );

            // save to list
            if (!(entries.containsKey( databaseName )))
            {
               // new entry, create it
               LogChunk newEntry = new LogChunk( databaseName, null, stopString, -1 );
               entries.put( databaseName, newEntry );
            }
            else
            {
               // already exists in map
               entries.get( databaseName ).setStopTime( stopString );
            }
         }
         catch (Exception e)
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "getStopTime", e.toString() );
         }
         finally
         {
            closeQuietly( statement, connection );
         }
      }

      // convert to long value
      return parseDateTimeMillis( stopString );
   }

   /**
    * Closes the statement (and with it its result set) and the connection, ignoring close errors.
    */
   private static void closeQuietly( Statement statement, Connection connection )
   {
      try
      {
         if (statement != null)
            statement.close();
      }
      catch (SQLException e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "close", e.toString() );
      }
      try
      {
         if (connection != null)
            connection.close();
      }
      catch (SQLException e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "close", e.toString() );
      }
   }

   /**
    * Convert the datetime string into a long value.
    * @param dateTimeString - datetime string, date format must be 'yyyy-MM-dd HH:mm:ss'.
    * @return long - long value of the date, 0 if it cannot be parsed.
    */
   public static long parseDateTimeMillis( String dateTimeString )
   {
      long stringOut = 0;

      try
      {
         // if not instantiated, then do so
         if (dateFormat == null)
         {
            // Created lazily and shared across all instances through a static field, with no
            // locking.
            dateFormat = new ThreadSafeDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
         }

         // parse the date
         java.util.Date date = dateFormat.parse( dateTimeString );
         // convert to long
         stringOut = date.getTime();
      }
      catch (Exception e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "getDateTimeLong", e.toString() );
      }

      // 0 means the text was null or could not be parsed.
      return stringOut;
   }

   /**
    * Return true if there are entries in a database.
    * @return boolean - true if database has log entries.
    */
   @Override
   public final boolean isOpen()
      throws SQLException
   {
      // Any cached entry counts as open, even if it holds only a -1 record count. Otherwise
      // getChunkNames(null) is asked, and an SQLException from it propagates.
      boolean state = false;

      // has been parsed previously
      if (!entries.isEmpty())
      {
         state = true;
      }
      else if (getChunkNames( null ).size() > 0)
      {
         // has items in the database
         state = true;
      }

      if (logging.getInstance().pminReady())
         logging.getInstance().pmin( logSource, "hasEntries",
            "Database (" + host + ") has (" + entries.size() + ") entries." );

      return state;
   }

}
