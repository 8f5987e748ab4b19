/*
 * Builds the Advanced Settings Filter Settings menu page as HTML: a list of links to the filter
 * sub-pages, each with a short description. The parameterized constructor stores the session
 * context and fills a static PropertyTable of label and description texts on the first such
 * construction, then gives the instance its own page, body, link, section and selector components.
 * getContent first calls loadLinks, which turns table texts and session-cache path constants into
 * link and description HTML, with some entries built only when a license feature flag is on. It
 * then adds those fields to one section and wraps it in the body and page. isEnabled allows the
 * page only for administrators when the content filter feature is licensed.
 */
package wc.browser.advancedSettings.filterSettings;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Filter Settings menu page. This page gives the administrator links to configurable options for the web filter
 * and the content filter (If feature is enabled).
 */
public class browserIndex extends BrowserPage
{

    /** Tag for all log messages. */
    private static final String logTag = "browserIndex";

    /** Property Texts */
    private static final int titleIndex                         = 0;
    /**
     * Row indexes into propertyTable. From 2 to 13 each setting takes two rows: an even label row
     * for the link text and the next odd data row for its description. Index 14 is a section
     * title, which shifts the pair after it to 15 and 16.
     */
    private static final int linksTitleIndex                    = 1;
    private static final int blockCategoriesLabelIndex          = 2;
    private static final int blockCategoriesDataIndex           = 3;
    private static final int blockingMessageLabelIndex          = 4;
    private static final int blockingMessageDataIndex           = 5;
    private static final int blockExtensionsLabelIndex          = 6;
    private static final int blockExtensionsDataIndex           = 7;
    private static final int blockContentLabelIndex             = 8;
    private static final int blockContentDataIndex              = 9;
    private static final int blockProtocolLabelIndex            = 10;
    private static final int blockProtocolDataIndex             = 11;
    private static final int webFilterLabelIndex                = 12;
    private static final int webFilterDataIndex                 = 13;
    private static final int otheTitleIndex                     = 14;
    private static final int instantMessageLabelIndex           = 15;
    private static final int instantMessageDataIndex            = 16;
    
    /**
     * Must stay one more than the highest index (16 + 1 = 17), because it is passed to
     * applyPosition before the rows are allocated; adding a row means raising it.
     */
    private static final int rowCount                           = 17;//0-16
    
    
    /** Link to Block Web Categories. */
    private String blockCategoriesLink = null;
    /** Text for the link to Block Web Categories. */
    private String blockCategoriesText = null;

    /** Link to Blocking Message. */
    private String blockingMessageLink = null;
    /** Text for the link to blocking message. */
    private String blockingMessageText = null;

    /** Link to Block Content. */
    private String blockContentLink = null;
    /** Text for the link to Block Content. */
    private String blockContentText = null;

    /** Link to Block Protocols. */
    private String blockProtocolLink = null;
    /** Text for the link to Block Protocols. */
    private String blockProtocolText = null;

    /** Link to block Extensions. */
    private String blockExtensionsLink = null;
    /** Text for the link to block extensions. */
    private String blockExtensionsText = null;

    /** Link to WebFilter. */
    private String webFilterLink = null;
    /** Text for the link to WebFilter. */
    private String webFilterText = null;

    /** Link to Safe Search. */
    private String safeSearchLink = null;
    /** Text for the link to Safe Search. */
    private String safeSearchText = null;
    
    /** Property Texts */
    public static PropertyTable propertyTable = null;
    

    /**
     * Default Constructor. Allows object instantiation.
     */
    public browserIndex()
    {
    }

    /** Parameterized Constructor.
     * @param context - The BrowserThread object for the current session.
     * @see BrowserThread
     */
    public browserIndex(final WebApplication context)
    {
        // Stored first because getContent and isEnabled read the session, user and product data
        // through context.
        super.context = context;
        
        //INIT PROPERTY TEXTS
        if( propertyTable == null ){
        
            // The table is static, so every instance shares it. It is filled only while it is
            // still null, so default texts changed later take effect only when the table is
            // rebuilt.
            propertyTable = new PropertyTable();
            
            //assign row positions
            applyPosition(propertyTable, rowCount, 0);
            
            //build property table
            buildPropertyTable();
        }
        
        
        // Runs for every instance, outside the null check, so each page gets its own components
        // even though the texts are shared.
        initComponents();
    }
    
