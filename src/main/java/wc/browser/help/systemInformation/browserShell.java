package wc.browser.help.systemInformation;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.DbConfig;
import unnamed.DbManager;
import unnamed.ErrorMessageLabel;
import unnamed.PropertyTable;
import unnamed.SystemUtils;
import unnamed.SubmitButton;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

/**
 * Help - System Information - Shell: runs the SQL typed into the "shellscript" field against the
 * "testdb" database (as the query, JSON and chart screens do) and shows the rows in the
 * "shellresult" field, one line per row, the columns separated by tabs.
 */
public class browserShell extends BrowserPage
{
    private static final String CLASS_NAME = "browserShell";
    private static final int TITLE_INDEX = 0;
    public static PropertyTable messages = null;

    protected StringBuffer resultsHtml = null;

    public browserShell() {
    }

    public browserShell(WebApplication context)
    {
        super.context = context;
        // The messages table is static and built only by the first constructor, and the query, SQL
        // and statistics screens share it.
        if (messages == null)
        {
            messages = new PropertyTable();
            applyPosition(messages, 1, 0);
            messages.setPropertiesPath("webServerBrowserScreens");
            messages.allocateRows(endPosition);
            messages.setDefault(TITLE_INDEX, "Help - System Information - Shell");
            messages.setKey(TITLE_INDEX, "help.serverinfo.shell.title");
            messages.fillFromProperties();
        }
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        selector = new DataLabel();
        counter = new ErrorMessageLabel();
        textArea = new wfwTextArea();
        elementBase = new SubmitButton();
    }

    /** The screen title. */
    protected String getTitle() {
        return messages.getValue(TITLE_INDEX);
    }

    /** The statement the form posted, or the one shown before anything was posted. */
    protected String getStatement() {
        String query = context.cgiParser.getParameter("shellscript");
        // "EMPTY" stands for a form that was not posted yet, and the sample statement is shown
        // then. Windows line ends from the text area become "\n", so "a\r\nb" runs as "a\nb".
        return query.equals("EMPTY") ? "SELECT id, name, color FROM classifications" : query.replace("\r\n", "\n");
    }

    /** The results of the posted statement, as text rows. */
    protected String buildResults(ResultSet rows) throws Exception {
        StringBuffer text = new StringBuffer();
        ResultSetMetaData meta = rows.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // Tabs separate the columns, and a newline goes before each row, so the text never
            // ends with a newline. A NULL column appears as "null".
            text.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
        }
        while (rows.next()) {
            text.append("\n");
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                text.append(i > 1 ? "\t" : "").append(rows.getString(i));
            }
        }
        textArea.set("shellresult", "form1", 10, 260);
        textArea.add(text.toString());
        return textArea.build(1);
    }

    @Override
    public void initialize()
    {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CLASS_NAME, "putData", "Class(" + getClass().getName() + "), method(" + SystemUtils.getCurrentMethod() + ")");
        }
        section.set("Results");
        String html;
        try {
            // With no "testdb" configured, an error label is shown instead of running the
            // statement.
            DbConfig db = DbManager.getInstance().getDb("testdb");
            if (db == null) {
                counter.configure("ERROR: no database \"testdb\" is configured");
                html = counter.buildLabelHtml();
            }
            else {
                html = buildResults(db.executeQuery2(getStatement()));
            }
        }
        catch (Throwable e) {
            counter.configure("ERROR: " + e);
            html = counter.buildLabelHtml();
        }
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", html);
        resultsHtml = section.build();
    }

    @Override
    public String getContent()
    {
        page.set(context.getProductName(), context.getProductType());
        page.builtBySet(getClass(), CLASS_NAME, "build");
        body.set(getTitle(), "title1", WebMenuBuilder.toLinkPath(WebMenuBuilder.queryPath), wfwBody.bgImage, context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));
        addMasterScript();
        form.set("Form1", form.actionNone, "POST", form.actionNone, "NONE");
        // Results appear above the script only after initialize has run on this page object.
        if (resultsHtml != null) {
            form.add(resultsHtml.toString());
        }
        section.set("Query script");
        textArea.set("shellscript", "form1", 10, 260);
        // The statement that ran is shown again so it can be edited and posted anew.
        textArea.add(getStatement());
        section.add("TOP", "1", section.spaceCharGet(), "TOP", "99", textArea.build());
        form.add(section.build().toString());
        elementBase.configure(false, "");
        form.add(elementBase.build(context.getState()));
        body.add(form.build());
        page.add(body.build(context));
        return page.build();
    }

    @Override
    public boolean isEnabled() {
        // Only administrators may run statements.
        return context.threadData.getSession().getUser().isAdmin();
    }

    @Override
    public void reset() {
        context.setImmediate();
    }
}
