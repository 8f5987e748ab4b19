/*
 * Shows the outcome of scheduling import data deletion: buildScheduleMessage turns the configured
 * daily delete time and the importing flag into a message label, and getContent places that
 * message, a close button and a break inside a form on the results page.
 */
package wc.browser.logfiles.dataManager.importData;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserImportDeleteScheduleSubmit extends BrowserPage
{
    private static final String className = "browserImportDeleteScheduleSubmit";
    
    /**
     * HTML of the schedule message, set by buildScheduleMessage and read by getContent within the
     * same call.
     */
    private String scheduleMessage = null;
        
    public browserImportDeleteScheduleSubmit()
    {
        super();
    }

    /**
     * @param context
     */
    public browserImportDeleteScheduleSubmit( final WebApplication context )
    {
        super.context = context;
        this.initializeComponents();
    }
    
    private void initializeComponents()
    {
		this.page = new wfwPage();
		this.form = new wfwForm();
		this.selector = new DataLabel();
		this.section = new wfwSection();		
		this.fieldGroup = new CloseButton();		
		this.view = new ErrorPopup();
    }
        
    private void buildScheduleMessage()
    {   
    	final int timeOfDay = super.context.config.getImportDataDeleteTime();
    	// A delete time of -1 or lower means no schedule; a time of 0 or more counts only while
    	// data importing is on, so a time of 3 with importing off still gives the manual-deletion
    	// message.
    	if (timeOfDay > -1 && super.context.config.isImportingData())
    	{
    		final String msg = "Your import data will be automatically deleted on a daily basis."; 
    		    		
    		this.selector.configure( msg );
    	}
    	else
    	{
    		this.selector.configure("No automatic deletion of import data will occur. You can still delete import " +
    		                            "data manually.");
    	}
    	
    	this.scheduleMessage = this.selector.buildLabelHtml();
    }
    
    /**
     * The message is rebuilt on every call, so it reflects the configuration at the moment the
     * page is shown.
     */
    @Override
    public String getContent()
    {
        final String method = "build";

        // Message to display with the results.
        this.buildScheduleMessage();        
        
        // basic page setup as normal
        this.page.set( super.context.getProductName(), super.context.getProductType() );
        this.page.builtBySet( this.getClass(), "browserImportDeleteScheduleSubmit", method );

        // Modify the page layout to fit our data.
        this.view.set("Logfiles - Data Manager - Import Data - Delete - Schedule Results ", 
                 "title1", "", wfwBody.bgImage, "");		
		this.addMasterScriptToPage();      
		
		//      Make the part that shows from the result
		this.form.set("Form1", wfwForm.actionNone, "POST", wfwForm.actionNone, "NONE");								
		this.section.set("Import Data Delete Schedule Result");
		this.section.add("TOP", "1%", this.section.spaceCharGet(), "TOP", "99%", this.scheduleMessage);		
		this.form.add(this.section.build());
		this.fieldGroup.set();
		this.form.add(this.fieldGroup.build());	 	
		this.form.add(this.form.breakGet());
		this.view.add(this.form.build());

		this.page.add(this.view.build());

		return page.build();
    }
        
    @Override
    public boolean isEnabled()
    {
        // Admin users only, and only when the license does not restrict admin features.
        if( super.context.threadData.getSession().getUser().isAdmin() == true &&
            super.context.config.licenseFeatures.isAdminRestricted() == false)
        {       
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean isVisible()
    {
            // Visible only when secondaries exist; unlike the preview page, the license array
            // restriction is not checked here.
            return array.getInstance().hasSecondaries() == true; 
    }
}
