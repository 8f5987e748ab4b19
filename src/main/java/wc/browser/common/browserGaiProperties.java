/*
 * Renders the HTML page for viewing and editing the properties of the group or ID currently
 * selected in the session. The page has a name field, a full-name field, email and save-directory
 * fields, and several policy pulldowns, each paired with a hidden field that holds the value the
 * page opened with. The constructor fills the shared message table once and creates one instance
 * of each widget. buildPage first calls loadFormValues to rebuild every field fragment, then nests
 * sections in a form, the form in a popup view and the view in a page. Licence flags decide which
 * pulldowns are built and which rows appear, and isEnabled limits the page to admin users.
 */
package wc.browser.common;

import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.BrowserGaiMaster;
import unnamed.BrowserSession;
import unnamed.GaiFields;
import unnamed.PolicyKey;
import unnamed.PolicyRegistry;
import unnamed.PropertyTable;
import unnamed.GaiRecord;
import unnamed.StaticRegistry;
import unnamed.SubmitButton;
import unnamed.SubmitCloseWindowButton;
import unnamed.ErrorPopup;
import unnamed.BrowseButton;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

///////////////////////////////////////////////////////////////////////////////

public class browserGaiProperties extends BrowserGaiMaster
{
    /**
     * Tag passed to the logger when buildPage reaches its end.
     */
    private static final String CLASS_TAG = "browserGaiProperties";

    /**
     * Slots in the shared messages table; each one gets a default text and a properties key in
     * initMessages and is read by getValue in buildPage.
     */
    private static final int TITLE_INDEX = 0;
    private static final int GROUP_SECTION_INDEX = 1;
    private static final int GROUP_NAME_INDEX = 2;
    private static final int FULL_NAME_INDEX = 3;
    private static final int EMAIL_INDEX = 4;
    private static final int SAVE_DIRECTORY_INDEX = 5;
    private static final int POLICIES_INDEX = 6;
    private static final int SUBGROUPS_NOTE_INDEX = 7;
    private static final int FILTER_INDEX = 8;
    private static final int BLOCK_CONTENT_INDEX = 9;
    private static final int BLOCK_PROTOCOL_INDEX = 10;
    private static final int ABUSE_THRESHOLD_INDEX = 11;
    private static final int DISPLAY_CATEGORIES_INDEX = 12;
    private static final int MAXIMUM_IDS_INDEX = 13;
    /**
     * Count of the label indices above; adding a label means adding an index and raising this to
     * one past the largest index.
     */
    private static final int LABEL_COUNT = 14;

    /**
     * HTML fragments written by loadFormValues and read by buildPage; they stay null until the
     * first loadFormValues call.
     */
    private String nameForm = null;
    private String fullNameForm = null;
    private String emailForm = null;
    private String saveDirectoryForm = null;
    /**
     * The filter and content fragments are assigned only when block policies are licensed, and the
     * protocol fragment only when protocol policies are; buildPage checks the same flags before
     * using them.
     */
    private String filterPolicyForm = null;
    private String contentPolicyForm = null;
    private String protocolPolicyForm = null;
    private String thresholdPolicyForm = null;
    private String displayCategoriesForm = null;
    private String maxIdsForm = null;

    /**
     * Static, so every instance shares one table; the first constructor call that receives a
     * WebApplication fills it.
     */
    public static PropertyTable messages = null;

    ///////////////////////////////////////////////////////////////////////////
    public browserGaiProperties ()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    public browserGaiProperties ( WebApplication webApp )
    {
        // Stores the application in the inherited context, which loadFormValues, buildPage and
        // isEnabled all read; the no-argument constructor leaves it unassigned.
        context = webApp;

        // The null check runs the table setup only once, and later instances reuse the filled
        // table.
        if ( messages == null )
        {
            messages = new PropertyTable ();
            // Passes LABEL_COUNT, the number of indices declared above, before any default or key
            // is set.
            initPropertyTable ( messages, LABEL_COUNT, 0 );
            initMessages ();
        }

        initComponents ();
    }

