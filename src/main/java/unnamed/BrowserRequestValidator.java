package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wc.browser.accounts.browserReportDetailsData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

public class BrowserRequestValidator {

	private static final String loggerName = "browserRequestValidator";

	/**
	 * Every path ends in a BrowserValidationException, so callers always receive one: code -1
	 * means the request passed, 7 means the other email address did not contain exactly one "@".
	 */
	public static void validateAdditionalData2(WebApplication t) throws BrowserReportsException{
		
		/*
		 * Parse each of the sections for certain values.
		 */
		if (t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateGenerationFlag)||
			t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateDeliveryFlag)||
			t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateScheduleFlag)){
			
			// With any negation flag set, the selected groups are cleared and not recomputed, so a
			// negated request carries no group selection forward.
			t.cgiParser.resetSelectedGroups();
			
		} else {
		
			t.cgiParser.setSelectedGroupsAndIdsArray(t);
		}
		
		/*
		 * If an other delivery address was given and the email address
		 * parameter is still empty, copy the address into it.
		 */
		String email = t.cgiParser.getParameter("otherdelivery");
		// "EMPTY" is the parser's marker for an absent parameter; a real other delivery value is
		// only copied when no email parameter was already present, so an explicit email always
		// wins.
		if (!email.equals("EMPTY")){
		
			String oldEmail = t.cgiParser.getOtherEmail();
			if (oldEmail.equals("EMPTY")){
			
				if (logging.getInstance().pminReady()){
					
					logging.getInstance().pmin(
							loggerName,
							"validateAdditionalData()",
							"Updating email address cgi parameter to ("
								+email+"). RD ("
								+t.cgiParser.getReportDelivery()+")");
					
				}
				t.cgiParser.setParameter(t.cgiParser.getOtherEmailParameter(),email);
				
				if (logging.getInstance().pminReady()){
					
					logging.getInstance().pmin(
							loggerName,
							"validateAdditionalData()",
							"Email address is now ("
								+t.cgiParser.getOtherEmail()
								+ "). RD ("
								+t.cgiParser.getReportDelivery()+")");
					
				}
			}
		}
		
		/*
		 * Validate email address if we are sending the report to email.
		 */
		if (t.cgiParser.getReportDeliveryValue().equals(ReportOptions.getEmailUsersLabel())){
		
			// Exactly one "@" is required; "a@b@c" and an address without "@" both fail with code
			// 7 and carry the offending address.
			if (StringUtil.numberOfOccurrances(
					"@",
					 t.cgiParser.getOtherEmail())!=1){
			
				Object[] exceptionArgs = new Object[] {
						t.cgiParser.getOtherEmail()};
			
				throw new BrowserReportsException
					(BrowserReportsException.ERR_INVALID_EMAIL,exceptionArgs);
			}
		}
		
		/*
		 * We're done, everything is good, we can send it!
		 */
		throw new BrowserReportsException(BrowserReportsException.NONE,new Object[]{});
	}
	
	/**
	 * Also ends only by throwing: the checks run in a fixed order and the first failing one
	 * decides the code, so reordering changes which error a user sees when several apply. Code -1
	 * means continue.
	 */
	public static void validateRequest(WebApplication t) throws BrowserReportsException
		{

		/*
		 * LOCAL BOOLEANS
		 * Two local booleans decide some of the BrowserValidationExceptions
		 * thrown below.
		 */
		boolean badUpgrade          = false;
		boolean reportNegated       = false;
		
		/*
		 * Check for most recent license code with an evaluation copy.
		 */
		if ( t.cgiParser.isFlagValue (
				3,
				t.cgiParser.getUpgradeValue())){
		
			badUpgrade = true;
		}
		
		/*
		 * See if one of the negations is set.
		 */
		if ( (t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateGenerationFlag))||
			 (t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateDeliveryFlag))||
			 (t.cgiParser.matchesAnyFlag(WebMenuBuilder.negateScheduleFlag))){
			reportNegated = true;
		}
		
		
		// Only entries 0 (main) and 3 (setup) of the status list are read; the list must hold at
		// least four entries or get(3) throws.
		ArrayList<Integer> status = t.config.collectStatus();
		int mainStatus = status.get(0).intValue();
		int setupStatus = status.get(3).intValue();
		
		/*
		 * A failed setup status is reported with the configuration's error
		 * detail.
		 */
		if (setupStatus==3){
		
			// A setup status of 3 is checked before the upgrade and main status, so a failed setup
			// is reported first with the configuration's error detail.
			Object[] args = new Object[]{cfsCfgMaster.errorDetail};
		
			throw new BrowserReportsException (BrowserReportsException.ERR_LIST, args);
		}
		
		/*
		 * An evaluation upgrade exists.
		 */
		if (badUpgrade){
		
			// An evaluation upgrade returns the success code early, skipping every later check
			// including the log and category checks.
			throw new BrowserReportsException (-1, new Object[]{});
		}
		
		/*
		 * A failed main status is reported with the configuration's error
		 * detail.
		 */
		if (mainStatus==3){
		
			Object[] args = new Object[]{cfsCfgMaster.errorDetail};
		
			throw new BrowserReportsException (BrowserReportsException.ERR_SERVER, args);
		}
		
		/*
		 * A negation is set on the Report Generation page.
		 */
		if (reportNegated){
		
			// Groups are cleared before the early return so no stale selection survives a negated
			// report.
			t.cgiParser.resetSelectedGroups();
			throw new BrowserReportsException (BrowserReportsException.NONE, new Object[]{});
		}

		/*
		 * No logs.
		 */
		if (    !t.cgiParser.isFlagValue  (
						2, "Schedule" ) &&
				!t.config.isImportingData()) {
		
			// Only non-scheduled requests without data import need existing logs; scheduled
			// requests skip this check because logs may arrive before they run.
			if ((!cfsCfgMaster.xmgr.anyLogs())){

				throw new BrowserReportsException (
						BrowserReportsException.ERR_NODATA_LOG, new Object[]{});
			}
		}
		
		/*
		 * Import data check.
		 */
		if (   !t.cgiParser.isFlagValue  (
						2, "Schedule" ) &&
				t.config.isImportingData()) {
		
			if ( !cfsCfgMaster.xmgr.anyImportData() ) {
			
				throw new BrowserReportsException(BrowserReportsException.ERR_NODATA_XML, new Object[]{});
			}
		}
		
		/*
		 * Check the start and stop times of a custom timeframe.
		 */
		if (t.cgiParser.getFrequencyValue().equals(
				"customtimeframe")){
			
			// The stop time must be strictly later than the start time; equal times also fail with
			// code 1.
			if (!DateUtil.isLaterThan(
						t.cgiParser.getTimeframe(t.cgiParser.getStartTimeKey()), 
						t.cgiParser.getTimeframe(t.cgiParser.getStopTimeKey()))){
				
				throw new BrowserReportsException(BrowserReportsException.ERR_TIMEFRAME, new Object[]{});
			}
		}

		/*
		 * Check that a category list was given.
		 */
		if ((t.cgiParser.matchesAnyFlag(WebMenuBuilder.oldCategoriesFlag)||
				t.cgiParser.matchesAnyFlag(WebMenuBuilder.defaultCategoriesFlag))&&
			(t.cgiParser.getCategoriesValue().equals("EMPTY"))){

			throw new BrowserReportsException(BrowserReportsException.ERR_NOCAT, new Object[]{});
		}

		/*
		 * Store the selected groups and ids.
		 */
		t.cgiParser.setSelectedGroupsAndIdsArray(t);
		
		/*
		 * Check to see if we have given a category and domain group.
		 */
		if (t.cgiParser.matchesAnyFlag(WebMenuBuilder.categoryGroupFlag)||
			t.cgiParser.matchesAnyFlag(WebMenuBuilder.domainGroupFlag)){
			
			//The enterprise group may not be selected here.
			if (t.cgiParser.selectedGroups.contains(ListMatcher.getEnterpriseIdText())){
				Object[] args = new Object[] {
						ListMatcher.getEnterpriseName()};
				throw new BrowserReportsException (BrowserReportsException.ERR_ENTERPRISE_USER_AUDIT,args);
			}

		}
		
		/*
		 * Verify that we have some valid groups.
		 */
		if (!t.cgiParser.invalidGroups.isEmpty()){
		
			Object[] args = new Object[] {
					t.cgiParser.invalidGroups};
			
			// Any invalid group rejects the whole request and the list of them is passed as the
			// message argument.
			throw new BrowserReportsException (BrowserReportsException.ERR_NONEXISTING_GROUPS,args);
		}
		
		/*
		 * Verify that we don't have any denied entries.
		 */
		if ((t.threadData.getSession().getAccount().isOperator())&&
			(!t.cgiParser.deniedEntries.isEmpty())){
				
			Object[] args = new Object[] {
					t.cgiParser.deniedEntries};
			
			throw new BrowserReportsException (BrowserReportsException.ERR_INVALID_GAI,args);
		}

		/*
		 * Verify that we have at least one URL if parcing URL's
		 */
		if (t.cgiParser.matchesAnyFlag(WebMenuBuilder.urlListFlag)){
			
			String urlString = t.cgiParser.getParameter(
					"selectedurls");
			Set<String> urls = new HashSet<String>();
			
			// The placeholder text of the input box counts the same as no input, so submitting the
			// untouched form yields no URLs.
			if ((!urlString.equals("EMPTY"))&&
				(!urlString.equals(
						"Please enter Web site(s) here. Simply enter the domain, such as www.sample.example."))){
			
				urls = StringUtil.getTokenHashSet(urlString,",\r\n");
				
				Iterator<String> cleanUp = urls.iterator();
				// Tokens are split on commas and line breaks; blank or whitespace-only tokens,
				// such as those from "a,,b" or a trailing newline, are dropped before the empty
				// test.
				while (cleanUp.hasNext()){
					
					if (cleanUp.next().trim().equals(
								"")){
						
						cleanUp.remove();
					}
				}
			}
			
			
			if (urls.isEmpty()){
				
				throw new BrowserReportsException(BrowserReportsException.ERR_NO_WEBSITE, new Object[]{});
			}
		}
		
		/*
		 * Throw normal exception, ok to continue.
		 */
		throw new BrowserReportsException(BrowserReportsException.NONE, new Object[]{});
	}
	

	/**
	 * Builds the report details for this request. rd is the per-request copy; crd is the session's
	 * stored details and only receives values the user actually supplied, so defaults do not
	 * overwrite saved preferences.
	 */
	public static browserReportDetailsData parseRequest(WebApplication t){

		/*
		 * CREATE REPORT DETAILS DATA BJECT
		 * Create a blank browser report details data.
		 */
		browserReportDetailsData rd = new browserReportDetailsData();
		
		// The evaluation upgrade path ignores request input and returns a fixed report over a set
		// custom timeframe; nothing is written back to the session.
		if ( t.cgiParser.isFlagValue(
				3,
				t.cgiParser.getUpgradeValue())){
		
			/*
			 * Report Delivery set to log tag.
			 */
			rd.reportDeliverySet (ReportOptions.getLogTag());
			
			/*
			 * Report Type.
			 */
			rd.reportTypeSet (CategoryConstants.getReadOnlyMode());
			
			/*
			 * Sort by option button.
			 */
			rd.idTypeSet (0);
			
			/*
			 * Anonymous users.
			 */
			rd.anonymousIdsSet(false);
			
			/*
			 * Hits to list.
			 */
			rd.hitsSet ("0");
			
			/*
			 * Thresholding type option.
			 */
			rd.thresholdingSet (CategoryConstants.getDisableLabel());
			
			/*
			 * Set the logfile configuration.
			 */
			rd.logfileConfigurationSet ("all");
			
			/*
			 * Take care of the category list.
			 */
			rd.categoriesSet(new HashSet<String>());
			
			/*
			 * Report Period and Schedule (this controls the time frame values,
			 * not any schedule functions).
			 */
			rd.frequencySet ("customtimeframe");
			
			rd.startTimeSet(DateUtil.parseColonTimestamp("12:Jan:2010:00:00:00:AM"));
			rd.stopTimeSet (DateUtil.parseColonTimestamp("14:Jan:2010:11:00:00:PM"));

			/*
			 * Other email field.
			 */
			rd.otherEmailSet (t.threadData.getSession(
					).getAccount().emailAddressGet());
			
			rd.otherDirSet (t.config.getSaveReportDirectory());

			
		} else {

			/*
			 * Load an additional browser report details instance. This will
			 * contain any changes we make to the client specified
			 * rd. Any changes will also be changed in this object (some
			 * of the elements we change by default every time a report
			 * is built).
			 */
			browserReportDetailsData crd = t.threadData.getSession(
					).getReportDetails();
			
			/*
			 * Manual requests set the report delivery, all others the
			 * scheduled report delivery.
			 */
			if (t.cgiParser.getL2Value().equalsIgnoreCase(
					"manual")){
				
				rd.reportDeliverySet (t.cgiParser.getReportDeliveryValue());
				crd.reportDeliverySet (t.cgiParser.getReportDeliveryValue());
			
			} else {
			
				rd.scheduleReportDeliverySet (t.cgiParser.getReportDeliveryValue());
				crd.scheduleReportDeliverySet (t.cgiParser.getReportDeliveryValue());
			}
			
			/*
			 * Report Type.
			 */
			if ( (t.cgiParser.getReportTypeValue()).equals(
					"EMPTY")){
				
				rd.reportTypeSet (CategoryConstants.getReadOnlyMode());
			
			} else {
			
				rd.reportTypeSet ( t.cgiParser.getReportTypeValue());
				crd.reportTypeSet ( t.cgiParser.getReportTypeValue());
			}
			
			/*
			 * Sort by option button.
			 */
			int sortStatus = DateFormatter2.parseInt(-1,t.cgiParser.getSortBy());
			
			// A sort value that does not parse gives -1 and is skipped, keeping the previous id
			// type.
			if (sortStatus>=0){
				rd.idTypeSet (sortStatus);
				crd.idTypeSet (sortStatus);
			}
			
			/*
			 * Anonymous users.
			 */
			if (t.cgiParser.getAnonymousIds().equals(
					"EMPTY")){
				rd.anonymousIdsSet(false);
			} else {
				rd.anonymousIdsSet(true);
			}
			// Unlike the other fields, the anonymous setting is always saved, so an unchecked box
			// clears a saved true.
			crd.anonymousIdsSet(rd.isAnonymousIds());
			
			/*
			 * Hits to list.
			 */
			if ( t.cgiParser.getHits(
					).equals("EMPTY")){
				
				rd.hitsSet ("0");
			
			} else {
			
				rd.hitsSet (t.cgiParser.getHits());
				crd.hitsSet (t.cgiParser.getHits());
			}
			
			/*
			 * Thresholding type option.
			 */
			if ( t.cgiParser.getThresholding(
					).equals("EMPTY")){
				
				rd.thresholdingSet (CategoryConstants.getDisableLabel());
			
			} else {
			
				rd.thresholdingSet (t.cgiParser.getThresholding());
				crd.thresholdingSet (t.cgiParser.getThresholding());
			}
			
			/*
			 * Logfile Configuration.
			 */
			if ( t.cgiParser.getLogfileConfiguration().equals("EMPTY")){
				
				rd.logfileConfigurationSet ("all");
			
			} else {
			
				rd.logfileConfigurationSet (t.cgiParser.getLogfileConfiguration());
				
				crd.logfileConfigurationSet (t.cgiParser.getLogfileConfiguration());
			}
			
			/*
			 * Check for an empty category list.
			 */
			if (!(t.cgiParser.getCategoriesValue()).equals("EMPTY")){

				rd.categoriesSet (StringUtil.getTokenHashSet (
						t.cgiParser.getCategoriesValue(),
						"\n"));
				
				/*
				 * If we pull the categories from old, they've not edited new.
				 * Change new to be the same as old.
				 */
				if ((t.cgiParser.matchesAnyFlag(WebMenuBuilder.defaultCategoriesFlag))||
					(t.cgiParser.matchesAnyFlag(WebMenuBuilder.oldCategoriesFlag))){
				
					crd.categoriesSet(rd.categoriesGet());
				}
                
				if (logging.getInstance().pdebugReady()){
					logging.getInstance().pdebug(
							loggerName,
							"parseRequest",
							"OLD Categories ("+
							rd.categoriesGet()+").");
				}
                
			} else {
				
				rd.categoriesClear();
			}
			
			/*
			 * Report Period and Schedule (this controls the time frame values,
			 * not any schedule functions).
			 */
			if (!(t.cgiParser.getFrequencyValue()).equals("EMPTY")){

				rd.frequencySet (t.cgiParser.getFrequencyValue());
				crd.frequencySet (t.cgiParser.getFrequencyValue());
			}
			
			/*
			 * Hour and minute of the day.
			 */
			if (!(t.cgiParser.getHourValue()).equals("EMPTY")){
			
				// Hour and half of the day are stored together separated by a space, e.g. hour
				// "9" and "P.M." give "9 P.M."; the half is read even when it may be "EMPTY".
				rd.hourSet (t.cgiParser.getHourValue()+" "+
							t.cgiParser.getMinute());
				crd.hourSet (rd.hourGet());
			}
			
			/*
			 * Day of the week.
			 */
			if (!(t.cgiParser.getDayOfWeekValue()).equals("EMPTY")){
			
				rd.dayOfWeekSet (t.cgiParser.getDayOfWeekValue());
				crd.dayOfWeekSet (t.cgiParser.getDayOfWeekValue());
			}
			
			/*
			 * Date of the Month.
			 */
			if (!(t.cgiParser.getDayOfMonth()).equals("EMPTY")){
			
				rd.dayOfMonthSet (t.cgiParser.getDayOfMonth());
				crd.dayOfMonthSet (t.cgiParser.getDayOfMonth());
			}
			
			/*
			 * Get custom time frame start and stop dates.
			 */
			if (crd.frequencyGet(
					).equals("customtimeframe")){

				rd.startTimeSet(t.cgiParser.getTimeframeMillis(
						t.cgiParser.getStartTimeKey()));
				crd.startTimeSet(t.cgiParser.getTimeframeMillis(
						t.cgiParser.getStartTimeKey()));
				rd.stopTimeSet(t.cgiParser.getTimeframeMillis(
						t.cgiParser.getStopTimeKey()));
				crd.stopTimeSet(t.cgiParser.getTimeframeMillis(
						t.cgiParser.getStopTimeKey()));
			}
			
			/*
			 * Set the timeframe filter name from the account's stored report
			 * details.
			 */
			rd.timeframeFilterNameSet (
					t.threadData.getSession(
							).getAccount(
									).reportDetailsGet(
											).timeframeFilterNameGet());
			crd.timeframeFilterNameSet (
					t.threadData.getSession(
							).getAccount(
									).reportDetailsGet(
											).timeframeFilterNameGet());
			
			/*
			 * Other email address.
			 */
			if (t.cgiParser.getReportDeliveryValue().equals(
					ReportOptions.getEmailUsersLabel())){
				
				rd.otherEmailSet (t.cgiParser.getOtherEmail());
				crd.otherEmailSet (t.cgiParser.getOtherEmail());
			} else {

				rd.otherEmailSet(
						t.threadData.getSession(
								).getAccount(
										).emailAddressGet());		
			}

			/*
			 * Other directory.
			 */
			if (t.cgiParser.getReportDeliveryValue().equals(
					ReportOptions.getSaveGroupsLabel())&&
				(!t.cgiParser.getOtherDirectory(
						).equals("EMPTY"))){
				
				rd.otherDirSet (t.cgiParser.getOtherDirectory());
				crd.otherDirSet (t.cgiParser.getOtherDirectory());
			
			} else {
				
				rd.otherDirSet (t.config.getSaveReportDirectory());
			}
			
			/*
			 * Set the selected groups.
			 */
			if (!t.cgiParser.selectedGroups.isEmpty()){
				rd.groupsSet (t.cgiParser.selectedGroups);
				crd.groupsSet (t.cgiParser.selectedGroups);
			} else {
				rd.groupsSet("");
				crd.groupsSet("");
			}
			
			/*
			 * Set the selected ids.
			 */
			if (!t.cgiParser.selectedIds.isEmpty()){
				rd.idsSet (t.cgiParser.selectedIds);
				crd.idsSet (t.cgiParser.selectedIds);
			} else {
				rd.idsSet("");
				crd.idsSet("");
			}

			/*
			 * Auto URL Details Reports, honor user input.
			 */
			if (!t.cgiParser.getUrlDetails(
					).equals("EMPTY")){

				rd.urlDetailsSet(t.cgiParser.getUrlDetails());
				crd.urlDetailsSet(t.cgiParser.getUrlDetails());
				
			} else {
				
				rd.urlDetailsSet("1");
				crd.urlDetailsSet("1");
			}
			
			/*
			 * If we have some URLs, the category list is rebuilt from them.
			 */
			String urls = t.cgiParser.getParameter(
					"selectedurls");
			
			// A URL list overrides any category selection: both category lists are emptied and
			// rebuilt from entries that name known categories.
			if (!urls.equals("EMPTY")){
				
				rd.urlsSet(urls);
				crd.urlsSet(urls);
				
				/*
				 * Clear out category list.
				 */
				rd.categoriesClear();
				crd.categoriesClear();
				
				/*
				 * Every selected entry that names a known, non-system
				 * category is added to the category list.
				 */
				Iterator<String> catIt = rd.urlsGet().iterator();
				while (catIt.hasNext()){
					
					Category cat = listhackInterface.getInstance(
							).getCategoryByName(catIt.next());
					
					// Unknown names and system categories are skipped, so a URL list with no
					// matching names leaves the category list empty.
					if ((cat != null)&&
						 (!cat.isSystemCategory())){

						rd.categoriesAdd(cat.getName());
					}
				}
				
				/*
				 * Save the new BRDD.
				 */
				crd.categoriesSet(rd.categoriesGet());
			}
			
			/*
			 * Copy the changes into the account's report details.
			 */
			t.threadData.getSession(
					).getAccount(
							).reportDetailsCopy(crd);
			
			AccountManager.getInstance().saveAccounts();
		}
			
		if (logging.getInstance().pmedReady()){
			
			logging.getInstance().pmed(
					loggerName,
					"parseRequest",
					"BROWSER REPORT DETAILS DATA ("
					+rd.toString()+")");
		}
		
		return rd;
	}
	

}
