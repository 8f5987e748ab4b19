/*
 * Holds the settings of one chart report and renders them either as a two-column HTML table or as
 * an XML fragment of set elements. Values come in through typed setters or through String
 * overloads that convert text to long or boolean. The copy constructor reads every field through
 * its getter. logfileConfiguration and selectedGroup are optional: when null they are left out of
 * both the HTML and the XML, while every other field is always written.
 */
package wc.browser.accounts;

import unnamed.DateFormatter2;

public final class browserChartDetailsData{

	private final static String CURRENT_CLASS_NAME = "browserChartDetailsData";

	private String metric = null;
	private String timeframe = null;
	/**
	 * Both custom bounds stay 0 until a setter changes them.
	 */
	private long timeframeCustomStart = 0;
	private long timeframeCustomStop = 0;
	private String selectedUser = null;
	private String selectedGroup = null;
	private String selectedCategory = null;
	/**
	 * Null means no logfile configuration; both toHtml and toXml skip the field while it is null.
	 */
	private String logfileConfiguration = null;
	private String selectedClassification = null;
	/**
	 * All five comparison flags start false.
	 */
	private boolean comparisonAcceptable = false;
	private boolean comparisonNeutral = false;
	private boolean comparisonUnacceptable = false;
	private boolean comparisonGroup = false;
	private boolean comparisonEnterprise = false;

	public browserChartDetailsData(){
	}
	
	/**
	 * A null source yields the default values.
	 */
	public browserChartDetailsData( browserChartDetailsData source ){
		// A null source is replaced by a fresh default instance, so every field is copied from
		// defaults and nothing dereferences null.
		if( source == null ){
			source = new browserChartDetailsData();
		}
		// The String fields are shared with the source rather than copied. Strings are immutable,
		// so a later setter call on the source does not change this copy.
		this.metric = source.metricGet();
		this.timeframe = source.timeframeGet();
		this.timeframeCustomStart = source.timeframeCustomStartGet();
		this.timeframeCustomStop = source.timeframeCustomStopGet();
		this.selectedUser = source.selectedUserGet();
		this.selectedGroup = source.selectedGroupGet();
		this.selectedCategory = source.selectedCategoryGet();
		this.logfileConfiguration = source.logfileConfigurationGet();
		this.selectedClassification = source.selectedClassificationGet();
		this.comparisonAcceptable = source.comparisonAcceptableGet();
		this.comparisonNeutral = source.comparisonNeutralGet();
		this.comparisonUnacceptable = source.comparisonUnacceptableGet();
		this.comparisonGroup = source.comparisonGroupGet();
		this.comparisonEnterprise = source.comparisonEnterpriseGet();
	}
	
	/**
	 * Each row holds a label plus a colon, then the raw field value. StringBuffer writes a null
	 * String field as the text null, so a metric that was never set shows as null.
	 */
	public String toHtml(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<TABLE>");
		
		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Report Delivery" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.metric )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Timeframe" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.timeframe )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Timeframe Custom Start" ).append( ":")
				.append( "</TD>" );
		// Longs are written as decimal digits, so a bound that was never set shows 0.
		buffer.append("<TD CLASS=\"body1\">").append( this.timeframeCustomStart )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Timeframe Custom Stop" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.timeframeCustomStop )
				.append( "</TD>" );
		buffer.append("</TR>");

		// This row appears only while logfileConfiguration is non-null, which its setter also
		// guarantees for the text "null".
		if( this.logfileConfiguration != null ){
			buffer.append("<TR>");
			buffer.append("<TD CLASS=\"body1\">").append( "Logfile Configuration" ).append( ":")
					.append( "</TD>" );
			buffer.append("<TD CLASS=\"body1\">").append( this.logfileConfiguration )
					.append( "</TD>" );
			buffer.append("</TR>");
		}

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Selected User" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.selectedUser )
				.append( "</TD>" );
		buffer.append("</TR>");

