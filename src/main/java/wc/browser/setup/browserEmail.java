/*
 * Handles the admin email settings form, with administrator address, server, port, a server alias
 * checkbox and a test button. initialize runs on a request and either flags test mode, when the
 * posted test button parameter equals its label, or copies the posted values into the
 * configuration. In the second case it applies them through the session manager and syncs when
 * sync is enabled. getContent then either runs browserEmailTest and returns its page, or rebuilds
 * the form from the stored configuration via buildDefault. screenList is static, is filled by the
 * first context constructor call, and is shared by every later instance.
 */
package wc.browser.setup;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserEmail extends BrowserPage
{
	private static final String className = "browserEmail";

	/* The keys to use for retrieving properties.
	 *
	 */
	private static final int TITLE_KEY					= 0;
	private static final int SETTINGS_KEY				= 1;

	/* The offsets to the elements/text in the screen list.
	 * 
	 */
	private static final int TITLE_ID				= 0;
	private static final int SETTINGS_ID			= 1;
	private static final int ADMIN_ID				= 2;
	private static final int SERVER_ID				= 3;
	private static final int PORT_ID				= 4;
	private static final int TEST_ID				= 5;
	private static final int SPARE_ID				= 6;
	
	/* The HTML representation of the text fields.
	 *
	 */
	private String adminAddressField = null;
	private String serverField 	= null;
	private String portField	= null;
	
	/**
	 * 0 renders the form and 1 runs the email test; it is set by initialize, so getContent without
	 * a prior initialize renders the form.
	 */
	private int	mode = 0;
	
	
	/* The default text to be displayed on the screen.
	 * 
	 * These values will be requested from the properties file, if they
	 *  are available. Otherwise the default is used.
	 *
	 */
	public static PropertyTable screenList = null;


	/**
	* Constructor<BR>
	*/
	public browserEmail(WebApplication context)
	{
		super.context = context;
		if (screenList == null)
		{
			// Only the first context-constructed instance builds the table; later instances reuse
			// it, including any values loaded from properties.
			screenList = new PropertyTable();
		
			applyPosition(screenList, SPARE_ID, TITLE_ID);
		
			initScreens();
		}
	 	
		initComponents();
	}



	/**
	* Constructor used to eliminate need to initialize anything.
	* This allows calling the attributes of the object without creating
	*  a copy.
	*/
	public browserEmail()
	{
		// NOTE: nothing needed here
	}



	/* Initializes the arrays that hold default values
	 *  and property key values.
	 *
	 */
	private void initScreens()
	{
		/* Set up the parameters so that the properties can be
		 *  retrieved.
		 */
		screenList.setPropertiesPath("webServerBrowserScreens");

		screenList.allocateRows ( endPosition );

		// Each row pairs a default text with a property key, and fillFromProperties runs only
		// after every row is defined.
		screenList.setDefault(TITLE_ID, "Setup - Email");
		screenList.setKey(TITLE_ID, "setup.email.title");

		screenList.setDefault(SETTINGS_ID,"Email Settings");
		screenList.setKey(SETTINGS_ID, "setup.email.settings.title");

		screenList.setDefault(ADMIN_ID,"Administrator's Address:");
		screenList.setKey(ADMIN_ID, "setup.email.settings.admin.label");

		screenList.setDefault(SERVER_ID,"Email Server Name:");
		screenList.setKey(SERVER_ID, "setup.email.settings.server.label");

		screenList.setDefault(PORT_ID,"Email Server Port:");
		screenList.setKey(PORT_ID, "setup.email.settings.port.label");

		screenList.setDefault(TEST_ID,"Test These Settings:");
		screenList.setKey(TEST_ID, "setup.email.settings.test.label");

		screenList.fillFromProperties();
	}
		
	
	private void initComponents()
	{
		super.page = new wfwPage();
		super.body = new wfwBody();
		super.form = new wfwForm();
		section = new wfwSection();
		textEntry = new wfwTextEntry();
		elementBase = new SubmitButton();
		hidden = new wfwHidden();
		button = new wfwButton();
		checkbox = new wfwCheckbox();
	}
	
	
	

	@Override
	public void initialize()
	throws Exception
	{
		String methodName = "putData";

		// The test button is built with its label as both name and value, so this match means that
		// button was pressed; any other submission saves the settings.
		if ( super.context.cgiParser.getParameter( button.testLabelGet() ).
				equals ( button.testLabelGet() ) )
		{
			mode = 1;
		}
		else
		{
			mode = 0;
			// The admin address and port are read through cgiParser helpers whose paired name
			// getters buildFields uses for the field names; "emailserver" and "serveralias" must
			// match the literal names used in buildFields and buildDefault.
			super.context.config.emailAddressAdministratorToSet(super.context.cgiParser.getAdminAddress());
			super.context.config.emailServerSet(super.context.cgiParser.getParameter("emailserver"));
			super.context.config.emailServerNameSet(super.context.cgiParser.getParameter("serveralias"));
			super.context.config.emailServerPortSet(super.context.cgiParser.getPortValue());

			// Both markers are reset to NOT_SET before the settings are applied.
			super.context.config.putStarted( "NOT_SET" );

			super.context.config.putCompleted("NOT_SET");
			
			try
			{
				// A false result is only logged, and only when the error log is ready; the request
				// still completes normally and sync still runs.
				if ( ! super.context.sessionManager.applySettings()
					 && logging.getInstance().perrReady() )
				{
					logging.getInstance().perr(
						className,
						methodName,
						"ERROR:Email Settings was not applied properly." );
				}

				if ( super.context.config.isSyncEnabled() )
				{
					super.context.config.syncManager.sync();
				}
			}
			catch ( Exception ex )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr(
						className,
						methodName,
						"ERROR: Email Settings was not applied properly." );
				}

				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perrStackTrace( className, methodName, ex );
				}

				// The exception is logged with its stack trace and rethrown, so the caller sees
				// the failure.
				throw ( ex );
			}
		}
	}
	
	
	private void buildFields()
	{
		// One textEntry is reused, so each field is built right after its set call; reordering
		// these would capture the wrong values.
		textEntry.set(super.context.cgiParser.getAdminAddressName(), "40", "form1",super.context.config.emailAddressAdministratorToGet());
                                                                     	
		adminAddressField = textEntry.build(super.context.getState());
		
		textEntry.set("emailserver", "40", "form1",super.context.config.emailServerGet());
		
		serverField	= textEntry.build(super.context.getState());
		
		textEntry.set(super.context.cgiParser.getPortName(), "40", "form1",super.context.config.emailServerPortGet());
		
		portField = textEntry.build(super.context.getState());

	}
	
			

	/**
	* Build the page's content.<BR>
	*/
	@Override
	public String getContent ()
	{
		String content = null;
		if ( mode == 1 )
		{
			// In mode 1 the test page replaces the form entirely.
			browserEmailTest test = new browserEmailTest ( super.context );
			test.runTest();
			content = test.getContent();
		}
		else
		{
			content = buildDefault();
		}

		return ( content );
	}

	public String buildDefault()
	{
		buildFields();
		
		/* Build the page's components.
		 *
		 */
		page.set(super.context.getProductName(),super.context.getProductType());
		page.builtBySet(this.getClass(), className, "buildDefault");
		body.set(screenList.getValue(TITLE_ID),"title1","",wfwBody.bgImage,
					WebApplication.sessionCache.buildMenu(super.context.threadData.getSession().getUser().accountTypeGet()));
		addMasterScript();

		form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");
		
		// These hidden fields post SETUP and EMAIL under the ROW_L1 and ROW_L2 parameter keys with
		// every submission.
		hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),WebMenuBuilder.SETUP);
		
		form.add(hidden.build());
		
		hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),WebMenuBuilder.EMAIL);
		
		form.add(hidden.build());
		
		
		/* Build the email settings section.
		 *
		 */
		
		section.set(screenList.getValue(SETTINGS_ID));
	
		section.add(
			screenList.getValue(ADMIN_ID),
			adminAddressField );
		
		section.add(
			screenList.getValue(SERVER_ID),
			serverField );
			
		section.add(
			screenList.getValue(PORT_ID),
			portField );
		
		checkbox.set("serveralias","form1");
		checkbox.add("true", super.context.config.emailServerNameGet());
		// The box starts checked only when the configuration reports that the alias is in use.
		if ( super.context.config.emailServerAliasUsed() )
		{
			checkbox.setCheckedBox();
		}
		
		section.add(
			"Use Server Alias in Email:",
			checkbox.build() );
			
		
		// The label doubles as the button's name and value, which initialize compares to detect
		// test mode; its click handler comes from onclickPopupGet.
		button.set(
			button.testLabelGet(),
			button.testLabelGet(),
			"buttonM",
			"Submit"
		);
		button.onclickSet(button.onclickPopupGet());
		
		section.add(
			screenList.getValue(TEST_ID),
			button.build(super.context.getState()));
		
		form.add(section.build());
		
		
		/* Add the submit button last after building the rest of the page.
		 *
		 */
		elementBase.configure(true, elementBase.onclickSubmitGet());
		form.add ( elementBase.build(super.context.getState()));
		
		body.add(form.build());
		
		page.add (body.build(super.context));
		
		return page.build();
		
	}
	


	/**
	* Determine if this applet is supported based on product.<BR>
	*/
	@Override
	public boolean isEnabled()
	{
		return ( super.context.threadData.getSession().getUser().isAdmin() );
	}



	@Override
	public boolean isVisible()
	{
		// The page is listed only when hasSecondaries reports true.
		return ( array.getInstance().hasSecondaries () );
	}



}
