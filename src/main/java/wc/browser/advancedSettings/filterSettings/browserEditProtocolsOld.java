/*
 * Serves the top-level page of a protocol editor as a frame-refresh header, and applies edits
 * posted to it. initialize reads the posted form: it deletes, adds or replaces a protocol in the
 * ProtocolManager singleton, then saves. getContent either redirects through browserErrorRedirect
 * when memory, a config update or list state block editing, or calls buildFrame. buildFrame points
 * the display and hidden frames at URLs under the edit-protocols path. The static screenBuilder is
 * filled once and shared by all instances.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.ProtocolManager;
import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.OutOfMemoryNotifier;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.DataSourceRegistry;

import wc.browser.common.browserErrorRedirect;
import wc.utils.ap.apProtocolData;
import wc.utils.list.listhackInterface;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserEditProtocolsOld extends BrowserPage
{
	private static final String PAGE_NAME = "browserEditProtocols";
	private static final int OPTION_NONE = 0;
	private static final int OPTION_SET = 1;
	
	/**
	 * Created and filled by the first constructor call that finds it null, then reused by every
	 * later instance.
	 */
	public static PropertyTable screenBuilder = null;
	
	public browserEditProtocolsOld() { super (); }
	
	public browserEditProtocolsOld ( WebApplication context )
	{
		this.context = context;
		
		if ( screenBuilder == null )
		{
			screenBuilder = new PropertyTable();
			// applyPosition runs before registerScreens, which reads the inherited endPosition.
			applyPosition(screenBuilder, OPTION_SET, OPTION_NONE);
			registerScreens();
		}
		
		initFields();
	}
	
	private void registerScreens()
	{
		screenBuilder.setPropertiesPath("webServerBrowserScreens");
		screenBuilder.setPropertiesPath(endPosition);
		screenBuilder.setDefault(OPTION_NONE ,  "Advanced Settings - Category Setup - Edit URLs");
		
		screenBuilder.setKey(OPTION_NONE , "advancedsettings.categorysetup.editurls.title");
		screenBuilder.fillFromProperties();		
	}
	
	private void initFields()
	{
		page = new wfwPage();
		header = new DivUpdateBody();
	}
	
	@Override
	public void initialize() throws Exception
	{
		// A "Delete" parameter equal to "delete", in any letter case, takes precedence. The button
		// is compared with the submit value only when that check fails.
		String delString = context.cgiParser.getParameter( "Delete" );
		
		if( delString.equalsIgnoreCase( "delete" ) )
		{
			String protocol = context.cgiParser.getProtocolKey();
		
			apProtocolData data = ProtocolManager.getInstance().findProtocol(protocol);
			// Deleting a key that matches no protocol changes nothing.
			if ( data != null )
			{
				ProtocolManager.getInstance().removeProtocol(data);
			}
		}
		else if ( context.cgiParser.getButton().equals(context.cgiParser.getSubmit()) )
		{
			String search = context.cgiParser.getProtocolKey();
			String name = context.cgiParser.getProtocolName();
			String section = context.cgiParser.getParameter("sectionName");
			String rules = context.cgiParser.getParameter("rules");
			String ports = context.cgiParser.getParameter("ports");
			String signatures = context.cgiParser.getParameter("signatures");
			String sequences = context.cgiParser.getParameter("sequences");
			String programs = context.cgiParser.getParameter("programs");
			
			BrowserCgiData cgiData = context.cgiParser;
			
			// All seven posted fields are parsed into one apProtocolData before the key decides
			// whether it is added or replaces an existing entry.
			apProtocolData data = apProtocolData.parseProtocolData(	name,
																 	section,
																 	rules,
																 	ports,
																 	signatures,
																 	sequences,
																 	programs,
																 	"EMPTY");
			
			// Key "-1", or a key with no existing protocol, adds the parsed protocol. Otherwise
			// the protocol stored under that key is replaced.
			if ( (search.equals("-1")) ||
			 	 (ProtocolManager.getInstance().findProtocol(search) == null) )
			{
				ProtocolManager.getInstance().addProtocol(data);
			}
			else
			{
				ProtocolManager.getInstance().replaceProtocol(search, data);
			}
		}
		
		// save runs on every call, including when neither delete nor submit matched.
		ProtocolManager.getInstance().save();
	}
	
	@Override
	public String getContent()
	{
		String s = null;
					
		// Checks run in priority order: memory pressure, then an update of the default config,
		// then list state. Only when none of them applies is the frame page built.
		if ( OutOfMemoryNotifier.isBusy() == true )
		{
			browserErrorRedirect browser = new browserErrorRedirect(context);
			browser.redirectToMemoryPage();
			s = browser.getContent();
		}
		else if ( DataSourceRegistry.getInstance().getDefaultConfig().isUpdating() == true )
		{
			browserErrorRedirect browser = new browserErrorRedirect(context);
			browser.redirectToSystemStatus();
			s = browser.getContent();
		}
		else if ( listhackInterface.getInstance().hasListData() == true )
		{
			// With list data present, a changed list goes to system status, an enabled list to
			// download settings and a suspended list to the URL list. Otherwise the normal frame
			// is built.
			if ( listhackInterface.getInstance().isListChanged() == true )
			{			
				browserErrorRedirect browser = new browserErrorRedirect(context);
				browser.redirectToSystemStatus();
				s = browser.getContent();
			}
			else if ( listhackInterface.getInstance().isListEnabled() == true )
			{
				browserErrorRedirect browser = new browserErrorRedirect(context);
				browser.redirectToDownloadSettings();
				s = browser.getContent();
			}
			else if ( listhackInterface.getInstance().isListSuspended() == true )
			{
				browserErrorRedirect browser = new browserErrorRedirect(context);
				browser.redirectToUrlList();
				s = browser.getContent();
			}
			else
			{
				s = buildFrame(context.sessionCache.advancedSettingsSection + "/" + context.sessionCache.filterSettingsSection + "/" + "editprotocols" + "/");
			}
		}
		else
		{
			s = buildFrame(context.sessionCache.advancedSettingsSection + "/" + context.sessionCache.filterSettingsSection + "/" + "editprotocols" + "/");
		}
		
		return ( s );
	}
	
	/**
	 * path is the section prefix ending in "editprotocols/". The display and hidden frame URLs are
	 * both derived from it, so the two frames stay under the same section.
	 */
	public String buildFrame( String path )
	{
		page.set(context.getProductName(), context.getProductType());
		page.builtBySet ( this.getClass(), PAGE_NAME, "buildFrame" );
		
		// Setup for framed window refresh.
		Object[] args = new Object[] {
			"",
			WebMenuBuilder.toLinkPath(path + "display/old.html"),
			WebMenuBuilder.toLinkPath(path + "hidden/old.html"),
			"",
			""
		};
		
		// args carries the frame-refresh setup. Its second and third entries are the display and
		// hidden URLs; with sections "adv" and "filter" they come from
		// "adv/filter/editprotocols/display/old.html" and
		// "adv/filter/editprotocols/hidden/old.html" through toLinkPath.
		header.setPageInfo("Edit Protocols",
						   "title1",
						   wfwBody.bgImage,
						   args);
		header.helpSectionSet(context.sessionCache.advancedSettingsSection);
		addMasterScriptToHeader();
		page.add(header.build());
		
		// Build the HTML page.
		return ( page.build() );
	}
	
	@Override
	public boolean isEnabled()
	{
		// The page is enabled only for administrators, so the edit handling in initialize sits
		// behind the same check.
		return ( context.threadData.getSession().getUser().isAdmin() );
	}
}
