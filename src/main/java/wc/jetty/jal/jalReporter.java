package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter2;
import unnamed.ReportManager;
import unnamed.SectionManager;

import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.reporter.reports.report;
import wc.reporter.reports.sectionDefinition;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

/**
 * jalReporter
 * 
 *  This class is used to gather information for the reports page.
 * 
 */
public class jalReporter
{
    /**
     * Log tag for this class; every handler below logs under the method name "loadDefinitions".
     */
    private static final String CURRENT_CLASS_NAME = "jalReporter";
    
    /** getReportNames
     * This method returns a Map from the English report names to their report type index,
     * leaving out the legal liability detail and denied detail reports.
     * 
     * @return Map - report names mapped to their report type index.
     * 					
     */
    public static Map<String,Integer> getReportNames() {
    	// TreeMap sorts entries by English name, and a repeated name would keep only the last
    	// index.
    	TreeMap<String,Integer> reportNames = new TreeMap<String,Integer>();
		
		for (int i = 0; i < utilReportTypes.getNumberOfReports(); i ++) {
			
			// These two detail report types are never offered in the list.
			if(i == utilReportTypes.getLegalLiabilityDetailIndex() || i == utilReportTypes.getDeniedDetailIndex()){
				continue;
			}
			String reportName = utilReportTypes.getReportTypeInEnglish(i);
			reportNames.put(reportName, Integer.valueOf(i));
		}

    	return reportNames;
    }

    /**
     * Site analysis is the report type selected by default.
     */
    public static Integer getDefaultReportTypeIndex() {
		return utilReportTypes.getSiteAnalysisIndex();
    }
    
    /**
     * getAvailableSections
     * 
     * Returns a JSON list of information returned by the section definition toJSON method.
     *   		
     * @return String - JSON représentation of List of section definitions.
     */
    public static String getAvailableSections()
    {
		JSONArray jsonArray = new JSONArray();
		
		for(sectionDefinition sectionDef: SectionManager.getInstance().getDefinitions())
		{
			try
			{
				// A section that fails to convert is logged and left out; the others are still
				// returned.
				jsonArray.put(sectionDef.toJSON());
			}
			catch(JSONException je)
			{
				if(logging.getInstance().perrReady()){
					logging.getInstance().perr(CURRENT_CLASS_NAME, "loadDefinitions", "ERROR: Unable to convert " + sectionDef.nameGet() + " to JSON.");
				}
				if(logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadDefinitions", je);
				}				
			}
		}
    	
    	return jsonArray.toString();    	
    }

    /**
     * getAvailableSectionsByReportType
     * 
     * Creates a mapping from report type to a list of available section names.
     * 
     * @return Map - keys are report types (Integer) and values are a List of String's containing the available section names.
     */
    public static Map<Integer, List<String>> getAvailableSectionsByReportType()
    {
    	// Every report index from 0 to getNumberOfReports()-1 gets a list, empty if no section
    	// supports it, but only when at least one section definition exists.
    	TreeMap<Integer, List<String>> sectionsByReportType = new TreeMap<Integer, List<String>>();
    	
		for(sectionDefinition currSection: SectionManager.getInstance().getDefinitions())
		{
			for(int i = 0; i < utilReportTypes.getNumberOfReports(); i++)
			{
				List<String> currReportType = sectionsByReportType.get(i);
				
				// If no list for current report exists create one
				if(currReportType == null)
				{
					currReportType = new ArrayList<String>();
					sectionsByReportType.put(i, currReportType);
				}
				
				// Check for section support for this report type.
				if(currSection.isSectionAvailable(i))
				{
					currReportType.add(currSection.nameGet());
				}
			}
		}
    	
    	return sectionsByReportType;
    }
    
