package unnamed;

import wc.cf.server.cfsCfgMaster;

/*
 * A generic master report builder. Children of this class reset their
 * values in resetReport and fill in the report.
 */
public class BrowserReportBuilder extends BrowserPage {

	private static final String builderName = "browserReportBuilderMaster";
	
	/* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |					MEMBER INTEGER/STRING VARIABLES						|
     |																		|
     \---------------------------------------------------------------------*/
	/**
	 * What the report title will be.
	 */
	public String reportTitle = "Policy Report";
	
	/**
	 * The contents of the report itself.
	 */
	public StringBuffer report = null;

    /* ------------------------------------------------------1./2./3./4...10/
     |								   									|
     |							PUBLIC FUNCTIONS							|
     |																		|
     \---------------------------------------------------------------------*/
	
	
	/**
	 * Used by children to reset values between page loads as necessary.
	 */
	public void resetReport(){
		
		// Base class has nothing to reset.
		return;
	}

	/**
	 * Builds the content via ReportStrings.  This is not the most efficient
	 * way to do it, but honestly, with small amounts of HTML this makes the
	 * code much more readable.
	 */
	@Override
	public String getContent(){

		final String label = "build";
		StringBuffer content = new StringBuffer();
		
		//reset the report
		resetReport();
		
		/*
		 * Build the report.
		 */
		content.append(
				ReportStrings.createHtmlDocument(
						false,
						super.context.config.licenseFeatures.getProductName(), 
						super.context.config.licenseFeatures.getProductVersion(),
						" - "+reportTitle,
						report.toString()));

		/*
		 * Return the completed page.
		 */
		return content.toString();
	}
	
	@Override
	public boolean isEnabled(){
		// The browser pages are offered only while the license does not disable the browser.
		return (!super.context.config.licenseFeatures.isBrowserDisabled());
	}

}
