/*
 * Restores service data from a zip backup named by the "backupfile" setting in the "restore"
 * directory under the db directory. It first rejects any name that resolves outside that
 * directory, then reads the backup timestamp via ZipArchive.readAsciiFile for the log text. Next
 * it writes an "undo" backup, unless the chosen file's name starts with "undo". It then empties
 * and recreates every restore directory, extracts the archive and restarts the service. The undo
 * backup has to come before clearRestoreDirs, because that call deletes the current files.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

public class DataRestoreJob extends Job {
	private final static String JOB_NAME = "jobQueueDataRestore";	// defined here so the name of the job is common in logging statements
	private String fileSeparator = utilProductPaths.getFileSeparator();
	/**
	 * Supplies the "backupfile" name, which is joined onto the restore directory without prior
	 * checks.
	 */
	private ObjectHashMap settings = null;
	private cfsCfgMaster config = null;			// service configuration settings
	private String backupInfo = null;

	public DataRestoreJob(cfsCfgMaster cfg, Hashtable settings) {
		super(JobLabels.restoreServiceLabel(), 0);
		
		// set the configuration settings
		this.config = cfg;
		
		// wrap the settings table
		this.settings = new ObjectHashMap(settings);
		setQueued(false);
		setReportable(true);
		setDescription(JobLabels.restoringServiceLabel());
	}

	public boolean performJob() {
		String dbDirectory = utilProductPaths.getDbDirectory();
		String restoreDir = dbDirectory + fileSeparator + "restore";
		String restoreFile = restoreDir + fileSeparator + (String)settings.get("backupfile");
		// Example: with restore dir /db/restore and backupfile "../x.zip", the canonical path is
		// /db/x.zip, which lacks the /db/restore/ prefix, so the job returns false before touching
		// anything.
		if(!isInsideDirectory(restoreDir, restoreFile)) {
			if(logging.getInstance().perrReady()) logging.getInstance().perr(JOB_NAME, "performJob", "ERROR:backup file is not within the restore directory(" + restoreFile + ")");
			return false;
		}
		
		
		StringBuffer buffer = ZipArchive.readAsciiFile(
				restoreFile,
				dbDirectory + utilProductPaths.getFileSeparator() + "restore" + utilProductPaths.getFileSeparator() + "info.txt"
				);
		// read the backup timestamp from the info file for the restore log messages
		long timestamp = DateFormatter2.parseLong(0, buffer.toString());
		// The formatted date is kept in backupInfo for the messages in restoreFromArchive.
		backupInfo = DateUtil.formatLocaleDate(timestamp);
		
		// perform backup job so we can have an UNDO
		if(!((String)settings.get("backupfile")).startsWith("undo")) {
			// Backs up the current data under the "undo" label so the restore can be reversed.
			BackupThread f = new BackupThread(this.config);
			f.initBackupFiles();
			f.performBackup("undo");
		}
		
		// clear restore directories, this gets rid of all files beneath the appropriate restore directories
		clearRestoreDirs();
		
		// restore from archive
		restoreFromArchive(restoreFile);
		
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(JOB_NAME, "performJob", "calling utilShutdown.restartService");
		// The restart runs and true is returned after the 30-second sleep even when extraction
		// failed; restoreFromArchive only logs that outcome.
		utilShutdown.restartService(config.licenseFeatures);
		SystemUtils.sleepAndLog(30000);
		return true;
	}

	/**
	 * Canonical paths resolve "." and ".." segments; adding the separator stops /db/restore2/x
	 * from matching /db/restore, and the base directory itself also fails to match.
	 */
	private static boolean isInsideDirectory(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			// An IOException while resolving either path counts as outside.
			return filePath.startsWith(basePath + File.separator);
		} catch(IOException e) {
			return false;
		}
	}

	private void clearRestoreDirs() {
		Iterator<String> iterator = RestorePointManager.getOrCreateInstance().getRestoreDirectories().iterator();
		String str = null;
		while(iterator.hasNext()) {
			str = iterator.next();
			if(logging.getInstance().pminReady()) logging.getInstance().pmin(JOB_NAME, "remove", "remove current dir and contents(" + str + ") then create dirs again for restore." );
			FileUtils.deleteTree(str);
			// A failed re-creation is only logged, and the loop goes on to the next directory.
			if(!FileUtils.makeDirectories(str)) {
				if(logging.getInstance().perrReady()) logging.getInstance().perr(JOB_NAME, "remove", "ERROR:unable to re-create directory(" + str + ")");
			}
		}
	}

	private void restoreFromArchive(String restoreFile) {
		ZipArchive archive = new ZipArchive();
		archive.setZipPath(restoreFile);
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(JOB_NAME, "restore", "Restoring (" + archive.getZipPath() + ")");
		// restore all files from the specified zip backup file
		if(!archive.restore()) {
			// Failure is reported both to the log and as a system error event, but not to the
			// caller.
			if(logging.getInstance().perrReady()) logging.getInstance().perr(JOB_NAME, "restore", "ERROR: unable to restore all files from backup(" + backupInfo + ")");
			loggingEvent.systemError("ERROR: unable to restore all files from backup(" + backupInfo + ")");
		} else {
			loggingEvent.system("restored " + backupInfo);
		}
	}
}
