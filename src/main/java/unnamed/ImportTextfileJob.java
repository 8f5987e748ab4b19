/*
 * Imports groups and IDs from the current text-file data on a primary server, then runs a groups
 * reload with the resulting request, saves the import manager's state and, when configured, emails
 * the administrator. On a secondary the job succeeds at once without importing. The imported flag
 * is cleared at the start of each run and set again on both return paths.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;

public class ImportTextfileJob extends Job {
	public final String jobName = "jobQueueDataImportTextfile";
	private boolean imported;

	public ImportTextfileJob(String owner) {
		super(JobLabels.gaiLabel(), 0);
		setDescription("Importing users from a textfile");
		setOwner(owner);

		imported = false;
	}

	@Override
	public boolean performJob() {
		imported = false;

		//Run the import on the primary
		if (array.getInstance().isSecondary()) {
			//Secondaries do not import the text file
			imported = true;

			setResultStatus(true);
			setResultDescription("Secondaries do not import Groups and IDs from text file");

			return true;
		}

		// When there is no current data, or it needs no import, nothing is imported and the job
		// still reports success.
		gaiImportTextfileData data = GaiImportTextfileManager.getInstance().getCurrent();
		if (data != null && data.isImportNeeded()) {
			boolean status = true;

			try {
				//Import the text file
				IdGroupRequest request = new IdGroupRequest();
				request.setPreviewOnly(adManager.getInstance().onlyAddNewGet());
				data.importTextfile(request);
				request.logImportPlan();

				// The filled request is the operation the reload job runs first, so the reload
				// sees exactly what this import planned; its boolean result is not used here.
				GroupsReloadJob reload = new GroupsReloadJob(request);
				reload.performJob();

				GaiImportTextfileManager.getInstance().saveToDisk();
			} catch(Exception e) {
				if (logging.getInstance().perrReady()) logging.getInstance().perr(jobName, "performJob", e.toString());
				// Any exception from the import, reload or save only clears status, which decides
				// the email below; the job result still reports success.
				status = false;
			}

			//Do the emails if necessary
			if (adManager.getInstance().isEmailAlways() ||
					(adManager.getInstance().isEmailOnErrors() && !status)) {
				StringBuffer buff = new StringBuffer();
				// The server alias leads the subject only when this setting is on and the alias
				// differs from the default prefix and suffix joined by a space.
				if (ProxyServer.config.getEmailServerName()) {
					if (!ProxyServer.config.getServerAliasName().equals(cfsCfgMaster.licenseFeatures.getDefaultAliasPrefix() + " " + cfsCfgMaster.licenseFeatures.getDefaultAliasSuffix())) {
						buff.append(ProxyServer.config.getServerAliasName());
						buff.append(": ");
					}
				}
				buff.append(cfsCfgMaster.licenseFeatures.getSubjectPrefix());
				buff.append(" : ");
				buff.append("GAI Import Confirmation");

				Defaults servlet = new Defaults(DateFormatter2.parseInt(25,ProxyServer.config.getEmailServerPort()));

				// A username or password stored as NOT_SET is passed as null.
				boolean sent = servlet.sendEmail(ProxyServer.config.getEmailServer(),
						ProxyServer.config.getEmailAddressAdministratorFrom(),
						ProxyServer.config.getEmailAddressAdministratorTo(),
						buff.toString(),
						"",
						"Groups and IDs have been imported",
						ProxyServer.config.getEmailUsername().equals("NOT_SET") ? null : ProxyServer.config.getEmailUsername(), 
								ProxyServer.config.getEmailPassword().equals("NOT_SET") ? null : ProxyServer.config.getEmailPassword());

				if (!sent) {
					if (logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, "performJob", "ERROR sending(" + servlet.response.toString() + ")");
				} else {
					if (logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, "performJob", "OK sent(" + servlet.response.toString() + ")");
				}
			}
		}

		setResultStatus(true);
		setResultDescription("Successfully imported Groups and IDs from text file");
		imported = true;

		return true;
	}

	public boolean isImported() {
		return imported;
	}
}
