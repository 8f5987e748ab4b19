/*
 * Serves the manual-report progress flow: a submit request is validated, dispatched by delivery
 * type, and usually turned into a job request that is enqueued. Once the job worker is ready, a
 * live-update page is returned. getContent routes by URI path, so the same class also renders the
 * visible progress frame and the hidden data frame that carries the scheduler's status.
 * screenTexts is a static table shared by every instance and filled once. redirectScript and the
 * summary text fields are per-instance state. buildJobRequest must set redirectScript before
 * runJobRequest passes it to the panel, and loadSummaryTexts must fill the summary fields before
 * buildLiveUpdateDisplay reads them.
 */
package wc.browser.reports.manual;

import unnamed.BrowserRequestValidator;
import unnamed.ProxyServer;
import unnamed.ReportRequestThread;
import unnamed.BrowserCgiData;
import unnamed.Job;
import unnamed.ListMatcher;
import unnamed.PropertyTable;
import unnamed.JobLabels;
import unnamed.DateUtil;
import unnamed.CategoryConstants;
import unnamed.ReportOptions;
import unnamed.ReportStrings;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.LiveUpdateDiv;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.DivUpdateBody;
import unnamed.LiveUpdateBody;
import unnamed.ErrorPopup;
import unnamed.SystemUtils;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.BrowserReportsException;

import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.browser.administration.jobqueue.browserJobQueueAdd;
import wc.browser.administration.jobqueue.browserJobQueueError;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwSection;

public class browserSubmit extends BrowserPage
{
	private static final String className = "browserSubmit";

	/**
	 * Redirect used when the report is shown in the browser, which covers sample reports and
	 * log-tag delivery; it reaches the live-update panel as its redirect command.
	 */
	private static final String waitForReportScript = 
		"window.location=\"/reports/manual/waitforreport/index.html\"";
	private static final String closeWindowScript = "closeWindow()";

	/**
	 * Defaults to the wait page; buildJobRequest overwrites it for each request, and runJobRequest
	 * hands the current value to the panel as params[6].
	 */
	private String redirectScript = waitForReportScript;

	// indices into screenTexts
	private static final int titleIndex				= 0;
	/**
	 * Each index is the previous one plus one, so the texts occupy consecutive rows 0 to 19; a new
	 * text must be linked into this chain and screenStringCount follows automatically.
	 */
	private static final int requestInfoIndex 		= titleIndex + 1;
	private static final int typeLabelIndex 		= requestInfoIndex + 1;
	private static final int idTypeLabelIndex 		= typeLabelIndex + 1;
	private static final int timeframeLabelIndex 	= idTypeLabelIndex + 1;
	private static final int deliveryLabelIndex 	= timeframeLabelIndex + 1;
	private static final int progressTitleIndex		= deliveryLabelIndex + 1;
	private static final int timeLabelIndex			= progressTitleIndex + 1;
	private static final int timeDataIndex			= timeLabelIndex + 1;
	private static final int currentlyLabelIndex	= timeDataIndex + 1;
	private static final int currentlyDataIndex		= currentlyLabelIndex + 1;
	private static final int meterLabelIndex		= currentlyDataIndex + 1;
	private static final int meterDataIndex			= meterLabelIndex + 1;
	private static final int statusLabelIndex		= meterDataIndex + 1;
	private static final int messageDataIndex		= statusLabelIndex + 1;
	private static final int waitMessageIndex		= messageDataIndex + 1;
	private static final int emailGroupMessageIndex	= waitMessageIndex + 1;
	private static final int emailOtherMessageIndex	= emailGroupMessageIndex + 1;
	private static final int saveGroupMessageIndex	= emailOtherMessageIndex + 1;
	private static final int saveOtherMessageIndex	= saveGroupMessageIndex + 1;
	/**
	 * One past the last index, giving 20 rows, and passed to applyPosition as the row count.
	 */
	private static final int screenStringCount	= saveOtherMessageIndex + 1;

	/**
	 * Static, so it is shared by every instance; the duplicate-timestamp check and the enqueue in
	 * runJobRequest run as one step across concurrent requests.
	 */
	private static final Object jobSubmitLock = new Object ();

	/**
	 * HTML label fragments produced by loadSummaryTexts from the session's job request and placed
	 * into the request-information section by buildLiveUpdateDisplay.
	 */
	private String reportTypeText = null;
	private String idTypeText = null;
	private String timeframeText = null;
	private String deliveryText = null;
	private String deliveryMessageText = null;

	/**
	 * Holds the last jobQueue.enqueue result: 0 shows the add-to-queue page, -1 the queue error
	 * page, and any other value goes on to the progress page.
	 */
	private int enqueueResult = -1;
	
	/**
	 * Shared by all instances and read by index through getValue; it stays null until the first
	 * context-taking constructor builds it.
	 */
	public static PropertyTable screenTexts = null;

	/**
	 * Leaves context and the page components unset; only the context-taking constructor prepares
	 * them.
	 */
	public browserSubmit ()
	{
	}
	
	public browserSubmit ( WebApplication context )
	{
		super.context = context;

		// Only the first instance builds the shared table; later instances reuse the texts already
		// loaded.
		if ( screenTexts == null )
		{
			screenTexts = new PropertyTable ();
			
			// Runs before initScreenTexts, which sizes the table from the inherited endPosition.
			applyPosition ( screenTexts, screenStringCount, titleIndex );
			initScreenTexts ();
		}

		// Components are created fresh for each instance, so pages built by separate requests do
		// not share builders.
		initComponents ();
	}

