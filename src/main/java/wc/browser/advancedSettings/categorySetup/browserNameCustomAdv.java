/*
 * Renders and processes an admin page for renaming, creating and deleting custom categories.
 * initialize handles a posted form: it reads the selected category index and then deletes, renames
 * or adds a category, writes the category file and saves the names. getContent first redirects
 * away when memory is busy, setup is needed, or the list is in a changed, enabled or suspended
 * state. Otherwise buildDefault runs buildScript and getData to fill the HTML fragment fields,
 * then assembles the page. The generated JavaScript keeps the Delete button, the name field and a
 * confirm widget in step with the pulldown selection.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DeleteButton;
import unnamed.WarningMessageLabel;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;
import unnamed.DataSourceRegistry;
import unnamed.Category;
import unnamed.DateFormatter2;
import unnamed.WebApplication;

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

public class browserNameCustomAdv
        extends BrowserPage
{
    /**
     * Passed to logging and to builtBySet as this page's identifier.
     */
    private static final String CLASS_NAME = "browserNameCustomAdv";
    /**
     * Posted names longer than this are cut to their first 50 characters, so a 60-character name
     * keeps only its first 50.
     */
    private static final int MAX_NAME_LENGTH = 50;

    /**
     * HTML fragments filled by getData and buildScript and read by buildDefault. errorHtml can
     * also be set by initialize in the same request, and stays null when there is no message to
     * show.
     */
    private String categoryPulldownHtml = null;
    private String newNameHtml = null;
    private String scriptHtml = null;
    private String errorHtml = null;
    /**
     * Set by getData when the custom category count has reached the configured limit. buildDefault
     * reads it to decide whether to add an onload script.
     */
    private boolean limitReached = false;

    public browserNameCustomAdv()
    {
    }

    /**
     * The static message table is built only once, by the first instance constructed with a
     * context; later instances reuse it.
     */
    public browserNameCustomAdv( WebApplication context )
    {
        this.context = context;
        if ( messages == null ){
            messages = new PropertyTable();
            applyPosition( messages, MSG_COUNT, MSG_TITLE );
            initMessages();
        }
        initComponents();
    }

    /**
     * Row positions in the messages table; MSG_COUNT is one past the last row.
     */
    private static final int MSG_TITLE = 0;
    private static final int MSG_HEADING = 1;
    private static final int MSG_ORIGINAL_LABEL = 2;
    private static final int MSG_NEW_LABEL = 3;
    private static final int MSG_ENTER_PROMPT = 4;

    // end position constant
    private static final int MSG_COUNT = 5;

    /**
     * Static, so text loaded here applies to every instance of this page.
     */
    public static PropertyTable messages = null;

    /**
     * Defaults are set before fillFromProperties so that entries in the properties file replace
     * them and missing entries keep the default.
     */
    private void initMessages(){
        messages.setPropertiesPath( "webServerBrowserScreens" );
        messages.allocateRows( endPosition );
        messages.setDefault( MSG_TITLE,
                "Advanced Settings - Category Setup - Standard and Custom Categories" );
        messages.setDefault( MSG_HEADING, "Category Names" );
        messages.setDefault( MSG_ORIGINAL_LABEL, "Original Category Name:" );
        messages.setDefault( MSG_NEW_LABEL, "New Category Name:" );
        messages.setDefault( MSG_ENTER_PROMPT, "Enter new category name here." );
        messages.fillFromProperties();
    }

    /**
     * Creates fresh widgets for each page object; timeField serves as a warning label and
     * elementBase as the submit button.
     */
    private void initComponents()
    {
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        textEntry = new wfwTextEntry();
        elementBase = new SubmitButton();
        hidden = new wfwHidden();
        pulldown = new wfwPulldown();
        timeField = new WarningMessageLabel();
    }


    /**
     * Processes the posted form, choosing the action from the Submit parameter. Any value other
     * than "submit" (ignoring case) deletes the selected category. "submit" renames the category,
     * or creates a new one when the selection is -1.
     */
    @Override
    public void initialize() throws Exception
    {
        final String m = "putData";
        boolean edited = false;

        // -99 is the sentinel for an index that could not be read from the Categories parameter;
        // such a request is logged and ignored.
        int catId = DateFormatter2.parseInt( -99, context.cgiParser.getParameter( "Categories" ) );
        if ( catId == -99 )
        {
            if ( logging.getInstance().perrReady() )
            {
                logging.getInstance().perr(
                    CLASS_NAME,
                    m,
                    "ERROR: Category index not valid (" + catId
                            + "). Passed in category name ("
                            + context.cgiParser.getCategoryIndex() + ")" );
            }
            return;
        }

        String submitValue = context.cgiParser.getParameter("Submit");

        if(!submitValue.equalsIgnoreCase("submit"))
        {
            // Deletion runs no name checks and counts as an edit straight away.
            listhackInterface.getInstance().removeCustomCategory(catId);
            edited = true;
        }
        else
        {
            String catName = context.cgiParser.getParameter( "newname" );

            if ( catName.length() > MAX_NAME_LENGTH )
                catName = catName.substring( 0, MAX_NAME_LENGTH );

            // The form's placeholder text means no real name was typed. It is rejected anywhere in
            // the string, so "Enter new category name here.x" is refused too.
            if( catName.indexOf("Enter new category name here.") != -1)
            {
                timeField.configure( "Please enter a complete category name." );
                errorHtml = timeField.buildLabelHtml();
            }
            else if(listhackInterface.getInstance().getCategoryNames().contains(catName) )
            {
                // Duplicates are found by exact match against the existing category names.
                timeField.configure( "This category name already exists." );
                errorHtml = timeField.buildLabelHtml();
            }
            else
            {
                // check custom limit is not exceeded
                int newCat = 0;

                // do rename operation
                if ( catId != -1 )
                {
                    // SmartFilter category names carry a "+" prefix
                    if (context.rc.getTypeOfCategoriesForReport().equals("SmartFilter") &&
                           !catName.startsWith("+") )
                    {
                        // For SmartFilter report categories, "News" becomes "+News" and "+News" is
                        // left as is. This applies only to renames, not to new categories.
                        catName = "+" + catName;
                    }
                    // A failed rename is only logged; the file write below still runs.
                    if ( !listhackInterface.getInstance().renameCategory( catId, catName ) )
                    {
                        if ( logging.getInstance().perrReady() )
                            logging.getInstance().perr( CLASS_NAME, m,
                                "ERROR:Category " + catId + " rename unsuccessful." );
                    }
                }
                else if( listhackInterface.getInstance().getCustomCategoryCount() >= context.rc.getCustomCategoryLimit() )
                {
                    // The limit is checked only when creating; renames and deletions are allowed
                    // at or above it. With 20 custom categories and a limit of 20, 20 >= 20, so
                    // creation is refused.
                    timeField.configure( "Custom Category limit reached at " + context.rc.getCustomCategoryLimit() + " categories." );
                    errorHtml = timeField.buildLabelHtml();
                }
                else
                {
                    // The returned index replaces catId, so the file write below targets the new
                    // category; -1 signals that creation failed.
                    catId = listhackInterface.getInstance().addCustomCategory( catName );
                    if ( catId == -1 )
                    {
                        if ( logging.getInstance().perrReady() )
                            logging.getInstance().perr( CLASS_NAME, m,
                                "ERROR:Category " + catId + " could not be created." );
                    }
                }

                // Runs after whichever of the rename, limit or create branches was taken, using
                // catId as that branch left it. Only a successful write marks the request as
                // edited.
                if ( !listhackInterface.getInstance().writeCategoryFile( catId ) )
                {
                    if ( logging.getInstance().perrReady() )
                        logging.getInstance().perr( CLASS_NAME, m,
                            "ERROR:Changes to Category " + catId + " was not applied properly." );
                }
                else
                    edited = true;
            } // elseif
        } // else

        // The names are saved only after a delete or a successful write. A "list" audit entry is
        // also logged then, when the filter plugin is installed.
        if ( edited )
        {
            listhackInterface.getInstance().saveCategoryNames();
            if (context.rc.isFilterPluginInstalled2())
                context.rc.auditHandler.log( "list" );
        }
    }

    /**
     * Fills the pulldown, the name field and the limit message. The limit test mirrors the one in
     * initialize, so the "Create New Category" option (value -1) is offered only while creation
     * would be accepted.
     */
    private void getData(){
        final String m = "getData";

		// build labels section
        limitReached = listhackInterface.getInstance().getCustomCategoryCount() >= context.rc.getCustomCategoryLimit();

		pulldown.set( "Categories", "form1", "updateDeleteButton( this );" );

        if ( !limitReached )
            pulldown.add( "-1", "Create New Category" );

		// Copying into a TreeSet lists categories in Category's natural order. Each option's value
		// is the index from getIndex and its label is the category name.
		Set categoryNames = listhackInterface.getInstance().getCategorySet(),
            sortedNames = new TreeSet();

        sortedNames.addAll( categoryNames );

		for ( Iterator i = sortedNames.iterator(); i.hasNext(); ){
			Category uiUser = ( Category )i.next();
			pulldown.add(
				"" + listhackInterface.getInstance().getIndex( uiUser ),
				uiUser.getName() );
		}
        // When the create option is absent, no default is set and the browser selects the first
        // category. buildDefault then runs updateDeleteButton on load to bring the other controls
        // in line.
        if ( !limitReached )
            pulldown.defaultSelectionSet( "Create New Category" );
        categoryPulldownHtml = pulldown.build( context.getState() );

        // The field starts with the placeholder text that initialize rejects, so submitting it
        // unchanged produces an error.
        textEntry.set( "newname", "40", "form1", "Enter new category name here." );
        newNameHtml = textEntry.build( context.getState() );

        // At the limit, this message replaces any error that initialize set earlier in the
        // request.
        if( limitReached )
        {
            timeField.configure
               ( "Custom Category limit reached at " + context.rc.getCustomCategoryLimit() + " categories." );
             errorHtml = timeField.buildLabelHtml();
        }
    }

    /**
     * The first matching condition decides the response: memory busy, then setup required, then,
     * when list data exists, the changed, enabled or suspended list states each redirect. The
     * editing page is built only when none of these holds.
     */
    @Override
    public String getContent()
    {
        final String m = "build";
        String html = null;

        if ( OutOfMemoryNotifier.isBusy() )
        {
            browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
            redirectBrowser.redirectToMemoryPage();
            html = redirectBrowser.getContent();
        }
        else if ( DataSourceRegistry.getInstance().getDefaultConfig().requiresSetup() )
        {
            browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
            redirectBrowser.redirectToSystemStatus();
            html = redirectBrowser.getContent();
        }
        else if ( listhackInterface.getInstance().hasListData() )
        {
            if ( listhackInterface.getInstance().isListChanged() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToSystemStatus();
                html = redirectBrowser.getContent();
            }
            else if ( listhackInterface.getInstance().isListEnabled() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToDownloadSettings();
                html = redirectBrowser.getContent();
            }
            else if ( listhackInterface.getInstance().isListSuspended() )
            {
                browserErrorRedirect redirectBrowser = new browserErrorRedirect( context );
                redirectBrowser.redirectToUrlList();
                html = redirectBrowser.getContent();
            }
            else
            {
                html = buildDefault();
            }
        }
        else
        {
            html = buildDefault();
        }
        return html;
    }

    /**
     * buildScript and getData must run first because they set scriptHtml, categoryPulldownHtml,
     * newNameHtml, errorHtml and limitReached, which the assembly below reads. The ajax scripts
     * and the confirm stylesheet support the delete confirmation widget.
     */
    public String buildDefault()
    {
        final String m = "buildDefault";

        String html;

        buildScript();
        getData();

        page.set( context.getProductName(), context.getProductType() );
        page.builtBySet( this.getClass(), CLASS_NAME, m );
        page.add( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>\n" );
        page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\"/>\n" );
        page.add( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );
        page.add( scriptHtml );
        addMasterScript();

        if ( limitReached )
            addOnLoadScript( "updateDeleteButton( document.Form1.Categories );" );

        body.set( "Advanced Settings - Category Setup - Standard and Custom Categories", "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.menuAdvancedSettings ), body.bgImage, WebMenuBuilder.toLinkPath( context.threadData.getSession().getUser().accountTypeGet() ) );

        form.set( "Form1", form.actionNone, "POST", form.actionNone, "NONE" );

        // Three hidden fields carry the menu path (advanced settings, category setup, custom
        // category names) so the post returns to this page.
        hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.menuAdvancedSettings );
        form.add( hidden.build() );
        hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.menuCategorySetup );
        form.add( hidden.build() );
        hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), WebMenuBuilder.menuCustomCategoryNames );
        form.add( hidden.build() );

        section.set( messages.getValue(MSG_HEADING) );
        section.add( "Original Category Name:", categoryPulldownHtml );

        DeleteButton delButton = new DeleteButton();
        delButton.configure( delButton.onclickSubmitGet() );
        section.add( "Selected Category:", newNameHtml + delButton.build( 2 ) );

        // The error row appears only when initialize or getData set a message.
        if (errorHtml != null)
            section.add( "MIDDLE", "1", "&nbsp;", "MIDDLE", "99", errorHtml);

        form.add( section.build() );

        elementBase.configure( true, elementBase.onclickCheckdataGet() );
        form.add( elementBase.build( context.getState() ) );

        // Creates the __a__ confirm widget bound to the Delete button. updateDeleteButton later
        // changes its message and enabled state, so the widget must exist before the pulldown's
        // change handler fires.
        StringBuffer confirmScript = new StringBuffer();
        confirmScript.append("\n<script language=\"javascript\">\n");
        confirmScript.append("__a__ = new ConfirmWidgetControl( document.Form1.Delete );\n");
        confirmScript.append("__a__.setStaticMessage( \"Deleting a Custom Category could have adverse effects.<br><br>Would you like to continue and remove this Custom Category?\" );\n");
        confirmScript.append("\n");
        confirmScript.append("</script>\n");
        form.add(confirmScript);

        body.add( form.build() );
        page.add( body.build( context ) );
        html = page.build();

        return html;
    }

    /**
     * Emits updateDeleteButton, the pulldown's change handler, and the categorycount object it
     * reads. Delete is enabled only when the selected value maps to a number of at least 0.
     * Choosing -1 puts the placeholder text in the name field, and a mapped value of exactly 0
     * disables the confirm widget.
     */
    private void buildScript()
    {
        StringBuffer javascript = new StringBuffer();

        // onclick scripts
        javascript.append( "\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n" );
        javascript.append( "function updateDeleteButton( element )\n" );
        javascript.append(
            "{\n\t document.forms[0].Delete.disabled = !( categorycount[ element.options[ element.selectedIndex ].value ] >= 0 );" );
        // set text field
        javascript.append(
            "\n\t document.forms[0].newname.value = element.options[ element.selectedIndex ].text;" );
        javascript.append( "\n\t if ( element.options[ element.selectedIndex ].value == -1 )" );
        javascript.append( "\n\t document.forms[0].newname.value=\"Enter new category name here.\"" );

        javascript.append(
            "\n\t var todisable = (categorycount[ element.options[ element.selectedIndex ].value ] == 0);" );
        javascript.append(
            "\n\t __a__.setStaticMessage( \"Deleting <B>\" + element.options[ element.selectedIndex ].text + \"</B> could have adverse effects.<br>There are \" + categorycount[ element.options[ element.selectedIndex ].value ] + \" URLs that will be affected.<br><br>Would you like to continue and remove this Custom Category?\" );\n" );
        javascript.append( "\n\t __a__.disabledSet( todisable );" );

        javascript.append( "\n}\n" );

        // Only custom categories get an entry, keyed by uid, with their timestamp as the value.
        // The closing "'-1':-1" entry maps the create option to -1, so Delete is disabled for it.
        // A value missing from the object fails the >= 0 test, which also disables Delete.
        javascript.append( "\ncategorycount={" );
        for ( Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); )
        {
            Category cat = ( Category ) i.next();
            if ( cat.isCustom2() )
            {
                long lastUpdate = listhackInterface.getInstance().getCategoryTimestamp( cat.getUid() );
                javascript.append( "'" ).append( cat.getUid() ).append( "':" ).append(lastUpdate).append( "," );
            }
        }
        javascript.append( "'-1':-1};\n" );

        javascript.append( "\n</SCRIPT>" ).append( "\n" );
        scriptHtml = javascript.toString();
    }

    /**
     * Only admin users can use this page.
     */
    @Override
    public boolean isEnabled()
    {
        return context.threadData.getSession().getUser().isAdmin();
    }

    /**
     * Visible only when array.getInstance().hasSecondaries() returns true.
     */
    @Override
    public boolean isVisible()
    {
        return array.getInstance().hasSecondaries();
    }

}
