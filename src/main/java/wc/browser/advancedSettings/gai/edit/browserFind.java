/*
 * Looks up one ID by name for an admin and shows its details in a form inside a closable view.
 * initialize reads the findid parameter, cuts it at its last opening parenthesis and searches by
 * name. Exactly one hit is kept in match, while no hit or several hits set errorMessage.
 * getContent then calls buildForm, which lays out the search field, any error, and the entry's
 * name, location, email, save directory and license-gated policy values into the output field.
 * getContent wraps that section in a form, view and page with autosuggest scripts. The static
 * message table is loaded once, by the first constructor call that takes a context.
 */
package wc.browser.advancedSettings.gai.edit;

import java.util.List;

import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.SubmitCloseWindowButton;
import unnamed.ErrorPopup;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwHrLine;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

//===========================================================================
public class browserFind extends BrowserPage
{
	private static final String CLASS_NAME = "browserFind";

	//-----------------------------------------------------------------------
	//--- Message localization section
	//-----------------------------------------------------------------------
	private static final int		TITLE_KEY	   					= 0;
	private static final int		INTRO_KEY			   			= 1;
	private static final int		SECTION_TITLE_KEY				= 2;
	private static final int		ENTRY_LABEL_KEY	       			= 3;
	private static final int		ID_NAME_LABEL_KEY      			= 4;
	private static final int		LOCATION_LABEL_KEY     			= 5;
	private static final int		FULL_NAME_LABEL_KEY    			= 6;
	private static final int		EMAIL_LABEL_KEY        			= 7;
	private static final int		SAVE_DIR_LABEL_KEY     			= 8;
	private static final int		BLOCK_CATEGORIES_LABEL_KEY		= 9;
	private static final int		BLOCK_CONTENT_LABEL_KEY			= 10;
	private static final int		BLOCK_PROTOCOL_LABEL_KEY		= 11;
	private static final int		ABUSE_LABEL_KEY	       			= 12;
	private static final int		DISPLAY_CATEGORIES_LABEL_KEY	= 13;
	private static final int		MAX_IDS_LABEL_KEY				= 14;
	/**
	 * Number of rows in messages, one more than the highest key, MAX_IDS_LABEL_KEY at 14.
	 */
	private static final int		MESSAGE_COUNT					= 15;

	//------------------------------------------------------------------------
	private PolicyKey				match		= null;
	/**
	 * buildForm fills this with the section markup, and getContent reads it as this.output; a
	 * local of the same name in getContent collects the page instead.
	 */
	private StringBuffer			output		= null;
	/**
	 * Set by initialize when the lookup fails; while it is null, buildForm adds no error line.
	 */
	private String					errorMessage = null;

	//------------------------------------------------------------------------
	public static PropertyTable 	messages = null;

	//------------------------------------------------------------------------
	public browserFind()
	{
	}

	//------------------------------------------------------------------------
	public browserFind( WebApplication context )
	{
		// The table is shared by every instance, so only the first construction with a context
		// builds and loads it; later instances reuse it as is.
		super.context = context;
		//--- ensure messages are only built once
		if( messages == null )
		{
			//--- build the message table
			messages = new PropertyTable
				( );
			//--- allocate elements
			applyPosition( messages, MESSAGE_COUNT, TITLE_KEY );
			//--- load the messages
			loadMessages();
		}
		// Creates the widgets that buildForm and getContent use; the no-arg constructor skips this
		// step and the message load.
		initComponents();
	}

