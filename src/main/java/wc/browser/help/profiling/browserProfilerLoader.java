/*
 * Serves a small fixed set of profiling and log files from the server disk to admin users.
 * getContent checks how the request URL ends against the allowed names, reads the matching file
 * through FileUtils, and for any result starting with ERROR logs the path tried and returns the
 * not-found page instead. isEnabled admits only admin sessions and treats an exception as denial.
 */
package wc.browser.help.profiling;

import unnamed.BrowserPage;
import unnamed.FileUtils;
import unnamed.WebApplication;

import wc.browser.browserNotFound;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class browserProfilerLoader extends BrowserPage {

	private static final String pageName = "browserProfilerLoader";
	private static final int firstIndex = 0;
	private static final int secondIndex = 1;

	//- *------------------------------------------------------
	//- * Constructors
	//- *------------------------------------------------------
	public browserProfilerLoader() {
		super();
	}

	public browserProfilerLoader(WebApplication _context) {
		super();
		super.context = _context;
	}

	//- * getContent
	//- *------------------------------------------------------
	/**
	 * Open the requested profile or log file from the web server disk if it exists.
	 * Return browser not found if not found.
	 */
	@Override
	public String getContent() {
		//get file filename
		String filename = FileUtils.getFilename(context.config.getProfilerFile());
		String path = FileUtils.getDirectoryPath(context.config.getProfilerFile());

		//return results
		String result = null;

		// A URL passes this check if it ends with the configured profiler file's name or with one
		// of four fixed names; the branch below then reads files for those four names only.
		if ((!context.threadData.getRequest().getUrl().endsWith(filename))
				&& (!context.threadData.getRequest().getUrl().endsWith("sprofile.html"))
				&& (!context.threadData.getRequest().getUrl().endsWith("sprofile.err"))
				&& (!context.threadData.getRequest().getUrl().endsWith("update.html"))
				&& (!context.threadData.getRequest().getUrl().endsWith("eventlog.html"))
		) {
			//bad parameter
			if (logging.getInstance().perrReady()) logging.getInstance().perr(
					this.pageName, "build",
					"ERROR: Invalid path. Path <U>MUST</U> endwith \""
							+ utilProductPaths.getFileProfileServer() + "\"!");
			// A rejected URL gets the same ERROR prefix as a failed read, so both end at the
			// not-found page.
			result = "ERROR";
		} else {
			FileUtils fileUtils = new FileUtils();

			// sprofile.html maps to the configured profiler file, and the other three names are
			// resolved by createLogPath. A URL that passed only because it ends with the profiler
			// file's name falls to the final else and is an error; for example, a profiler file
			// x.log requested as .../x.log gives ERROR.
			if (context.threadData.getRequest().getUrl().endsWith("sprofile.html")) {
				result = fileUtils.getFile(context.config.getProfilerFile());
			} else if (context.threadData.getRequest().getUrl().endsWith("sprofile.err")) {
				result = fileUtils.getFile(utilProductPaths.createLogPath("sprofile.err"));
			} else if (context.threadData.getRequest().getUrl().endsWith("update.html")) {
				result = fileUtils.getFile(utilProductPaths.createLogPath("update.html"));
			} else if (context.threadData.getRequest().getUrl().endsWith("eventlog.html")) {
				result = fileUtils.getFile(utilProductPaths.createLogPath("eventlog.html"));
			} else result = "ERROR";
		}

		//if error, return browser not found
		if (result.startsWith("ERROR")) {
			// The log entry names the disk path that was tried for the requested file, or the raw
			// URL when no fixed name matched.
			if (context.threadData.getRequest().getUrl().endsWith("sprofile.html")) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(
						this.pageName, "build",
						"ERROR: Unable to retrieve from disk ("
								+ context.config.getProfilerFile() + ")");
			} else if (context.threadData.getRequest().getUrl().endsWith("sprofile.err")) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(
						this.pageName, "build",
						"ERROR: Unable to retrieve from disk ("
								+ utilProductPaths.createLogPath("sprofile.err") + ")");
			} else if (context.threadData.getRequest().getUrl().endsWith("update.html")) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(
						this.pageName, "build",
						"ERROR: Unable to retrieve from disk ("
								+ utilProductPaths.createLogPath("update.html") + ")");
			} else if (context.threadData.getRequest().getUrl().endsWith("eventlog.html")) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(
						this.pageName, "build",
						"ERROR: Unable to retrieve from disk ("
								+ utilProductPaths.createLogPath("eventlog.html") + ")");
			} else if (logging.getInstance().perrReady()) logging.getInstance().perr(
					this.pageName, "build",
					"ERROR: Unable to retrieve from disk ("
							+ context.threadData.getRequest().getUrl() + ")");

			// The error result is replaced by the not-found page's HTML, so the caller never
			// receives the ERROR text.
			result = new browserNotFound(context).getContent();
		} else {
			// A successful read is logged only when medium profiling is ready.
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(
					this.pageName, "build", "OK: retrieved from disk ("
							+ context.threadData.getRequest().getUrl() + ")");
		}

		return result;
	}

	//- * isEnabled
	//- *------------------------------------------------------
	/**
	 * Is URL allowed to be executed.
	 * @return boolean
	 */
	@Override
	public boolean isEnabled() {
		boolean allowed = false;

		try {
			// allowed stays false unless the session user is an admin, and an exception during the
			// session lookup is logged and also denies access.
			if (context.threadData.getSession().getUser().isAdmin() == true) allowed = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(pageName, "isUrlAllowed", e);
		}

		return allowed;
	}
}