    /** Property table */
    private void buildPropertyTable(){
        
        // Names the property set that fillFromProperties reads the keys from, shared with the
        // other browser screens.
        propertyTable.setPropertiesPath("webServerBrowserScreens");
        // endPosition is inherited state that the earlier applyPosition call derives from
        // rowCount. Rows must be allocated before any setDefault or setKey call writes to them.
        propertyTable.allocateRows(endPosition);
        
        // Each row gets a default text and a property key. The data rows default to an ERROR text
        // that names their own key, so a description with no value shows which key to look up.
        propertyTable.setDefault(titleIndex                     , "Advanced Settings - Filter Settings"                     );
        propertyTable.setKey(titleIndex                         , "advancedsettings.filtersettings.title"                   );
        propertyTable.setDefault(linksTitleIndex                , "Web Filter Settings Links"                               );
        propertyTable.setKey(linksTitleIndex                    , "advancedsettings.filtersettings.links.title"             );
        propertyTable.setDefault(blockCategoriesLabelIndex      , "Block Web Categories"                                    );
        propertyTable.setKey(blockCategoriesLabelIndex          , "advancedsettings.filtersettings.links.blockcategories.label"  );
        propertyTable.setDefault(blockCategoriesDataIndex       , "ERROR: advancedsettings.filtersettings.links.blockcategories.data"  );
        propertyTable.setKey(blockCategoriesDataIndex           , "advancedsettings.filtersettings.links.blockcategories.data");
        propertyTable.setDefault(blockingMessageLabelIndex      , "Web Blocking Message"                                    );
        propertyTable.setKey(blockingMessageLabelIndex          , "advancedsettings.filtersettings.links.blockingmsg.label"      );
        propertyTable.setDefault(blockingMessageDataIndex       , "ERROR: advancedsettings.filtersettings.links.blockingmsg.data"      );
        propertyTable.setKey(blockingMessageDataIndex           , "advancedsettings.filtersettings.links.blockingmsg.data"      );
        propertyTable.setDefault(blockExtensionsLabelIndex      , "Block Web Extensions"                                    );
        propertyTable.setKey(blockExtensionsLabelIndex          , "advancedsettings.filtersettings.links.blockextensions.label" );
        propertyTable.setDefault(blockExtensionsDataIndex       , "ERROR: advancedsettings.filtersettings.links.blockextensions.data"         );
        propertyTable.setKey(blockExtensionsDataIndex           , "advancedsettings.filtersettings.links.blockextensions.data"  );
        propertyTable.setDefault(blockContentLabelIndex         , "Block Web Content"                                       );
        propertyTable.setKey(blockContentLabelIndex             , "advancedsettings.filtersettings.links.blockcontent.label"     );
        propertyTable.setDefault(blockContentDataIndex          , "ERROR: advancedsettings.filtersettings.links.blockcontent.data"         );
        propertyTable.setKey(blockContentDataIndex              , "advancedsettings.filtersettings.links.blockcontent.data"     );
        propertyTable.setDefault(blockProtocolLabelIndex        , "Block Protocols"                                         );
        propertyTable.setKey(blockProtocolLabelIndex            , "advancedsettings.filtersettings.links.blockprotocol.label"    );
        propertyTable.setDefault(blockProtocolDataIndex         , "ERROR: advancedsettings.filtersettings.links.blockprotocol.data"         );
        propertyTable.setKey(blockProtocolDataIndex             , "advancedsettings.filtersettings.links.blockprotocol.data"   );
        propertyTable.setDefault(webFilterLabelIndex            , "Enable/Disabe Web Filter"                                );
        propertyTable.setKey(webFilterLabelIndex                , "advancedsettings.filtersettings.links.webfilter.label"        );
        propertyTable.setDefault(webFilterDataIndex             , "ERROR: advancedsettings.filtersettings.links.webfilter.data"         );
        propertyTable.setKey(webFilterDataIndex                 , "advancedsettings.filtersettings.links.webfilter.data"        );
        propertyTable.setDefault(otheTitleIndex                 , "Other Filter Settings Links"                             );
        propertyTable.setKey(otheTitleIndex                     , "advancedsettings.filtersettings.other.title"          );
        propertyTable.setDefault(instantMessageLabelIndex       , "Block Instant Messaging"                                 );
        propertyTable.setKey(instantMessageLabelIndex           , "advancedsettings.filtersettings.other.instantmessage.label"      );
        propertyTable.setDefault(instantMessageDataIndex        , "ERROR: advancedsettings.filtersettings.other.instantmessage.data"         );
        propertyTable.setKey(instantMessageDataIndex            , "advancedsettings.filtersettings.other.instantmessage.data"        );
        
        // Runs last so that every key is already set when the table is filled from the properties.
        propertyTable.fillFromProperties();
    }

