package unnamed;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Base for per-database configurations. Subclasses supply connect, disconnect, isConnected,
 * executeQuery2 and executeStatement; this class holds the connection fields, runs named prepared
 * statements loaded from a jar, and formats the configuration for logs and XML.
 */
public abstract class DbConfig
{
   private static final String logSource = "dbConfig";

   /**
    * Database connection
    */
   public Connection connection;

   /**
    * Alias configured in the product.
    */
   public String alias;

   /**
    * Server internet/network name.
    */
   public String server;

   /**
    * Port the server is listening on.
    */
   public int port = -1;

   /**
    * Type of database (Oracle, postgres,...).
    */
   public String type;

   /**
    * Schema name.
    */
   public String schema;

   /**
    * Username to login to the server/database.
    */
   public String username;

   /**
    * Decrypted password, set through setPassword().
    */
   public String encryptedPassword;

   /**
    * Maximum number of rows to return for all queries [default:10].
    */
   public int defaultMaxRows = 10;

   /**
    * Filename of Jar containing the java prepared queries.
    */
   public String jarName = "queries.jar";

   /**
    * Storage for predefined prepared queries.
    */
   public Map<String, DbStatement> statements = null;

   /**
    * Implemented by classes based on each support connection type.
    * @return - Boolean for easy logic in products.
    */
   abstract public boolean connect( String alias, String server, String schema, String username, String password );

   /**
    * Disconnect this instance.
    */
   abstract public void disconnect();

   /**
    * Check if the current connection is valid/connected.
    * @return - boolean for easy logic for products.
    */
   public abstract boolean isConnected();

   /**
    * Performs a query given by its text or name.
    * @return - ResultSet containing the information returned.
    */
   public abstract ResultSet executeQuery2( String statementName );

   /**
    * Performs a prepared statements
    * @return ResultSet - results from the query.
    */
   public final ResultSet executeAndFetch( PreparedStatement statement )
   {
      // Stays null when execute or getResultSet throws, so callers get null rather than an
      // exception for any failure.
      ResultSet resultSet = null;

      try
      {
         // Started before execute so the logged time covers only the database round trip.
         RequestTimer timer = new RequestTimer();

         // execute on database
         statement.execute();

         // display totals
         if (logging.getInstance().pmedReady())
            logging.getInstance().pmed( logSource, "execute",
               "Time to perform query: " + timer.describe() );

         // retrieve results
         resultSet = statement.getResultSet();

         // display the results queried, only when the result set can be rewound afterwards
         if (logging.getInstance().pmedReady() &&
            (resultSet == null || resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY))
            logging.getInstance().pmed( logSource, "execute", resultSetToString( resultSet ) );
      }
      catch (Throwable t)
      {
         // Catches Throwable, so errors as well as SQL exceptions are logged here and never reach
         // the caller.
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "execute", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "execute", t );
      }

