/*
 * Builds the top users report as one string. supportMessage stores the group, ID selection and
 * category, rebuilds group data and policies, then calls fillBuffers once to fill the header,
 * per-category, top users, appendix and footer buffers before joining them in a fixed order.
 * fillBuffers walks every category index and routes each category's output to a buffer by
 * classification rank, then builds four tables (visits, hits, abuse, bytes); each table first
 * loads its rows into row arrays and element lists inherited from ReportBuilder, then renders
 * them. The static useHits flag is set by each section before it loads rows, and tells
 * addUngroupedIds and addRowCount whether totals print as counts or as percent-formatted averages.
 * The abuse table and its contents entry appear only when the job request's ar() is true.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Iterator;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

public class TopUsersReport extends ReportBuilder
{
/**
 * Serves as the tag on every log message in this class and as the value getReportTag returns.
 */
private static String reportId = "rbTopUsers";
/**
 * Static, so every instance of this class shares it; true makes addUngroupedIds and addRowCount
 * print count-formatted totals, false makes them print percent-formatted averages.
 */
private static boolean useHits = false;


//------------------------------------------------------------------------------------------
public TopUsersReport(ReportContext context, cfsCfgMaster config)
{
    // Constructor initializes the critical members
    this.reportContext = context;
    // Context and config are assigned before buildReport is called, and hasSampleData is cleared
    // only after buildReport returns.
    this.config = config;

    summaryA = new ObjectHashMap();
    summaryB = new ObjectHashMap();
    idsWithVisits = 0;
    reportContext.errorCount = 25;

    buildReport();
    hasSampleData = false;
}//end of constructor



//-----------------------------------------------------------------------------------------
@Override
public String supportMessage( String groupId,
							  String idSelectionId,
						 	  String catId,
                              PolicyKey serverPoliciesPK )
{
String functionName = "createReport";
String reportText = "";
StringBuffer reportOut = new StringBuffer();


	// --------------------------------------------------
	// Log the report being created
	//
	if(logging.getInstance().pminReady())
	{
		logging.getInstance().pmin(reportId, functionName, "Creating \"" 
			+ utilReportTypes.toString(reportContext.getJobRequest().ac()) 
			+ "\" Report for group \"" + groupId + "\" / \""+idSelectionId+"\"");
	}

 	// -----------------------------------------------------------	
	// Store the request parameters and load the group data
	//
	this.groupId=groupId;
	// The display name, not the raw group ID, is what the log lines below print.
	this.groupName=ListMatcher.getDisplayNameInGroup(groupId);
	this.idSelectionId=idSelectionId;
	this.categoryId=catId;

	// State is reset before group data is rebuilt. currentGroupData and allIdData must both be set
	// before fillBuffers runs, because loadHitsTopIds reads them.
	resetState();
 	currentGroupData = buildSerialInfo(this.groupId, this.idSelectionId);
	allIdData = fillRequestParameters( this.groupId, this.idSelectionId);

	// Policies are loaded ahead of fillBuffers, which builds every section of the report.
	loadPolicies(serverPoliciesPK);

	// fillBuffers returns false only when checkNoData reports no data; the report is then just the
	// header, group and error text plus the no-data message and footer.
	if(!fillBuffers())
	{
		reportContext.endTime = DateUtil.nowMillis();
		// Elapsed time is fixed before buildHeaderSection runs. The header is inserted at offset 0
		// so it comes before the group, license and error text that fillBuffers already appended.
		reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime );

		groupBuffer.insert( 0, buildHeaderSection() );
		reportOut.append( groupBuffer.toString() );

   		reportOut.append(noDataBuffer.toString());
	}
	else
	{
   		reportContext.endTime = DateUtil.nowMillis();

		reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime );
		groupBuffer.insert( 0, buildHeaderSection() );
		reportOut.append( groupBuffer.toString() );

		// Order of a report with data: header and group text, contents, highlights, the top users
		// tables, then the appendix.
		reportOut.append( buildTableOfContents() );
		reportOut.append( buildHighlights() );

		//------------------------------------
		// Append the top users sections
		reportOut.append(topUsersBuffer.toString());

		// -----------------------------------
		// Append the appendix
		reportOut.append(appendixBuffer.toString());
	}
	
	// ----------------------------------
	// Append the generic footer and send 
	// the final report back as a string
	reportOut.append( footerBuffer.toString() );

	return reportOut.toString();
}//end of createReport