	/**
	 * Gives each row a default text and a property key under the webServerBrowserScreens path;
	 * fillFromProperties runs last, after every row has both.
	 */
	private void initScreenTexts ()
	{
		screenTexts.setPropertiesPath ("webServerBrowserScreens");
		screenTexts.allocateRows ( endPosition );

		screenTexts.setDefault ( titleIndex, 
			"Reports - Manual - Report Progress" );
		screenTexts.setKey ( titleIndex, "reports.progress.title" );

		screenTexts.setDefault ( requestInfoIndex, 
			"Request Information" );
		screenTexts.setKey ( requestInfoIndex, 
			"reports.progress.static.title" );

		screenTexts.setDefault ( typeLabelIndex, 
			"Type of Activity:" );
		screenTexts.setKey ( typeLabelIndex, 
			"reports.progress.static.type.label" );

		screenTexts.setDefault ( idTypeLabelIndex, 
			"ID Type:" );
		screenTexts.setKey ( idTypeLabelIndex, 
			"reports.progress.static.idtype.label" );

		screenTexts.setDefault ( timeframeLabelIndex, 
			"Timeframe:" );
		screenTexts.setKey ( timeframeLabelIndex, 
			"reports.progress.static.timeframe.label" );

		screenTexts.setDefault ( deliveryLabelIndex, 
			"Delivery Type:" );
		screenTexts.setKey ( deliveryLabelIndex, 
			"reports.progress.static.delivery.label" );

		screenTexts.setDefault ( progressTitleIndex, 
			"Progress" );
		screenTexts.setKey ( progressTitleIndex,
			"reports.progress.live.title" );

		screenTexts.setDefault ( timeLabelIndex, 
			"Time of Activity:" );
		screenTexts.setKey ( timeLabelIndex, 
			"reports.progress.live.time.label" );

		screenTexts.setDefault ( timeDataIndex, 
			"Default" );
		screenTexts.setKey ( timeDataIndex,
			"reports.progress.live.time.data" );
	
		screenTexts.setDefault ( currentlyLabelIndex, 
			"Currently:" );
		screenTexts.setKey ( currentlyLabelIndex, 
			"reports.progress.live.currently.label" );

		screenTexts.setDefault ( currentlyDataIndex, 
			"Default" );
		screenTexts.setKey ( currentlyDataIndex,
			"reports.progress.live.currently.data" );
	
		screenTexts.setDefault ( meterLabelIndex, 
			"Progress:" );
		screenTexts.setKey ( meterLabelIndex, 
			"reports.progress.live.meter.label" );

		screenTexts.setDefault ( meterDataIndex, 
			"Default" );
		screenTexts.setKey ( meterDataIndex,
			"reports.progress.live.meter.data" );
	
		screenTexts.setDefault ( statusLabelIndex, 
			"Status:" );
		screenTexts.setKey ( statusLabelIndex, 
			"reports.progress.live.message.label" );

		screenTexts.setDefault ( messageDataIndex, 
			"Default" );
		screenTexts.setKey ( messageDataIndex,
			"reports.progress.live.message.data" );

		screenTexts.setDefault ( waitMessageIndex, 
			"When this report is completed, it will be " +
			"presented in this browser window." );
		screenTexts.setKey ( waitMessageIndex,
			"reports.progress.static.end.wait.data" );

		screenTexts.setDefault ( emailGroupMessageIndex, 
			"When this report is completed, this browser " +
			"window will be closed and the report will be " +
			"emailed to the recipients defined for " + 
			"each group." );
		screenTexts.setKey ( emailGroupMessageIndex,
			"reports.progress.static.end.email.group.data" );

		// The {0} placeholder is filled by utilProperties.format in loadSummaryTexts with the
		// job's other email address.
		screenTexts.setDefault ( emailOtherMessageIndex, 
			"When this report is completed, this browser " +
			"window will be closed and the report will be " +
			"emailed to the recipient(s) \"{0}\"." );
		screenTexts.setKey ( emailOtherMessageIndex,
			"reports.progress.static.end.email.other.data" );

		screenTexts.setDefault ( saveGroupMessageIndex, 
			"When this report is completed, this browser " +
			"window will be closed and the report will be " +
			"saved to the directories defined for " + 
			"each group." );
		screenTexts.setKey ( saveGroupMessageIndex,
			"reports.progress.static.end.save.group.data" );

		// The {0} placeholder is filled in loadSummaryTexts with the job's identity save
		// directory.
		screenTexts.setDefault ( saveOtherMessageIndex, 
			"When this report is completed, this browser " +
			"window will be closed and the report will be " +
			"saved to the directory \"{0}\"." );
		screenTexts.setKey ( saveOtherMessageIndex,
			"reports.progress.static.end.save.other.data" );
	
		screenTexts.fillFromProperties ();
	}

	/**
	 * Assigns the inherited builders. fieldGroup is the close button used by buildErrorPage,
	 * prefix renders the live ID_* placeholders, selector renders summary labels, and counter
	 * renders the not-ready status.
	 */
	private void initComponents ()
	{
		super.page 		= new wfwPage ();
		super.form 		= new wfwForm ();
		super.section 	= new wfwSection ();
		super.body 		= new wfwBody ();

		super.view 		= new ErrorPopup ();
		super.panel 	= new LiveUpdateBody ();
		super.header	= new DivUpdateBody ();

		super.prefix	= new LiveUpdateDiv ();
		super.selector	= new DataLabel ();
		super.dateField	= new OkMessageLabel ();
		super.timeField	= new WarningMessageLabel ();
		super.counter	= new ErrorMessageLabel ();
		super.button	= new wfwButton ();
		fieldGroup	= new CloseButton ();
						
		super.hidden	= new wfwHidden ();
	}

