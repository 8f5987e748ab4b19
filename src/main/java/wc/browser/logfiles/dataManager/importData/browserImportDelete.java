/*
 * Handles the Import Data Delete page and the deletions the user submits from it. A POST is passed
 * to browserJobQueueAdd. Otherwise, when data importing is configured, a header is built that
 * points at the display and hidden pages; if not, the no-import page is shown. initialize reads
 * the newline-separated selection and, for each entry, either queues a remove-all job, queues a
 * per-log delete job, or records the label under an array configuration's path. After the loop,
 * each recorded path gets one static XML command sent to the matching array data. Only admins see
 * the page enabled, and it is visible only when secondaries exist and the license allows secondary
 * deletes.
 */
package wc.browser.logfiles.dataManager.importData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.ArrayDataRequest;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.FileUtils;
import unnamed.HttpMessage;
import unnamed.ImportDataDeleteJob;
import unnamed.LogImportJob;
import unnamed.LogfileData;
import unnamed.JobLabels;
import unnamed.XmlCommandBuilder;
import unnamed.RequestEncoder;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.xml.xmlLogfiles;

//----------browserImportDelete----------------------------------------------------------------------------------------------------------

/**
 * This page class controls the ImportDataDelete job. 
 */
public class browserImportDelete	extends BrowserPage
	{
	/**
	 * Name of this class.
	 */
	private static final String className="browserImportDelete";

	/**
	 * Default constructor.
	 */
	public browserImportDelete()
		{
		}

	/**
	 * Constructor
	 * @param c Application context class object.
	 */
	public browserImportDelete( WebApplication c )
		{
		context=c; 
		initFields();
		}

	/**
	 * Method to initialize the class fields.
	 */
	public void initFields()
		{
		// The default constructor skips this method, so buildPage needs the context constructor to
		// have run first, or page and header stay unset here.
		page = new wfwPage();
		header = new DivUpdateBody();
		}

	@Override
	public String getContent()
		{
		String html;
		// A POST is checked first, so a submitted form reaches the job queue page even when
		// importing is not configured.
		if(context.threadData.getRequest().isPost()==true)
			html=new browserJobQueueAdd(context).getContent();
		else if(context.config.isImportingData() == true)
			html=buildPage();
		else
			html=(new browserNoImportData(context)).getContent();
		return html;
		}

	/**
	 * Method to build the HTML page.
	 */
	public String buildPage()
		{
		String html;
	
		//set the common building blocks for the page
		page.set(context.getProductName(),context.getProductType());
		page.builtBySet(getClass(),"browserImportDelete","buildDefault");

		// The second and third entries link the display page and the hidden page, and the hidden
		// page starts with source=all; the empty strings fill the remaining slots.
		Object[] pageInfo = { "",
			WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/delete/display/index.html"),
			WebMenuBuilder.toLinkPath("logfiles/datamanager/importdata/delete/hidden/index.html?source=all"),
			"","" };
		header.setPageInfo( "Import Data Delete","title1",wfwBody.bgImage,pageInfo);

		page.add(header.build());
	
		html=page.build();

		//return content
		return(html);
		}
	
	/**
	 * Queues deletion of the logs that the user selected.
	 */
	@Override
	public void initialize()
		{
		String className = "browserImportDelete";
		String methodName = "putData";

		String cData    = context.cgiParser.getSelectedLogs();
	
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(className,methodName,
				"Selected logs for deletion are ("+cData+")");
	
		StringTokenizer t;
		String value,tkVal;
		String label="";
	
		// "EMPTY" is the marker for no selection, and nothing is queued or sent for it.
		if(!cData.equals("EMPTY"))
			{
			//array logfile paths mapped to the import labels to delete there
			Map<String, List<String>> dataMap = new HashMap<String, List<String>>();
			t = new StringTokenizer(cData,"\n");
			if(t.hasMoreTokens())
				{
				// countTokens runs before any token is consumed, so it logs the total number of
				// entries.
				loggingEvent.importData("number of import data files selected for deletion "
						+ "\"" + t.countTokens() + "\"");
				}
			while (t.hasMoreTokens())
				{
				//each entry is "<configuration>_<label>", the label being optional
				tkVal = t.nextToken();
				// The limit of 2 splits only at the first underscore: "cfgA_delete_all" gives
				// value "cfgA" and label "delete_all", while "cfgA" alone gives a null label.
				String[] data = tkVal.split("_", 2);
				if (data.length > 1) 
					{
					label = data[1];
					} 
				else 
					{
					label = null;
					}
				value = data[0];
				// Each delete_all entry, matched without regard to case, queues its own remove-all
				// job whatever its configuration value, then skips the per-log lookup.
				if (label != null && label.equalsIgnoreCase("delete_all")) 
					{
					ImportDataDeleteJob c = new ImportDataDeleteJob(JobLabels.removeImportLabel(),
						1,
						null,context.config);
					c.setDescription("Removing all previous Imported log data");
					c.setOwner(context.threadData.getSessionUser().getUserDetails().usernameGet());
					int status = jobQueue.getInstance().enqueue(c, true);
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(className,methodName,
								"Job Queue status for adding (" + status + ")");
					continue;
					}
				LogfileData uldData = null;
				if (label == null) 
					{
					// With no label, the configuration value alone identifies the log data.
					uldData = context.config.xmgr.getUtilLogfileData(value);
					} 
				else 
					{
					xmlLogfiles xmlData = context.config.xmgr.getXmlLogfiles(value);
					if (xmlData != null && xmlData.isArray()) 
						{
						if (logging.getInstance().pdebugReady())
							logging.getInstance().pdebug(className, methodName,
								"DELETION OF IMPORT FOR (" + label + ") is for ("
										+ xmlData.pathGet() + ")");
						// Labels are grouped per configuration path so that the loop after this
						// one sends a single command per path, however many labels were selected.
						List<String> imports = dataMap.get(xmlData.pathGet());
						if (imports == null)
							{
							imports = new ArrayList<String>();
							dataMap.put(xmlData.pathGet(), imports);
							}
						imports.add(label);
						// The label is split again at its first underscore, and the filename of
						// the second part is joined to the configuration path. With path "/data",
						// label "x_/a/b/log1", and getFilename giving "log1", the lookup is
						// "/data" + separator + "log1".
						String[] array = label.split("_", 2);
						if (array.length > 1)
							{
							String logName = FileUtils.getFilename(array[1]);
							String filePath = xmlData.pathGet() + utilProductPaths.getFileSeparator() + logName;
							if (logging.getInstance().pdebugReady())
								logging.getInstance().pdebug(className, methodName,
									"Looking for log(" + filePath + ") in (" + xmlData.uidGet() + ")");
							uldData = context.config.xmgr.getUtilLogfileData(xmlData.uidGet(),filePath);
							}
						else
							{
							if (logging.getInstance().perrReady())
								logging.getInstance().perr(className, methodName,
									"ERROR: Invalid logfile (" + label + ")");
							// The label has already been added to dataMap, so the array deletion
							// is still requested even though no local job is queued.
							continue;
							}
						}
					else
						uldData = context.config.xmgr.getUtilLogfileData(value,label);
					}
				if(uldData != null)
					{
					int status = LogImportJob.enqueueImportDeleteJob2(uldData,
								context.threadData.getSessionUser().getUserDetails().usernameGet());
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(className,methodName,
							"Job Queue status for adding ("+status+")");
					}
				else
					{
					// A failed lookup is only logged, and the loop carries on with the next entry.
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(className, methodName,
							"ERROR: Could not obtain uld for (" + label + ")");
					}
				
				}
			//ask each array member to delete its selected import data
			for (Map.Entry<String, List<String>> entry : dataMap.entrySet())
				{
				// The label list goes first and the path second, and they are passed to
				// deleteImportdata in this order.
				List values = new ArrayList();
				values.add(entry.getValue());
				values.add(entry.getKey());
				String xmlData = XmlCommandBuilder.buildStaticXmlCommand(
						"wc.utils.array.arrayUtilities",
						"deleteImportdata", values);
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(className, methodName, 
							"XML Command msg(" + xmlData + ")");
				ArrayDataRequest request = new ArrayDataRequest(array.getInstance().arrayDataGet(
						entry.getKey()), RequestEncoder.scriptRequest(xmlData));
				request.run();
				// Responses are read only when debug logging is on, and only the first message of
				// each response list is logged.
				if (logging.getInstance().pdebugReady())
					{
					Map<?, List<HttpMessage>> messages = request.getResponses();
					for (Map.Entry<?, List<HttpMessage>> response : messages.entrySet())
						{
						logging.getInstance().pdebug(className,methodName, 
								"Response: (" + new String(response.getValue().get(0).
								getContentString())+ ")");
						}
					}
				}
			}
		}

	/**
	 * Determines whether this page is enabled.
	 * @return true for enabled and false otherwise.
	 */
	@Override
	public boolean isEnabled()
		{
		boolean flag=false;
		// Non-admins always get false; for admins, the page is enabled unless the license blocks
		// local deletes.
		if(context.threadData.getSessionUser().getUserDetails().isAdmin())
			{
			flag= !(context.config.licenseFeatures.
				isLocalDeleteBlocked());
			}
		return flag;
		}

	/**
	 * Determines whether this page is visible.
	 * @return true for visible and false otherwise.
	 */
	@Override
	public boolean isVisible()
		{
		// The license is consulted only when secondaries exist, and without them the page is
		// hidden.
		boolean flag =array.getInstance().hasSecondaries();
		if(flag==true)
			{
			flag=context.config.licenseFeatures.isSecondaryDeleteAllowed();
			}
		return flag;
		}
	}
