/*
 * Collects whichever profiling and log files exist, zips them, starts a background upload of the
 * zip, and offers the user a mailto link that carries the upload URL. The context constructor
 * builds the file list. initialize zips and uploads the files and saves the URL, or the marker
 * "EMPTY", to a small XML properties file. getContent then picks one of three pages: results on a
 * POST, an empty notice when no files were found, and otherwise a confirmation form that posts
 * back. The properties file is the only state shared between initialize and the results page,
 * which reads the URL back from it.
 */
package wc.browser.help.profiling;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.DataLabel;
import unnamed.FileUtils;
import unnamed.SupportUploadTask;
import unnamed.SubmitButton;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;
import unnamed.ZipArchive;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLinkMailto;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserProfilerSend extends BrowserPage {

    private static final String logTag = "browserProfilerSend";

    /**
     * Paths of the files to be zipped, filled once at construction; an empty list selects the
     * "EMPTY" marker and the no-data page.
     */
    private ArrayList<String> profileFiles = null;

    public browserProfilerSend() {
        super();
        profileFiles = new ArrayList<>();
    }

    /**
     * Checks four fixed candidates in order: the configured profiler file, then eventlog.html,
     * service.log and snifferprofile.txt from the log directory. Only files present at
     * construction time are kept, so a file created later is not picked up by this instance.
     */
    public browserProfilerSend(WebApplication context) {
        super.context = context;
        this.initComponents();
        profileFiles = new ArrayList<>();
        if(FileUtils.fileExists(context.config.getProfilerFile())){
            profileFiles.add(context.config.getProfilerFile());
        }
        if(FileUtils.fileExists(utilProductPaths.createLogPath("eventlog.html"))) {
            profileFiles.add(utilProductPaths.createLogPath("eventlog.html"));
        }
        if(FileUtils.fileExists(utilProductPaths.createLogPath("service.log"))) {
            profileFiles.add(utilProductPaths.createLogPath("service.log"));
        }
        if(FileUtils.fileExists(utilProductPaths.createLogPath("snifferprofile.txt"))) {
            profileFiles.add(utilProductPaths.createLogPath("snifferprofile.txt"));
        }
    }

    private void initComponents() {
        this.page = new wfwPage();
        this.body = new wfwBody();
        this.form = new wfwForm();
        this.section = new wfwSection();
        this.linkMailto = new wfwLinkMailto();
        this.selector = new DataLabel();
        this.timeField = new WarningMessageLabel();
        this.elementBase = new SubmitButton();
        this.hidden = new wfwHidden();
    }

    @Override
    public void initialize() {
        String filename;
        try {
            // Writing "EMPTY" replaces any URL saved by an earlier run, so a later results page
            // cannot show an old upload link.
            if(profileFiles.isEmpty()){
                storeUrl("EMPTY");
            } else {
                filename = utilProductPaths.createLogPath("profiler.zip");
                ZipArchive archive = new ZipArchive();
                archive.setZipPath(filename);
                archive.addFiles(profileFiles);
                archive.create();

                // The upload task is keyed by the configured serial number. Its URL is read and
                // saved before the thread starts, so the results page can show it while the upload
                // is still running.
                SupportUploadTask uploadTask = new SupportUploadTask(context.config.getSerialNumber());
                uploadTask.setLocalPath2(filename);
                storeUrl(uploadTask.getUrl2());

                // The upload runs on its own thread and is not joined, so this method returns
                // without waiting for it.
                new Thread(uploadTask).start();
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(logTag, "putData", e);
            }
        }
    }

    private void clearState() {

    }

    /**
     * POST is checked first, so a submitted form always gets the results page even when no files
     * were found; in that case the stored value is "EMPTY" and that text becomes the mail body.
     */
    @Override
    public String getContent() {
        if(context.threadData.getRequest().isPost()){
            return buildResults();
        }
        if(profileFiles.isEmpty()){
            return buildEmpty();
        }
        return buildDefault();
    }

    public String buildDefault() {
        clearState();
        this.page.set(this.context.getPageTitle(), this.context.getPageStyle());
        this.page.builtBySet(getClass(), logTag, "buildDefault");
        this.body.set("Help - Profiling - Send", "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.helpLinkPath), this.body.bgImage, this.context.sessionCache.getMenuHtml(this.context.threadData.getSession().getUser().accountTypeGet()));

        reset();
        // The form posts back to this same page, which is how getContent's POST branch is reached.
        this.form.set("Form1", this.form.actionNone, "POST", this.form.actionNone, "NONE");
        // Two hidden fields carry the session's help link path and help value under the parser's
        // ROW_L1 and ROW_L2 keys.
        this.hidden.set(this.context.cgiParser.getParameterKey(this.context.cgiParser.ROW_L1),this.context.sessionCache.helpLinkPath);
        this.form.add(this.hidden.build());
        this.hidden.set(this.context.cgiParser.getParameterKey(this.context.cgiParser.ROW_L2),this.context.sessionCache.helpValue);
        this.form.add(this.hidden.build());

        this.section.set("Send Profiling");
        selector.configure("Click the submit button if you want to send current profiling information from this product to technical support. This information will be used to help troubleshoot an issue you have discovered. This information will be held in strict confidence and destroyed after the issue has been resolved.");
        this.section.add("TOP","1",this.section.spaceCharGet(),"TOP","99",this.selector.buildLabelHtml());
        this.form.add(this.section.build());

        elementBase.configure(false, elementBase.onclickCheckdataGet());
        form.add(elementBase.build());
        this.body.add(this.form.build());

        this.page.add(this.body.build(context));
        return this.page.build();
    }

    public String buildResults() {
        clearState();
        this.page.set(this.context.getPageTitle(), this.context.getPageStyle());
        this.page.builtBySet(getClass(), logTag, "buildResults");
        this.body.set("Help - Profiling - Send - Results", "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.helpLinkPath), this.body.bgImage, this.context.sessionCache.getMenuHtml(this.context.threadData.getSession().getUser().accountTypeGet()));

        reset();
        this.section.set("Send Profiling Results");
        this.linkMailto.set("Email profiling information to technical support.","support@vendor.example","Profiling Information Sent");
        // The mail body is the URL saved by initialize, or a fallback sentence when it cannot be
        // read.
        this.linkMailto.bodySet(retrieveUrl());
        this.section.add("TOP","1",this.section.spaceCharGet(),"TOP","99",this.linkMailto.build());

        this.body.add(this.section.build());
        this.page.add(this.body.build(context));
        return this.page.build();
    }

    public String buildEmpty() {
        clearState();
        this.page.set(this.context.getPageTitle(), this.context.getPageStyle());
        this.page.builtBySet(getClass(), logTag, "buildEmpty");
        this.body.set("Help - Profiling - Send - Results", "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.helpLinkPath), this.body.bgImage, this.context.sessionCache.getMenuHtml(this.context.threadData.getSession().getUser().accountTypeGet()));

        reset();
        this.section.set("Send Profiling Results");
        this.timeField.configure("There is no profiling data to send to technical support.");
        this.section.add("TOP","1",this.section.spaceCharGet(),"TOP","99",this.timeField.buildLabelHtml());

        this.body.add(this.section.build());
        this.page.add(this.body.build(context));
        return this.page.build();
    }

    /**
     * The parameter named context is the URL text, not the page's context field. It is saved as
     * the single property profiler.url in profiler.xml under the my-files path, and opening the
     * stream truncates the file's previous contents; errors are only logged.
     */
    private void storeUrl(String context) {
        try {
            Properties props = new Properties();
            props.setProperty("profiler.url",context);
            FileOutputStream instream = new FileOutputStream (utilProductPaths.createMyFilesPath("profiler.xml"));
            props.storeToXML(instream, "");
            instream.close();
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(logTag, "storeUrl", e);
            }
        }
    }

    /**
     * Returns the first fallback sentence when the file is missing or unreadable, and the
     * getProperty default when the file loads but has no profiler.url entry.
     */
    private String retrieveUrl() {
        String url = "Sorry, but an error was encountered";
        try {
            FileInputStream instream = new FileInputStream (utilProductPaths.createMyFilesPath("profiler.xml"));
            Properties props = new Properties();
            props.loadFromXML(instream);
            instream.close();
            url = props.getProperty("profiler.url","Sorry, but an error was encounter");
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(logTag, "retreiveUrl", e);
            }
        }
        return url;
    }

    /**
     * gets the isEnabled value
     * @return the isEnabled value
     */
    @Override
    public boolean isEnabled() {
        return context.threadData.getSession().getUser().isAdmin();
    }

}