    /** Initialize all components.
     */
    private void initComponents()
    {
        // These inherited fields are replaced with new objects, so no component state carries over
        // from another page object.
        super.page    = new wfwPage();
        super.body    = new wfwBody();
        super.link    = new wfwLink();
        super.section = new wfwSection();
        super.selector = new DataLabel();
    }

    /** Load the links that will allow the administrator to configure these settings.
     */
    private void loadLinks()
    {
        final String methodName = "getData";

        // blockCategories link is always enabled
        super.link.set( propertyTable.getValue(blockCategoriesLabelIndex), 
                        WebMenuBuilder.toLinkPath( "/" +
                        WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                        WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                        WebApplication.sessionCache.BLOCK_CATEGORIES_PATH + "/" +
                        "index.html"));
        // build turns the current link state into a string right away, because the same link
        // object is set again for each later entry.
        blockCategoriesLink = super.link.build();
        // The shared selector turns the description text into label HTML. It is configured again
        // before each buildLabelHtml call, so each entry's text is read before the next configure.
        super.selector.configure(propertyTable.getValue(blockCategoriesDataIndex));
        blockCategoriesText = super.selector.buildLabelHtml();


        // When the content filter is not licensed, blockContentLink and blockContentText keep
        // their initial null values.
        if ( WebApplication.config.licenseFeatures.isContentFilterEnabled() )
        {
            // block content link is only enabled if content filter plugin is installed
            super.link.set( propertyTable.getValue(blockContentLabelIndex), 
                            WebMenuBuilder.toLinkPath( "/" +
                            WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.BLOCK_CONTENT_PATH + "/" +
                            "index.html"));
            // Same set, build, configure, buildLabelHtml order as the categories entry, since link
            // and selector are reused.
            blockContentLink = super.link.build();
            super.selector.configure(propertyTable.getValue(blockContentDataIndex));
            blockContentText = super.selector.buildLabelHtml();
        }

        // Built only when the web filter is licensed; getContent checks the same flag before
        // adding this pair to the section.
        if ( WebApplication.config.licenseFeatures.isWebFilterEnabled() )
        {
            // block protocol link requires web filter
            super.link.set( propertyTable.getValue(blockProtocolLabelIndex), 
                            WebMenuBuilder.toLinkPath( "/" +
                            WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.BLOCK_PROTOCOL_PATH + "/" +
                            "index.html"));
            // The protocol entry uses BLOCK_PROTOCOL_PATH as its third path segment under the
            // advanced and filter settings paths.
            blockProtocolLink = super.link.build();
            super.selector.configure(propertyTable.getValue(blockProtocolDataIndex));
            blockProtocolText = super.selector.buildLabelHtml();
        }

        // Same content filter flag as the block content entry, so these two links are present or
        // absent together.
        if ( WebApplication.config.licenseFeatures.isContentFilterEnabled() )
        {
            // safe search link is only enabled if content filter plugin is installed
            super.link.set("Safe Search", 
                            WebMenuBuilder.toLinkPath( "/" +
                            WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                            "Safe Search" + "/" +
                            "index.html"));
            // The link text and the third path segment here are the literal "Safe Search", not a
            // property table row or a session-cache path constant.
            safeSearchLink = super.link.build();
            // A literal description string, so it is not taken from the properties like the other
            // descriptions.
            super.selector.configure("Configure Safe Search for Search Engines.");
            safeSearchText = super.selector.buildLabelHtml();
        }

        // blockingMessage link is always enabled
        super.link.set( propertyTable.getValue(blockingMessageLabelIndex), 
                        WebMenuBuilder.toLinkPath( "/" +
                        WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                        WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                        WebApplication.sessionCache.BLOCKING_MESSAGE_PATH + "/" +
                        "index.html"));
        // Built with no feature check, so it always has a value when getContent adds it.
        blockingMessageLink = super.link.build();
        super.selector.configure(propertyTable.getValue(blockingMessageDataIndex));
        blockingMessageText = super.selector.buildLabelHtml();

        // Built only under the web filter flag, in the same way as the protocol link.
        if ( WebApplication.config.licenseFeatures.isWebFilterEnabled() )
        {
            // webFilter link is only enabled if web filter plugin is installed
            super.link.set( propertyTable.getValue(webFilterLabelIndex), 
                            WebMenuBuilder.toLinkPath( "/" +
                            WebApplication.sessionCache.ADVANCED_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.FILTER_SETTINGS_PATH + "/" +
                            WebApplication.sessionCache.WEB_FILTER_PATH + "/" +
                            "index.html"));
            // Only webFilterLink and webFilterText are assigned here; getContent does not read
            // these two fields.
            webFilterLink = super.link.build();
            super.selector.configure(propertyTable.getValue(webFilterDataIndex));
            webFilterText = super.selector.buildLabelHtml();
        }
    }

