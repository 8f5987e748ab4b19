package wc.browser.advancedSettings.gai.importdata;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ErrorMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;
import unnamed.OkMessageLabel;
import unnamed.SubmitButton;

import wc.utils.ad.jobQueueDataAd;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

/**
 * Screen that comes up when user is processing the import of Active Directory
 * users and groups
 */
public class browserActiveDirectoryManualActivate 
    extends		BrowserPage 
{

	/**
	 * construct the web page description
	 */
	public				browserActiveDirectoryManualActivate() {}
	
	/**
	 * construct the web page description using specified context
	 * 
	 * @param context description of page with parsed cgi data
	 */
	public			    browserActiveDirectoryManualActivate	(	final WebApplication context )
	{ super.context = context; initComponents(); }

	/**
	 * this page stores no submitted data
	 * 
	 * @throws Exception never thrown by this page
	 */
	@Override
	public void		initialize() 
		throws Exception
	{ }
	
	/**
	 * nothing to prepare for this page
	 * 
	 */
	private void	prepareState()
	{ }

	
	/**
	 * build the data web page
	 * 
	 * @return HTML for the data page
	 */
	@Override
	public String	getContent()
	{
		final String	methodName = "build";

		final String 	parameter;
		
		// The submit value tells a press of the Import Now button apart from a plain visit, which
		// renders the form instead.
		parameter = context.cgiParser.getSubmitValue();
		
		if ( parameter.equals( "Import Now" ) )
		{
			// An existing "adimport" job on an inactive session stops a second job from being
			// queued. Only an error is logged, and the progress frameset is still returned.
			if ( ( context.threadData.getSession().getAttribute( "adimport" ) != null ) &&
				 ( !context.threadData.getSession().isLoggedIn() ) )
			{
				if ( logging.getInstance().perrReady() )
					logging.getInstance().perr( PAGE_NAME, methodName, 
												"ERROR:unable to start job queue to manually import gai" );
			}
			else
			{
				// The job is tagged with the requesting user's name.
				final jobQueueDataAd	job = new jobQueueDataAd( context.threadData.getSession().getUser().usernameGet() );
				
				jobQueue.getInstance().enqueue( job, true );
				
				// Storing the job in the session lets the hidden frame find it and report its
				// progress. If the attribute is set here, the hidden frame does not queue another
				// job.
				context.threadData.getSession().setAttribute( "adimport", job );		
			}
			
			// After the button is pressed, the response is always the progress frameset, whether
			// or not a new job was started.
			return( new browserActiveDirectoryManual( context ).getContent() );
		}

		return( buildDefault() );
	}

	/**
	 * build the import activate web page
	 * 
	 * @return HTML for the import activate page
	 */
	public String	buildDefault()
	{
		prepareState();
		
		page.set( context.getProductName(), context.getProductType() );
		page.builtBySet( getClass(), PAGE_NAME, "buildDefault" );

		body.set( "Advanced Settings - Groups and IDs - Import - Active Directory - Manual", "title1", 
				  WebMenuBuilder.toLinkPath( WebMenuBuilder.BACK_LINK ), 
				  wfwBody.bgImage, 
				  WebApplication.linkUtil.accountTypeLink( context.threadData.getSession().getUser().accountTypeGet() ) );
		addMasterScript();
		
		// build form
		form.set( "Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE" );

		// The four hidden row fields carry the link path of this page. This lets the submit be
		// routed back here, to the submit handler that reads "Import Now".
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L1 ), WebMenuBuilder.BACK_LINK );
		form.add( hidden.build() );
		
		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L2 ), WebMenuBuilder.DATA_LINK );
		form.add( hidden.build() );

		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L3 ), WebMenuBuilder.SUBMIT_LINK );
		form.add( hidden.build() );

		hidden.set( context.cgiParser.getParameterKey( BrowserCgiData.ROW_L4 ), WebMenuBuilder.SETTINGS_LINK );
		form.add( hidden.build() );

		section.set( "Manually Import Active Directory" );
		
		button.set( context.cgiParser.getSubmit(), "Import Now", "buttonL", "Submit" );
		// The button opens a popup on click instead of a plain submit.
		button.onclickSet( button.onclickPopupGet() );
		
		section.add( "Import Groups and IDs", button.build( context.getState() ) );
		
		form.add( section.build() );

		body.add( form.build() );

		page.add( this.body.build( this.context ) );

		return( page.build() );
	}
	
	/**
	 * is this command allowed for the authenticated user
	 * 
	 * @return true if the user is an admin
	 */
	@Override
	public boolean	isEnabled()
	{ return( context.threadData.getSession().getUser().isAdmin() ); }
	
	/**
	 * is this section visible for the authenticated user
	 * 
	 * @return true if secondaries are configured
	 */
	@Override
	public boolean	isVisible()
	{ return( array.getInstance().hasSecondaries() ); }
	
	/**
	 * initialize the web components for this page
	 */
	private void	initComponents()
	{
		page = new wfwPage();
		body = new wfwBody();
		form = new wfwForm();
		section = new wfwSection();
		textEntry = new wfwTextEntry();
		
		button = new wfwButton();
		elementBase = new SubmitButton();
		
		hidden = new wfwHidden();
		
		pulldown = new wfwPulldown();

		dateField = new OkMessageLabel();
		timeField = new WarningMessageLabel();
		counter = new ErrorMessageLabel();
		
		link = new wfwLink();
	}
	
	/** screen name for logging and debugging */
	private static final String		PAGE_NAME = "browserActiveDirectoryManualActivate";
	
}
