/*
 * Treats a proxy log database as a logfile configuration: the proxy type picks both the log parser
 * (setLogfileParser) and the database access engine (initDb, built lazily by dbEngineGet).
 * updateLogfilesInformation first writes the non-removed logfile records into the database, then
 * reads back the list of database entries, sorts each one into new, updated, tampered, invalid or
 * unchanged by comparing record counts, and then hands over to syncData and putConfiguredData.
 * Access to the shared logfiles map is guarded by the inherited lock. toXml writes the
 * configuration as set elements whose names match the setters.
 */
package wc.utils.xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import unnamed.ThreadSafeDateFormat;
import unnamed.DateFormatter2;
import unnamed.ForefrontTmgSqlDatabaseLogs;
import unnamed.IsaDatabase;
import unnamed.IsaServerMsdeDatabaseLogs;
import unnamed.IsaServerSqlDatabaseLogParser;
import unnamed.Job;
import unnamed.LogfileData;
import unnamed.LogValueSource;
import unnamed.ProxyType;
import unnamed.MsdeDatabaseLog;
import unnamed.MsdeIsaInterface;
import unnamed.PostgresQueryInterface;
import unnamed.SqlIsaInterface;
import unnamed.XmlUtil;
import unnamed.SqlQueryInterface;
import unnamed.StringUtil;
import unnamed.WatchGuardPostgreSqlParser;
import unnamed.WebsenseParser;