	//------------------------------------------------------------------------
	private void loadMessages()
	{
		// Rows are sized by the inherited endPosition; each index then gets a default text and a
		// property key under webServerBrowserScreens.
		messages.setPropertiesPath( "webServerBrowserScreens" );
		messages.allocateRows( endPosition );
		messages.setDefault( TITLE_KEY, "Advanced Settings - Groups and IDs - Edit - Find" );
		messages.setKey( TITLE_KEY, "advancedsettings.gai.edit.find.title" );

		messages.setDefault( SECTION_TITLE_KEY, "Find ID" );
		messages.setKey( SECTION_TITLE_KEY, "advancedsettings.gai.edit.find.section.title" );
		messages.setDefault( INTRO_KEY, "ERROR: advancedsettings.gai.edit.find.section.intro" );
		messages.setKey( INTRO_KEY, "advancedsettings.gai.edit.find.section.intro" );
		messages.setDefault( ENTRY_LABEL_KEY, "Enter ID or Full Name:" );
		messages.setKey( ENTRY_LABEL_KEY, "advancedsettings.gai.edit.find.section.entry.label" );

		messages.setDefault( ID_NAME_LABEL_KEY, "ID Name:" );
		messages.setKey( ID_NAME_LABEL_KEY, "advancedsettings.gai.edit.find.section.idname.label" );
		messages.setDefault( LOCATION_LABEL_KEY, "Location:" );
		messages.setKey( LOCATION_LABEL_KEY, "advancedsettings.gai.edit.find.section.location.label" );

		messages.setDefault( FULL_NAME_LABEL_KEY, "Full ID Name:" );
		messages.setKey( FULL_NAME_LABEL_KEY, "advancedsettings.gai.edit.find.section.fullname.label" );
		messages.setDefault( EMAIL_LABEL_KEY, "Email Address(es):" );
		messages.setKey( EMAIL_LABEL_KEY, "advancedsettings.gai.edit.find.section.email.label" );
		messages.setDefault( SAVE_DIR_LABEL_KEY, "Save Directory:" );
		messages.setKey( SAVE_DIR_LABEL_KEY, "advancedsettings.gai.edit.find.section.save.label" );

		messages.setDefault( BLOCK_CATEGORIES_LABEL_KEY, "Block Web Categories Policy:" );
		messages.setKey( BLOCK_CATEGORIES_LABEL_KEY, "advancedsettings.gai.edit.find.section.blockcats.label" );
		messages.setDefault( BLOCK_CONTENT_LABEL_KEY, "Block Web Content Policy:" );
		messages.setKey( BLOCK_CONTENT_LABEL_KEY, "advancedsettings.gai.edit.find.section.blockcont.label" );
		messages.setDefault( BLOCK_PROTOCOL_LABEL_KEY, "Block Protocol Policy:" );
		messages.setKey( BLOCK_PROTOCOL_LABEL_KEY, "advancedsettings.gai.edit.find.section.blockprot.label" );

		messages.setDefault( ABUSE_LABEL_KEY, "Abuse Thresholds Policy:" );
		messages.setKey( ABUSE_LABEL_KEY, "advancedsettings.gai.edit.find.section.abuse.label" );
		messages.setDefault( DISPLAY_CATEGORIES_LABEL_KEY, "Display Categories Policy:" );
		messages.setKey( DISPLAY_CATEGORIES_LABEL_KEY, "advancedsettings.gai.edit.find.section.displaycats.label" );
		messages.setDefault( MAX_IDS_LABEL_KEY, "Maximum IDs Policy" );
		messages.setKey( MAX_IDS_LABEL_KEY, "advancedsettings.gai.edit.find.section.max.label" );

		// Runs only after every one of the 15 rows has both a default and a key.
		messages.fillFromProperties();
	}

	//------------------------------------------------------------------------
	private void initComponents()
	{
		super.page			= new wfwPage();
		super.view			= new ErrorPopup();
		super.form			= new wfwForm();

		// selector is reconfigured and rendered once per displayed value, and counter renders the
		// error text.
		super.selector      = new DataLabel();
		super.counter		= new ErrorMessageLabel();
		super.section		= new wfwSection();
		super.textEntry		= new wfwTextEntry();
		super.tableRow		= new SubmitCloseWindowButton();
		super.hidden		= new wfwHidden();
		super.hrLine		= new wfwHrLine();
	}