//------------------------------------------------------------------------
@Override
public String buildTableOfContents()
{
	StringBuffer out = new StringBuffer();

	// Updates timing and moves the progress display on by 3 percent before the contents are built.
	reportWriter.updateTiming(reportContext);
	reportWriter.formatStatus(17);
	reportWriter.setPercent(reportWriter.getPercent() + 3);

	//---------------------------------------------------------
	// Table of Contents related labels and patterns to pass in
	//
	if( reportContext.getJobRequest().n().isSectionDisplayed("toc") )
	{
		// Each template defaults to an ERROR marker that names its missing property, so a missing
		// key shows up in the output instead of failing.
		String tocHeader =
				utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
		String tocBuilderLink =
				utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
		String tocTableTemplate =
				utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
		String tocFooter =
				utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

		// One argument array is reused throughout: slots 0 to 2 hold the header label, link label
		// and prompt, and slots 3 and 4 are overwritten for each entry before it is formatted with
		// the data template.
		Object[] args = new Object[5];
		//--------------------------------------------
		// Beginning of Table(always do this section)
		// 
		resetRows();
		args[0] = utilProperties.getPropValue("propsReportLabels", "toc.header", "ERROR");
		args[1] = utilProperties.getPropValue("propsReportLabels", "toc.label"	, "ERROR");
		out.append(utilProperties.format(tocHeader,args));
	
		args[2] = "Please Select";
		out.append(utilProperties.format(tocBuilderLink,args));

		args[3] = "Top User's " + ReportStrings.visitsLabel;
		args[4] = "Top User's " + ReportStrings.visitsLabel;
		// Entries are listed without checking isSectionDisplayed or whether the section later
		// finds any rows.
		out.append(utilProperties.format(tocTableTemplate, args));

		args[3] = "Top User's " + ReportStrings.hitsLabel;
		args[4] = "Top User's " + ReportStrings.hitsLabel;
		out.append(utilProperties.format(tocTableTemplate, args));

		// The abuse entry is listed only under the same ar() condition that lets buildAbuseSection
		// render its table.
		if(reportContext.getJobRequest().ar())
		{
			args[3] = "Top User's " + ReportStrings.abuseLabel;
			args[4] = "Top User's " + ReportStrings.abuseLabel;
			out.append(utilProperties.format(tocTableTemplate, args));
		}

		args[3] = ReportStrings.topUsersBytesReadLabel;
		args[4] = ReportStrings.topUsersBytesReadLabel;
		out.append(utilProperties.format(tocTableTemplate, args));

		args[3] = ReportBuilder.reportVersionLabel;
		args[4] = ReportBuilder.reportVersionLabel;
		out.append(utilProperties.format(tocTableTemplate, args));
	
		//-----------------------------------------------
		// This is just text that goes in the footer
		// and it does not depend on database content.
		out.append(tocFooter);
	}

	return out.toString();
}//end of buildTableOfContent



