/*
 * Renders a form page that asks for the e-mail address a manually requested report should go to.
 * getContent first calls buildHiddenFields, which copies the incoming request's L1 to L4 and
 * numbered field values into hidden inputs and resolves a default address. It then lays out a
 * section headed by the selected value with one address text entry and a submit button. Labels
 * come from a static PropertyTable that only the first constructed instance builds and fills.
 */
package wc.browser.reports.manual;

import java.util.Iterator;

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

public class browserToEmail
    extends BrowserPage
{
    private static final String TAG = "browserToEmail";

    /**
     * Hidden-input markup rebuilt by buildHiddenFields on each getContent call and appended to the
     * form right after.
     */
    private StringBuffer output = null;

    // table position constants
    private static final int INDEX_TITLE = 0;
    /**
     * Rows 0 and 1 hold text; INDEX_EXTRA, one past them, only bounds the table through
     * applyPosition.
     */
    private static final int INDEX_ADDRESS_LABEL = 1;
    private static final int INDEX_EXTRA = 2;

    // local values
    private String selectedValue = null;
    /**
     * Filled by buildHiddenFields: selectedValue heads the section and emailAddress prefills the
     * address entry.
     */
    private String emailAddress = null;

    // table
    public static PropertyTable screens = null;



    public browserToEmail(WebApplication thread)
    {
        super();
        super.context = thread;

        // Only the first instance creates the shared table. applyPosition gets INDEX_EXTRA and
        // INDEX_TITLE before buildScreens, which sizes the table from the inherited endPosition.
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
        // Defaults and property keys are set for both rows before fillFromProperties runs.
        screens.setPropertiesPath("webServerBrowserScreens");

        screens.allocateRows(endPosition);

        // position 0
        screens.setDefault(INDEX_TITLE, "Enter To Recipients");
        screens.setKey(INDEX_TITLE, "reports.master.manual.toemail.title");

        // position 1
        screens.setDefault(INDEX_ADDRESS_LABEL, "Email Address:");
        screens.setKey(INDEX_ADDRESS_LABEL, "reports.master.manual.toemail.section.address.label");

        // fill up
        screens.fillFromProperties();
    }



    /**
     * Gives each inherited widget slot a concrete component; no browse button is needed, since the
     * address is typed directly.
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
        super.script = new wfwJavascript();
    }



    private void buildHiddenFields()
    {
        final String TAG = "getData";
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

        // After L1 to L4, the selected name/value pair and fields 2 to 8 are copied across
        // unchanged.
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

        // Fields 9 to 14 travel only when field 8 is exactly customtimeframe; any other value
        // drops them from the form.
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
        // selectedurls is forwarded under a literal name, then fields 17 and 18 follow.
        hidden.set("selectedurls", context.cgiParser.getParameter("selectedurls"));
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField17Name(), context.cgiParser.getField17Value());
        output.append(hidden.build());
        hidden.set(context.cgiParser.getField18Name(), context.cgiParser.getField18Value());
        output.append(hidden.build());

        context.cgiParser.getFieldList();
        Iterator iterator = null;
        // Every newline-separated token of the field list becomes a separate hidden input under
        // the same getFieldListKey name.
        iterator = StringUtil.getTokenHashSet(context.cgiParser.getFieldList(), "\n").iterator();

        while (iterator.hasNext())
        {
            hidden.set(context.cgiParser.getFieldListKey(), (String) iterator.next());
            output.append(hidden.build());
        }

        // The address comes from the first usable source: the account's report settings, then the
        // user's report details, then the user's own e-mail address. Null, empty and
        // EMPTY-prefixed values count as unusable.
        selectedValue = context.cgiParser.getSelectedValue();

        // get the address or use default
        String address = context.threadData.getAccount().getReportSettings().otherEmailGet();

        // empty?
        if ((address == null) || (address.equals("")) || (address.startsWith("EMPTY")))
        {
            address = context.threadData.getAccount().getUserSettings().reportDetailsGet().otherEmailGet();

            // still not valid?
            if ((address == null) || (address.equals("")) || (address.startsWith("EMPTY")))
            {
                // The last fallback is used without checking, so it may itself be empty.
                address = context.threadData.getAccount().getUserSettings().emailAddressGet();
            }
        }

        emailAddress = address;
    }



    /**
     * buildHiddenFields must run first, because output, selectedValue and emailAddress are read
     * below.
     */
    @Override
    public String getContent()
    {
        final String TAG = "build";
        buildHiddenFields();
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(this.getClass(), browserToEmail.TAG, TAG);

        // The popup's link path is always built for DNS_HOST_MODE.
        view.set(screens.getValue(browserToEmail.INDEX_TITLE), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.DNS_HOST_MODE), wfwBody.bgImage, "");

        addMasterScriptToView();

        form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
        form.add(output.toString());

        section.set(selectedValue);
        // The entry is named by the parser's e-mail field name, so the typed address is submitted
        // under that key.
        textEntry.set(context.cgiParser.getEmailFieldName(), "40", "form1", emailAddress);
        section.add(screens.getValue(browserToEmail.INDEX_ADDRESS_LABEL), textEntry.build());

        form.add(section.build());
        // The submit button posts Form1 back into the same window through formHandler.
        elementBase.configure(true, "formHandler(Form1,WINDOW_TYPE_SUBMIT_TO_SAME_WINDOW);");
        form.add(elementBase.build());
        form.add(form.breakGet());
        form.add(form.breakGet());

        view.add(form.build());

        page.add(view.build());
        return page.build();
    }



    @Override
    public boolean isEnabled()
    {
        return (WebApplication.config.licenseFeatures.isLicensed());
    }
}