	/**
	 * Routes by URI path. The updatedisplay path renders the visible progress frame, or cancels
	 * when L3 says so. The updatedata path renders the hidden data frame. Every other path is
	 * treated as a report submission.
	 */
	@Override
	public String getContent ()
	{
		String content = "";

		if ( super.context.threadData.getRequest().getUriPath().equals(
			"/reports/manual/progress/" +
				"updatedisplay/index.html" ))
		{
			// The form from buildLiveUpdateDisplay carries a hidden L3 field set to "Cancel
			// Report", so posting that form lands here and is handed to browserCancel.
			if ( super.context.cgiParser.getL3Value().equals( "Cancel Report" ) )
			{
				content = new browserCancel (
					super.context ).getContent ();
			}
			else
			{
				// Passing "REPORT" makes the display include the delivery row.
				content = buildLiveUpdateDisplay ( "REPORT" );
			}
		}
		else if ( super.context.threadData.getRequest().getUriPath().equals(
			"/reports/manual/progress/" +
				"updatedata/index.html" ))
		{
			content = buildLiveUpdateData ();
		}
		else
		{
			content = handleSubmit ();
		}
			
		return content;
	}

	private void prepareProgress ()
	{
	}

	public String addToQueuePage ()
	{
		return new browserJobQueueAdd ( super.context ).getContent ();
	}

	public String queueErrorPage ()
	{
		return new browserJobQueueError ( super.context ).getContent ();
	}

	/**
	 * Wraps validation-problem HTML in the error popup with a close button; the form has no
	 * action, so the page offers nothing to submit.
	 */
	public String buildErrorPage ( String bodyHtml )
	{
		super.page.set ( super.context.getProductName (),
			super.context.getProductType () );
		super.page.builtBySet ( getClass (), className, "buildError" );

		super.view.set (  
			screenTexts.getValue(titleIndex) ,
			"title1",
			"",
			wfwBody.bgImage, 
			"" );
		addMasterScriptToPage ();
		super.form.set ( "Form1", wfwForm.actionNone, 
			"POST", wfwForm.actionNone, "NONE" );

		super.form.add ( bodyHtml );
			
		fieldGroup.set ();

		super.form.add ( fieldGroup.build() );
		super.view.add ( super.form.build () );
		super.page.add ( super.view.build () );

		return super.page.build ();
	}

	/**
	 * An L4 value of "EMPTY" marks a brand-new report request, which gets the full validation;
	 * other requests only get the additional-data check. The validator reports its outcome by
	 * throwing BrowserReportsException, so dispatching happens in the catch block.
	 */
	public String handleSubmit ()
	{
		String content = "";

		String actionKey = super.context.cgiParser.getL4Value ();
		boolean isCreatingReportNow = actionKey.equals( "EMPTY" ) ;
		
		try
		{
			if ( isCreatingReportNow )
			{
				BrowserRequestValidator.validateRequest ( super.context );
			}
			else
			{
				BrowserRequestValidator.validateAdditionalData2 ( super.context );
			}
		}
		catch ( BrowserReportsException e )
		{
			// A real problem carries a property key and arguments, which wfwProblemSolution
			// renders as the error body.
			if ( !e.isNone () )
			{
				wfwProblemSolution pageBody =
					new wfwProblemSolution ();

				pageBody.setPropertyFilePath ( e.getKey() );
				pageBody.setArguments ( e.getParams () );

				content = buildErrorPage (
					pageBody.build() );
			}
			else
			{
				// no validation problem: dispatch by the requested delivery
				String action = super.context.cgiParser.getDeliveryAction ();

				// Branches are tried in order and the first match wins: a new log-tag request
				// while the queue is running goes to browserAddQueue instead of running now.
				if ( ReportOptions.isLogTag ( action ) &&
					jobQueue.getInstance ().isRunning () &&
					isCreatingReportNow )
				{
					content = new browserAddQueue( super.context ).getContent ();
				}
				else
				if ( ReportOptions.isEmailUsersLabel ( action ) &&
					isCreatingReportNow )
				{
					// The email and save handlers are created per request, so each request builds
					// its page from its own context.
					browserToEmail emailHandler = new browserToEmail ( 
						super.context);
					content = emailHandler.getContent ();
				}
				else
				if ( ReportOptions.isSaveGroupsLabel ( action ) &&
					isCreatingReportNow )
				{
					browserSaveDirectory saveHandler = new 
						browserSaveDirectory ( 
						super.context);
					content = saveHandler.getContent ();
				}
				else
				{
					// Any request not caught above, including every request whose L4 is not
					// "EMPTY", is built and enqueued directly.
					content = runJobRequest ();
				}
			}
		}

		return content;
	}

