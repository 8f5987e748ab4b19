/*
 * Builds the Category Setup index page: a titled section of links to the category setup sub-pages,
 * each followed by a short description. A constructor fills the shared static string table on
 * first use, and then creates the page widgets. When getContent is called, buildLinks fills the
 * links map, and the map is then rendered into one section inside the body and page. Which links
 * appear depends on whether this system is a primary and on a license feature. Only admins can
 * open the page.
 */
package wc.browser.advancedSettings.categorySetup;

import java.util.Map;
import java.util.TreeMap;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebMenuBuilder;

import wc.utils.array.array;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
==================================================

Description
-----------
Category Setup index page.

==================================================
*/



public
class browserIndex extends BrowserPage
{
    /**
     * Passed with the local methodName to builtBySet, so the rendered page records which class and
     * method built it.
     */
    private static final String pageName = "browserIndex";



    // string constant section
    private static final int
        TITLE_KEY                       = 0,
        LINKS_TITLE_KEY                 = TITLE_KEY                      + 1,
        NAME_CUSTOM_LABEL_KEY           = LINKS_TITLE_KEY                + 1,
        NAME_CUSTOM_DATA_KEY            = NAME_CUSTOM_LABEL_KEY          + 1,
        CLASSIFICATION_LABEL_KEY        = NAME_CUSTOM_DATA_KEY           + 1,
        CLASSIFICATION_DATA_KEY         = CLASSIFICATION_LABEL_KEY       + 1,
        EDIT_URLS_LABEL_KEY             = CLASSIFICATION_DATA_KEY        + 1,
        EDIT_URLS_DATA_KEY              = EDIT_URLS_LABEL_KEY            + 1,
        CHECK_URL_LABEL_KEY             = EDIT_URLS_DATA_KEY             + 1,
        CHECK_URL_DATA_KEY              = CHECK_URL_LABEL_KEY            + 1,
        EXCLUDE_URLS_LABEL_KEY          = CHECK_URL_DATA_KEY             + 1,
        EXCLUDE_URLS_DATA_KEY           = EXCLUDE_URLS_LABEL_KEY         + 1,
        DESCRIPTIONS_LABEL_KEY          = EXCLUDE_URLS_DATA_KEY          + 1,
        DESCRIPTIONS_DATA_KEY           = DESCRIPTIONS_LABEL_KEY         + 1,

        STRING_COUNT                    = DESCRIPTIONS_DATA_KEY          + 1;



    /**
     * Each URL/description pair holds the HTML that buildLinks built for one link. These fields
     * are only stepping stones, because what the page renders is taken from the links map.
     */
    private String
        customCategoriesUrl           = null,     customCategoriesDescription   = null,
        classificationUrl             = null,     classificationDescription     = null,
        editUrlsUrl                   = null,     editUrlsDescription           = null,
        checkUrlUrl                   = null,     checkUrlDescription           = null,
        excludeUrlsUrl                = null,     excludeUrlsDescription        = null,
        descriptionsUrl               = null,     descriptionsDescription       = null;



    /**
     * The map is keyed by the built link HTML, and a TreeMap iterates in sorted key order. The
     * section therefore lists the links in the order of their HTML strings, not in the order
     * buildLinks adds them. Because the map is a field, a second getContent call on the same
     * object puts the same keys again and replaces those entries instead of adding duplicates.
     */
    private Map<String, String> links = new TreeMap<>();



    // string table - populated by page
    public static PropertyTable      stringTable;

    /**
     * The string table is static and shared by every instance of this page, so it is filled only
     * once, by the first constructor that finds it null.
     */
    static
    {
        stringTable = null;
    }



    /**
    Constructs a new <code>{@link browserIndex}</code> object.
    */
    public
    browserIndex()
    {}



    /**
    Constructs a new <code>{@link browserIndex}</code> object with the parent thread object.

    @param context Parent <code>{@link BrowserThread}</code> object.
    */
    public
    browserIndex( WebApplication context )
    {
        // The context is set first because every later page step reads session, paths and the
        // dispatcher through it.
        super.context = context;
        // Only the first instance to reach this point builds and loads the table; later instances
        // reuse the loaded values.
        if ( stringTable == null )
        {
            // populate string table
            stringTable = new PropertyTable();
            // The string count is handed over before addStrings runs, and addStrings allocates its
            // rows from endPosition.
            applyPosition( stringTable, STRING_COUNT, 0 );
            addStrings();
        }

        // Widgets are created on every construction, whereas the string table is built only once.
        createComponents();
    }



