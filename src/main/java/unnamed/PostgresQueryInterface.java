/*
 * Loads SQL query sets from XML files and uses the selected set in two ways: to catalogue daily
 * log tables in a PostgreSQL database, and to extract one day's data into a text file. The
 * constructor parses each .xml file from two directories into SqlQuery objects keyed by file path.
 * findDailyDbChunks opens a connection and, when none is selected, picks a working query set
 * through findQueryFile. It then lists the tables and records a count and first and last
 * timestamps for each new one through addEntry. isDatabaseReady reuses the selected set, so it
 * needs a prior selection from findDailyDbChunks or selectQuerySet.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * PostgreSQL database interface.
 *
 * Query sets are loaded from XML query files. Each queries element may hold the tags
 * date (with a format attribute), tables, dailystarttime, dailystoptime, dailycount
 * and dailyextract.
 */

public class PostgresQueryInterface extends IsaDatabase {
   private static final String LOG_SOURCE = "dbPostGreSqlInterface";

   /**
    * Database name used by both connect calls in this class; the superclass supplies host, port,
    * user and password.
    */
   private String dbName = null;

   /**
    * Holds one query set per XML file path, in load order, which is the order findQueryFile tries
    * them. A file with several queries elements keeps only its last one, since each put uses the
    * same key.
    */
   private HashMap<String, SqlQuery> queriesByFile = new LinkedHashMap<>();
   /**
    * The query set in use, shared by findDailyDbChunks and isDatabaseReady; findQueryFile and
    * selectQuerySet set it together with currentQueryName.
    */
   private SqlQuery currentQuerySet = null;
   /**
    * While this is null, findDailyDbChunks searches for a working query set before running any of
    * its queries.
    */
   private String currentQueryName = null;

   public PostgresQueryInterface(String host, String port, String dbName, String user, String password, String queryRelativePath) {
      super(host, port, user, password);
      this.dbName = dbName;
      // Files from the db directory are added first, then those from the sql subdirectory named by
      // queryRelativePath, and this fixes the map order.
      String myFilesDbPath = utilProductPaths.createMyFilesPath("db");
      String utilsSqlPath = utilProductPaths.createUtilsPath("sql" + utilProductPaths.getFileSeparator() + queryRelativePath);

      Vector<String> myFiles = FileUtils.getFullPathFiles(myFilesDbPath);
      myFiles.addAll(FileUtils.getFullPathFiles(utilsSqlPath));
      for (String file : myFiles) {
         // The suffix test is case-sensitive, so a file ending in .XML is not loaded; a file that
         // fails to parse is logged and skipped inside loadQueryFile.
         if (file.endsWith(".xml")) {
            loadQueryFile(file);
         }
      }
   }

   /**
    * Connection to data base info.
    * @param dbName - String - name of database to connect to.
    * @return Connection - connection object for database call.
    * @throws SQLException - SQLException.
    */