      return resultSet;
   }
      
      public abstract ResultSet executeStatement( PreparedStatement statement );
      
   /**
    * Performs a query against prepared statements in prepare().
    * @param statementName - Name of the prepared statement.
    * @param parameters - Parameters for the query (must be the size of DbStatement.getNumParams() and in the same order
    * as the questions marks in the query).
    * @return - ResultSet containing the information returned.
    */
   public ResultSet runQuery( String statementName, String[] parameters )
   {
      // When a name maps to several statements, each runs in turn and only the last result set is
      // returned.
      ResultSet resultSet = null;

      try
      {
         // Throws NullPointerException if loadStatements has not run yet, since statements starts
         // null; the catch below logs it and null is returned.
         if (statements.containsKey( statementName ))
         {
            // A statement with no parameters accepts a null array. If the statement needs
            // parameters and the array is null, parameters.length throws; the catch below logs it.
            if ((statements.get( statementName ).getNumParams() == 0 && parameters == null) ||
               (statements.get( statementName ).getNumParams() == parameters.length))
            {
               ArrayList statementList = statements.get( statementName ).getStatements();
               // A limit of -1 falls back to defaultMaxRows, so a statement with no limit of its
               // own returns at most 10 rows by default.
               int limit = statements.get( statementName ).getLimit();

               Iterator itr = statementList.iterator();
               while (itr.hasNext())
               {
                  PreparedStatement statement = (PreparedStatement) itr.next();

                  // Null entries in the list are logged and skipped; the remaining statements
                  // still run.
                  if (statement != null)
                  {
                     // set the maximum to return
                     statement.setMaxRows( limit == -1 ? defaultMaxRows : limit );

                     // add the data into the query
                     if (parameters != null)
                     {
                        // updating prepared statements for the values passed e.g. '?'
                        for (int i = 0; i < parameters.length; i++)
                           statement.setString( i + 1, parameters[i] );

                        // show if the result set is updatable
                        if (resultSet != null)
                        {
                           // This checks the result of the previous statement in the list, before
                           // the current one runs, so nothing is logged on the first pass.
                           if (resultSet.getConcurrency() != ResultSet.CONCUR_UPDATABLE)
                           {
                              if (logging.getInstance().pmedReady())
                                 logging.getInstance().pmed( logSource, "run",
                                    "result set is NOT updatable" );
                           }
                           else
                           {
                              if (logging.getInstance().pmedReady())
                                 logging.getInstance().pmed( logSource, "run",
                                    "result set is updatable" );
                           }
                        }
                     }

                     // perform query
                     resultSet = executeAndFetch( statement );
                  }
                  else
                  {
                     if (logging.getInstance().perrReady())
                        logging.getInstance().perr( logSource, "run",
                           "ERROR: Statement is null." );
                  }
               }
            }
            else
            {
               // Also reached when getNumParams is 0 and an empty array is passed, because that
               // case takes the length comparison (0 == 0) and is accepted there; this branch
               // fires only on a real count mismatch.
               if (logging.getInstance().perrReady())
                  logging.getInstance().perr( logSource, "run",
                     "ERROR: (Number of passed parameters(" + parameters.length + ") does not equal the number of parameters required by the statment(" + statements.get( statementName ).getNumParams() + "))" );
            }
         }
         else
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "run",
                  "ERROR: Query key(" + statementName + ") does not exist." );
         }
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "run", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "run", t );
      }

      return resultSet;
   }

   /**
    * Performs a query against prepared statements in prepare(). This method differs from the public method runQuery because this
    * method accepts casted parameters in Object[].
    * @param statementName - Name of the prepared statement.
    * @param parameters - Parameters for the query (must be the size of DbStatement.getNumParams() and in the same order
    * as the questions marks in the query).
    * @return - ResultSet containing the information returned.
    */
   public ResultSet runQueryWithParams( String statementName, Object[] parameters )
   {
      // Like runQuery, but binds each value by its runtime type; for several statements, the last
      // result set wins.
      ResultSet resultSet = null;

      try
      {
         if (statements.containsKey( statementName ))
         {
            if ((statements.get( statementName ).getNumParams() == 0 && parameters == null) ||
               (statements.get( statementName ).getNumParams() == parameters.length))
            {
               ArrayList statementList = statements.get( statementName ).getStatements();
               int limit = statements.get( statementName ).getLimit();

               Iterator itr = statementList.iterator();
               while (itr.hasNext())
               {
                  PreparedStatement statement = (PreparedStatement) itr.next();

                  if (statement != null)
                  {
                     // set the maximum to return
                     statement.setMaxRows( limit == -1 ? defaultMaxRows : limit );

                     // add the data into the query
                     if (parameters != null)
                     {
                        // updating prepared statements for the values passed e.g. '?'
                        for (int i = 0; i < parameters.length; i++)
                        {
                           // Timestamp is tested before Date because both are java.util.Date
                           // subclasses; swapping the order would be harmless for java.sql.Date
                           // but keeps the most specific type first.
                           if (parameters[i] instanceof Timestamp)
                           {
                              statement.setTimestamp( i + 1, ((Timestamp) parameters[i]) );
                           }
                           else if (parameters[i] instanceof Date)
                           {
                              statement.setDate( i + 1, ((Date) parameters[i]) );
                           }
                           else if (parameters[i] instanceof Integer)
                           {
                              statement.setInt( i + 1, ((Integer) parameters[i]).intValue() );
                           }
                           else
                           {
                              // Any other type is cast to String, so a Long or Double here throws
                              // ClassCastException, which is caught and logged, and null is
                              // returned.
                              statement.setString( i + 1, (String) parameters[i] );
                           }
                        }
                     }

                     // perform query
                     resultSet = executeAndFetch( statement );

                     // show if the result set is updatable
                     if (resultSet != null)
                     {
                        // Unlike runQuery, this logs the concurrency of the result just fetched.
                        if (resultSet.getConcurrency() != ResultSet.CONCUR_UPDATABLE)
                        {
                           if (logging.getInstance().pmedReady())
                              logging.getInstance().pmed( logSource, "runDana",
                                 "result set is NOT updatable" );
                        }
                        else
                        {
                           if (logging.getInstance().pmedReady())
                              logging.getInstance().pmed( logSource, "runDana",
                                 "result set is updatable" );
                        }
                     }
                  }
                  else
                  {
                     if (logging.getInstance().perrReady())
                        logging.getInstance().perr( logSource, "runDana",
                           "ERROR: Statement is null." );
                  }
               }
            }
            else
            {
               if (logging.getInstance().perrReady())
                  logging.getInstance().perr( logSource, "runDana",
                     "ERROR: (Number of passes parameters(" + parameters.length + ") does not equal the number of parameters required by the statment(" + statements.get( statementName ).getNumParams() + "))" );
            }
         }
         else
         {
            if (logging.getInstance().perrReady())
               logging.getInstance().perr( logSource, "runDana",
                  "ERROR: Query key(" + statementName + ") does not exist." );
         }
      }
      catch (final Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "runDana", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "runDana", t );
      }

      return resultSet;
   }

   /**
    * Call defined procedures.
    * @param procedureName - Name of the procedure to call.
    * @param parameters - Arguments bound to the call, in order.
    * @return - ResultSet returned by the procedure, or null on error.
    */
   public ResultSet callProcedure( String procedureName, String[] parameters )
   {
      ResultSet resultSet = null;

      // Stays empty when there are no parameters, giving "{call name}" with no parentheses.
      StringBuffer params = new StringBuffer();

      try
      {
         // A null parameters array throws NullPointerException here; it is caught and null is
         // returned.
         if (parameters.length > 0)
         {
            params.append( "(" );
            for (int i = 0; i < parameters.length; i++)
            {
               // Each placeholder gets a trailing comma; the last one is removed below. Example: 3
               // parameters give "(?,?,?)".
               params.append( "?" ).append( "," );
            }
            params.deleteCharAt( params.length() - 1 );
            params.append( ")" );
         }

         // Scroll-insensitive so resultSetToString and other callers can rewind the result with
         // beforeFirst.
         CallableStatement call = connection.prepareCall( "{call " + procedureName + params.toString() + "}",
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
         for (int i = 0; i < parameters.length; i++)
         {
            call.setString( i + 1, parameters[i] );
         }
         resultSet = call.executeQuery();
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "call", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "call", t );

         // The failure is also written to standard output, separately from the logger.
         System.out.println( "call:" + t );
         t.printStackTrace( System.out );
      }

      return resultSet;
   }

   /**
    * Formats a result set to a string output.
    * @param resultSet - ResultSet to convert.
    * @return - String value containing the result set.
    */
   public final String resultSetToString( ResultSet resultSet )
   {
      // Builds a tab-indented dump of every row for debug logging. A scrollable set is rewound
      // before and after, so the caller still gets the rows; a forward-only set is used up by this
      // call.
      StringBuffer returnBuffer = new StringBuffer();

      if (resultSet != null) try
      {
         // get the number of columns in the result
         int columnNumber = resultSet.getMetaData().getColumnCount();

         returnBuffer.append( "\n\tResults(" ).append( columnNumber ).append( "):\n\t--------" );

         // if the result set scrollable (!TYPE_FORWARD_ONLY) then rewind it
         if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY)
         {
            // Rewinds first so rows already read by someone else are included in the dump.
            resultSet.beforeFirst();

            // iterate and display all the results
            while (resultSet.next())
            {
               returnBuffer.append( "\n\t" );

               // log all the results in each row
               for (int i = 1; i <= columnNumber; i++)
               {
                  returnBuffer.append( "\t" ).append( resultSet.getString( i ) ).append( "," );
               }
            }

            // show the end of the list
            returnBuffer.append( "\n\t--------" );

            // rewind it for the next use
            if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY)
               resultSet.beforeFirst();
         }
         else
         {
            // forward only, the results can be read just once
            while (resultSet.next())
            {
               returnBuffer.append( "\n\t" );

               // log all the results in each row
               for (int i = 1; i <= columnNumber; i++)
               {
                  returnBuffer.append( "\t" ).append( resultSet.getString( i ) ).append( "," );
               }
            }
         }
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "toStringResultSet", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "toStringResultSet", t );

         // Partial output built before the failure is kept and the error text is appended.
         returnBuffer.append( "...").append( t.toString() );
      }
      else
         returnBuffer.append( "\n\tNo results returned." );

      return returnBuffer.toString();
   }

   /**
    * Outputs the configuration of the DB in xml format.
    * @return - String containing the xml data (not formatted).
    */
   public final String toXmlConfig()
   {
      // The password goes out re-encrypted in hex via getPassword, so the XML can be fed back to
      // setPassword. Null fields other than server print as "null".
      StringBuffer returnBuffer = new StringBuffer();

      returnBuffer.append( "\t<new class=\"" ).append( this.getClass().getName() ).append( "\">\n" );

      returnBuffer.append( "\t\t<set alias=\"" ).append( alias ).append( "\" />\n" );
      if (server != null)
         returnBuffer.append( "\t\t<set server=\"" ).append( server ).append( "\" />\n" );
      // -1 marks a port that was never set or could not be parsed, so it is left out.
      if (port != -1)
         returnBuffer.append( "\t\t<set port=\"" ).append( port ).append( "\" />\n" );
      returnBuffer.append( "\t\t<set type=\"" ).append( type ).append( "\" />\n" );
      returnBuffer.append( "\t\t<set schema=\"" ).append( schema ).append( "\" />\n" );
      returnBuffer.append( "\t\t<set username=\"" ).append( username ).append( "\" />\n" );
      returnBuffer.append( "\t\t<set passwordDecrypt=\"" ).append( this.getPassword() ).append( "\" />\n" );

      returnBuffer.append( "\t</new>\n" );

      return returnBuffer.toString();
   }

   /**
    * String representation of this class for logging etc.
    * @return String - containing this classes data.
    */
   @Override
   public final String toString()
   {
      StringBuffer returnBuffer = new StringBuffer();

      // Unlike toXmlConfig, the password is never included here.
      returnBuffer.append( "DB Config(\"" ).append( type ).append( "\"): " ).append( alias ).append( "\n" );
      if (server != null)
         returnBuffer.append( "\tServer: " ).append( server ).append( "\n" );
      if (port != -1)
         returnBuffer.append( "\tPort: " ).append( port ).append( "\n" );
      returnBuffer.append( "\tSchema: " ).append( schema ).append( "\n" );
      returnBuffer.append( "\tUsername: " ).append( username ).append( "\n" );
      // Hidden for security reasons.
      returnBuffer.append( "\tPassword: " ).append( "HIDDEN" ).append( "\n" );

      return returnBuffer.toString();
   }

   /**
    * Setter methods.
    */
   public final void setAlias( String alias )
   {
      this.alias = alias;
   }

   public final void setServer( String server )
   {
      this.server = server;
   }

   public final void setPort( String port )
   {
      // Text that cannot be parsed gives -1, which marks the port as unset.
      this.port = DateFormatter2.parseInt( -1, port );
   }

   public final void setPort( int port )
   {
      this.port = port;
   }

   public final void setType( String type )
   {
      this.type = type;
   }

   public final void setSchema( String schema )
   {
      this.schema = schema;
   }

   public final void setUsername( String username )
   {
      this.username = username;
   }

   /**
    * Decrypts the hex encoded password and stores the result.
    */
   public final void setPassword( String encryptedPassword )
   {
      // Null, empty or the literal "null" (in any case) clears the password. Anything else is
      // hex-decoded and decrypted. Despite the field name, encryptedPassword stores the plain
      // text.
      this.setEncryptedPassword( encryptedPassword == null || encryptedPassword.equals( "" ) || encryptedPassword.equalsIgnoreCase( "null" ) ? null : new String( CipherUtil.getInstance().decrypt( NtlmCodec.hexToBytes( encryptedPassword ) ) ) );
   }

   public final void setEncryptedPassword( String encryptedPassword )
   {
      this.encryptedPassword = encryptedPassword;
   }

   /**
    * Getter methods to obtain internal information.
    */
   final public String getAlias()
   {
      return alias;
   }

   final public String getServer()
   {
      return server;
   }

   final public int getPort()
   {
      return port;
   }

   final public String getType()
   {
      return type;
   }

   final public String getSchema()
   {
      return schema;
   }

   final public String getUsername()
   {
      return username;
   }

   final public String getEncryptedPassword()
   {
      return encryptedPassword;
   }

   final public String getPassword()
   {
      // Inverse of setPassword: encrypts the stored text and hex-encodes it. It returns "" rather
      // than null when no password is set.
      return encryptedPassword != null ? NtlmCodec.toHexString( CipherUtil.getInstance().encrypt( encryptedPassword.getBytes() ) ) : "";
   }

   /**
    * Get the current connection;
    */
   public final Connection getConnection()
   {
      return connection;
   }

   /**
    * Accessor method for database meta data.
    * @return - meta data of the connection, or null if not available.
    */
   public final DatabaseMetaData getMetaData()
   {
      DatabaseMetaData metaData = null;
      // get the database meta data
      try
      {
         if (connection != null)
         {
            metaData = connection.getMetaData();
         }
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "databaseMetaDataGet", "ERROR:(" + t + ")" );
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace( logSource, "databaseMetaDataGet", t );
      }
      return metaData;
   }

   /**
    * Prepares the SQL from files in the queries jar of the installed directory.
    */
   public void loadStatements()
   {
      // Replaces statements with a fresh map, so names loaded earlier disappear.
      JarUtils jarUtils = new JarUtils();
      String jarFileName = utilProductPaths.installedDirectoryGet() + "/wc/" + jarName;

      // this maps... <query name, query object>
      statements = new HashMap<String, DbStatement>();

      // read in the statement jars
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin( logSource, "prepare", "Opening JAR(" + jarFileName + ")" );

      Map<String, byte[]> zipEntryLists = JarUtils.getAllFiles( jarFileName );

      Iterator itr = zipEntryLists.keySet().iterator();
      while (itr.hasNext())
      {
         String zipFileName = (String) itr.next();

         // Entries of 4 characters or fewer cannot have a name in front of ".sql", so they are
         // skipped.
         if (zipFileName != null && zipFileName.length() > 4)
         {
            if (logging.getInstance().pmedReady())
               logging.getInstance().pmed( logSource, "prepare", "Parsing (" + zipFileName + ")" );

            String[] tmpStrings = zipFileName.split( "/" );
            // Only entries at least two levels deep have a parent directory. That directory must
            // equal type, so "x/oracle/find.sql" is loaded under the name "find" when type is
            // "oracle". A null type throws NullPointerException.
            String fileDir = tmpStrings.length > 2 ? tmpStrings[tmpStrings.length - 2] : null;
            String fileName = tmpStrings[tmpStrings.length - 1];

            // filter the statements on the database type and if the file ends with '.sql'
            if (type.equals( fileDir ) && fileName.substring( (fileName.length()) - 4 ).equals( ".sql" ))
            {
               String statementName = fileName.substring( 0, (fileName.length()) - 4 );

               if (logging.getInstance().pmedReady())
                  logging.getInstance().pmed( logSource, "prepare", "Storing dbStatement(" + statementName + ")" );

               DynamicXmlReader handler = new DynamicXmlReader(
                  new ByteArrayInputStream( zipEntryLists.get( zipFileName ) ), connection );
               handler.parseData();

               // A file that fails to prepare is still stored, so runQuery finds its name but gets
               // a statement with no list. If parsing found no statement element at all,
               // getStatement returns null and this line throws.
               if (handler.getStatement().getStatements() == null)
               {
                  // failed to bind the parameters so the statement was not added!
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr( logSource, "prepare", "ERROR:sql file(" + statementName + ")" );
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr( logSource, "prepare", "ERROR:sql query[" + handler.getStatement().toString() + "]" );
               }
               statements.put( statementName, handler.getStatement() );
            }
         }
      }
   }

   /**
    * Executes the SQL from files in the libs/ queries jar.
    */
   public void loadCalls()
   {
      // Uses a path relative to the working directory, not the install directory that
      // loadStatements uses, and also replaces statements with an empty map.
      JarUtils jarUtils = new JarUtils();
      String jarFileName = "libs/" + jarName;

      // this maps... <query name, query object>
      statements = new HashMap<String, DbStatement>();

      // read in the statement jars
      if (logging.getInstance().pdebugReady())
         logging.getInstance().pdebug( logSource, "prepareCalls", "Opening JAR(" + jarFileName + ")" );

      Map<String, byte[]> zipEntryLists = JarUtils.getAllFiles( jarFileName );

      Iterator itr = zipEntryLists.keySet().iterator();
      while (itr.hasNext())
      {
         String zipFileName = (String) itr.next();

         if (zipFileName != null && zipFileName.length() > 4)
         {
            if (logging.getInstance().pdebugReady())
               logging.getInstance().pdebug( logSource, "prepareCalls", "Parsing (" + zipFileName + ")" );

            String[] tmpStrings = zipFileName.split( "/" );
            String fileDir = tmpStrings.length > 2 ? tmpStrings[tmpStrings.length - 2] : null;
            String fileName = tmpStrings[tmpStrings.length - 1];

            // filter the statements on the database type and if the file ends with '.sql'
            if (type.equals( fileDir ) && fileName.substring( (fileName.length()) - 4 ).equals( ".sql" ))
            {
               String statementName = fileName.substring( 0, (fileName.length()) - 4 );

               if (logging.getInstance().pdebugReady())
                  logging.getInstance().pdebug( logSource, "prepareCalls", "Storing dbStatement(" + statementName + ")" );

               try
               {
                  // The whole file text is run as one SQL statement; results are only logged.
                  PreparedStatement statement = connection.prepareStatement( new String( zipEntryLists.get( zipFileName ) ) );

                  executeAndFetch( statement );

               }
               catch (Throwable t)
               {
                  // A failing file is logged and the loop goes on to the next file.
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr( logSource, "prepareCalls", "Statement parse error(" + t + ")" );
               }
            }
         }
      }
   }
}
