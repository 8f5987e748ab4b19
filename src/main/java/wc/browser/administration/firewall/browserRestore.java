/*
 * Serves an admin page that restores factory defaults in three steps: a help page with a submit
 * button, a confirmation popup whose Yes button is enabled only after a reboot checkbox is ticked,
 * and a result page. initialize() does the restore when the pressed button is "yes": it deletes
 * network.xml from the database path and unpacks restore.war over the file system root, recording
 * any failure in restoreFailed. getContent() then picks the page from the same request parameters.
 * The result page also requests a system restart when licensed and shows the ok or error help text
 * from restoreFailed, so initialize() must run before getContent().
 */
package wc.browser.administration.firewall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import unnamed.BrowserCgiData;
import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.FileUtils;
import unnamed.NetworkManager;
import unnamed.NoButton;
import unnamed.PropertyTable;
import unnamed.QuickReferenceLoader;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;
import unnamed.YesButton;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 *
 * Web interface page to restore the factory defaults of the appliance.
 *
 * <DL><DD>
 *
 * <DT>browserRestore <DD>Defines what is put on the web interface.
 * It takes in cgi input,
 * builds html if necessary,
 * and assembles the contents of the page together.
 *
 * </DD></DL>
 */

public class browserRestore extends BrowserPage {

    /**
     * Used as the log tag and passed to builtBySet by each build method.
     */
    private static final String logTag = "browserRestore";

    /**
     * Serves as both the checkbox label and its value.
     */
    private static final String rebootWarningText = "Check this box if you understand that your appliance will be rebooted.";

    //keep these indexed starting at 0
    private static final int restoreTitleIndex = 0;
    /**
     * Each index is the previous one plus one, giving the entries 0 to 5; a new entry must join
     * this chain so that screenCount stays last plus one.
     */
    private static final int restoreSectionIndex = restoreTitleIndex + 1;
    private static final int confirmationTitleIndex = restoreSectionIndex + 1;
    private static final int confirmationSectionIndex = confirmationTitleIndex + 1;
    private static final int resetTitleIndex = confirmationSectionIndex + 1;
    private static final int resetSectionIndex = resetTitleIndex + 1;

    /**
     * Works out to 6 and sizes the table handed to applyPosition.
     */
    private static final int screenCount = resetSectionIndex + 1;

    /**
     * Static and shared by all instances; only the first instance built with a context fills it,
     * and later instances reuse it.
     */
    public static PropertyTable screens = null;

    /**
     * Only prepareConfirmation sets this, and only buildConfirmationPage reads it.
     */
    private StringBuffer scriptBuffer = null;
    /**
     * Each prepare method replaces this with a new buffer, so no content carries over between
     * pages.
     */
    private StringBuffer pageBuffer = null;

    /**
     * Starts false for each instance and is only ever set to true: by initialize on a missing
     * archive or IOException, or by prepareResultHelp when the restart throws.
     */
    private boolean restoreFailed = false;

    /**
     * Default constructor
     *
     */
    public browserRestore() {
        // Sets no context, fills no screen table and creates no components, while getContent and
        // the build methods dereference the context and the components.
        super();
    }

    /**
     * Create objects when the object is first called.
     * @param context accessor to servlet data
     */
    public browserRestore(WebApplication context) {
        super();

        super.context = context;

        // The null test makes the table setup run once for the class, not once per request.
        if (screens == null) {
            screens = new PropertyTable();

            //calculate position of all the data
            applyPosition(screens, screenCount, 0);

            defineScreens();
        }

        //create the page components
        this.createComponents();
    }

    /**
     * Define the properties of the objects listed in {@link #screens}
     */
    private void defineScreens() {
        screens.setPropertiesPath("webServerBrowserScreens");
        screens.setPropertiesPath(endPosition);

        // Each index gets a default text and a property key; fillFromProperties runs only after
        // all six pairs are set.
        screens.setDefault(restoreTitleIndex, "Administration - Firewall - Restore");
        screens.setKey(restoreTitleIndex, "administration.firewall.restore.title");

        screens.setDefault(restoreSectionIndex, "Restore Factory Defaults");
        screens.setKey(restoreSectionIndex, "administration.firewall.restore.section.title");

        screens.setDefault(confirmationTitleIndex, "Administration - Firewall - Restore Confirmation");
        screens.setKey(confirmationTitleIndex, "administration.firewall.restore.confirmation.title");

        screens.setDefault(confirmationSectionIndex, "Confirmation");
        screens.setKey(confirmationSectionIndex, "administration.firewall.restore.confirmation.section.title");

        screens.setDefault(resetTitleIndex, "Administration - Firewall - Restore Confirmed");
        screens.setKey(resetTitleIndex, "administration.firewall.restore.reset.title");

        screens.setDefault(resetSectionIndex, "Restore in progress");
        screens.setKey(resetSectionIndex, "administration.firewall.restore.reset.section.title");

        screens.fillFromProperties();
    }

