/*
 * Builds the top web sites report. supportMessage stores the request, rebuilds group data and
 * policies, loads summary statistics when the configuration is importing data, then calls
 * fillBuffers and joins the header, contents, highlights, web sites table, appendix and footer
 * into one string. All site data comes from reportContext.reportEngine.uniqueWebSites, a table
 * keyed by site name whose Vector values hold a category index and a visit count. checkNoData is
 * overridden so that an empty uniqueWebSites table counts as no data. loadTopWebSites turns the
 * table into rows, sorts them through the overridden sortRowsByKind and caps them at 1000.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class TopWebSitesReport extends ReportBuilder
{
/**
 * Tag for every log message in this class and the value getReportTag returns.
 */
private static String reportId = "rbTopWebSites";

//---------------------------------------------------------------------------
public TopWebSitesReport(ReportContext context, cfsCfgMaster config)
{
String functionName = "constructor";

	// Constructor initializes the critical members
	this.reportContext = context;
	this.config = config;

	summaryA = new ObjectHashMap();
	summaryB = new ObjectHashMap();
	idsWithVisits = 0;
	reportContext.errorCount = 25;

	// Context and config are set before buildReport is called; hasSampleData is cleared
	// afterwards.
	buildReport();
	hasSampleData = false;
}//end of constructor


//------------------------------------------------------------------------------------------
@Override
public String supportMessage( String groupId,
							  String idSelectionId,
							  String catId,
                              PolicyKey serverPoliciesPK )
{
StringBuffer reportOut = new StringBuffer();

	this.groupId=groupId;
	this.groupName=ListMatcher.getDisplayNameInGroup(groupId);
	this.idSelectionId=idSelectionId;
	this.categoryId=catId;

	resetState();
  	currentGroupData = buildSerialInfo(this.groupId, this.idSelectionId);
	allIdData = fillRequestParameters(this.groupId,this.idSelectionId);
	loadPolicies(serverPoliciesPK);

	// Summary statistics are loaded only while the configuration is importing data; otherwise
	// uniqueWebSites is used as it already stands.
	if(config.isImportingData())
		createSummaryData();

	// false means checkNoData found no web sites, so the report holds only the header and the
	// no-data message before the footer.
	if(!fillBuffers())
	{
		reportContext.endTime = DateUtil.nowMillis();

		reportContext.elapsedTime = DateUtil.formatElapsedClock(reportContext.startTime, reportContext.endTime );
		// Elapsed time is set first, then the header is inserted at offset 0 ahead of the group
		// text that fillBuffers appended.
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
		reportOut.append( buildTableOfContents() );
		reportOut.append( buildHighlights() );
		reportOut.append(topWebSitesBuffer.toString());
		reportOut.append(appendixBuffer.toString());
	}
	

	// ----------------------------------
	// Append the generic footer and send 
	// the final report back as a string
	reportOut.append( footerBuffer.toString() );
	return reportOut.toString();
}//end of supportMessage


//--------------------------------------------------------------------------------------------
// Returns whether any unique Web sites were found.
//
public boolean  createSummaryData()
{
String functionName = "createSummaryDataXml";
boolean status = true;

	// Statistics are loaded first; the result then depends only on whether uniqueWebSites has any
	// entries.
	loadSummaryStatistics();

 	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, functionName, "number of unique Web sites("
	+reportContext.reportEngine.uniqueWebSites.size()+")" );
						
	if(reportContext.reportEngine.uniqueWebSites.size() <= 0)
		status = false;

	return status;
}//end of createSummaryData

	

//----------------------------------------------------------------------------
@Override
public boolean  fillBuffers()
{
	String functionName ="getBuffersOfInformation";
	Object[] args = new Object[0];
	boolean status = true;


	setFootnote();
	resetBuffers();
	resetSummaryTables();

	// --------------------------------------------------------
	// Log the current group and ID
	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, functionName, "current:Group,ID("
	+groupName+","+idSelectionId+")..." );

	// -------------------------------------------------------------
	// Header part of the report
	groupBuffer.append(getGroupDataObject(reportContext.getJobRequest().ac()));
	groupBuffer.append(buildCustomerText());
	groupBuffer.append(buildLicenseNotice(config.dirtyFlag));

	groupBuffer.append(headerText);

	// --------------------------------------
	// Error Section of the report 
	groupBuffer.append(getErrorSection());

	// Uses the overridden checkNoData, which looks only at uniqueWebSites.
	if(checkNoData())
	{
		status = false;
	}
	else
	{
		reportWriter.setStep(13);
		// The table and appendix are built only when sites exist; the footer is added either way.
		topWebSitesBuffer.append(buildTopWebSitesSection());
		appendixBuffer.append(buildAppendix());
	}

	footerBuffer.append(ReportStrings.createFooter());
	return status;
}//end of getBuffersOfInformation