//---------------------------------------------------------------------------
// This is the one time method to get all the calculations and data in for 
// the entire report.
//---------------------------------------------------------------------------
@Override
public boolean  fillBuffers()
{
String functionName ="getBuffersOfInformation";
boolean status = true;

	// ----------------------------------------------
	// Reset the footnote, buffers and summary tables.
	//
	setFootnote();
	// Footnote, buffers and summary tables are reset before anything is appended below.
	resetBuffers();
	resetSummaryTables();	

	// --------------------------------------------------------
	// Log the current group, ID and category
	//
	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, functionName, "current:Group,ID,Category(" 
		+this.groupName+","+this.idSelectionId+","+this.categoryId+")..." );

	// -------------------------------------------------------------
	// Header part of the report
	//
	groupBuffer.append(getGroupDataObject(reportContext.getJobRequest().ac()));
	groupBuffer.append(buildCustomerText());
	groupBuffer.append(buildLicenseNotice(config.dirtyFlag));
	groupBuffer.append(headerText);

	// --------------------------------------
	// Error Section of the report 
	groupBuffer.append(getErrorSection());

	// With no data, the category and top users sections are skipped and status becomes false, but
	// the footer is still appended and flushTotals still runs.
	if(checkNoData())
	{
		status = false;
		if(logging.getInstance().pminReady())
		logging.getInstance().pmin(reportId, functionName, "no data for the group("+groupName+")");
	}
	else
	{
		reportWriter.setStep(13);
		reportWriter.formatStatus(15);
		reportWriter.setPercent(0);

		// Count mode is the default until buildBytesSection switches to averages.
		useHits = true;
	
		int        other = -1;
		int        category = -1;
		Object[]   args = new Object[3];

		// ------------------------------------------------------
		// Load the global strings.
		ReportStrings.loadGlobalStrings();
		ReportStrings.setPropsLoaded(false);

		int rank = 0;

		// ---------------------------------------------------------------
		// Buffer the information per each category, by its classification.
		//
		other = listhackInterface.getInstance().getOtherIndex();

		// The other index is fetched first so the loop can skip that category and append it after
		// all the rest, which leaves it last in whichever buffer receives it.
		Iterator iter = listhackInterface.getInstance().getCategoryIndexes().iterator();

		while (iter.hasNext())
		{
			category = ((Integer) iter.next()).intValue();

			if (category != other)
			{
				// Each category's classification index chooses the buffer its output goes to.
				rank = ClassifierRegistry.lookup(category).classificationIndexGet();

				// When getAutoLogfileSyncTime() is false, every category goes to the neutral
				// buffer under the neutral index whatever its own rank. When it is true, a rank
				// that matches none of the three indexes adds nothing.
				if(!config.licenseFeatures.getAutoLogfileSyncTime())
					neutralBuffer.append(dumpInfoPerCategory(CategoryConstants.neutralIndex, category));
				else
				{
					if(rank == CategoryConstants.acceptableIndex)
						acceptableBuffer.append(dumpInfoPerCategory(rank, category));
					else if(rank == CategoryConstants.notAcceptableIndex)
						unacceptableBuffer.append(dumpInfoPerCategory(rank, category));
					else if(rank == CategoryConstants.neutralIndex)
						neutralBuffer.append(dumpInfoPerCategory(rank, category));
				}
			}		
		}

		// -------------------------------------------------------------------
		// The "Others" category is skipped in the loop above and added last.
		//
		category = listhackInterface.getInstance().getOtherIndex();

		// Same routing as inside the loop, applied to the other category that the loop skipped.
		rank = ClassifierRegistry.lookup(category).classificationIndexGet();

		if(!config.licenseFeatures.getAutoLogfileSyncTime())
			neutralBuffer.append(dumpInfoPerCategory(CategoryConstants.neutralIndex, category));
		else
		{
			if(rank == CategoryConstants.acceptableIndex)
				acceptableBuffer.append(dumpInfoPerCategory(rank, category));
			else if(rank == CategoryConstants.notAcceptableIndex)
				unacceptableBuffer.append(dumpInfoPerCategory(rank, category));
			else if(rank == CategoryConstants.neutralIndex)
				neutralBuffer.append(dumpInfoPerCategory(rank, category));
		}


		ReportStrings.setPropsLoaded(false);
		// The four tables are built in this fixed order. Each one sets useHits itself before
		// loading its rows, except that buildAbuseSection sets it only when ar() is true.
		topUsersBuffer.append(buildVisitsSection());
		topUsersBuffer.append(buildHitsSection());
		topUsersBuffer.append(buildAbuseSection());
		topUsersBuffer.append(buildBytesSection());

		appendixBuffer.append(buildAppendix());
	}

	// The footer and the totals flush run whether or not data was found.
	footerBuffer.append(ReportStrings.createFooter());
	flushTotals();

return status;
}//end of getBuffersOfInformation


