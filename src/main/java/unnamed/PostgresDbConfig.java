package unnamed;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import wc.utils.logging.logging;

/**
 * A database of dbs.cfg (DbManager) on PostgreSQL: the connection that the help screens' SQL,
 * query, JSON and chart screens run their SQL on (alias testdb). dbs.cfg names this class, and the
 * XML reader sets its fields through the xxxSet forms below (the attributes toXmlConfig writes).
 */
public class PostgresDbConfig extends DbConfig
{
   private static final String logSource = "postgresDbConfig";

   /**
    * The XML reader calls these by attribute name, and each one only forwards to the DbConfig
    * setter.
    */
   public void aliasSet( String value ) { setAlias( value ); }
   public void serverSet( String value ) { setServer( value ); }
   public void portSet( String value ) { setPort( value ); }
   public void typeSet( String value ) { setType( value ); }
   public void schemaSet( String value ) { setSchema( value ); }
   public void usernameSet( String value ) { setUsername( value ); }
   public void passwordDecryptSet( String value ) { setPassword( value ); }

   @Override
   public boolean connect( String alias, String server, String schema, String username, String password )
   {
      try
      {
         connection = DriverManager.getConnection( "jdbc:postgresql://" + server + ":" + (port == -1 ? 5432 : port) + "/" + schema,
            username, password == null ? "" : password );
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "connect", "ERROR:(" + alias + "):(" + t + ")" );
         connection = null;
      }
      return connection != null;
   }

   @Override
   public void disconnect()
   {
      try
      {
         if (connection != null)
            connection.close();
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "disconnect", "ERROR:(" + t + ")" );
      }
      // Cleared even when close fails, so isConnected opens a new connection next time.
      connection = null;
   }

   /**
    * True with a live connection; connects first when there is none (DbManager.getDb asks this
    * before it hands the database out).
    */
   @Override
   public boolean isConnected()
   {
      try
      {
         // An isClosed that throws counts as no connection, and the code reconnects below.
         if (connection != null && !connection.isClosed())
            return true;
      }
      catch (Throwable t)
      {
         connection = null;
      }
      return connect( alias, server, schema, username, encryptedPassword );
   }

   /**
    * Runs a prepared statement of the queries jar by its name, or else the SQL text itself, with
    * at most defaultMaxRows rows.
    */
   @Override
   public ResultSet executeQuery2( String statementName )
   {
      // A name found among the prepared statements runs that statement and is never parsed as SQL
      // text.
      if (statements != null && statements.containsKey( statementName ))
         return runQuery( statementName, null );
      try
      {
         // Scroll-insensitive and read-only, so callers can move back and forth over the rows.
         PreparedStatement statement = connection.prepareStatement( statementName, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
         statement.setMaxRows( defaultMaxRows );
         return executeStatement( statement );
      }
      catch (Throwable t)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr( logSource, "executeQuery2", "ERROR:(" + t + ")" );
         // Callers get null on any failure and must check for it.
         return null;
      }
   }

   @Override
   public ResultSet executeStatement( PreparedStatement statement )
   {
      return executeAndFetch( statement );
   }
}