    /** Build the page.
     * @return - The generated HTML page.
     */
    @Override
    public String getContent()
    {
        // Passed with logTag and the class to builtBySet, to record which code built the page.
        final String methodName = "build";

        // build the links
        loadLinks();


        // initialize the web page
        super.page.set( super.context.getProductName(), super.context.getProductType() );
        // Runs after page.set has set the product name and type on the same page object.
        super.page.builtBySet(this.getClass(), logTag, methodName);

        //build body
        super.body.set( propertyTable.getValue(titleIndex), 
                        "title1", 
                        WebMenuBuilder.toLinkPath( WebApplication.sessionCache.ADVANCED_SETTINGS_PATH ), 
                        super.body.bgImage, 
                        WebApplication.sessionCache.getAccountBackground( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        
        //add master script
        addMasterScript();

        // Build the links section
        super.section.set( propertyTable.getValue(linksTitleIndex) );

        // Checks the same flag that loadLinks used to build the protocol pair, so the pair is
        // added only when it was built.
        if ( WebApplication.config.licenseFeatures.isWebFilterEnabled() )
        {
            // block protocol link
            super.section.add( blockProtocolLink, blockProtocolText );
        }

        // block categories link
        super.section.add( blockCategoriesLink, blockCategoriesText );

        // block content link
        super.section.add( blockContentLink, blockContentText );

        // safe search link
        if ( safeSearchLink != null )
        {
            // safeSearchLink stays null unless loadLinks built it under the content filter flag,
            // so this check follows that flag.
            super.section.add( safeSearchLink, safeSearchText );
        }

        // blocking message link
        super.section.add( blockingMessageLink, blockingMessageText );


        // add the section to the body
        super.body.add( super.section.build() );

        // add the elements to the page
        super.page.add( super.body.build(super.context) );

        // The section lists protocol, categories, content, safe search, then blocking message.
        // This differs from the build order in loadLinks, so the page order is set only by the add
        // calls.
        return ( super.page.build() );
    }

    /** Return true if the user is an administrator and the content filter is enabled.
     * @return - True if the user is an administrator and the content filter is enabled, false otherwise.
     */
    @Override
    public boolean isEnabled()
    {
        // Starts false so that any failed condition leaves the page disabled.
        boolean enabled = false;
        
        // Both conditions must hold: an administrator on a device without the content filter
        // license gets false, as does a non-administrator with it.
        if ( ( super.context.threadData.getSession().getUser().isAdmin() ) &&
             ( WebApplication.config.licenseFeatures.isContentFilterEnabled() ) )
        {
            enabled = true;
        }
        // A single return, so the result is whatever the one condition set.
        return enabled;
    }
}
