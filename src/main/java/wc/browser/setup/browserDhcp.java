package wc.browser.setup;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.NetworkManager;
import unnamed.PropertyTable;
import unnamed.CloseButton;
import unnamed.SubmitButton;
import unnamed.OkMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.network.dhcpConfiguration;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 *	This object contains all of the display logic for the DHCP server setup screen
 */
public class browserDhcp extends BrowserPage
	{
	private static final String logSource = "browserDhcp";
	private static final int TITLE_ITEM = 0;
	private static final int SETTINGS_ITEM = 1;
	private static final int SERVER_ITEM = 2;
	private static final int ITEM_COUNT = 3;
	private StringBuffer output = null;
	private String resultMessage = null;
	
	public static PropertyTable screens = null;
	
	/**
	 *	Creates an object to handle the browser interface for the DHCP server setup
	 *	screen
	 */
	public browserDhcp()
		{

		}
	
	/**
	 *	Creates an object to handle the browser interface for the DHCP server setup
	 *	screen
	 *
	 *	@param context		the web application
	 */
	public browserDhcp(WebApplication context)
		{
		super.context = context;
		
		// The screen text table is static and built once, by the first instance made with a
		// context. Later instances reuse it, so the property file is read only once.
		if (screens == null)
			{
			screens = new PropertyTable();
			// ITEM_COUNT must stay one more than the highest item index, since it sets how many
			// rows the table allocates.
			applyPosition(screens, ITEM_COUNT, TITLE_ITEM);
			initScreens();
			}
		
		createComponents();
		}
	
	/**
	 *	Initialize any data members that need to be initialized from the property
	 *	file
	 */
	private void initScreens()
		{
		screens.setPropertiesPath("webServerBrowserScreens");
		// endPosition is set by applyPosition in the constructor, so this must run after that
		// call.
		screens.allocateRows(endPosition);
		screens.setDefault(TITLE_ITEM, "Setup - DHCP Server");
		screens.setKey(TITLE_ITEM, "administration.network.dhcp.title");
		screens.setDefault(SETTINGS_ITEM, "Settings");
		// Each item pairs a fallback default with a property key. The default is used when the key
		// is not found in the property file.
		screens.setKey(SETTINGS_ITEM, "administration.network.dhcp.settings..title");
		screens.setDefault(SERVER_ITEM, "DHCP Server:");
		screens.setKey(SERVER_ITEM, "administration.network.dhcp.settings.server.label");
		screens.fillFromProperties();
		}
	
	/**
	 *	Creates all of the display components for the DHCP server setup screens
	 */
	private void createComponents()
		{
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		super.section = new wfwSection();
		super.textArea = new wfwTextArea();
		super.elementBase = new SubmitButton();
		super.hidden = new wfwHidden();
		super.statusLabel = new DataLabel();
		super.radio = new wfwRadio();
		super.view = new ErrorPopup();
		super.successLabel = new OkMessageLabel();
		super.errorLabel = new ErrorMessageLabel();
		super.resultsSection = new CloseButton();
		}
	
	/**
	 *	Applies the submitted DHCP server setting and restarts the network, unless
	 *	the network is bridged
	 */
	@Override
	public void initialize()
		{
		// When the network is bridged nothing is saved or restarted and resultMessage stays null,
		// so the results page gets a null status.
		if (!NetworkManager.getInstance().getNetworkSystem().isBridged())
			{
			dhcpConfiguration configuration = NetworkManager.getInstance().getNetworkSystem().dhcpGet();
			String serverValue = super.context.cgiParser.getDhcpServer();
			
			// The literal "EMPTY" means the request carried no server choice; the stored setting
			// is then left as it was. The configuration is still saved and the network still
			// restarted.
			if (!serverValue.equals("EMPTY"))
				configuration.serverSet(super.context.cgiParser.getDhcpServer().equals(CategoryConstants.getEnableLabel()));
			
			NetworkManager.getInstance().saveConfiguration();
			
			// A failed restart is logged only when the error log is ready, but the error label is
			// always shown to the user.
			if (!NetworkManager.getInstance().restartNetwork())
				{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(logSource, "putData", "Unable to restart the network system");
					
				errorLabel.configure("Error restarting the network");
				resultMessage = errorLabel.buildLabelHtml();
				}
			else
				{
				successLabel.configure("Network Restarted Successfully");
				resultMessage = successLabel.buildLabelHtml();
				}
			}
		}
	
	/**
	 * Creates the settings section for the DHCP server setup screen
	 */
	private void buildSettingsSection()
		{
		dhcpConfiguration configuration = NetworkManager.getInstance().getNetworkSystem().dhcpGet();
		
		super.section.set(screens.getValue(SETTINGS_ITEM));
		super.radio.set(super.context.cgiParser.getDhcpServerKey());
		super.radio.add(CategoryConstants.getEnableLabel(), CategoryConstants.getEnableLabel());
		super.radio.add(CategoryConstants.getDisableLabel(), CategoryConstants.getDisableLabel());
		// The radio starts on the stored server setting. Both options use the enable or disable
		// label as their value, which is the text initialize compares the submitted value against.
		super.radio.defaultSelectionSet((configuration.serverGet() ? CategoryConstants.getEnableLabel() : CategoryConstants.getDisableLabel()));
		
		// When bridged, the radio is built with an argument of 2 instead of the plain build used
		// otherwise.
		if (NetworkManager.getInstance().getNetworkSystem().isBridged())
			super.section.add(screens.getValue(SERVER_ITEM), super.radio.build(2));
		else
			super.section.add(screens.getValue(SERVER_ITEM), super.radio.build());
		
		// output holds the settings HTML that buildSettingsPage later inserts into the form, so
		// this section must be built before the form is assembled.
		output = super.section.build();
		}
	
	/**
	 *	Generates the HTML required to display or configure the DHCP server
	 *
	 *	@return 	HTML representing the DHCP server setup screen
	 */
	@Override
	public String getContent()
		{
		String content;

		// A results request shows the outcome message from initialize. Any other request shows the
		// settings form.
		if (super.context.threadData.getRequest().isPost())
			content = buildResultsPage();
		else
			content = buildSettingsPage();
		
		return content;
		}
	
	/**
	 *	Generates the HTML required to display or configure the DHCP settings
	 *
	 *	@return		HTML representing the DHCP server setup screen
	 */
	public String buildSettingsPage()
		{
		buildSettingsSection();
		
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), logSource, "build");
		super.body.set(screens.getValue(TITLE_ITEM),
				"title1",
				"",
				wfwBody.bgImage,
				super.context.sessionCache.buildMenu(super.context.threadData.getSession().getUser().accountTypeGet()));
	
		addMasterScript();
		super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
	
		// These hidden fields carry the menu row keys, so a submit returns the user to this DHCP
		// entry in the menu.
		super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1), WebMenuBuilder.DHCP_MENU_L1);
		super.form.add(super.hidden.build());	
		super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2), WebMenuBuilder.DHCP_MENU_L2);
		super.form.add(super.hidden.build());	
		super.hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L3), WebMenuBuilder.DHCP_MENU_L3);
		super.form.add(super.hidden.build());	
		super.form.add(output.toString());
		
		super.elementBase.configure(true,
				super.elementBase.onclickPopupNetworkGet());
		super.form.add(super.elementBase.build(super.context.getState()));
		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));

		return super.page.build();
		}
	
	/**
	 *	Builds the results page
	 *
	 *	@return		HTML representing the results page
	 */
	public String buildResultsPage()
		{
		String builtBy = "buildResults";
		
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), logSource, builtBy);

		super.view.set(screens.getValue(TITLE_ITEM), "title1", "", wfwBody.bgImage, "");
		addMasterScriptToPage();

		super.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
	
		super.section.set("Results");
		super.section.add("Status:", resultMessage);
		super.form.add(super.section.build());

		super.resultsSection.set();
		super.form.add(super.resultsSection.build());

		super.view.add(super.form.build());

		super.page.add(super.view.build());
		
		return super.page.build();	
		}
	
	@Override
	public boolean isEnabled()
		{
		// The page is enabled only for an admin user on a system whose license includes DHCP. Both
		// checks must pass.
		boolean enabled = false;
		
		if (super.context.threadData.getSession().getUser().isAdmin())
			if (super.context.config.licenseFeatures.isDhcpLicensed())
				enabled = true;
		
		return enabled;
		}
	}
