/*
 * Serves a lookup page where a user enters a URL and sees which category the configured lists
 * place it in, with its default block/allow status, classification, source and categorization
 * type. initialize reads the submitted path, looks up the category through the list interface,
 * checks it against the startup Default policy and stores each result as a string field.
 * prepareFields turns those fields and the entry box into label HTML, and getContent lays them out
 * in a form. Before that, getContent redirects to an error page when memory is busy, the data
 * source reports an error, or the list data is changed, enabled or suspended. All label text comes
 * from a static message table shared by every instance.
 */
package wc.browser.advancedSettings.categorySetup;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.CategoryConstants;
import unnamed.DataLabel;
import unnamed.DataSourceRegistry;
import unnamed.OutOfMemoryNotifier;
import unnamed.PolicyRegistry;
import unnamed.PropertyTable;
import unnamed.SubmitButton;
import unnamed.Category;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserErrorRedirect;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextEntry;

public class browserCheckUrl extends BrowserPage
{
    private static final String className = "browserCheckUrl";
    /**
     * Page title, set by prepareFields from either the help menu keys or the normal menu keys.
     */
    private String title = null;
    /**
     * url through configuredLists hold the lookup results as display strings. The constructor sets
     * them to empty strings, except classification, which starts null; initialize then fills them
     * through the setters.
     */
    private String url = null;
    private String blockStatus = null;
    private String category = null;
    private String classification = null;
    private String categoryDescription = null;
    private String foundIn = null;
    private String categorizationType = null;
    private String configuredLists = null;
    /**
     * Row indexes into the messages table. MESSAGE_COUNT is the number of rows and is passed to
     * applyPosition when the table is first built.
     */
    private static final int TITLE_MSG               = 0;
    private static final int INFO_MSG                = 1;
    private static final int CHECK_TITLE_MSG         = 2;
    private static final int CONFIGURED_LIST_LABEL_MSG = 3;
    private static final int SEARCH_LABEL_MSG        = 4;
    private static final int URL_LABEL_MSG           = 5;
    private static final int BLOCK_ALLOW_LABEL_MSG   = 6;
    private static final int CATEGORY_LABEL_MSG      = 7;
    private static final int CLASSIFICATION_LABEL_MSG = 8;
    private static final int FOUND_IN_LABEL_MSG      = 9;
    private static final int TYPE_LABEL_MSG          = 10;
    private static final int MESSAGE_COUNT           =11; 
    /**
     * Label HTML built by prepareFields from the result fields. getContent places each string in
     * its row, so prepareFields must run first.
     */
    private String urlEntryHtml = null;
    private String urlHtml = null;
    private String blockStatusHtml = null;
    private String categoryHtml = null;
    private String categoryDescriptionHtml = null;
    private String classificationHtml = null;
    private String foundInHtml = null;
    private String categorizationTypeHtml = null;
    private String configuredListsHtml = null;
    /**
     * Shared by all instances: the first instance constructed builds and fills it, and later ones
     * reuse it unchanged.
     */
    public static PropertyTable messages = null;
    
    
    public browserCheckUrl()
    {
    }
    
    
    /**
     * Resets the per-request result fields, builds the shared message table only if no instance
     * has built it yet, then creates the widgets.
     */
    public browserCheckUrl(WebApplication context)
    {
        super.context = context;
        title           = "";
        url             = "";
        blockStatus     = "";
        category        = "";
        classification  = null;
        categoryDescription = "";
        foundIn         = "";
        categorizationType = "";
        configuredLists = "";
        
        if(messages == null)
        {
            messages = new PropertyTable();
            // Called with the table and the message count before defineMessages, which allocates
            // endPosition rows.
            applyPosition(messages, MESSAGE_COUNT, TITLE_MSG);
            
            defineMessages();
        }
        
        initWidgets();
    }
    
    
    /**
     * For each message row, sets the built-in default text and the property key under the
     * webServerBrowserScreens path. fillFromProperties runs last so that every key is already set
     * when values are loaded.
     */
    private void defineMessages()
    {
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.allocateRows(endPosition);

        messages.setDefault(TITLE_MSG,
                "Advanced Settings - Category Setup - Check URL");
        messages.setKey(TITLE_MSG,
                "advancedsettings.categorysetup.checkurl.title");

        messages.setDefault(INFO_MSG,
                "This feature can be used to check the category of any URL " +
                "in the product's configured list(s). " +
                "To do this, simply enter the URL below and hit the Submit button. " +
                "The category in the list where the URL was found will be returned. " +
                "As an example, enter \"http://www.superchicken.com\" then hit " +
                "the \"Submit\" button.");
        messages.setKey(INFO_MSG,
                "advancedsettings.categorysetup.checkurl.info.label");

        messages.setDefault(CHECK_TITLE_MSG,
                "Check URL");
        messages.setKey(CHECK_TITLE_MSG,
                "advancedsettings.categorysetup.checkurl.check.title");

        messages.setDefault(SEARCH_LABEL_MSG,
                "Enter URL");
        messages.setKey(SEARCH_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.search.label");

        messages.setDefault(URL_LABEL_MSG,
                "URL:");
        messages.setKey(URL_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.url.label");

        messages.setDefault(BLOCK_ALLOW_LABEL_MSG,
                "Default Block/Allow:");
        messages.setKey(BLOCK_ALLOW_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.blockorallow.label");

        messages.setDefault(CATEGORY_LABEL_MSG,
                "Category:");
        messages.setKey(CATEGORY_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.category.label");

        messages.setDefault(CLASSIFICATION_LABEL_MSG,
                "Classification:");
        messages.setKey(CLASSIFICATION_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.classification.label");

        messages.setDefault(FOUND_IN_LABEL_MSG,
                "URL found in:");
        messages.setKey(FOUND_IN_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.method.label");

        messages.setDefault(TYPE_LABEL_MSG,
                "Type of Categorization:");
        messages.setKey(TYPE_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.type.label");

        messages.setDefault(CONFIGURED_LIST_LABEL_MSG,
                "Configured List(s):");
        messages.setKey(CONFIGURED_LIST_LABEL_MSG,
                "advancedsettings.categorysetup.checkurl.check.catlist.label");

		messages.fillFromProperties();
    }
    
    
    /**
     * Assigns the widgets inherited from BrowserPage. prepareFields and getContent reuse selector
     * and hidden several times, reconfiguring them before each build.
     */
    private void initWidgets()
    {
        page           = new wfwPage();
        body           = new wfwBody();
        form           = new wfwForm();
        selector       = new DataLabel();
        section        = new wfwSection();
        textEntry      = new wfwTextEntry();
        elementBase    = new SubmitButton();
        hidden         = new wfwHidden();
    }


    /**
     * Runs the lookup for the path reported by cgiParser and stores each result as a display
     * string. When no category matches, the status is checked against category id 0 and every
     * other category field becomes the text ERROR. Any exception is logged and then rethrown to
     * the caller.
     */
    @Override
    public void initialize() throws Exception
    {
       try
       {
            String url = context.cgiParser.getPath();
            
            setUrl(url);

            Category currentCategory = listhackInterface.getInstance().getCategoryByName(url);

            // The status is checked against the startup policy fetched with the fixed arguments
            // Default and BLOCK, whatever the session's account.
            policyDataBlock defaultPolicy = (policyDataBlock)PolicyRegistry
                                    .getInstance()
                                    .getStartupPolicy("Default",
                                                      "BLOCK");

            if ( currentCategory != null)
            {
                // The toString of the policy's answer becomes the displayed status. getContent
                // hides that row when this text starts with ERROR.
                String blockStatus = defaultPolicy.isCategoryBlocked(currentCategory.getUid(), url).toString();
                setBlockStatus(blockStatus);
                setCategory(currentCategory.getName());
                setClassification(currentCategory.getDescription());
                setCategoryDescription(CategoryConstants.getClassificationName(currentCategory.getClassification()));
                setFoundIn(currentCategory.getSourceName());
            }
            else
            {
                setBlockStatus(defaultPolicy.isCategoryBlocked(0, url).toString());
                // These ERROR strings are what the page shows for a URL that no list contains.
                setCategory("ERROR");
                setClassification("ERROR");
                setCategoryDescription("ERROR");
                setFoundIn("ERROR");
            }
            
            // Categorization type and list descriptions are filled whether or not the URL was
            // found.
            setCategorizationType(context.config.getTypeOfCategoriesForReport());

            setConfiguredLists(listhackInterface.getInstance().getListDescriptions());
        }
        catch ( Exception eInput )
        {
           // perrReady is checked before each logging call; when logging is not ready, the
           // exception is only rethrown.
           if ( logging.getInstance().perrReady() )
              logging.getInstance().perr( className,
                     "putData", "ERROR:" + "Check URL" + "-" + "Submit" + "." );

           if ( logging.getInstance().perrReady() )
           {
              logging.getInstance().perrStackTrace( className,
                                                    "putData",
                                                    eInput );
           }
           // Rethrown after logging so the caller still sees the failure.
           throw eInput;
        }           
        return;
    }


    /**
     * Builds the title and every label HTML string from the fields initialize set. The one
     * selector widget is reconfigured and built once per field, so each assignment captures the
     * label for the value configured just before it.
     */
    private void prepareFields()
    {
	// Requests under /help take their title from the help menu keys. The same path is what lets
	// operators in, as isEnabled shows.
	if (context.threadData.getRequest().getPath().startsWith("/help"))
	{
	    setTitle(WebApplication.sessionCache.HELP_MENU_KEY_1 + " - " + WebApplication.sessionCache.HELP_MENU_KEY_2 + " - " + WebApplication.sessionCache.HELP_MENU_KEY_3);
	}
	else
	{
	    setTitle(WebApplication.sessionCache.MENU_KEY_1 + " - " + WebApplication.sessionCache.MENU_KEY_2 + " - " + WebApplication.sessionCache.MENU_KEY_3);
	}
        textEntry.set(context.cgiParser.getUrlParam(),
                        "40",
                        "form1",
                        "http://");
        urlEntryHtml = textEntry.build();
        
        // Shows at most the first 50 characters. An 80-character URL is cut to 50, a 12-character
        // one shows whole, and an empty one shows nothing.
        selector.configure(getUrl().substring(0, Math.min(50,getUrl().length())));
        urlHtml = selector.buildLabelHtml();

        selector.configure(getBlockStatus());
        blockStatusHtml = selector.buildLabelHtml();

        selector.configure(getCategory());
        categoryHtml = selector.buildLabelHtml();

        selector.configure(getClassification());
        categoryDescriptionHtml = selector.buildLabelHtml();

        selector.configure(getCategoryDescription());
        classificationHtml = selector.buildLabelHtml();

        selector.configure(getCategorizationType());
        categorizationTypeHtml = selector.buildLabelHtml();

        selector.configure(getFoundIn());
        foundInHtml = selector.buildLabelHtml();
        
        selector.configure(getConfiguredLists());
        configuredListsHtml = selector.buildLabelHtml();
    }
    

    /**
     * Returns either a redirect page or the lookup form, never both. The checks run in the order
     * memory, data source, then list state, and the first one that applies decides.
     */
    @Override
    public String getContent()
    {
        StringBuffer redirect = new StringBuffer();
        
        // Memory pressure is checked before anything touches the data source or the lists.
        if(OutOfMemoryNotifier.isBusy())
        {
            browserErrorRedirect redirector = new browserErrorRedirect(context);
            redirector.redirectToMemoryPage();
            redirect.append(redirector.getContent());
        }
        else if (DataSourceRegistry.getInstance().getDataSource().hasError())
        {
            browserErrorRedirect redirector = new browserErrorRedirect(context);
            redirector.redirectToSystemStatus();
            redirect.append(redirector.getContent());
        }
        else if (listhackInterface.getInstance().hasListData()
                && (listhackInterface.getInstance().isListChanged()
                    || listhackInterface.getInstance().isListEnabled()
                    || listhackInterface.getInstance().isListSuspended()))
        {
            // Reached only when list data exists and one of the three states is set. The chain
            // tests them in the same order as the outer condition, so a changed list wins over
            // enabled, and enabled wins over suspended.
            if(listhackInterface.getInstance().isListChanged()) 
            {
                browserErrorRedirect redirector = new browserErrorRedirect(context);
                redirector.redirectToSystemStatus();
                redirect.append(redirector.getContent());
            }
            else if (listhackInterface.getInstance().isListEnabled())
            {
                browserErrorRedirect redirector = new browserErrorRedirect(context);
                redirector.redirectToDownloadSettings();
                redirect.append(redirector.getContent());
            }
            else if (listhackInterface.getInstance().isListSuspended())
            {
                browserErrorRedirect redirector = new browserErrorRedirect(context);
                redirector.redirectToUrlList();
                redirect.append(redirector.getContent());
            }
            
        }
        else
        {
            // Must run here, before the section rows below read the HTML strings it builds.
            prepareFields();
            
            String METHOD = "build"; //$NON-NLS-1$
            page.set(context.getProductName(), context.getProductType());
            page.builtBySet(this.getClass(), className, METHOD);
            
            body.set(this.getTitle(),
                    "title1",
                    WebMenuBuilder.toLinkPath(WebApplication.sessionCache.MENU_KEY_1),
                    body.bgImage,
                    WebApplication.sessionCache.getMenuHtml(context.threadData.getSession().
                                                            getAccount().accountTypeGet()));
            
            addMasterScript();
            
            form.set("Form1",
                    form.actionNone,
                    "POST",
                    form.actionNone,
                    "NONE"); //$NON-NLS-1$
            // Adds one hidden input per menu level, each built from the matching row flag and menu
            // key.
            hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L1),
                                                        WebApplication.sessionCache.MENU_KEY_1);
            form.add(hidden.build());
            hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L2),
                                                        WebApplication.sessionCache.MENU_KEY_2);
            form.add(hidden.build());
            hidden.set(context.cgiParser.matchesAnyFlag(BrowserCgiData.ROW_L3),
                                                        WebApplication.sessionCache.MENU_KEY_3);
            form.add(hidden.build());
            
            body.add(body.breakGet());
            // The info text goes in the body above the form, outside the section.
            selector.configure(messages.getValue(INFO_MSG));
            body.add(selector.buildLabelHtml());

            body.add(body.breakGet());
            body.add(body.breakGet());
            
            section.set(messages.getValue(CHECK_TITLE_MSG));
        
            section.add(messages.getValue(SEARCH_LABEL_MSG),
                    urlEntryHtml);
            section.addSpacer();
            section.addSpacer();
            section.add(messages.getValue(URL_LABEL_MSG),
                    urlHtml);

            // Rows after this one always appear, including the ERROR values for an unmatched URL.
            if (context.config.licenseFeatures.isLegacyFeatureEnabled()
                    && !getBlockStatus().startsWith("ERROR"))
            {
                section.add(messages.getValue(BLOCK_ALLOW_LABEL_MSG), blockStatusHtml);
            }

            section.add(messages.getValue(CATEGORY_LABEL_MSG),
                    categoryHtml);
            section.add(messages.getValue(CLASSIFICATION_LABEL_MSG),
                    classificationHtml);
            // This row uses a fixed English label instead of an entry from the messages table.
            section.add("TOP","Category Description:","TOP",
                    categoryDescriptionHtml);
            section.add(messages.getValue(FOUND_IN_LABEL_MSG),
                    foundInHtml);
            section.add(messages.getValue(TYPE_LABEL_MSG),
                    categorizationTypeHtml);
            section.add(messages.getValue(CONFIGURED_LIST_LABEL_MSG),
                    configuredListsHtml);
            
            form.add(section.build());
            
            // The submit button gets the widget's own check-data onclick handler.
            elementBase.configure(true,
                    elementBase.onclickCheckdataGet());
            
            form.add(elementBase.build());
            body.add(form.build());
            
            page.add(body.build(context));
            // The built page goes into the same buffer a redirect would use, so a single return
            // serves both paths.
            redirect.append(page.build());
            
        }
        
        return redirect.toString();
    }
    
    
    /**
     * Plain accessors for the result fields. initialize writes them through the setters and
     * prepareFields reads them through the getters.
     */
    public String getTitle()
    {
        return title;
    }
    
    
    public String getUrl()
    {
        return url;
    }
    
    
    public String getBlockStatus()
    {
        return blockStatus;
    }
    
    
    public String getCategory()
    {
        return category;
    }
    
    
    public String getClassification()
    {
        return classification;
    }

    
    public String getCategoryDescription()
    {
        return categoryDescription;
    }
    
    
    public String getFoundIn()
    {
        return foundIn;
    }
    
    
    public String getCategorizationType()
    {
        return categorizationType;
    }
    
    
    public String getConfiguredLists()
    {
        return configuredLists;
    }
    
    
    public void setTitle(String t)
    {
        title = t;
    }
    
    
    public void setUrl(String u)
    {
        url = u;
    }
    
    
    public void setBlockStatus(String bs)
    {
        blockStatus = bs;
    }
    
    
    public void setCategory(String c)
    {
        category = c;
    }
    
    
    public void setClassification(String c)
    {
        classification = c;
    }
    
    
    public void setCategoryDescription(String d)
    {
        categoryDescription = d;
    }
    
    
    public void setFoundIn(String fi)
    {
        foundIn = fi;
    }
    
    
    public void setCategorizationType(String ct)
    {
        categorizationType = ct;
    }
    
    
    public void setConfiguredLists(String ls)
    {
        configuredLists = ls;
    }
    
    
    /**
     * Admins always get the page and operators only when the request path starts with /help. Every
     * other account is refused.
     */
    @Override
    public boolean isEnabled()
    {
        if(context.threadData.getSession().getAccount().isAdmin())
        {
           return true;
        }
        else if(context.threadData.getSession().getAccount().isOperator() &&
    	       context.threadData.getRequest().getPath().startsWith("/help"))
        {
    	  return true;
        }
        else
        {
          return false;
        }
    }

}
