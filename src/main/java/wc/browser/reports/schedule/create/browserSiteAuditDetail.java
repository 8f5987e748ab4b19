package wc.browser.reports.schedule.create;

import java.util.ArrayList;
import java.util.Set;

import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;

/**
 * <p>Title: browserSiteAuditDetail </p>
 * <p>Description: This class builds the GUI for the "Site Audit Detail" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserSiteAuditDetail extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserSiteAuditDetail";

    // Prompt shown in the web site text area
    public static final String
        sitePromptText = "Please enter Web site(s) here. Simply enter the domain, such as www.mysite.example. Do not use any wildcards (asterisks).";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserSiteAuditDetail()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserSiteAuditDetail(WebApplication context)
    {
        super(context);
    }

    /**
     * Builds the content of this page and returns it as HTML.
     */
    @Override
    public String getContent()
    {
        String methodName = "build";

        // Uses the detail layout, so hits and URL sections follow the log file choice.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.SITE_AUDIT_DETAIL_TITLE);
        buildReportPage(-1);
        beginSettingsSection();
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildLogfileSection();
        buildHitsSection();
        buildUrlSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
        
        // Prepare default category selection(s) list.
        // Select the category "Pornography" by default
        if(this.context.threadData.getUserSession().getReportSettings().categoriesGet().isEmpty() == true)
        {
            // Pre-select one category: "Pornography" by default.
            this.context.threadData.getUserSession().getReportSettings().categoriesGet().add("Pornography");
        }
        
        // On this page the category section is overridden to show a site entry box.
        buildCategorySection();
        buildCategoryDefault();
        addCategorySectionToForm();
        
        finishPage();
        // Inject JavaScript to manage input
        this.page.add("<SCRIPT LANGUAGE=\"JavaScript1.2\">" + "febInit ( \"" + "textarea" + "\",\"" + "selectedurls" + "\",\"" + this.sitePromptText + "\"" + ");</SCRIPT>");
        return this.page.build();
    }
    
    /**
     * The site section header method. It puts a section header for site selections into the section.
     */
    @Override
    public void buildCategorySection()
    {
        // The header is fixed text, not taken from the message table.
        this.section.set("Enter Web Site");

    }
    
    /**
     * The site entry method. It puts a text area for web sites into the section.
     * @param selectedSites Set of strings.
     */
    @Override
    public void buildCategoryList(Set<String> selectedSites)
    {
    
        // The selected sites passed in are not placed in the text area; it is prefilled only with
        // the prompt.
        ArrayList
            siteArray = new ArrayList();

        // A 2-row by 40-column box on form1; its field name "selectedurls" must match the name
        // used by the script in getContent.
        int rows = 2;
        int columns = 40;
        
        textArea.set("selectedurls", "form1", rows, columns);
        // The prompt is entered as the initial text, so it is submitted if the user does not
        // replace it.
        textArea.add(sitePromptText);
    
    
        // Finally, put the site text area on the page
        section.add("TOP","Web Site:", "TOP",textArea.build());
    }
    
}
