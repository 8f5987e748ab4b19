/*
 * Builds the access-accounts landing page: a section of create, modify and delete links, each
 * followed by its description. buildLinks fills bodyHtml, and getContent calls it before wrapping
 * that HTML in the page body. Create and delete are offered only on the primary, while modify is
 * always shown. The message table is static and is filled once by the first constructor that is
 * given a context.
 */
package wc.browser.administration.accessAccounts;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex
    extends BrowserPage
{
  private static final String pageName = "browserIndex";
  private static final int titleIndex = 0;
  private static final int linksIndex = 1;
  private static final int createLabelIndex = 2;
  private static final int createDataIndex = 3;
  private static final int modifyLabelIndex = 4;
  private static final int modifyDataIndex = 5;
  private static final int deleteLabelIndex = 6;
  private static final int deleteDataIndex = 7;
  private static final int messageCount = 8;
  private StringBuffer bodyHtml = null;
  /**
   * Shared by all instances; the first context-taking constructor builds it and later ones reuse
   * it.
   */
  public static PropertyTable messages = null;

  public browserIndex()
    {
    }

  public browserIndex(WebApplication context)
    {
    super.context = context;
    if (messages == null)
        {
        messages = new PropertyTable();
        // The eight rows are the title, the links heading, and a label and data entry for each of
        // the three links.
        applyPosition(messages, messageCount, 0);
        initMessages();
        }
    createComponents();
    }
  
  private void initMessages()
    {
    messages.setPropertiesPath("webServerBrowserScreens");
    messages.allocateRows(endPosition);

    messages.setDefault(titleIndex, "Administration - Access Accounts");
    messages.setKey(titleIndex, "administration.accessaccounts.title");

    messages.setDefault(linksIndex, "Access Accounts Links");
    messages.setKey(linksIndex, "administration.accessaccounts.links.title");
    
    messages.setDefault(createLabelIndex, "Create");
    messages.setKey(createLabelIndex, "administration.accessaccounts.links.create.label");
    // Each data entry's default is an ERROR text that names its own key.
    messages.setDefault(createDataIndex, "ERROR: administration.accessaccounts.links.create.data");
    messages.setKey(createDataIndex, "administration.accessaccounts.links.create.data");
    
    messages.setDefault(modifyLabelIndex, "Modify");
    messages.setKey(modifyLabelIndex, "administration.accessaccounts.links.modify.label");
    messages.setDefault(modifyDataIndex, "ERROR: administration.accessaccounts.links.modify.data");
    messages.setKey(modifyDataIndex, "administration.accessaccounts.links.modify.data");

    messages.setDefault(deleteLabelIndex, "Delete");
    messages.setKey(deleteLabelIndex, "administration.accessaccounts.links.delete.label");
    messages.setDefault(deleteDataIndex, "ERROR: administration.accessaccounts.links.delete.data");
    messages.setKey(deleteDataIndex, "administration.accessaccounts.links.delete.data");
    
    messages.fillFromProperties();
    }
  
  private void createComponents()
    {
    super.page = new wfwPage();
    super.body = new wfwBody();
    link = new wfwLink();
    section = new wfwSection();
    super.selector = new DataLabel();
    }
  
  private void initHook()
    {
    }
  
  /*********************************************************************
   * buildLinks() - Accumulates the data to be displayed.
   *
   * Post: All data to be displayed is accumulated in the internal data cache.
   * Create and delete links are offered on the primary only.
   */
  private void buildLinks()
    {
    String m = "getData";
    
    // A fresh buffer on each call keeps repeated builds from piling up old sections.
    bodyHtml = new StringBuffer();
    section.set(browserIndex.messages.getValue(linksIndex));
    // On a secondary the section holds only the modify link.
    if (array.getInstance().isPrimary())
        {
        // Create points at L1/L2/L3/index.html; modify and delete use the same path with L3
        // replaced by modify or delete.
        link.set(browserIndex.messages.getValue(createLabelIndex), WebMenuBuilder.makeUrl("/" + WebMenuBuilder.PATH_L1 + "/" + WebMenuBuilder.PATH_L2 + "/" + WebMenuBuilder.PATH_L3 + "/" + "index.html"));
        super.selector.configure(browserIndex.messages.getValue(createDataIndex));
        // The selector is reconfigured before each add, so each link is paired with its own
        // description.
        section.add(link.build(), super.selector.buildLabelHtml());
        }
    link.set(browserIndex.messages.getValue(modifyLabelIndex), WebMenuBuilder.makeUrl("/" + WebMenuBuilder.PATH_L1 + "/" + WebMenuBuilder.PATH_L2 + "/" + "modify" + "/" + "index.html"));
    super.selector.configure(browserIndex.messages.getValue(modifyDataIndex));
    section.add(link.build(), super.selector.buildLabelHtml());
    if (array.getInstance().isPrimary())
        {
        link.set(browserIndex.messages.getValue(deleteLabelIndex), WebMenuBuilder.makeUrl("/" + WebMenuBuilder.PATH_L1 + "/" + WebMenuBuilder.PATH_L2 + "/" + "delete" + "/" + "index.html"));
        super.selector.configure(browserIndex.messages.getValue(deleteDataIndex));
        section.add(link.build(), super.selector.buildLabelHtml());
        }
    // The spacer goes after whichever links were added, ending the section.
    section.addSpacer();
    bodyHtml.append(section.build());
    }

  @Override
  public String getContent()
    {
    String m = "build";
    
    // Must run before bodyHtml is appended to the body below.
    buildLinks();
    super.page.set(super.context.getProductName(), super.context.getProductType());
    super.page.builtBySet(this.getClass(), "browserIndex", m);
    super.body.set(browserIndex.messages.getValue(titleIndex), "title1", WebMenuBuilder.makeUrl(WebMenuBuilder.PATH_L1), wfwBody.bgImage, WebApplication.sessionCache.toLinkPath(super.context.threadData.getSession().getAccount().accountTypeGet()));
    addMasterScript();
    super.body.add(bodyHtml.toString());
    super.page.add(super.body.build(super.context));
    return(super.page.build());
    }

  @Override
  public boolean isEnabled()
    {
    boolean enabled = false;

    // The same rule as the delete page: an admin account and an unrestricted license.
    if (super.context.threadData.getSession().getAccount().isAdmin())
      {
      if (!cfsCfgMaster.licenseFeatures.isRestricted())
        {
        enabled = true;
        }
      }
    return(enabled);
    }
  }
