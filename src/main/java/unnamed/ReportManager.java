/*
 * Holds custom reports in memory, keyed by report id in ascending order, and mirrors them to a
 * customReports folder under the user files path. The single instance loads every file in that
 * folder when the class initializes and then passes the highest id found to report.adjustCounter.
 * createReport and modifyReport save all reports after each change. deleteReport removes only the
 * deleted report's file and its schedules.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import wc.reporter.reports.report;
import wc.reporter.reports.section;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ReportManager {
	private static final String logTag = "reportManager";
	
	private final TreeMap<Integer, report> reports = new TreeMap<Integer, report>();

	private static final ReportManager instance = new ReportManager();

	public static ReportManager getInstance() {
		return instance;
	}

	private ReportManager() {
		loadReports();
	}

	public report modifyReport(String name, String author, Integer reportId, List<String> sections) {
		String methodName = "modifyReport";
		// An unknown id only logs an error; the method then returns null and saves nothing.
		report customReport = reports.get(reportId);
		if (customReport == null) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logTag, methodName, "ERROR: Could not find report id(" + reportId + ") to modify. templateName(" + name + ") by (" + author + ").");
			}
		}
		else {
			customReport.nameSet(name);
			customReport.authorSet(author);
			// Modifying resets the created time to now and replaces all sections with new
			// title-only sections in list order; the report type is kept.
			customReport.createdTimestampSet(System.currentTimeMillis());
			customReport.sectionsClear();
			for (String section : sections) {
				section sectionObject = new section();
				sectionObject.titleSet(section);
				customReport.sectionsAdd(sectionObject);
			}
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logTag, methodName, "OK: Changed custom report (" + customReport.reportIdget() + ") with name (" + customReport.nameGet() + ")");
			}
			
			saveReports();
		}
		
		return customReport;
	}
	
	public report createReport(String name, String author, Integer type, List<String> sections) {
		String methodName = "createReport";
		report customReport = new report();
		customReport.nameSet(name);
		customReport.authorSet(author);
		customReport.reportTypeSet(type);
		customReport.createdTimestampSet(System.currentTimeMillis());
		for (String section : sections) {
			section sectionObject = new section();
			sectionObject.titleSet(section);
			customReport.sectionsAdd(sectionObject);
		}

		// The map key is the id the new report object returns; if that key is already present, its
		// entry is replaced.
		reports.put(customReport.reportIdget(), customReport);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logTag, methodName, "OK: Created custom report (" + customReport.reportIdget() + ") with name (" + customReport.nameGet() + ")");
		}

		saveReports();

		return customReport;
	}

	public report deleteReport(Integer reportId) {
		String methodName = "deleteReport";
		// Returns null when the id is absent, and then no file or schedule is touched.
		report customReport = reports.remove(reportId);
		if (customReport != null) {
			customReport.removeFromDisk(utilProductPaths.createMyFilesPath("customReports"));
			
			int schedulesRemoved = ScheduleUtils.removeSchedulesByIdentity(customReport.reportIdget());
			
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logTag, methodName, "OK: Deleted custom report (" + customReport.nameGet() + ") and (" + schedulesRemoved + ") scheduled reports.");
			}
		}

		return customReport;
	}

	public report getReport(Integer reportId) {
		// An unknown id yields a new empty report, not null, unlike modifyReport and deleteReport.
		return reports.containsKey(reportId) ? reports.get(reportId) : new report();
	}

	public final void loadReports() {
		final String methodName = "loadCustomReports";
		
		String path = utilProductPaths.createMyFilesPath("customReports");
		// When the folder is missing, nothing is loaded and the id counter is left alone.
		if (FileUtils.fileExists(path)) {
			int maxid = 0;
			
			File folder = new File(path);
			for(File file : folder.listFiles()) {
				try{
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(logTag, methodName, "No loading custom report..." + file.getCanonicalPath());
					}
					
					BlockTermsXmlReader xr = new BlockTermsXmlReader(file.getCanonicalPath());
					boolean ok = xr.load();
					
					if (ok) {
						// One file may hold several objects. Every report among them is added, and
						// a report from a later file replaces an earlier one with the same id.
						for (Object obj : xr.getObjects()) {
							if (obj instanceof report) {
								report report = (report)obj;
								reports.put(report.reportIdget(), report);
								maxid = Math.max(maxid, report.reportIdget());
								if (logging.getInstance().pminReady()) {
									logging.getInstance().pmin(logTag, methodName, "Loaded custom report id (" + report.nameGet() + ") from " + file.getCanonicalPath());
								}
							}
						}
					} else {
						if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(logTag, methodName, "ERROR: Unable to load custom report (" + file.getCanonicalPath() + ")");
						}
					}
				}
				catch(IOException e)
				{
					// A failure on one file is logged and the loop moves on to the next file.
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(logTag, methodName, "ERROR: Unable to parse file " + file.toString());
					}
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(logTag, methodName, e);
					}
				}
			}
			
			// reset the counter so we start at the right ID
			report.adjustCounter(maxid);
		}
	}

	public boolean saveReports() {
		final String methodName = "toDisk";
		boolean result = true;

		// Every report is written, not only the changed one. The result is false if any single
		// write fails, but the remaining reports are still attempted.
		for (report customReport : this.getReports()) {
			if (customReport.toDisk(utilProductPaths.createMyFilesPath("customReports"))) {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(logTag, methodName, "Successfully saved custom report " + customReport.nameGet() + " with id " + customReport.reportIdget());
				}
			}
			else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(logTag, methodName, "ERROR: Could not save custom report " + customReport.nameGet() + " with id " + customReport.reportIdget());
				}
				result = false;
			}
		}
		return result;
	}

	public Collection<report> getReports() {
		// This is a read-only view over the live map values, so it shows later additions and
		// removals.
		return Collections.unmodifiableCollection(reports.values());
	}
}
