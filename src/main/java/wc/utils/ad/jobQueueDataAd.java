/*
 * Runs a job that imports users and groups from Active Directory and from an optional textfile,
 * reloads groups from the result, and can email a summary. performJob does nothing on a secondary
 * and reports success there. Otherwise it builds one IdGroupRequest, which ActiveDirectoryLookup
 * and the current textfile import both fill, logs it, and hands it to a GroupsReloadJob that runs
 * on the same thread. Per-server outcomes and any exception note are gathered into one message
 * body, which is mailed according to the adManager email settings. The done flag is reset at the
 * start of each run and set true just before a normal return.
 */
package wc.utils.ad;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.ActiveDirectoryLookup;
import unnamed.Defaults;
import unnamed.GaiImportTextfileManager;
import unnamed.GroupsReloadJob;
import unnamed.IdGroupRequest;
import unnamed.Job;
import unnamed.JobLabels;
import unnamed.DateFormatter2;
import unnamed.ProxyServer;
import unnamed.XmlCommandBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;

/**
 * Job labelled by JobLabels.gaiLabel(); toXmlScript records only the owner, which matches the
 * single String constructor.
 */
public class jobQueueDataAd extends Job
{
	//
	//constants
	public final String CURRENT_CLASS_NAME = "jobQueueDataAd";

	//
	//members
	private boolean done;

	///////////////////////////////////////////////////////////////////////////////////Constructors
	public jobQueueDataAd(String pOwner)
	{
		// Passes the GAI label and 0 to Job; a null owner is replaced by "System" below.
		super(JobLabels.gaiLabel(), 0);
		//
		setDescription("Importing Users");
		//
		if(pOwner==null)
			setOwner("System");
		else
			setOwner(pOwner);
		//
		done=false;
	}//jobQueueDataAd

