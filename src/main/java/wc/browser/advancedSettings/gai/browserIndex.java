/*
 * Builds the HTML for an administrator-only page of links for importing, editing and changing
 * groups and IDs. The constructor stores the application context, fills a static table of
 * translated strings only when it is still null, and then creates new page-building helpers for
 * this instance. getContent calls buildPage, which runs buildSections to fill the content buffer
 * with two or three link sections and then wraps that buffer in body and page markup. Every link
 * in buildSections goes through the same inherited link, linkNewWindow and selector objects, so
 * each link is set, built and captured before the next one overwrites those helpers.
 */
package wc.browser.advancedSettings.gai;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

//
//  ---- browserIndex ----
//

public class browserIndex extends BrowserPage
{
/**
 * Passed to page.builtBySet in buildPage, together with a method-name string, as the page's
 * builder information.
 */
private static final String CLASS_NAME  = "browserIndex";

// mapping of strings from translation file into a collection
// these are the indexes into the collection
private static final int ITEM_0         = 0;
/**
 * Each index is one more than the one before it, so ITEM_0 to ITEM_20 cover 0 to 20. ITEM_20 gets
 * no default or key in loadMessages; the constructor only passes it to applyPosition.
 */
private static final int ITEM_1         = ITEM_0  + 1;
private static final int ITEM_2         = ITEM_1  + 1;
private static final int ITEM_3         = ITEM_2  + 1;
private static final int ITEM_4         = ITEM_3  + 1;
private static final int ITEM_5         = ITEM_4  + 1;
private static final int ITEM_6         = ITEM_5  + 1;
private static final int ITEM_7         = ITEM_6  + 1;
private static final int ITEM_8         = ITEM_7  + 1;
private static final int ITEM_9         = ITEM_8  + 1;
private static final int ITEM_10        = ITEM_9  + 1;
private static final int ITEM_11        = ITEM_10 + 1;
private static final int ITEM_12        = ITEM_11 + 1;
private static final int ITEM_13        = ITEM_12 + 1;
private static final int ITEM_14        = ITEM_13 + 1;
private static final int ITEM_15        = ITEM_14 + 1;
private static final int ITEM_16        = ITEM_15 + 1;
private static final int ITEM_17        = ITEM_16 + 1;
private static final int ITEM_18        = ITEM_17 + 1;
private static final int ITEM_19        = ITEM_18 + 1;
private static final int ITEM_20        = ITEM_19 + 1;

// section titles
private String indexTitle               = null;
private String indexDescription         = null;

// setup links
private String setupLink                = null;
/**
 * These link and description fields hold HTML strings produced in buildSections and are
 * overwritten on every build. A field stays null when its link's condition is never met.
 */
private String setupDescription         = null;

// import links
private String importFileLink           = null;
private String importFileDescription    = null;
private String ldapLink                 = null;
private String ldapDescription          = null;

// edit links
private String addLink                  = null;
private String addDescription           = null;
private String deleteLink               = null;
private String deleteDescription        = null;
private String findLink                 = null;
private String findDescription          = null;
private String modifyLink               = null;
private String modifyDescription        = null;
private String moveLink                 = null;
private String moveDescription          = null;

/**
 * Replaced with a new buffer at the start of each buildSections call, so a second getContent call
 * does not repeat the first page's sections.
 */
private StringBuffer content            = null;

// user strings from the bundle of translation strings
public static PropertyTable messageBundle      = null;


//
//  ---- browserIndex ----
//

public browserIndex()
{
}


//
//  ---- browserIndex ----
//

public
browserIndex (WebApplication aContext)
{
// This must be set before initPages and before any build, because buildSections, buildPage and
// isEnabled all read configuration and session data through super.context.
super.context = aContext;

// The bundle is static and shared by all instances. Only the first construction that finds it null
// fills it, and every later page reuses those strings.
if (messageBundle == null)
   {
   messageBundle = new PropertyTable();

   // apply the index position and the quantity of messages
   // the quantity is the largest index number defined in this class
   applyPosition(messageBundle, ITEM_20, 0);

   // Runs after applyPosition has been given the new table and ITEM_20, because loadMessages
   // allocates its rows from endPosition.
   loadMessages();
}

   // Runs on every construction, so each instance gets its own helper objects even though they all
   // share the message bundle.
   initPages();
}


//
//  ---- loadMessages ----
//
private void
loadMessages ()
{
// Each index below is paired with a default text and a lookup key under this properties path.
// fillFromProperties is called only after every pair has been registered.
messageBundle.setPropertiesPath("webServerBrowserScreens");
// endPosition is not declared in this class. It is used as the row count before any index is
// written.
messageBundle.allocateRows(endPosition);

messageBundle.setDefault(ITEM_0, "Advanced Settings - Groups and IDs");
messageBundle.setKey(ITEM_0,     "advancedsettings.gai.title");

// import links and descriptions
messageBundle.setDefault(ITEM_1, "Import Links");
messageBundle.setKey(ITEM_1,     "advancedsettings.gai.links.import.title");

messageBundle.setDefault(ITEM_2, "Text File");
messageBundle.setKey(ITEM_2,     "advancedsettings.gai.links.import.file.label");

messageBundle.setDefault(ITEM_3, "Configure or verify settings for ID import feature.");
messageBundle.setKey(ITEM_3,     "advancedsettings.gai.links.import.file.data");

// The indexes do not follow screen order: 16 to 19 belong to the import section and 14 to 15 to
// the move link. Lookups use only the index, so a default and its key must always share the same
// ITEM constant.
messageBundle.setDefault(ITEM_16, "LDAP");
messageBundle.setKey(ITEM_16,     "advancedsettings.gai.links.import.ldap.label");

messageBundle.setDefault(ITEM_17, "Configure and schedule this product to import user " +
                                  "data from Active Directory or other LDAP-compliant directory servers.");
messageBundle.setKey(ITEM_17,     "advancedsettings.gai.links.import.ldap.data");

messageBundle.setDefault(ITEM_18, "Setup");
messageBundle.setKey(ITEM_18,     "advancedsettings.gai.import.setup.label");

messageBundle.setDefault(ITEM_19, "<b>Required setup</b> for importing users.");
messageBundle.setKey(ITEM_19,     "advancedsettings.gai.import.setup.data");

// edit links and descriptions
messageBundle.setDefault(ITEM_4, "Edit Links");
messageBundle.setKey(ITEM_4,     "advancedsettings.gai.links.edit.title");

messageBundle.setDefault(ITEM_5, "Add");
messageBundle.setKey(ITEM_5,     "advancedsettings.gai.links.edit.add.label");

messageBundle.setDefault(ITEM_6, "Add one or more Groups and/or IDs manually.");
messageBundle.setKey(ITEM_6,     "advancedsettings.gai.links.edit.add.data");

messageBundle.setDefault(ITEM_7, "Delete");
messageBundle.setKey(ITEM_7,     "advancedsettings.gai.links.edit.delete.label");

messageBundle.setDefault(ITEM_8, "Delete one or more Groups and/or IDs.");
messageBundle.setKey(ITEM_8,     "advancedsettings.gai.links.edit.delete.data");

messageBundle.setDefault(ITEM_9, "Find");
messageBundle.setKey(ITEM_9,     "advancedsettings.gai.links.edit.find.label");

messageBundle.setDefault(ITEM_10, "Search for an ID.");
messageBundle.setKey(ITEM_10,     "advancedsettings.gai.links.edit.find.data");


// administration links and descriptions
messageBundle.setDefault(ITEM_11, "Properties");
messageBundle.setKey(ITEM_11,     "advancedsettings.gai.links.properties.title");

messageBundle.setDefault(ITEM_12, "Modify");
messageBundle.setKey(ITEM_12,     "advancedsettings.gai.links.properties.modify.label");

messageBundle.setDefault(ITEM_13, "Modify the properties of one or more Groups and/or IDs.");
messageBundle.setKey(ITEM_13,     "advancedsettings.gai.links.properties.modify.data");

messageBundle.setDefault(ITEM_14, "Move");
// The move label and description keys sit under the edit path, and buildSections places the move
// link in the Edit Links section, not under Properties.
messageBundle.setKey(ITEM_14,     "advancedsettings.gai.links.edit.move.label");

messageBundle.setDefault(ITEM_15, "Move one or more IDs from one group to another.");
messageBundle.setKey(ITEM_15,     "advancedsettings.gai.links.edit.move.data");

// This must stay last, so that it sees every key set above.
messageBundle.fillFromProperties();
}

//
//  ---- initPages ----
//
private void
initPages ()
{
// New helper objects replace whatever the superclass held, which gives this page its own builders.
super.page             = new wfwPage();
super.body             = new wfwBody();
super.link             = new wfwLink();
super.linkNewWindow    = new wfwLinkNewWindow();
super.section          = new wfwSection();
super.selector         = new DataLabel();
}

//
//  ---- buildSections ----
//
private void
buildSections ()
{
String methodName =  "getData";

// The sections below are appended here in a fixed order: import links, then the edit links if
// enabled, then properties.
content = new StringBuffer();

// Starts the import section. The setup link that follows is added without conditions, while the
// LDAP and text-file links depend on the array and license checks below.
super.section.set(messageBundle.getValue(ITEM_1));


// setup link
super.link.set(messageBundle.getValue(ITEM_18),
                   WebMenuBuilder.toLinkPath("/" + 
                                             WebMenuBuilder.advancedSettingsDir + "/" +
                                             WebMenuBuilder.useHttpProxyKey + "/" +
                                             WebMenuBuilder.useHttpProxyForArraysKey + "/" +
                                             "setup" + "/" +
                                             "index.html"));

// The link is built into a string here, before the next set call reuses super.link.
setupLink = super.link.build();
super.selector.configure(messageBundle.getValue(ITEM_19));
setupDescription = super.selector.buildLabelHtml();

super.section.add("TOP", setupLink, "TOP", setupDescription);


// ldap link - primary array only
if (array.getInstance().isPrimary() == true)
   {
   // Added only when this array instance reports itself as primary.
   super.link.set(messageBundle.getValue(ITEM_16),
                  WebMenuBuilder.toLinkPath("/" + 
                                            WebMenuBuilder.advancedSettingsDir + "/" +
                                            WebMenuBuilder.useHttpProxyKey + "/" +
                                            WebMenuBuilder.useHttpProxyForArraysKey + "/" +
                                            WebMenuBuilder.httpProxyPortKey + "/" +
                                            "index.html"));

   ldapLink = super.link.build();
   super.selector.configure(messageBundle.getValue(ITEM_17));
   ldapDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", ldapLink, "TOP", ldapDescription);
   }

// import file link
if (super.context.config.licenseFeatures.isLicenseActive() == true &&
    array.getInstance().hasSecondaries() == false &&
    array.getInstance().isSecondary() == false)
   {
   // All three tests must pass: the license is active, the array has no secondaries, and it is not
   // itself a secondary. For example, a primary with secondaries shows the LDAP link but not this
   // one, and a licensed standalone primary shows both.
   super.link.set(messageBundle.getValue(ITEM_2),
                  WebMenuBuilder.toLinkPath("/" + 
                                            WebMenuBuilder.advancedSettingsDir + "/" +
                                            WebMenuBuilder.useHttpProxyKey + "/" +
                                            WebMenuBuilder.useHttpProxyForArraysKey + "/" +
                                            WebMenuBuilder.httpProxyHostKey + "/" +
                                            "index.html"));

   importFileLink = super.link.build();
   super.selector.configure(messageBundle.getValue(ITEM_3));
   importFileDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", importFileLink, "TOP", importFileDescription);
   }

// completed
super.section.addSpacer();
// The finished import section goes into the buffer before section.set reuses the same section
// object for the next group of links.
content.append(super.section.build());


// edit group and id links
// should only occur when onlyAddNewGet is true 
if (adManager.getInstance().onlyAddNewGet() == true)
   {
   // This section is built only when adManager reports onlyAddNewGet as true. Otherwise the page
   // has just the import and properties sections.
   super.section.set(messageBundle.getValue(ITEM_4));

   // add link
   super.link.targetSet("_blank");
   super.linkNewWindow.set(messageBundle.getValue(ITEM_5),
                           WebMenuBuilder.toLinkPath("/" + 
                                                     WebMenuBuilder.advancedSettingsDir + "/" +
                                                     WebMenuBuilder.useHttpProxyKey + "/" +
                                                     WebMenuBuilder.ftpServerKey + "/" +
                                                     WebMenuBuilder.ftpBoundAddressKey + "/" +
                                                     "index.html"));

   // The add window is given a height of 700 and the delete, move and find windows 520. Each
   // pop-up link sets its own height before build, because the one shared linkNewWindow object
   // serves them all.
   super.linkNewWindow.heightSet("700");
   addLink = super.linkNewWindow.build();
   super.selector.configure(messageBundle.getValue(ITEM_6));
   addDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", addLink, "TOP", addDescription);
   
   // delete link
   super.linkNewWindow.set(messageBundle.getValue(ITEM_7),
                           WebMenuBuilder.toLinkPath("/" + 
                                                     WebMenuBuilder.advancedSettingsDir + "/" +
                                                     WebMenuBuilder.useHttpProxyKey + "/" +
                                                     WebMenuBuilder.ftpServerKey + "/" +
                                                     WebMenuBuilder.ftpBoundPortKey + "/" +
                                                     "index.html"));

   super.linkNewWindow.heightSet("520");
   deleteLink = super.linkNewWindow.build();
   super.selector.configure(messageBundle.getValue(ITEM_8));
   deleteDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", deleteLink, "TOP", deleteDescription);
   
   // move link
   super.linkNewWindow.set(messageBundle.getValue(ITEM_14),
                           WebMenuBuilder.toLinkPath("/" + 
                                                     WebMenuBuilder.advancedSettingsDir + "/" +
                                                     WebMenuBuilder.useHttpProxyKey + "/" +
                                                     WebMenuBuilder.ftpServerKey + "/" +
                                                     WebMenuBuilder.ftpProxyKey + "/" +
                                                     "index.html"));

   super.linkNewWindow.heightSet("520");
   moveLink = super.linkNewWindow.build();
   super.selector.configure(messageBundle.getValue(ITEM_15));
   moveDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", moveLink, "TOP", moveDescription);
   
   // find link
   super.linkNewWindow.set(messageBundle.getValue(ITEM_9),
                           WebMenuBuilder.toLinkPath("/" + 
                                                     WebMenuBuilder.advancedSettingsDir + "/" +
                                                     WebMenuBuilder.useHttpProxyKey + "/" +
                                                     WebMenuBuilder.ftpServerKey + "/" +
                                                     WebMenuBuilder.ftpLoginKey + "/" +
                                                     "index.html"));
   
   super.linkNewWindow.heightSet("520");
   findLink = super.linkNewWindow.build();
   super.selector.configure(messageBundle.getValue(ITEM_10));
   findDescription = super.selector.buildLabelHtml();
   
   super.section.add("TOP", findLink, "TOP", findDescription);
   
   //completed
   super.section.addSpacer();
   // Appended only inside this branch, so if the check is false, no edit section markup reaches
   // the buffer.
   content.append(super.section.build());
   }


// admin group and id links
super.section.set(messageBundle.getValue(ITEM_11));

// modify link
super.linkNewWindow.set(messageBundle.getValue(ITEM_12),
                        WebMenuBuilder.toLinkPath("/" + 
                                                  WebMenuBuilder.advancedSettingsDir + "/" +
                                                  WebMenuBuilder.useHttpProxyKey + "/" +
                                                  WebMenuBuilder.ftpServerKey + "/" +
                                                  WebMenuBuilder.ftpPasswordKey + "/" +
                                                  "index.html"));

// Like the add link, the modify window is given a height of 700.
super.linkNewWindow.heightSet("700");
modifyLink = super.linkNewWindow.build();
super.selector.configure(messageBundle.getValue(ITEM_13));
modifyDescription = super.selector.buildLabelHtml();

super.section.add("TOP", modifyLink, "TOP", modifyDescription);

// completed
super.section.addSpacer();
// The properties section with its modify link is appended on every build, whatever the array,
// license and adManager state.
content.append(super.section.build());
}


//
//  ---- buildPage ----
//
/**
*@return String version of web page content.
**/
public String
buildPage ()
{
String methodName =  "buildDefault";

// This must run first, because body.add below reads the content buffer that buildSections fills.
buildSections();

// setup the document and body tags for the page  
super.page.set(super.context.getProductName(), super.context.getProductType());
// Records CLASS_NAME and the string held in methodName as the page's builder information.
super.page.builtBySet(getClass(), CLASS_NAME, methodName);

// The body title comes from ITEM_0, and the last argument is a link path built from the current
// session user's account type.
super.body.set(messageBundle.getValue(ITEM_0), "title1", 
               WebMenuBuilder.toLinkPath(WebMenuBuilder.downloadHourAmPmKey),
               wfwBody.bgImage, 
               WebMenuBuilder.toLinkPath(super.context.threadData.getSession().getUser().accountTypeGet()));

// The master script is added before the section content goes into the body.
addMasterScript();
// The content goes into the body only after addMasterScript, as the comment above requires. The
// body is then built and added to the page.
super.body.add(content.toString());
super.page.add(super.body.build(super.context)); 

// Returns the whole page as one string, with every section, link and description rebuilt on each
// call.
return super.page.build();
}


//
//  ---- getContent ----
//
/**
*@return String version of web page content.
**/
@Override
public String
getContent ()
{
String methodName =  "build";

// Delegates to buildPage, so each call rebuilds the sections and the page.
return buildPage();
}


//
//  ----isEnabled ----
//
/*
* See if this class is enabled.
*
* @return true if this class is enabled, false if not.
*/
@Override
public boolean
isEnabled ()
{
boolean enabledState = false;

// True only for a session user who is an administrator. Every other user gets false.
if (super.context.threadData.getSession().getUser().isAdmin() == true)
   {
   enabledState = true;
   }

return enabledState;
}
}
