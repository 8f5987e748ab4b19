/*
 * Builds the site-audit report request page, where the user types the Web sites to audit instead
 * of picking categories. getContent runs the shared browserReportsMaster builders, including hits
 * and URL sections, then the category steps, whose section title and list are overridden here. A
 * script appended after finishPage initialises the selectedurls text area with DEFAULT_SITES_HINT.
 */
package wc.browser.reports.manual;

import java.util.ArrayList;
import java.util.Set;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

public class browserSiteAuditDetail
    extends browserReportsMaster
{
    private static final String TAG = "browserSiteAuditDetail";

	/**
	 * Shown as the initial text area content and passed to febInit; it sits inside a double-quoted
	 * JavaScript string, so it must not contain double quotes.
	 */
	public static final String DEFAULT_SITES_HINT = "Please enter Web site(s) here. Simply enter the domain, such as www.sitename.example.";

    public browserSiteAuditDetail()
    {
        super();
    }

    public browserSiteAuditDetail(WebApplication thread)
    {
        super(thread);
    }


    @Override
    public String getContent()
    {
        final String TAG = "build";
        showSimpleMessage(context.sessionCache.SITE_AUDIT_TITLE);
        showNewReport();
        beginSettingsSection();
        buildDeliveryDefault();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildLogfileSection();
        buildHitsSection();
        buildUrlSection();
        addLanguageSectionToForm();
        buildFrequencySection();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();


        // An empty category set gets one entry before the category builders run, and the entry is
        // added to the set held by the account's report settings.
        if (context.threadData.getAccount().getReportSettings().categoriesGet().isEmpty())
            context.threadData.getAccount().getReportSettings().categoriesGet().add("Pornography");


        buildCategorySection();
        buildCategoryDefault();
        addCategorySectionToForm();
        finishPage();

        page.add("<SCRIPT LANGUAGE=\"JavaScript1.2\">" + "febInit ( \"textarea\",\"selectedurls\",\"" + DEFAULT_SITES_HINT + "\"" + ");" + "</SCRIPT>");

        return page.build();
    }



    /*



            CATEGORY SECTION FOR SITE AUDIT





    */
    @Override
    public void buildCategorySection()
    {
        // Only sets the section title; no rows are added here.
        section.set("Enter Web Site");
    }


    /**
     * Ignores the categories passed in and adds one top-aligned Web Site row holding a text area
     * named selectedurls, prefilled with the hint.
     */
    @Override
    public void buildCategoryList(Set<String> categories)
    {
        ArrayList<String> category_items = new ArrayList<>();
        textArea.set("selectedurls", "form1", 2, 45);
        textArea.add(DEFAULT_SITES_HINT);
        section.add("TOP", "Web Site:", "TOP", textArea.build());
    }
}