    /**
    Add strings to the string table.
    */
    private void
    addStrings()
    {
        // configure properties retrieval
        stringTable.setPropertiesPath( "webServerBrowserScreens" );
        // Rows are allocated before any default or key is set, and the properties are read only at
        // the end, after every key has been registered.
        stringTable.allocateRows( endPosition );

        // add strings
        stringTable.setDefault( TITLE_KEY, "Advanced Settings - Category Setup" );
        // Each entry pairs a fallback text (setDefault) with the property key that getValue looks
        // up after fillFromProperties.
        stringTable.setKey( TITLE_KEY, "advancedsettings.categorysetup.title" );

        stringTable.setDefault( LINKS_TITLE_KEY, "Category Setup Links" );
        stringTable.setKey( LINKS_TITLE_KEY, "advancedsettings.categorysetup.links.title" );

        stringTable.setDefault( NAME_CUSTOM_LABEL_KEY, "Name Custom" );
        stringTable.setKey( NAME_CUSTOM_LABEL_KEY, "advancedsettings.categorysetup.links.namecustom.label" );
        // The data defaults repeat their own property key after an ERROR prefix, so a description
        // that was not loaded from the properties path shows its key in the page text.
        stringTable.setDefault( NAME_CUSTOM_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.namecustom.data" );
        stringTable.setKey( NAME_CUSTOM_DATA_KEY, "advancedsettings.categorysetup.links.namecustom.data" );

        stringTable.setDefault( CLASSIFICATION_LABEL_KEY, "Classification" );
        stringTable.setKey( CLASSIFICATION_LABEL_KEY,
                            "advancedsettings.categorysetup.links.classification.label" );
        stringTable.setDefault( CLASSIFICATION_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.classification.data" );
        stringTable.setKey( CLASSIFICATION_DATA_KEY, "advancedsettings.categorysetup.links.classification.data" );

        stringTable.setDefault( EDIT_URLS_LABEL_KEY, "Edit URLs" );
        stringTable.setKey( EDIT_URLS_LABEL_KEY,
                            "advancedsettings.categorysetup.links.editurls.label" );
        stringTable.setDefault( EDIT_URLS_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.editurls.data" );
        stringTable.setKey( EDIT_URLS_DATA_KEY, "advancedsettings.categorysetup.links.editurls.data" );

        stringTable.setDefault( CHECK_URL_LABEL_KEY, "Check URL" );
        stringTable.setKey( CHECK_URL_LABEL_KEY,
                            "advancedsettings.categorysetup.links.checkurl.label" );
        stringTable.setDefault( CHECK_URL_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.checkurl.data" );
        stringTable.setKey( CHECK_URL_DATA_KEY, "advancedsettings.categorysetup.links.checkurl.data" );

        stringTable.setDefault( EXCLUDE_URLS_LABEL_KEY, "Exclude URLs" );
        stringTable.setKey( EXCLUDE_URLS_LABEL_KEY,
                            "advancedsettings.categorysetup.links.excludeurls.label" );
        stringTable.setDefault( EXCLUDE_URLS_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.excludeurls.data" );
        stringTable.setKey( EXCLUDE_URLS_DATA_KEY, "advancedsettings.categorysetup.links.excludeurls.data" );

        stringTable.setDefault( DESCRIPTIONS_LABEL_KEY, "Descriptions" );
        stringTable.setKey( DESCRIPTIONS_LABEL_KEY,
                            "advancedsettings.categorysetup.links.descriptions.label" );
        stringTable.setDefault( DESCRIPTIONS_DATA_KEY, "ERROR: advancedsettings.categorysetup.links.descriptions.data" );
        stringTable.setKey( DESCRIPTIONS_DATA_KEY, "advancedsettings.categorysetup.links.descriptions.data" );



        // read in string values
        stringTable.fillFromProperties();
    }



    /**
    Create the page components used by this class.
    */
    private void
    createComponents()
    {
        super.page          = new wfwPage();
        super.body          = new wfwBody();
        super.link          = new wfwLink();
        section             = new wfwSection();
        // A single DataLabel is reconfigured for each link, and it renders that link's description
        // HTML.
        super.selector      = new DataLabel();
    }



    /**
    Build internal urls and their selectors.
    */
    private void
    buildLinks()
    {
        String
            methodName          = "getData";



        // custom categories
        if ( array.getInstance().isPrimary() )
        {
            // Custom Categories uses a fixed label and description instead of the string table.
            // Its path is "/" + PATH_ROOT + "/" + PATH_SECTION + "/" + PATH_CUSTOM_CATEGORIES +
            // "/index.html", passed through toLinkPath. This link, Classification and Edit URLs
            // are added only on a primary.
            super.link.set( "Custom Categories"
                    , WebMenuBuilder.toLinkPath( "/" + WebMenuBuilder.PATH_ROOT
                                        + "/" + super.context.eventDispatcher.PATH_SECTION
                                        + "/" + super.context.eventDispatcher.PATH_CUSTOM_CATEGORIES
                                        + "/" + "index.html" ) );
            // build() has to run after set(), because the single link widget is reused and only
            // holds the settings of the current entry.
            customCategoriesUrl = super.link.build();
            super.selector.configure( "Create, rename or delete custom categories." );
            customCategoriesDescription = super.selector.buildLabelHtml();
            links.put( customCategoriesUrl, customCategoriesDescription );

            // classification
            if ( WebApplication.config.licenseFeatures.isFeatureAvailable()
              && array.getInstance().isPrimary() )
            {
                // Nested under the primary check, so it appears only on a primary and only while
                // isFeatureAvailable returns true.
                super.link.set( stringTable.getValue( CLASSIFICATION_LABEL_KEY )
                        , WebMenuBuilder.toLinkPath( "/" + WebMenuBuilder.PATH_ROOT
                                            + "/" + super.context.eventDispatcher.PATH_SECTION
                                            + "/" + super.context.eventDispatcher.PATH_CLASSIFICATION
                                            + "/" + "index.html" ) );
                classificationUrl = super.link.build();
                super.selector.configure( stringTable.getValue( CLASSIFICATION_DATA_KEY ) );
                classificationDescription = super.selector.buildLabelHtml();
                links.put( classificationUrl, classificationDescription );
            }

            // edit urls
            if ( array.getInstance().isPrimary() )
            {
                // Nested under the outer primary check, so Edit URLs appears only on a primary,
                // with or without the classification feature.
                super.link.set( stringTable.getValue( EDIT_URLS_LABEL_KEY )
                        , WebMenuBuilder.toLinkPath( "/" + WebMenuBuilder.PATH_ROOT
                                            + "/" + super.context.eventDispatcher.PATH_SECTION
                                            + "/" + super.context.eventDispatcher.PATH_EDIT_URLS
                                            + "/" + "index.html" ) );
                editUrlsUrl = super.link.build();
                super.selector.configure( stringTable.getValue( EDIT_URLS_DATA_KEY ) );
                editUrlsDescription = super.selector.buildLabelHtml();
                links.put( editUrlsUrl, editUrlsDescription );
            }
        }

        // check url
        super.link.set( stringTable.getValue( CHECK_URL_LABEL_KEY )
                , WebMenuBuilder.toLinkPath( "/" + WebMenuBuilder.PATH_ROOT
                                    + "/" + super.context.eventDispatcher.PATH_SECTION
                                    + "/" + super.context.eventDispatcher.PATH_CHECK_URL
                                    + "/" + "index.html" ) );
        // Check URL and Descriptions are added whether or not this system is a primary. A
        // non-primary therefore shows 2 links, and a primary with the feature available shows 5.
        checkUrlUrl = super.link.build();
        super.selector.configure( stringTable.getValue( CHECK_URL_DATA_KEY ) );
        checkUrlDescription = super.selector.buildLabelHtml();
        links.put( checkUrlUrl, checkUrlDescription );

        // category descriptions
        super.link.targetSet( "_blank" );
        // The Descriptions link is built while the target is set to "_blank", so it opens in a new
        // window.
        super.link.set( stringTable.getValue( DESCRIPTIONS_LABEL_KEY )
                , WebMenuBuilder.toLinkPath( "/" + WebMenuBuilder.PATH_ROOT
                                    + "/" + super.context.eventDispatcher.PATH_SECTION
                                    + "/" + "descriptions"
                                    + "/" + "index.html" ) );
        descriptionsUrl = super.link.build();
        super.selector.configure( stringTable.getValue( DESCRIPTIONS_DATA_KEY ) );
        descriptionsDescription = super.selector.buildLabelHtml();
        links.put( descriptionsUrl, descriptionsDescription );
        // The target is cleared afterwards because the link widget is shared, and otherwise any
        // later build on it would also open in a new window.
        super.link.targetSet( null );

    }



    /**
    Build page content to be returned.

    @return <code>String</code> html of this page to be displayed.
    */
    @Override
    public String
    getContent()
    {
        String
            methodName      = "build";



        // The links must be built before the section loop below reads the map.
        buildLinks();



        super.page.set( super.context.getProductName(), super.context.getProductType() );
        super.page.builtBySet( getClass(), pageName, methodName );

        // The title comes from the string table, and the menu is built for the current session
        // user's account type.
        super.body.set( stringTable.getValue( TITLE_KEY ), "title1", WebMenuBuilder.toLinkPath( WebMenuBuilder.PATH_ROOT )
                                , wfwBody.bgImage, WebApplication.eventDispatcher.buildMenu( super.context.threadData.getSession().getUser().accountTypeGet() ) );
        addMasterScript();
        section.set( stringTable.getValue( LINKS_TITLE_KEY ) );
        // Each map entry becomes one section row, with the link HTML as the label and the
        // description HTML as the data. The rows come out in the TreeMap's sorted key order.
        for( Map.Entry<String, String> entry : links.entrySet() )
        {
            section.add( entry.getKey(), entry.getValue() );
        }
        section.addSpacer();
        super.body.add( section.build() );
        // The body is built with the context and then added to the page, and page.build() produces
        // the returned HTML.
        super.page.add( super.body.build( super.context ) );

        return( super.page.build() );
    }



    /**
    Check whether the page can be accessed.

    @return <code>boolean</code> determining whether page can be enabled or not.
    */
    @Override
    public boolean
    isEnabled()
    {
        // enable page based on admin status
        return( (super.context.threadData.getSession().getUser().isAdmin() ? true : false) );
    }

}