	/**
	 * Builds the job request from parsed details. Sample requests force log-tag delivery and no
	 * receive type, and report on either a fixed sample user or the enterprise group. Manual
	 * requests take their type, delivery, groups, ids and URL details from the request. Both paths
	 * then copy the shared account, timeframe and filter fields. The method also sets
	 * redirectScript as a side effect.
	 */
	private cfsJobRequestData buildJobRequest ( 
		browserReportDetailsData d )
	{
		browserUserAccountData user = 
			super.context.threadData.getSession ().getUserAccount ();

		// The same flag check is repeated in runJobRequest to choose polling timings, so both
		// places must agree on what marks a sample.
		boolean isSample = super.context.cgiParser.isFlagValue ( 
			3,
			super.context.cgiParser.getFlagsValue() );
		int reportType = isSample ?
			ReportRequestThread.typeSample() :
			ReportRequestThread.typeReport();

		cfsJobRequestData report = new cfsJobRequestData ( 
			JobLabels.reportLabel(),
			2,
			reportType );

		report.ownerSet ( user.usernameGet ());
		// The submitted form timestamp becomes the job's timestamp, which runJobRequest uses as
		// the duplicate-submission key.
		report.dateTimeStampSet ( DateFormatter2.parseLong ( 0,
			super.context.cgiParser.getTimeStampValue () ) );

		if ( isSample )
		{
			report.manualReportSampleSet ();
			
			// Site analysis is the default sample type; the check below switches it to user audit
			// detail when that Create button was pressed.
			report.typeOfReportIndexSet ( 
				utilReportTypes.toIndex (
					utilReportTypes.getSiteAnalysisReportName () ));

			if ( super.context.cgiParser.getParameter ( "Create" 
				).equals ( "Create Sample User Audit Detail Report" ))
			{
				report.typeOfReportIndexSet ( 
					utilReportTypes.toIndex (
						utilReportTypes.getUserAuditDetailReportName () ));
			}
					
			report.reportDeliverySet ( ReportOptions.getLogTag () );
			report.howToReceiveReportSet ( ReportOptions.typeNone );

			redirectScript = waitForReportScript;

			if ( super.context.cgiParser.getParameter ( "Create" 
				).equals ( "Create Sample User Audit Detail Report" ))
			{
				// Importing data takes precedence over every other setting and gives
				// "sample_user_name". Otherwise case sensitivity chooses upper or lower case, and
				// domain prefixing adds the domain part; for example, case-sensitive with a domain
				// prefix gives "DOMAIN\\SAMPLE_USER_NAME".
				String sampleTargetData =
					WebApplication.config.isImportingData () ?
					"sample_user_name" :
					WebApplication.config.getLoginNameCaseSensitivity () ?
						WebApplication.config.isDomainPrefixed() ?
							"DOMAIN\\SAMPLE_USER_NAME" :
							"SAMPLE_USER_NAME" :
						WebApplication.config.isDomainPrefixed() ? 
							"domain\\sample_user_name" :		
							"sample_user_name"; 
				d.idsSet ( sampleTargetData);
			}
			else
			{
				d.groupsSet ( ListMatcher.getEnterpriseIdText () );
			}

			// Reads back from d, so the sample ids or groups assigned just above flow into the
			// request.
			report.selectedGroupsSet ( d.groupsGet () );
			report.selectedIdsSet ( d.idsGet () );
			report.urlDetailsSetSingle ();
		}
		else
		{
			report.manualReportSet ();
			// The report type index comes from the L3 value, so L3 must hold a name
			// utilReportTypes recognises.
			report.typeOfReportIndexSet ( 
				utilReportTypes.toIndex (
					super.context.cgiParser.getL3Value ()) );

			report.reportDeliverySet ( d.reportDeliveryGet ());
			// The receive type is derived from the delivery label just stored, so the two always
			// match.
			report.howToReceiveReportSet ( 
				ReportOptions.fromLabel ( report.reportDeliveryGet ()) );

			// Log-tag delivery keeps the window on the wait page and shows the wait message; any
			// other delivery closes the window once the report is done.
			if ( ReportOptions.isLogTag (
				report.reportDeliveryGet ()))
			{
				redirectScript = waitForReportScript;
				super.selector.configure ( screenTexts.getValue(waitMessageIndex) );
			}
			else
			{
				redirectScript = closeWindowScript;
			}
						
			report.selectedGroupsSet ( d.groupsGet() );
			report.selectedIdsSet ( d.idsGet () );
			report.urlDetailsSet ( d.urlDetailsGet() );
		}

		// The English name is derived from whichever index the sample or manual branch set.
		report.reportTypeNameSet ( utilReportTypes.getReportTypeInEnglish (
			report.typeOfReportIndexGet () ));

		report.serverAliasNameSet ( WebApplication.config.getServerAliasName ());
		report.identitySet ( user.usernameGet() );
		report.identityEmailAddressSet ( user.emailAddressGet() );
		report.otherEmailAddressSet ( d.otherEmailGet() );
		report.identitySaveDirectorySet ( d.otherDirGet() );
		report.thresholdingForThisReportSet ( d.thresholdingGet() );
		report.logfileConfigurationSet ( d.logfileConfigurationGet() );
		report.frequencySet ( d.frequencyGet() );
		report.timeframeFilterNameSet ( d.timeframeFilterNameGet() );

		// For a custom timeframe the stop time is moved back 1000 ms; for example, a stop of
		// 86,400,000 becomes 86,399,000, so the range ends one second earlier.
		if ( report.frequencyGet ().equalsIgnoreCase ( "customtimeframe" ))
		{
			report.startDateTimeSet ( d.startTimeGet() );
			report.stopDateTimeSet ( d.stopTimeGet() - 1000 );
		}
		
		report.interactiveReportSet ( d.isReportInteractive() );
		report.idTypeSet ( d.idTypeGet() );
		report.anonymousIdsSet ( d.isAnonymousIds() );
		report.visitsForThisReportSet ( d.hitsGet() );
		report.selectedCategoriesSet ( d.categoriesGet() );
		report.setSelectedUrls ( d.urlsGet() );

		return report;
	}

