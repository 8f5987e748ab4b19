/*
 * Handles data-management settings for a user session: it reads and writes import storage options
 * in the shared cfsCfgMaster settings and runs a per-session database configuration wizard. The
 * wizard keeps the user's entries as session wizard values. testConnection reads them, checks the
 * server, the database connection and the bulk folder, and stores the candidate DataSourceConfig
 * as the "selection" value. createDbConfiguration then saves that selection, restarts the default
 * connection pool and ends the wizard, so it must follow a test that stored a selection. Settings
 * changes are pushed to secondary array nodes whenever any exist.
 */
package wc.jetty.jal;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdminSettingsTask;
import unnamed.DatabaseManager;
import unnamed.DataSourceConfig;
import unnamed.DbHelper;
import unnamed.DriveMapper;
import unnamed.FileUtils;
import unnamed.JobQueueCommands;
import unnamed.OsInfo;
import unnamed.UrlListLoadJob;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.xml.jobQueueDataXmlMove;

public class jalDataManager
{
	private static final String CURRENT_CLASS_NAME = "jalDataManager";
	/**
	 * All wizard values live under this one key in the session, so only one database wizard can be
	 * open per session.
	 */
	private static final String WIZARD = "dbWizard";
	/**
	 * Null when built with the no-argument constructor; the wizard methods then do nothing and the
	 * wizard getters return null.
	 */
	private final jettySessionData session;

	public jalDataManager()
	{
		session = null;
	}
	public jalDataManager(String sessionID)
	{
		session = jettySessionManager.getInstance().getSession(sessionID);
	}
	
	/**
	 * Maps a setting name to its current value. The first three names read the shared settings
	 * object, and the "highLevel" names read the default DataSourceConfig, fetched anew on each
	 * call. Any other name returns null.
	 */
	public final static Object cfgGet(String name)
	{
		Object value = null;
		cfsCfgMaster tempSettings = array.getInstance().cfgGet();
		if (name.equals("useDataManager"))
			value = tempSettings.useDataManagerGet();
		else if (name.equals("lowLevelLocation"))
			value = tempSettings.importStorageLocationGet();
		else if (name.equals("notifyOfErrors"))
			value = tempSettings.notifyOfErrorsGet();
		else if (name.equals("highLevelName"))
			value = DatabaseManager.getInstance().getDefaultConfig().getName();
		else if (name.equals("highLevelType"))
			value = DatabaseManager.getInstance().getDefaultConfig().getType();
		else if (name.equals("highLevelBulkFolder"))
			value = DatabaseManager.getInstance().getDefaultConfig().getBulkFolder();
		else if (name.equals("highLevelSchema"))
			value = DatabaseManager.getInstance().getDefaultConfig().getSchema();
		else if (name.equals("highLevelLocation"))
			value = DatabaseManager.getInstance().getDefaultConfig().getLocation();
		else if (name.equals("highLevelServer"))
			value = DatabaseManager.getInstance().getDefaultConfig().getServer();
		else if (name.equals("highLevelPort"))
			value = DatabaseManager.getInstance().getDefaultConfig().getPort();
		else if (name.equals("highLevelUsername"))
			value = DatabaseManager.getInstance().getDefaultConfig().getUsername();
		else if (name.equals("highLevelAlias"))
			value = DatabaseManager.getInstance().getDefaultConfig().getAlias();
		return value;
	}
	/**
	 * The flag is set and persisted before the copy to secondaries starts, and that copy only runs
	 * when secondaries exist.
	 */
	public final void dataManagerSetup(boolean toEnable)
	{
		//configure dataManager information which is stored in settings values
		cfsCfgMaster tempSettings = array.getInstance().cfgGet();
		tempSettings.useDataManagerSet(toEnable);
		tempSettings.putConfiguration(3);
		
		if (array.getInstance().hasSecondaries())
		{
			//transfer primary settings to secondaries
			AdminSettingsTask transferProperties = new AdminSettingsTask();
			transferProperties.transferDataManagerSettings(array.getInstance().arraysCommGet());
		}
	}