	/////////////////////////////////////////////////////////////////////////////////////////Methods
	//
	@Override
	public boolean performJob()
	{
		// Reset here so doneGet reports false while this run is in progress, even if an earlier
		// run finished.
		done=false;
		// Email body: an exception note, then the failed-server section, then the imported-server
		// section, in that order.
		StringBuffer buf = new StringBuffer();
		// Stays null if the lookup throws, and then the per-server report below is skipped
		// entirely.
		HashMap results=null;
		// Turns false on an exception or on any failed server; it only decides whether an
		// on-errors email is sent, because the job result is set to success regardless.
		boolean status = true;
		//
		//secondaries do not import ids or groups from AD
		if(array.getInstance().isSecondary())
		{
			// The early return skips the lookup, the reload and the email, yet still marks the job
			// done and successful.
			done=true;
			//
			setResultStatus(true);
			setResultDescription("Secondaries do not import Groups and IDs from AD");
			//
			return true;
		}//if
		//
		IdGroupRequest importPlan = new IdGroupRequest();
		//
		// perform the importing
		try
		{
			// Preview mode follows the adManager onlyAddNew setting. importPlan gathers the plan
			// from both the AD lookup and the textfile import.
			importPlan.setPreviewOnly(adManager.getInstance().onlyAddNewGet());
			//
			//active directory import
			results = ActiveDirectoryLookup.lookupUsersByServer(adManager.getInstance().configsGet().values(), importPlan);
			//
			gaiImportTextfileData current = GaiImportTextfileManager.getInstance().getCurrent();
			//
			if(current != null)
			{
				// The textfile import adds to the same plan after the AD lookup, and the manager
				// saves to disk only when a current import exists.
				current.importTextfile(importPlan);
				//
				GaiImportTextfileManager.getInstance().saveToDisk();
			}//if
		}//try
		catch(Exception e)
		{
			// An exception marks status false and adds a note to the email body. The plan logging
			// and group reload below still run with whatever importPlan holds.
			status = false;
			// Message and stack trace are each logged only when perrReady returns true.
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME, "performJob", e.toString());
			//
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "performJob", e);
			//
			buf.append("\n");
			buf.append("Active Directory import had an exception ").append(e).append(" and importing did not occur.").append("\n");
		}//catch
		//
		importPlan.logImportPlan();
		//
		GroupsReloadJob job = new GroupsReloadJob(importPlan);
		// The audit handler becomes the reload's cache manager only when isFilterPluginInstalled2
		// returns true.
		if(ProxyServer.config.isFilterPluginInstalled2())
			job.setCacheManager(ProxyServer.config.auditHandler);
		// Called directly rather than queued, so the reload completes before the summary is
		// composed.
		job.performJob();
		//
		//
		if(results != null)
		{
			// results maps each server name to a Boolean. failedServers lists the failed servers and importedServers
			// the successful ones, and any failure sets status false.
			StringBuffer failedServers = new StringBuffer();
			StringBuffer importedServers = new StringBuffer();
			//
			Set fields = results.entrySet();
			Iterator i = fields.iterator();
			while(i.hasNext())
			{
				Map.Entry me = (Map.Entry)i.next();
				String server = (String)me.getKey();
				boolean b = ((Boolean)me.getValue()).booleanValue();
				if(!b)
				{
					failedServers.append("\t").append(server).append("\n");
					if(logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME, "performJob", "ERROR("+server+")");
					//
					status = false;
				}//if
				else
				{
					importedServers.append("\t").append(server).append("\n");
					if(logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(CURRENT_CLASS_NAME, "performJob", "ok("+server+")");
				}//else
			}//while
			//
			if(failedServers.length() > 0)
			{
				// Each section is added only when it has entries, and failures always come first.
				// For example, one failed server A and one good server B give the failure heading
				// with a tab and A, then the imported heading with a tab and B.
				buf.append("\n");
				buf.append("The following active directory server(s) failed to import any groups or ids:").append("\n\n");
				buf.append(failedServers).append("\n");
			}//if
			//
			if(importedServers.length() > 0)
			{
				buf.append("\n");
				buf.append("The following active directory server(s) successfuly imported groups or ids:").append("\n\n");
				buf.append(importedServers).append("\n");
			}//if
		}//if
		//
		//email the results?
		if(adManager.getInstance().isEmailAlways() || (adManager.getInstance().isEmailOnErrors() && (status!=true)))
		{
			// Reached when isEmailAlways is set, or when isEmailOnErrors is set and status went
			// false.
			final StringBuffer emailSubject = new StringBuffer();
			//
			//server name
			if(ProxyServer.config.getEmailServerName()==true && (!ProxyServer.config.getServerAliasName().equals(cfsCfgMaster.instance.aliasPrefixGet() + " " + cfsCfgMaster.instance.aliasSuffixGet())))
			{
				// The alias prefixes the subject only when server naming is on and the alias
				// differs from prefix and suffix joined by one space. For example, prefix P and
				// suffix S with alias "P S" adds nothing.
				emailSubject.append(ProxyServer.config.getServerAliasName()).append(": ");
			}//if
			//
			//subject label
			emailSubject.append(cfsCfgMaster.instance.labelGet());
			// The subject reads "alias: label : GAI Import Confirmation", or "label : GAI Import
			// Confirmation" without the alias.
			emailSubject.append(" : GAI Import Confirmation");
			//
			Defaults smtp = new Defaults(DateFormatter2.parseInt(25, ProxyServer.config.getEmailServerPort()));
			// Username and password equal to the literal NOT_SET are passed as null. The empty
			// string sits between subject and body. A failed send is only logged and does not
			// change the job result.
			if(smtp.send(ProxyServer.config.getEmailServer(), ProxyServer.config.getEmailAddressAdministratorFrom(),
							ProxyServer.config.getEmailAddressAdministratorTo(), emailSubject.toString(), "", 
							buf.toString(), ProxyServer.config.getEmailUsername().equals("NOT_SET") ? null : ProxyServer.config.getEmailUsername(),
							ProxyServer.config.getEmailPassword().equals("NOT_SET") ? null : ProxyServer.config.getEmailPassword()) != true)
			{
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME, "performJob", "ERROR sending("+smtp.lastResponse.toString()+")");
			}//if
			else
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME, "performJob", "OK sent("+smtp.lastResponse.toString()+")");
		}//if
		//
		setResultStatus(true);
		// Reported as success even after failed servers or an exception; those show only in the
		// logs and the optional email.
		setResultDescription("Completed Active Directory import of Groups and IDs");
		//
		done=true;
		//
		return true;
	}//performJob

	////////////////////////////////////////////////////////////////////////////////XmlScriptMethods
	//
	@Override
	public final String toXmlScript(String pTabs)
	{
		// Emits an object element naming the runtime class, with the owner as its only constructor
		// parameter.
		StringBuilder buf = new StringBuilder();
		//
		buf.append(pTabs).append("<object class=\"").append(getClass().getName()).append("\">").append("\n");
		//
		java.util.ArrayList fields = new java.util.ArrayList();
		//params to constructor: (String)
		fields.add(getOwner());
		buf.append(XmlCommandBuilder.buildXmlParams(fields, pTabs));
		//
		buf.append(pTabs).append("</object>").append("\n");
		//
		return buf.toString();
	}//toXmlScript

	/////////////////////////////////////////////////////////////////////////////GettersandSetters
	//
	public boolean doneGet()
	{
		// True only after performJob has returned normally, including the early return on a
		// secondary.
		return done;
	}//doneGet
}//jobQueueDataAd