	/**
	 * Parses and builds the request, then checks for duplicates and enqueues while holding the
	 * shared lock. A sub-page is returned as its own HTML; when content stays null, the page
	 * assembled in super.page is built at the end.
	 */
	private String runJobRequest ()
	{
		String content = null;

		browserReportDetailsData details = 
			BrowserRequestValidator.parseRequest ( super.context );

		cfsJobRequestData report = buildJobRequest ( details );

		synchronized ( jobSubmitLock )
		{
			// A timestamp that is already queued means the same form was submitted again; the
			// add-to-queue page is shown and nothing is enqueued.
			if ( jobQueue.getInstance ().isReportEnqueued ( 
				report.dateTimeStampGet() ) )
			{
				if ( logging.getInstance ().perrReady () )
					logging.getInstance ().perr ( 
						className, "runJobRequest", 
						"ERROR: This report has already been" +
						" submitted once...doing nothing." );

				content = addToQueuePage ();
			}
			else
			{
				enqueueResult = jobQueue.getInstance ().enqueue ( report, true );

				if ( enqueueResult == 0 )
				{
					content = addToQueuePage ();
				}
				else
				if ( enqueueResult != -1 )
				{
					// Samples poll every 100 ms for up to 200 tries, and regular reports every
					// 1000 ms for up to 20 tries; both budgets come to about 20 seconds.
					long sleepTimeBeforeStartup = 100;

					long retriesBeforeFailure = 200; 

					boolean isSample = super.context.cgiParser.isFlagValue ( 
						3,
						super.context.cgiParser.getFlagsValue() );

					if ( !isSample )
					{
						sleepTimeBeforeStartup = 1000;
						retriesBeforeFailure = 20;
					}

					prepareProgress ();

					super.page.set ( super.context.getProductName (),
						super.context.getProductType () );
					super.page.builtBySet ( getClass (), className, 
						"runJobRequest" );

					// Waits with no retry limit until the session manager has a job worker,
					// sleeping between checks.
					while ( WebApplication.sessionManager.jobWorker == null )
					{
						if ( logging.getInstance ().perrReady () )
							logging.getInstance ().perr ( 
								className, "runJobRequest", 
								"rr is null:NOT READY......................." );
						SystemUtils.sleepAndLog ( sleepTimeBeforeStartup );
					}
					if ( logging.getInstance ().pminReady () )
						logging.getInstance ().pmin (
							className, "runJobRequest", 
							"rr is NOT null......................." );

					int retryCount = 0;

					// The loop ends when the worker reports ready or retryCount reaches the limit
					// for this request type.
					while (	( retryCount < retriesBeforeFailure ) &
							! WebApplication.sessionManager.jobWorker.isReady () )
					{
						if ( logging.getInstance ().perrReady () )
							logging.getInstance ().perr ( 
								className, "runJobRequest", 
								"rr is ok:NOT READY, Try again......................." );
						SystemUtils.sleepAndLog ( 
							sleepTimeBeforeStartup );
						retryCount++;
					}

					// If the worker is still not ready after the retries, a status page with a
					// close link says the request could not start; content stays null, so the page
					// is built at the end.
					if ( !WebApplication.sessionManager.jobWorker.isReady () )
					{
						if ( logging.getInstance ().perrReady () )
							logging.getInstance ().perr ( 
								className, "runJobRequest", 
								"WARNING: rr is ok:NOT READY, Final......................." );

						super.view.set ( "", 
							"title1", 
							wfwBody.bgImage, 
							"" );
						super.view.helpSectionSet ( "" );
						super.view.xLink = "javascript:window.parent.close();";
						super.view.xAltHelp = "Close Window";
						addMasterScriptToPage ();
						super.section.set ( "Request" );
						super.counter.configure ( "This request could " +
							"not get started. The Activity Request system was " +
							"never ready to accept the request." );
						super.section.add ( "TOP", "Status", "TOP", 
							super.counter.buildLabelHtml () );
						super.view.add ( super.section.build () );
						super.page.add ( super.view.build () );
					}
					else
					{
						if ( ( logging.getInstance ().pminReady () ) )
							logging.getInstance ().pmin (
								className, "runJobRequest", 
								"rr is READY......................." );

						// The monitor frequency goes to the panel as params[8]: "750" for samples
						// and "5000" for regular reports.
						String frequency = "750";

						if ( !isSample )
						{
							frequency = "5000";

							if ( ( logging.getInstance ().pminReady () ) )
								logging.getInstance ().pmin (
									className, "runJobRequest", "monitor frequency(" + frequency + ")" );
						}

						// The panel receives these values by position, so the order must match the
						// indices noted beside each entry; the shared names list the values that
						// buildLiveUpdateData publishes in the hidden frame.
						Object[] params = {

							// objName [ 0 ]
							"",
	
							// menuPathInfo [ 1 ]
							super.context.sessionCache.toLinkPath(
								WebMenuBuilder.menuPathInfo ),
	
							// menuItemInfo [ 2 ]
							super.context.sessionCache.toLinkPath(
								WebMenuBuilder.menuItemInfo ),
	
							// updateDisplayLink [ 3 ]
							super.context.sessionCache.toLinkPath(
								"progress/updatedisplay/index" ),

							// updateDataLink [ 4 ]
							super.context.sessionCache.toLinkPath(
								"progress/updatedata/index" ),

							// sharedNames [ 5 ]
							"hidden.time, hidden.datatype, hidden.datameter, hidden.datainfo",

							// redirectCommand [ 6 ]
							redirectScript,

							// additionalDelay [ 7 ]
							"'1000'",
							
							// monitorFrequency [ 8 ]
							frequency
						};
	
						// The title gets a "(build)" suffix to set this page apart from the
						// display frame's title.
						super.panel.initPage ( 
							screenTexts.getValue ( titleIndex ) + "(build)",
							"title1", 
							wfwBody.bgImage, params );
						super.panel.setMessage ( "ReportsManualProgress" );
						super.panel.helpSectionSet (  "" );

						super.page.add ( super.panel.build () );
					}
				}
				else
				{
					content = queueErrorPage ();
				}
			}
		}

		// Null content means none of the returned-page branches ran, so the page assembled above
		// is built here.
		if ( content == null )
			content = super.page.build ();

		return content;
	}

