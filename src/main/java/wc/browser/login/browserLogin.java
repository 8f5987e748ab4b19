/*
 * Handles login. initialize checks the request's user name and "pw" parameter, stores the matching
 * account on the session and logs the outcome. getContent then renders one of three pages: a
 * success page that redirects after one second, an error form for a rejected POST, or a plain
 * login form. The screen strings and three header templates are loaded from properties by the
 * first constructor call that gets a context, and every instance shares them. initialize must run
 * before getContent, because loggedIn stays false otherwise and only the form is shown. A redirect
 * target from the request is used only when it looks like a local path, and values placed into
 * HTML or script are escaped first.
 */
package wc.browser.login;

import unnamed.AccountManager;
import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserLogin extends BrowserPage {
	private static final String className = "browserLogin";
	private static StringBuffer headerTemplate1 = null;
	private static StringBuffer headerTemplate2 = null;
	private static StringBuffer headerTemplate3 = null;
	/**
	 * Defaults to the login results page in the constructor; captureRedirect may replace it with a
	 * local path taken from the request.
	 */
	public String redirectUrl = null;
	public boolean loggedIn = false;
	
	
	private static final int TITLE_INDEX = 0;
	
	
	private static final int INFO_SECTION_INDEX = 1;
	private static final int STATUS_LABEL_INDEX = 2;
	private static final int SUCCESS_MESSAGE_INDEX = 3;
	
	private static final int INVALID_PASSWORD_INDEX = 4;
	private static final int NO_PASSWORD_INDEX = 5;
	private static final int TIMEOUT_INDEX = 6;
	
	
	
	/**
	 * Number of indexed screen strings, covering indexes 0 through 6.
	 */
	private static final int SCREEN_COUNT = 7;
	
	public static PropertyTable screens = null;


	
	
	
	public browserLogin() {
	}
	public browserLogin(WebApplication context) {
		this.context = context;
		// screens being null is the only guard, so the tables and templates are built once, by the
		// first construction with a context.
		if(screens == null) {
			screens = new PropertyTable();
			applyPosition(screens, SCREEN_COUNT, TITLE_INDEX);
			initHeaders();
			
			
			
			initScreens();
		}
		this.redirectUrl = WebMenuBuilder.toLinkPath("/login/results/index.html");
		initComponents();
	}
	
	private void initHeaders() {
		// Each template is loaded only while it is still null; the third argument passed to
		// getPropValue is the fallback text.
		if(headerTemplate1 == null) {
			headerTemplate1 = new StringBuffer(
				utilProperties.getPropValue("webServerHtml", "loginHeader1", "ERROR:loginHeader1")
			);
		}
		if(headerTemplate2 == null) {
			headerTemplate2 = new StringBuffer(
				utilProperties.getPropValue("webServerHtml", "loginHeader2", "ERROR:loginHeader2")
			);
		}
		if(headerTemplate3 == null) {
			headerTemplate3 = new StringBuffer(
				utilProperties.getPropValue("webServerHtml", "loginHeader3", "ERROR:loginHeader3")
			);
		}
	}
	
	private void initScreens() {
		
		
		
		screens.setPropertiesPath("webServerBrowserScreens");
		screens.allocateRows(endPosition);
		
		screens.setDefault(TITLE_INDEX, "Login - Status");
		screens.setKey(TITLE_INDEX, "login.status.title");
		
		
		
		
		screens.setDefault(INFO_SECTION_INDEX, "Login Information");
		screens.setKey(INFO_SECTION_INDEX, "login.status.info.section.label");
		
		screens.setDefault(STATUS_LABEL_INDEX, "Status");
		screens.setKey(STATUS_LABEL_INDEX, "login.status.info.label");
		
		
		// buildSuccess fills {0} with the HTML-escaped redirectUrl; the "1 seconds" matches the
		// 1000 ms delay in its script.
		screens.setDefault(
			SUCCESS_MESSAGE_INDEX,
			"You have logged in successfully. You will be redirected to the login results page in 1 "
				+ "seconds.  To go to this screen now <A CLASS=bodylink1 HREF=\"{0}\">click here</A>."
		);
		screens.setKey(SUCCESS_MESSAGE_INDEX, "login.status.info.data");

		
		
		screens.setDefault(
			INVALID_PASSWORD_INDEX, 
			"Sorry, you entered an incorrect password.<BR>Please try again."
		);
		screens.setKey(INVALID_PASSWORD_INDEX, "login.invalid.label");
		
		
		screens.setDefault(
			NO_PASSWORD_INDEX, 
			"Authentication information not found.<BR>Please log in."
		);
		screens.setKey(NO_PASSWORD_INDEX, "login.nopassword.label");
		
		
		screens.setDefault(
			TIMEOUT_INDEX, 
			"This session has timed out.<BR>Please log in."
		);
		screens.setKey(TIMEOUT_INDEX, "login.sessiontimeout.label");
		
		
		// Runs only after every row has both a key and a default.
		screens.fillFromProperties();

	}	
	
	private void initComponents() {
		page = new wfwPage();
		counter = new ErrorMessageLabel();
		body = new wfwBody();
		selector = new DataLabel();
		section = new wfwSection();
	}
	
	
	@Override
	public void initialize() {
		if(logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(
				className, 
				"putData", // methodName, 
				"Authenticate user" // message
			);
		}
		// A null result means authentication failed; any non-null account is put on the session.
		browserUserAccountData ud2 = AccountManager.getInstance().authenticate2(
			context.cgiParser.getUserName(), 
			context.cgiParser.getParameter("pw")
		);
		if(ud2 != null) {
			context.threadData.getSession().setUser(ud2);
			loggedIn = true;
			// For a switch request the log names the array member the request came through, as
			// well as the remote host.
			if(context.threadData.getRequest().hasSwitchRequest()) {
				loggingEvent.system(
					context.cgiParser.getUserName(), 
					"Successful login from array member \"" + context.threadData.getRequest().getSwitchTarget() + "\" with IP \"" +
						context.threadData.getConnection().getRemoteHost() + "\""
				);
			} else {
				loggingEvent.system(
					context.cgiParser.getUserName(), 
					"Successful login from IP \"" + context.threadData.getConnection().getRemoteHost() + "\""
				);
			}
		} else {
			loggedIn = false;
			loggingEvent.systemError(
				"Unsuccessful login \"" + context.cgiParser.getUserName() + "\""
			);
		}
		if(logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(
				className, 
				"putData", // methodName, 
				"Authenticated: ("  + loggedIn + "), with (" + ud2 + ")" // message
			);
		}
	}
	/**
	 * Keeps the default results page for "/" and for any path that isLocalPath rejects; otherwise
	 * it adopts the request's path.
	 */
	private void captureRedirect() {
		String redir = context.cgiParser.getRedirectPath();
		if(
			(redir == "EMPTY") ||
			(context.cgiParser.getRedirectPath().equals("/"))
		)
		{
			return;
		}
		if(isLocalPath(redir) == false) {
			return;
		}
		this.redirectUrl = redir;
	}
	
	private static boolean isLocalPath(String path) {
		if((path == null) || (path.startsWith("/") == false) || path.startsWith("//")) {
			return(false);
		}
		for(int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if((c == '\\') || (c < 0x20) || (c == 0x7F)) {
				return(false);
			}
		}
		return(true);
	}
	
	/**
	 * Replaces the five HTML-special characters so the value can sit in element text or in a
	 * quoted attribute; for example, a"b becomes a&quot;b. A null value throws.
	 */
	private static String escapeHtml(String value) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return(sb.toString());
	}
	
	private static String escapeJs(String value) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if((c < 0x20) || (c == '\\') || (c == '\'') || (c == '"') || (c == '<') || (c == '>') || (c == '&') || (c == '/') || (c == 0x2028) || (c == 0x2029)) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for(int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return(sb.toString());
	}
	
	
	@Override
	public String getContent() {
		String content;
		if(loggedIn) {
			content = buildSuccess();
		} else {
			// When not logged in, a POST means the submitted credentials were rejected, so it gets
			// the invalid-password message; a GET gets the empty form.
			if(context.threadData.getRequest().isPost()) {
				content = this.buildInvalidPage();
			} else {
				content = buildLoginForm("");
			}
		}
		return(content);
	}
	
	
	
	public String buildSuccess() {
		// Runs first so the message link and the script both use the final redirectUrl.
		captureRedirect();
		page.set(context.getProductName(), context.getProductType());		
		page.builtBySet(getClass(), className, "buildSuccess");
		body.set(
			screens.getValue(TITLE_INDEX),
			"title1",
			WebMenuBuilder.toLinkPath("misc"),
			body.bgImage,
			""
		);
		addMasterScript();
		section.set(screens.getValue(INFO_SECTION_INDEX));

	

		// The same URL is HTML-escaped here for the link and JS-escaped separately for the script
		// below, because each context needs its own escaping.
		Object[] a = {
			escapeHtml(redirectUrl)
		};
		selector.configure(
			utilProperties.format(screens.getValue(SUCCESS_MESSAGE_INDEX), a)
		);
		section.add(
			"TOP",
			screens.getValue(STATUS_LABEL_INDEX),
			"TOP",
			selector.buildLabelHtml()
		);
		
		body.add(section.build());
		
		
		String s = ""
			+ "<SCRIPT TYPE=\"text/javascript\">" 
			+ "redirectToWithDelay ('" + escapeJs(redirectUrl) + "', 1000);" 
			+ "</SCRIPT>"
		;
		body.add(s);
		page.add(body.build(context));
		return(page.build()) ;
	}
	
	
	public String buildLoginForm(String msg) {
		StringBuffer s = new StringBuffer();
		s.append(buildHeader("buildLogin"));
		s.append(this.buildLoginFields());
		// A non-empty msg is shown through the error label; an empty one gets the fixed prompt
		// instead.
		if(msg.equals("") == false) {
			counter.configure(msg);
			s.append(counter.buildLabelHtml());
		} else { // add a little space...
			s.append("<SPAN CLASS=\"body1\" STYLE=\"color:#FFFFFF;\"><B>Please enter proper credentials.<BR>&nbsp;</B></SPAN>\n");
		}
		s.append(buildFooter());
		
		
		return(s.toString());
	}
	
	
	private StringBuffer buildHeader(String method) {
		StringBuffer s = new StringBuffer();
		if(headerTemplate1 != null) {
			// builtBySet records this class and method, which the template then receives as
			// arguments 2 and 3; argument 1 is fixed filler text.
			page.builtBySet(getClass(), className, method);
			Object[] a = {
				context.getServerVersion(),
				"not used",
				page.classNameGet(),
				page.methodNameGet()
			};
			s.append(utilProperties.format(headerTemplate1.toString(), a));
		}
		return(s);
	}
	private StringBuffer buildLoginFields() {
		StringBuffer s = new StringBuffer();
		if(headerTemplate2 != null) {
			// The raw request body is HTML-escaped before it goes into the form as argument 6;
			// argument 7 is always null.
			String content = context.threadData.getRequest().getContentString();
			Object[] a = {
				context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
				context.cgiParser.getLogin(),
				context.cgiParser.getPassword(),
				"pw",
				context.cgiParser.getSubmit(),
				context.cgiParser.getRedirectField(),
				(content == null) ? null : escapeHtml(content),
				null
			};
			s.append(utilProperties.format(headerTemplate2.toString(), a));
		}
		return(s);
	}
	private StringBuffer buildFooter() {
		StringBuffer s = new StringBuffer();
		if(headerTemplate3 != null) {
			Object[] a = {
				context.cgiParser.getParameterKey(BrowserCgiData.ROW_DONE)
			};
			s.append(utilProperties.format(headerTemplate3.toString(), a));
		}
		return(s);
	}
	
	/**
	 * These three builders differ only in which screen string becomes the form's error message.
	 */
	public String buildTimeoutPage() {
		return(buildLoginForm(screens.getValue(TIMEOUT_INDEX)));
	}
	public String buildInvalidPage() {
		return(buildLoginForm(screens.getValue(INVALID_PASSWORD_INDEX)));
	}
	public String buildNoPasswordPage() {
		return(buildLoginForm(screens.getValue(NO_PASSWORD_INDEX)));
	}
	
	@Override
	public boolean isEnabled() {
		return(true);
	}
}