import wc.cf.server.cfsCfgMaster;
import wc.utils.event.LogfilesDatabaseErrorEvent;
import wc.utils.event.WCEventThread;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class xmlLogfilesDb extends xmlLogfiles
{
    private static final String CURRENT_CLASS_NAME = "xmlLogfilesDb";

    private String
    	port = null,
    	dbName = null,
    	dbUsername = null,
    	dbPassword = null,
    	queryFile = null;

    /**
     * Filled with every entry name returned by the database listing; entries are only ever added
     * here.
     */
    private HashSet<String> checkedLogs = new HashSet<String>(); //logs that are in the database and have been checked for validity
    /**
     * Time of the last database error event that was accepted by the event queue, used to send at
     * most one such event per 24 hours.
     */
    private Date lastDbErrorDate = null;

    public xmlLogfilesDb()
    {
		super();
    }

    public xmlLogfilesDb(cfsCfgMaster cfg, String typeOfProxy, String path, String port, String dbname, String username, String password, int logFileDateFormatIndex)
    {
		// The prefix is passed as "", and initDb runs last because it reads the port, database and
		// credential fields set just before it.
		super(cfg, typeOfProxy, path, "", logFileDateFormatIndex);

		this.port = port;
		this.dbName = dbname;
		this.dbUsername = username;
		this.dbPassword = password;

		if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, "constructor", "Setting up database connection to (" + path + ")");

		initDb();
    }

    public void setLogfileParser()
    {
    	if(typeOfProxy == null) {

			if(logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:typeOfProxy is UNKNOWN!");

    	} else if(ProxyType.isFirstDbProxy(typeOfProxy) == true) {

	    	lf = new IsaServerMsdeDatabaseLogs(cfg, logfileDateFormatIndex);

    	} else if(ProxyType.isSecondDbProxy(typeOfProxy) == true) {

	    	lf = new ForefrontTmgSqlDatabaseLogs(cfg, logfileDateFormatIndex);

    	} else if(ProxyType.isThirdDbProxy(typeOfProxy) == true) {

    		lf = new MsdeDatabaseLog(cfg, logfileDateFormatIndex);

    	} else if(ProxyType.isFourthDbProxy(typeOfProxy) == true) {

    		lf = new IsaServerSqlDatabaseLogParser(cfg, logfileDateFormatIndex);

    	} else if(ProxyType.isFifthDbProxy(typeOfProxy) == true) {

    		// The fifth and sixth parsers get -1 in place of the configured date format index.
    		lf = new WatchGuardPostgreSqlParser(cfg, -1);

    	} else if(ProxyType.isSixthDbProxy(typeOfProxy) == true) {

    		lf = new WebsenseParser(cfg, -1);

		} else {

			typeOfProxy = "UNKNOWN Proxy(" + typeOfProxy + ")";

			if(logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "setLogfileParser", "ERROR:" + typeOfProxy);
		}

		if(logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, "setLogfileParser", "AFTER TOKENS, TYPE OF PROXY IS (" + typeOfProxy + ")");
    }

    public boolean anyFiles()
    {
    	// Counts as having files only when the database connection is open; an SQLException gives
    	// false.
    	try {
			return(dbEngineGet().isOpen());
		} catch(SQLException e) {
		}

		return(false);
	}

	public void updateLogfilesInformation(Job job)
	{
		String
			currentJobStatus;
		StringBuffer
			currentLogfile;

		//reset first/last times
		firstStartTime = Long.MAX_VALUE;
		lastStopTime = 0;

		if(XML_FILE != null) {

			try {
				if(job != null) {
					job.getDescriptionWithDependencies();

					job.setDescription("Getting file listing for " + path);
					job.setPercentComplete(5);
				} else {
					currentJobStatus = "Updating logfiles information";
				}

				//add the non-removed entries of the logfile storage records to the database
                for(LogfileData logRecord: logfiles.values())
                {
					ThreadSafeDateFormat
						dateFormat = new ThreadSafeDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

					if(logRecord.isRemoved() == false)
					{
						String
							fullPath,
							logfileName;
						int
							separatorIndex;

						fullPath = logRecord.getFullName();
						// The entry name is whatever follows the last file separator, or the full
						// name if there is none.
						separatorIndex = fullPath.lastIndexOf(utilProductPaths.getFileSeparator());
						if(separatorIndex != -1)
							logfileName = fullPath.substring(separatorIndex + 1);
						else
							logfileName = fullPath;

						((IsaDatabase)dbEngineGet()).addEntry(logfileName,
															dateFormat.format(logRecord.getFirstRecordedTime() - cfg.getTimeOffset()),
															dateFormat.format(logRecord.getLastRecordedTime() - cfg.getTimeOffset()),
															DateFormatter2.parseInt(-1, "" + logRecord.getDataRecords()));
					}
				}

				List<String>
					filenames = new ArrayList<String>();
		
				try {
					filenames = ((IsaDatabase)dbEngineGet()).getEntries(job);
				} catch(SQLException e) {

					//just report the error - continue on, at most one event per day
					Date currentDbErrorDate = new Date();
					// 86400000 ms is 24 hours. The date is stored only if the queue accepts the
					// event, so a rejected event is tried again on the next error. filenames stays
					// empty here, so the loop below is skipped.
					if (null != alias && (null == lastDbErrorDate || currentDbErrorDate.getTime() - lastDbErrorDate.getTime() > 86400000L)) {
						LogfilesDatabaseErrorEvent ldee = new LogfilesDatabaseErrorEvent();
						ldee.setExceptionMessage(e.getMessage());
						ldee.setEventDate(new Date());
						ldee.setPort(port);
						ldee.setServer(path);
						ldee.setUsername(dbUsername);
						ldee.setLogfileConfigurationAliasName(alias);
						if (WCEventThread.getInstance().queueEvent(ldee)) {
							lastDbErrorDate = currentDbErrorDate;
						}
					}
				}
	
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME, "updateLogfilesInformation", "Database (" + path + ") has (" + filenames.size() + ") entries.");

				if(job != null) {
					job.setDescription("Retrieved file listing");
					job.setPercentComplete(40);
				}

				currentLogfile = new StringBuffer();
				// Builds the key prefix used by the logfiles map: path plus a separator unless it
				// already ends with one, e.g. "dbhost" and entry "x" give "dbhost" + separator +
				// "x".
				currentLogfile.append(path);
				if(StringUtil.endsWithSlash(path)==false)
					currentLogfile.append(utilProductPaths.getFileSeparator());

				int
					index,
					currentProgress=40;
				index=0;
				for(String filename: filenames)
				{
					StringBuffer
						logfilePath,
						info;

					checkedLogs.add(filename);
		
					//build the full path
					logfilePath = new StringBuffer();
					logfilePath.append(currentLogfile).append(filename);
	
					if(job != null) {
						//check if request has been cancelled - if so break out of the loop
						if(job.isCanceled() == true) {
							if(logging.getInstance().pminReady())
								logging.getInstance().pmin(CURRENT_CLASS_NAME, "updateLogfilesInformation", "Job cancelled, exit 1");
							job.setPercentComplete(100);
							break;
						}
	
						job.setDescription("Checking " + logfilePath.toString());
						// Progress moves from 40 toward 55 as entries are checked: with 4 entries
						// it shows 40, 43, 47 and 51, because 15*i/4 is cut down to a whole
						// number.
						job.setPercentComplete(currentProgress + (int)((double)(15*(index++))/filenames.size()));
					}

					//update record for the database
					info = new StringBuffer();

					//check against valid prefix
					if(isValidPrefix(filename))
					{
						long
							dbFileSize;
						LogfileData
							logfileStorageRecord,
							newRecord;

						// The lock is held only around each map access, so other threads can
						// change the map between the lookup and the put below.
						lock.acquireUninterruptibly();
						logfileStorageRecord = logfiles.get(logfilePath.toString());
						lock.release();

						if(logfileStorageRecord == null) {
							// Used only to work out the backup name, so that an entry stored under
							// that key is still matched.
							newRecord = new LogfileData(logfilePath.toString(), prefix, lf);
							lock.acquireUninterruptibly();
							logfileStorageRecord = logfiles.get(newRecord.getBackupName());
							lock.release();
						}

						//check if file exists in database
						if(logfileStorageRecord != null) {
							// compare file size
							dbFileSize = dbEngine.parseCode(filename);

							// A change in the record count marks the entry as updated; when the
							// count is unchanged, tampered and invalid flags take priority, then a
							// missing first or last time, and only then is the entry marked old.
							if(logfileStorageRecord.getDataRecords() != dbFileSize) {
								//file size changed
								info.append("filesize!=recorded(").append(logfileStorageRecord.getDataRecords()).append("),current(").append(dbFileSize).append(")");
								logfileStorageRecord.setStatusUpdated();
							} else {
								if(logfileStorageRecord.isTampered() == true) {
									info.append("no change recorded size, file already tampered");
									logfileStorageRecord.setStatusTampered();
								} else if(logfileStorageRecord.isInvalid() == true) {
									info.append("no change recorded size, file already bad");
									logfileStorageRecord.setStatusInvalid();
								} else if(logfileStorageRecord.getFirstRecordedTime() == 0 || logfileStorageRecord.getLastRecordedTime() == 0) {
									//exists but no timeframe
									info.append("timeframes not looked up-status new");
									logfileStorageRecord.setStatusNew();
								} else {
									info.append("no change to file");
									logfileStorageRecord.setStatusOld();
								}
							}
						} else {
							//file is new
							newRecord = new LogfileData(logfilePath.toString(), prefix, lf, dbEngine, false);
							newRecord.setConfiguration(uid);
							newRecord.setStatusNew();
							lock.acquireUninterruptibly();
							logfiles.put(logfilePath.toString(), newRecord);
							lock.release();

							info.append("file is new and valid since last check");
						}
					} else {
						info.append("file invalid prefix(").append(prefix).append(")");
					}

					if(logging.getInstance().pmedReady())
						logging.getInstance().pmed(CURRENT_CLASS_NAME, "updateLogfilesInformation", "File(" + logfilePath.toString() + ")" + info.toString());
				}

				// Runs after a cancelled loop as well, with the full list of entries.
				syncData(job, filenames);

				if(job != null && job.isCanceled() == false) {
					job.setPercentComplete(95);
				}

				//runs even if the job was cancelled
				putConfiguredData();

				if(job != null && job.isCanceled() == false) {
					job.setPercentComplete(100);
				}
			} catch(Throwable e) {
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME, "updateLogfilesInformation", e.toString());

				if(logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "updateLogfilesInformation", e);
			}
		}
	}

    public String toXml()
    {
		StringBuffer
		    content;

		content = new StringBuffer();

		content.append("\t<new class=\"").append(getClass().getName()).append("\">\n");

		content.append("\t\t<set typeOfProxy=\"");
		content.append(StringUtil.escapeAmpersand(typeOfProxy));
		content.append("\" />\n");

		content.append("\t\t<set path=\"");
		content.append(StringUtil.escapeAmpersand(path));
		content.append("\" />\n");

		content.append("\t\t<set prefix=\"");
		content.append(StringUtil.escapeAmpersand(prefix));
		content.append("\" />\n");

		content.append("\t\t<set alias=\"");
		content.append(StringUtil.escapeAmpersand(alias));
		content.append("\" />\n");

		if(dbUsername != null) {
			content.append("\t\t<set dbusername=\"");
			content.append(StringUtil.escapeAmpersand(dbUsername));
			content.append("\" />\n");
		}

		if(dbPassword != null) {
			content.append("\t\t<set dbpassword=\"");
			// The password goes through XmlUtil.escape, while the other values only have their
			// ampersands escaped.
			content.append(XmlUtil.escape(dbPassword));
			content.append("\" />\n");
		}

		// Database, port and query file are written only for the second, fourth, fifth and sixth
		// parser types.
		if(lf instanceof ForefrontTmgSqlDatabaseLogs || lf instanceof IsaServerSqlDatabaseLogParser || lf instanceof WatchGuardPostgreSqlParser || lf instanceof WebsenseParser) {

			content.append("\t\t<set database=\"");
			content.append(StringUtil.escapeAmpersand(dbName));
			content.append("\" />\n");

			content.append("\t\t<set port=\"");
			content.append(StringUtil.escapeAmpersand(port));
			content.append("\" />\n");

			if(dbEngine instanceof SqlQueryInterface) {
				if(queryFile == null)
					queryFile = ((SqlQueryInterface)dbEngine).getCurrentQueryFile();
	
				if(queryFile != null) {
					content.append("\t\t<set queryFile=\"");
					content.append(StringUtil.escapeAmpersand(queryFile));
					content.append("\" />\n");
				}
			}
		}

		content.append("\t\t<set uid=\"");
		content.append(StringUtil.escapeAmpersand(uid));
		content.append("\" />\n");

		content.append("\t\t<set windowsDomainName=\"").append(windowsDomainName).append("\" />\n");

		content.append("\t\t<set logfileDateFormatIndex=\"").append(logfileDateFormatIndex).append("\" />\n");

		content.append("\t</new>\n");

		return(content.toString());
    }

	public void initDb()
	{
		// The sixth and fifth types are checked before the first and third. The engine name is the
		// proxy type in lower case with its spaces removed, e.g. "Ab Cd" becomes "abcd".
		if(ProxyType.isSixthDbProxy(typeOfProxy) == true) {
			dbEngine = new SqlQueryInterface(path, port, dbName, dbUsername, dbPassword, typeOfProxy.toLowerCase().replace(" ", ""));

			if(queryFile != null) {
				((SqlQueryInterface)dbEngine).selectQuery(queryFile);
			}
		} else if(ProxyType.isFifthDbProxy(typeOfProxy) == true) {
			dbEngine = new PostgresQueryInterface(path, port, dbName, dbUsername, dbPassword, typeOfProxy.toLowerCase().replace(" ", ""));

			if(queryFile != null) {
				((PostgresQueryInterface)dbEngine).selectQuerySet(queryFile);
			}
		} else if(ProxyType.isFirstDbProxy(typeOfProxy) == true || ProxyType.isThirdDbProxy(typeOfProxy) ==true) {
			// This engine always uses port "1433" and ignores the port field; a null username or
			// password falls back to a fixed default.
			dbEngine = new MsdeIsaInterface(path, "1433", (dbUsername == null?"logreader":dbUsername), (dbPassword == null?"YOUR_DB_PASSWORD":dbPassword));
		} else {
			dbEngine = new SqlIsaInterface(path, port, dbName, dbUsername, dbPassword);
		}
	}

	public boolean isDb()
	{
		return(true);
	}

	public LogValueSource dbEngineGet()
	{
		// Builds the engine on first use only; a direct call to initDb replaces an existing
		// engine.
		if(dbEngine == null)
			initDb();

		return(dbEngine);
	}

	public boolean isAnyCompressed()
	{
		return(true);
	}


//===== get/set methods =====
	public final void portSet(String data)
    {
		// These setters change only the fields; an engine that initDb has already built keeps the
		// values it was given until initDb runs again.
		port = data;
    }

    public final void databaseSet(String data)
    {
		dbName = data;
    }

    public final void dbusernameSet(String data)
    {
		dbUsername = data;
    }

    public final void dbpasswordSet(String data)
    {
		dbPassword = data;
    }

    public final void queryFileSet(String data)
    {
		queryFile = data;
    }

    public final String portGet()
    {
    	return(port);
    }

    public final String databaseGet()
    {
    	return(dbName);
    }

    public final String dbusernameGet()
    {
		return(dbUsername);
    }

    public final String dbpasswordGet()
    {
		return(dbPassword);
    }
}
