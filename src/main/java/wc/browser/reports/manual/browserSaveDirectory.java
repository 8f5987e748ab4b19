/*
 * Renders a form page that asks where a manually requested report should be saved. getContent
 * first calls buildHiddenFields, which copies the incoming request's L1 to L4 and numbered field
 * values into hidden inputs and resolves a default directory. It then lays out a section headed by
 * the selected value, holding a directory text entry followed by a browse button, and ends with a
 * submit button. Labels come from a static PropertyTable that only the first constructed instance
 * builds and fills, so every instance reads the same text.
 */
package wc.browser.reports.manual;

import java.util.Iterator;

import unnamed.BrowseButton;
import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ErrorPopup;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserSaveDirectory
    extends BrowserPage
{
    private static final String TAG = "browserSaveDirectory";

    /**
     * Hidden-input markup that buildHiddenFields rebuilds from scratch on each getContent call and
     * that getContent reads right after.
     */
    private StringBuffer output = null;

    // table position constants
    private static final int INDEX_TITLE = 0;
    /**
     * INDEX_EXTRA is one past the last row (0 and 1 are used) and is handed to applyPosition
     * rather than filled as a row.
     */
    private static final int INDEX_DIR_LABEL = 1;
    private static final int INDEX_EXTRA = 2;

    // local values
    private String selectedValue = null;
    /**
     * Both are set by buildHiddenFields: selectedValue heads the section and saveDirectory
     * prefills the text entry.
     */
    private String saveDirectory = null;

    // table
    public static PropertyTable screens = null;



    public browserSaveDirectory(WebApplication thread)
    {
        super();
        super.context = thread;

        // Static and checked for null, so only the first instance creates the table. applyPosition
        // receives INDEX_EXTRA and INDEX_TITLE before buildScreens, which sizes the table from the
        // inherited endPosition.
        if (screens == null)
        {
            screens = new PropertyTable();
            applyPosition(screens, INDEX_EXTRA, INDEX_TITLE);
            buildScreens();
        }

        initComponents();
    }



    /*


        PROPERTY TABLES


    */
    private void buildScreens()
    {
        // Each row gets a default text and a property key, and fillFromProperties is called only
        // after every key is set.
        screens.setPropertiesPath("webServerBrowserScreens");

        screens.allocateRows(endPosition);

        // position 0
        screens.setDefault(INDEX_TITLE, "Enter Save Directory");
        screens.setKey(INDEX_TITLE, "reports.master.manual.savedir.title");

        // position 1
        screens.setDefault(INDEX_DIR_LABEL, "Save Directory:");
        screens.setKey(INDEX_DIR_LABEL, "reports.master.manual.savedir.section.dir.label");

        // fill up
        screens.fillFromProperties();
    }



    /**
     * Gives each inherited widget slot a concrete component; view is an ErrorPopup and linkBuilder
     * a BrowseButton, which getContent uses for the popup layout and the browse link.
     */
    private void initComponents()
    {
        super.page = new wfwPage();
        super.view = new ErrorPopup();
        super.form = new wfwForm();
        super.section = new wfwSection();
        super.textEntry = new wfwTextEntry();
        super.elementBase = new SubmitButton();
        super.hidden = new wfwHidden();
        super.linkBuilder = new BrowseButton();
        super.script = new wfwJavascript();
    }



    /**
     * Emits hidden inputs in a fixed order: L1 to L3 from their own values, L4 taking the selected
     * value, then the selected name/value pair and fields 2 to 8.
     */
    private void buildHiddenFields()
    {
        output = new StringBuffer();

        // L1
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), context.cgiParser.getL1Value());
        output.append(hidden.build());

        // L2
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), context.cgiParser.getL2Value());
        output.append(hidden.build());

        // L3
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), context.cgiParser.getL3Value());
        output.append(hidden.build());

        // L4
        hidden.set(context.cgiParser.getParameterKey(BrowserCgiData.ROW_L4), context.cgiParser.getSelectedValue());
        output.append(hidden.build());

        hidden.set(context.cgiParser.getSelectedName(), context.cgiParser.getSelectedValue());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField2Name(), context.cgiParser.getField2Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField3Name(), context.cgiParser.getField3Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField4Name(), context.cgiParser.getField4Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField5Name(), context.cgiParser.getField5Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField6Name(), context.cgiParser.getField6Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField7Name(), context.cgiParser.getField7Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField8Name(), context.cgiParser.getField8Value());
        output.append(hidden.build());

        // Fields 9 to 14 are forwarded only when field 8 is exactly customtimeframe; with any
        // other field 8 value they are left out of the form.
        if (context.cgiParser.getField8Value().equals("customtimeframe"))
        {
            hidden.set(context.cgiParser.getField9Name(), context.cgiParser.getField9Value());
            output.append(hidden.build());
            hidden.set(context.cgiParser.getField10Name(), context.cgiParser.getField10Value());
            output.append(hidden.build());
            hidden.set(context.cgiParser.getField11Name(), context.cgiParser.getField11Value());
            output.append(hidden.build());
            hidden.set(context.cgiParser.getField12Name(), context.cgiParser.getField12Value());
            output.append(hidden.build());
            hidden.set(context.cgiParser.getField13Name(), context.cgiParser.getField13Value());
            output.append(hidden.build());
            hidden.set(context.cgiParser.getField14Name(), context.cgiParser.getField14Value());
            output.append(hidden.build());
        }

        hidden.set(context.cgiParser.getField15Name(), context.cgiParser.getField15Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField16Name(), context.cgiParser.getField16Value());
        output.append(hidden.build());
        // selectedurls is forwarded under a literal name instead of a parser-supplied one.
        hidden.set("selectedurls", context.cgiParser.getParameter("selectedurls"));
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField17Name(), context.cgiParser.getField17Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField18Name(), context.cgiParser.getField18Value());
        output.append(hidden.build());

        context.cgiParser.getFieldList();
        Iterator iterator = null;
        // Each newline-separated token of the field list becomes its own hidden input, all sharing
        // the key returned by getFieldListKey.
        iterator = StringUtil.getTokenHashSet(context.cgiParser.getFieldList(), "\n").iterator();

        while (iterator.hasNext())
        {
            hidden.set(context.cgiParser.getFieldListKey(), (String) iterator.next());
            output.append(hidden.build());
        }

        selectedValue = context.cgiParser.getSelectedValue();

        // get the directory or use default
        String dirName = context.threadData.getAccount().getReportSettings().otherDirGet();
        // The directory is taken from the first usable source: the account's report settings, then
        // the user's report details, then the configured save directory. A value is unusable when
        // null, empty or starting with EMPTY, so EMPTY_DIR moves on to the next source; the
        // configured value is used without that check.
        if ((dirName == null) || (dirName.equals("")) || (dirName.startsWith("EMPTY")))
        {
            dirName = context.threadData.getAccount().getUserSettings().reportDetailsGet().otherDirGet();
            if ((dirName == null) || (dirName.equals("")) || (dirName.startsWith("EMPTY")))
            {
                dirName = context.config.getSaveReportDirectory();
            }
        }
        saveDirectory = dirName;
    }



    /**
     * buildHiddenFields must run first, because it fills output, selectedValue and saveDirectory,
     * which the steps below read.
     */
    @Override
    public String getContent()
    {
        final String TAG = "build";
        buildHiddenFields();
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(this.getClass(), browserSaveDirectory.TAG, TAG);

        // The popup's link path is always built for DNS_HOST_MODE, whatever mode the request came
        // in under.
        view.set(screens.getValue(browserSaveDirectory.INDEX_TITLE), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.DNS_HOST_MODE), wfwBody.bgImage, "");

        addMasterScriptToView();

        form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        form.add(output.toString());

        section.set(selectedValue);
        // The browse button opens its popup from within this popup, and its markup is joined right
        // after the text entry, so both sit in one labelled row.
        linkBuilder.configure(linkBuilder.onclickPopupOnPopupGet());
        // The entry is named by the parser's directory field name and prefilled with the resolved
        // directory, so the submitted value comes back under that name.
        textEntry.set(context.cgiParser.getDirectoryFieldName(), "40", "form1", saveDirectory);
        section.add(screens.getValue(browserSaveDirectory.INDEX_DIR_LABEL), textEntry.build() + linkBuilder.build());

        form.add(section.build());
        // The submit button calls formHandler to post Form1 back into the same window; the two
        // breaks that follow add spacing below it.
        elementBase.configure(true, "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW);");
        form.add(elementBase.build());
        form.add(form.breakGet());
        form.add(form.breakGet());

        view.add(form.build());

        page.add(view.build());
        return page.build();
    }



    /**
     * Uses the same license check as browserReportLoader and browserToEmail.
     */
    @Override
    public boolean isEnabled()
    {
        return (WebApplication.config.licenseFeatures.isLicensed());
    }
}