   @Override
   public Connection connect(String dbName) throws SQLException {
      Connection connector = null;
      try {
         String jdbc = "jdbc:postgresql://" + super.host + ":" + super.port + "/" + dbName;
         if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_SOURCE, "connectToDatabase", "Connect string to database(" + jdbc + ")");
         }
         connector = DriverManager.getConnection(jdbc, super.user, super.password);
         if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(LOG_SOURCE, "connectToDatabase", "Connected to database(" + dbName + ")");
         }
         return connector;
      } catch (SQLException e) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "connectToDatabase", "ERROR:" + e.toString());
            logging.getInstance().perrStackTrace(LOG_SOURCE, "connectToDatabase", e);
         }
         throw e;
      }
   }

   /**
    * String code to strip the common indentation from each line of a multi line string containing tabs as indentation.
    * @param str - multiline string.
    * @return String - indentation stripped.
    * @throws IOException - read issue.
    */

   private String stripCommonIndent(String str) throws IOException {
      StringBuffer ret = new StringBuffer(str.length());
      BufferedReader reader = new BufferedReader(new StringReader(str));
      // Set from the leading tabs of the first non-empty line only; later lines change it only
      // through the reset below.
      int commonIndentCount = -1; // not yet determined
      String line = reader.readLine();
      while (line != null) {
         // Only zero-length lines are dropped; a line holding just spaces or tabs is kept.
         if (!line.equals("")) {
            if (commonIndentCount == -1) {
               commonIndentCount = 0;
               // We have at least one non-empty line, so discover the common indentation level.
               char[] lineChars = line.toCharArray();
               int i = 0;
               while (i < lineChars.length && lineChars[i] == '\t') {
                  commonIndentCount++;
                  i++;
               }
            }

            // If the indentation is longer than the line, strip nothing from here on.
            if (commonIndentCount > line.length()) {
               commonIndentCount = 0;
            }

            // NOTE: there might not be any indentation to strip on this line.
            int strip = 0;
            // Strips at most commonIndentCount leading tabs, and fewer when the line has fewer.
            // With indent 2, lines starting with two, three and one tab come out with zero, one
            // and zero tabs.
            while (strip < commonIndentCount && strip < line.length() && line.charAt(strip) == '\t') {
               strip++;
            }
            ret.append(line.substring(strip)).append("\n");
         }
         // else, empty lines will be skipped
         line = reader.readLine();
      }
      // ret holds one character too many, unless no line was appended.
      if (ret.length() > 0) {
         // Drops the trailing newline so the result ends with the last line's text; input made
         // only of empty lines returns an empty string.
         ret.deleteCharAt(ret.length() - 1);
      }
      return ret.toString();
   }

   /**
    * Process the XML file to construct a collection of SQLStatements.
    * 
    * @param inputFilePath - String to the location of the file containing XML to parse
    */

   private void loadQueryFile(String inputFilePath) {
      try {
         // Builds a SqlQuery for each queries element, mapping child tags to its setters. Any
         // error is caught as Throwable and logged, and query sets already stored from this file
         // stay in the map.
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Query files need no external entities or DTDs.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         Document doc;
         doc = builder.parse(new File(inputFilePath));

         // find queries tag
         NodeList queries = doc.getElementsByTagName("queries");
         for (int i = 0; i < queries.getLength(); i++) {
            // found a queries element
            SqlQuery querySet = new SqlQuery(inputFilePath);
            Element queriesElm = (Element) queries.item(i);
            // The wildcard returns every descendant element in document order, nested ones
            // included. A recognised tag at any depth sets its clause, and a repeated tag
            // overwrites the earlier text.
            NodeList allElms = queriesElm.getElementsByTagName("*");
            for (int j = 0; j < allElms.getLength(); j++) {
               Element elm = (Element) allElms.item(j);
               String tagName = elm.getTagName();
               String text = elm.getTextContent();
               // The date tag is read only for its format attribute, which goes to setLimit; its
               // text is ignored, and a date tag without format changes nothing.
               if (tagName.equalsIgnoreCase("date")) {
                  if (elm.hasAttribute("format")) {
                     String format = elm.getAttribute("format");
                     querySet.setLimit(format);
                  }
               } else {
                  if (text != null) {
                     // Tag names compare case-insensitively; the text of an unrecognised tag is
                     // stripped but then discarded.
                     text = stripCommonIndent(text);
                     // The mapping is: tables to setSelect, dailystarttime to setWhere,
                     // dailystoptime to setGroupBy, dailycount to setHaving and dailyextract to
                     // setOrderBy. findDailyDbChunks and isDatabaseReady read the clauses back
                     // through the matching getters.
                     if (tagName.equalsIgnoreCase("tables")) {
                        querySet.setSelect(text);
                     } else if (tagName.equalsIgnoreCase("dailystarttime")) {
                        querySet.setWhere(text);
                     } else if (tagName.equalsIgnoreCase("dailystoptime")) {
                        querySet.setGroupBy(text);
                     } else if (tagName.equalsIgnoreCase("dailycount")) {
                        querySet.setHaving(text);
                     } else if (tagName.equalsIgnoreCase("dailyextract")) {
                        querySet.setOrderBy(text);
                     }
                  }
               }
            }
            // Keyed by file path, so this element's query set replaces any stored earlier from the
            // same file.
            queriesByFile.put(inputFilePath, querySet);
         }
      } catch (Throwable t2) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "fromQueriesXml", "ERROR: Cannot instantiate (" + inputFilePath + ") document builder for XML. (" + t2 + ")");
         }
      }
   }

   /**
    * Retrieve a list of daily chunks corresponding to data in database.
    * @param job - Job object of log entry.
    * @return List<String> - names of the located tables.
    * @throws SQLException - SQLException.
    */

   @Override
   public List<String> getChunkNames(Job job) throws SQLException {
      // Delegates, so the connection, query-set selection and progress reporting are all those of
      // findDailyDbChunks.
      return findDailyDbChunks(job);
   }

   /**
    * Go find the daily log table and it's meta data.
    * @param job - job object calling the op.
    * @return List<String> - list of daily logs to put out txt.
    * @throws SQLException - SQL Database Exception.
    */

   private List<String> findDailyDbChunks(Job job)
               throws SQLException {

      Connection dbConnection = null;
      PreparedStatement sql = null;
      ResultSet rs = null;
      // Collects the names to return, both tables already in entries and tables newly recorded;
      // after a non-SQL exception the names gathered so far are returned.
      List<String> day = new ArrayList<>();

      try {
         // job may be null, so every progress update is guarded; progress goes 1, 3, 5, then 10,
         // then below 40 across the tables.
         if (job != null) {
            job.setDescription("Connecting to database " + super.host);
            job.setPercentComplete(1);
         }
         dbConnection = connect(dbName);

         if (job != null) {
            job.setDescription("Looking for valid query file");
            job.setPercentComplete(3);
         }
         // A selection made earlier, by a previous call or by selectQuerySet, is reused without
         // retesting. If findQueryFile finds no working set, its exception reaches the generic
         // catch below and an empty list is returned.
         if (currentQueryName == null) {
            findQueryFile(dbConnection);
         }

         if (job != null) {
            job.setDescription("Analyzing database");
            job.setPercentComplete(5);
         }
         if (logging.getInstance().pmedReady()) {
            logging.getInstance().pmed(LOG_SOURCE, "getDailyDbChunksAsFilenames",
                        "server: " + super.host + ", port: " + super.port + ", database: " + dbName + ", username: " + super.user + ", password: ****");
         }

         // Runs the select query; column 1 of each row is taken as a table name.
         sql = dbConnection.prepareStatement(currentQuerySet.getSelect());
         rs = sql.executeQuery();
         // Rewind scrollable result sets before reading.
         if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            rs.beforeFirst();
         }
         ArrayList<String> list = new ArrayList<>();
         while (rs.next()) {
            list.add(rs.getString(1));
         }
         if (job != null) {
            job.setDescription("Checking through " + list.size() + " tables");
            job.setPercentComplete(10);
         }
         int tableCount = 0;
         int progressPerTable = 0;
         int progressBase = 10;
         // A table whose name equals today's stamp from DateUtil.nowDayStamp is skipped.
         String nowDate = DateUtil.nowDayStamp();
         for (String table : list) {
            if (job != null) {
               // On cancel, progress is set to 100 and the loop stops, returning only the tables
               // handled so far.
               if (job.isCanceled()) {
                  if (logging.getInstance().pminReady()) {
                     logging.getInstance().pmin(LOG_SOURCE, "getDailyDbChunksAsFilenames", "Job cancelled, exit 1");
                  }
                  job.setPercentComplete(100);
                  break;
               }
               job.setDescription("Checking " + table);
               // Computed before tableCount is incremented, giving 10 + tableCount*30/size with
               // integer division; for 4 tables the values are 10, 17, 25 and 32. The loop body
               // runs only when the list is non-empty, so size is never zero here.
               progressPerTable = (int) ((double) tableCount * 30.0) / list.size();
               tableCount++;
               job.setPercentComplete(progressBase + progressPerTable);
            }
            // entries is inherited; a table already present there is returned without running any
            // query.
            LogChunk chunk = entries.get(table);

            // Skip the current date as this table is still being written to.
            if (table.equals(nowDate)) {
               if (logging.getInstance().pdebugReady()) {
                  logging.getInstance().pdebug(LOG_SOURCE, "getDailyDbChunksAsFilenames", "Skip the current date as this table is still being written to (" + table + ")");
               }
               continue;
            }

            // If it already has been writ, then just ignore and add.
            if (chunk != null) {
               if (logging.getInstance().pdebugReady()) {
                  logging.getInstance().pdebug(LOG_SOURCE, "getDailyDbChunksAsFilenames", table + " already exists. Leave this alone. (" + chunk + ")");
               }
               day.add(table);
               continue;
            }

            // Generate metrics for log tables
            int numRecords;
            String firstTimestamp;
            String lastTimestamp;
            Object[] tableAsObj = new Object[] { table };
            // Each per-table query is the stored clause text formatted with the table name as its
            // single argument. Column 1 of this one is read as the record count; if it returns no
            // row, getInt throws, and the error is logged and rethrown below.
            sql = dbConnection.prepareStatement(utilProperties.format(currentQuerySet.getWhere(), tableAsObj));
            rs = sql.executeQuery();
            rs.next();
            numRecords = rs.getInt(1);
            rs.close();
            // Closed and nulled at once so the finally block does not close them again and the
            // variables can take the next query.
            sql.close();
            rs = null;
            sql = null;

            sql = dbConnection.prepareStatement(utilProperties.format(currentQuerySet.getHaving(), tableAsObj));
            rs = sql.executeQuery();
            // A row from the getHaving query supplies the first timestamp. Without one, the table
            // is logged as having no entries and is neither recorded nor returned.
            if (rs.next()) {
               firstTimestamp = rs.getString(1);
               rs.close();
               sql.close();
               rs = null;
               sql = null;
               // The getGroupBy query supplies the last timestamp from column 1.
               sql = dbConnection.prepareStatement(utilProperties.format(currentQuerySet.getGroupBy(), tableAsObj));
               rs = sql.executeQuery();
               rs.next();
               lastTimestamp = rs.getString(1);
               rs.close();
               sql.close();
               rs = null;
               sql = null;

               if (logging.getInstance().pdebugReady()) {
                  logging.getInstance().pdebug(LOG_SOURCE, "getDailyDbChunksAsFilenames", table + " : start-" + firstTimestamp + ", stop-" + lastTimestamp + ", numRecords-" + Integer.toString(numRecords));
               }
               // Hands the table's metrics to the superclass, then returns the name with the
               // others.
               super.addEntry(table, firstTimestamp, lastTimestamp, numRecords);
               day.add(table);
            } else {
               if (logging.getInstance().pmedReady()) {
                  logging.getInstance().pmed(LOG_SOURCE, "getDailyDbChunksAsFilenames", "no entries for day: " + table);
               }
            }
         }
      } catch (SQLException e) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "getDailyDbChunksAsFilenames", "ERROR:" + e.toString());
            logging.getInstance().perrStackTrace(LOG_SOURCE, "getDailyDbChunksAsFilenames", e);
         }
         // SQL errors reach the caller after logging, while any other exception returns the
         // partial list instead.
         throw e;
      } catch (Exception e2) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "getDailyDbChunksAsFilenames", e2.toString());
         }
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(LOG_SOURCE, "getDailyDbChunksAsFilenames", e2);
         }
         return day;
      } finally {
         // Release database resources.
         try {
            // Each close is wrapped on its own so one failure does not skip the others; close
            // errors are ignored.
            if (sql != null) {
               sql.close();
            }
         } catch (Exception e) {
         }
         try {
            if (rs != null) {
               rs.close();
            }
         } catch (Exception e) {
         }
         try {
            if (dbConnection != null) {
               dbConnection.close();
            }
         } catch (Exception e) {
         }
      }
      return day;
   }

   /**
    * Convert the daily log table of the given date into a text file.
    * @param date - log date to execute on.
    * @param fullFilePath - String to location of target text file.
    * @return boolean - success.
    */

   @Override
   public boolean isDatabaseReady(String date, String fullFilePath) {
      RequestTimer timer = new RequestTimer();
      Connection dbConnection = null;
      PreparedStatement sql = null;
      ResultSet rs = null;
      boolean success = false;
      // The date is the only argument formatted into the getOrderBy query text.
      Object[] tableAsObj = new Object[] { date };
      try {
         dbConnection = connect(dbName);
         // currentQuerySet must already be selected; when it is null, the NullPointerException is
         // caught below and false is returned.
         sql = dbConnection.prepareStatement(utilProperties.format(currentQuerySet.getOrderBy(), tableAsObj));
         rs = sql.executeQuery();
         // success comes only from writeResultSetToFile; any exception from connecting, querying
         // or writing leaves it false.
         success = writeResultSetToFile(fullFilePath, date, rs);
      } catch (Exception e2) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "convertIsaLogToText", e2.toString());
         }
      } finally {
         // Release database resources.
         try {
            if (sql != null) {
               sql.close();
            }
         } catch (Exception e) {
         }
         try {
            if (rs != null) {
               rs.close();
            }
         } catch (Exception e) {
         }
         try {
            if (dbConnection != null) {
               dbConnection.close();
            }
         } catch (Exception e) {
         }
      }
      // Splits the elapsed milliseconds for the log: 125430 ms gives 2 min, 5 sec, 430 msec.
      long timerMse = timer.elapsed();
      int sec = (int) (timerMse / 1000L);
      int min = sec / 60;
      sec = sec % 60;
      int msec = (int) (timerMse % 1000L);
      if (logging.getInstance().pminReady()) {
         logging.getInstance().pmin(LOG_SOURCE, "convertIsaLogToText", "Converting " + date + " total time: " + min + " min, " + sec + " sec, " + msec + "msec.");
      }
      return success;
   }

   /**
    * Wade through all query scema to find the one that works.
    * @param db - Connection to db for query testing.
    * @throws Exception - exception that can go on in testing.
    */

   public void findQueryFile(Connection db)  throws Exception {
      // Tries query sets in load order and keeps the first whose first clause executes; sets after
      // it are not tested.
      for (SqlQuery querySet : queriesByFile.values()) {
         PreparedStatement sql = null;
         ResultSet rs = null;
         try {
            if (logging.getInstance().pdebugReady()) {
               logging.getInstance().pdebug(LOG_SOURCE, "findQueryFile", "Checking: " + querySet.getName());
            }
            // The test formats the first clause with cluster_traffic as its argument, so a set
            // passes when that query runs on this connection.
            Object[] tableAsObj = new Object[] { "cluster_traffic" };
            Iterator<String> iter = querySet.getClauses().iterator();
            // A set with no clauses is selected without any test.
            if (iter.hasNext()) {
               String testQuery = iter.next();
               testQuery = utilProperties.format(testQuery, tableAsObj);
               if (logging.getInstance().pdebugReady()) {
                  logging.getInstance().pdebug(LOG_SOURCE, "findQueryFile", "Testing: " + testQuery);
               }
               sql = db.prepareStatement(testQuery);
               rs = sql.executeQuery();
               rs.close();
               rs = null;
               sql.close();
               sql = null;
               if (logging.getInstance().pdebugReady()) {
                  logging.getInstance().pdebug(LOG_SOURCE, "findQueryFile", "Testing: Passed");
               }
            }
            // Reached only when the test query ran without exception or there was nothing to test.
            currentQuerySet = querySet;
            currentQueryName = querySet.getName();
            break;
         } catch (Exception e) {
            if (logging.getInstance().pdebugReady()) {
               logging.getInstance().perr(LOG_SOURCE, "findQueryFile", "Testing: FAILED!");
            }
            if (logging.getInstance().perrReady()) {
               logging.getInstance().perr(LOG_SOURCE, "findQueryFile", e.toString());
            }
            // A failing set is logged, and the next one is tried.
            continue;
         } finally {
            // Release database resources.
            if (rs != null) {
               rs.close();
            }
            if (sql != null) {
               sql.close();
            }
         }
      }

      // When called from findDailyDbChunks, this exception is logged there and an empty list is
      // returned.
      if (currentQuerySet == null) {
         throw new Exception("ERROR: Could not find valid query file from " + currentQueryName);
      }
   }

   /**
    * name must be a key of queriesByFile, that is, a loaded file path. An unknown name clears the
    * selection, so the next findDailyDbChunks call searches again through findQueryFile.
    */
   public final void selectQuerySet(String name) {
      if (queriesByFile.containsKey(name)) {
         currentQuerySet = queriesByFile.get(name);
         currentQueryName = name;
      } else {
         currentQuerySet = null;
         currentQueryName = null;
      }
   }

   /**
    * Null until a set is selected, and again after selectQuerySet with an unknown name.
    */
   public final String getQueryName() {
      return currentQueryName;
   }
}
