/*
 * Builds the popup shown when a job cannot be added to the queue: a title, an error text, a link
 * and hidden fields carrying the current section, module and parameter segments. The static
 * resource table is filled once, by the first constructor call that finds it null, and is shared
 * by later instances. getContent first rebuilds the error HTML from the resource text, then
 * assembles page, view, form and section in that order. Every account may use the page, and
 * buildHtml, buildPage and buildErrorPage all return getContent.
 */
package wc.browser.administration.jobqueue;

public class browserJobQueueError extends
		unnamed.BrowserPage {

	private static final String className  = "browserJobQueueError";
	private static final int    titleIndex = 0;
	private static final int    textIndex  = 1;
	private static final int    linkIndex  = 2;
	//
	private String errorHtml = null;
	//
	public static unnamed.PropertyTable resources = null;
	//
	public browserJobQueueError() { }
	//
	public browserJobQueueError(
		unnamed.WebApplication context) {
		super.context = context;
		if (resources == null) {
			resources = new unnamed.PropertyTable();
			// linkIndex is passed here as the end argument; only the title and text rows get a
			// default and a key.
			applyPosition(resources, linkIndex, titleIndex);
			initResources();
		}
		createComponents();
	}
	//
	private void initResources() {
		resources.setPropertiesPath("webServerBrowserScreens");
		resources.allocateRows(endPosition);
		resources.setDefault(titleIndex,
			"Administration - Job Queue - Job Queue Error");
		resources.setKey(titleIndex,
			"administration.jobqueue.jobqueueerror.title");
		resources.setDefault(textIndex,
			"Unable to add Job to the Queue.");
		resources.setKey(textIndex,
			"administration.jobqueue.jobqueueerror.text");
		resources.fillFromProperties();
	}
	//
	private void createComponents() {
		super.page = new wc.utils.wfw.wfwPage();
		super.view = new unnamed.ErrorPopup();
		form = new wc.utils.wfw.wfwForm();
		section = new wc.utils.wfw.wfwSection();
		hidden = new wc.utils.wfw.wfwHidden();
		selector = new unnamed.DataLabel();
		dateField = new unnamed.OkMessageLabel();
		timeField = new unnamed.WarningMessageLabel();
		counter = new unnamed.ErrorMessageLabel();
		button = new wc.utils.wfw.wfwButton();
		link = new wc.utils.wfw.wfwLink();
	}
	/**
	 * Builds the error text followed by the link.
	 */
	private void buildErrorText() {
		final String dataMode = "getData";
		selector.configure(resources.getValue(textIndex));
		// Rebuilt on every getContent call: the label HTML for the resource text, followed
		// directly by the link's HTML.
		errorHtml = selector.buildLabelHtml() +
			link.build();
	}
	//
	@Override
	public String getContent() {
		final String buildMode = "build";
		//
		buildErrorText();
		//
		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, buildMode);
		super.view.set(resources.getValue(titleIndex), "title1",
			unnamed.WebApplication.sessionCache.toLinkPath(
				unnamed.WebMenuBuilder.PAGE_SEGMENT),
			wc.utils.wfw.wfwBody.bgImage,
			unnamed.WebApplication.sessionCache.resolveAccountType(
				super.context.threadData.getSession().getAccount().accountTypeGet()));
		addMasterScript();
		//
		form.set("Form1",
			wc.utils.wfw.wfwForm.actionNone, "POST",
			wc.utils.wfw.wfwForm.actionNone, "NONE");
		// carry the current section, module and parameter segments along
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L1),
			unnamed.WebApplication.sessionCache.SECTION_SEGMENT);
		// The one hidden instance is reused: each value is built into the form before the next set
		// call replaces it.
		form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L2),
			unnamed.WebApplication.sessionCache.MODULE_SEGMENT);
		form.add(hidden.build());
		hidden.set(super.context.cgiParser.getParameterKey(
			unnamed.BrowserCgiData.ROW_L3),
			unnamed.WebApplication.sessionCache.PARAM_SEGMENT);
		form.add(hidden.build());
		//
		section.set("");
		// buildErrorText must already have run, or errorHtml is still null here.
		section.add("TOP", "1", section.spaceCharGet(),
			"TOP", "99",
			errorHtml);
		//
		form.add(section.build());
		//
		super.view.add(form.build());
		// The view is built only after the form has been added to it.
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
		// Enabled for every account, with no admin check.
		return (true);
	}
	/**
	 * The names the screens call the build by.
	 */
	public String buildHtml() { return (getContent()); }
	public String buildPage() { return (getContent()); }
	public String buildErrorPage() { return (getContent()); }
}
