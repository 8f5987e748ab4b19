/*
 * Lets an administrator set the classification of each category in the loaded lists, with one
 * pulldown per category. On submit, initialize compares each posted pulldown value with the
 * category's current classification, writes changed categories to their files, logs each change,
 * and saves the category names once at the end. getContent redirects to an error page on busy
 * memory, a data source error, or a changed, enabled or suspended list; otherwise buildPage
 * renders the pulldowns in sorted category order. Each pulldown's form field name is derived from
 * the category's index, so the values posted back are matched to the same category.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataSourceRegistry;
import unnamed.DateFormatter2;
import unnamed.LabelComponent;
import unnamed.OutOfMemoryNotifier;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.Category;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwSection;

public class browserClassification extends BrowserPage
{
    private static final String className = "browserClassification";
    private static final int TITLE_MSG          = 0;
    private static final int SETTINGS_TITLE_MSG = 1;
    private static final int CATEGORIES_LABEL_MSG = 2;
    private static final int CLASSIFICATION_LABEL_MSG = 3;
    private static final int MESSAGE_COUNT        = 4;
    /**
     * Parallel arrays indexed by sorted position, filled by buildPulldowns and read by buildPage.
     * A null entry in pulldownHtml means that category gets no row.
     */
    private String[]  categoryNames = new String[0];
    private String[]  pulldownHtml = new String[0];
    /**
     * Shared across instances. The first constructor builds it, and later ones only call
     * applyOffset.
     */
    public static PropertyTable messages = null;
    /**
     * Category count at construction; it stays -1 only with the no-argument constructor. It sizes
     * both arrays and bounds buildPage's loop.
     */
    private int categoryCount = -1;
    

    public browserClassification()
    {
    }
    
    
    /**
     * Counts the categories first, because that count is passed to applyPosition or applyOffset
     * and sizes the name and pulldown arrays.
     */
    public browserClassification(WebApplication context)
    {
        super.context = context;
        categoryCount = listhackInterface.getInstance().getCategorySet().size();

        if (messages == null)
        {
            messages = new PropertyTable();
            applyPosition(messages, MESSAGE_COUNT, categoryCount);

            defineMessages();
        }
        else
        {
            applyOffset(messages, MESSAGE_COUNT, categoryCount);
        }
        initWidgets();
        categoryNames = new String[categoryCount];
        pulldownHtml  = new String[categoryCount];
    }

    
    private void defineMessages()
    {
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.allocateRows(endPosition);

        messages.setDefault(TITLE_MSG,
                            "Advanced Settings - Category Setup - Classification" );
        messages.setKey(TITLE_MSG,
                        "advancedsettings.categorysetup.class.title" );
        
        messages.setDefault(SETTINGS_TITLE_MSG,
                            "Classification Settings" );
        messages.setKey(SETTINGS_TITLE_MSG,
                        "advancedsettings.categorysetup.class.settings.title" );
        
        messages.setDefault(CATEGORIES_LABEL_MSG,
                            "Categories:" );
        messages.setKey(CATEGORIES_LABEL_MSG,
                        "advancedsettings.categorysetup.class.settings.categories.label" );

        messages.setDefault(CLASSIFICATION_LABEL_MSG,
                            "Classification:" );
        messages.setKey(CLASSIFICATION_LABEL_MSG,
                        "advancedsettings.categorysetup.class.settings.classification.label" );

        // Sets loop markers on rows in pairs, from position up to startPosition, before
        // fillFromProperties runs.
        for(int index = position; index < startPosition; index += 2 )
        {
            messages.setLoopMarkers(index);
            messages.setLoopMarkers(index + 1);
        }
        
        messages.fillFromProperties();

    }
    
    
    private void initWidgets()
    {
        super.page            = new wfwPage();
        super.body            = new wfwBody();
        super.form            = new wfwForm();
        section               = new wfwSection();
        elementBase           = new SubmitButton();
        calendarRenderer      = new LabelComponent();
        hidden                = new wfwHidden();
        super.pulldown        = new wfwPulldown();
    }

    
    @Override
    public void initialize() throws Exception
    {
        Category cn = null;
        try
        {
            boolean dataChanged = false;
            
            // Walks the categories in set order. A category whose posted value equals EMPTY_VALUE
            // is skipped and keeps its classification.
            for (Iterator iter = listhackInterface.getInstance().getCategorySet().iterator(); iter.hasNext(); )
            {
                cn = (Category)iter.next();
                int index = listhackInterface.getInstance().getIndex(cn);
                String s = DateFormatter2.intToString("ERROR", index);
                String v = context.cgiParser.getParameter(s);
                if (v.equals(context.cgiParser.EMPTY_VALUE))
                {
                    continue;
                }
                // An unparsable value becomes 0 and is written as classification 0.
                int classification = DateFormatter2.parseInt(0, v);
                // Only a differing value triggers the write and the log, so resubmitting unchanged
                // pulldowns touches no files. Example: a category at 2 that is posted 2 is left
                // alone, while one posted 3 is set to 3 and its file is written.
                if(cn.getClassification() != classification)
                {
                    dataChanged = true;
                    // The classification is set in memory before writeCategoryFile. A failed write
                    // is logged as a system error, and the in-memory value keeps the change.
                    cn.setClassification(classification);
                    if(!listhackInterface.getInstance().writeCategoryFile(index))
                    {
                        loggingEvent.systemError(context.threadData.getSession().getAccount().usernameGet(),
                                 "error saving \"" + cn.getName() + "\" change classification to \"" +
                                 CategoryConstants.getClassificationName(cn.getClassification()) + "\"");
                    }
                    else
                    {
                        loggingEvent.system(context.threadData.getSession().getAccount().usernameGet(),
                                 "\"" + cn.getName() + "\" changed classification to \"" +
                                 CategoryConstants.getClassificationName(cn.getClassification()) + "\"");
                    }

                }
            }
            
            
            // Names are saved once after the loop, not once per category, and only when something
            // changed.
            if(dataChanged)
            {
                listhackInterface.getInstance().saveCategoryNames();
            }
        }
        catch ( Exception eInput )
        {
           if ( logging.getInstance().perrReady() )
              logging.getInstance().perr
                 ( className,
                   "putData",
                   "ERROR:Category Classification was not applied properly." );
           if ( logging.getInstance().perrReady() )
           {
              logging.getInstance().perrStackTrace
                    ( className,
                      "putData",
                      eInput );
           }
           // Rethrown after logging so the caller still sees the failure.
           throw eInput;
        }
        return;
    }
    
    
    /**
     * Builds one pulldown per category in the TreeSet's natural order, which requires Category to
     * be comparable. Each pulldown lists every classification setting, and the category's current
     * classification is preselected by name. The arrays were sized at construction, so this relies
     * on the set not having grown since.
     */
    private void buildPulldowns()
    {
        String METHOD = "getData";

        int index = 0;
        Set categories = listhackInterface.getInstance().getCategorySet();
        Set sortedCategories = new TreeSet();
        sortedCategories.addAll(categories);
        
        for(Iterator iter = sortedCategories.iterator(); iter.hasNext(); )
        {
            Category cn = (Category)iter.next();
            int cIndex = listhackInterface.getInstance().getIndex(cn);
            // unique identifier: use category index
            String id = DateFormatter2.intToString("ERROR", cIndex);
            // index advances in sorted order, separate from cIndex; categoryNames and pulldownHtml
            // share it.
            categoryNames[index] = cn.getName();
            pulldown.set(id, "form1");
            int settingCount = CategoryConstants.getMemorySettingCount();
            for(int i = 0; i < settingCount; i++)
            {
                // Each option's value is i converted by DateFormatter2.intToString, which
                // initialize reads back with parseInt. Example: with three settings, the options
                // are for 0, 1 and 2.
                pulldown.add(DateFormatter2.intToString("0", i),
                                        CategoryConstants.getClassificationName(i));
            }

            pulldown.defaultSelectionSet(CategoryConstants.getClassificationName(cn.getClassification()));
            // Categories that fail isAuditable2 get a null entry, so buildPage shows no row for
            // them.
            if(cn.isAuditable2())
            {
                pulldownHtml[index++] = pulldown.build(context.getState());
            }
            else
            {
                pulldownHtml[index++] = null;
            }
        }
    }
    
    
    /**
     * Checks run in the order memory, data source, then list state. With no list data, or list
     * data in none of the three states, the page is built.
     */
    @Override
    public String getContent()
    {
        String redirect = null;
        
        if (OutOfMemoryNotifier.isBusy())
        {
            browserErrorRedirect redirector = new browserErrorRedirect(context);
            redirector.redirectToMemoryPage();
            redirect = redirector.getContent();
        }
        else if (DataSourceRegistry.getInstance().getDataSource().hasError())
        {
            browserErrorRedirect redirector = new browserErrorRedirect(context);
            redirector.redirectToSystemStatus();
            redirect = redirector.getContent();
        }
        else
        {
            if (listhackInterface.getInstance().hasListData())
            {
                if (listhackInterface.getInstance().isListChanged())
                {
                    browserErrorRedirect redirector = new browserErrorRedirect(context);
                    redirector.redirectToSystemStatus();
                    redirect = redirector.getContent();
                }
                else if (listhackInterface.getInstance() .isListEnabled())
                {
                    browserErrorRedirect redirector = new browserErrorRedirect(context);
                    redirector.redirectToDownloadSettings();
                    redirect = redirector.getContent();
                }
                else if (listhackInterface.getInstance().isListSuspended())
                {
                    browserErrorRedirect redirector = new browserErrorRedirect(context);
                    redirector.redirectToUrlList();
                    redirect = redirector.getContent();
                }
                else
                {
                    redirect = buildPage();
                }
            }
            else
            {
                redirect = buildPage();
            }
        }
        return redirect;
    }
    

    /**
     * Rebuilds the pulldowns on every call, reading each category's classification at call time,
     * so values changed by initialize show up.
     */
    public String buildPage()
    {
        String METHOD = "buildDefault"; 
        
        buildPulldowns();

		page.set(context.getProductName(), context.getProductType());
        page.builtBySet(this.getClass(), className, METHOD);
        
        body.set(messages.getValue(TITLE_MSG),
                 "title1",
                 WebMenuBuilder.toLinkPath(WebApplication.sessionCache.MENU_KEY_1),
                 body.bgImage,
                 WebApplication.sessionCache.getMenuHtml(context.threadData.getSession().
                                                         getAccount().accountTypeGet()));
        
        addMasterScript(); 

        form.set("Form1", 
                 form.actionNone, "POST", 
                 form.actionNone, "NONE");         
        hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L1), 
                   WebApplication.sessionCache.MENU_KEY_1);
        form.add(hidden.build());
        hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L2), 
                   WebApplication.sessionCache.MENU_KEY_2);
        form.add(hidden.build());
        hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L3), 
                   WebApplication.sessionCache.MENU_KEY_4);
        form.add(hidden.build());

        section.set(messages.getValue(SETTINGS_TITLE_MSG));

        // The header row pairs the Categories label with a bold Classification label rendered by
        // calendarRenderer.
        calendarRenderer.configure(messages.getValue(CLASSIFICATION_LABEL_MSG),
                "form1",
                wfwComponent.BOLD,
                wfwComponent.NO_ITALICS,
                wfwComponent.NO_UNDERLINE);

        section.add(messages.getValue(CATEGORIES_LABEL_MSG),
                    calendarRenderer.buildLabelHtml());

        // Loops up to the count taken at construction, leaving out rows whose pulldown is null.
        for(int index = 0; index < categoryCount; index++)
        {
            if(pulldownHtml[index] != null)
            {
                section.add(categoryNames[index],
                            pulldownHtml[index]);
            }
        }
        form.add(section.build());

        elementBase.configure(true, elementBase.onclickCheckdataGet());
        
        form.add(elementBase.build(context.getState()));
        
        form.add(form.breakGet());
        form.add(form.breakGet());

        body.add(form.build());

        page.add(body.build(context));
        
        return page.build();
    }


    /**
     * Only admins get the page, and only while the license feature flag is on.
     */
    @Override
    public boolean isEnabled()
    {
        if(context.threadData.getSession().getAccount().isAdmin() &&
           WebApplication.config.licenseFeatures.isFeatureEnabled())
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Visibility depends only on array's hasSecondaries, not on the account.
     */
    @Override
    public boolean isVisible()
    {    	
        return array.getInstance().hasSecondaries();
    }
}
