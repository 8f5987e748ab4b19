package wc.browser.help.systemInformation;

import java.sql.ResultSet;
import java.util.ArrayList;

import unnamed.DbConfig;
import unnamed.DbManager;
import unnamed.PropertyTable;
import unnamed.JsonBuilder;
import unnamed.BrowserPage;
import unnamed.SubmitButton;
import unnamed.StringUtil;
import unnamed.SystemUtils;
import unnamed.CloseButton;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;
import unnamed.OkMessageLabel;
import unnamed.WarningMessageLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.logging.logging;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;

public class browserJson extends BrowserPage 
{
    private static final String CLASS_NAME = "browserJson";
    private static final int TITLE_INDEX                = 0;
    private static final int LABEL_INDEX                = 1;
    private ResultSet queryResult;
    private StringBuffer resultsHtml = null;
    private StringBuffer queryHtml = null;
    public static PropertyTable messages = null;
    public browserJson() {
    }
    public browserJson(WebApplication context) 
    {
        super.context = context;
        if (messages == null) 
        {
            messages = new PropertyTable();
            applyPosition(messages,1,0);
            registerMessages();
        }
        initComponents();
    }
    private void registerMessages() 
    {
        messages.setPropertiesPath("webServerBrowserScreens");
        messages.allocateRows(endPosition);
        messages.setDefault(TITLE_INDEX,"Help - System Information - Query");
        messages.setKey(TITLE_INDEX,"help.serverinfo.query.title");
        messages.fillFromProperties();
    }
    private void initComponents() 
    {
        page = new wfwPage();
        body = new wfwBody();
        form = new wfwForm();
        section = new wfwSection();
        hidden = new wfwHidden();
        selector = new DataLabel();
        dateField = new OkMessageLabel();
        timeField = new WarningMessageLabel();
        counter = new ErrorMessageLabel();
        fieldGroup = new CloseButton();
        textArea = new wfwTextArea();
        elementBase = new SubmitButton();
    }
    private void buildQuery() 
    {
        //  Form Fields
        section.set("Query script");
        textArea.set("shellscript","form1",10,260);
        final String data = "SELECT id, name, color FROM classifications";
        ArrayList<String> field = new ArrayList<String>();
        
        textArea.add(data);
        section.add("TOP","1",section.spaceCharGet(),"TOP","99",textArea.build());
        queryHtml = section.build();
    }
    @Override
    public void initialize() 
    {
        final String CURRENT_METHOD = "putData";
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CLASS_NAME,CURRENT_METHOD,"Class(" + this.getClass().getName() + "), method(" + SystemUtils.getCurrentMethod() + ")");
        }
        section.set("Results");
        textArea.set("shellresult","form1",10,260);
        try {
            final String NEWLINE = "\n";
            String query = context.cgiParser.getParameter("shellscript");
            query = query.replace("\r\n",NEWLINE);
            if (query.equals("EMPTY")) 
            {
                //  Extract parameters from form data
                final String AND_OP = "&";
                String[] params0 = context.threadData.getRequest().getContentString().split(AND_OP);
                if (logging.getInstance().pdebugReady()) {
                         logging.getInstance().pdebug(CLASS_NAME,CURRENT_METHOD,"Found (" + params0.length + ") form pairs.");
                }
                for (int i=0;i < params0.length;i++) 
                {
                    String[] params1 = params0[i].split("=",2);
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CLASS_NAME,CURRENT_METHOD,"params1 (" + params1[0] + "), params2(" + params1[1] + ")");
                    }
                    if (params1[0] != null && params1[0].equalsIgnoreCase("q")) {
                        query = params1[1] != null ? StringUtil.replaceCgiSpecialCharacters(params1[1]) : "";
                        break;
                    }
                }
            }
            DbConfig config = DbManager.getInstance().getDb("testdb");
            if (config != null) {
                queryResult = config.executeQuery2(query);
            }
        }
        catch (Throwable e) { 
            textArea.add("ERROR: " + e); 
        }
        section.add("TOP","1",section.spaceCharGet(),"TOP","99",textArea.build(1));
        resultsHtml = section.build();
    }
    @Override
    public String getContent() 
    {
        buildQuery();
        page.set(context.getProductName(),context.getProductType());
        page.builtBySet(getClass(),CLASS_NAME,"build");
        body.set("Help - System Information - Query","title1",WebMenuBuilder.toLinkPath(WebMenuBuilder.queryPath),view.bgImage,context.sessionCache.getMenuHtml(0));
        addMasterScript();
        form.set("Form1",form.actionNone,"POST",form.actionNone,"NONE");
        if (resultsHtml != null) {
            form.add(resultsHtml.toString());
        }
        form.add(queryHtml.toString());
        elementBase.configure(false,"");
        form.add(elementBase.build(context.getState()));
        body.add(form.build());
        page.add(body.build(context));
        return page.build();
    }
    @Override
    public boolean isEnabled() {
             // administrators only, as the shell, SQL and query screens; its path is open to visitors not logged in
             return context.threadData.getSession().getUser() != null && context.threadData.getSession().getUser().isAdmin();
    }
    @Override
    public void reset() {
        context.setImmediate();
    }
    @Override
    public byte[] getBinaryContent() throws Exception 
    {
        // a post has run initialize already: its statement runs once
        if (resultsHtml == null && context.threadData.getRequest().getContentString() != null) {
            initialize();
        }
        if (queryResult == null) {
            return getContent().getBytes();
        }
        String jsonOutput = new JsonBuilder().toJson(queryResult);
        return jsonOutput.getBytes();
    }
}
