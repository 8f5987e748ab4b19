/*
 * Manages custom categories on one form: it creates, renames and deletes them, and builds the form
 * page that does this. initialize handles the posted form first. It parses the selected category
 * index, then either creates or renames a category (when Submit is "submit") or removes it, and
 * then saves the names and records an audit entry. getContent then either redirects to a status
 * page because of memory, system or list state, or it builds the form. The form has a pulldown of
 * custom categories, a name field, a delete button with a confirmation widget, and generated
 * JavaScript that keeps these controls in step with the selected category. Error text set during
 * initialize is shown on the page unless prepareForm replaces it.
 */
package wc.browser.advancedSettings.categorySetup;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.Category;
import unnamed.DatabaseManager;
import unnamed.DeleteButton;
import unnamed.DateFormatter2;
import unnamed.WarningMessageLabel;
import unnamed.OutOfMemoryNotifier;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
==================================================

Description
-----------
Name custom page.

==================================================
*/



public
class browserNameCustom extends BrowserPage
{
    /**
     * Used with each method's methodName to identify the page in builtBySet and in error logs.
     */
    private static final String pageName = "browserNameCustom";



    /**
     * Submitted names are cut to this many characters before they are checked. For example, a
     * 60-character name keeps only its first 50 characters.
     */
    private static final int
        MAX_NAME_LENGTH = 50;



    // form elements
    private String
        categoryPulldownHtml    = null,
        newNameEntryHtml        = null;



    // script
    private String
        scriptHtml              = null;



    // error.message
    private String
        errorMessage            = null;



    // pulldown selections
    private boolean
        limitReached            = false,
        noCategoriesDefined     = false;



    /**
    Constructs a new <code>{@link browserNameCustom}</code> object.
    */
    public
    browserNameCustom()
    {}



    /**
    Constructs a new <code>{@link browserNameCustom}</code> object with the parent thread object.

    @param _context Parent <code>{@link BrowserThread}</code> object.
    */
    public
    browserNameCustom( WebApplication _context )
    {
        // This constructor sets only the context and the widgets; the no-argument constructor sets
        // neither.
        super.context = _context;

        createComponents();
    }



    /**
    Create the page components used by this class.
    */
    private void
    createComponents()
    {
        super.page              = new wfwPage();
        super.body              = new wfwBody();
        super.form             = new wfwForm();
        super.section            = new wfwSection();
        super.textEntry         = new wfwTextEntry();
        super.elementBase       = new SubmitButton();
        super.hidden            = new wfwHidden();
        super.pulldown          = new wfwPulldown();
        // The WarningMessageLabel is held in timeField and renders every error or status message
        // on this page. elementBase holds the Save submit button.
        super.timeField         = new WarningMessageLabel();
    }