    ///////////////////////////////////////////////////////////////////////////
    private void initMessages ()
    {
        messages.setPropertiesPath ( "webServerBrowserScreens" );
        messages.setPropertiesPath ( endPosition );

        // Each label gets a default text and a properties key; fillFromProperties must stay after
        // every setKey call so that all fourteen keys are in place when it runs.
        messages.setDefault ( TITLE_INDEX,

            "Advanced Settings - Groups and IDs - Properties - Modify" );
        messages.setKey ( TITLE_INDEX,
            "advancedsettings.gai.edit.properties.title" );

        messages.setDefault ( GROUP_SECTION_INDEX,
            "Properties Group or ID" );
        messages.setKey ( GROUP_SECTION_INDEX,
            "advancedsettings.gai.edit.properties.section.title" );

        messages.setDefault ( GROUP_NAME_INDEX,
            "Group or ID Name:" );
        messages.setKey ( GROUP_NAME_INDEX,
            "advancedsettings.gai.edit.properties.name" );

        messages.setDefault ( FULL_NAME_INDEX,
            "Full ID Name:" );
        messages.setKey ( FULL_NAME_INDEX,
            "advancedsettings.gai.edit.properties.fullname" );

        messages.setDefault ( EMAIL_INDEX,
            "Email Address(es):" );
        messages.setKey ( EMAIL_INDEX,
            "advancedsettings.gai.edit.add.emailaddresses" );

        messages.setDefault ( SAVE_DIRECTORY_INDEX,
            "Save Directory:" );
        messages.setKey ( SAVE_DIRECTORY_INDEX,
            "advancedsettings.gai.edit.add.savedirectory" );

        messages.setDefault ( POLICIES_INDEX,
            "Set Policies" );
        messages.setKey ( POLICIES_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policyreport.title" );

        messages.setDefault ( SUBGROUPS_NOTE_INDEX,
            "When changing group policies, sub groups are not affected." );
        messages.setKey ( SUBGROUPS_NOTE_INDEX,
            "advancedsettings.gai.edit.properties.subgroups.message" );

        messages.setDefault ( FILTER_INDEX,
            "Filter:" );
        messages.setKey ( FILTER_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.blockcategories.label" );

        messages.setDefault ( BLOCK_CONTENT_INDEX,
            "Block Web Content:" );
        messages.setKey ( BLOCK_CONTENT_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.blockcontent.label" );

        messages.setDefault ( BLOCK_PROTOCOL_INDEX,
            "Block Protocols:" );
        messages.setKey ( BLOCK_PROTOCOL_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.blockprotocol.label" );

        messages.setDefault ( ABUSE_THRESHOLD_INDEX,
            "Abuse Threshold:" );
        messages.setKey ( ABUSE_THRESHOLD_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.abusethreshold.label" );

        messages.setDefault ( DISPLAY_CATEGORIES_INDEX,
            "Display Categories:" );
        messages.setKey ( DISPLAY_CATEGORIES_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.displaycategories.label" );

        messages.setDefault ( MAXIMUM_IDS_INDEX,
            "Maximum IDs:" );
        messages.setKey ( MAXIMUM_IDS_INDEX,
            "advancedsettings.filtersettings.filter.blockcategories.policy.select.maximumids.label" );

        // Runs once all defaults and keys for indices 0 through 13 are set.
        messages.fillFromProperties ();
    }

    ///////////////////////////////////////////////////////////////////////////
    private void initComponents ()
    {
        // One instance of each widget serves every field on the page, so each set call must be
        // followed by its build before the widget is set again for the next field.
        page = new wfwPage ();
        view = new ErrorPopup ();
        form = new wfwForm ();
        section = new wfwSection ();
        textEntry = new wfwTextEntry ();
        elementBase = new SubmitButton ();
        hidden = new wfwHidden ();
        tableRow = new SubmitCloseWindowButton ();
        pulldown = new wfwPulldown ();
        linkBuilder = new BrowseButton ();
        selector = new DataLabel ();
    }

    ///////////////////////////////////////////////////////////////////////////
    private void loadFormValues ()
    {
        // The selected group or ID comes from the session and is looked up in the static registry;
        // when the lookup finds nothing, groupData stays null and every field falls back to an
        // empty string or a field default.
        BrowserSession sessionCache = context.threadData.getSession ();
        String setting = sessionCache.getValueOrDefault ( context.sessionCache.selectedGai );
        PolicyKey policyKey =
            StaticRegistry.getInstance ().getTable ().findNode ( ( Object ) setting );
        GaiRecord groupData = null;

        if ( policyKey != null )
        {
            groupData = policyKey.toProperties ();
        }

        // The state from context applies only to the name entry below; the email, save-directory
        // and pulldown fields call context.getState directly.
        int state = context.getState ();

        // When onlyAddNewGet is false, the name entry is built with state 2, the same fixed state
        // used for the full-name entry.
        if ( adManager.getInstance ().onlyAddNewGet () == false )
        {
            state = 2;
        }

        // With no group found, the name entry and its hidden field both hold an empty string.
        String previousName =
            ( groupData != null ) ? ( groupData.get ( "name" ) ) : "";

        // The hidden field sits next to the editable entry, so the submitted form carries both the
        // original name and the edited one.
        hidden.set ( "previousName", previousName );
        textEntry.set ( context.cgiParser.nameKey (), "40",
            "form1", previousName );
        nameForm =
            textEntry.build ( state ) + hidden.build ();

        // The full-name field never reads groupData: its hidden value is always "-" and its text
        // is fixed, built with state 2.
        hidden.set ( "previousFullname", "-" );
        textEntry.set ( context.cgiParser.fullNameKey (), "40",
            "form1", "No Full Name allowed for Groups" );
        fullNameForm =
            textEntry.build ( 2 ) + hidden.build ();

        // The default comes from the registered field definition, or is "-" when no emailAddress
        // field is registered.
        gaiFieldData gaiField =
            GaiFields.getInstance ().getField ( "emailAddress" );
        String defaultValue = ( gaiField != null ) ?
            gaiField.fieldDefaultGet () : "-";
        String previousValue = ( groupData != null ) ?
            ( groupData.get ( "emailAddress" ) ) : defaultValue;

        // A group that exists but has no emailAddress entry makes get return null, so the default
        // is used instead; for example, an unregistered field with a missing entry shows "-".
        if ( previousValue == null )
        {
            previousValue = defaultValue;
        }

        hidden.set ( "previousEmail", previousValue );
        textEntry.set ( context.cgiParser.emailAddressKey (), "40",
            "form1", previousValue );
        emailForm = textEntry.build ( context.getState () ) + hidden.build ();

        // Configured before the save-directory fragment so that linkBuilder.build below puts its
        // output between the text entry and the hidden field.
        linkBuilder.configureBrowse ();
        gaiField =
            GaiFields.getInstance ().getField ( "saveDirectory" );
        // Same fallback chain as the email field: the registered default, else "-", and also used
        // when the group lacks the entry.
        defaultValue =
            ( gaiField != null ) ? gaiField.fieldDefaultGet () : "-";
        previousValue = ( groupData != null ) ?
            ( groupData.get ( "saveDirectory" ) ) : defaultValue;

        if ( previousValue == null )
        {
            previousValue = defaultValue;
        }

        hidden.set ( "previousSaveDirectory", previousValue );
        textEntry.set ( context.cgiParser.saveDirectoryKey (), "40",
            "form1", previousValue );
        saveDirectoryForm = textEntry.build ( context.getState () ) +
            linkBuilder.build ( context.getState () ) + hidden.build ();

        // Without the block-policy licence, filterPolicyForm and contentPolicyForm keep whatever
        // they held before, which is null on a new instance.
        if ( cfsCfgMaster.licenseFeatures.blockPoliciesEnabled () == true )
        {
            previousValue =
                ( groupData != null ) ? ( groupData.get ( "filterUid" ) ) : "";
            hidden.set ( "previousFilterUid", previousValue );
            // Each option uses the policy uid as both its value and its shown text.
            pulldown.set ( context.cgiParser.filterUidKey (), "form1" );

            // The raw Iterator's elements are cast to policyData, so a registry entry of any other
            // type would throw ClassCastException here.
            Iterator policies =
                PolicyRegistry.getInstance ().getPolicies ( "BLOCK" );

            while ( policies.hasNext () == true )
            {
                policyData policyInfo = ( policyData )policies.next ();
                pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
            }

            // Called after all options are added so that the group's current uid, or an empty
            // string when there is no group, is preselected.
            pulldown.defaultSelectionSet ( previousValue );

            filterPolicyForm = pulldown.build ( context.getState () ) +
                hidden.build ();

            previousValue =
                ( groupData != null ) ? ( groupData.get ( "contentUid" ) ) : "";
            hidden.set ( "previousContentUid", previousValue );
            pulldown.set ( context.cgiParser.contentUidKey (), "form1" );
            policies =
                PolicyRegistry.getInstance ().getPolicies ( "BLOCK_CONTENT" );

            while ( policies.hasNext () == true )
            {
                policyData policyInfo = ( policyData )policies.next ();
                pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
            }

            pulldown.defaultSelectionSet ( previousValue );

            contentPolicyForm = pulldown.build ( context.getState () ) +
                hidden.build ();
        }

        // Protocol policies have their own licence flag, separate from the block-policy flag
        // above.
        if ( cfsCfgMaster.licenseFeatures.protocolPoliciesEnabled () == true )
        {
            previousValue =
                ( groupData != null ) ? ( groupData.get ( "protocolUid" ) ) : "";
            hidden.set ( "previousProtocolUid", previousValue );
            pulldown.set ( context.cgiParser.protocolUidKey (), "form1" );
            Iterator policies =
                PolicyRegistry.getInstance ().getPolicies ( "BLOCK_PROTOCOL" );

            while ( policies.hasNext () == true )
            {
                policyData policyInfo = ( policyData )policies.next ();
                pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
            }

            pulldown.defaultSelectionSet ( previousValue );

            protocolPolicyForm = pulldown.build ( context.getState () ) +
                hidden.build ();
        }

        // The threshold, display-categories and maximum-IDs pulldowns are always built, but
        // buildPage shows them only when protocol policies are not licensed.
        previousValue =
            ( groupData != null ) ? ( groupData.get ( "thresholdUid" ) ) : "";
        hidden.set ( "previousThresholdUid", previousValue );
        pulldown.set ( context.cgiParser.thresholdUidKey (), "form1" );
        Iterator policies =
            PolicyRegistry.getInstance ().getPolicies ( "THRESHOLD" );

        while ( policies.hasNext () == true )
        {
            policyData policyInfo = ( policyData )policies.next ();
            pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
        }

        pulldown.defaultSelectionSet ( previousValue );

        // Same pattern as the filter pulldown: the previous value goes in the hidden field, the
        // options come from the registry, and the preselection is the group's current uid.
        thresholdPolicyForm = pulldown.build ( context.getState () ) +
            hidden.build ();

        previousValue =
            ( groupData != null ) ? ( groupData.get ( "displayCategoriesUid" ) ) : "";
        hidden.set ( "previousDisplayCategoriesUid", previousValue );
        pulldown.set ( context.cgiParser.displayCategoriesUidKey (), "form1" );
        policies =
            PolicyRegistry.getInstance ().getPolicies ( "DISPLAY_CATEGORIES" );

        while ( policies.hasNext () == true )
        {
            policyData policyInfo = ( policyData )policies.next ();
            pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
        }

        pulldown.defaultSelectionSet ( previousValue );

        displayCategoriesForm = pulldown.build ( context.getState () ) +
            hidden.build ();

        previousValue =
            ( groupData != null ) ? ( groupData.get ( "maxIdsUid" ) ) : "";
        hidden.set ( "previousMaxIdsUid", previousValue );
        pulldown.set ( context.cgiParser.maxIdsUidKey (), "form1" );
        policies =
            PolicyRegistry.getInstance ().getPolicies ( "MAX_IDS" );

        while ( policies.hasNext () == true )
        {
            policyData policyInfo = ( policyData )policies.next ();
            pulldown.add ( policyInfo.uidGet (), policyInfo.uidGet () );
        }

        pulldown.defaultSelectionSet ( previousValue );

        // Last fragment; after this, every fragment that buildPage may show under the current
        // licence flags has been rebuilt.
        maxIdsForm = pulldown.build ( context.getState () ) + hidden.build ();
    }

    ///////////////////////////////////////////////////////////////////////////
    public String buildPage ( boolean refreshMenu, int indentLevel,
        int selectionIndex, String selectionValue )
    {
        // Rebuilds every field fragment from the current session selection on each call, before
        // any of them are placed in sections.
        loadFormValues ();

        page.set ( context.getProductName (), context.getProductType () );
        page.builtBySet ( getClass (), "browserGaiProperties", "build" );
        // Sets the popup's title from the message table, the menu HTML for the session's title
        // menu, and the body background image.
        view.set (
            messages.getValue ( TITLE_INDEX ),
            "title1",
            WebMenuBuilder.getMenuHtml ( context.sessionCache.titleMenuId ),
                wfwBody.bgImage, "" );
        // The view's close link closes the parent window that holds this popup.
        view.xLink = "javascript:window.parent.close();";
        view.xAltHelp = "Close Window";

        addPageScripts ();

        form.set ( "Form1", form.actionNone, "POST",
            form.actionNone, "NONE" );
        // These three hidden parameters (COMMON, GAIMANAGER and the caller's selectionValue) are
        // added first and travel with every submit of this form.
        hidden.set ( context.cgiParser.getParameterKey (
            BrowserCgiData.ROW_L1 ), "COMMON" );
        form.add ( hidden.build () );
        hidden.set ( context.cgiParser.getParameterKey (
            BrowserCgiData.ROW_L2 ), "GAIMANAGER" );
        form.add ( hidden.build () );
        hidden.set ( context.cgiParser.getParameterKey (
            BrowserCgiData.ROW_L3 ), selectionValue );
        form.add ( hidden.build () );
        // Called with refreshMenu and selectionIndex before the selection section is built.
        buildOnchangeFunction ( refreshMenu, selectionIndex, "" );
        section.set ( "Select Groups and IDs" );
        // The tree section uses the same session value that loadFormValues used, so the selection
        // shown and the fields loaded describe the same group or ID.
        section.add ( "TOP",
            "1",
            "", "TOP",
            "99",
            buildSelectGroupsAndIDs ( refreshMenu, indentLevel,
                selectionIndex, context.threadData.getSession ().
                    getValueOrDefault ( context.sessionCache.selectedGai ) ) );
        form.add ( section.build () );

        section.set ( messages.getValue ( GROUP_SECTION_INDEX ) );
        section.add ( messages.getValue ( GROUP_NAME_INDEX ), nameForm );

        // The full-name row appears only when onlyAddNewGet is true; in the other case the name
        // entry was built with state 2 in loadFormValues.
        if ( adManager.getInstance ().onlyAddNewGet () == true )
        {
            section.add ( messages.getValue ( FULL_NAME_INDEX ),
                fullNameForm );
        }

        form.add ( section.build () );

        section.set ( messages.getValue ( POLICIES_INDEX ) );

        // Email and save directory appear only when protocol policies are not licensed, followed
        // by two spacers before the note.
        if ( cfsCfgMaster.licenseFeatures.protocolPoliciesEnabled () == false )
        {
            section.add ( messages.getValue ( EMAIL_INDEX ), emailForm );
            section.add ( messages.getValue ( SAVE_DIRECTORY_INDEX ),
                saveDirectoryForm );
            section.addSpacer ();
            section.addSpacer ();
        }

        // The note saying subgroups are not affected is always shown, whatever the licence flags.
        selector.configure ( messages.getValue ( SUBGROUPS_NOTE_INDEX ) );
        section.add ( "Note:", selector.buildLabelHtml () );
        section.addSpacer ();

        // Uses the same flag check as loadFormValues, so a null filter or content fragment is
        // never added.
        if ( cfsCfgMaster.licenseFeatures.blockPoliciesEnabled () == true )
        {
            section.add ( messages.getValue ( FILTER_INDEX ), filterPolicyForm );
            section.add ( messages.getValue ( BLOCK_CONTENT_INDEX ),
                contentPolicyForm );
        }

        if ( cfsCfgMaster.licenseFeatures.protocolPoliciesEnabled () == true )
        {
            section.add ( messages.getValue ( BLOCK_PROTOCOL_INDEX ),
                protocolPolicyForm );
        }

        // This check mirrors the one above it: a protocol licence shows the protocol pulldown and
        // hides the threshold, display-categories and maximum-IDs rows.
        if ( cfsCfgMaster.licenseFeatures.protocolPoliciesEnabled () == false )
        {
            section.add ( messages.getValue ( ABUSE_THRESHOLD_INDEX ),
                thresholdPolicyForm );
            section.add ( messages.getValue ( DISPLAY_CATEGORIES_INDEX ),
                displayCategoriesForm );
            section.add ( messages.getValue ( MAXIMUM_IDS_INDEX ),
                maxIdsForm );
        }

        form.add ( section.build () );

        // The close button gets the popup-on-popup onclick handler and is followed by two line
        // breaks.
        tableRow.configureClose ( tableRow.onclickPopupOnPopupGet () );
        form.add ( tableRow.build ( context.getState () ) );
        form.add ( form.breakGet () );
        form.add ( form.breakGet () );
        view.add ( form.build () );
        page.add ( view.build () );

        // Logging happens only when the logger reports it is ready.
        if ( logging.getInstance ().pminReady () == true )
        {
            logging.getInstance ().pmin ( CLASS_TAG, "build", "END." );
        }

        return ( page.build () );
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isEnabled ()
    {
        // Returns the same value as isAdmin for the session's current user, so only admin users
        // can open this page.
        return ( ( context.threadData.getSession ().getCurrentUser ().isAdmin () ) ?
            ( true ) : ( false ) );
    }

    ///////////////////////////////////////////////////////////////////////////
}

///////////////////////////////////////////////////////////////////////////////
