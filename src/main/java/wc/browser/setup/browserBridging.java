/*
 * Shows and applies the network bridging mode. A GET renders a form whose enable/disable radio is
 * preselected from the current network state. A POST is answered by buildResults, which shows
 * resultStatus; only initialize sets that value, so initialize must run before a post is rendered.
 * initialize compares whether a bridge exists now with the requested mode, and only when they
 * differ does it rebuild, save and restart the network. Labels come from a static string table
 * shared by all instances, filled on first construction from properties on top of built-in
 * defaults.
 */
package wc.browser.setup;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.NetworkManager;
import unnamed.OkMessageLabel;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.CloseButton;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserBridging extends BrowserPage
{
	private static final String          logTag="browserBridging";

	/**
	 * Row indices into stringTable. endPosition is the row count, so any new label needs an index
	 * below it, with endPosition raised to match.
	 */
	private static final int             titleIndex=0;
	private static final int             networkIndex=1;
	private static final int             bridgingIndex=2;
	private static final int             endPosition=3;

	private StringBuffer                 sectionHtml=(StringBuffer)null;
	private String                       resultStatus=(String)null;
	/**
	 * Static; built only by the first constructor that gets a context, and reused by every later
	 * instance.
	 */
	public static PropertyTable          stringTable=(PropertyTable)null;

	public browserBridging()
	{
		super();
	}

	public browserBridging( WebApplication d )
	{
		super();
		context=d;
		if( stringTable == (PropertyTable)null )
		{
			stringTable=new PropertyTable();
			applyPosition( stringTable, endPosition, 0 );
			initStringTable();
		}
		initComponents();
	}
 
	private void initStringTable()
	{
		stringTable.setPropertiesPath( "webServerBrowserScreens" );
		stringTable.allocateRows( endPosition );
		stringTable.setDefault( titleIndex, "Setup - Bridging" );
		stringTable.setKey( titleIndex, "setup.bridging.title" );
		stringTable.setDefault( networkIndex, "Network" );
		stringTable.setKey( networkIndex, "setup.bridging.network.title" );
		stringTable.setDefault( bridgingIndex, "Bridging:" );
		stringTable.setKey( bridgingIndex, "setup.brdging.network.bridging.label" );

		// Called last, once every row has its key and its default.
		stringTable.fillFromProperties();
	}

	private void initComponents()
	{
		page=new wfwPage();
		body=new wfwBody();
		form=new wfwForm();
		section=new wfwSection();
		textArea=new wfwTextArea();
		elementBase=new SubmitButton();
		hidden=new wfwHidden();
		selector=new DataLabel();
		radio=new wfwRadio();
		view=new ErrorPopup();
		dateField=new OkMessageLabel();
		counter=new ErrorMessageLabel();
		fieldGroup=new CloseButton();
	}

	@Override
	public void initialize()
	{
		String action="putData";
		boolean networkChanged=false;

		// EMPTY means no mode was submitted; networkChanged then stays false and the result reads
		// No Change.
		String newBridgingMode=context.cgiParser.getBridgingMode();
		if( newBridgingMode.equals( "EMPTY" ) == false )
		{
			// The network counts as bridged now when a bridge object exists.
			boolean currentBridging=( NetworkManager.getInstance().getNetworkSystem().bridgeGet() != null );
			// Any requested value other than the enable label counts as a request to disable
			// bridging.
			boolean nextBridging=( context.cgiParser.getBridgingMode().equals( CategoryConstants.getEnableLabel() ) );

			if( logging.getInstance().pdebugReady() )
			{
				logging.getInstance().pdebug( "browserBridging", action, "current/next (" + currentBridging + "/" + nextBridging + ")" );
			}

			// Only a change between bridged and standard rebuilds the network. Turning bridging
			// on moves the LAN address to the bridge, and turning it off gives the bridge's back
			// to the LAN; the WAN, whose address the bridge dropped, gets one on the network screen.
			if( currentBridging )
			{
				if( nextBridging )
				{
					if( logging.getInstance().perrReady() )
					{
						logging.getInstance().perr( "browserBridging", action, "No CHANGE" );
					}
				}
				else
				{
					// The standard LAN takes the bridge's address and subnet, and the WAN keeps
					// its current values. For example, going from bridged to Disable leads here,
					// then to the save and the restart.
					NetworkManager.getInstance().getNetworkSystem().setupStandardNetwork( NetworkManager.getInstance().getNetworkSystem().bridgeGet().ipaddrGet(), NetworkManager.getInstance().getNetworkSystem().bridgeGet().subnetGet(), NetworkManager.getInstance().getNetworkSystem().wanGet().ipaddrGet(), NetworkManager.getInstance().getNetworkSystem().wanGet().subnetGet() );
					networkChanged=true;
				}
			}
			else
			{
				if( nextBridging )
				{
					// The bridge takes the current LAN address and subnet.
					NetworkManager.getInstance().getNetworkSystem().setupBridgeNetwork( NetworkManager.getInstance().getNetworkSystem().lanGet().ipaddrGet(), NetworkManager.getInstance().getNetworkSystem().lanGet().subnetGet() );
					networkChanged=true;
				}
				else
				{
					if( logging.getInstance().perrReady() )
					{
						logging.getInstance().perr( "browserBridging", action, "No CHANGE" );
					}
				}
			}
		}
		
		// Saves the configuration and restarts the network only when the bridging mode changed.
		if( networkChanged == false )
		{
			dateField.configure( "No Change" );
			resultStatus=dateField.buildLabelHtml();
			return;
		}
		// The save comes before the restart attempt, so the new configuration stays stored even
		// when the restart fails.
		NetworkManager.getInstance().saveConfiguration();
		// A failed restart is logged and reported with the error label; a successful one gets the
		// ok label.
		if( NetworkManager.getInstance().restartNetwork() == false )
		{
			if( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( "browserBridging", action, "Unable to restart the network system" );
			}

			counter.configure( "Error restarting the network" );
			resultStatus=counter.buildLabelHtml();
		}
		else
		{
			dateField.configure( "Network Restarted Successfully" );
			resultStatus=dateField.buildLabelHtml();
		}
	}

	private void buildBridgeSection()
	{
		NetworkManager.getInstance().getNetworkSystem().dhcpGet();

		section.set( stringTable.getValue( networkIndex ) );
		// The radio group is named by the saved-mode parameter key, which is how the posted mode
		// comes back to initialize.
		radio.set( context.cgiParser.getSavedMode() );
		radio.add( CategoryConstants.getEnableLabel(), CategoryConstants.getEnableLabel() );
		radio.add( CategoryConstants.getDisableLabel(), CategoryConstants.getDisableLabel() );
		// The preselection follows isBridged(), so the form always shows the live state, not the
		// last submitted value.
		radio.defaultSelectionSet( ( NetworkManager.getInstance().getNetworkSystem().isBridged() ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel() ) );
		section.add( stringTable.getValue( bridgingIndex ), radio.build() );

		sectionHtml=section.build();
	}

	@Override
	public String getContent()
	{
		// A POST gets the results view built from the status set by initialize; any other request
		// gets the form.
		return( context.threadData.getRequest().isPost() ? buildResults() : buildPage() );
	}

	public String buildPage()
	{
		buildBridgeSection();

		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( this.getClass(), "browserBridging", "build" );
		body.set( stringTable.getValue( titleIndex ), "title1", "", wfwBody.bgImage, context.sessionCache.getMenuHtml( context.threadData.getUser().getAccount().accountTypeGet() ) );
		addMasterScript();

		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

		// Hidden items
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.downloadHourAmPmKey );
		form.add( hidden.build() );
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.ftpProxyServerKey );
		form.add( hidden.build() );
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), WebMenuBuilder.howToCategorizeKey );
		form.add( hidden.build() );

		form.add( sectionHtml.toString() );

		// The submit button is configured with the network pop-up onclick.
		elementBase.configure( true, elementBase.onclickPopupNetworkGet() );
		form.add( elementBase.build( context.getState() ) );

		body.add( form.build() );

		page.add( body.build( context ) );
		return( page.build() );
	}

	public String buildResults()
	{
		String buildName="buildResults";
 
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( this.getClass(), "browserBridging", buildName );
		view.set( stringTable.getValue( titleIndex ), "title1", "", wfwBody.bgImage, "" );
		addMasterScriptToPage();

		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );
		section.set( "Results" );
		section.add( "Status:", resultStatus );

		form.add( section.build() );

		// The results view ends with a close button below the status.
		fieldGroup.set();
		form.add( fieldGroup.build() );

		view.add( form.build() );

		page.add( view.build() );

		return( page.build() );
	}

	@Override
	public boolean isEnabled()
	{
		// The page needs an admin account and a license with bridging enabled.
		return( context.threadData.getUser().getAccount().isAdmin() && cfsCfgMaster.licenseFeatures.isBridgingEnabled() );
	}
}
