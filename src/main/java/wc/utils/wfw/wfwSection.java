package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Manages the building of the HTML code for a section, including one or more 
 * rows and each row represents a component on the page.   
 */
public class wfwSection extends wfwComponent {
  private static final String CURRENT_CLASS_NAME = "wfwSection";

  private String heading = null;
  private static StringBuffer sectionSpacer = null;
  private static StringBuffer htmlHeader = null;
  private static StringBuffer htmlComponentHeader1 = null;
  private static StringBuffer htmlComponentHeader2 = null;
  private static StringBuffer htmlComponentFooter = null;
  private static StringBuffer htmlFooter = null;
  private StringBuffer sections = null;
  private String labelVerticalAlignment = null;
  private String dataVerticalAlignment = null;
  private String labelWidth = null;
  private String dataWidth = null;
  private static final String DEFAULT_LABEL_WIDTH = "25"; 
  private static final String DEFAULT_DATA_WIDTH = "68";

  /**
   * Initializes this section
   */
  public wfwSection() {
    sections = null;
    nameSet(null);      
    headingSet(null);
    labelVerticalAlignmentSet(null);
    dataVerticalAlignmentSet(null);
    labelWidthSet(null);
    dataWidthSet(null);
    init();
    htmlSetup();
  } //=== End: wfwSection ====//
  
  /**
   * Sets up the data in the static HTML components.  Retrieves HTML from the 
   * properties file.   
   * Synchronized to ensure that only one thread may access the static
   * HTML portion of the method at one time.
   */
  private void htmlSetup() {
	String methodName = "htmlSetup";
    // The static templates are loaded once per JVM under the class lock; later instances keep the
    // first values read.
    synchronized(wfwSection.class) {
      if (sectionSpacer == null) {
        sectionSpacer = new StringBuffer();
        // A missing sectionSpacer key leaves visible error text in the page instead of failing.
        String op = utilProperties.getPropValue(propFileGet(), "sectionSpacer",
        	  "ERROR:sectionSpacer");
        sectionSpacer.append(op);
      }      

 		if (htmlHeader == null) {
 		  String op = "";
  		htmlHeader = new StringBuffer();
  	     op = utilProperties.getPropValue(propFileGet(), "sectionHeader",
  		  getDefaultHtmlHeader());
		  	htmlHeader.append(op);
		}

 		if (htmlComponentHeader1 == null) {
 		  String op = "";
  		htmlComponentHeader1 = new StringBuffer();
  	     op = utilProperties.getPropValue(propFileGet(), "sectionComponentHeader1",
  		  getDefaultHtmlComponentHeader1());
		  	htmlComponentHeader1.append(op);
		}

 		if (htmlComponentHeader2 == null) {
 		  String op = "";
  		htmlComponentHeader2 = new StringBuffer();
  	     op = utilProperties.getPropValue(propFileGet(), "sectionComponentHeader2",
  		  getDefaultHtmlComponentHeader2());		  
		  	htmlComponentHeader2.append(op);
		}

 		if (htmlComponentFooter == null) {
 		  String op = "";
  		htmlComponentFooter = new StringBuffer();
  	     op = utilProperties.getPropValue(propFileGet(), "sectionComponentFooter",
  		  getDefaultHtmlComponentFooter());
		  	htmlComponentFooter.append(op);
		}

 		if (htmlFooter == null) {
 		  String op = "";
  		htmlFooter = new StringBuffer();
  	     op = utilProperties.getPropValue(propFileGet(), "sectionFooter",
  		  getDefaultHtmlFooter());
		  	htmlFooter.append(op);
		}

      // Per-instance row buffer reset here inside the lock; set(head) resets it again, discarding
      // rows added before set.
      sections = new StringBuffer();
    } //===End: synchronized ====//
  } //=== End: htmlSetup ===//

