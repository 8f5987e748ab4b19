/*
 * Builds the HTML body of an error pop-up. setProblem fills a problem heading and detail text from
 * the webServerBrowserScreens bundle. setSolutions starts a solution list, and addSolution extends
 * it with numbered bundle entries. buildHtml lays both out as a two-section table of labels.
 * setSolutions must run before addSolution, and setSolutionCount only after setSolutions, because
 * setSolutions resets the count to 10.
 */
package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwComponent;

public class ErrorPopup
extends wfwBody {

  private static final String typeName =
      "wfwBodyPopup";

  private static final String bundleName =
      "webServerBrowserScreens";

  private static final String solutionKey =
       "generic.solution";
  private static final String problemKey =
       "generic.problem";

  /**
   * Number of solution indices addSolution tries by default, 1 through 10.
   */
  private static final int maxSolutions = 10;

  /**
   * These labels and both headings belong to each ErrorPopup instance.
   */
  private LabelComponent headerLabel=null;
  private DataLabel detailLabel=null;

  private String solutionsHeading = "";
  private String problemHeading = "";

  //List items of the solutions (html code)
  private StringBuffer solutionsList=null;

  //Text describing the problem (contains html code)
  private StringBuffer problemDetail=null;

  /**
   * Scratch fields reused by every lookup, so after a call they hold the last lookup's values.
   */
  private String text="";
  private StringBuffer keyBuffer=null;

  /**
   * Stays 0 until setSolutions, though addSolution does nothing before then anyway because
   * solutionsList is still null.
   */
  private int solutionCount=0;

  private boolean menusEnabled = false;

  /**
   * Points the inherited link at script that closes the parent window.
   */
  public ErrorPopup(){
    xLink = "javascript:window.parent.close();";
    xAltHelp = "Close Window";
  };

  /**
   * initPage
   *
   * @param pageTitle String
   * @param titleStyle String
   * @param backgroundImageName String
   */
  public void initPage(String pageTitle, String titleStyle,
                       String backgroundImageName) {
    // Initialize the page (delete old body)
    body = new StringBuffer();
    // Configure the page title
    pageTitleSet(pageTitle);
    // Define page layouts
    titleStyleSet(titleStyle);
    backgroundImageSet(backgroundImageName);
    // Configure javascript
    javascriptSet(new StringBuffer());
  }

  /**
   * menusGet
   *
   * @return String
   */
  @Override
  public String menusGet() {
    // menus is inherited; it is shown only after enableMenus.
    return menusEnabled ? menus.toString() : "";
  }

  /**
   * setProblem
   *
   * @param errorString
   */
  public void setProblem(String errorString) {
    final String methodName =
        "setProblem";

    // A missing key yields "ERROR: " followed by the key, so the page shows which entry was
    // absent.
    problemHeading = utilProperties.getPropValue(bundleName,problemKey,(""+ "ERROR: "+problemKey ));
    problemDetail = new StringBuffer();
    problemDetail.append(utilProperties.getPropValue(bundleName,errorString,(""+ "ERROR: "+errorString)));
  }

  /**
   * Like setProblem(String), but the bundle text is a pattern whose placeholders are filled from
   * params.
   */
  public void setProblem(String errorString,Object[] params ) {
     final String methodName =
         "setProblem";

     problemHeading = utilProperties.getPropValue(bundleName,problemKey,(""+ "ERROR: "+problemKey ));
     text = utilProperties.getPropValue(bundleName,errorString,(""+ "ERROR: "+errorString));
     problemDetail = new StringBuffer();
     problemDetail.append(utilProperties.format(text,params));
   }

  /**
   * setSolutions
   *
   */
  public void setSolutions(){
  final String methodName="setSolutions";

  solutionsHeading =
      utilProperties.getPropValue(bundleName, solutionKey,
                                  ("" + "ERROR: " + solutionKey));

  solutionsList = new StringBuffer();
  // Overrides any earlier setSolutionCount, and the new list drops solutions already added.
  solutionCount = maxSolutions;

  }

  public void setSolutionCount(int cnt){
  final String methodName = "setSolutions";
    // Zero or negative counts are ignored and keep the previous value.
    if(cnt>0) solutionCount = cnt;
  }

  /**
   * addSolution
   *
   * @param key
   */
  public void addSolution(String key){
  final String methodName = "addSolution";

    if(solutionsList!=null) {
      // Builds key + ".s" + index for each index from 1 to solutionCount; with count 3 and key
      // "net", at most three lookups are made.
      for(int i=1;i<=solutionCount;i++) {
        keyBuffer = new StringBuffer();
        keyBuffer.append(key);
        keyBuffer.append(".s");
        keyBuffer.append(DateFormatter2.intToString("0",i));
        text=utilProperties.getPropValue(bundleName, keyBuffer.toString(),
                                         "ERROR:" + keyBuffer.toString());
        // Stops at the first index with no entry, or whose text begins "ERROR:", so entries must
        // be numbered without gaps: with 1, 2 and 4 defined, only 1 and 2 are listed.
        if(text.startsWith("ERROR:")) return;
        solutionsList.append("<LI>");
        solutionsList.append(text);
        solutionsList.append("\n");
      }
    }
  }

  /**
   * addSolution
   *
   * @param key
   * @param params
   */
  public void addSolution(String key,Object[] params){
  final String methodName = "addSolution";

    if(solutionsList!=null) {
      for(int i=1;i<=solutionCount;i++) {
        keyBuffer = new StringBuffer();
        keyBuffer.append(key);
        keyBuffer.append(".s");
        keyBuffer.append(DateFormatter2.intToString("0",i));
        text=utilProperties.getPropValue(bundleName, keyBuffer.toString(),
                                         "ERROR:" + keyBuffer.toString());
        if(text.startsWith("ERROR:")) return;
        solutionsList.append("<LI>");
        solutionsList.append(utilProperties.format(text,params));
        solutionsList.append("\n");
      }
    }
  }

  /**
   * buildHtml
   *
   * @return String
   */
  public String buildHtml(){

    StringBuffer buffer = new StringBuffer();
    // The header label is configured and rendered once per section, so each configure must stay
    // right before its buildLabelHtml.
    headerLabel   = new LabelComponent();
    detailLabel   = new DataLabel();

    buffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>\n");

    buffer.append("<TR><TD>\n");
    headerLabel.configure(problemHeading,
                          "header1",
                          wfwComponent.BOLD,
                          wfwComponent.NO_ITALICS,
                          wfwComponent.NO_UNDERLINE);
    buffer.append(headerLabel.buildLabelHtml());
    buffer.append("</TD></TR>\n");

    buffer.append("<TR><TD></TD><TD>\n");
    // Without setProblem a fixed message replaces the detail.
    if(problemDetail==null) detailLabel.configure("No problem detected");
    else detailLabel.configure(problemDetail.toString());
    buffer.append(detailLabel.buildLabelHtml());
    buffer.append("</TD></TR>\n");

    buffer.append("<TR><TD><BR></TD></TR>\n");

    buffer.append("<TR><TD>\n");
    headerLabel.configure(solutionsHeading,
                          "header1",
                          wfwComponent.BOLD,
                          wfwComponent.NO_ITALICS,
                          wfwComponent.NO_UNDERLINE);
    buffer.append(headerLabel.buildLabelHtml());
    buffer.append("</TD></TR>\n");

    buffer.append("<TR><TD></TD><TD>\n");
    // Without setSolutions a retry hint is shown; otherwise the items go into an ordered list,
    // which is empty when no key matched.
    if(solutionsList==null) {
      detailLabel.configure("Please retry operation");
    }else {
      detailLabel.configure((""+"<OL>"+solutionsList.toString()+"</OL>"));
    }
    buffer.append(detailLabel.buildLabelHtml());
    buffer.append("</TD></TR>");
    buffer.append("</TABLE>");
    return buffer.toString();
  }

  /**
   * enableMenus
   */
  public final void enableMenus(){
    // Nothing here turns menus off again.
    menusEnabled = true;
  }

}
