/*
 * Builds the array setup screen as HTML each time it is requested, shaped by the role of the
 * shared array singleton (solitary, primary or secondary). Solitary and primary servers get an Add
 * section with host and port fields, plus a warning for each unmet prerequisite. Every
 * non-solitary server gets a Servers table, and a primary also gets Synchronize and Delete
 * buttons. Widgets are created once per instance and reused, so each set call replaces the
 * widget's prior state and must come right before its build. The confirmation pop-up markup sits
 * in a static buffer shared by all instances.
 */
package wc.browser.setup;

import java.util.Iterator;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.DriveMapper;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.SubmitButton;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserArray extends BrowserPage
{
	private static final String             logTag="browserArray";
	/**
	 * Static and shared by every instance; initComponents fills it only while it is empty, so
	 * later instances reuse the markup built by the first one.
	 */
	private static StringBuffer             popupHtml=new StringBuffer();
	public static final int                 defaultPort=7999;

	/**
	 * Replaced by a new buffer on every addScripts call, so it stays null until the first page
	 * build.
	 */
	private StringBuffer                    scriptHtml=(StringBuffer)null;

	public browserArray()
	{
		super();
	}

	/**
	 * Sets the request context and creates the widgets that buildPage uses; the no-argument
	 * constructor does neither here.
	 */
	public browserArray( WebApplication d )
	{
		super();
		context=d;
		initComponents();
	}
 
	/**
	 * timeField holds a WarningMessageLabel, and buildPage builds every prerequisite notice
	 * through it.
	 */
	private void initComponents()
	{
		page=new wfwPage();
		body=new wfwBody();
		form=new wfwForm();
		section=new wfwSection();
		textEntry=new wfwTextEntry();
		elementBase=new SubmitButton();
		button=new wfwButton();
		hidden=new wfwHidden();
		button=new wfwButton();
		radio=new wfwRadio();
		dateField=new OkMessageLabel();
		timeField=new WarningMessageLabel();
		counter=new ErrorMessageLabel();
		pulldown=new wfwPulldown();
		selector=new DataLabel();
		linkNewWindow=new wfwLinkNewWindow();

		// Pop-up message and confirmation window
		if( popupHtml.length() <= 0 )
		{
			popupHtml.append( "" ).append( "<div ID=\"divpopup\" class=\"confirmwindow\" style=\"visibility:hidden;\">" ).append( "\n" );
			popupHtml.append( "	" ).append( "<table style=\"border-collapse:collapse\" cellpadding=\"0\" cellspacing=\"0\">" ).append( "\n" );
			popupHtml.append( "	" ).append( "<tbody>" ).append( "\n" );
			popupHtml.append( "	" ).append( "<tr>" ).append( "\n" );
			popupHtml.append( "		" ).append( "<td width=\"100%\" height=\"28\" background=\"/images/product.gif\"></td>" ).append( "\n" );
			popupHtml.append( "		" ).append( "<td><img ID=\"divpopupimg\" SRC=\"/images/logout.gif\" ALT=\"Logout\" BORDER=\"0\" ONCLICK=\"document.getElementById('divpopup').style.visibility='hidden';\" ></td>" ).append( "\n" );
			popupHtml.append( "		" ).append( "</tr>" ).append( "\n" );
			popupHtml.append( "		" ).append( "</tbody>" ).append( "\n" );
			popupHtml.append( "	" ).append( "</table>" ).append( "\n" );
			popupHtml.append( "	" ).append( "<div ID=\"divpopupmsg\" class=\"confirmmsg\"></div>" ).append( "\n" );
			popupHtml.append( "	" ).append( "<div ID=\"divpopupresponse\">" ).append( "\n" );
			popupHtml.append( "		" ).append( "	<input TYPE=\"Button\" ID=\"divpopupclose\" NAME=\"divpopupclose\" CLASS=\"buttonM\" VALUE=\"ok\" ONCLICK=\"document.getElementById('divpopup').style.visibility='hidden';\">" ).append( "\n" );
			popupHtml.append( "	" ).append( "</div>" ).append( "\n" );
			popupHtml.append( "" ).append( "</div>" ).append( "\n" );
		}
	}

	@Override
	public void initialize() throws Exception
	{
	}
 
	/**
	 * Starts from a fresh buffer so that repeated builds do not pile up duplicate script and
	 * stylesheet tags.
	 */
	private void addScripts()
	{
		scriptHtml=new StringBuffer();
		scriptHtml.append( "<script type=\"text/javascript\" src=\"/include/ajax/json.js\"></script>" ).append( "\n" );
		scriptHtml.append( "<script type=\"text/javascript\" src=\"/include/ajax/zxml.js\"></script>" ).append( "\n" );
		scriptHtml.append( "<script type=\"text/javascript\" src=\"/include/ajax/arrayinfogetter.js\"></script>\n" ).append( "\n" );
		scriptHtml.append( "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/ajax/confirmstyles.css\" />" ).append( "\n" );
		scriptHtml.append( "<script type=\"text/javascript\" src=\"/include/ajax/confirm.js\"></script>\n" );
	}

	@Override
	public String getContent()
	{
		return( buildPage() );
	}

	public String buildPage()
	{
		// A server that is not primary marks the request context as queued, but the page is still
		// built in full.
		if( !wc.utils.array.array.getInstance().isPrimary() )
		{
			context.setQueued();
		}

		// Must run before page.add reads scriptHtml, which would otherwise still be null on the
		// first build.
		addScripts();
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( this.getClass(), "browserArray", "buildDefault" );
		page.add( scriptHtml.toString() );
		// The menu HTML is chosen by the signed-in account's type.
		body.set( "Setup - Array", "title1", "", wfwBody.bgImage, WebApplication.sessionCache.getMenuHtml( context.threadData.getUser().getAccount().accountTypeGet() ) );
		addMasterScript();

		// With no action and an onSubmit that returns false, pressing Enter or submitting does not
		// post the form; the buttons work only through their JavaScript handlers.
		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, " onSubmit=\"return false;\"" );

		// Hidden items
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.reportFilenameFormatKey );
		form.add( hidden.build() );
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.saveReportDirectoryKey );
		form.add( hidden.build() );

		//
		// If we're solitary or primary show this so that another secondary can be added.
		//
		if( wc.utils.array.array.getInstance().isSolitary() || wc.utils.array.array.getInstance().isPrimary() )
		{
			section.set( "Add" );

			linkNewWindow.set( "Please read before configuring arrays", WebMenuBuilder.toLinkPath( "/setup/array/help/index.html" ) );
			section.add( "Array Information:", linkNewWindow.build() );

			// Mark the thread busy when any array prerequisite is missing
			if( context.config.isImportingData() == false || ( cfsCfgMaster.licenseFeatures.isLdapEnabled() == false && adManager.getInstance().onlyAddNewGet() ) || ( wc.cf.server.cfsCfgMaster.licenseFeatures.isLdapEnabled() && ( DriveMapper.isLocalPath( context.config.getImportStorageLocation() ) || cfsCfgMaster.xmgr.isAnyPathLocal() ) ) )
			{
				// The busy test is the union of the four notice tests below. For example, with
				// import off and LDAP on with a local import store, the thread is marked busy and
				// two notices appear.
				context.setBusy();
			}
			// The same textEntry is set and built for host, then set again for port; each build
			// must follow its own set.
			textEntry.set( "host", "20", "form1" );
			section.add( "Server name or IP: ", textEntry.build( context.getState() ) );
			textEntry.set( "port", "6", "form1" );
			button.set( "add", "Add", "buttonM", "Button" );
			// Add passes the host and port fields to getRemoteInfo. Delete below reuses the same
			// handler with the servers radio group in place of the host.
			button.onclickSet( "getRemoteInfo(document.Form1.host, document.Form1.port);" );
			// The port field and the Add button share one row.
			section.add( "Server Port Number: ", textEntry.build( context.getState() ) + button.build( context.getState() ) );
			form.add( section.build() );

			// Each failing prerequisite adds its own notice, so several can appear together.
			if( context.config.isImportingData() == false )
			{
				timeField.configure( "To use Arrays, you must enable the <a href=\"/logfiles/datamanager/setup/index.html\">Data Manager</a>." );
				form.add( timeField.buildLabelHtml() );
			}
			if( ( cfsCfgMaster.licenseFeatures.isLdapEnabled() == false && adManager.getInstance().onlyAddNewGet() ) )
			{
				timeField.configure( "To use Arrays, your Groups and IDs setup must be <a href=\"/advancedsettings/groupsandids/import/setup/index.html\">Outside the product</a>." );
				form.add( timeField.buildLabelHtml() );
			}
			if( wc.cf.server.cfsCfgMaster.licenseFeatures.isLdapEnabled() && DriveMapper.isLocalPath( context.config.getImportStorageLocation() ) )
			{
				timeField.configure( "To use Arrays, your <a href=\"/logfiles/datamanager/settings/index.html\">Wavecrest Database Location</a> must be set to a valid, shared network drive location." );
				form.add( timeField.buildLabelHtml() );
			}
			if( cfsCfgMaster.licenseFeatures.isLdapEnabled() && cfsCfgMaster.xmgr.isAnyPathLocal() )
			{
				timeField.configure( "To use Arrays, your <a href=\"/logfiles/setup/index.html\" target=\"_blank\">logfiles directory</a> must be set to a remote path." );
				form.add( timeField.buildLabelHtml() );
			}
		}

		StringBuffer dataHtml=new StringBuffer();
		// Reached by primaries and secondaries alike; the row filter below decides which members
		// each one sees.
		if( wc.utils.array.array.getInstance().isSolitary() == false )
		{
			section.set( "Servers" );

			dataHtml.append( "<div id=\"arraysdata\">" ).append( "\n" );
			dataHtml.append( "<table border=0 cellpadding=0 cellspacing=2px width=95%>" ).append( "\n" );
			// Build the table
			wc.utils.array.arrayData ioi;
			// Only the primary refreshes member status, against this build's version, before
			// listing; a secondary shows whatever status it already holds.
			if( wc.utils.array.array.getInstance().isPrimary() )
			{
				wc.utils.array.array.getInstance().updateArrayStatus( wc.cf.server.cfsCfgMaster.licenseFeatures.getLicenseState() );
			}
			// Rows follow the order of arraysSortedGet. The raw Iterator needs the cast to
			// arrayData.
			Iterator iterator=wc.utils.array.array.getInstance().arraysSortedGet().iterator();
			while( iterator.hasNext() )
			{
				ioi=(wc.utils.array.arrayData)iterator.next();

				// && binds tighter than ||, so this reads (secondary and entry is primary) or
				// (this server is primary). A primary lists every member, while a secondary lists
				// only the primary entry.
				if( wc.utils.array.array.getInstance().isSecondary() && ioi.isPrimary() || wc.utils.array.array.getInstance().isPrimary() )
				{
					// The two branches differ only in the status cell. Rows that are not ok get
					// body1error or body1warning, and ok rows get body1ok.
					if( ioi.isOk() == false )
					{
						dataHtml.append( "<tr>" );

						dataHtml.append( "<td width=3%>" );
						if( ioi.isPrimary() )
						{
							dataHtml.append( "<span class=\"body1\">" ).append( "&nbsp;" ).append( "</span>" );
						}
						else
						{
							// Only non-primary entries get a radio, so only secondaries can be
							// picked. Its value, uniqueNameGet, is what the Synchronize handler
							// posts.
							dataHtml.append( "<input type=\"radio\" name=\"servers\" value=\"" ).append( ioi.uniqueNameGet() ).append( "\" class=\"form1\">" );
						}
						dataHtml.append( "</td>" );

						dataHtml.append( "<td class=\"body1\" width=20%>" );
						dataHtml.append( "<b>" ).append( ioi.serverVisualNameGet() ).append( "</b>" );
						dataHtml.append( "</td>" );
	
						dataHtml.append( "<td class=\"body1\" style=\"color:" );
						if( ioi.isPrimary() )
						{
							dataHtml.append( "#000000" );
						}
						else
						{
							dataHtml.append( "#666666" );
						}
						dataHtml.append( "\";\" width=10%>" );
						dataHtml.append( ( ioi.isPrimary() ? "Primary" : "Secondary" ) );
						dataHtml.append( "</td>" );

						// A secondary viewing the primary entry gets a blank status cell instead
						// of that entry's status.
						if( wc.utils.array.array.getInstance().isSecondary() && ioi.isPrimary() )
						{
							dataHtml.append( "<td class=\"body1\" width=40%>" );
							dataHtml.append( "&nbsp;" );
							dataHtml.append( "</td>" );
						}
						else
						{
							if( ioi.isError() )
							{
								dataHtml.append( "<td class=\"body1error\" width=40%>" );
							}
							else
							{
								dataHtml.append( "<td class=\"body1warning\" width=40%>" );
							}
							dataHtml.append( ioi.statusDescriptionGet() );
							dataHtml.append( "</td>" );
						}

						dataHtml.append( "</tr>" );
						dataHtml.append( "\n" );
					}
					else
					{
						dataHtml.append( "<tr>" );

						dataHtml.append( "<td width=3%>" );
						if( ioi.isPrimary() )
						{
							dataHtml.append( "<span class=\"body1\">" ).append( "&nbsp;" ).append( "</span>" );
						}
						else
						{
							dataHtml.append( "<input type=\"radio\" name=\"servers\" value=\"" ).append( ioi.uniqueNameGet() ).append( "\" class=\"form1\">" );
						}
						dataHtml.append( "</td>" );

						dataHtml.append( "<td class=\"body1\" width=20%>" );
						dataHtml.append( "<b>" ).append( ioi.serverVisualNameGet() ).append( "</b>" );
						dataHtml.append( "</td>" );
	
						dataHtml.append( "<td class=\"body1\" style=\"color:" );
						if( ioi.isPrimary() )
						{
							dataHtml.append( "#000000" );
						}
						else
						{
							dataHtml.append( "#666666" );
						}
						dataHtml.append( "\";\" width=10%>" );
						dataHtml.append( ( ioi.isPrimary() ? "Primary" : "Secondary" ) );
						dataHtml.append( "</td>" );

						if( wc.utils.array.array.getInstance().isSecondary() && ioi.isPrimary() )
						{
							dataHtml.append( "<td class=\"body1\" width=40%>" );
							dataHtml.append( "&nbsp;" );
							dataHtml.append( "</td>" );
						}
						else
						{
							dataHtml.append( "<td class=\"body1ok\" width=40%>" );
							dataHtml.append( ioi.statusDescriptionGet() );
							dataHtml.append( "</td>" );
						}

						dataHtml.append( "</tr>" );
						dataHtml.append( "\n" );
					}
				}
 
			}
			dataHtml.append( "</table>" );
			dataHtml.append( "</div>" );

			// The whole table sits in one wide cell, and the next add appends a spacer row beneath
			// it.
			section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", dataHtml.toString() );
			section.add( "TOP", "1", section.spaceCharGet(), "TOP", "99", section.spaceCharGet() );

			if( wc.utils.array.array.getInstance().isSolitary() == false && wc.utils.array.array.getInstance().isPrimary() )
			{
				// Only a primary gets the Synchronize and Delete buttons.
				StringBuffer buttonHtml=new StringBuffer();

				button.set( "sync", "Synchronize", "buttonM", "Button" );
				// The handler scans the radios from the last to the first and stops at the first
				// checked one; with a single radio there is no length, so that element is checked
				// directly. It posts 'ALL' when nothing is checked. For example, with three radios
				// and the middle one checked, the handler posts the middle one's value.
				button.onclickSet( "var post = 'ALL'; if(document.Form1.servers.length){for(var i = document.Form1.servers.length - 1; post == 'ALL' && i >= 0; i--){if(document.Form1.servers[i].checked) post = document.Form1.servers[i].value;}}else{if(document.Form1.servers.checked) post = document.Form1.servers.value;} syncSecondaries(this, post);" );
				buttonHtml.append( button.build( context.getState() ) );

				// Delete
				button.set( "delete", "Delete", "buttonM", "Button" );
				button.onclickSet( "getRemoteInfo(document.Form1.servers, document.Form1.port);" );
				buttonHtml.append( button.build( context.getState() ) );

				// Add the delete and sync buttons
				section.add( "TOP", "1", button.spaceCharGet(), "TOP", "99", buttonHtml.toString() );
			}

			form.add( section.build() );
		}

		body.add( form.build() );

		// The hidden pop-up is added after the form, so the confirm handlers can show it over the
		// page.
		body.add( popupHtml );

		// This inline script comes after the form so that the host field is already in the
		// document when the script runs.
		body.add( "<script language=\"javascript\">reformatEnter( document.Form1.host );</script>" );

		page.add( body.build( context ) );
		return( page.build() );
	}

	/**
	 * For example, an admin with an unrestricted license, LDAP on and the cfs service running is
	 * refused; the same admin with LDAP off is allowed whatever the service state.
	 */
	@Override
	public boolean isEnabled()
	{
		// Needs an admin account and an unrestricted license. When LDAP is enabled, the page is
		// also hidden while the cfs service's evaluation period is running (an evaluation key).
		return( context.threadData.getUser().getAccount().isAdmin() && cfsCfgMaster.licenseFeatures.isLicenseRestricted() == false && ( cfsCfgMaster.licenseFeatures.isLdapEnabled() == false || cfsCfgMaster.cfsService.isRunning() == false ) );
	}

	/**
	 * The page shows live array status and role, so it is rebuilt for every request.
	 */
	@Override
	public boolean isCacheable()
	{
		return( false );
	}
}
