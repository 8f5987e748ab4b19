/*
 * Holds the settings of one browser report, covering delivery, ID and category selection, time
 * range, schedule and export options, and renders them three ways: a bracketed text dump in
 * toString, an HTML table in toHtml, and XML set and add elements in toXml. Values arrive through
 * typed setters or through String setters that parse text, and each attribute name that toXml
 * writes matches a setter stem that takes a String. Several String setters map the literal text
 * null to an empty string or to null, so a field that toXml printed as null comes back empty or
 * unset through its setter. The getters hand out the live collections, so callers share that state
 * with the object.
 */
package wc.browser.accounts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CategoryConstants;
import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

/**
 * Holds the settings of a browser report and renders them as text, HTML or XML.
 */
public final class browserReportDetailsData {

	private static final String CURRENT_CLASS_NAME = "browserReportDetailsData";
	
	/**
	 * Starts null, but reportDeliverySet never stores null: it turns null or the text null into an
	 * empty string.
	 */
	private String					reportDelivery = null;
	
	/**
	 * Copied verbatim into every rendering; the String setter hands the text and 0 to
	 * DateFormatter2.parseInt and stores the result.
	 */
	private int						idType = 0;
	private boolean					anonymousIds = false;
	/**
	 * Starts at the disable label, so a new object reports isThresholdingDisabled true and
	 * isThresholdingEnabled false; text matching neither label makes both checks false.
	 */
	private String					thresholding = CategoryConstants.getDisableLabel();
	private String					logfileConfiguration = "all";
	/**
	 * Only the exact text 1 selects hits; the starting 0 and any other text, such as 2 or yes,
	 * count as visits in isHits, toString and toHtml.
	 */
	private String					hits = "0";
	
	/**
	 * Raw longs handed to DateUtil.formatLongWithAmPm for display and written as plain numbers in
	 * XML; the String setters pass 0L along with the text to DateFormatter2.parseLong.
	 */
	private long					startTime = 0;
	private long					stopTime = 0;
	/**
	 * Null means no filter name: toXml then omits its element, while toString and toHtml print the
	 * text null.
	 */
	private String					timeframeFilterName = null;
	
	/**
	 * Sets drop duplicates and iterate in hash order, so the comma-joined category and URL text
	 * can list entries in an order different from how they were added.
	 */
	private Set<String>				categories = new HashSet<String>();
	private Set<String>				urls = new HashSet<String>();
	/**
	 * Lists keep order and duplicates; groupsAdd and idsAdd double each backslash before storing,
	 * while the bulk setters store tokens or list items unchanged.
	 */
	private List<String>			groups = new ArrayList<String>();
	private List<String>			ids = new ArrayList<String>();
	
	/**
	 * Both start null; their setters turn null or the text null into an empty string.
	 */
	private String					otherEmail = null;	
	private String					otherDir = null;
	
	/**
	 * The schedule fields start null, and their setters store an empty string in place of null or
	 * the text null, so after any setter call they are non-null.
	 */
	private String					scheduleReportDelivery = null;
	
	private String					frequency = null;
	private String					hour = null;
	private String					dayOfWeek = null;
	private String					dayOfMonth = null;
	
	/**
	 * Starts at 1 and, being an int, is appended unescaped in every rendering.
	 */
	private int						urlDetails = 1;
	
	/**
	 * The export fields start null, and unlike the other text setters, their setters keep null for
	 * null or the text null rather than switching to an empty string.
	 */
	private String					exportStorageLocation = null;
	private String					exportFilename = null;
	private String					exportFormat = null;
	/**
	 * Null only if reportTypeSet stores null; reportTypeGet then falls back to the read-only mode,
	 * while isReportInteractive reads the field directly.
	 */
	private String					reportType = null;
	
	public browserReportDetailsData() {
		// A new object starts in the read-only report mode.
		reportType = CategoryConstants.getReadOnlyMode();
	}
	