    /**
     * Instantiate the page components
     */
    private void createComponents() {
        // Each instance gets its own objects because the builders are filled through set and add
        // calls while a page is built.
        this.page = new wfwPage();
        this.body = new wfwBody();
        this.form = new wfwForm();

        this.checkbox = new wfwCheckbox();

        this.elementBase = new SubmitButton();

        this.button = new wfwButton();

        // Hold the Yes and No buttons; prepareConfirmation replaces both with new, configured
        // objects.
        this.cellBuilder = new YesButton();
        this.rowBuilder = new NoButton();

        this.fieldGroup = new CloseButton();

        this.view = new ErrorPopup();
        this.selector = new DataLabel();
        this.section = new wfwSection();
    }

    @Override
    public void initialize() {

        // Compares the pressed-button parameter with "yes", ignoring case; getContent applies the
        // same test to choose the result page.
        if (this.context.cgiParser.getParameter(this.button.buttonPressedLabelGet()).equalsIgnoreCase("yes")) {

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logTag, "putData", "ACTUALY RESTORE DEFAULT SETTINGS");

            try {
                //remove the network settings
                String networkPath = utilProductPaths.createDbPath("network.xml");

                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logTag, "putData", "Delete file (" + networkPath + ")");

                FileUtils.deleteFile(networkPath);

                String restoreWarPath = utilProductPaths.createDbPath("restore"
                + utilProductPaths.getFileSeparator() + "restore.war");

                // Without the archive nothing is extracted and the result page will show the error
                // text.
                if (new File(restoreWarPath).exists()) {

                    warFileHandler handler = new warFileHandler(restoreWarPath);

                    // An empty source path means the archive root and "/" the file system root;
                    // FileOutputStream overwrites any file already at a target path.
                    this.extractFiles("", "/", handler);

                    handler.close();

                }
                else {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(logTag, "putData", "ERROR: File does not exist("
                        + restoreWarPath + ")");

                    this.restoreFailed = true;
                }

            }
            catch (IOException ioe) {
                // Any IOException in the steps above is logged with its stack trace and only marks
                // the failure; the page is still built afterwards.
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(logTag, "putData", ioe);

                this.restoreFailed = true;
            }

        }

    }

    /**
     * Copies every file of one archive directory, then recreates each subdirectory and recurses
     * into it. Example: a root file "x" is opened as "/x", and a subdirectory "d" recurses with
     * source "/d", whose file "y" is opened as "/d/y".
     */
    public void extractFiles(String sourcePath, String targetDir, warFileHandler handler) throws IOException {

        // An empty source path is listed as "/", but the concatenations below use sourcePath as
        // given, so root entries are opened as "/name".
        java.util.List files = handler.listFiles(sourcePath.equals("") ? "/" : sourcePath);

        Iterator fi = files.iterator();

        while (fi.hasNext()) {

            String fileName = (String) fi.next();

            String targetPath = targetDir + utilProductPaths.getFileSeparator() + fileName;

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logTag, "extractFiles", "Extracting (" + fileName + ") to (" + targetPath
                + ")");

            InputStream source = handler.openInputStream(sourcePath + "/" + fileName);

            //copy the data to the real directory                
            File targetFile = new File(targetPath);

            // The parent directory of the target exists here because directories are created
            // before the recursion reaches their files.
            FileOutputStream target = new FileOutputStream(targetFile);

            byte[] bytes = new byte[4096];

            int len = 0;

            // read returns -1 at end of stream, and only len bytes are written since the last read
            // can be short; a 10000-byte file is copied as 4096, 4096 and 1808 bytes.
            while ((len = source.read(bytes, 0, bytes.length)) != -1) {
                target.write(bytes, 0, len);
            }

            target.close();
            source.close();

        }

        // Files are handled before subdirectories in each directory.
        java.util.List dirs = handler.listDirs(sourcePath.equals("") ? "/" : sourcePath);

        Iterator dirIt = dirs.iterator();

        while (dirIt.hasNext()) {

            String dirName = (String) dirIt.next();

            String targetPath = targetDir + utilProductPaths.getFileSeparator() + dirName;

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logTag, "extractFiles", "Next DIR(" + dirName + ") to (" + targetPath
                + ")");

            File dir = new File(targetPath);

            // mkdir creates a single level, which is enough because the recursion descends one
            // level per call.
            if (!dir.exists())
                dir.mkdir();

            this.extractFiles(sourcePath + "/" + dirName, targetPath, handler);

        }

    }

    private void prepareConfirmation() {

        //Text Field Conditional scripting
        this.scriptBuffer = new StringBuffer();
        this.scriptBuffer.append("\n<SCRIPT LANGUAGE=\"JavaScript1.2\">\n");

        // Loops over the first form's Button_Pressed elements and enables the one valued "Yes"
        // only while the agreement box is checked.
        this.scriptBuffer.append(
        "function updateYesButton()\n"
        + "{\n"
        + "\tfor( var i=0;i<document.forms[0].Button_Pressed.length;i++)\n"
        + "\t{\n"
        + "\t\t");
        this.scriptBuffer.append(
        "if(document.forms[0].Button_Pressed[i].value == \"Yes\" )\n"
        + "\t\t{\n"
        + "\t\t\tif ( document.forms[0].agreement.checked )\n"
        + "\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=false;\n"
        + "\t\t\telse\n"
        + "\t\t\t\tdocument.forms[0].Button_Pressed[i].disabled=true;\n"
        + "\t\t}\n"
        + "\t}\n"
        + "}");
        this.scriptBuffer.append("\n</SCRIPT>");
        this.pageBuffer = new StringBuffer();

        this.section.set(screens.getValue(confirmationSectionIndex));

        byte[] rawData = QuickReferenceLoader.getInstance().retrieveObject(
        "/help/administration/firewall/restoreconfirmation.html");

        String data = null;

        // A missing help file yields a message naming the path, so the page still renders.
        if (rawData == null)
            data = "Could not load \"/help/administration/firewall/restoreconfirmation.html\"";
        else
            data = new String(rawData);

        this.selector.configure(data);

        this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml());

        // The name "agreement" must match the name the script checks; each click reruns
        // updateYesButton.
        this.checkbox.set("agreement", "form1");
        this.checkbox.add(rebootWarningText, rebootWarningText);
        this.checkbox.onclickSet(" onclick=\"updateYesButton();\"");

        this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", this.checkbox.build());

        this.pageBuffer.append(this.section.build());

        //yes and no buttons
        this.cellBuilder = new YesButton();
        this.cellBuilder.configure("");

        this.rowBuilder = new NoButton();
        // The No button closes the popup window without submitting.
        this.rowBuilder.configure("javascript:window.close();return false;");

    }

    /**
     * Same steps as the confirmation text, but with the restore help file and no checkbox.
     */
    private void prepareRestoreHelp() {

        this.pageBuffer = new StringBuffer();

        this.section.set(screens.getValue(restoreSectionIndex));

        byte[] rawData = QuickReferenceLoader.getInstance().retrieveObject(
        "/help/administration/firewall/restore.html");

        String data = null;

        if (rawData == null)
            data = "Could not load \"/help/administration/firewall/restore.html\"";
        else
            data = new String(rawData);

        this.selector.configure(data);

        this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml());

        this.pageBuffer.append(this.section.build());

    }

    private void prepareResultHelp() {

        this.pageBuffer = new StringBuffer();

        // The restart is requested before the help text is chosen, so a restart that throws
        // switches the page to the error text.
        if (cfsCfgMaster.licenseFeatures.isSystemRestartEnabled()) {
            //execute the restart of the appliance
            try {
                NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSystemRestart();
            }
            catch (Exception e) {
                restoreFailed = true;
            }
        }

        this.section.set(screens.getValue(resetSectionIndex));

        String filePath = null;

        // restoreFailed carries the outcome of initialize, or of the restart attempt above.
        if (this.restoreFailed)
            filePath = "/help/administration/firewall/restoreresulterror.html";
        else
            filePath = "/help/administration/firewall/restoreresultok.html";

        byte[] rawData = QuickReferenceLoader.getInstance().retrieveObject(filePath);

        String data = null;

        if (rawData == null)
            data = "Could not load \"" + filePath + "\"";
        else
            data = new String(rawData);

        this.selector.configure(data);

        this.section.add("TOP", "1", this.section.spaceCharGet(), "TOP", "99", this.selector.buildLabelHtml());

        this.pageBuffer.append(this.section.build());

    }

    /**
     * Build the html that should be displayed on the webpage
     * @return html to send to browser client.
     */
    @Override
    public String getContent() {

        String response = null;

        // The same pressed-button parameter that initialize tests.
        String resetParam = this.context.cgiParser.getParameter(this.button.buttonPressedLabelGet());

        String submitParam = this.context.cgiParser.getParameter("Submit");

        // A non-empty Submit wins over the reset value; e.g. Submit set shows the confirmation,
        // Submit empty with reset "yes" shows the result, and anything else shows the default help
        // page.
        if (!submitParam.equals(BrowserCgiData.EMPTY))
            response = this.buildConfirmationPage();
        else {
            if (resetParam.equalsIgnoreCase("yes"))
                response = this.buildResultPage();
            else
                response = this.buildDefaultPage();
        }

        return (response);

    }

    public String buildDefaultPage() {
        // Passed to builtBySet along with the class and log tag.
        String method = "buildDefault";

        this.prepareRestoreHelp();

        this.page.set(this.context.getProductName(), this.context.getProductType());

        this.page.builtBySet(this.getClass(), logTag, method);

        //start of body
        this.body.set(screens.getValue(restoreTitleIndex), "title1",
        WebMenuBuilder.getLinkDisplayPageName(WebMenuBuilder.restorePageLink),
        this.body.bgImage,
        this.context.sessionCache.getMenuHtml(this.context.threadData.getSession().getAccount().accountTypeGet()));

        this.addMasterScript();

        this.form.set("Form1",
        this.form.actionNone,
        "POST",
        this.form.actionNone, "NONE");

        this.form.add(this.pageBuffer.toString());
        // This submit button is the only control on the default page.
        this.elementBase.configure(true, this.elementBase.onclickPopupGet(), "resetForm();return false;");

        this.form.add(this.elementBase.build(this.context.getState()));

        this.form.add(this.form.breakGet());
        this.form.add(this.form.breakGet());

        this.body.add(this.form.build());

        this.page.add(this.body.build(this.context));

        return (this.page.build());

    }

    public String buildResultPage() {
        String method = "buildResult";

        this.prepareResultHelp();

        this.page.set(this.context.getProductName(), this.context.getProductType());

        this.page.builtBySet(this.getClass(), logTag, method);

        //start of body
        this.body.set(screens.getValue(restoreTitleIndex), "title1",
        WebMenuBuilder.getLinkDisplayPageName(WebMenuBuilder.restorePageLink),
        this.body.bgImage,
        this.context.sessionCache.getMenuHtml(this.context.threadData.getSession().getAccount().accountTypeGet()));

        this.addMasterScript();

        this.form.set("Form1",
        this.form.actionNone,
        "POST",
        this.form.actionNone, "NONE");

        this.form.add(this.pageBuffer.toString());

        // The result page offers a close button instead of form actions.
        this.fieldGroup.set();

        this.form.add(this.fieldGroup.build());

        this.form.add(this.form.breakGet());
        this.form.add(this.form.breakGet());

        this.body.add(this.form.build());

        this.page.add(this.body.build(this.context));

        return (this.page.build());

    }

    public String buildConfirmationPage() {
        String method = "buildConfirmation";

        this.prepareConfirmation();

        this.page.set(this.context.getProductName(), this.context.getProductType());

        this.page.builtBySet(this.getClass(), logTag, method);

        // The script goes onto the page ahead of the form, so updateYesButton exists before the
        // checkbox can be clicked.
        this.page.add(this.scriptBuffer.toString());

        // The confirmation uses the popup view with an empty link and no menu, unlike the other
        // two pages, which use the body.
        this.view.set(screens.getValue(confirmationTitleIndex), "title1", "", this.body.bgImage, "");

        this.addMasterScriptToPage();

        this.form.set("Form1",
        this.form.actionNone,
        "POST",
        this.form.actionNone, "NONE");

        //start of body
        this.form.add(this.pageBuffer.toString());

        // The No button is added before the Yes button.
        this.form.add(this.rowBuilder.build(this.context.getState()));

        this.form.add(this.cellBuilder.build(2));

        this.view.add(this.form.build());

        this.page.add(this.view.build());

        return (this.page.build());

    }

    //only administrators may use this page, and only when restoring is not restricted
    @Override
    public boolean isEnabled() {

        // The license restriction is checked only for admin accounts, since the first condition
        // short-circuits.
        if (this.context.threadData.getSession().getAccount().isAdmin() && !cfsCfgMaster.licenseFeatures.isRestoreRestricted())
            return true;
        else
            return false;

    }

}