	//------------------------------------------------------------------------
	@Override
	public void initialize() throws Exception
	{
		// initialize sets match and errorMessage, which buildForm reads, so it has to run before
		// getContent for a result or error to appear.
		try
		{
			//--- get inbound find ID
			String ID = super.context.cgiParser.getParameter( "findid" );
			//--- check for empty string
			if( ID.equals( "EMPTY" ) )
			{
				// A findid of exactly "EMPTY" counts as no entry, and no search is made.
				errorMessage = "ERROR: No entry submitted.";
			}
			else
			{
				//--- cut the entry at the last opening parenthesis, begin search
				int delim = ID.lastIndexOf( "(" );
				// Example: "jsmith (John Smith)" has its last '(' at 7, which gives "jsmith". With
				// no '(' at all, or one at index 0, the whole entry is searched untrimmed.
				String name = delim > 0 ? ID.substring( 0, delim ).trim() : ID;
				if( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( CLASS_NAME, "putData", "Locating: ("+name+"). Raw entry: ("+ID+")" );
				List entries = ListMatcher.findEntriesByName( true, null, name );
				// Exactly one match is required. No match and several matches each produce an
				// error that quotes the raw entry, and only a single hit sets match.
				if( entries.isEmpty() )
				{
					errorMessage = "ERROR: No matches found for \""+ID+"\".";
				}
				else if( entries.size() > 1 )
				{
					errorMessage = "ERROR: Multiple matches found for \""+ID+"\".";
				}
				else
				{
					// A successful lookup clears any earlier error before it stores the hit.
					errorMessage = null;
					match = (PolicyKey)entries.get( 0 );
				}
			}
		}
		catch( Exception ex )
		{
			// The failure is logged with its stack trace and then rethrown, so the caller still
			// receives the exception.
			if( logging.getInstance().perrReady() ) logging.getInstance().perr( CLASS_NAME, "putData", "ERROR: GAI Find-Submit." );
			if( logging.getInstance().perrReady() ) logging.getInstance().perrStackTrace( CLASS_NAME, "putData", ex );
			throw ex;
		}
	}

	//------------------------------------------------------------------------
	private void buildForm()
	{
		// Lays out the section from top to bottom: search field, two spacers, optional error, then
		// the entry details. Each detail renders an empty label when match is null.
		section.set( messages.getValue( SECTION_TITLE_KEY ) );

		//--- configure the horizontal line
		hrLine.set( "Line", "1", "black", "95%" );

		//--- build a container
		output = new StringBuffer();

		//--- Field for search
		textEntry.set( "findid", "40", "form1", "" );
		// The box is named findid, the parameter initialize reads and the element id that
		// getContent's script looks up.
		section.add( messages.getValue( ENTRY_LABEL_KEY ), textEntry.build( 9 ) );

		//--- add two spacers for formatting
		section.addSpacer();
		section.addSpacer();

		//--- check for an error to display
		if( errorMessage != null )
		{
			//--- display the error
			counter.configure( errorMessage );
			// Added only when errorMessage is set, so it sits between the spacers and the first
			// rule.
			section.add( "TOP"  , "1",
					section.spaceCharGet(), "TOP",
					"99", counter.buildLabelHtml() );
		}

		section.add( "", hrLine.build() );

		//--- name
		selector.configure( match != null ? match.getName() : "" );
		section.add( messages.getValue( ID_NAME_LABEL_KEY ), selector.buildLabelHtml() );
		//--- full name
		selector.configure( match != null ? match.getFullname() : "" );
		section.add( messages.getValue( FULL_NAME_LABEL_KEY ), selector.buildLabelHtml() );
		//--- location
		StringBuffer buffer = new StringBuffer();
		// Joins the path segments with " - ", drops the final separator and keeps only the last 50
		// characters after a "..." prefix. Example: A, B, C gives "A - B - C - ", 12 long, which
		// trims to "A - B - C"; a 70-character path loses its first 20 and becomes 53 characters
		// with the prefix.
		if( match != null )
		{
			for( String segment : ListMatcher.getPathList( match.getName() ) )
			{
				buffer.append( segment );
				buffer.append( " - " );
			}
			int len = buffer.length();
			// The length check leaves an empty buffer alone when the path list yields nothing.
			if( len > 3 ) buffer.delete( len - 3, len );
			if( buffer.length() > 50 )
			{
				buffer.delete( 0, buffer.length() - 50 );
				buffer.insert( 0, "..." );
			}
		}
		selector.configure( buffer.toString() );
		section.add( messages.getValue( LOCATION_LABEL_KEY ), selector.buildLabelHtml() );

		//--- hrLine
		section.add( "", hrLine.build() );

		//--- email
		selector.configure( match != null ? match.getEmailAddress() : "" );
		section.add( messages.getValue( EMAIL_LABEL_KEY ), selector.buildLabelHtml() );
		//--- save
		selector.configure( match != null ? match.getSaveDirectory() : "" );
		section.add( messages.getValue( SAVE_DIR_LABEL_KEY ), selector.buildLabelHtml() );

		//--- hrLine
		section.add( "", hrLine.build() );

		// The category license gates the filter and content rows. The protocol row also needs the
		// protocol license, so it is hidden whenever the category license is missing.
		if( cfsCfgMaster.licenseFeatures.hasCategoryFeature() )
		{
			//--- policy information
			//    filter UID
			selector.configure( match != null ? match.getFilterUid() : "" );
			section.add( messages.getValue( BLOCK_CATEGORIES_LABEL_KEY ), selector.buildLabelHtml() );
			//    content UID
			selector.configure( match != null ? match.getContentUid() : "" );
			section.add( messages.getValue( BLOCK_CONTENT_LABEL_KEY ), selector.buildLabelHtml() );
			//    protocol UID
			if( cfsCfgMaster.licenseFeatures.hasProtocolFeature() )
			{
				selector.configure( match != null ? match.getProtocolUid() : "" );
				section.add( messages.getValue( BLOCK_PROTOCOL_LABEL_KEY ), selector.buildLabelHtml() );
			}
		}

		// The abuse license alone gates the threshold, display categories and maximum IDs rows.
		if( cfsCfgMaster.licenseFeatures.hasAbuseFeature() )
		{
			//    threshold UID
			selector.configure( match != null ? match.getThresholdUid() : "" );
			section.add( messages.getValue( ABUSE_LABEL_KEY ), selector.buildLabelHtml() );
			//    display categories uid
			selector.configure( match != null ? match.getDisplayCategoriesUid() : "" );
			section.add( messages.getValue( DISPLAY_CATEGORIES_LABEL_KEY ), selector.buildLabelHtml() );
			//    max ids UID
			selector.configure( match != null ? match.getMaxIdsUid() : "" );
			section.add( messages.getValue( MAX_IDS_LABEL_KEY ), selector.buildLabelHtml() );
		}

		//--- add the containers content to the container
		output.append( section.build() );
	}

	//------------------------------------------------------------------------
	@Override
	public String getContent()
	{
		//--- local data
		StringBuffer	output	= new StringBuffer( );

		//--- build the core entries
		buildForm();

		//--- set the page information
		page.set( super.context.getProductName(), super.context.getProductType() );
		//--- class identification
		page.builtBySet( this.getClass(), CLASS_NAME, "build" );

		//--- set the view header
		view.set(
				messages.getValue( TITLE_KEY ),
				"title1",
				WebMenuBuilder.toLinkPath( WebMenuBuilder.helpSectionKey ),
				wfwBody.bgImage,
				"" );
				// The view's close link closes the parent window.
				view.xLink = "javascript:window.parent.close();";
				view.xAltHelp = "Close Window";

		//--- add control to the script in the page
		addMasterScriptToPage();

		//--- add the json autosuggest scripts just for these pages
		page.add( buildScript( "ajax/json" ) );
		page.add( buildScript( "ajax/zxml" ) );
		page.add( buildScript( "ajax/autosuggest" ) );
		// The json, zxml and autosuggest scripts and the stylesheet come before the inline script
		// that uses them.
		page.add( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/autosuggest.css\"></link>\n" );
		// Registers startIdLookup to run on load. It attaches autosuggest to the findid box, with
		// suggestions from the suggestIds method of wc.browser.common.browserSuggest.
		page.add( "<script type=\"text/javascript\">\n"+
				"function startIdLookup()\n"+
				"{\n"+
				"\tvar oTextbox = new AutoSuggestControl(document.getElementById(\"findid\"), new SuggestionProvider(\"wc.browser.common.browserSuggest\",\"suggestIds\"));\n"+
				"}\n\n"+
				"registerOnLoad( startIdLookup );\n"+
				"</script>\n" );

		//--- fill the form
		form.set(
				"Form1",
				wfwForm.actionNone,
				"POST",
				wfwForm.actionNone,
				"NONE" );

		//--- build the view
		view.add( view.breakGet() );
		// After two breaks, the form takes this.output, the section buildForm stored at the top of
		// getContent, then the button row and trailing breaks.
		view.add( view.breakGet() );

		//--- insert the find section
		form.add( this.output );

		//--- configure the table row
		tableRow.configureClose( tableRow.onclickCheckdataGet() );
		//--- build the table row
		form.add( tableRow.build( super.context.getState() ) );

		//--- add a break
		form.add( "<br><br>" );

		//--- get the complete form
		view.add( form.build() );

		//--- get the view data
		page.add( view.build( super.context ) );

		//--- build - set - return
		output.append( page.build() );

		//--- return the result
		return( output.toString() );
	}

	//------------------------------------------------------------------------
	@Override
	public boolean isEnabled()
	{
		// Only admin users get this page.
		return( context.threadData.getContext().getCurrentUser().isAdmin() );
	}
}
