/*
 * Serves the frame page for choosing groups and IDs in the firewall protocol monitor. getContent
 * joins the session's root, firewall and display paths, and buildFrame points the header at that
 * root's display and hidden index pages, with gaiselected_load() passed as the load call. Only
 * admin accounts on a system with a firewall or proxy license get the page.
 */
package wc.browser.reports.realtime;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DivUpdateBody;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserSetupFirewall extends BrowserPage
{
  private static final String className = "browserSetupFirewall";

  public browserSetupFirewall()
    {
    }

  public browserSetupFirewall(WebApplication context)
    {
    this.context = context;
    initPages();
    }

  private void initPages()
    {
    page = new wfwPage();
    header = new DivUpdateBody();
    }

  @Override
  public String getContent()
    {
    // For example, rootPath "r", firewallPath "f" and proxyDisplayPath "p" give "r/f/p", so the
    // frames load "r/f/p/display/index.html" and "r/f/p/hidden/index.html?".
    return(buildFrame(context.sessionCache.rootPath + "/" + context.sessionCache.firewallPath +
                      "/" + context.sessionCache.proxyDisplayPath));
    }

  public String buildFrame(String toHtmlRoot)
    {
    page.set(context.getProductName(), context.getProductType());
    page.builtBySet(this.getClass(), className, "buildFrame");

    header.setPageInfo("Groups and IDs Search", "title1", wfwBody.bgImage,
                       new Object[] { "", WebMenuBuilder.toLinkPath(toHtmlRoot + "/" + "display/index.html"),
                                      WebMenuBuilder.toLinkPath(toHtmlRoot + "/" + "hidden/index.html?"),
                                      "gaiselected_load()", "" });

    header.helpSectionSet(context.sessionCache.helpSectionKey);

    // The master script is added to the header before header.build(), so it is part of the markup
    // added to the page.
    addMasterScriptToHeader();
    page.add(header.build());
    return(page.build());
    }

  @Override
  public boolean isEnabled()
    {
    // Both tests must pass: a non-admin account is refused before the licenses are checked.
    if (context.threadData.getSession().getAccount().isAdmin()) {
      if (context.config.licenseFeatures.isFirewallLicensed() ||
          context.config.licenseFeatures.isProxyLicensed()) {
        return(true);
        }
      else {
        return(false);
        }
      }
    else {
      return(false);
      }
    }
  }