	/**
	 * Renders each summary line by reconfiguring the one selector label and capturing its HTML.
	 * The values come from the session's jobRequestData, so a job request must already be held
	 * there.
	 */
	private void loadSummaryTexts ()
	{
		super.selector.configure ( utilReportTypes.getReportTypeInEnglish (
			super.context.sessionManager.jobRequestData.typeOfReportIndexGet () ) );
		reportTypeText = super.selector.buildLabelHtml ();

		// An id type past the end of idTypes falls back to entry 0; for example, with three
		// entries a stored 5 shows idTypes[0].
		if ( super.context.sessionManager.jobRequestData.idTypeGet () < CategoryConstants.idTypes.length )
		{
			super.selector.configure ( CategoryConstants.idTypes[ 
				super.context.sessionManager.jobRequestData.idTypeGet () ] );
		}
		else
		{
			super.selector.configure ( CategoryConstants.idTypes[ 0 ] );
		}

		idTypeText = super.selector.buildLabelHtml ();

		// The initial -1 values are always replaced, either by the frequency's computed period or
		// by the stored custom start and stop.
		long[] startAndStopTimeMillis = { -1, -1 };

		if ( !super.context.sessionManager.jobRequestData.frequencyGet().equals(
			"customtimeframe" ))
		{
			startAndStopTimeMillis =
				DateUtil.timeframePeriodFor ( 
				super.context.sessionManager.jobRequestData.frequencyGet() );
		}
		else
		{
			startAndStopTimeMillis[ 0 ] = 
				super.context.sessionManager.jobRequestData.startDateTimeGet();
			startAndStopTimeMillis[ 1 ] = 
				super.context.sessionManager.jobRequestData.stopDateTimeGet();
		}

		super.selector.configure ( 	DateUtil.formatDefaultLocaleDateTime ( 
			startAndStopTimeMillis[ 0 ] ) + " - " + 
			DateUtil.formatDefaultLocaleDateTime ( 
				startAndStopTimeMillis[ 1 ] ) );
		timeframeText = super.selector.buildLabelHtml ();

		super.selector.configure ( super.context.sessionManager.jobRequestData.reportDeliveryGet() );
		deliveryText = super.selector.buildLabelHtml ();

		// The checks run in order and each delivery label picks its end-of-report message. If none
		// matches, the selector still holds the delivery label, so deliveryMessageText repeats the
		// delivery text.
		if ( ReportOptions.isLogTag (
			super.context.sessionManager.jobRequestData.reportDeliveryGet () ))
		{
			super.selector.configure ( screenTexts.getValue ( waitMessageIndex ) );
		}
		else
		if ( ReportOptions.isWaitLabel (
			super.context.sessionManager.jobRequestData.reportDeliveryGet () ))
		{
			super.selector.configure ( screenTexts.getValue ( emailGroupMessageIndex ) );
		}
		else
		if ( ReportOptions.isEmailUsersLabel (
			super.context.sessionManager.jobRequestData.reportDeliveryGet () ))
		{
			Object[] subst = {
				super.context.sessionManager.jobRequestData.otherEmailAddressGet() };
			super.selector.configure ( utilProperties.format (
				screenTexts.getValue ( emailOtherMessageIndex ), subst ) );
		}
		else
		if ( ReportOptions.isEmailOtherLabel (
			super.context.sessionManager.jobRequestData.reportDeliveryGet () ))
		{
			super.selector.configure ( screenTexts.getValue ( saveGroupMessageIndex ) );
		}
		else
		if ( ReportOptions.isSaveGroupsLabel (
			super.context.sessionManager.jobRequestData.reportDeliveryGet () ))
		{
			Object[] subst = {
				super.context.sessionManager.jobRequestData.identitySaveDirectoryGet() };
			super.selector.configure ( utilProperties.format (
				screenTexts.getValue ( saveOtherMessageIndex ), subst ) );
		}

		deliveryMessageText = super.selector.buildLabelHtml ();
	}

