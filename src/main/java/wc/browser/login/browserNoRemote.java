/*
 * Renders the page that tells a user the application server can be reached only locally.
 * getContent chooses the layout by request path. Paths under /help/ get a menu body titled with
 * the upgrade label and no message. All other paths get a popup with the title and the unavailable
 * message. Both layouts then add a section showing the upgrade text with the product name filled
 * in. Screen strings are loaded once into a static table on the first construction with a context.
 */
package wc.browser.login;

import unnamed.PropertyTable;
import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Page shown when remote access to the application server is unavailable.
 **/
public class browserNoRemote extends BrowserPage {
	private static final String className = "browserNoRemote";
	
	private static final int TITLE_INDEX = 0;
	private static final int MESSAGE_INDEX = 1;
	
	private static final int UPGRADE_LABEL_INDEX = 2;
	private static final int UPGRADE_DATA_INDEX = 3;
	/**
	 * Number of screen strings, covering indexes 0 through 3.
	 */
	private static final int SCREEN_COUNT = 4;
	
	public static PropertyTable screens = null;

	public browserNoRemote() {
	}
	
	public browserNoRemote(WebApplication context) {
		this.context = context;
		// screens being null is the only guard, so later instances reuse the table built by the
		// first one.
		if(screens == null) {
			screens = new PropertyTable();
			this.applyPosition(
				screens,
				SCREEN_COUNT,
				TITLE_INDEX
			);
			initScreens();			
		}
		this.initComponents();
	}
	
	private void initScreens() {
		screens.setPropertiesPath("webServerBrowserScreens");
		screens.allocateRows(endPosition);
		
		screens.setDefault(
			TITLE_INDEX,
			"Login Results"
		);
		screens.setKey(
			TITLE_INDEX,
			"login.noremote.title"
		);	
		
		
		screens.setDefault(
			MESSAGE_INDEX,
			"Remote Access Unavailable"
		);
		screens.setKey(
			MESSAGE_INDEX,
			"login.noremote.message"
		);	
		
		

		screens.setDefault(
			UPGRADE_LABEL_INDEX,
			"Upgrade Information"
		);
		screens.setKey(
			UPGRADE_LABEL_INDEX,
			"login.noremote.upgradeinfo.label"
		);			
		
		
		
		// {0} is filled with the product name in buildPage.
		screens.setDefault(
			UPGRADE_DATA_INDEX,
			"Sorry, but access to the \"{0}\" Application Server is only available locally with ip address \"127.0.0.1\"."
		);
		screens.setKey(
			UPGRADE_DATA_INDEX,
			"login.noremote.upgradeinfo.data"
		);	
		
		
		
		
		screens.fillFromProperties();
	}
	
	private void initComponents() {
		page = new wfwPage();		
		body = new wfwBody();
		view = new ErrorPopup();
		selector = new DataLabel();
		section = new wfwSection();		
		counter = new ErrorMessageLabel();
	}
	
	
	@Override
	public String getContent() {
		
		// Passing an empty message is what makes buildPage choose the menu layout for help paths.
		if(context.threadData.getRequest().getPath().startsWith("/help/")) {			
			return(
				buildPage(
					screens.getValue(UPGRADE_LABEL_INDEX),
					""				
				)
			);	
		} else {
			return(
				buildPage(
					screens.getValue(TITLE_INDEX),
					screens.getValue(MESSAGE_INDEX)
				)
			);
		}		
	}
	
	
	public String buildPage(String title, String message) {
		String methodName = "build";
		
		page.set(context.getProductName(), context.getProductType());		
		page.builtBySet(getClass(), className, methodName);		
		
		// An empty message selects the body-with-menu layout; a non-empty one selects the popup
		// view with no menu. The same test near the end decides where the section goes, so the two
		// tests must stay in step.
		if(message.equals("") == false) {
			view.set(
				title,
				"title1", 
				"misc",
				wfwBody.bgImage,
				""
			);			
			addMasterScriptToPage();
			// The message is formatted as well, so message text read from properties may also use
			// {0} for the product name.
			Object[] a = {
				context.getProductName()
			};
			counter.configure(utilProperties.format(message, a));
			view.add(counter.buildLabelHtml());
		} else {			
			body.set(
				title,
				"title1", 
				WebMenuBuilder.toLinkPath(
					WebMenuBuilder.DEFAULT_MENU
				), 
				wfwBody.bgImage, 
				context.sessionCache.buildMenu(context.threadData.getSession().getUser().accountTypeGet())
			);			
			addMasterScript();
		}
		
		
		section.set(
			screens.getValue(UPGRADE_LABEL_INDEX)
		);
		// For a product named P, {0} yields: access to the "P" Application Server is only
		// available locally.
		Object[] productArgs = {
			context.getProductName()
		};
		selector.configure(
			utilProperties.format(
				screens.getValue(
					UPGRADE_DATA_INDEX
				),
				productArgs
			)
		);
		section.add(
			"TOP",
			"1",
			"",
			"TOP",
			"99",
			selector.buildLabelHtml()
		);
		
	
		
		if(message.equals("") == false) {
			view.add(section.build());
			page.add(view.build());
		} else {
			body.add(section.build());
			page.add(body.build(context));
		}
		return(page.build());
	}
	
	@Override
	public boolean isEnabled() {
		return(true);
	}
}