    /**
     * modifyReport
     * 
     * Used to create a new report, update a report, or delete a report.
     * 
     * @param sectionNameToStatus - mapping from available section name to checked status.  Used to determine what sections should be selected for the report.
     * @param sessionId - id of the current users session.  Used to get current user name.
     */
    public static void modifyReport(HashMap<String, String> sectionNameToStatus, String sessionId)
    {
    	try
    	{
    		jettySessionData session = jettySessionManager.getInstance().getSession(sessionId);
    		// Without a session the report is recorded as owned by "Unauthenticated".
    		String username = session != null ? session.authUserGet() : "Unauthenticated";
    		
        	// A "delete" key takes precedence: the report is deleted and every other entry is
        	// ignored.
        	if(sectionNameToStatus.containsKey("delete"))
        	{
        		// A non-numeric id throws and is only logged.
        		int reportID = Integer.parseInt(sectionNameToStatus.get("delete"));
        		
        		ReportManager.getInstance().deleteReport(reportID);
        	}
        	else
        	{
            	// A missing or unparsable customid becomes -1, which means create instead of
            	// modify.
            	int reportId = DateFormatter2.parseInt(-1, sectionNameToStatus.get("customid"));
            	String name = sectionNameToStatus.get("customname");
            	String reportTypeStr = sectionNameToStatus.get("customtype");
            	// customtype is required; null or non-numeric text throws, and the whole change is
            	// only logged.
            	int reportType = Integer.parseInt(reportTypeStr);
            	List<String> selectedSections = new ArrayList<String>();
            	
        		Set<Entry<String, String>> sectionNameToStatusSet = sectionNameToStatus.entrySet();
        		for(Entry<String, String> sectionStatus: sectionNameToStatusSet)
        		{
        			// Every key whose value is "on", in any case, counts as a section name, so
        			// other form fields must never carry that value.
        			if(sectionStatus.getValue().equalsIgnoreCase("on"))
        			{
        				selectedSections.add(sectionStatus.getKey());
        			}
        		}
        		    		
        		if(reportId == -1)
        		{
        			ReportManager.getInstance().createReport(name, username, reportType, selectedSections);
        		}
        		else
        		{
        			// Report type is not passed when modifying, so an existing report keeps its
        			// type.
        			ReportManager.getInstance().modifyReport(name, username, reportId, selectedSections);
        		}    	        
        	}
    	}
    	catch(Exception e)
    	{
			if(logging.getInstance().perrReady()){
				logging.getInstance().perr(CURRENT_CLASS_NAME, "loadDefinitions", "ERROR: Unable to modify report from" + sectionNameToStatus + ".");
			}
			if(logging.getInstance().perrReady()){
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadDefinitions", e);
			}
    	}
    }

	/**
	 * getTemplateName
	 * 
	 * Returns name of template associated with the given report id.
	 * 
	 * @param reportId - integer representation of the report associated with ID.
	 * 
	 * @return String - name of template or empty string if no template is associated with the given ID.
	 */
	public static String getTemplateName(int reportId)
	{
		report currReport = ReportManager.getInstance().getReport(reportId);
		
		return currReport != null ? currReport.nameGet() : "";
	}
	
	/**
	 * getReportName
	 * 
	 * Return english name for a given report type.
	 * 
	 * @param reportType - report type.
	 * 
	 * @return String - english name for the given report type.
	 */
	public static String getReportName(int reportType)
	{
		return utilReportTypes.getReportTypeInEnglish(reportType);
	}
	
	/**
	 * getAvailableReports
	 * 
	 * Returns JSON repesentation of available reports.
	 * 
	 * @return String - JSON representation of available reports, keyed by report name.
	 */
	public static String getAvailableReports()
	{
		JSONObject jsonObject = new JSONObject();
		
		for(report currReport: ReportManager.getInstance().getReports())
		{
			try
			{
				// Keyed by name, so two reports with the same name leave only the last one in the
				// JSON.
				jsonObject.put(currReport.nameGet(), currReport.toJSON());
			}
			catch(JSONException je)
			{
				if(logging.getInstance().perrReady()){
					logging.getInstance().perr(CURRENT_CLASS_NAME, "loadDefinitions", "ERROR: Unable to convert " + currReport.nameGet() + " to JSON.");
				}
				if(logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadDefinitions", je);
				}				
			}
		}
    	
    	return jsonObject.toString();
	}
}