	/**
	 * Applies the "notifyOfErrors" and "saveDirectory" entries of selection, then persists the
	 * settings. Returns false when any check fails or anything is thrown, and each failure also
	 * records an error code for the session.
	 */
	public final boolean updateLowLevelDatabase(HashMap<String, String> selection)
	{
		boolean updateSuccessful = true;
		final String CURRENT_METHOD_NAME = "updateLowLevelDatabase";
		String newPath = "";
		String errorText = "";
		try
		{
			cfsCfgMaster tempSettings = array.getInstance().cfgGet();

			Object tempObject = null;
			// A missing entry or any value other than "1" turns error notification off.
			String configSetting = selection.get("notifyOfErrors");
			
			tempSettings.notifyOfErrorsSet(configSetting != null && configSetting.equals("1"));
			configSetting = selection.get("saveDirectory");
			// Without a "saveDirectory" entry the storage location is left as it is, but the
			// settings are still stored below.
			if (configSetting != null)
			{
				File tempFile = new File(configSetting);
				if (!tempFile.exists())
				{
					String specificText = "";
					// The message wording depends on whether the license allows local paths.
					if (cfsCfgMaster.licenseFeatures.localPathsAllowed())
						specificText = "Please choose another location or create the directory(s) needed for this path to be valid.";
					else
						specificText = "Please enter a valid UNC path to a shared network drive, or create the directory(s) needed for this path to be valid.";
					String userMsg = "ERROR: Path \""+configSetting+"\" does not exist. "+specificText;
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, userMsg);
					}
					jalCommon.setErrorCode(session.sessionIDGet(), "datamanager_001");
					updateSuccessful = false;
				}
				else if (cfsCfgMaster.licenseFeatures.arrayModeSupported() && !array.getInstance().isSolitary()
					&& DriveMapper.isLocalPath(configSetting))
				{
					// Reached only when array mode is licensed, this node is not solitary and the
					// path is local; the user is told to use a UNC path.
					String userMsg = "ERROR: Local path ("+configSetting+") not allowed when in array mode. Please enter a UNC path to a valid shared network drive instead.";
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, userMsg);
					}
					jalCommon.setErrorCode(session.sessionIDGet(), "datamanager_002");
					updateSuccessful = false;
				}
				else if (tempFile.isFile())
				{
					newPath = tempFile.getPath();
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Passed in file ("+
								tempFile.getName()+"), parent directory ("+newPath+")");
					}
				}
				else
				{
					newPath = configSetting;
					if (logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Passed in directory ("+newPath+")");
					}
				}
				// newPath stays "" after either rejection above, which skips the write probe and
				// the move.
				if (!newPath.equals(""))
				{
					//check if directory is writable prior to setting it
					tempFile = new File(newPath+File.separator+"temp");
					tempFile.createNewFile();
					tempFile.deleteOnExit();

					// The comparison ignores case, so "D:\Data" and "d:\data" count as the same
					// location and nothing is moved.
					if (!tempSettings.importStorageLocationGet().equalsIgnoreCase(newPath))
					{
						String oldPath = tempSettings.importStorageLocationGet();
						tempSettings.importStorageLocationSet(newPath);

						// oldDirectory is the "xml" subfolder of the old location, and it is the
						// source handed to the move job.
						File oldDirectory = new File(oldPath, "xml");
						File newDirectory = new File(newPath);
						//the new location must not lie inside the old xml folder
						boolean unlockedDirectory = true;
						// Walks from the new path up through its parents. Example: old "/data"
						// gives "/data/xml"; the new path "/data/xml/archive" has the parent
						// "/data/xml", which matches, so the move is skipped. File.equals compares
						// path text, not resolved locations.
						File checkDirectory = newDirectory;
						do
						{
							if (checkDirectory.equals(oldDirectory))
							{
								unlockedDirectory = false;
								break;
							}
							checkDirectory = checkDirectory.getParentFile();
						}while(checkDirectory != null);
						// When the new path lies inside the old xml folder, the earlier set is
						// undone and the old location is restored.
						if (unlockedDirectory)
						{
							jobQueueDataXmlMove xmlTransferJob = new jobQueueDataXmlMove(session.authUserGet(), tempSettings,
									oldDirectory, newDirectory, true);
							// The new location is already set in tempSettings before the move job
							// is queued.
							jobQueue.getInstance().enqueue(xmlTransferJob, true);
							if (array.getInstance().hasSecondaries())
							{
								//transfer properties to secondaries
								JobQueueCommands nodeVortex = new JobQueueCommands();
								// The same move job object is also sent to the secondaries.
								nodeVortex.sendJob(array.getInstance().arraysCommGet(), xmlTransferJob);
							}
						}
						else
							tempSettings.importStorageLocationSet(oldPath);
					}
				}
				
			}
			// This runs even when a check above failed, so the notifyOfErrors choice is still
			// persisted.
			if (!tempSettings.putConfiguration(3))
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR: Could not store Import Data status information");
				}
				errorText = "WARNING: Could not store new information on disk.";
				// Keeps the first error code: cfg_001 is recorded only when no earlier check
				// failed.
				if (updateSuccessful)
				{
					jalCommon.setErrorCode(session.sessionIDGet(), "cfg_001");
					updateSuccessful = false;
				}
			}
			else if (array.getInstance().hasSecondaries())
			{
				//transfer properties to secondaries
				AdminSettingsTask transferProperties = new AdminSettingsTask();
				// Import settings go to the secondaries only after a successful store.
				transferProperties.transferImportSettings(array.getInstance().arraysCommGet());
			}
		}
		catch (Throwable t)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "ERROR:Import Data status was not set or reset properly");
			}
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, t);
			}
			// This write-privilege message is the only error text on this path. It is stored in
			// errorText, which is not returned, and updateSuccessful is set to false.
			errorText = "ERROR: No write priviliges to path \""+newPath+"\".";
			// Any throwable, including the IOException from the write probe, is recorded under its
			// class name, such as "java.io.IOException".
			jalCommon.setErrorCode(session.sessionIDGet(), t.getClass().getName());
			updateSuccessful = false;
		}
		return updateSuccessful;
	}
	public void startDbConfigWizard()
	{
		if (session != null)
			session.addWizard(WIZARD);
	}
	public void stopDbConfigWizard()
	{
		if (session != null)
			session.removeWizard(WIZARD);
	}
	public void setDbConfigWizardValue(String key, Object value)
	{
		if (session != null)
			session.setWizardValue(WIZARD, key, value);
	}
	/**
	 * Passes unset=true to the session lookup and discards the returned value.
	 */
	public void unsetDbConfigWizardValue(String key)
	{
		getDbConfigWizardValue(key, true);
	}
	public Object getDbConfigWizardValue(String key)
	{
		return getDbConfigWizardValue(key, false);
	}
	private Object getDbConfigWizardValue(String key, boolean unset)
	{
		Object value = null;
		if (session != null)
			value = session.getWizardValue(WIZARD, key, unset);
		return value;
	}

	/**
	 * Timeout in milliseconds given to InetAddress.isReachable in serverTest.
	 */
	private static final int DATABASE_REACHABLE_TIMEOUT_LIMIT = 5000;
	/**
	 * Gives a default for a wizard field on the tab of a database type. Where tab matches the type
	 * of the running default config, that config's value is used; otherwise a fixed fallback is
	 * used. An unknown type returns null.
	 */
	public static Object getConfigurationValue(String tab, String type)
	{
		Object returnValue = null;
		DataSourceConfig masterConfig = DatabaseManager.getInstance().getDefaultConfig();
		if (type.equalsIgnoreCase("hasDirectory"))
		{
			// Unlike the other comparisons this one is case-sensitive, so only exactly "derby"
			// gives true.
			returnValue = tab.equals("derby");
		}
		else if (type.equalsIgnoreCase("defaultLocation"))
		{
			if (masterConfig.getType().equalsIgnoreCase(tab))
				returnValue = masterConfig.getLocation();
			else//not running this database type
				returnValue = utilProductPaths.getDbDirectory();
		}
		else if (type.equalsIgnoreCase("defaultServer"))
		{
			// Ignores tab: any non-embedded default config supplies its server.
			if (!masterConfig.isEmbedded())
				returnValue = masterConfig.getServer();
			else
				returnValue = "Enter server";
		}
		else if (type.equalsIgnoreCase("defaultPort"))
		{
			// Example: with default type "sqlserver", the tab "SQLServer" returns the config's
			// port. The tab "sqlserver" against another default type returns "1433", and any other
			// tab returns "3306".
			if (masterConfig.getType().equalsIgnoreCase(tab))
				returnValue = masterConfig.getPort();
			else if (tab.equalsIgnoreCase("sqlserver"))
				returnValue = "1433";
			else
				returnValue = "3306";
		}
		else if (type.equalsIgnoreCase("defaultUsername"))
		{
			if (masterConfig.getType().equalsIgnoreCase(tab))
				returnValue = masterConfig.getUsername();
			else if (tab.equalsIgnoreCase("sqlserver"))
				returnValue = "sa";
			else
				returnValue = "root";
		}
		return returnValue;

	}
	/**
	 * Returns a JSON string with a boolean and a "Msg" text for each test run, plus "allowNext",
	 * which is true only when every test that ran passed. If an exception escapes first, it is
	 * logged and the partly filled JSON is returned without "allowNext".
	 */
	public String testConnection()
	{
		JSONObject result = new JSONObject();
		try
		{
			String dbType = (String) getDbConfigWizardValue("dbtype");
			boolean enableNext = true;
			String dbSchema = (String) getDbConfigWizardValue("dbschema");
			String dbBulkFolder = (String) getDbConfigWizardValue("dbbulkfolder");
			// Derby is checked by location, and other types by server reachability followed by a
			// connection.
			if (dbType.equalsIgnoreCase("derby"))
			{
				enableNext &= locationTest(result,
										dbType,
										(String)getDbConfigWizardValue("dblocation"),
										dbSchema);
			}
			else
			{
				String dbServer = (String) getDbConfigWizardValue("dbserver");
				String dbPort = (String) getDbConfigWizardValue("dbport");
				String dbUsername = (String) getDbConfigWizardValue("dbusername");
				String dbPassword = (String) getDbConfigWizardValue("dbpassword");
				enableNext &= serverTest(result,
										dbServer);
				// The connection test is skipped for an unreachable server, so the result then has
				// no "connect" or "schema" entries.
				if (enableNext)
					enableNext &= connectTest(result,
										dbType,
										dbSchema,
										dbServer, dbPort, dbUsername, dbPassword);
			}
			// The bulk folder is tested for every type.
			enableNext &= bulkfolderTest(result, dbType, dbBulkFolder);
			result.put("allowNext", enableNext);
		}
		catch (Exception ex)
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,
																				"testConnection",
																				"ERROR:(" + ex + ")");
		}
		return result.toString();
	}
	/**
	 * A host name that cannot be resolved throws and is reported as an unknown server.
	 */
	private boolean serverTest(JSONObject result, String dbServer)
	{
		boolean success = false;
		String errMsg = null;
		try
		{
			if (InetAddress.getByName(dbServer).isReachable(DATABASE_REACHABLE_TIMEOUT_LIMIT))
			{
				success = true;
			}
			else
			{
				errMsg = "Unable to reach server \""+dbServer+"\" within timeout of "+DATABASE_REACHABLE_TIMEOUT_LIMIT+" ms.";
			}
		}
		catch (Exception e)
		{
			errMsg = "Unknown server \""+dbServer+"\". "+e;
		}
		appendToResult(result, "server", success, errMsg);
		return success;
	}
	private boolean connectTest(JSONObject result, String dbType, String dbSchema,
			String dbServer, String dbPort, String dbUsername, String dbPassword
		)
	{
		boolean success = false;
		String errMsg = null;
		try
		{
			// Whatever the name says, this flag reports whether the schema could be opened. It
			// turns false only when the final SQL exception text contains "Cannot open database".
			boolean shouldBeAtLeast1RowInQueryResult = true;
			final DataSourceConfig master = DatabaseManager.getInstance().getDefaultConfig();
			final DataSourceConfig temp = new DataSourceConfig();
			temp.setType(dbType);
			temp.setSchema(dbSchema);
			temp.setServer(dbServer);
			temp.setPort(dbPort);
			temp.setUsername(dbUsername);
			temp.setPassword(dbPassword);
			// A missing password falls back to the password of the current default config, unless
			// that config is embedded.
			if (dbPassword == null && !master.isEmbedded())
				temp.setPassword(master.getPassword());
			// The candidate config is stored as "selection" before the attempt, so
			// createDbConfiguration sees it even if connecting fails.
			setDbConfigWizardValue("selection", temp);
			try
			{
				// Success depends only on this first connection, which is closed at once.
				Connection result1 = DriverManager.getConnection(temp.getConnectionUrl(true));
				result1.close();
				// A second connection with getConnectionUrl(false) is tried only when the type,
				// server or port differs from the running default, and any exception from it is
				// ignored.
				if (!master.getType().equals(dbType) || !master.getServer().equals(dbServer) || master.getPort() != temp.getPort())
				{
					try
					{
						Connection result2 = DriverManager.getConnection(temp.getConnectionUrl(false));
					}
					catch (Exception e) {}
				}
				success = true;
			}
			catch (SQLException e)
			{
				SQLException e2 = e;
				// Skips chained exceptions whose text mentions "next exception", so the reported
				// error is the underlying one.
				while (e2 != null && e2.toString().contains("next exception"))
				{
					e2 = e2.getNextException();
				}
				shouldBeAtLeast1RowInQueryResult = !(e2.toString().indexOf("Cannot open database") > -1);
				errMsg = "Unable to connect: "+e2;
				if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
						"getDataConnectionTest", e2);
			}
			// The "schema" entry gets a message only when the schema flag is false.
			appendToResult(result, "schema", shouldBeAtLeast1RowInQueryResult,
					(!shouldBeAtLeast1RowInQueryResult) ? 
							"Unable to connect: "+"Does the schema \""+
			dbSchema+"\" exist in the database?" : null);
		}
		catch (Exception e)
		{
			// Exceptions outside the SQL connection attempt land here, and the "schema" entry is
			// then not written.
			errMsg = "Unable to connect to database on ("+dbServer+") with schema (" + dbSchema + "). " + e;
		}
		appendToResult(result, "connect", success, errMsg);
		return success;
	}
	/**
	 * Only derby is checked; for any other type the result is "location" false with no message.
	 */
	private boolean locationTest(JSONObject result, String dbType, String location, String dbSchema)
	{
		boolean success = false;
		String errMsg = null;
		try
		{
			if (dbType.equalsIgnoreCase("derby"))
			{
				File tempFile = new File(location);
				if (!tempFile.exists())
				{
					// A missing directory is created from its canonical path, and tempFile is
					// rebuilt from that path before it is checked again.
					FileUtils.makeDirectories(tempFile.getCanonicalPath());
					tempFile = new File(tempFile.getCanonicalPath());
				}
				if (!tempFile.exists())
				{
					errMsg = "The path \""+location+"\" does not exist. ";
				}
				else if (!tempFile.isDirectory())
				{
					errMsg = "The path \""+location+"\" is not a directory. ";
				}
				else
				{
					final DataSourceConfig temp = new DataSourceConfig();
					temp.setType(dbType);
					// The canonical path, not the typed one, is stored in the selection.
					temp.setLocation(tempFile.getCanonicalPath());
					temp.setSchema(dbSchema);
					setDbConfigWizardValue("selection", temp);
					final boolean locationDidExist = tempFile.exists();
					try
					{
						final Connection conn = DriverManager.getConnection(temp.getConnectionUrl(true));
						conn.close();
						try
						{
							// A failure of this second connection is only logged, because success
							// rests on the first connection.
							final Connection expectedFailure = DriverManager.getConnection(temp.getConnectionUrl(false));
						}
						catch (Exception e)
						{
							if (logging.getInstance().perrReady())
					        	logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getDataConnectionTest", e);
						}
						if (!locationDidExist)
						{
							try
							{
								FileUtils.deleteTree(temp.getSchema());
							}
							catch (Exception e)
							{
								if (logging.getInstance().perrReady())
					        		logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getDataConnectionTest", e);
							}
						}
						success = true;
					}
					catch (SQLException e)
					{
						SQLException e2 = e;
						while (e2 != null && e2.toString().contains("next exception"))
						{
							e2 = e2.getNextException();
						}
						errMsg = "Unable to connect to(" + tempFile.getCanonicalPath() + "): " + e2;
						if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
																						"getDataConnectionTest",
																						e2);
					}
				}
			}
		}
		catch (Exception e)
		{
			errMsg = "Unable to check location (" + location + ") with schema (" + dbSchema + "). " + e;
		}
		appendToResult(result, "location", success, errMsg);
		return success;
	}
	/**
	 * Derby folders always go to the write test. For other types, on Windows the folder must start
	 * with two backslashes (UNC), and elsewhere with "/". Example: on Linux "/mnt/bulk" passes the
	 * prefix check, while "C:\bulk" on Windows fails with the UNC message.
	 */
	private boolean bulkfolderTest(JSONObject result, String dbType, String bulkFolder)
	{
		boolean success = false;
		String errMsg = null;
		try
		{
			if (dbType.equalsIgnoreCase("derby")
				|| ((OsInfo.isNotWindows() || bulkFolder.startsWith("\\\\"))
					&& (!OsInfo.isNotWindows() || bulkFolder.startsWith("/"))
					)
			)
			{
				try
				{
					// Creating and deleting a temp file shows the folder exists and can be
					// written; an IOException is reported as the failure.
					File.createTempFile("dbwizard", ".tmp", new File(bulkFolder)).delete();
					success = true;
				}
				catch (IOException e)
				{
					errMsg = "Unable to create file in \"" + bulkFolder + "\". " + e;
				}
			}
			else
			{
				if (!OsInfo.isNotWindows())
					errMsg = "Bulk insert folder needs to be a UNC path \"" + bulkFolder + "\"";
				else
					errMsg = "Bulk insert folder needs to be a local path \"" + bulkFolder + "\"";
			}
		}
		catch (Exception e)
		{
			errMsg = "Unable to check bulk folder (" + bulkFolder + "). " + e;
		}
		appendToResult(result, "bulkfolder", success, errMsg);
		return success;
	}
	/**
	 * org.json's put removes the key when the value is null, so a passing test leaves no "Msg"
	 * key.
	 */
	private void appendToResult(JSONObject result, String key, Boolean success, String errMsg)
	{
		try
		{
			result.put(key, success);
			result.put(key+"Msg", errMsg);
		}
		catch (JSONException e)
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,
																			"testConnection",
																			"ERROR: Appending test result for \""+key+"\". (" + e + ")");
		}
	}

	/**
	 * Needs a "selection" stored by an earlier connection or location test. Saves it with the bulk
	 * folder and alias, and on success moves the default pool over to the reloaded config. The
	 * wizard ends whether or not the save worked.
	 */
	public void createDbConfiguration(String configAlias)
	{
		final String CURRENT_METHOD_NAME = "createDbConfiguration";
		DataSourceConfig selection = (DataSourceConfig)getDbConfigWizardValue("selection");
		//set up bulk insert
		selection.setBulkFolder((String)getDbConfigWizardValue("dbbulkfolder"));
		selection.setAlias(configAlias);
		if (!DatabaseManager.getInstance().saveConfig(selection))
		{
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
																	"ERROR: unable to save database configuration");
			loggingEvent.systemError("ERROR: unable to save database configuration");
		}
		else
		{
			loggingEvent.system("saved database configuration");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
																	"Shutting down old database connection.");
			// Closed before reloadConfigs, so the pool that gets closed belongs to the config in
			// use before the reload.
			DatabaseManager.getInstance().getDefaultConfig().closePool();
			DatabaseManager.getInstance().reloadConfigs();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
																DatabaseManager.getInstance().getDefaultConfig().toString());
			try
			{
				if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME,
																CURRENT_METHOD_NAME,
																		"Restarting the dbManager with the new configuration.");
				// Starts the pool of the default config after the reload, then drops the
				// control-list tables. A SQLException from either step is logged, and the URL list
				// job below is still queued.
				DatabaseManager.getInstance().getDefaultConfig().getPool().start();
				DbHelper.dropControlListTables();
			}
			catch (SQLException e)
			{
				if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,
																		CURRENT_METHOD_NAME,
																		"ERROR:(" + e + ")");
				if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
				                                                          CURRENT_METHOD_NAME,
				                                                          e);
			}
			UrlListLoadJob initializeUrlListJob = new UrlListLoadJob();
			initializeUrlListJob.setListId(2);
			initializeUrlListJob.setCfgMaster(array.getInstance().cfgGet());
			jobQueue.getInstance().enqueue(initializeUrlListJob, true);
		}
		stopDbConfigWizard();
	}
}
