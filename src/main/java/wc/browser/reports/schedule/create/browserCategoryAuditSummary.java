package wc.browser.reports.schedule.create;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.Category;
import unnamed.WebApplication;

import wc.browser.reports.browserReportsMaster;
import wc.utils.list.listhackInterface;

/**
 * <p>Title: browserCategoryAuditSummary </p>
 * <p>Description: This class builds the GUI for the "Category Audit Summary" report. </p>
 * @see wc.browser.reports.browserReportsMaster
 */

public class browserCategoryAuditSummary extends browserReportsMaster
{
    // Log name
    private static final String logTag = "browserCategoryAuditSummary";

    /**
     * Constructor. Creates this page/content object.
     */
    public browserCategoryAuditSummary()
    {
    }

    /**
     * Constructor. Creates this page/content object.
     * @param context The WebApplication context for this object.
     */
    public browserCategoryAuditSummary(WebApplication context)
    {
        super(context);
    }

    /**
     * Builds the content of this page and returns it as HTML.
     */
    @Override
    public String getContent()
    {
        String methodName = "build";

        // The summary has no anonymous or threshold section, unlike the visit reports.
        showTitledMessage(this.context.sessionCache.TITLE_KEY, this.context.sessionCache.CATEGORY_AUDIT_SUMMARY_TITLE);
        buildReportPage(-1);
        beginSettingsSection();        
        buildAliasSection();
        buildDeliverySection();
        buildReportTypeSection();
        buildIdTypeSection();
        buildLogfileSection();
        addLanguageSectionToForm();
        buildFrequencyForm(-1);
        buildRunSection();
        buildRunDefault();
        addRunSectionToForm();
        buildGaiSection();
        buildGaiSelected();
        addGaiSectionToForm();
       
        // Prepare default category selection(s) list.
        // Select the category "Pornography" by default
        if(this.context.threadData.getUserSession().getReportSettings().categoriesGet().isEmpty() == true)
        {
            // Pre-select one category: "Pornography" by default.
            this.context.threadData.getUserSession().getReportSettings().categoriesGet().add("Pornography");
        }
        
        // This must come after seeding so that the default appears selected.
        buildCategorySection();
        buildCategoryDefault();
        addCategorySectionToForm();
        
        finishPage();
        return this.page.build();
    }
    
    /**
     * The site selection method. It puts a selectable list of categories (i,e, a review listbox) into the section.
     * @param sites <code>HashSet</code> of default selections
     */
    public void buildSiteSelection(HashSet sites)
    {
    	// Convert HashSet to ArrayList
    	ArrayList sitesToBeAdded = new ArrayList();
    	// Copies the given set into a list, because the listbox takes its default selections as a
    	// list.
    	String siteUrl = null;
    	Iterator siteIterator = sites.iterator();
    	while(siteIterator.hasNext() == true)
    	{
    		siteUrl = (String)siteIterator.next(); 
    		sitesToBeAdded.add(siteUrl);   		 
    	}
    	 
        // Five rows are visible; any further categories scroll.
        int size = 5; // Show only 5 categories but make the list scrollable

        // Single-select, so only one category can be chosen in this listbox.
        boolean multiple = false;
        // The listbox takes its name from the value the CGI parser reports as selected.
        this.listbox.set(this.context.cgiParser.getSelectedValue(),size, multiple);
        // Prepare the categories list
        Set
            categories = listhackInterface.getInstance().getCategorySet();
        Set
            categoriesSortedSet = new TreeSet();
        // Sort the list of categories
        categoriesSortedSet.addAll(categories);
        Iterator
            categoryIt = categoriesSortedSet.iterator();
        Category
            category = null;
                    
        // From this list, create the listbox
        while(categoryIt.hasNext()== true)
        {
            category =(Category)categoryIt.next();
            
        	// Only categories that are both isVisit2 and isPositive2 are offered.
        	if(category.isVisit2() == true && category.isPositive2())
            {
        		// The category name serves as both the option value and its label.
        		this.listbox.add(category.getName(), category.getName());    		
            }
        }
        
        // Defaults are applied after the options are added, so they can match existing entries.
        listbox.defaultSelectionsSet(sitesToBeAdded);
        
        // Finally, put the listbox on the page
        section.add("TOP",browserReportsMaster.messages.getValue(31), "TOP", listbox.build());
    }
}