//--------------------------------------------------------------------------------------------
//
public String buildTopWebSitesSection()
{
	StringBuffer buff = new StringBuffer();

	reportWriter.updateTiming(reportContext);
	reportWriter.formatStatus(29);
	// Updates timing and moves progress on by 32 percent before the table.
	reportWriter.setPercent(reportWriter.getPercent() + 32);

	// Short-circuit: loadTopWebSites runs only when the section is displayed, so a hidden section
	// builds no rows and returns an empty string.
	if( reportContext.getJobRequest().n().isSectionDisplayed("topWebSites") && loadTopWebSites())
	{
		// The table reads the lists loadTopWebSites just filled; its column titles come from
		// global strings and default to ERROR.
		buff.append(ReportStrings.buildTopWebSitesTable(
			"",
			"rbTopWebSites",
			ReportStrings.infoLabel,
			utilProperties.getPropValue("propsGlobalStrings", "global.mostPopularWebSiteVisits", "ERROR"),
			utilProperties.getPropValue("propsGlobalStrings", "global.visits", "ERROR"),
			utilProperties.getPropValue("propsGlobalStrings", "global.categoryName", "ERROR"),
			utilProperties.getPropValue("propsGlobalStrings", "global.webSitesDomains", "ERROR"),
			elementNames,
			labels,
			counts,
			false,
			""));
	}

return buff.toString();
}//end of buildTopWebSitesSection


//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public boolean loadTopWebSites()
{
String functionName = "getTopWebSitesInformation";

boolean status = true;

	// Clears earlier rows before this load adds its own.
	resetRows();
	
	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, functionName, 
	"topWebSites size("+reportContext.reportEngine.uniqueWebSites.size()+")");

	int i=0;
	int rank=0;

	// --------------------------------------------------------------------------
	// Build the rows to pass to the sort routine
	rowNames = new String[reportContext.reportEngine.uniqueWebSites.size()];
	rowCodes = new String[reportContext.reportEngine.uniqueWebSites.size()];
	rowVisits = new int[reportContext.reportEngine.uniqueWebSites.size()];
	Enumeration enumKey = reportContext.reportEngine.uniqueWebSites.keys();
	Enumeration enumData = reportContext.reportEngine.uniqueWebSites.elements();
	Vector aSite = new Vector();
	int catIndex = -1;
	int categoryIndex = -1;
	int count=0;

	while(enumKey.hasMoreElements() && enumData.hasMoreElements())
	{
		// Each key is a site name. Element 0 of its Vector is a category index, mapped through its
		// category key to a display name, and element 1 is the visit count.
		rowNames[count] = (String)enumKey.nextElement();
		aSite = (Vector)enumData.nextElement();
		rowCodes[count] = getCategoryNameByKey(
			listhackInterface.getInstance().getCategoryKey(((Integer)aSite.elementAt(0)).intValue()));
	
		rowVisits[count] = ((Integer)aSite.elementAt(1)).intValue();

		count++;
	}//end of while
	
	// Caps output at 1000 sites: 1500 sites give toMax 1000, while 40 sites give 40.
	int maxWebSites = 1000;
	int toMax;

	if(count < maxWebSites)
		toMax = count;
	else
		toMax = maxWebSites;

	if(toMax > 0)
	{
		// Rows are sorted before the first toMax are taken.
		sortRowsByKind(1);

		// Each shown site adds a link row, its category name and its visit count.
		for(int ix=0; ix < toMax && ix < rowNames.length; ix++)
		{
			addLinkRow(rowNames[ix]);
			addValue(rowCodes[ix]);
			addNumber(rowVisits[ix]);
		}
	}

// Returns true in every case, including when the table is empty.
return status;
}//end of loadTopWebSites


