/*
 * Renders and applies the instant messaging block setting, which is held in the iptables
 * configuration from NetworkManager. A GET shows a form with one IM checkbox, ticked from the
 * current setting. A POST shows a popup with the status that initialize leaves after writing the
 * setting, saving the configuration and restarting the network, so initialize must run before a
 * POST is rendered. The row texts sit in a static PropertyTable built by the first constructor
 * that finds it null.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.ErrorPopup;
import unnamed.PropertyTable;
import unnamed.CloseButton;
import unnamed.SubmitButton;
import unnamed.OkMessageLabel;
import unnamed.NetworkManager;

import wc.utils.logging.logging;
import wc.utils.network.iptablesConfiguration;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserBlockInstantMessaging extends BrowserPage 
{
	private static final String logSource = "browserBlockInstantMessaging";
	/**
	 * Three consecutive rows, so ROW_COUNT is 3.
	 */
	private static final int TITLE_INDEX							=0;
	private static final int BLOCKING_LABEL_INDEX					=TITLE_INDEX					+1;
	private static final int INSTANT_MESSAGING_LABEL_INDEX			=BLOCKING_LABEL_INDEX			+1;

	private static final int ROW_COUNT								=INSTANT_MESSAGING_LABEL_INDEX	+1;
	
	private StringBuffer output = null;
	private StringBuffer sectionHtml = null;
	
	//String for status messages
	private String status = null;
	
	/**
	 * Shared by every instance; defineScreen runs only for the first constructor call that sees it
	 * null.
	 */
	public static PropertyTable screenTemplate = null;

	public browserBlockInstantMessaging()
	{
		super();
	}
	
	/** 
	 * The default web site page. Builds a basic base page.
	 */
	public browserBlockInstantMessaging(WebApplication thread)
	{
		super.context = thread;
		// applyPosition must come before defineScreen, whose allocateRows call reads the inherited
		// endPosition.
		if(screenTemplate==null)
			{
			screenTemplate = new PropertyTable();
			applyPosition(screenTemplate, ROW_COUNT , 0);
			defineScreen();
		}
		createComponents();
	}
	
	private void defineScreen()
	{
		screenTemplate.setPropertiesPath("webServerBrowserScreens");
		screenTemplate.allocateRows(endPosition);
		screenTemplate.setDefault(TITLE_INDEX				, "Advanced Settings - Filter Settings - Block Instant Messaging");
		screenTemplate.setKey(TITLE_INDEX					, "advancedsettings.filtersettings.blockinstantmessaging.title");
		
		screenTemplate.setDefault(BLOCKING_LABEL_INDEX		, "Blocking Instant Messaging");
		screenTemplate.setKey(BLOCKING_LABEL_INDEX			, "advancedsettings.filtersettings.blockinstantmessaging.blocking.label");
		
		screenTemplate.setDefault(INSTANT_MESSAGING_LABEL_INDEX		, "Instant Mesaging");
		screenTemplate.setKey(INSTANT_MESSAGING_LABEL_INDEX			, "advancedsettings.filtersettings.blockinstantmessaging.blocking.instantmessaging.label");
		
		screenTemplate.fillFromProperties();
	}
	
	/**
	 * Besides the form widgets, the inherited slots dateField, counter and fieldGroup get an
	 * OkMessageLabel, an ErrorMessageLabel and a CloseButton, used for the status text and the
	 * results popup.
	 */
	private void createComponents()
	{
		super.page= new wfwPage();
		super.body= new wfwBody();
		super.form= new wfwForm();
		section = new wfwSection();
		textArea = new wfwTextArea();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		checkbox = new wfwCheckbox();
		selector = new DataLabel();
		radio = new wfwRadio();
		super.popup = new ErrorPopup();
		dateField = new OkMessageLabel();
		counter =new ErrorMessageLabel();
		fieldGroup = new CloseButton();
	}
	
	@Override
	public void initialize()
	{	
		iptablesConfiguration proxyConfig = NetworkManager.getInstance().getNetworkSystem().iptablesGet();
		String block = super.context.cgiParser.getImBlockSetting();
		// The checkbox posts the value IM when ticked. The literal EMPTY from the parser stands
		// for an unticked box and turns blocking off; any other value blocks only if it contains
		// IM.
		if(!block.equals("EMPTY")) {
			proxyConfig.blockIMSet(super.context.cgiParser.getImBlockSetting().indexOf("IM") > -1);
		}
		else {
			proxyConfig.blockIMSet(false);
		}
		
		// The configuration is saved whatever the restart does. Either restart outcome leaves its
		// label HTML in status for buildResultsPage.
		NetworkManager.getInstance().saveConfiguration();
		if(!NetworkManager.getInstance().restartNetwork())
		{
			if(logging.getInstance().perrReady())
			logging.getInstance().perr(logSource, "putData", "Unable to restart the network system");
			counter.configure("Error restarting the network");
			status = counter.buildLabelHtml();
		}
		else {
			dateField.configure("Network Restarted Successfully");
			status = dateField.buildLabelHtml();
		}
	}
	
	private void buildBlockingSection()
	{
		// The checkbox value IM is what initialize looks for, and the box is pre-ticked from the
		// live iptables setting rather than from the request.
		iptablesConfiguration proxyConfig = NetworkManager.getInstance().getNetworkSystem().iptablesGet();
		section.set(screenTemplate.getValue(BLOCKING_LABEL_INDEX));
		
		checkbox.set(super.context.cgiParser.getBlockingSelected(), "form1");
		checkbox.add("IM", "AIM/ICQ, Yahoo! Messenger, MSN Messenger, IRC, etc.");
		if(proxyConfig.blockIMGet()) checkbox.setCheckedBox();
		
		section.add(screenTemplate.getValue(INSTANT_MESSAGING_LABEL_INDEX), checkbox.build());
		
		sectionHtml = section.build();
		
	}
	
	@Override
	public String getContent()
	{
		String content = "";
		// POST requests get the results popup, any other request the form.
		if(super.context.threadData.requestGet().isPost())
			content = buildResultsPage();
		else
			content = buildPage();			
		return content;
	}
	
	public String buildPage()
	{
		// buildBlockingSection runs first because sectionHtml stays null until it does.
		buildBlockingSection();
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(this.getClass(), logSource, "build");
		
		// Add the body component
		super.body.set(screenTemplate.getValue(TITLE_INDEX), "title1", 
				WebApplication.sessionCache.toLinkPath(WebApplication.sessionCache.headerIconKey),
				super.body.bgImage, 
				WebApplication.sessionCache.accountMenuGet(super.context.threadData.sessionGet().userGet().accountTypeGet()));
		this.addMasterScript();
		
		super.form.set("Form1", super.form.actionNone,"POST", super.form.actionNone, "NONE");
		// Hidden fields carry the header icon, menu bar and footer keys under the ROW_L1 to ROW_L3
		// parameter names.
		hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L1), WebApplication.sessionCache.headerIconKey);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L2), WebApplication.sessionCache.menuBarKey);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(	BrowserCgiData.ROW_L3), WebApplication.sessionCache.footerKey);
		super.form.add(hidden.build());
		
		super.form.add(sectionHtml.toString());
		
		//create the button
		elementBase.configure(true, elementBase.onclickPopupGet(),"resetForm();return false;");
		
		super.form.add(elementBase.build(super.context.getState()));
		
		super.body.add(super.form.build());
		super.page.add(super.body.build(super.context));
		return super.page.build();
	}
	
	/**
	 * Places the status left by initialize in a Results section inside a popup with a close
	 * button, in place of the normal body and account menu.
	 */
	public String buildResultsPage()
	{
		final String builtBy = "buildResults";
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(this.getClass(), logSource, builtBy);
		
		// Add the body component
		super.popup.set(screenTemplate.getValue(TITLE_INDEX), "title1", "",
				super.popup.bgImage, "");
		
		addMasterScriptToPage();
		
		super.form.set("Form1", super.form.actionNone,"POST", super.form.actionNone, "NONE");

		section.set("Results");
		section.add("Status:", status);		
		
		super.form.add(section.build());		
		fieldGroup.set();
		super.form.add(fieldGroup.build());
		
		super.popup.add(super.form.build());
		super.page.add(super.popup.build());
		return super.page.build();
	}
	
	@Override
	public boolean isEnabled()
	{
		boolean enabled = false;
		
		// The page is offered only to admin users when the IM blocking feature is present.
		if(super.context.threadData.sessionGet().userGet().isAdmin()
				&& super.context.config.features.hasImBlocking())
		{
			enabled = true;
		}
		else
		{
			enabled = false;
		}
		
		return enabled;
	}
	
}