    /**
    Preprocess stage of page event.
    */
    @Override
    public void
    initialize()
        throws Exception
    {
        // Used only as the method label in log lines.
        String
            methodName      = "putData";

        boolean
            prune           = false;

        // The posted "Categories" value is the pulldown selection. The value -1 means "Create New
        // Category", a category index selects an existing one, and -99 (the value given to
        // parseInt as its first argument) is treated as not valid.
        int
            categoryIndex   = DateFormatter2.parseInt( -99, super.context.cgiParser.getParameter( "Categories" ) );

        // With an invalid index the posted form is ignored apart from the log line, and nothing is
        // renamed, created or deleted.
        if ( categoryIndex == -99 )
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr( pageName, methodName, "ERROR: Category index not valid (" + categoryIndex + "). Passed in category name (" + super.context.cgiParser.getCategoryName() + ")" );
            }
        }
        else
        {
            // Only a Submit value of "submit" (in any case) creates or renames a category; any
            // other value takes the delete branch below.
            if ( super.context.cgiParser.getParameter( "Submit" ).equalsIgnoreCase( "submit" ) )
            {
                String
                    newName         = super.context.cgiParser.getParameter( "newname" );
                if ( newName.length() > MAX_NAME_LENGTH )
                {
                    newName = newName.substring( 0, MAX_NAME_LENGTH );
                }



                // The limit is checked only before a create, so a rename is still allowed once
                // the count reaches the limit.
                if ( categoryIndex == -1 && listhackInterface.getInstance().getCustomCategoryCount() >= WebApplication.config.getCustomCategoryLimit() )
                {
                    // The message is kept in errorMessage for buildDefaultPage, unless prepareForm
                    // replaces it with its own limit or empty-list message.
                    super.timeField.configure( "Custom Category limit reached at " + WebApplication.config.getCustomCategoryLimit() + " categories." );
                    errorMessage = super.timeField.buildLabelHtml();
                }
                else if ( newName.indexOf( "Enter new category name here." ) != -1 )
                {
                    super.timeField.configure( "Please enter a complete category name." );
                    errorMessage = super.timeField.buildLabelHtml();
                }
                else if ( listhackInterface.getInstance().getCategoryNames().contains( newName ) )
                {
                    // The new name is compared after truncation, so a long name that matches an
                    // existing name in its first 50 characters is also rejected.
                    super.timeField.configure( "This category name already exists." );
                    errorMessage = super.timeField.buildLabelHtml();
                }
                else
                {
                    // A non-negative index renames that category in place, and -1 creates a new
                    // one.
                    if ( categoryIndex != -1 )
                    {
                        listhackInterface.getInstance().renameCategory( Integer.valueOf(categoryIndex), newName );
                    }
                    else
                    {
                        // The index of the new category replaces -1 here, so that
                        // writeCategoryFile below writes the category that was just added.
                        categoryIndex = listhackInterface.getInstance().addCustomCategory( newName );
                    }
                    // Setting prune marks that the names and the audit must be updated after this
                    // block.
                    prune = true;



                    // If writing the category file fails, prune is cleared, so the names are not
                    // saved and no audit entry is recorded for this change.
                    if ( !listhackInterface.getInstance().writeCategoryFile( categoryIndex ) )
                    {
                        if ( logging.getInstance().perrReady() )
                        {
                            logging.getInstance().perr( pageName, methodName, "ERROR:Custom Categories was not applied properly." );
                        }

                        prune = false;
                    }
                }
            }
            else
            {
                // The delete branch has no write-result check, so the names are always saved after
                // a removal.
                listhackInterface.getInstance().removeCustomCategory( Integer.valueOf(categoryIndex) );
                prune = true;
            }



            if ( prune )
            {
                // Only runs after a create or rename whose file write succeeded, or after a
                // delete.
                listhackInterface.getInstance().saveCategoryNames();



                //  notify audit that this list has been updated.
                if ( WebApplication.config.isFilterPluginInstalled2() )
                {
                    // The audit is told that the list changed, but only when the filter plugin is
                    // installed.
                    WebApplication.config.auditHandler.record( "list" );
                }
            }
        }
    }



    /**
    Prepare form for display.
    */
    private void
    prepareForm()
    {
        // The limit is reached when the count equals or exceeds the configured limit. For example,
        // with a limit of 20 and 20 custom categories, the create option is left out of the
        // pulldown.
        limitReached        = (listhackInterface.getInstance().getCustomCategoryCount() >= WebApplication.config.getCustomCategoryLimit() ? true : false);
        // noCategoriesDefined is true only when the count is zero or below. It is used only when
        // the limit has not been reached.
        noCategoriesDefined = (listhackInterface.getInstance().getCustomCategoryCount() <= 0 ? true : false);

        // Every selection change calls the generated updateDeleteButton script with the pulldown
        // element.
        super.pulldown.set( "Categories", "form1", "updateDeleteButton( this );" );
        if ( !limitReached )
        {
            // The "-1" value here is what initialize reads as a create request.
            super.pulldown.add( "-1", "Create New Category" );
        }
        // populate with custom categories only
        for ( Category category : listhackInterface.getInstance().getCategorySet() )
        {
            // Built-in categories are skipped, so only custom categories can be selected for
            // rename or delete.
            if ( !category.isCustom2() )
            {
                continue;
            }

            // The option value is the category's list index, which initialize passes back to
            // renameCategory or removeCustomCategory.
            super.pulldown.add( "" + listhackInterface.getInstance().getIndex( category ), category.getName() );
        }
        if ( !limitReached )
        {
            // "Create New Category" is selected by default only when it is offered, that is, while
            // the limit has not been reached.
            super.pulldown.defaultSelectionSet( "Create New Category" );
        }
        // The pulldown is rendered with the current request state.
        categoryPulldownHtml    = super.pulldown.build( super.context.getState() );

        // The placeholder text here is the same one that initialize rejects and that the script
        // puts back when -1 is selected.
        super.textEntry.set( "newname", "40", "form1", "Enter new category name here." );
        newNameEntryHtml        = super.textEntry.build( super.context.getState() );

        // These status messages overwrite any error that initialize set, because prepareForm runs
        // after initialize. When the limit is reached, the limit message always takes precedence.
        if ( limitReached )
        {
            super.timeField.configure( "Custom Category limit reached at " + WebApplication.config.getCustomCategoryLimit() + " categories." );
            errorMessage            = super.timeField.buildLabelHtml();
        }
        else if ( noCategoriesDefined )
        {
            super.timeField.configure( "There are currently no Custom Categories defined." );
            errorMessage            = super.timeField.buildLabelHtml();
        }
    }



    /**
    Build page content to be returned.

    @return <code>String</code> html of this page to be displayed.
    */
    @Override
    public String
    getContent()
    {
        String
            results;



        // The first matching condition decides the response. Memory and system errors are checked
        // before any list state, and a list with no build data shows the form without the later
        // list checks.
        if ( OutOfMemoryNotifier.isBusy() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( super.context );
            redirect.redirectToMemoryPage();
            results = redirect.getContent();
        }
        else if ( DatabaseManager.getInstance().getDefaultConfig().isSystemError() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( super.context );
            redirect.redirectToSystemStatus();
            results = redirect.getContent();
        }
        // if the list has no build data, return the default page.
        else if ( !listhackInterface.getInstance().hasListData() )
        {
            results = buildDefaultPage();
        }
        // list is changed
        else if ( listhackInterface.getInstance().isListChanged() )
        {
            // A changed list, an enabled list and a suspended list each redirect to a different
            // page, and these three checks are made in that order.
            browserErrorRedirect redirect = new browserErrorRedirect( super.context );
            redirect.redirectToSystemStatus();
            results = redirect.getContent();
        }
        else if ( listhackInterface.getInstance().isListEnabled() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( super.context );
            redirect.redirectToDownloadSettings();
            results = redirect.getContent();
        }
        // list suspended
        else if ( listhackInterface.getInstance().isListSuspended() )
        {
            browserErrorRedirect redirect = new browserErrorRedirect( super.context );
            redirect.redirectToUrlList();
            results = redirect.getContent();
        }
        else
        {
            // The form is built only when none of the redirect conditions holds.
            results = buildDefaultPage();
        }



        return( results );
    }



    /**
    Build the default page to be returned.

    @return <code>String</code> html of this page to be displayed.
    */
    public String
    buildDefaultPage()
    {
        String
            methodName      = "buildDefault";



        // The script is built before prepareForm and before the page is assembled, and it is
        // inserted into the page further down.
        buildScript();
        prepareForm();

        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( getClass(), pageName, methodName );

        // The ajax helper and the confirmation script and styles provide ConfirmWidgetControl,
        // which the inline scripts use through __a__.
        super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
        super.page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
        super.page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );

        super.body.set( "Advanced Settings - Category Setup - Custom Categories", "title1"
                                , WebMenuBuilder.toLinkPath( WebMenuBuilder.PATH_ROOT )
                                , wfwBody.bgImage
                                , WebApplication.eventDispatcher.buildMenu( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        addMasterScript();

        // insert javascript
        super.page.add( scriptHtml );

        if ( limitReached )
        {
            // When the limit is reached there is no create option, so the script runs on load to
            // set up the delete button, the name field and the confirmation for the category that
            // is initially selected.
            addOnLoadScript( "updateDeleteButton( document.Form1.Categories );" );
        }

        // The form is named Form1, which is the name the on-load script and the confirmation
        // widget use to find its controls.
        super.form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

        // The three hidden fields post the root, section and custom-categories path levels
        // together with the form data.
        super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L1 ), super.context.eventDispatcher.PATH_ROOT );
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L2 ), super.context.eventDispatcher.PATH_SECTION );
        super.form.add( super.hidden.build() );
        super.hidden.set( super.context.cgiParser.getParameterKey( super.context.cgiParser.ROW_L3 ), super.context.eventDispatcher.PATH_CUSTOM_CATEGORIES );
        super.form.add( super.hidden.build() );

        super.section.set( "Custom Categories" );

        // category pulldown
        super.section.add( "Categories:", categoryPulldownHtml );

        // delete button
        DeleteButton deleteButtonBase = new DeleteButton();
        deleteButtonBase.configure( deleteButtonBase.onclickSubmitGet() );
        // The name text field and the delete button share one row, and updateDeleteButton refers
        // to them as newname and Delete.
        super.section.add( "Selected Category:", newNameEntryHtml + deleteButtonBase.build( 2 ) );

        // The message row is added only when initialize or prepareForm set a message.
        if ( errorMessage != null )
        {
            super.section.add( "MIDDLE", "1", "&nbsp;", "MIDDLE", "99", errorMessage );
        }
        // add to form
        super.form.add( super.section.build() );

        // save button
        elementBase.configure( true, elementBase.onclickCheckdataGet() );
        super.form.add( elementBase.build( super.context.getState() ) );

        // confirm Delete Category widget
        StringBuffer
            scriptText = new StringBuffer();

        scriptText.append( "\n<script language=\"javascript\">\n" );
        // __a__ is created in this script, inside the form, and is read by updateDeleteButton when
        // the selection changes.
        scriptText.append( "__a__ = new ConfirmWidgetControl( document.Form1.Delete );\n" );
        scriptText.append( "__a__.setStaticMessage( \"Deleting a Custom Category could have adverse effects.<br><br>Would you like to continue and remove this Custom Category?\" );\n" );
        scriptText.append( "\n" );
        scriptText.append( "</script>\n" );
        super.form.add( scriptText );

        super.body.add( super.form.build() );
        super.page.add( super.body.build( super.context ) );


        return( super.page.build() );
    }



    /**
    Build javascript needed for on-screen functionality.
    */
    private void
    buildScript()
    {
        StringBuffer
            buffy = new StringBuffer();

        // function for delete button setup
        buffy.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
        buffy.append( "function updateDeleteButton( element )\n" );
        // Delete is disabled when the create option is selected, and otherwise the name field is
        // filled with the selected category's name.
        buffy.append( "{\n\t document.forms[0].Delete.disabled = (element.options[ element.selectedIndex ].value == \"-1\");" );
        buffy.append( "\n\t document.forms[0].newname.value = element.options[ element.selectedIndex ].text;" );
        buffy.append( "\n\t if ( element.options[ element.selectedIndex ].value == -1 )" );
        buffy.append( "\n\t document.forms[0].newname.value=\"Enter new category name here.\"" );
        // The confirmation widget is disabled when the categorycount value for the selected option
        // equals 0.
        buffy.append( "\n\t var todisable = (categorycount[ element.options[ element.selectedIndex ].value ] == 0);" );
        // This replaces the static message with one that names the selected category and its
        // categorycount value.
        buffy.append( "\n\t __a__.setStaticMessage( \"Deleting <B>\" + element.options[ element.selectedIndex ].text + \"</B> will affect <B>\" + categorycount[ element.options[ element.selectedIndex ].value ] + \"</B> URLs.<br><br>Would you like to continue and delete this category?\" );\n" );
        buffy.append( "\n\t __a__.disabledSet( todisable );" );
        buffy.append( "\n}\n" );



        // per custom category value used by the delete confirmation.
        buffy.append( "\ncategorycount={" );
        for ( Category category : listhackInterface.getInstance().getCategorySet() )
        {
            if ( category.isCustom2() )
            {
                // The value is looked up by the category's uid and written next to that uid in the
                // script.
                long timestamp = listhackInterface.getInstance().getCategoryTimestamp( category.getUid() );

                // Each custom category adds one uid:value entry followed by a comma. For example,
                // uids 7 and 9 give "categorycount={'7':t7,'9':t9,'-1':-1};".
                buffy.append( "'" ).append( category.getUid() ).append( "':" ).append( timestamp ).append( "," );
            }
        }
        // The closing '-1' entry follows the last comma from the loop and gives the create option
        // a value, so the object literal stays valid even when there are no custom categories.
        buffy.append( "'-1':-1};\n" );



        buffy.append( "\n</SCRIPT>" ).append( "\n" );



        // Stored in scriptHtml, which buildDefaultPage adds to the page after the master script.
        scriptHtml = buffy.toString();
    }



    /**
    Check whether the page can be accessed.

    @return <code>boolean</code> determining whether page can be enabled or not.
    */
    @Override
    public boolean
    isEnabled()
    {
        // enable page based on admin status
        return( super.context.threadData.getSession().getUser().isAdmin() );
    }



    /**
    Check whether the page should be visible.

    @return <code>boolean</code> determining whether page should be visible by default.
    */
    @Override
    public boolean
    isVisible()
    {
        // show page based on secondary status
        return( array.getInstance().hasSecondaries() );
    }

}
