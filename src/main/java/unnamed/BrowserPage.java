package unnamed;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwCheckbox;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwHrLine;
import wc.utils.wfw.wfwJavascript;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwLinkMailto;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwListbox;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwProblemSolution;
import wc.utils.wfw.wfwPulldown;
import wc.utils.wfw.wfwRadio;
import wc.utils.wfw.wfwSection;
import wc.utils.wfw.wfwTextArea;
import wc.utils.wfw.wfwTextEntry;

/**
 * BrowserPage is the base class for web page definitions built for the
 * default HTTP user agent.
 */
public class BrowserPage
{
/*----------------------------------------------------------------------------
	Class defintions
----------------------------------------------------------------------------*/
	/**
	 * The name of this response page used in identifying the page being references.
	 */
	private static final String PAGE_NAME = "browserPage"; 

	/**
	 * Reference to the context in which this page is being built.
	 */
	public WebApplication context = null;

	/**
	 * The page object used by all default web pages.
	 */
	public wfwPage page = null;

	/**
	 * Reference to the page body to which the text must be added.
	 */
	public wfwBody body = null;

	/**
	 * Reference to the page view object.
	 */
	public ErrorPopup view = null;

	/**
	 * Live update panel.
	 */
	public LiveUpdateBody panel = null;

	/**
	 * Live update header.
	 */
	public DivUpdateBody header = null;

	/**
	 * Reference to an area that can be used to from HTML form fields.
	 */
	public wfwForm form = null;

	/**
	 * Reference to the javascript to use when building.
	 */
	public wfwJavascript script = null;
	
	/**
	 * Instance of a LabelComponent.
	 */
	public LabelComponent calendarRenderer = null;

	/**
	 * Instance of a DataLabel.
	 */
	public DataLabel selector = null;
	
	/**
	 * Instance of a ChainDataLabel.
	 */
	public ChainDataLabel chooser = null;

	/**
	 * Instance of a ReadOnlyLabel.
	 */
	public LabelComponent dateField = null;
	
	/**
	 * Instance of a CaptionLabel.
	 */
	public LabelComponent timeField = null;
	
	/**
	 * Instance of an ErrorMessageLabel.
	 */
	public ErrorMessageLabel counter = null;
						  
	/**
	 * Instance of the live update div used as a Prefix text string.
	 */
	public LiveUpdateDiv prefix = null;

	/**
	 * Instance of the live update div used as a Suffix text string.
	 */
	public LiveUpdateDiv suffix = null;

	/**
	 * Instance of the a text entry field.
	 */
	public wfwTextEntry textEntry = null;

	/**
	 * Instance of a text area field.
	 */
	public wfwTextArea textArea = null;

	/**
	 * Instance of a Password Field.
	 */
	public PasswordField solutionBlock = null;

	/**
	 * Instance of a wfwProblemSolution used to form Challenge-Response interactions.
	 */
	public wfwProblemSolution problemSolution = null;

	/**
	 * Instance of a hidden data value.
	 */
	public wfwHidden hidden = null;

	/**
	 * Instance of a SubmitButton.
	 */
	public SubmitButton elementBase = null;

	/**
	 * Instance of a BrowseButton.
	 */
	public BrowseButton linkBuilder = null;

	/**
	 * Instance of a wfwButton.
	 */
	public wfwButton button = null;

	/**
	 * Instance of a wfwButtonGeneral.
	 */
	public GeneralButton buttonBuilder = null;

	/**
	 * Instance of a BaseElement field.
	 */
	public CloseButton fieldGroup = null;

	/**
	 * Instance of a SubmitCloseWindowButton field.
	 */
	public SubmitCloseWindowButton tableRow = null;

	/**
	 * Instance of a wfwHrLine field.
	 */
	public wfwHrLine hrLine = null;

	/**
	 * Instance of a wfwLink field.
	 */
	public wfwLink link = null;

	/**
	 * Instance of a wfwLinkNewWindow field.
	 */
	public wfwLinkNewWindow linkNewWindow = null;

	/**
	 * Instance of a wfwLinkMailto field.
	 */
	public wfwLinkMailto linkMailto = null;

	/**
	 * Instance of a Section field.
	 */
	public wfwSection section = null;