	/**
	 * Builds the visible progress frame: a client-side elapsed timer, a request-information
	 * section, a progress section of ID_* placeholders, the delivery message and a cancel button.
	 * The type argument decides whether the delivery row is shown.
	 */
	public String buildLiveUpdateDisplay ( String type )
	{
		loadSummaryTexts ();

		super.page.set ( super.context.getProductName (),
			super.context.getProductType () );
		super.page.builtBySet ( getClass (), className, 
			"buildLiveUpdateDisplay" );

		StringBuffer buf = new StringBuffer ();

		buf.append ( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" + "\n" );

		// The script measures elapsed time by setting a Date to the difference and reading its
		// seconds and minutes, padding each to two digits; for example, 125,000 ms reads 5
		// seconds, shown as 05. Hours are counted separately by incrementing hour when minutes and
		// seconds both reach 59.
		buf.append ( "var startTime\t= new Date();" + "\n" );
		buf.append ( "var hour\t\t= 0;" + "\n" +
			"\n" );

		buf.append ( "function updateTimer()" + "\n" +
			"{" + "\n" + "\t" );

		buf.append ( "var stopTime = new Date();" + "\n" +
			"\tvar timeDiff = stopTime.getTime() - startTime.getTime();" + "\n" +
			"\t" );

		buf.append ( "stopTime.setTime ( timeDiff );" + "\n" +
			"\n" +
			"\tvar secs = stopTime.getSeconds();" + "\n" +
			"\tif ( secs < 10 )" + "\n" + "\t\tsecs = \"0\" + secs;" + "\n" +
			"\t" );

		buf.append ( "var mins = stopTime.getMinutes();" + "\n" +
			"\tif ( mins < 10 )" + "\n" + "\t\tmins = \"0\" + mins;" + "\n" +
			"\t" );

		buf.append ( "var hours = hour;" + "\n" +
			"\tif ( hours < 10 )" + "\n" + "\t\thours = \"0\" + hours;" + "\n" +
			"\t" );

		buf.append ( "if ( mins == 59 && secs == 59 )" + "\n" + "\t\thour++;" + 
			"\n" + "\t" );

		buf.append ( "var tm = document.getElementById( \"ID_TIME\" );" +
			"\n" + "\tif ( tm )" + "\n" + "\t{" + "\n" +
			"\t\ttm.innerHTML = hours + \":\" + mins + \":\" + secs;" + "\n" + "\t}" + 
				"\n" );

		buf.append ( "\n" + "\t" );
		// The timer reschedules itself every 1000 ms until the parent's hidden completed field
		// equals "true"; if that field does not exist, it keeps rescheduling.
		buf.append ( "if ( parent.hidden && parent.hidden.completed )" + "\n" +
			"\t" + "{" + "\n" + "\t\t" );
		buf.append ( "if ( parent.hidden.completed.value != \"true\" )" + "\n" +
			"\t\t{" + "\n" +
				"\t\t\t\tsetTimeout(\"updateTimer()\", 1000);" + "\n" +
			"\t\t}" );
		buf.append ( "\n" + "\t" );
		buf.append ( "}" + "\n" +
			"\telse" + "\n" +
			"\t{" + "\n" +
			"\t\tsetTimeout(\"updateTimer()\", 1000);" + "\n" + "\t}" + "\n" );

		buf.append ( "\n" + "}" + "\n" );

		buf.append ( "</SCRIPT>" + "\n" );
		super.page.add ( buf );

		super.view.initPage (
			screenTexts.getValue ( titleIndex ),
			"title1", 
			wfwBody.bgImage );
		super.view.xLink = "javascript:window.parent.close();";
		super.view.xAltHelp = "Close Window";
		addMasterScriptToPage ();
		// Starts the timer once the page has loaded, so ID_TIME exists when the first tick runs.
		addOnLoadScript ( "updateTimer();" );
		super.panel.helpSectionSet ( "" );

		// The form targets _parent, so posting it replaces the enclosing window rather than only
		// this frame.
		super.form.set ( "Form1", wfwForm.actionNone, 
			"POST", " TARGET=\"_parent\"", "NONE" );

		// The L1 and L2 hidden fields carry the menu path and item so the post routes back here;
		// L3 carries "Cancel Report", which getContent turns into browserCancel.
		super.hidden.set ( super.context.cgiParser.getParameterKey (
			BrowserCgiData.ROW_L1 ),
			WebMenuBuilder.menuPathInfo );
		super.form.add ( super.hidden.build () );
		super.hidden.set ( super.context.cgiParser.getParameterKey (
			BrowserCgiData.ROW_L2 ),
			WebMenuBuilder.menuItemInfo );
		super.form.add ( super.hidden.build () );
		super.hidden.set ( super.context.cgiParser.getParameterKey (
			BrowserCgiData.ROW_L3 ),
				"Cancel Report" );
		super.form.add ( super.hidden.build () );

		super.section.set ( screenTexts.getValue ( requestInfoIndex ) );
		super.section.add ( screenTexts.getValue ( typeLabelIndex ), 
			reportTypeText );
		super.section.add ( screenTexts.getValue ( idTypeLabelIndex ), 
			idTypeText );
		super.section.add ( screenTexts.getValue ( timeframeLabelIndex ), 
			timeframeText );

		// getContent always passes "REPORT", so the delivery row is shown on every page it serves.
		if ( type.equals ( "REPORT" ))
		{
			super.section.add ( screenTexts.getValue ( deliveryLabelIndex ), 
				deliveryText );
		}

		super.form.add ( super.section.build () );

		super.section.set ( screenTexts.getValue ( progressTitleIndex ) );

		// The same div builder is reconfigured for each placeholder id; ID_TIME is the element
		// updateTimer writes into.
		super.prefix.configure ( "ID_TIME" );
		super.section.add ( screenTexts.getValue ( timeLabelIndex ),
			super.prefix.toHtml () );

		super.prefix.configure ( "ID_DATATYPE" );
		super.section.add ( screenTexts.getValue ( currentlyLabelIndex ),
			super.prefix.toHtml () );

		super.prefix.configure ( "ID_DATAMETER" );
		super.section.add ( screenTexts.getValue ( meterLabelIndex ),
			super.prefix.toHtml () );

		super.prefix.configure ( "ID_DATAINFO" );
		super.section.add ( screenTexts.getValue ( statusLabelIndex ),
			super.prefix.toHtml () );

		super.form.add ( super.section.build () );
			
		super.form.add ( super.form.breakGet () );

		super.form.add ( deliveryMessageText );

		super.form.add ( super.form.breakGet () );

		super.button.set ( "Submit", "Cancel Report" );
		super.form.add ( 
			wfwButton.endOfFormButtonHeader.toString () ); 
		super.form.add ( super.button.build () );
		super.form.add ( 
			wfwButton.endOfFormButtonFooter.toString () ); 

		super.view.add ( super.form.build () );
		super.page.add ( super.view.build () );

		return super.page.build ();
	}

	private void noteDataUpdateRequest ()
	{
		String s = "getDataLiveUpdateData";
	}

	/**
	 * Renders the hidden data frame. It sets response headers, then emits script variables with
	 * the scheduler's completed flag, data type, meter and info. On any exception the error is
	 * logged and a fallback frame is returned with completed "false" and info "Initializing...".
	 */
	public String buildLiveUpdateData ()
	{
		StringBuffer buf = new StringBuffer ();

		noteDataUpdateRequest ();

		super.context.responseHeaders.setHtml ( 
			super.context.getServerVersion (), true, false );

		try
		{
			super.page.set ( super.context.getProductName (),
				super.context.getProductType () );
			super.page.builtBySet ( getClass (), className, "buildLiveUpdateData" );

			buf.append ( super.page.buildHiddenFrameHeader () );

			buf.append ( "\n" + 
				"<SCRIPT LANGUAGE=\"JavaScript1.2\">" + 
				"\n" );

			buf.append ( "var completed=\"" );
			// completed is emitted as the string "true" or "false" from the scheduler state at the
			// moment of the request.
			if ( !ProxyServer.scheduler.isCompleted() )
			{
				buf.append ( "false" );
			}
			else
			{
				buf.append ( "true" );
			}
				
			buf.append ( "\";" + "\n" );

			buf.append ( "var datatype='" +
				ProxyServer.scheduler.getDataType() + "';" + "\n" +
			"var datameter='" +
				ProxyServer.scheduler.getDataMeter() + "';" + "\n" +
			"var datainfo='" +
				ProxyServer.scheduler.getDataInfo() + "';" + "\n" );

			buf.append ( "</SCRIPT>" + "\n" );

			buf.append ( "<BODY BGCOLOR=white>" );
			buf.append ( "<CENTER><BR><BR><BR><BR><BR><BR>" );

			buf.append ( "This is a hidden \"data\" frame." );

			buf.append ( "</CENTER>" );
			buf.append ( "</BODY>" + "\n" );
			buf.append ( "</HTML>" + "\n" );
		}
		catch ( Exception e )
		{
			if ( logging.getInstance ().perrReady () )
				logging.getInstance ().perrStackTrace (
					className, "buildLiveUpdateData", e );

			// The partly built buffer is thrown away so the fallback frame is complete on its own.
			buf = new StringBuffer ();

			super.page.set ( super.context.getProductName (),
				super.context.getProductType () );
			super.page.builtBySet ( getClass (), className, 
				"buildLiveUpdateData" );

			buf.append ( super.page.buildHiddenFrameHeader () );

			buf.append ( "\n" + "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>" + "\n" +
			"var completed=\"" + "false\";" + "\n" +
			"var time=\"" + "&nbsp;\";" + "\n" +
			"var datatype=\"" + "&nbsp;\";" + "\n" +
			"var datameter=\"" + "&nbsp;\";" + "\n" +
			"var datainfo=\"" + "Initializing...\";" + "\n" +
			"</SCRIPT>" + "\n" + "<BODY BGCOLOR=white>" +
			"<CENTER><BR><BR><BR><BR><BR><BR>" +
			"This is a hidden \"data\" frame." +
			"</CENTER>" +
			"</BODY>" + "\n" + "</HTML>" + "\n" );
		}
		
		return buf.toString ();
	}

	/**
	 * The page is available only while the license does not disable reporting.
	 */
	@Override
	public boolean isEnabled ()
	{
		return ! WebApplication.config.licenseFeatures.isReportingDisabled ();
	}

	/**
	 * Returns false only when a job is currently running and is not canceled; with no running job,
	 * it reports true.
	 */
	public boolean isJobCancelled ()
	{
		String s = "isJobCancelled";
		boolean result = false;

		Job job = jobQueue.getInstance ().getCurrentRunningData ();

		if ( job != null )
		{
			if ( job.isCanceled () )
				result = true;
		}
		else
		{
			result = true;
		}

		return result;
	}
}
