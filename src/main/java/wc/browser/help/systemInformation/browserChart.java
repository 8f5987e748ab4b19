/*
 * Renders an admin page that shows an editable SQL script and, after a post, runs the submitted
 * statement against the "testdb" database, putting any error text in a results section. It can
 * also turn the returned rows into a bar chart. The constructor creates the shared property table
 * once and builds fresh widgets for each instance. initialize reads and runs the statement,
 * getContent assembles the page, and getBinaryContent calls initialize when needed before
 * returning chart or page bytes. resultSet and resultHtml carry state from initialize into the
 * later calls, and section and textArea are reused by both building steps.
 */
package wc.browser.help.systemInformation;

import java.sql.ResultSet;
import java.util.ArrayList;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ChartGenerator;
import unnamed.DataLabel;
import unnamed.OkMessageLabel;
import unnamed.DbConfig;
import unnamed.DbManager;
import unnamed.ErrorMessageLabel;
import unnamed.CloseButton;
import unnamed.PropertyTable;
import unnamed.StringUtil;
import unnamed.SubmitButton;
import unnamed.SystemUtils;
import unnamed.WarningMessageLabel;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserChart extends BrowserPage {

    private static final String logTag = "browserChart";
    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;

    private ResultSet resultSet;
    private StringBuffer resultHtml = null;
    private StringBuffer queryHtml = null;

    /**
     * Static, so every instance shares one table; only the first instance built with a context
     * creates and fills it.
     */
    public static PropertyTable propertyTable = null;

    public browserChart() {
        super();
    }

    public browserChart(WebApplication context) {
        super.context = context;

        // Later instances skip this block and reuse the table as already filled.
        if (propertyTable == null) {
            propertyTable = new PropertyTable();
            applyPosition(propertyTable, 1, 0);
            initPropertyTable();
        }
        this.initComponents();
    }

    private void initPropertyTable() {
        propertyTable.setPropertiesPath("webServerBrowserScreens");
        propertyTable.setPropertiesPath(endPosition);
        propertyTable.setDefault(INDEX_ZERO,"Help - System Information - Query");
        propertyTable.setKey(INDEX_ZERO,"help.serverinfo.query.title");
        // Runs after the default and key for index 0 have been set, so both are in place when it
        // is called.
        propertyTable.fillFromProperties();
    }

    /**
     * Every widget is new for each instance, so unlike propertyTable, page state is not shared
     * between instances.
     */
    private void initComponents() {
        this.page = new wfwPage();
        this.body = new wfwBody();
        this.form = new wfwForm();
        this.section = new wfwSection();
        this.hidden = new wfwHidden();
        this.selector = new DataLabel();
        this.dateField = new OkMessageLabel();
        this.timeField = new WarningMessageLabel();
        this.counter = new ErrorMessageLabel();
        this.fieldGroup = new CloseButton();
        this.textArea = new wfwTextArea();
        this.elementBase = new SubmitButton();
    }

    private void buildQueryScript() {
        section.set("Query script");
        textArea.set("shellscript","form1",10,260);

        // The aliases label, data, categories and color name the columns, and rows come out with
        // the largest byte total first.
        String query = "SELECT categories.name AS label, SUM(CAST(bytes AS BIGINT)) AS data, classifications.name AS categories, classifications.color AS color\n" +
                "   FROM domains, log, categories, classifications\n" +
                "   WHERE bytes IS NOT NULL\n" +
                "      AND categories.id = domains.category\n" +
                "      AND domains.id = log.domain\n" +
                "      AND classifications.id = categories.classification\n" +
                "   GROUP BY categories.name, classifications.name, classifications.color\n" +
                "   ORDER BY data DESC";

        ArrayList<String> queries = new ArrayList<String>();
        textArea.add(query);
        section.add("TOP","1",section.spaceCharGet(),"TOP","99",textArea.build());
        // Takes the section's HTML at this point, so later changes to section do not alter
        // queryHtml.
        queryHtml = section.build();
    }

    @Override
    public void initialize() {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logTag, "putData", "Class(" + getClass().getName() + "), method(" + SystemUtils.getCurrentMethod() + ")");
        }
        section.set("Results");

        textArea.set("shellresult","form1",10,260);
        try {
            // Line endings from the text area are turned into plain newlines before the text is
            // run.
            String query = super.context.cgiParser.getParameter("shellscript").replace("\r\n", "\n");
            // For "EMPTY", the raw body is searched for a field named q in any letter case. For
            // example, "a=1&q=x" splits into two pairs, and the second gives the query.
            if(query.equals("EMPTY")){
                String[] pairs = context.threadData.getRequest().getContentString().split("&");
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(logTag, "putData", "Found (" + pairs.length + ") form pairs.");
                }
                for (int i = 0; i < pairs.length; i++) {
                    // The limit of 2 keeps any later '=' in the value, so "q=a=b" gives the name
                    // "q" and the value "a=b".
                    String[] params = pairs[i].split("=", 2);
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(logTag, "putData", "params1 (" + params[0] + "), params2(" + params[1] + ")");
                    }

                    if ((params [0] != null)&&(params [0].equalsIgnoreCase("q"))) {
                        query = (params [1] != null) ? StringUtil.replaceCgiSpecialCharacters(params [1]) : "";
                        // Only the first q field is used.
                        break;
                    }

                }
            }

            DbConfig db = DbManager.getInstance().getDb("testdb");
            if(db != null) {
                // When "testdb" is not configured, resultSet keeps its earlier value, which is
                // null on a new instance.
                resultSet = db.executeQuery2(query);
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, ends here; its text goes into the results area
            // instead of propagating.
            textArea.add("ERROR: " + e);
        }

        section.add("TOP","1",section.spaceCharGet(),"TOP","99",textArea.build(1));
        // Set even after an error, so getBinaryContent does not call initialize a second time.
        resultHtml = section.build();
    }

    @Override
    public String getContent() {
        // Rebuilt on each call, after initialize has already used section and textArea for the
        // results.
        buildQueryScript();
        this.page.set(super.context.getPageTitle(), super.context.getPageStyle());
        this.page.builtBySet(getClass(), logTag, "build");
        this.body.set("Help - System Information - Query", "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.queryLinkPath), this.view.bgImage, super.context.sessionCache.getMenuHtml(0));
        reset();
        this.form.set("Form1", this.form.actionNone, "POST", this.form.actionNone, "NONE");
        // The results block appears only once initialize has run; the query block always comes
        // after it.
        if(resultHtml != null) {
            this.form.add(resultHtml.toString());
        }
        this.form.add(queryHtml.toString());
        this.elementBase.configure(false,"");
        this.form.add(this.elementBase.build(super.context.getRequestUrl()));
        this.body.add(this.form.build());

        this.page.add(this.body.build(context));
        return this.page.build();
    }

    /**
     * gets the isEnabled value: administrators only, as the shell, SQL and query screens (its path
     * is open to visitors not logged in)
     * @return the isEnabled value
     */
    @Override
    public boolean isEnabled() {
        // A session with no user is refused before isAdmin is reached.
        return super.context.threadData.getSession().getUser() != null && super.context.threadData.getSession().getUser().isAdmin();
    }

    @Override
    public void reset() {
        super.context.reset();
    }

    @Override
    public byte[] getBinaryContent() throws Exception {
        // a post has run initialize already: its statement runs once
        if(resultHtml == null && super.context.threadData.getRequest().getContentString() != null){
            initialize();
        }

        // With no rows (no body, no database or a failed query), the HTML page is returned;
        // getBytes uses the platform's default charset.
        if(resultSet == null) return getContent().getBytes();

        ChartGenerator chart = new ChartGenerator(resultSet);
        return chart.barChart(10).getBytes();
    }
}