//-----------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------
@Override
public void sortRowsByKind(int kind)
{
	// The timer measures the sort for the log line below.
	RequestTimer tr = new RequestTimer();

	this.reportWriter.updateTiming(reportContext);
	this.reportWriter.formatStatus(30);
	this.reportWriter.setPercent(this.reportWriter.getPercent() + 32);

	// Each row is wrapped in a SortEntry so that Collections.sort keeps its name, visits and
	// category together under SortEntry's ordering; kind is passed through to it.
	Vector rows = new Vector(rowVisits.length);
	SortEntry entry = null;

	for(int i=0; i < rowVisits.length; i++)
	{
		rows.addElement(new SortEntry(rowVisits[i], rowNames[i], rowCodes[i], kind));
	}

	Collections.sort(rows);

	// rowVisits is reassigned before rowCodes is sized from it, which works because the length is
	// unchanged.
	rowNames = new String[rowVisits.length];
	rowVisits = new int[rowVisits.length];
	rowCodes = new String[rowVisits.length];

	for(int i=0; i < rowVisits.length; i++)
	{
		entry = (SortEntry)rows.get(i);

		rowNames[i] = entry.name;
		// SortEntry's rank field holds the visit count that was passed in.
		rowVisits[i] = entry.rank;
		rowCodes[i] = entry.label;
	}

	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, "sortData",
					"Sorted " + rowVisits.length + " number of elements in " + tr.describe());
}//end of sortRowsByKind


//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
@Override
public String buildAppendixNotes()
{
	Object[] args = new Object[4];
	StringBuffer buff = new StringBuffer();

	reportWriter.updateTiming(reportContext);
	reportWriter.formatStatus(25);
	// Updates timing and moves progress on by 32 percent before the appendix notes.
	reportWriter.setPercent(reportWriter.getPercent() + 32);

	// Four arguments fill the rbTopWebSites appendix template: the version label, a note text, the
	// web site cap notice built with "<li>", and a fixed fourth value.
	args[0] = ReportBuilder.reportVersionLabel;
	args[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.2", "ERROR");
	args[2] = buildWebSiteCapNotice("<li>");
	args[3] = "http://www.vendor.example/cgi-bin/page?redirect=1006";

	buff.append(utilProperties.getPropValue("rbTopWebSites", "appendix", "ERROR", args));

	return buff.toString();
}//end of buildAppendixNotes


//--------------------------------------------------------------------------------
//--------------------------------------------------------------------------------
@Override
public boolean checkNoData()
{
String functionName = "noData";
int visits=0;
boolean noData = false;

	if(logging.getInstance().pminReady())
	logging.getInstance().pmin(reportId, functionName, 
	"this.jh.error("+reportContext.status+")");

	// noDataBuffer is replaced on every call, so the message never builds up across calls.
	noDataBuffer = new StringBuffer();

	// An empty table produces an error table whose default text says no web sites were found.
	if(reportContext.reportEngine.uniqueWebSites.size() <= 0)
	{
		noData = true;

		noDataBuffer.append(ReportStrings.createErrorTable(utilProperties.getPropValue(
			"propsReportLabels", "webSitesNotFound", "No Web Sites Found for This Time Period.")));
	}

return noData;
}//end of checkNoData


//--------------------------------------------------------------------------
@Override
public boolean deleteTempFile(String fileName)
{
String functionName = "deleteTempFile";
boolean status = false;

	// A failed delete is logged as an error and reported by returning false; nothing is thrown
	// here.
	if(!config.fileUtils.deleteFile(fileName))
	{
		if(logging.getInstance().perrReady())
		logging.getInstance().perr(reportId, functionName, 
			"ERROR:Unable to remove the file("+fileName+")");
	}
	else
	{
		status = true;

		if(logging.getInstance().pminReady())
		logging.getInstance().pmin(reportId, functionName, "DELETED("+fileName+")");
	}

return status;
}//end of deleteTempFile

///////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////
@Override
public String buildTableOfContents()
{
	StringBuffer out = new StringBuffer();

	reportWriter.updateTiming(reportContext);
	reportWriter.formatStatus(17);
	reportWriter.setPercent(reportWriter.getPercent() + 3);

	//---------------------------------------------------------
	// Table of Contents related labels and patterns to pass in
	//
	if( reportContext.getJobRequest().n().isSectionDisplayed("toc") )
	{
		String tocHeader =
				utilProperties.getPropValue("rbTableOfContents", "header", "ERROR:rbTableOfContents:header");
		String tocBuilderLink =
				utilProperties.getPropValue("rbTableOfContents", "label", "ERROR:rbTableOfContents:label");
		String tocTableTemplate =
				utilProperties.getPropValue("rbTableOfContents", "data", "ERROR:rbTableOfContents:data");
		String tocFooter =
				utilProperties.getPropValue("rbTableOfContents", "footer", "ERROR:rbTableOfContents:footer");

		// One argument array is reused: slots 0 to 2 hold the header, label and prompt, and slots
		// 3 and 4 are overwritten for each of the two entries.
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

		args[3] = "Top Web Sites";
		args[4] = "Top Web Sites";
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
}//end of buildTableOfContents


//-----------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------
@Override
public String getReportTag()
{
	return reportId;
}//end of getReportTag




}//end of TopWebSitesReport.java