	//
	//  Copy constructor
	//  Info: empty e-mail and directory values are replaced with page defaults
	//
	public browserReportDetailsData(final browserReportDetailsData reportDetailsDataToCopy) {
		
		// Scalar fields are copied through the source's getters; because reportTypeGet substitutes
		// the read-only mode, a null reportType in the source becomes the read-only mode in the
		// copy.
		reportDelivery = reportDetailsDataToCopy.reportDeliveryGet();
		
		idType = reportDetailsDataToCopy.idTypeGet();
		anonymousIds = reportDetailsDataToCopy.isAnonymousIds();		
		thresholding = reportDetailsDataToCopy.thresholdingGet();
		logfileConfiguration = reportDetailsDataToCopy.logfileConfigurationGet();
		hits = reportDetailsDataToCopy.hitsGet();
		frequency = reportDetailsDataToCopy.frequencyGet();
		scheduleReportDelivery = reportDetailsDataToCopy.scheduleReportDeliveryGet();
		hour = reportDetailsDataToCopy.hourGet();
		dayOfWeek = reportDetailsDataToCopy.dayOfWeekGet();
		dayOfMonth = reportDetailsDataToCopy.dayOfMonthGet();
	
		startTime = reportDetailsDataToCopy.startTimeGet();
		stopTime = reportDetailsDataToCopy.stopTimeGet();
		timeframeFilterName = reportDetailsDataToCopy.timeframeFilterNameGet();
	
		// A null or empty source email becomes the prompt text, so the copy never has a null
		// otherEmail.
		String fieldValue = reportDetailsDataToCopy.otherEmailGet();
		if (fieldValue == null || fieldValue.equals(""))
			otherEmail = "Enter email address(es) here";
		else
			otherEmail = fieldValue;
		
		// A null source directory becomes an empty string, so otherDir is never null in the copy.
		fieldValue = reportDetailsDataToCopy.otherDirGet();
		if (fieldValue == null || fieldValue.equals(""))
			otherDir = "";	
		else
			otherDir = fieldValue;	
		
		// Fresh lists and sets are built here, so later adds or removals on either object's
		// collections do not reach the other; the String elements are shared, being immutable.
		groups = new ArrayList<String>(reportDetailsDataToCopy.groupsGet());
		ids = new ArrayList<String>(reportDetailsDataToCopy.idsGet());
		
		categories = new HashSet<String>(reportDetailsDataToCopy.categoriesGet());
		urls = new HashSet<String>(reportDetailsDataToCopy.urlsGet());
		
		urlDetails = reportDetailsDataToCopy.urlDetailsGet();
		
		exportStorageLocation = reportDetailsDataToCopy.exportStorageLocationGet();
		exportFilename = reportDetailsDataToCopy.exportFilenameGet();
		exportFormat = reportDetailsDataToCopy.exportFormatGet();
		reportType = reportDetailsDataToCopy.reportTypeGet();
	}
	
