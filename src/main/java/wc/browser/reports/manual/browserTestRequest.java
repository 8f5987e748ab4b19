/*
 * Builds a test page for requesting any report type. getContent renders its own header through the
 * overridden showNewReport, adds a pulldown of every report type, then runs the full set of shared
 * settings sections, including threshold, hits, URL and categories, before finishPage.
 * showNewReport sets up the page, body and Form1 and writes the L1, L2 and either field 18 or L3
 * hidden inputs; loadMessages must come after it because it adds to that form.
 */
package wc.browser.reports.manual;

import java.util.Iterator;
import java.util.Map;

import unnamed.BrowserCgiData;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.reports.browserReportsMaster;
import wc.utils.utilReportTypes;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;

public class browserTestRequest
    extends browserReportsMaster
{
    private static final String TAG = "browserTestRequest";

    public browserTestRequest()
    {
        super();
    }

    public browserTestRequest(WebApplication thread)
    {
        super(thread);
    }

    @Override
    public String getContent()
    {
        final String TAG = "build";
        showSimpleMessage("Test Request");
        showNewReport();
        // The report-type pulldown goes into Form1 before any of the settings sections below.
        loadMessages();

        // begin regular reports format
        beginSettingsSection();
        buildDeliveryDefault();
        buildReportTypeSection();
        buildIdTypeSection();
        buildAnonymousSection();
        buildThresholdSection();
        buildLogfileSection();
        buildHitsSection();
        buildUrlSection();
        addLanguageSectionToForm();
        buildFrequencySection();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();


        // As on the site-audit page, an empty category set is given one entry before the category
        // builders run.
        if (context.threadData.getAccount().getReportSettings().categoriesGet().isEmpty())
            context.threadData.getAccount().getReportSettings().categoriesGet().add("Pornography");


        buildCategorySection();
        buildCategoryDefault();
        addCategorySectionToForm();

        finishPage();

        return page.build();
    }

    /**
     * Builds the top of the screen and adds the hidden fields.
     */
    @Override
    public void showNewReport()
    {
        // Sets up the page, scripts, body, calendar script and Form1 in that order, then writes
        // the hidden inputs into the new form.
        final String TAG = "buildHeader";
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(this.getClass(), browserTestRequest.TAG, TAG);
        addScripts();
        body.set("Test Request", "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getAccount().getUserSettings().accountTypeGet()));
        addCalendarScript();
        form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        // L1 always carries the session's default account value and L2 the current mode, whatever
        // was submitted.
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), context.sessionCache.ACCOUNT_DEFAULT_VALUE);
        form.add(hidden.build());

        // L2
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), getMode());
        form.add(hidden.build());

        // In DNS host mode a field 18 timestamp in milliseconds is sent instead of L3; every other
        // mode sends the subject as L3.
        if (getMode().equals(WebMenuBuilder.DNS_HOST_MODE))
        {
            hidden.set(context.cgiParser.getField18Name(), "" + System.currentTimeMillis());
            form.add(hidden.build());
        }
        else
        {
            hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), getSubject());
            form.add(hidden.build());
        }
    }

    public void loadMessages()
    {
        // The pulldown is named L3 and lists every key of utilReportTypes.toList() as both label
        // and value, in the map's iteration order.
        section.set("Please choose a Report Type");
        pulldown.set("L3");
        int index = 1;
        Map map = utilReportTypes.toList();
        Iterator iterator = map.entrySet().iterator();
        Map.Entry entry = null;
        while (iterator.hasNext())
        {
            entry = (Map.Entry) iterator.next();
            pulldown.add((String) entry.getKey(), (String) entry.getKey());
        }
        section.add("Type of Report", pulldown.build());
        form.add(section.build());
    }
}
