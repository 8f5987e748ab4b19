/*
 * Builds the policy reports index page, a list of links that each open one policy report, with the
 * set of reports chosen by the active license features. A table of label and description texts is
 * shared by every instance and filled from properties once, on the first construction that passes
 * an application. Each instance then creates its own page components. getContent first calls
 * buildLinks, which collects one link-and-description pair per report into a map sorted by label
 * text. It then wraps every pair into a single section inside the page body and returns the
 * finished HTML.
 */
package wc.browser.reports.policy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage
{
  private static final String className = "browserIndex";
  
  /**
   * Row indices into the screens table, numbered consecutively from 0. Each report has a LABEL row
   * followed by its DATA row, and SCREEN_COUNT (18) is one past the last row. A new row belongs
   * before SCREEN_COUNT, chained from the previous constant, so the indices stay contiguous.
   */
  private static final int TITLE                     = 0;
  private static final int LINKS_TITLE               = TITLE+1;
  private static final int GAI_LABEL                 = LINKS_TITLE+1;
  private static final int GAI_DATA                  = GAI_LABEL+1;
  private static final int CATCLASS_LABEL            = GAI_DATA+1;
  private static final int CATCLASS_DATA             = CATCLASS_LABEL+1;
  private static final int BLOCK_CATEGORIES_LABEL    = CATCLASS_DATA+1;
  private static final int BLOCK_CATEGORIES_DATA     = BLOCK_CATEGORIES_LABEL+1;
  private static final int BLOCK_CONTENT_LABEL       = BLOCK_CATEGORIES_DATA+1;
  private static final int BLOCK_CONTENT_DATA        = BLOCK_CONTENT_LABEL+1;
  private static final int BLOCK_PROTOCOLS_LABEL     = BLOCK_CONTENT_DATA+1;
  private static final int BLOCK_PROTOCOLS_DATA      = BLOCK_PROTOCOLS_LABEL+1;
  private static final int ABUSE_THRESHOLD_LABEL     = BLOCK_PROTOCOLS_DATA+1;
  private static final int ABUSE_THRESHOLD_DATA      = ABUSE_THRESHOLD_LABEL+1;
  private static final int DISPLAY_CATEGORIES_LABEL  = ABUSE_THRESHOLD_DATA+1;
  private static final int DISPLAY_CATEGORIES_DATA   = DISPLAY_CATEGORIES_LABEL+1;
  private static final int MAXIMUM_IDS_LABEL         = DISPLAY_CATEGORIES_DATA+1;
  private static final int MAXIMUM_IDS_DATA          = MAXIMUM_IDS_LABEL+1;
  private static final int SCREEN_COUNT              = MAXIMUM_IDS_DATA+1;
  
  /**
   * Report sections keyed by their visible label text. The TreeMap makes getContent emit them in
   * alphabetical order of those labels, not in the order buildLinks adds them. Each value holds
   * one entry mapping the link HTML to its description HTML. Two reports whose labels resolve to
   * the same text would leave only the one added later.
   */
  private Map<String, Map<String, String>> sections = new TreeMap<String, Map<String,String>>();
  
  /**
   * Shared by every instance and built once, on the first construction that passes an application.
   * The no-argument constructor does not touch it.
   */
  public static PropertyTable screens = null;
  
  public browserIndex()
  {
  }
  
  public browserIndex(WebApplication application)
  {
    context = application;
    // Only the first construction with an application loads the texts; later pages reuse the same
    // table.
    if (screens == null)
    {
      screens = new PropertyTable();
      // Runs before initScreens, which sizes the table from endPosition.
      applyPosition(screens, SCREEN_COUNT, TITLE);
      initScreens();
    }
    // Components are created per instance, so each page builds its own HTML.
    initComponents();
  }
  
  private void initScreens()
  {
    // Each row gets a default text and a property key. Every DATA default repeats its own key
    // after "ERROR:", so if a default is shown, it names the key that lacks a value.
    screens.setPropertiesPath ("webServerBrowserScreens");
    screens.allocateRows(endPosition);
        
    screens.setDefault (TITLE            , "Reports - Policy");
    screens.setKey     (TITLE            , "reports.policy.title");
  
    screens.setDefault (LINKS_TITLE      , "Policy Report Links");
    screens.setKey     (LINKS_TITLE      , "reports.policy.links.title");
    
    screens.setDefault (GAI_LABEL        , "Groups and IDs");
    screens.setKey     (GAI_LABEL        , "reports.policy.links.gai.label");
    screens.setDefault (GAI_DATA         , "ERROR: reports.policy.links.gai.data");
    screens.setKey     (GAI_DATA         , "reports.policy.links.gai.data");
    
    screens.setDefault (CATCLASS_LABEL    , "Category Classifications");
    screens.setKey     (CATCLASS_LABEL    , "reports.policy.links.catclass.label");
    screens.setDefault (CATCLASS_DATA     , "ERROR: reports.policy.links.catclass.data");
    screens.setKey     (CATCLASS_DATA     , "reports.policy.links.catclass.data");
    
    screens.setDefault (BLOCK_CATEGORIES_LABEL , "Block Web Categories");
    screens.setKey     (BLOCK_CATEGORIES_LABEL , "reports.policy.links.blockcategories.label");
    screens.setDefault (BLOCK_CATEGORIES_DATA  , "ERROR: reports.policy.links.blockcategories.data");
    screens.setKey     (BLOCK_CATEGORIES_DATA  , "reports.policy.links.blockcategories.data");
    
    screens.setDefault (BLOCK_CONTENT_LABEL , "Block Web Content");
    screens.setKey     (BLOCK_CONTENT_LABEL , "reports.policy.links.blockcontent.label");
    screens.setDefault (BLOCK_CONTENT_DATA  , "ERROR: reports.policy.links.blockcontent.data");
    screens.setKey     (BLOCK_CONTENT_DATA  , "reports.policy.links.blockcontent.data");
    
    screens.setDefault (BLOCK_PROTOCOLS_LABEL , "Block Protocols");
    screens.setKey     (BLOCK_PROTOCOLS_LABEL , "reports.policy.links.blockprotocols.label");
    screens.setDefault (BLOCK_PROTOCOLS_DATA  , "ERROR: reports.policy.links.blockprotocol.data");
    screens.setKey     (BLOCK_PROTOCOLS_DATA  , "reports.policy.links.blockprotocol.data");
    
    screens.setDefault (ABUSE_THRESHOLD_LABEL , "Abuse Thresholds");
    screens.setKey     (ABUSE_THRESHOLD_LABEL , "reports.policy.links.abusethreshold.label");
    screens.setDefault (ABUSE_THRESHOLD_DATA  , "ERROR: reports.policy.links.abusethreshold.data");
    screens.setKey     (ABUSE_THRESHOLD_DATA  , "reports.policy.links.abusethreshold.data");
    
    screens.setDefault (DISPLAY_CATEGORIES_LABEL , "Display Categories");
    screens.setKey     (DISPLAY_CATEGORIES_LABEL , "reports.policy.links.displaycategories.label");
    screens.setDefault (DISPLAY_CATEGORIES_DATA  , "ERROR: reports.policy.links.displaycategories.data");
    screens.setKey     (DISPLAY_CATEGORIES_DATA  , "reports.policy.links.displaycategories.data");
    
    screens.setDefault (MAXIMUM_IDS_LABEL , "Maximum IDs");
    screens.setKey     (MAXIMUM_IDS_LABEL , "reports.policy.links.maximumids.label");
    screens.setDefault (MAXIMUM_IDS_DATA  , "ERROR: reports.policy.links.maximumids.data");
    screens.setKey     (MAXIMUM_IDS_DATA  , "reports.policy.links.maximumids.data");
    
    // Stays after every setKey call so that each row's key is in place when the texts are loaded.
    screens.fillFromProperties();
  }
  
  private void initComponents()
  {
    page = new wfwPage();
    body = new wfwBody();
    link = new wfwLink();
    section = new wfwSection();
    selector = new DataLabel();
  }
  
  /**
   * Adds one section for each report the license allows, each holding a single link and its
   * description. The link and selector objects are reused, so each one is reconfigured and its
   * HTML built before the next report overwrites it. With blocking licensed, an unlicensed
   * advanced feature gives seven sections: groups, category classifications, the two block
   * reports, thresholds, display categories and maximum IDs. A licensed advanced feature gives
   * four: groups, the two block reports and protocols.
   */
  private void buildLinks()
  {
    final String methodName = "getData";
    
    Map<String, String> links;
    
    //  User and Group Sections
    links = new HashMap<String, String>();
    // The _blank target is set once, before the first link; the later links set no target of their
    // own.
    link.targetSet("_blank");
    link.set(screens.getValue(GAI_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/"  + context.sessionCache.groupsSegment + "/index.html"));
    selector.configure(screens.getValue(GAI_DATA));
    links.put(link.build(), selector.buildLabelHtml());
    sections.put(screens.getValue(GAI_LABEL), links);
    
    // Category classifications are listed only when the advanced feature is not licensed.
    if (!context.config.licenseFeatures.isAdvancedFeatureLicensed())
    {
      //  Category Classifications
      links = new HashMap<String, String>();
      link.set(screens.getValue(CATCLASS_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/"  + context.sessionCache.categorySegment + "/index.html"));
      selector.configure(screens.getValue(CATCLASS_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(CATCLASS_LABEL), links);
    }
    
    if (context.config.licenseFeatures.isBlockingFeatureLicensed())
    {
      //  Block Web Categories
      links = new HashMap<String, String>();
      // The report type is appended after makeUrl, so the link ends in "type?BLOCK". browserType
      // reads that query text as the policy type.
      link.set(screens.getValue(BLOCK_CATEGORIES_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "BLOCK");
      selector.configure(screens.getValue(BLOCK_CATEGORIES_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(BLOCK_CATEGORIES_LABEL), links);
        
      //  Block Web Content
      links = new HashMap<String, String>();
      link.set(screens.getValue(BLOCK_CONTENT_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "BLOCK_CONTENT");
      selector.configure(screens.getValue(BLOCK_CONTENT_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(BLOCK_CONTENT_LABEL), links);
    }

    // The advanced license chooses between the protocol report and the three reports in the else
    // branch; exactly one side is added.
    if (context.config.licenseFeatures.isAdvancedFeatureLicensed())
    {
      //  Block Protocols
      links = new HashMap<String, String>();
      link.set(screens.getValue(BLOCK_PROTOCOLS_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "BLOCK_PROTOCOL");
      selector.configure(screens.getValue(BLOCK_PROTOCOLS_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(BLOCK_PROTOCOLS_LABEL), links);
    }
    else
    {
      //  Abuse Thresholds
      links = new HashMap<String, String>();
      link.set(screens.getValue(ABUSE_THRESHOLD_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "THRESHOLD");
      selector.configure(screens.getValue(ABUSE_THRESHOLD_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(ABUSE_THRESHOLD_LABEL), links);

      //  Display Categories
      links = new HashMap<String, String>();
      link.set(screens.getValue(DISPLAY_CATEGORIES_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "DISPLAY_CATEGORIES");
      selector.configure(screens.getValue(DISPLAY_CATEGORIES_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(DISPLAY_CATEGORIES_LABEL), links);
      
      //  Maximum IDs
      links = new HashMap<String, String>();
      link.set(screens.getValue(MAXIMUM_IDS_LABEL), WebMenuBuilder.makeUrl("/" + context.sessionCache.reportsSegment + "/" + context.sessionCache.navPolicy + "/type?") + "MAX_IDS");
      selector.configure(screens.getValue(MAXIMUM_IDS_DATA));
      links.put(link.build(), selector.buildLabelHtml());
      sections.put(screens.getValue(MAXIMUM_IDS_LABEL), links);
    }
    
  }
  
  @Override
  public String getContent()
  {
    String methodName = "build";
    // Must run first because it fills sections, which the loop below reads. The page is then
    // assembled inside-out: section into body, body into page.
    buildLinks();
    
    page.set (context.getProductName(), context.getProductType());
    page.builtBySet(getClass(), className, methodName);
    
    // The target passed for the title link depends on the session user's account type.
    body.set(screens.getValue(TITLE), "title1", WebMenuBuilder.makeUrl(context.sessionCache.reportsSegment), body.bgImage, context.sessionCache.getTarget(context.threadData.getSessionInfo().getUserInfo().accountTypeGet()));
    
    addMasterScript();
    
    //  One section holding every report link
    section.set(screens.getValue(LINKS_TITLE));
    // The outer loop walks the sections in label order, and the inner loop adds each link with its
    // description as one item of the shared section.
    for (Iterator<Map<String,String>> outerIter = sections.values().iterator(); outerIter.hasNext();)
    {
      Map<String, String> inner = outerIter.next();
      for (Iterator<Map.Entry<String,String>> innerIter = inner.entrySet().iterator(); innerIter.hasNext();)
      {
        Map.Entry<String,String> item = innerIter.next();
        section.add(item.getKey(), item.getValue());
      }
    }
    
    body.add(section.build());
    page.add(body.build(context));
    return page.build();
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

}
