package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import wc.utils.logging.logging;

/**
 * The logs of a SQL Server database (Websense and the ISA/TMG SQL logging): the query sets of
 * PostgresQueryInterface, run over a SQL Server connection. A SQL Server host can't run here;
 * the connection needs a SQL Server JDBC driver on the class path.
 */
public class SqlQueryInterface extends PostgresQueryInterface {

   private static final String LOG_SOURCE = "dbSqlServerInterface";

   public SqlQueryInterface(String host, String port, String dbName, String user, String password, String queryRelativePath) {
      super(host, port, dbName, user, password, queryRelativePath);
   }

   @Override
   public Connection connect(String dbName) throws SQLException {
      // The database comes from the argument, not the configured name; the password is kept out of
      // this string, so the log never shows it.
      String jdbc = "jdbc:sqlserver://" + super.host + ":" + super.port + ";databaseName=" + dbName;
      if (logging.getInstance().pminReady()) {
         logging.getInstance().pmin(LOG_SOURCE, "connectToDatabase", "Connect string to database(" + jdbc + ")");
      }
      // Throws SQLException when no driver on the class path accepts a jdbc:sqlserver URL or the
      // server refuses the login.
      return DriverManager.getConnection(jdbc, super.user, super.password);
   }

   /** the query set in use, as the configuration saves it */
   public String getCurrentQueryFile() {
      return getQueryName();
   }

   /**
    * The name selects one of the query sets the parent class loads.
    */
   public void selectQuery(String name) {
      selectQuerySet(name);
   }
}