//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public String buildVisitsSection()
{
	StringBuffer buff = new StringBuffer();

	reportWriter.updateTiming(reportContext);
	reportWriter.formatStatus(20);
	// Updates timing and moves progress on by 3 percent before the visits table.
	reportWriter.setPercent(reportWriter.getPercent() + 3);

	useHits = true;
	// Short-circuit: loadActivityTopIds runs only when the section is displayed, so a hidden
	// section loads no rows and returns an empty string. This section passes kind 1; the bytes
	// section passes 2 and the abuse section passes 3.
	if(reportContext.getJobRequest().n().isSectionDisplayed("topUserActivityVisits")&&loadActivityTopIds(1, false))
	{
		ReportStrings.setPropsLoaded(false);
		// The table reads the element names, counts, doubles, percentages, colors, formatters and
		// links that the load call just filled.
		buff.append(ReportStrings.buildPercentageTableWithNames(
			false,
			config.licenseFeatures.getAutoLogfileSyncTime(),
			"rbHighLevel",
			ReportStrings.infoLabel,
			ReportStrings.infoLabel,
			true,
			false,
			false,
			true,
			true,
			"Top User's " + ReportStrings.visitsLabel,
			6,
			elementNames, 
			counts, 
			countsSecondary, 
			countsTertiary,
			doubles, 
			doublesSecondary, 
			doublesTertiary, 
			config.getDisplaySettings(), 
			percentages, 
			colors,
			formatters,
			true,
			99999,
			footnote,
			ReportStrings.tableNoteLabel,
			interactiveLinks,
            null));

		ReportStrings.setPropsLoaded(false);
	}
return buff.toString();
}//end of buildVisitsSection


//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public String buildHitsSection()
{
	StringBuffer buff = new StringBuffer();
	// Hits totals are counts, so the flag is set before loadHitsTopIds adds its total row.
	useHits = true;
	// Unlike the other sections, this one loads its rows through loadHitsTopIds in this class
	// rather than through loadActivityTopIds.
	if(reportContext.getJobRequest().n().isSectionDisplayed("topUserActivityHits")&&loadHitsTopIds())
	{
		ReportStrings.setPropsLoaded(false);
		// Differs from the visits table only in the title and in three of the boolean flags.
		buff.append(ReportStrings.buildPercentageTableWithNames(
				false,
				config.licenseFeatures.getAutoLogfileSyncTime(),
				"rbHighLevel",
				ReportStrings.infoLabel,
				ReportStrings.infoLabel,
				true,
				true,
				true,
				false,
				true,
				"Top User's " + ReportStrings.hitsLabel,
				6,
				elementNames, 
				counts, 
				countsSecondary, 
				countsTertiary,
				doubles, 
				doublesSecondary, 
				doublesTertiary, 
				config.getDisplaySettings(), 
				percentages, 
				colors,
				formatters,
				true,
				99999,
				footnote,
				ReportStrings.tableNoteLabel,
				interactiveLinks,
                null));

		ReportStrings.setPropsLoaded(false);
	}

return buff.toString();
}//end of buildHitsSection


//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public String buildAbuseSection()
{
	StringBuffer buff = new StringBuffer();

	if(reportContext.getJobRequest().n().isSectionDisplayed("topUserActivityAbuse"))
	{
		// Both conditions must hold, section displayed and ar() true; otherwise an empty string is
		// returned and no rows are loaded.
		if(reportContext.getJobRequest().ar())
		{
			useHits = true;
			if(loadActivityTopIds(3, reportContext.getJobRequest().ar()))
			{
				ReportStrings.setPropsLoaded(false);
				// The first flag passes ar(), which is always true at this point.
				buff.append(ReportStrings.buildPercentageTableWithNames(
						reportContext.getJobRequest().ar(), //abuse section only shows if true!
						config.licenseFeatures.getAutoLogfileSyncTime(),
						"rbHighLevel",
						ReportStrings.infoLabel,
						ReportStrings.infoLabel,
						true,
						false,
						false,
						true,
						true,
						"Top User's " + ReportStrings.abuseLabel,
						6,
						elementNames, 
						counts, 
						countsSecondary, 
						countsTertiary,
						doubles, 
						doublesSecondary, 
						doublesTertiary, 
						config.getDisplaySettings(), 
						percentages, 
						colors,
						formatters,
						true,
						99999,
						footnote,
						ReportStrings.tableNoteLabel,
                        interactiveLinks,
                        null));

				ReportStrings.setPropsLoaded(false);
			}
		}
	}
return buff.toString();
}//end of buildAbuseSection