  /**
   * Builds the section: header, the added rows and the footer.
   * @return StringBuffer containing the HTML code for a section
   */
  public StringBuffer build() {
	// Order matters: header, then the accumulated rows, then the footer closing the tables the
	// header opened.
	StringBuffer ret = new StringBuffer();
	ret.append(buildHtmlHeader().toString());
	ret.append(get());
	ret.append(buildHtmlFooter().toString());
	return ret;
  } //=== End: build ===//

  private StringBuffer buildHtmlHeader() {
	String methodName = "buildHtmlHeader";
	StringBuffer ret = new StringBuffer();
	Object[] valueArray2 = {""};
	if (htmlHeader != null) {

		// A null heading becomes "", so {0} in the header is blanked rather than printing null.
		valueArray2[0] = buildHeading();

		ret.append(utilProperties.format(htmlHeader.toString(), valueArray2));
		valueArray2 = new Object[0];
	}	
	return ret;
  } //=== End: buildHtmlHeader ===//

  private StringBuffer buildHtmlComponentHeader1() {
	String methodName = "buildHtmlComponentHeader1";
	StringBuffer ret = new StringBuffer();
	Object[] valueArray2 = {"",""};
	if (htmlComponentHeader1 != null) {

		// {0} and {1} take the row's alignment and width; the default template ignores them and
		// hardcodes VALIGN=TOP WIDTH=25%.
		valueArray2[0] = labelVerticalAlignmentGet();
		valueArray2[1] = labelWidthGet();
		
		ret.append(utilProperties.format(htmlComponentHeader1.toString(), valueArray2));
		valueArray2 = new Object[0];
	}	
	return ret;
  } //=== End: buildHtmlComponentHeader1 ===//

  private StringBuffer buildHtmlComponentHeader2() {
    StringBuffer ret = new StringBuffer();
    Object[] valueArray2 = {"",""};
    if (htmlComponentHeader2 != null) {

    	// The default second template likewise hardcodes its width, so dataWidth only matters for
    	// a configured template.
    	valueArray2[0] = dataVerticalAlignmentGet();
    	valueArray2[1] = dataWidthGet();
    
    	ret.append(utilProperties.format(htmlComponentHeader2.toString(), valueArray2));
    }	
    return ret;
  } //=== End: buildHtmlComponentHeader2 ===//

  private StringBuffer buildHtmlComponentFooter() {
    StringBuffer ret = new StringBuffer();
    if (htmlComponentFooter != null) {

    	ret.append(htmlComponentFooter.toString());
    }	
    return ret;
  } //=== End: buildHtmlComponentFooter ===//

  private StringBuffer buildHtmlFooter() {
    StringBuffer ret = new StringBuffer();
    if (htmlFooter != null) {

    	ret.append(htmlFooter.toString());

    }	
    return ret;
  } //=== End: buildHtmlFooter ===//

