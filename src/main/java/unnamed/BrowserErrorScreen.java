/*
 * Renders an HTML error page with a title, a bold label, a line built from the source, the
 * offender and the exception text, the request's URI path, and a fixed support note. The strings
 * for the title, the label and the path prefix live in a static PropertyTable. The first call to
 * the full constructor builds that table once, and every later instance reuses it. getContent
 * calls loadDetails, which turns the current fields into label HTML. It then stacks these
 * fragments into the popup view, separated by breaks, and nests the view inside the page.
 */
package unnamed;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwPage;

/**
 * only title and exception info
 */
public class BrowserErrorScreen
		extends BrowserPage {

	private static final String BROWSER_ERROR_NAME = "browserError";
	/**
	 * Shared by all instances and built lazily by the four-argument constructor. The no-argument
	 * constructor leaves it untouched, so getContent depends on at least one full construction
	 * having happened first.
	 */
	public static PropertyTable sharedBuilder = null;
	private static final int STATUS_OK = 0;
	private static final int STATUS_WARN = 1;
	private static final int STATUS_ERROR = 2;
	private static final int STATUS_FATAL = 3;
	private String source = null;
	private String offender = null;
	private Exception exception = null;
	private String table = null;
	private String msg = null;
	private String path = null;

	public BrowserErrorScreen() {
	}

	public BrowserErrorScreen(WebApplication context,
			String source,
			String offender,
			Exception exception) {

		super.context = context;

		this.source = source;
		this.offender = offender;
		this.exception = exception;

		// Guards the one-time setup, so later error screens skip reloading the properties and read
		// the rows already filled.
		if (sharedBuilder == null) {
			sharedBuilder = new PropertyTable();

			applyPosition(sharedBuilder,
					3,
					0);

			registerScreens();
		}

		this.initComponents();
		// Clears the title and message fragments; loadDetails fills them again on each render.
		this.resetFields();
	}

	/**
	 * Fills three rows: row 0 is the page title, row 1 the bold label and row 2 the path prefix.
	 * Each row pairs default text with a property key, and fillFromProperties then reads the
	 * webServerBrowserScreens properties.
	 */
	public void registerScreens() {

		sharedBuilder.setPropertiesPath("webServerBrowserScreens");

		sharedBuilder.allocateRows(endPosition);

		sharedBuilder.setDefault(0,
				"Application Server Error");
		sharedBuilder.setKey(0,
				"error.title");
		sharedBuilder.setDefault(1,
				"Error Information");
		sharedBuilder.setKey(1,
				"error.label");
		sharedBuilder.setDefault(2,
				"Screen Path:");
		sharedBuilder.setKey(2,
				"error.path");

		sharedBuilder.fillFromProperties();
	}

	private void initComponents() {

		this.page = new wfwPage();

		this.view = new ErrorPopup();

		this.counter = new ErrorMessageLabel();

		this.calendarRenderer = new LabelComponent();

		this.selector = new DataLabel();
	}

	private void resetFields() {
		this.table = null;
		this.msg = null;
	}

	public void loadDetails() {

		String methodName = "getData";

		this.calendarRenderer.configure(BrowserErrorScreen.sharedBuilder.getValue(1),
				"body1",
				wfwComponent.BOLD,
				wfwComponent.NO_ITALICS,
				wfwComponent.NO_UNDERLINE);
		this.table = this.calendarRenderer.buildLabelHtml();

		// The message joins source, offender and exception text. For example, "Login", "submit"
		// and an IllegalStateException with message "x" give
		// "Login::submit:java.lang.IllegalStateException: x". The exception must not be null here.
		this.counter.configure(this.source + "::"
				+ this.offender + ":" +
				this.exception.toString());
		this.msg = this.counter.buildLabelHtml();

		// Prefixes the request's URI path with row 2, giving for example "Screen Path:
		// /admin/list".
		this.selector.configure(BrowserErrorScreen.sharedBuilder.getValue(2)
				+ " " +
				super.context.threadData.getRequest().getUriPath());
		this.path = this.selector.buildLabelHtml();
	}

	@Override
	public String getContent() {

		String methodName = "build";

		String title = BrowserErrorScreen.sharedBuilder.getValue(0);

		// Must run before the view.add calls below, because those calls read the table, msg and
		// path fields that this call sets.
		loadDetails();

		super.page.set(super.context.getProductName(),
				super.context.getProductType());
				
		// Tags the page with this class, the page name and the method label "build".
		super.page.builtBySet(getClass(),
				BROWSER_ERROR_NAME,
				methodName);

		this.view.initPage(title,
				"title1",
				wfwBody.bgImage);

		this.view.helpSectionSet(WebMenuBuilder.toLinkPath("misc"));

		this.addMasterScriptToPage();


		// The fragments are added in a fixed order: label, message, path, then the note. The
		// breaks in between set the vertical spacing.
		this.view.add(this.table);
		this.view.add(this.view.breakGet());

		this.view.add(this.view.breakGet());
		this.view.add(this.msg);
		this.view.add(this.view.breakGet());

		this.view.add(this.view.breakGet());
		this.view.add(this.view.breakGet());
		this.view.add(this.path);
		this.view.add(this.view.breakGet());

		this.view.add(this.view.breakGet());
		this.view.add(this.view.breakGet());
		// Reuses the selector for the note. The path HTML was already captured in the path field,
		// so reconfiguring the selector here leaves it unchanged.
		this.selector.configure("Note: Please save this screen as an HTML document for possible use by Technical Support. For more information, click on the Quick Reference \"question mark\" in the top right hand corner of the Browser Interface.");
		this.view.add(this.selector.buildLabelHtml());
		this.view.add(this.view.breakGet());

		this.page.add(this.view.build());

		// page.build produces the full HTML string, with the built view nested inside.
		return this.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