	/**
	 * Instance of a Pulldown menu field.
	 */
	public wfwPulldown pulldown = null;

	/**
	 * Instance of a Listbox field.
	 */
	public wfwListbox listbox = null;

	/**
	 * Instance of a Radio field.
	 */
	public wfwRadio radio = null;	
	
	/**
	 * Instance of a Checkbox field.
	 */
	public wfwCheckbox checkbox = null;

	/**
	 * Instance of a BackButton field.
	 */
	public BackButton wrapper = null;

	/**
	 * Instance of a NextButton field.
	 */
	public NextButton helper = null;

	/**
	 * Instance of a YesButton field.
	 */
	public YesButton cellBuilder = null;

	/**
	 * Instance of a NoButton field.
	 */
	public NoButton rowBuilder = null;

	/**
	 * Instance of a FinishButton field.
	 */
	public FinishButton tagBuilder = null;

	/**
	 * Instance of a ResetButton field.
	 */
	public ResetButton imageBuilder = null;

	/**
	 * Instance of a FlashChartHtml object that might be used to generate a Chart.
	 */
	public FlashChartHtml tableBuilder = null;

	/**
	 * Widgets some pages keep under these names: a status data label, success and error message
	 * labels, a plain label, a password field, a results footer and a popup view.
	 */
	public DataLabel statusLabel = null;
	public LabelComponent successLabel = null;
	public ErrorMessageLabel errorLabel = null;
	public LabelComponent labelComponent = null;
	public PasswordField passwordField = null;
	public CloseButton resultsSection = null;
	public ErrorPopup popup = null;

	public int position = -1;

	/**
	 * Conputed start index;
	 */
	public int startPosition = -1;

	/**
	 * Computed end index.
	 */
	public int endPosition = -1;

/*----------------------------------------------------------------------------
	Main method for building the page and creating output
----------------------------------------------------------------------------*/
	/**
	 * Returns the page content; the default implementation returns "STUB".
	 * @return String
	 * @throws Exception 
	 */
    public String getContent() throws Exception
	{
		// Subclasses override this to produce the page text.
		return "STUB";
	}

    /**
     * Getting binary data returned in a byte buffer.
     * The default implementation returns null.
     * @return byte[] 
     * @throws Exception
     */
    public byte[] getBinaryContent() throws Exception
    {
    	// A null return signals that the page has no binary content.
    	return null;
    }
    
/*----------------------------------------------------------------------------
	Control methods
----------------------------------------------------------------------------*/
	/**
	 * computes the interaction counter details based on using the rowsPerPage
	 * information to avoid too much display.
	 * @param table PropertyTable
	 * @param pos int the position of the index
	 * @param rowsPerPage int
	 */
	public void applyPosition(PropertyTable table, int pos, int rowsPerPage)
	{
		position = pos;
		startPosition = position;
		endPosition = startPosition;
		// Only page sizes from 1 to 999 apply; otherwise start and end both stay at pos.
		if ((rowsPerPage > 0) & (rowsPerPage < 1000))
		{
			// The end is computed first because the start is derived from it.
			endPosition = table.computeIndex(endPosition, rowsPerPage);
			startPosition = table.identity(endPosition);
		}
	}


	/**
	 * computes the interaction counter details based on using the rowsPerPage
	 * information to avoid too much display.
	 * @param table PropertyTable
	 * @param pos int the position of the index
	 * @param rowsPerPage int
	 */
	public void applyOffset(PropertyTable table, int pos, int rowsPerPage)
	{
		position = pos;
		startPosition = position;
		endPosition = startPosition;
		// Same rule and order as applyPosition.
		if ((rowsPerPage > 0) & (rowsPerPage < 1000))
		{
			endPosition = table.computeIndex(endPosition, rowsPerPage);
			startPosition = table.identity(endPosition);
		}
	}

	/**
	 * Some pages size their label tables under these names.
	 * @param table PropertyTable
	 * @param pos int
	 * @param rowsPerPage int
	 */
	public void initPropertyTable(PropertyTable table, int pos, int rowsPerPage)
	{
		applyPosition(table, pos, rowsPerPage);
	}