  // Default section header; {0} is replaced by the heading
  private String getDefaultHtmlHeader() {
	  StringBuffer ret = new StringBuffer();

  	  // Opens two nested tables that only getDefaultHtmlFooter closes; changing one without the
  	  // other breaks the page layout.
  	  ret.append("\t\t<TABLE CLASS=subTable CELLPADDING=0 CELLSPACING=0 WIDTH=95%>");
 	  ret.append("\n");
 	  ret.append("\t\t<TR><TD>");
 	  ret.append("\n");
 	  ret.append("\t\t<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
 	  ret.append("\n");
 	  // COLSPAN=4 matches the four cells of a row: 5% spacer, label, 2% gap and data.
 	  ret.append("\t\t<TR><TD COLSPAN=4><DIV CLASS=spacer>&nbsp;</DIV></TD></TR>");
 	  ret.append("\n");
	  
 	  ret.append("\t\t<TR>");
 	  ret.append("\n");
 	  ret.append("\t\t\t<TD WIDTH=5%>");
 	  ret.append("\n");
 	  ret.append("\t\t\t&nbsp;");
 	  ret.append("\n");
 	  ret.append("\t\t\t</TD>");
 	  ret.append("\n");
 	  // Sits after a 5% cell yet spans 4, so the heading row is one column wider than the grid.
 	  ret.append("\t\t\t<TD COLSPAN=4>");
 	  ret.append("\n");
 	  ret.append("\t\t\t\t<SPAN CLASS=header1>");
 	  ret.append("\n");
 	  ret.append("\t\t\t\t\t{0}");
 	  ret.append("\n");
 	  ret.append("\t\t\t\t</SPAN>");
 	  ret.append("\n");
 	  ret.append("\t\t\t</TD>");
 	  ret.append("\n");
 	  ret.append("\t\t</TR>");
 	  ret.append("\n");

 	  ret.append("\t\t<TR>");
  	  ret.append("\n");
  	  ret.append("\t\t\t<TD COLSPAN=4>");
  	  ret.append("\n");
  	  ret.append("\t\t\t<DIV CLASS=spacer>&nbsp;</DIV>");
  	  ret.append("\n");
  	  ret.append("\t\t\t</TD>");
  	  ret.append("\n");
  	  ret.append("\t\t</TR>");
  	  ret.append("\n");
  	  
  	  return ret.toString();
  } //=== End: getDefaultHtmlHeader ===//

  // Default markup opening a row up to the label content
  private String getDefaultHtmlComponentHeader1() {
	  StringBuffer ret = new StringBuffer();
 	  ret.append("\t\t<TR>");
 	  ret.append("\n");
 	  ret.append("\t\t\t<TD WIDTH=5%>");
 	  ret.append("\n");
 	  ret.append("\t\t\t&nbsp;");
 	  ret.append("\n");
 	  ret.append("\t\t\t</TD>");
 	  ret.append("\n");
 	  // Leaves the label cell and bold span open; getDefaultHtmlComponentHeader2 closes them after
 	  // the label content.
 	  ret.append("\t\t\t<TD ALIGN=RIGHT VALIGN=TOP WIDTH=25%>");
 	  ret.append("\n");
 	  ret.append("\t\t\t\t<SPAN CLASS=body1><B>");
 	  ret.append("\n");
 	  return ret.toString();
  } //=== End: getDefaultHtmlComponentHeader1 ===//

  // Default markup between the label content and the data content
  private String getDefaultHtmlComponentHeader2() {
	  StringBuffer ret = new StringBuffer();
 	  ret.append("\n");
 	  ret.append("\t\t\t\t</B></SPAN>");
 	  ret.append("\n");
 	  ret.append("\t\t\t</TD>");
 	  ret.append("\t\t\t<TD WIDTH=2%><DIV CLASS=body1>&nbsp;</DIV></TD>");
 	  ret.append("\n");
 	  // Leaves the data cell open for the data content; getDefaultHtmlComponentFooter closes it
 	  // with the row.
 	  ret.append("\t\t\t<TD VALIGN=TOP WIDTH=73%>");
 	  // Widths add up to 100%: 5% + 25% + 2% + 73% would be 105, so browsers rescale the columns.
 	  ret.append("\n");
 	  return ret.toString();
  } //=== End: getDefaultHtmlComponentHeader2 ===//

  // Default markup closing a row
  private String getDefaultHtmlComponentFooter() {
	  StringBuffer ret = new StringBuffer();
 	  ret.append("\t\t\t</TD>");
  	  ret.append("\t\t</TR>");
  	  return ret.toString();
  } //=== End: getDefaultHtmlComponentFooter ===//

  // Default section footer
  private String getDefaultHtmlFooter() {
	StringBuffer ret = new StringBuffer();
      // Closes the inner table, its wrapping cell and row, then the outer table, in reverse of the
      // header.
      ret.append("\t\t<TR><TD COLSPAN=4><DIV CLASS=spacer>&nbsp;</DIV></TD></TR>");  
 	  ret.append("\n");
 	  ret.append("\t\t</TABLE>");
 	  ret.append("\n");
 	  ret.append("\t\t</TD></TR>");
 	  ret.append("\n");
 	  ret.append("\t\t</TABLE>");
 	  ret.append("\n");
 	  ret.append("\t\t</BR>");
 	  ret.append("\n");
 	  return ret.toString();
  } //=== End: getDefaultHtmlFooter ===//

  /**
   * Retrieves the heading for the section (as a String)
   * @return String containing the section heading
   */
  private String buildHeading() {
    StringBuffer ret = new StringBuffer();
    
    	
    if (headingGet() != null) {
	  ret.append(headingGet());
    }
    return ret.toString();
  } //=== End: buildHeading ===//

  /**
   * Retrieves the section heading (prior to converting it to a String)
   * @return String containing the section heading
   */   
  private String headingGet() {
    return heading;
  } //=== End: headingGet ===//

  /**
   * Sets the section heading that is passed in as a String
   * @param head String containing the text heading value
   */   
  private void headingSet(String head) {
    heading = head;
  } //=== End: headingSet ===//

  /**
   * Sets the section heading with the String passed in as head; Re-initializes 
   * the section buffer
   * @param head String containing the new header value
   */  
  public void set(String head) {
	  headingSet(head);
    sections = new StringBuffer();
  } //=== End: set ===//
  
  /**
   * Retrieves the section rows (as a String)
   * @return String containing the HTML code of the added rows
   */
   private String get() {
       // Throws if called before htmlSetup or set has created the buffer; both the constructor and
       // set do.
       return sections.toString();
   } //=== End: get ===//

   /**
    * Method that allows the user to use regular HTML code in the section (instead
    * of using pre-formatted components). The content is appended as is.
    * @param content String containing the HTML code
    */ 
   public void add(String content) {
      // Content is appended unescaped; it must already be valid HTML inside the open table.
      sections.append(content);
   } //=== End: add ===//

  /**
   * Defines a default Method for adding a component to the page (the actual
   * method that adds is overloaded a number of times), based on the following
   * ordered variables (in order of appearance):<BR><DL><DT>
   * label-vertical-alignment</DT><DD>Needed to create vertical space between
   * rows</DD><DT>label-content</DT><DD>Text to be displayed in label (left-hand column)
   * </DD><DT>data-vertical-alignment</DT><DD>Plays no real "role" in formatting
   * where text is placed in data portion of row</DD><DT>data-content</DT>
   * <DD>Text to be dispalyed in data portion of row (right-hand column)</DD>
   * @param labelContent String containing the content of the label (left-hand 
   * column of the row)
   * @param dataContent String containing the data to be displayed in the 
   * right-hand portion of the row
   */
   public void add(String labelContent, String dataContent) {
      // Default widths are "25" and "68"; they only reach the output through a configured template
      // using {1}.
      add("MIDDLE", DEFAULT_LABEL_WIDTH, labelContent,
    		  "MIDDLE", DEFAULT_DATA_WIDTH, dataContent);
   } //=== End: add: 2 input variables ===//

  /**
   * Defines a default Method for adding a component to the page (the actual
   * method that adds is overloaded a number of times), based on the following
   * ordered variables (in order of appearance):<BR><DL><DT>
   * label-vertical-alignment</DT><DD>Needed to create vertical space between
   * rows</DD><DT>label-content</DT><DD>Text to be displayed in label (left-hand column)
   * </DD><DT>data-vertical-alignment</DT><DD>Plays no real "role" in formatting
   * where text is placed in data portion of row</DD><DT>data-content</DT>
   * <DD>Text to be dispalyed in data portion of row (right-hand column)</DD>
   * @param labelVerticalAlign String if what vertical alignment to use in the 
   * case of a multi-line label, to allow it to flow to the right of its 
   * corresponding data field
   * @param labelContent String containing the content of the label (left-hand 
   * column of the row)
   * @param dataVerticalAlign String if what vertical alignment to use in the 
   * case of a multi-line data element, to allow the label to flow to the left 
   * of its corresponding data field
   * @param dataContent String containing the data to be displayed in the 
   * right-hand portion of the row
   */
  public void add(String labelVerticalAlign, String labelContent, 
		  String dataVerticalAlign, String dataContent) {
      add(labelVerticalAlign, DEFAULT_LABEL_WIDTH, labelContent,
    		  dataVerticalAlign, DEFAULT_DATA_WIDTH, dataContent);
  } //=== End: add: 4 input variables==//
  
  /**
   * Defines a generic Method for adding a component to the page (the actual
   * method that adds are overloaded a number of times, with this method having
   * the most control over formatting)
   * @param labelVerticalAlign String if what vertical alignment to use in the 
   * case of a multi-line label, to allow it to flow to the right of its 
   * corresponding data field
   * @param labelWidth String containing the width of the label column
   * @param labelContent String containing the content of the label (left-hand 
   * column of the row)
   * @param dataVerticalAlign String if what vertical alignment to use in the 
   * case of a multi-line data element, to allow the label to flow to the left 
   * of its corresponding data field
   * @param dataWidth String containing the width of the data column
   * @param dataContent String containing the data to be displayed in the 
   * right-hand portion of the row
   */
   public void add(String labelVerticalAlign, String labelWidth, String labelContent, 
		  String dataVerticalAlign, String dataWidth, String dataContent) {
	  String methodName = "add";
	 
	  //** Global settings **//
      labelVerticalAlignmentSet(labelVerticalAlign);
      dataVerticalAlignmentSet(dataVerticalAlign);
      labelWidthSet(labelWidth);
      dataWidthSet(dataWidth);
		
	  //** Build output for section **//
	  sections.append(buildHtmlComponentHeader1().toString()); //Label
	  // Label and data are inserted as given with no escaping, so callers may pass markup.
	  sections.append(labelContent);
	   
      sections.append(buildHtmlComponentHeader2().toString()); //Data
      sections.append(dataContent);

      sections.append(buildHtmlComponentFooter().toString()); //Footer
    
   } //=== End: add: input variables ===/

   /**
    * Appends the configured spacer HTML to the section
    */
   public void addSpacer() {
      // Adds the spacer between rows at the current position; it is not wrapped in row markup.
      sections.append(sectionSpacer.toString());
   } //=== End: addSpacer ===//
   
   private String labelVerticalAlignmentGet() {
        return labelVerticalAlignment;
   } //=== End: labelVerticalAlignmentGet ===//

   /**
    * Sets up the vertical alignment to be used for the label (left-hand portion
    * of the page)
    * @param v String aligment value to set the rendering of the label alignment to 
    */
   public void labelVerticalAlignmentSet(String v) {
        labelVerticalAlignment = v;
   } //=== End: labelVerticalAlignmentSet ===//

   private String dataVerticalAlignmentGet() {
        return dataVerticalAlignment;
   } //=== End: dataVerticalAlignmentGet ===//
   
   /**
    * Sets up the vertical alignment to be used for the data (right-hand portion
    * of the page)
    * @param v String aligment value to set the rendering of the data alignment to 
    */
   public void dataVerticalAlignmentSet(String v) {
        dataVerticalAlignment = v;
   } //=== End: dataVerticalAlignmentSet ===//
   
   private String labelWidthGet() {
       return labelWidth;
   } //=== End: labelWidthGet ===//

   /**
    * Sets up the width to be used for the text label
    * @param v String width value of the label column
    */
   public void labelWidthSet(String v) {
       labelWidth = v;
   } //=== End: labelWidthSet ===//

   private String dataWidthGet() {
       return dataWidth;
   } //=== End: dataWidthGet ===//

   /**
    * Sets up the width to be used for the data
    * @param v String width value of the data column
    */
   public void dataWidthSet(String v) {
       dataWidth = v;
  } //=== End: dataWidthSet ===//
   
   /**
    * Returns the added rows without the section header and footer
    * @return String containing the HTML code of the added rows
    */
   public String XX() {	   
	   // Same as get(): only the rows, so a caller can embed them in its own table.
	   return sections.toString();
   } //=== End: XX ===//
} //=== End of class: wfwSection ===//
