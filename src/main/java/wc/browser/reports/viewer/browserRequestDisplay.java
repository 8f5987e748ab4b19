package wc.browser.reports.viewer;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.Defaults;
import unnamed.ErrorMessageLabel;
import unnamed.ReportStrings;
import unnamed.WebApplication;

import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * browserRequestDisplay service for Report Viewer
 * <hr>
 * wc.browser.reports.viewer.<b>browserRequestDisplay</b>
 * <ul>
 * <li>Displays a page while the report is being generated.</li>
 * </ul>
 * <hr>
 * 
 */
public class browserRequestDisplay 
	extends
		BrowserPage
{
	private static final String className		= "browserRequestDisplay";
	
	private String reportBody					= null;
	private boolean emailInvalid				= false;
	

	/**
	 * Default public constructor.
	 */
	public browserRequestDisplay( ) {
		super();
	} // browserRequestDisplay()


	/**
	 * Public constructor with the web application context.
	 * @param context Web application context object.
	 */
	public browserRequestDisplay(	WebApplication context ) {
		super();
		super.context	= context;
		
		initHelpers();
	} // browserRequestDisplay(WebApplication)


	/**
	 * Instantiate helper classes.
	 */
	private void initHelpers() {
	
		selector	= new DataLabel();

		counter = new ErrorMessageLabel();
	} // initHelpers()


	/**
	 * Stores the notification email address for the job, or cancels
	 * the job if the supplied address is invalid.
	 */
	@Override
	public void initialize() {
		
		// Get the email address and job key from the request parameters
		String email		= context.cgiParser.getParameter("email");
		String jobKey		= context.cgiParser.getParameter("jhc");
		
		// Validate the email address before storing it
		if( email.indexOf('@') > 0 ) {
			// The address is accepted when '@' appears after the first character, so "@x" and
			// "abc" are rejected while "a@" passes; a missing "email" parameter would fail here on
			// the null value.
			if( logging.getInstance().pmedReady() ) {
				logging.getInstance().
					pmed(	className, "putData",
							"Storing notification email address ("+email+") for ("+jobKey+")" );
			} // if

			// Store the email address to be retrieved by the report generation job
			context.threadData.getSessionStore().
				put( "notifyEmailAddress", (Object)email );

			// Link this job to the supplied email address
			cfsJobRequestData job = 
				(cfsJobRequestData)context.threadData.getSessionStore().get(jobKey);
			
			// The job may already be gone from the session, for example after the hidden frame
			// removed it on completion, so a null lookup is skipped.
			if( job != null ) {
				job.notifyEmailAddressSet( email );
			} // if
		} else {

			if( logging.getInstance().perrReady() ) {
				logging.getInstance().
					perr( className, "putData", "ERROR: Invalid email address ("+email+"), cancel job." );
			} // if

			// Checked by getContent, but only when the request is a new one, to show the
			// cancellation message instead of the thank-you text.
			emailInvalid	= true;

			// Cancel the job belonging to this request
			cfsJobRequestData job = 
				(cfsJobRequestData)context.threadData.getSessionStore().get(jobKey);
			
			if( job != null ) {

				// A queue position of 0 means the job is running, so only a running job is told to
				// stop before it is taken off the queue.
				if( jobQueue.getInstance().
							isReportEnqueued(job.hashCode()) == 0 ) {
					job.cancelRequest();
				} // if

				// removeJobs takes an array, so the single job id is wrapped in one.
				int[] jobIds	= { job.getJobId() };

				try {

					jobQueue.getInstance().
						removeJobs( jobIds );
					
					// The session entry is removed only after removeJobs returns; if it is
					// interrupted the entry stays under jobKey.
					context.threadData.getSessionStore().remove( jobKey );
					
				} catch( InterruptedException ie ) {

					if( logging.getInstance().perrReady() ) {
						logging.getInstance().
							perr(	className, "putData", 
								"ERROR: Unable to cancel jobs ("+jobIds.toString()+")" );
					} // if

					if( logging.getInstance().perrReady() ) {
						logging.getInstance().perrStackTrace( className, "putData", ie );
					} // if
				} // try
			} // if
		} // if
	} // initialize()


	/**
	 * Constructs the content of the reportBody variable.
	 */
	private void buildReportBody() {

		// Configure data label for 'loading...' output
		selector.configure( "Loading..." );
			
		// The DIV id must match the "REPORTBODY" id that the hidden frame's script looks up to
		// replace the message.
		this.reportBody		= new StringBuffer( "<DIV ID=\"REPORTBODY\">" )
									.append( selector.buildLabelHtml() )
									.append( "</DIV>" ).toString();
	} // buildReportBody()
		

	/**
	 * Escapes HTML special characters in text taken from the request.
	 * @param text Text to escape; null is returned unchanged.
	 * @return String
	 */
	private static String escapeHtml( String text ) {

		// Null passes through, so a later append writes the text "null".
		if( text == null ) {
			return null;
		} // if

		// Sized to the input length; escaped characters only make the buffer grow, e.g. "<"
		// becomes four characters more.
		StringBuffer escaped	= new StringBuffer( text.length() );

		for( int i=0; i < text.length(); i++ ) {
			char ch		= text.charAt( i );

			switch( ch ) {
				case '&':	escaped.append( "&amp;" );	break;
				case '<':	escaped.append( "&lt;" );	break;
				case '>':	escaped.append( "&gt;" );	break;
				case '"':	escaped.append( "&quot;" );	break;
				// Escaping the single quote as well keeps the text safe inside both double- and
				// single-quoted attribute values.
				case '\'':	escaped.append( "&#39;" );	break;
				default:	escaped.append( ch );
			} // switch
		} // for

		return escaped.toString();
	} // escapeHtml()


	/**
	 * Overrides the parent's getContent() method and includes content
	 * specific to this page.
	 * @return String
	 */
	@Override
	public String getContent() {

		// Variables
		String mode						= "build";
		
		// Initialize return object
		StringBuffer buffer				= new StringBuffer();

		final String menuText			=
			utilProperties.getPropValue( 
				"propsReportTypes", "report.display", 
					"ERROR_report.display", new String[]{ "Report Viewer", "" } );
			
		// HTML Header
		buffer.append( 
			ReportStrings.createViewerHeader( "rb", 
				context.config.licenseFeatures.getServerName(), 
					context.config.licenseFeatures.getVersionString(), " - "+menuText, 
						"", "" ) );

		StringBuffer bodyData	= new StringBuffer();

		// A request that is not new is still waiting on its report and gets the form; a new
		// request is the email submission and gets either the error or the thank-you.
		if( context.threadData.getCurrentRequest().isPost() == false ) {

			bodyData	= 
				bodyData.
					append( "<form name=\"Form1\" method=\"POST\" target=\"_parent\" onsubmit=\"parent.setBeforeUnload(false);\">" ).
						append( "<input type=\"hidden\" name=\"jhc\" value=\"" ).
							append( escapeHtml( context.threadData.getCurrentRequest().getQuery() ) ).
								append( "\">" );

			bodyData.append( "<DIV ID=\"REPORTBODY\">Loading...</DIV>" );

			bodyData.
				append( "<br><br>" ).
				append( "If you do not want to wait for this report, enter your email address below. A link to the report will be emailed to you when it is complete." ).
				append( "<br><br>" ).
				append( "<B>Email Address: </B>" );
		
			bodyData.append(
				"<input "+
					"name=\"email\" type=\"text\" value=\""  );

			final String storedEmail		=
				(String)context.threadData.getSessionStore().get("notifyEmailAddress");

			// With no stored address the Submit button starts disabled, and the onFocus handler
			// enables it once the user enters the field.
			final boolean isDisabled		= ( storedEmail == null );
			
			if( isDisabled == false ) {

				bodyData.
					append(
						escapeHtml( storedEmail ) );
									
			} else {

				bodyData.
					append(
						Defaults.DEFAULT_EMAIL );
			} // if

			bodyData.append(
				"\"" +
					" size=\"50\" maxlength=\"50\""+
					" onFocus=\"document.Form1.Submit.disabled=false;\""+
					" onBlur=\"if( (this.value == '') || (this.value == 'first.last@company.com') )document.Form1.Submit.disabled=true;\" >" ).
						append( "<input"+
							" class=\"buttonM\" type=\"submit\" name=\"Submit\" value=\"Submit\"" ).
								append( (isDisabled == true) ? " DISABLED" : "" ).
									append( ">" );

			bodyData.
				append( "<br><br>" ).
				append(
							"<input"+
								" class=\"buttonM\" type=\"Button\" name=\"Cancel\" value=\"Cancel\""+
								" onClick=\"javascript:window.parent.close();\">" ).
				append( "</form>" );
		
		} else if( emailInvalid == true ) {
			
			bodyData.
				append( "<br><br>" );

			counter.
				configure(
					"ERROR: An invalid email was entered. Your request has been cancelled. "+
					"Click the link of the original report to submit another request." );

			bodyData.
				append( counter.buildLabelHtml() ).
				append( "<br><br>" );

		} else {
			
			bodyData.
				append( "<br><br>" ).
				append( "Thank you. When the report is complete, a link will be sent to \"<b>" ).
				append( escapeHtml( context.cgiParser.getParameter("email") ) ).
				append( "</b>\". You may now close this window." ).
				append( "<br><br>" );
		} // if

		// Frame content
		buffer.append( 
			ReportStrings.createDataTable( "Report Request Status", bodyData.toString() ) );

		// Footer
		buffer.append( ReportStrings.createFooter() );
		
		return buffer.toString();
	} // getContent()


	/**
	 * Checks that the application is authorized for use. Some web 
	 * pages will not be enabled if the trial license period has expired.
	 * @return boolean
	 */
	@Override
	public boolean isEnabled( ) {
		// The page is served only while the trial period has not expired.
		return( context.config.licenseFeatures.isTrialExpired() == false );
	} // isEnabled()

} // browserRequestDisplay