	public void initMessageTable(PropertyTable table, int pos, int rowsPerPage)
	{
		applyPosition(table, pos, rowsPerPage);
	}

/*----------------------------------------------------------------------------
	Technical methods
----------------------------------------------------------------------------*/
	/**
	 * Adds the basic master javascript to the page.
	 */
	public void addMasterScript()
	{
		page.add(buildScript("master"));
	}

	/**
	 * Addes the basic master javascript to the html view.
	 */
	public void addMasterScriptToView()
	{
		view.javascriptAdd(buildScript("master"));
	}

	/**
	 * Builds a script tag with the specified code. This would conventionally be
	 * used to builds script in html headers.
	 * @param code String
	 * @return String
	 */
	public String buildScript(String code)
	{
		// Each call replaces the shared script field, so the last script built is the one kept.
		script = new wfwJavascript();
		script.set(code);
		return script.build() + "\n";
	}

	/**
	 * Add a link statement which refers to a stylesheet.  This is really just simple
	 * string concatentation, a little bit but simpler then using the wfw 
	 * object calls.
	 * @param linkName String
	 * @return String
	 */
	public String buildStylesheetLink(String linkName)
	{
		// The name is inserted without escaping, so it must not contain quotes.
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"/include/" + linkName + ".css\"/>\n";
	}

	/**
	 * This method adds the master script to the page.
	 */
	public void addMasterScriptToPage()
	{
		page.add(buildScript("master"));
	}

	/**
	 * Adds a script to the page that registers the given code to run on load.
	 * @param code String
	 */
	public final void addOnLoadScript(String code)
	{
		StringBuffer calendarJavascript = new StringBuffer();
		calendarJavascript.append("<script type=\"text/javascript\">\n");
		// The code runs inside a function registered with registerOnLoad, which the page scripts
		// must define.
		calendarJavascript.append("registerOnLoad( \n\tfunction ()\n\t{\n\t\t").append(code).append("\n\t}\n);\n");
		calendarJavascript.append("</script>");
		page.add(calendarJavascript);
	}

	/**
	 * Adds the scripting tags and code for calendar popup to the view. This must
	 * be called before the pulldown menus are built.
	 */
	public void addCalendarScript()
	{
		script = new wfwJavascript();
		// The master script is added first so that the calendar script can use what it defines.
		addMasterScript();
		body.javascriptAdd("<SCRIPT LANGUAGE=\"JavaScript\" TYPE=\"text/javascript\">");
		body.javascriptAdd("var DAYS_OF_WEEK\t= new Array(\"Su\",\"Mo\",\"Tu\",\"We\",\"Th\",\"Fr\",\"Sa\");");
		body.javascriptAdd("var MONTHS\t\t= new Array(\"January\",\"February\",\"March\",\"April\",\"May\",\"June\",\"July\",\"August\",\"September\",\"October\",\"November\",\"December\");");
		body.javascriptAdd("</SCRIPT>");
		// The calendar script is added after the day and month arrays it reads.
		script.set("calendar");
		body.javascriptAdd(script.build());
	}

	/**
	 * Adds the master javascript to the html view; some pages call it by this name.
	 */
	public void addPageScripts()
	{
		addMasterScriptToView();
	}

	/**
	 * Addes the basic master javascript to the header.
	 */
	public void addMasterScriptToHeader()
	{
		header.javascriptAdd(buildScript("master"));
	}

/*----------------------------------------------------------------------------
	Default standard accessors
----------------------------------------------------------------------------*/
	/**
	 * The default and PRE-Initialization step. Called prior to the creation of
	 * the main control components for the page.
	 * @throws Exception 
	 */
	public void initialize() throws Exception
	{
		// do nothing
	}

	/**
	 * The default implementation returns false.
	 * @return boolean
	 */
	public boolean isEnabled()
	{
		// Subclasses override this to enable the page.
		return false;
	}

	/**
	 * The default implementation returns false.
	 * @return boolean
	 */
	public boolean isVisible()
	{
		return false;
	}

	/**
	 * Returns true if this page is generated content that can or should be cached,
	 * false otherwise. The default implementation returns true.
	 * @return boolean true if the page can be cached, false otherwise
	 */
	public boolean isCacheable()
	{
		// Subclasses that build per-request content override this to return false.
		return true;
	}


	/**
	 * This method allows the related page to reset itself to it's original state.
	 */
	public void reset()
	{
		// do nothing by default
	}

}
