/*
 * Builds the result page shown after a job is added to the queue: a popup view holding a
 * processing message, a link back to the job queue screen and hidden fields that carry the current
 * section, module and parameter segments. The static resource table is filled once, by the first
 * constructor call that finds it null, and later instances share it; each instance still creates
 * its own components. getContent first prepares the link and message text, then assembles page,
 * view, form and section in that order. An error script takes effect only if it is set before
 * getContent runs.
 */
package wc.browser.administration.jobqueue;

public class browserJobQueueAdd extends
		unnamed.BrowserPage
 {
	private static final String className  = "browserJobQueueAdd";
	private static final int    titleIndex      = 0;
	private static final int    processingIndex = 1;
	private static final int    linkIndex       = 2;
	/**
	 * spareIndex sits one past the last used row (2) and is passed with titleIndex to
	 * applyPosition.
	 */
	private static final int    spareIndex      = 3;
	//
	private String messageText  = null;
	/**
	 * Stays null unless setErrorMessage, configure or setScript stores a value; null means no
	 * on-load script is added.
	 */
	private String errorMessage = null;
	//
	public static unnamed.PropertyTable resources = null;
	//
	public browserJobQueueAdd() { }
	//
	public browserJobQueueAdd(
		unnamed.WebApplication context) {
		super.context = context;
		// resources is static, so the first constructor call fills the table and every later
		// instance reuses it; the no-argument constructor touches neither the table nor the
		// components.
		if (resources == null) {
			resources = new unnamed.PropertyTable();
			applyPosition(resources, spareIndex, titleIndex);
			initResources();
		}
		createComponents();
	}
	//
	private void initResources() {
		resources.setPropertiesPath("webServerBrowserScreens");
		// Rows are allocated before any setDefault or setKey call, because those calls address
		// rows by index.
		resources.allocateRows(endPosition);
		resources.setDefault(titleIndex,
			"Administration - Job Queue - Addition");
		resources.setKey(titleIndex,
			"administration.jobqueue.jobqueueaddition.title");
		resources.setDefault(processingIndex,
			"Processing.....");
		resources.setKey(processingIndex,
			"administration.jobqueue.jobqueueaddition.text");
		resources.setDefault(linkIndex,
			"View Job Queue");
		resources.setKey(linkIndex,
			"administration.jobqueue.jobqueueaddition.link.data");
		// Loading from properties runs last, once every row has both its default and its key.
		resources.fillFromProperties();
	}
	//
	private void createComponents() {
		super.page = new wc.utils.wfw.wfwPage();
		super.view = new unnamed.ErrorPopup();
		super.form = new wc.utils.wfw.wfwForm();
		section = new wc.utils.wfw.wfwSection();
		hidden = new wc.utils.wfw.wfwHidden();
		calendarRenderer = new unnamed.LabelComponent();
		selector = new unnamed.DataLabel();
		dateField = new unnamed.OkMessageLabel();
		timeField = new unnamed.WarningMessageLabel();
		counter = new unnamed.ErrorMessageLabel();
		button = new wc.utils.wfw.wfwButton();
		link = new wc.utils.wfw.wfwLink();
	}
	/**
	 * Method to prepare the link to the job queue screen and the
	 * processing text.
	 */
	private void prepareLinks() {
		final String dataMode = "getData";
		// The link target is "/" + section + "/" + module + "/" + page + "/index.html", passed
		// through toLinkPath.
		link.set(resources.getValue(linkIndex),
			unnamed.WebApplication.sessionCache.toLinkPath("/" +
				unnamed.WebApplication.sessionCache.
				SECTION_SEGMENT + "/" +
				unnamed.WebApplication.sessionCache.
				MODULE_SEGMENT + "/" +
				unnamed.WebApplication.sessionCache.
				PAGE_SEGMENT + "/" +
				"index.html"));
		//
		calendarRenderer.configure(resources.getValue(processingIndex));
		// The label HTML is kept so getContent can place it in the section next to the link.
		messageText = calendarRenderer.buildLabelHtml();
	}
	//
	@Override
	public String getContent() {
		final String buildMode = "build";
		//
		prepareLinks();
		//
		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, buildMode);
		super.view.set(resources.getValue(titleIndex),
			"title1",
			unnamed.WebApplication.sessionCache.toLinkPath(
				unnamed.WebMenuBuilder.PAGE_SEGMENT),
			wc.utils.wfw.wfwBody.bgImage,
			unnamed.WebApplication.sessionCache.resolveAccountType(
				super.context.threadData.getSession().getAccount().accountTypeGet()));
		addMasterScriptToPage();
		//
		super.form.set("Form1",
			wc.utils.wfw.wfwForm.actionNone, "POST",
			wc.utils.wfw.wfwForm.actionNone, "NONE");
		// A null message adds no on-load script, so the page renders without one.
		if (errorMessage != null) {
			addOnLoadScript(errorMessage);
		}
		// carry the current section, module and parameter segments along
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L1),
			unnamed.WebApplication.sessionCache.SECTION_SEGMENT);
		// The one hidden instance is reused: each value is built into the form before the next set
		// call replaces it.
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L2),
			unnamed.WebApplication.sessionCache.MODULE_SEGMENT);
		super.form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L3),
			unnamed.WebApplication.sessionCache.PARAM_SEGMENT);
		super.form.add(hidden.build());
		//
		section.set("");
		// prepareLinks must already have run, or messageText is still null here.
		section.add(messageText, link.build());
		super.form.add(section.build());
		//
		super.view.add(super.form.build());
		// The view is built only after the form has been added to it, so the form is included in
		// its output.
		super.page.add(super.view.build());
		return (super.page.build());
	}
	/**
	 * Method to determine if this page is enabled.
	 *
	 * @return Boolean indicating if the page is enabled.
	 */
	@Override
	public boolean isEnabled() {
		return (true);
	}
	/**
	 * Method to set the final error message to be used when building the
	 * content page.
	 *
	 * @param error String containing the final error message.
	 */
	public final void setErrorMessage(
		String error) {
		errorMessage = error;
	}
	/**
	 * The names the screens call the build and the on-load script by.
	 */
	public String buildHtml() { return (getContent()); }
	public String buildPage() { return (getContent()); }
	public String buildAddPage() { return (getContent()); }
	/**
	 * configure and setScript just store the script as the error message; it is used on the next
	 * getContent.
	 */
	public final void configure(String script) { setErrorMessage(script); }
	public final void setScript(String script) { setErrorMessage(script); }
}
