/*
 * Builds the HTML page that reports data import as unavailable. getContent fills the page header,
 * opens a popup view titled for the disabled import screen, loads a help fragment into a label
 * inside a section, then appends two breaks and a close-button group before returning the finished
 * page. The components getContent uses are created by createComponents, which only the context
 * constructor calls. The static screens table is created once and shared by every instance.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.PropertyTable;
import unnamed.HelpPageLoader;
import unnamed.BrowserPage;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserNoImportData extends BrowserPage {
	private static final String className = "browserNoImportData";
	public static PropertyTable screens = null;

	public browserNoImportData() {
	}

	public browserNoImportData(WebApplication context) {
		this.context = context;
		// The table is static, so only the first construction with a context creates it and later
		// instances reuse it.
		if(screens == null) {
			screens = new PropertyTable();
		}
		createComponents();
	}
	
	private void initComponents() {
		String name = "initComponents";
		
	}
	
	private void createComponents() {
		page = new wfwPage();
		view = new ErrorPopup();
		section = new wfwSection();
		selector = new DataLabel();
		fieldGroup = new CloseButton();
	}
	

	
	
	
	private void resetState() {
		
	}

	@Override
	public String getContent() {
		String methodName = "build";
		
		resetState();
		
		page.set(context.getProductName(), context.getProductType());		
		page.builtBySet(getClass(), className, methodName);
		
		
		view.initPage(
			"Logfiles - Data Manager - Import Data - Disabled",
			"title1",
			wfwBody.bgImage
		);
		addMasterScriptToPage();
		
		

		section.set("Import Your LogFiles");
		byte[] selectorData = HelpPageLoader.getInstance().getPageBytes(
			"/help/logfiles/datamanager/importdata/disabled.html"
		);
		// A null result from the help loader leaves the label unconfigured, but the section row
		// below is still added with whatever the label builds.
		if(selectorData != null) {
			// new String(byte[]) decodes the fragment with the platform default charset.
			selector.configure(new String(selectorData));
		}
		// Each half of the row is a top-aligned cell: the selector's spacer first, then the
		// label's HTML.
		section.add(
			"TOP",
			"1",
			this.selector.spaceCharGet(),
			"TOP",
			"99",
			selector.buildLabelHtml()
		);
		view.add(section.build());
		view.add(view.breakGet());
		view.add(view.breakGet());

		
		// Field group...
		fieldGroup.set();
		
		view.add(fieldGroup.build());
		
		
		page.add(view.build());
		
		return(page.build());
	}
	
	/** 
	 * Returns true when importing is disabled. Only admins get this page,
	 * and only when the import feature is not licensed.
	 **/
	@Override
	public boolean isEnabled() {
		if(context.threadData.getSession().getUser().isAdmin()) {
			if(WebApplication.config.licenseFeatures.isImportLicensed() == false) {
				return(true);			
			}
		}
		return(false);
	}
}