	@Override
	public String toString() {
		
		// Each value is wrapped in parentheses on its own line; null fields print as null because
		// StringBuffer.append writes that text, and groups and ids use List.toString, giving forms
		// like [g1, g2].
		StringBuffer resultBuffer = new StringBuffer();
		
		resultBuffer.append("\n");
		resultBuffer.append(" Report Details Start ----------------------------------------------------------\n");
		resultBuffer.append("Report Delivery: (");
		resultBuffer.append(reportDelivery);
		resultBuffer.append(")\n");
		resultBuffer.append("ID Type: (");
		resultBuffer.append(idType);
		resultBuffer.append(")\n");
		resultBuffer.append("ID Presentation: (");
		// The flag selects a label instead of printing true or false.
		if(anonymousIds) {
			resultBuffer.append("Anonymous IDs");
		} else {
			resultBuffer.append("Actual IDs");
		}
		resultBuffer.append(")\n");				
		resultBuffer.append("Thresholding: (");
		resultBuffer.append(thresholding);
		resultBuffer.append(")\n");
		resultBuffer.append("Data Configuration: (");
		resultBuffer.append(logfileConfiguration);
		resultBuffer.append(")\n");
		resultBuffer.append("Hits-Visits: (");
		if(isHits()) {
			resultBuffer.append("Hits");
		} else {
			resultBuffer.append("Visits");
		}
		resultBuffer.append(")\n");						
		resultBuffer.append("Start Time: (");
		resultBuffer.append(DateUtil.formatLongWithAmPm(startTime));
		resultBuffer.append(")\n");
		resultBuffer.append("Stop Time: (");
		resultBuffer.append(DateUtil.formatLongWithAmPm(stopTime));
		resultBuffer.append(")\n");				
		resultBuffer.append("Timeframe Filter: (");
		resultBuffer.append(timeframeFilterName);
		resultBuffer.append(")\n");
		resultBuffer.append("Selected Groups: (");
		resultBuffer.append(groups);
		resultBuffer.append(")\n");
		resultBuffer.append("Selected IDs: (");
		resultBuffer.append(ids);
		resultBuffer.append(")\n");
		resultBuffer.append("Selected Categories: (");
		// Commas go only between items: {a, b} gives a,b in hash order, and an empty set leaves an
		// empty pair of parentheses.
		Iterator<String> categoriesIterator = categories.iterator();
		while (categoriesIterator.hasNext()) {
			resultBuffer.append(categoriesIterator.next());					
			if(categoriesIterator.hasNext()) {
				resultBuffer.append(",");					
			}
		}
		resultBuffer.append(")\n");												
		resultBuffer.append("Selected URLs: (");
		// Reuses urlsStringGet, which joins the URLs the same way as the categories above.
		resultBuffer.append(urlsStringGet());
		resultBuffer.append(")\n");
		resultBuffer.append("Other Email: (");
		resultBuffer.append(otherEmail);
		resultBuffer.append(")\n");						
		resultBuffer.append("Other Directory: (");
		resultBuffer.append(otherDir);
		resultBuffer.append(")\n");						
		resultBuffer.append("Schedule Report Delivery: (");
		resultBuffer.append(scheduleReportDelivery);
		resultBuffer.append(")\n");										
		resultBuffer.append("Frequency: (");
		resultBuffer.append(frequency);
		resultBuffer.append(")\n");						
		resultBuffer.append("Hour: (");
		resultBuffer.append(hour);
		resultBuffer.append(")\n");						
		resultBuffer.append("Day Of Week: (");
		resultBuffer.append(dayOfWeek);
		resultBuffer.append(")\n");						
		resultBuffer.append("Day Of Month: (");
		resultBuffer.append(dayOfMonth);
		resultBuffer.append(")\n");						
		resultBuffer.append("URL Style: (");
		resultBuffer.append(urlDetailsGet());
		resultBuffer.append(")\n");
		resultBuffer.append("Export Storage Location: (");
		resultBuffer.append(exportStorageLocationGet());
		resultBuffer.append(")\n");
		resultBuffer.append("Export Filename: (");
		resultBuffer.append(exportFilenameGet());
		resultBuffer.append(")\n");
		resultBuffer.append("Export Format: (");
		resultBuffer.append(exportFormatGet());
		resultBuffer.append(")\n");
		resultBuffer.append("Report Type: (");
		resultBuffer.append(reportTypeGet());
		resultBuffer.append(")\n");						
		resultBuffer.append(" Report Details Stop -----------------------------------------------------------");
		
		return resultBuffer.toString();
	}
	