		// Only a null group drops this row; an empty string still produces a row with an empty
		// cell.
		if( this.selectedGroup != null ){
			buffer.append("<TR>");
			buffer.append("<TD CLASS=\"body1\">").append( "Selected Group" ).append( ":")
					.append( "</TD>" );
			buffer.append("<TD CLASS=\"body1\">").append( this.selectedGroup )
					.append( "</TD>" );
			buffer.append("</TR>");
		}

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Selected Category" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.selectedCategory )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Selected Classification" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.selectedClassification )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Comparison Acceptable" ).append( ":")
				.append( "</TD>" );
		// Booleans are written as true or false.
		buffer.append("<TD CLASS=\"body1\">").append( this.comparisonAcceptable )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Comparison Neutral" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.comparisonNeutral )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Comparison Unacceptable" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.comparisonUnacceptable )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Comparison Group" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.comparisonGroup )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("<TR>");
		buffer.append("<TD CLASS=\"body1\">").append( "Comparison Enterprise" ).append( ":")
				.append( "</TD>" );
		buffer.append("<TD CLASS=\"body1\">").append( this.comparisonEnterprise )
				.append( "</TD>" );
		buffer.append("</TR>");

		buffer.append("</TABLE>");
		
	   return buffer.toString();
	}
	
	/**
	 * Writes the same fields in the same order as toHtml, one set element per field, with the
	 * field name as the attribute name. The same two optional fields are left out when null.
	 */
	public String toXml( String elementName ){
		StringBuffer buffer = new StringBuffer();
		
		// The opening element uses elementName as the attribute name and this class's fully
		// qualified name as its value.
		buffer.append("\t\t<class ").append(elementName).append("=\"").append(getClass().getName()).append("\">\n");
		
		buffer.append("\t\t\t").append("<set metric=\"").append( this.metric ).append("\" />\n");
		buffer.append("\t\t\t").append("<set timeframe=\"").append( this.timeframe ).append("\" />\n");
		buffer.append("\t\t\t").append("<set timeframeCustomStart=\"").append( this.timeframeCustomStart ).append("\" />\n");
		buffer.append("\t\t\t").append("<set timeframeCustomStop=\"").append( this.timeframeCustomStop ).append("\" />\n");
		if( this.logfileConfiguration != null ){
			buffer.append("\t\t\t").append("<set logfileConfiguration=\"").append( this.logfileConfiguration ).append("\" />\n");
		}
		buffer.append("\t\t\t").append("<set selectedUser=\"").append( this.selectedUser ).append("\" />\n");
		if( this.selectedGroup != null ){
			buffer.append("\t\t\t").append("<set selectedGroup=\"").append( this.selectedGroup ).append("\" />\n");
		}
		buffer.append("\t\t\t").append("<set selectedCategory=\"").append( this.selectedCategory ).append("\" />\n");
		buffer.append("\t\t\t").append("<set selectedClassification=\"").append( this.selectedClassification ).append("\" />\n");
		buffer.append("\t\t\t").append("<set comparisonAcceptable=\"").append( this.comparisonAcceptable ).append("\" />\n");
		buffer.append("\t\t\t").append("<set comparisonNeutral=\"").append( this.comparisonNeutral ).append("\" />\n");
		buffer.append("\t\t\t").append("<set comparisonUnacceptable=\"").append( this.comparisonUnacceptable ).append("\" />\n");
		buffer.append("\t\t\t").append("<set comparisonGroup=\"").append( this.comparisonGroup ).append("\" />\n");
		buffer.append("\t\t\t").append("<set comparisonEnterprise=\"").append( this.comparisonEnterprise ).append("\" />\n");

		buffer.append("\t\t</class>\n");
		
		return buffer.toString();
	}
	
	public void metricSet( final String metric ){
		this.metric = metric;
	}
	
	public void timeframeSet( final String timeframe){
		this.timeframe = timeframe;
	}
	
	public void timeframeCustomStartSet( final long customStart){
		this.timeframeCustomStart = customStart;
	}
	
	public void timeframeCustomStartSet( final String da){
		// The text is turned into a long by DateFormatter2.parseLong, with 0 passed as the first
		// argument, and then stored through the long setter.
		timeframeCustomStartSet(DateFormatter2.parseLong(0, da));
	}
	
	public void timeframeCustomStopSet( final long customStop){
		this.timeframeCustomStop = customStop;
	}
	
	public void timeframeCustomStopSet( final String da){
		timeframeCustomStopSet(DateFormatter2.parseLong(0, da));
	}
	
	public void logfileConfigurationSet( final String logfile){
		// Treats both null and the four-character text "null" as absent, so the field ends up null
		// and the optional row and element are skipped.
		this.logfileConfiguration = ((logfile != null) && ( ! logfile.equals( "null" ) )) ? logfile : null;
	}
	
	public void selectedUserSet( final String user){
		// Unlike logfileConfigurationSet, this maps null and "null" to an empty string rather than
		// null. After this call selectedUser is never null, although it starts as null before any
		// set.
		this.selectedUser = ((user != null) && ( ! user.equals( "null" ) )) ? user : "";
	}
	
	public void selectedGroupSet( final String group){
		// Stored as given, with no "null" check. The text "null" is therefore kept and still
		// produces a row.
		this.selectedGroup = group;
	}
	
	public void selectedCategorySet( final String category){
		this.selectedCategory = category;
	}
	
	public void selectedClassificationSet( final String classification){
		this.selectedClassification = classification;
	}
	
	public void comparisonAcceptableSet( final boolean comparisonAcceptable){
		this.comparisonAcceptable = comparisonAcceptable;
	}
	
	public void comparisonAcceptableSet( final String i){
		// new Boolean(String) gives true only for "true", ignoring case. For example, "TRUE" gives
		// true, while "yes", "1" and null all give false.
		comparisonAcceptableSet(new Boolean(i).booleanValue());
	}
	
	public void comparisonNeutralSet( final boolean comparisonNeutral){
		this.comparisonNeutral = comparisonNeutral;
	}
	
	public void comparisonNeutralSet( final String i){
		comparisonNeutralSet(new Boolean(i).booleanValue());
	}
	
	public void comparisonUnacceptableSet( final boolean comparisonUnacceptable){
		this.comparisonUnacceptable = comparisonUnacceptable;
	}
	
	public void comparisonUnacceptableSet( final String i){
		comparisonUnacceptableSet(new Boolean(i).booleanValue());
	}
	
	public void comparisonGroupSet( final boolean comparisonGroup){
		this.comparisonGroup = comparisonGroup;
	}
	
	public void comparisonGroupSet( final String i){
		comparisonGroupSet(new Boolean(i).booleanValue());
	}
	
	public void comparisonEnterpriseSet( final boolean comparisonEnterprise){
		this.comparisonEnterprise = comparisonEnterprise;
	}
	
	public void comparisonEnterpriseSet( final String i){
		comparisonEnterpriseSet(new Boolean(i).booleanValue());
	}
	
	public String metricGet(){
		return this.metric;
	}
	
	public String timeframeGet(){
		return this.timeframe;
	}
	
	public long timeframeCustomStartGet(){
		return this.timeframeCustomStart;
	}
	
	public long timeframeCustomStopGet(){
		return this.timeframeCustomStop;
	}
	
	public String logfileConfigurationGet(){
		return this.logfileConfiguration;
	}
	
	public String selectedUserGet(){
		return this.selectedUser;
	}
	
	public String selectedGroupGet(){
		return this.selectedGroup;
	}
	
	public String selectedCategoryGet(){
		return this.selectedCategory;
	}
	
	public String selectedClassificationGet(){
		return this.selectedClassification;
	}
	
	public boolean comparisonAcceptableGet(){
		return this.comparisonAcceptable;
	}
	
	public boolean comparisonNeutralGet(){
		return this.comparisonNeutral;
	}
	
	public boolean comparisonUnacceptableGet(){
		return this.comparisonUnacceptable;
	}
	
	public boolean comparisonGroupGet(){
		return this.comparisonGroup;
	}
	
	public boolean comparisonEnterpriseGet(){
		return this.comparisonEnterprise;
	}
}
