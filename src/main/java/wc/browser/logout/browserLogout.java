package wc.browser.logout;

import unnamed.BrowserPage;
import unnamed.BrowserSessionManager;
import unnamed.DataLabel;
import unnamed.PropertyTable;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/** The page generator for the Logout page.
  */
public class browserLogout extends BrowserPage {

    private static final String CLASS_NAME = "browserLogout";

    //labels
    private static final int TITLE_INDEX = 0;
    private static final int SECTION_INDEX = 1;
    private static final int STATUS_INDEX = 2;
    private static final int DATA_INDEX = 3;

    /**
     * Must stay one above the highest label index, so here DATA_INDEX 3 gives 4.
     */
    private static final int LABEL_COUNT = 4;

    //-------------------------------------------------------------------------------------------------
    /** The Language Dependent properties that are used. */
    public static PropertyTable pageBuilder = null;

    /** The url to be redirected to after the logout. */
    public static String redirectUrl = null;

    //-------------------------------------------------------------------------------------------------
    /** The default constructor. */
    public browserLogout()
    {

    }

    //-------------------------------------------------------------------------------------------------
    public browserLogout(WebApplication context)
    {
        super.context = context;

        // pageBuilder and redirectUrl are static, so only the first instance built with a context
        // loads the labels and sets the redirect link, and all later instances share them.
        // redirectUrl stays null until that first constructor runs.
        if(pageBuilder == null)
        {
            pageBuilder = new PropertyTable();
            // This must run before setLabels, because setLabels sizes the table from endPosition.
            applyPosition(pageBuilder, LABEL_COUNT, 0);

            redirectUrl = WebMenuBuilder.toLinkPath("/");

            setLabels();
        }

        initObjects();
    }

    //-------------------------------------------------------------------------------------------------
    private void setLabels()
    {
        pageBuilder.setPropertiesPath("webServerBrowserScreens");
        pageBuilder.allocateRows(endPosition);

        pageBuilder.setDefault(TITLE_INDEX, "Logout");
        pageBuilder.setKey(TITLE_INDEX, "logout.title");

        pageBuilder.setDefault(SECTION_INDEX, "Logout Information" );
        pageBuilder.setKey(SECTION_INDEX, "logout.section.label");

        pageBuilder.setDefault(STATUS_INDEX, "Status");
        pageBuilder.setKey(STATUS_INDEX, "logout.status.label");

        pageBuilder.setDefault(DATA_INDEX, 
            "You are logged out. You will be redirected to the login screen in 3 seconds. To "+
            "go to the login screen now  <A CLASS=bodylink1 HREF=\"/\">click here</A>.");        

        pageBuilder.setKey(DATA_INDEX, "logout.status.data");

        // Runs last, so every key and default is already registered when the properties are read.
        pageBuilder.fillFromProperties();
    }

    //-------------------------------------------------------------------------------------------------
    private void initObjects()
    {
        //create the page objects
        super.page = new wfwPage();
        super.body = new wfwBody();
        selector = new DataLabel();
        section = new wfwSection();
    }

    //-------------------------------------------------------------------------------------------------
    private void resetCookies()
    {
            //iterate through each of the arrays and reset their cookies
            for(arrayData array : array.getInstance().arraysGet())
            {

                if(logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(
                        CLASS_NAME, 
                        "getData", 
                        "reset cookie for server(" + 
                        array.uniqueNameGet() + 
                        ")");
                } //end if debug is wanted

                // Every array gets an empty cookie. This happens at the start of getContent,
                // before the session is removed.
                array.cookieSet("");

            } //end for each array
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * Returns the HTML for this page.
      * 
     * @return The HTML for this page.
     */
    @Override
    public String getContent() {

        // This is the name passed to builtBySet, not the Java method name.
        final String methodName = "build";
        String returnString = null;

        //reset all the cookies
        resetCookies();

        //intialize the page
        super.page.set(super.context.getProductName(), super.context.getProductType());
        super.page.builtBySet(getClass(), CLASS_NAME, methodName);

        //set the title for the current section.
        //create the content
        String title = pageBuilder.getValue(TITLE_INDEX);
        super.body.set(title, "title1", "", wfwBody.bgImage,"");

        addMasterScript();

        super.addOnLoadScript("redirectTo('" + redirectUrl + "', 1000);");

        section.set(pageBuilder.getValue(SECTION_INDEX));

        selector.configure(pageBuilder.getValue(DATA_INDEX));

        section.add("TOP", 
            pageBuilder.getValue(STATUS_INDEX), 
            "TOP", 
            selector.buildLabelHtml());

        //merge the header and the body
        super.body.add(section.build());

        //merge the body into the page
        super.page.add(super.body.build(super.context));

        //remove the real time monitor rtm
        logging.getInstance().removeRtmWeb(
            super.context.threadData.getSession().getSessionId());

        // The protocol monitor is removed only when that license feature is on. The web monitor
        // above is always removed.
        if (cfsCfgMaster.licenseFeatures.protocolRtmEnabled()) {
            logging.getInstance().removeRtmProtocol(
            super.context.threadData.getSession().getSessionId());
        } //end if the protocol real time monitor is enabled

        //remove the session
        BrowserSessionManager.getInstance().killSession(
            super.context.threadData.getSession().getSessionId());

        //log the event that the user logged out
        if(super.context.threadData.getSession().getUser() != null) {
            // The session is read again after killSession to get the username. When no user is
            // attached, no logout event is logged.
            loggingEvent.system(
                super.context.threadData.getSession().getUser().usernameGet(),
                "Logged out " + 
                "\"" +
                super.context.threadData.getSession().getUser().usernameGet() +
                "\"");
        }


        //return it to the caller
        returnString = super.page.build();
        return returnString;
    }

    //-------------------------------------------------------------------------------------------------
    /** 
     * Checks to see if this page is enabled. The logout page is always enabled.
     *
     * @return true
     */
    @Override
    public boolean isEnabled()
    {
        // Always true, so logout stays reachable whatever license features are set.
        return true;
    }

}