//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public String buildBytesSection()
{
	StringBuffer buff = new StringBuffer();

	// Cleared before loading, so totals use the percent-formatted averages instead of counts.
	useHits = false;

	if(reportContext.getJobRequest().n().isSectionDisplayed("topUserActivityBytes") &&loadActivityTopIds(2, false))
	{
		ReportStrings.setPropsLoaded(false);
		buff.append(ReportStrings.buildPercentageTableWithNames(
			false,
			config.licenseFeatures.getAutoLogfileSyncTime(),
			"rbHighLevel",
			ReportStrings.infoLabel,
			ReportStrings.infoLabel,
			false,
			false,
			true,
			true,
			true,
			ReportStrings.topUsersBytesReadLabel,
			6,
			elementNames, 
			counts, 
			countsSecondary, 
			countsTertiary,
			doubles, 
			doublesSecondary, 
			doublesTertiary, 
			config.getDisplaySettings(), 
			percentages, 
			colors,
			formatters,
			true,
			99999,
			footnote,
			ReportStrings.tableNoteLabel,
			interactiveLinks,
            null));

		ReportStrings.setPropsLoaded(false);
	}

return buff.toString();
}//end of buildBytesSection



//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public boolean loadHitsTopIds()
{
String functionName = "getHitsTopIds";
boolean status = false;

	// Reads the group data that supportMessage built; rows are produced only when that group
	// reports total hits.
	groupData = currentGroupData;

	if(groupData.hasTotalHits())
	{
		if(logging.getInstance().pminReady())
		logging.getInstance().pmin(reportId, functionName, 
			"YES \"Hits Top Ids\" for the Group("+groupName+")");

		// Rows are cleared before any are added, so the output holds only this load's rows.
		resetRows();

		int index =0;
		idTable = allIdData;
        // Copies every value of allIdData into the static ReportBuilder.sortedIdData array. Keys
        // and values are walked in step and the keys are discarded; the array is sized to the
        // table, so index stays in range.
        ReportBuilder.sortedIdData = new GroupData[idTable.size()];
		Enumeration enumKey = idTable.keys();
		Enumeration enumData = idTable.elements();

		while(enumKey.hasMoreElements() && enumData.hasMoreElements())
		{
			enumKey.nextElement();
			currentIdData  = (GroupData)enumData.nextElement();
            ReportBuilder.sortedIdData[index] = currentIdData;

			index++;
		}//end of loop

        // The copied array is ordered before the row arrays are built from it.
        sortIdData(4);

		int kount = 0;

        Object str = null;

		// Five parallel arrays, one slot per ID: display name, hits, abuse visits, total bytes
		// held as a double, and an empty code.
		rowNames = new String[ReportBuilder.sortedIdData.length];
		rowVisits = new int[ReportBuilder.sortedIdData.length];
		rowBaseline = new int[ReportBuilder.sortedIdData.length];
		rowAverages = new double[ReportBuilder.sortedIdData.length];
		rowCodes = new String[ReportBuilder.sortedIdData.length];

		for(int i=0;i<ReportBuilder.sortedIdData.length;i++)
		{
            GroupData idData = ReportBuilder.sortedIdData[i];
			
			rowNames[i] = buildDisplayId(idData.getLabel(), idData.getIdCounter());
			rowVisits[i] = idData.totalHitsGet();
			rowBaseline[i] = idData.abuseVisitsGet();
			rowAverages[i] = idData.totalBytesGet();
			rowCodes[i] = "";

			kount++;
		}

		// kount starts as the number of IDs and is capped at the policy maximum. For example, 40
		// IDs with a maximum of 25 gives 25; 0 IDs skips straight to the total row.
		int useTopX = ReportBuilder.maxIdsPolicy.getMaximumIds();

		if(kount > useTopX)
			kount = useTopX;

		//-----------------------------------------------------
		// Hits Top Users get sorted and added as rows; the
		// rest are totalled in the "all other" row.
		if(kount > 0)
		{
			// Rows are re-sorted by kind 1 before the walk, and every row is walked whether it
			// ends up shown or not.
			sortRowsByKind(1);

			long allOtherThreshold=0;
			long hitsOrBandwidth=0;
			int customRank=0;
			int abuseIds = 0;
			double otherAverage=0.00;
			int idCounter=0;
			int i = 0;

			while(i < rowNames.length)
			{
				int hits = rowVisits[i];
				long abuse = rowBaseline[i];
				double average = rowAverages[i];

				// Every row adds to the grand totals, including rows later folded into the
				// all-other row.
				totalVisits += hits;
				totalAverage += average;
				categoryClassification = ReportStrings.infoLabel;

				// A negative abuse count is treated as 0. So with 10 hits and abuse of -2,
				// normalCount is 10; with abuse of 3 it is 7.
				if(abuse < 0)
					abuse = 0;

				// Hits that are not abuse, at most the total hits.
				long normalCount = hits - abuse;

				if(hits < normalCount)
					normalCount = hits;

				// includeRow decides whether this row is listed on its own, using the running
				// shown-row count, the cap kount and the two counts. A listed row adds a name, a
				// link, a color, hits, normal and abuse counts, the bytes value twice and a 0.0
				// percent.
				if(includeRow(idCounter, kount, hits, normalCount, false))
				{
					addUserRow(rowNames[i], rowNames[i]);
					addUserLink(rowNames[i],rowNames[i]);
					addColor(categoryClassification);
					addNumber(hits);
					addCount((int)normalCount);
					addSecondCount((int)abuse);
					addAverage(average);
					addBandwidth(average);
					addPercent(0.0);

					idCounter++;
				}
				else if((!utilReportTypes.isSiteAnalysisBandwidthReport(reportContext.getJobRequest().ac()) && hits > 0)
					|| (utilReportTypes.isSiteAnalysisBandwidthReport(reportContext.getJobRequest().ac()) && average > 0.00))
				{
					// A row that is left out still counts toward the all-other row if it has
					// activity: hits above 0 normally, or a bytes value above 0 for the site
					// analysis bandwidth report type. Rows with neither are dropped.
					abuseCount++;
					abuseVisits += hits;
					abuseAverage += average;
					// The all-other row's second count adds up the abuse counts of the folded
					// rows.
					abuseBandwidth += abuse;
				}

				i++;
			}
		}//end of (kount > 0)
		
		if(abuseCount > 0)
		{
			// The label carries the folded-row count formatted with pattern "0"; for example, 3
			// folded rows give the all-other label followed by (3).
			addLabel(ReportStrings.allOtherIdsLabel +
					"(" + DateFormatter2.intToString("0", abuseCount) + ")");
			addInteractiveLink(ReportStrings.allOtherIdsLabel +	"(" + DateFormatter2.intToString("0", abuseCount) + ")");
			addNumber(abuseVisits);
			addCount(0);
			addSecondCount(abuseBandwidth);
			addAverage(abuseAverage);
			addBandwidth(abuseAverage);
			addPercent(0.0);
			addColor(categoryClassification);
		}

		// The total row comes last; because useHits is true here, it shows totalVisits.
		addUngroupedIds();

		// Success needs at least one element when ar() is false, but at least two when ar() is
		// true.
		if((!reportContext.getJobRequest().ar() && (elementNames.size() > 0)) ||
			( reportContext.getJobRequest().ar() && (elementNames.size() > 1)))
		{
			status=true;

			if(reportContext.getJobRequest().ar() && logging.getInstance().pmedReady())
				logging.getInstance().pmed(reportId, functionName, 
					"YES \"Abuse\" for the Group("+groupName+")");
		}
		else
		{
			status=false;

			if(reportContext.getJobRequest().ar() && logging.getInstance().pmedReady())
				logging.getInstance().pmed(reportId, functionName, 
					"NO \"Abuse\" for the Group("+groupName+")");
		}
	}
	else
	{
		// When the group has no total hits, no rows are added and the result is false.
		status=false;
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(reportId, functionName, "NO \"Activity Top Ids\" "+
			"for the Group("+groupName+")");
	}

	return status;
}//end of loadHitsTopIds


//------------------------------------------------------------------------
//------------------------------------------------------------------------
@Override
public void addUngroupedIds()
{
		// ---------------------------------------------------------
		// Add the total row.
		if(useHits)
 		{
			// Count mode prints totalVisits; otherwise the percent-formatted totalAverage is
			// printed instead.
			addFormatted(totalVisits);
		}
		else if(!useHits)
		{
			addFormattedPercent(totalAverage);
		}
}//end of addUngroupedIds


//------------------------------------------------------------------------
//-----------------------------------------------------------------------
@Override
public void addRowCount(int visits, double average)
{
	// Same switch as addUngroupedIds, applied to a single row's visits or average.
	if(useHits)
		addFormatted(visits);
	else if(!useHits)
		addFormattedPercent(average);

}//end of addRowCount

//-----------------------------------------------------------------------
//-----------------------------------------------------------------------
@Override
public String getReportTag()
{
	return reportId;
}//end of getReportTag

}//end of TopUsersReport.java