	//
	//  Render the details as an HTML table
	//
	public String toHtml() {
		
		// Builds one two-cell row per field, label then value; every text value passes through
		// escapeMarkup, so characters such as < or & show as text, while numbers, formatted times
		// and the fixed flag labels are appended directly.
		StringBuffer resultBuffer = new StringBuffer();
		
		resultBuffer.append("<TABLE>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Report Delivery:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(reportDelivery));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">ID Type:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(idType);
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">ID Presentation:</TD><TD CLASS=\"body1\">");
		if(anonymousIds) {
			resultBuffer.append("Anonymous IDs");
		} else {
			resultBuffer.append("Actual IDs");
		}
		resultBuffer.append("</TD></TR>");				
		resultBuffer.append("<TR><TD CLASS=\"body1\">Thresholding:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(thresholding));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Data Configuration:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(logfileConfiguration));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Hits-Visits:</TD><TD CLASS=\"body1\">");
		if(isHits()) {
			resultBuffer.append("Hits");
		} else {
			resultBuffer.append("Visits");
		}
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Start Time:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(DateUtil.formatLongWithAmPm(startTime));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Stop Time:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(DateUtil.formatLongWithAmPm(stopTime));
		resultBuffer.append("</TD></TR>");				
		resultBuffer.append("<TR><TD CLASS=\"body1\">Timeframe Filter:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(timeframeFilterName));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Selected Groups:</TD><TD CLASS=\"body1\">");
		// The list is escaped after List.toString runs, so the cell shows the brackets too, for
		// example [a, b].
		resultBuffer.append(escapeMarkup(groups));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Selected IDs:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(ids));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Selected Categories:</TD><TD CLASS=\"body1\">");
		Iterator<String> categoriesIterator = categories.iterator();
		while (categoriesIterator.hasNext()) {
			// Each category is escaped on its own before the comma is added, so {x&y, z} yields
			// x&amp;y,z in hash order.
			resultBuffer.append(escapeMarkup(categoriesIterator.next()));					
			if(categoriesIterator.hasNext()) {
				resultBuffer.append(",");					
			}
		}
		resultBuffer.append("</TD></TR>");												
		resultBuffer.append("<TR><TD CLASS=\"body1\">Selected URLs:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(urlsStringGet()));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Other Email:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(otherEmail));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Other Directory:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(otherDir));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Schedule Report Delivery:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(scheduleReportDelivery));
		resultBuffer.append("</TD></TR>");										
		resultBuffer.append("<TR><TD CLASS=\"body1\">Frequency:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(frequency));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Hour:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(hour));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Day Of Week:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(dayOfWeek));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">Day Of Month:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(dayOfMonth));
		resultBuffer.append("</TD></TR>");						
		resultBuffer.append("<TR><TD CLASS=\"body1\">URL Style:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(urlDetailsGet());
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Export Storage Location:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(exportStorageLocationGet()));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Export Filename:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(exportFilenameGet()));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Export Format:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(exportFormatGet()));
		resultBuffer.append("</TD></TR>");
		resultBuffer.append("<TR><TD CLASS=\"body1\">Report Type:</TD><TD CLASS=\"body1\">");
		resultBuffer.append(escapeMarkup(reportTypeGet()));
		resultBuffer.append("</TD></TR>");		
		resultBuffer.append("</TABLE>");		
		
		return resultBuffer.toString();
	}
		
	//
	//  Render the details as XML set/add entries of a class element
	//
	public String toXml(String varDriver) {
				
		// Writes a class element whose attribute name is varDriver, appended unescaped, and whose
		// value is the runtime class name, then one set element per scalar field in a fixed order.
		StringBuffer XmlParameterBuffer = new StringBuffer();

		XmlParameterBuffer.append("\t\t<class ").append(varDriver).append("=\"").append(this.getClass().getName()).append("\">\n");
		
		// Text fields are escaped for the double-quoted attribute; a null field goes through
		// String.valueOf and is written as null, which setters such as reportDeliverySet turn into
		// an empty string and the export setters turn back into null.
		XmlParameterBuffer.append("\t\t\t<set reportDelivery=\"").append(escapeMarkup(reportDelivery)).append("\" />\n");
		
		// Numbers and the anonymousIds flag go in unescaped; the flag prints as true or false,
		// which anonymousIdsSet(String) matches without regard to case.
		XmlParameterBuffer.append("\t\t\t<set idType=\"").append(idType).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set anonymousIds=\"").append(anonymousIds).append("\" />\n");		
		XmlParameterBuffer.append("\t\t\t<set thresholding=\"").append(escapeMarkup(thresholding)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set logfileConfiguration=\"").append(escapeMarkup(logfileConfiguration)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set hits=\"").append(escapeMarkup(hits)).append("\" />\n");
		
		XmlParameterBuffer.append("\t\t\t<set startTime=\"").append(startTime).append("\" />\n");					
		XmlParameterBuffer.append("\t\t\t<set stopTime=\"").append(stopTime).append("\" />\n");
		// A null filter name is left out entirely instead of being written as the text null.
		if(timeframeFilterName != null) {
			XmlParameterBuffer.append("\t\t\t<set timeframeFilterName=\"").append(escapeMarkup(timeframeFilterName)).append("\" />\n");			
		}
		
		XmlParameterBuffer.append("\t\t\t<set otherEmail=\"").append(escapeMarkup(otherEmail)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set otherDir=\"").append(escapeMarkup(otherDir)).append("\" />\n");
		
		XmlParameterBuffer.append("\t\t\t<set scheduleReportDelivery=\"").append(escapeMarkup(scheduleReportDelivery)).append("\" />\n");
		
		XmlParameterBuffer.append("\t\t\t<set frequency=\"").append(escapeMarkup(frequency)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set hour=\"").append(escapeMarkup(hour)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set dayOfWeek=\"").append(escapeMarkup(dayOfWeek)).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set dayOfMonth=\"").append(escapeMarkup(dayOfMonth)).append("\" />\n");
		
		XmlParameterBuffer.append("\t\t\t<set urlDetails=\"").append(urlDetailsGet()).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set exportStorageLocation=\"").append(escapeMarkup(exportStorageLocationGet())).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set exportFilename=\"").append(escapeMarkup(exportFilenameGet())).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set exportFormat=\"").append(escapeMarkup(exportFormatGet())).append("\" />\n");
		XmlParameterBuffer.append("\t\t\t<set reportType=\"").append(escapeMarkup(reportTypeGet())).append("\" />\n");
		
		// Categories are joined into one comma-separated value before escaping, so {a, b} gives
		// a,b, and an empty set gives an empty attribute value.
		StringBuffer categoriesBuffer = new StringBuffer();
		Iterator<String> categoriesIterator = categories.iterator();
		while (categoriesIterator.hasNext()) {
			categoriesBuffer.append(categoriesIterator.next());					
			if(categoriesIterator.hasNext()) {
				categoriesBuffer.append(",");					
			}
		}		
		XmlParameterBuffer.append("\t\t\t<set categories=\"").append(escapeMarkup(categoriesBuffer)).append("\" />\n");			
		
		XmlParameterBuffer.append("\t\t\t<set urls=\"").append(escapeMarkup(urlsStringGet())).append("\" />\n");
		
		// Each group becomes its own add element in list order; groups [g1, g2] yield two add
		// lines, and an empty list yields none.
		Iterator<String> iterator = groups.iterator();
		while (iterator.hasNext()){
			XmlParameterBuffer.append("\t\t\t<add groups=\"").append(escapeMarkup(iterator.next())).append("\" />\n");				
		}
		
		// The iterator variable is reassigned to walk ids, because the groups iterator is already
		// exhausted.
		iterator = ids.iterator();
		while (iterator.hasNext()){
			XmlParameterBuffer.append("\t\t\t<add ids=\"").append(escapeMarkup(iterator.next())).append("\" />\n");				
		}		
		
		XmlParameterBuffer.append("\t\t</class>\n");
		
		return XmlParameterBuffer.toString();
	}

	/**
	 * Turns any value into text that can sit inside element content or a double- or single-quoted
	 * attribute. It replaces the five markup characters with entities, so a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;. A null value is written as the four letters null, because
	 * String.valueOf(null) yields that text.
	 */
	private static String escapeMarkup(final Object value) {
		String text = String.valueOf(value);
		// Sized to the input length; entities only lengthen the result, so the builder grows only
		// when markup characters appear.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
			
	//
	//  Setters
	//
	public void otherEmailSet(String newOtherEmail) {		
		// Null or the literal text null both become an empty string, so a value that toXml printed
		// as null comes back empty; an empty string is stored as is.
		otherEmail = ((newOtherEmail == null) || (newOtherEmail.equals("null")) ? "" : newOtherEmail);
	}
	
	public void otherDirSet(String newOtherDir) {		
		otherDir = ((newOtherDir == null) || (newOtherDir.equals("null")) ? "" : newOtherDir);					
	}	

	public void reportDeliverySet(String newReportDelivery) {		
		reportDelivery = ((newReportDelivery == null) || (newReportDelivery.equals("null")) ? "" : newReportDelivery);						
	}
	
	public void idTypeSet(int newIdType) {
		idType = newIdType;
	}

	public void anonymousIdsSet(boolean presentAnonymousIds) {
		anonymousIds = presentAnonymousIds;
	}
	
	public void thresholdingSet(String newValue) {
		// Stored as given, including null; isThresholdingEnabled and isThresholdingDisabled call
		// equals on this value, so they need it non-null.
		thresholding = newValue;
	}
	
	public void logfileConfigurationSet(String newValue) {
		logfileConfiguration = newValue;
	}
	
	public void hitsSet(String newValue) {
		// Stored unchecked; only the exact text 1 counts as hits later.
		hits = newValue;
	}		
	
	public void startTimeSet(long newValue) {
		startTime = newValue;
	}	
	
	public void stopTimeSet(long newValue) {
		stopTime = newValue;
	}	
		
	public void timeframeFilterNameSet(String newValue) {
		timeframeFilterName = newValue;
	}	
	
	public void categoriesAdd(String newValue) {
		// Adding a category that is already present leaves the set unchanged.
		categories.add(newValue);
	}
	
	public void categoriesSet(final Set<String> newValue) {
		// Keeps the caller's set itself rather than a copy, so the caller's later changes show up
		// here; toString, toHtml and toXml iterate it, so it must be non-null.
		categories = newValue;
	}	
	
	public void urlsSet(final Set<String> newValue) {
		urls = newValue;
	}	
		
	public void categoriesClear() {
		// Clears in place, which also empties a set handed in through categoriesSet or obtained
		// from categoriesGet.
		categories.clear();
	}	
		
	public void urlsClear() {
		urls.clear();
	}			
	
	public void groupsAdd(String newValue) {
		// Doubles every backslash before storing, so a\b is kept as a\\b; newValue must be
		// non-null, since replace is called on it.
		groups.add(newValue.replace("\\", "\\\\"));		
	}
	
	public void groupsSet(final String newValue) {
		// Passes the text and a newline delimiter to StringUtil.getTokenVector and copies the
		// result into a fresh list, without the backslash doubling of groupsAdd.
		groups= new ArrayList<String>(StringUtil.getTokenVector(newValue, "\n"));
	}		
	
	public void groupsSet(final List<String> newValue) {
		// Builds a new list instead of clearing the old one, so a list previously returned by
		// groupsGet keeps its contents; null gives an empty list.
		groups = new ArrayList<String>();
		if (newValue != null) {
			groups.addAll(newValue);
		}
	}	
	
	public void groupsReset() {
		groups = new ArrayList<String>();
	}		
	
	public void idsAdd(String newValue) {
		ids.add(newValue.replace("\\", "\\\\"));		
	}	
	
	public void idsSet(final String newValue) {
		ids = new ArrayList<String>(StringUtil.getTokenVector(newValue, "\n"));
	}		
	
	public void idsSet(final List<String> newValue) {
		ids = new ArrayList<String>();
		if (newValue != null) {
			ids.addAll(newValue);
		}
	}		
	
	/**
	 * Appends the given IDs as they are, with no backslash doubling and no duplicate check; null
	 * does nothing.
	 */
	public void idsAdd(final ArrayList<String> newValue) {
		if (newValue != null) {
			if(ids == null) {
				ids = new ArrayList<String>();
			}
			ids.addAll(newValue);
		}
	}	
		
	public void idsReset() {
		ids = new ArrayList<String>();
	}	
	
	public void idsRemove(final ArrayList<String> newValue) {
		// List.removeAll drops every occurrence of each given ID, so duplicates go too; null does
		// nothing.
		if (newValue != null) {
			ids.removeAll(newValue);
		}
	}					

	public void scheduleReportDeliverySet(String newScheduleReportDelivery) {		
		scheduleReportDelivery = ((newScheduleReportDelivery == null) || (newScheduleReportDelivery.equals("null")) ? "" : newScheduleReportDelivery);						
	}	
	
	public void frequencySet(String newFrequency) {		
		frequency = ((newFrequency == null) || (newFrequency.equals("null")) ? "" : newFrequency);						
	}
	
	public void hourSet(String newHour) {		
		hour = ((newHour == null) || (newHour.equals("null")) ? "" : newHour);						
	}	
	
	public void dayOfWeekSet(String newDayOfWeek) {		
		dayOfWeek = ((newDayOfWeek == null) || (newDayOfWeek.equals("null")) ? "" : newDayOfWeek);						
	}
	
	public void dayOfMonthSet(String newDayOfMonth) {		
		dayOfMonth = ((newDayOfMonth == null) || (newDayOfMonth.equals("null")) ? "" : newDayOfMonth);						
	}					
	
	public void urlDetailsSet(int newValue) {
		urlDetails = newValue;
	}	
	
	public void reportTypeSet(String presentReportType) {
		reportType = presentReportType;
	}
	
	public void exportStorageLocationSet(String newValue) {
		// Null and the text null both leave the location null, so toXml writes null, and passing
		// that text back here restores null rather than an empty string.
		if (newValue == null) {
			exportStorageLocation = null;			
		} else if(newValue.equals("null")) {
			exportStorageLocation = null;
		} else {
			exportStorageLocation = newValue;
		}
	}
	
	public void exportFilenameSet(String newValue) {
		if (newValue == null) {
			exportFilename = null;			
		} else if (newValue.equals("null")) {
			exportFilename = null;
		} else {
			exportFilename = newValue;
		}
	}
	
	public void exportFormatSet(String newValue) {
		if (newValue == null) {
			exportFormat = null;			
		} else if(newValue.equals("null")) {
			exportFormat = null;
		} else {
			exportFormat = newValue;
		}		
	}	
	
	//  Getters
	public String reportTypeGet() {
		// Substitutes the read-only mode only when the field is null; otherwise the stored value
		// is returned unchanged.
		return (reportType == null ? CategoryConstants.getReadOnlyMode() : reportType);
	}		
	
	public String reportDeliveryGet() {
		return reportDelivery;
	}
	
	public int idTypeGet() {
		return idType;
	}	
	
	public boolean isAnonymousIds() {
		return anonymousIds;
	}
	
	public boolean isThresholdingEnabled() {
		// Calls equals on thresholding itself, so this check needs thresholding to be non-null.
		return thresholding.equals(CategoryConstants.getEnableLabel());
	}

	public boolean isThresholdingDisabled() {
		return thresholding.equals(CategoryConstants.getDisableLabel());
	}	
	
	public String thresholdingGet() {
		return thresholding;
	}
	
	public String logfileConfigurationGet() {
		return logfileConfiguration;
	}
	
	public boolean isHits() {
		// Exact match only: 1 gives true, while 0, 01 or true give false.
		return hits.equals("1");
	}
	
	public boolean isVisits() {
		// Plain negation, so any value other than 1, not only 0, counts as visits.
		return !isHits();
	}
	
	public String hitsGet() {
		return hits;
	}	
	
	public long startTimeGet() {
		return startTime;
	}	
	
	public long stopTimeGet() {
		return stopTime;
	}		
	
	public String timeframeFilterNameGet() {
		return timeframeFilterName;
	}		
	
	public String otherEmailGet() {
		return otherEmail;
	}	
	
	public String otherDirGet() {
		return otherDir;
	}		
	
	public Set<String> categoriesGet() {				
		// Returns the live set; changes made through it alter this object and everything it
		// renders.
		return categories;
	}
	
	public Set<String> urlsGet() {				
		return urls;
	}		
	
	public String urlsStringGet() {
		
		StringBuffer urlsStringreturnBuffer = new StringBuffer();
		// This is a manual comma delimit
		Iterator<String> urlIterator = urls.iterator();
		
		// Commas go only between items: {u1, u2} gives u1,u2 in hash order, and an empty set gives
		// an empty string.
		while (urlIterator.hasNext()) {
			urlsStringreturnBuffer.append(urlIterator.next());					
			if(urlIterator.hasNext()) {
				urlsStringreturnBuffer.append(",");					
			}
		}
					
		return urlsStringreturnBuffer.toString();
	}
	
	public String groupsStringGet() {
		// Uses List.toString, giving [g1, g2] with brackets and spaces, unlike the bare comma join
		// of urlsStringGet.
		return groups.toString();
	}	
	
	public List<String> groupsGet() {
		// Returns the live list; a later groupsSet or groupsReset swaps in a new list, so a
		// reference taken earlier stops tracking this object.
		return groups;
	}	
	
	public String idsStringGet() {
		return ids.toString();
	}		
	
	public List<String> idsGet() {
		return ids;
	}		

	public String scheduleReportDeliveryGet() {
		return scheduleReportDelivery;
	}	
	
	public String frequencyGet() {
		return frequency;
	}	
	
	public String hourGet() {
		return hour;
	}	
	
	public String dayOfWeekGet() {
		return dayOfWeek;
	}			
	
	public String dayOfMonthGet() {
		return dayOfMonth;
	}	
	
	public int urlDetailsGet() {
		return urlDetails;
	}		
	
	public String exportStorageLocationGet() {
		return exportStorageLocation;
	}
	
	public String exportFilenameGet() {
		return exportFilename;
	}
	
	public String exportFormatGet() {
		return exportFormat;
	}
	
	//
	//  Setters - String implementations
	//
	public void idTypeSet(String newIdType) {
		// Hands the text and 0 to DateFormatter2.parseInt and stores the int result through the
		// typed setter.
		idTypeSet(DateFormatter2.parseInt(0, newIdType));
	}
	
	public void anonymousIdsSet(String presentAnonymousIds) {
		// Only true in any letter case sets the flag; any other text, such as yes or 1, clears it,
		// and the text must be non-null since equalsIgnoreCase is called on it.
		anonymousIdsSet(presentAnonymousIds.equalsIgnoreCase("true"));
	}
	
	public void startTimeSet(String newTime) {
		// Hands the text and 0L to DateFormatter2.parseLong and stores the result through the
		// typed setter.
		startTimeSet(DateFormatter2.parseLong(0L, newTime));
	}
	
	public void stopTimeSet(String newTime) {
		stopTimeSet(DateFormatter2.parseLong(0L, newTime));
	}	

	public void categoriesSet(final String newList) {
		// Builds a fresh set from the tokens StringUtil.getTokenVector returns for a comma
		// delimiter, so a repeated category is kept once and any set passed to categoriesSet(Set)
		// is no longer referenced.
		categories = new HashSet<String>(StringUtil.getTokenVector(newList, ","));
	}
	
	public void urlsSet(final String newList) {
		// Passes comma, carriage return and newline together as the delimiter text; the HashSet
		// then drops repeated URLs.
		urls = new HashSet<String>(StringUtil.getTokenVector(newList, ",\r\n"));
	}			
	
	public void urlDetailsSet(String newUrlDetails) {
		
		// Hands the text and 0 to DateFormatter2.parseInt and stores the int result.
		urlDetailsSet(DateFormatter2.parseInt(0, newUrlDetails));
	}	
	
	public final boolean isReportInteractive() {
		// Calls equals on the interactive-mode constant with the raw field, so a null reportType
		// gives false here, even though reportTypeGet would report the read-only mode for it.
		return CategoryConstants.getInteractiveMode().equals(reportType);
	}	
	
}
