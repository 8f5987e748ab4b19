package wc.browser.administration.jobqueue;

public class browserInformation extends
		unnamed.BrowserPage
 {
	private static final String className = "browserInformation" ;
	private static final int titleIndex = 0 ;
	private static final int spareIndex = 1 ;
	//
	public static unnamed.PropertyTable resources = null ;
	//
	public browserInformation() { }
	//
	public browserInformation(
		unnamed.WebApplication context) {
		super.context = context;
		// The resource table is static, so only the first instance loads it; later instances reuse
		// the same rows.
		if (resources == null) {
			resources = new unnamed.PropertyTable();
			// Positions must be applied before initResources, because allocateRows there sizes the
			// table from endPosition.
			applyPosition(resources, spareIndex, titleIndex);
			initResources();
		}
		createComponents();
	}
	//
	private void initResources() {
		resources.setPropertiesPath("webServerBrowserScreens");
		resources.allocateRows(endPosition);
		resources.setDefault(titleIndex,
			"Administration - Job Queue - Information");
		resources.setKey(titleIndex,
			"administration.jobqueue.information.title");
		// Runs after every default and key is set, so a key missing from the properties keeps its
		// default text.
		resources.fillFromProperties();
	}
	//
	private void createComponents() {
		super.page = new wc.utils.wfw.wfwPage();
		super.body = new wc.utils.wfw.wfwBody();
		form = new wc.utils.wfw.wfwForm();
		section = new wc.utils.wfw.wfwSection();
		dateField = new unnamed.OkMessageLabel();
		timeField = new unnamed.WarningMessageLabel();
		counter = new unnamed.ErrorMessageLabel();
		textArea = new wc.utils.wfw.wfwTextArea();
		elementBase = new unnamed.SubmitButton();
		hidden = new wc.utils.wfw.wfwHidden();
	}
	/**
	 * Initializer for this instance, releases the job queue lock.
	 *
	 * @exception java.lang.Exception
	 */
	@Override
	public void initialize()
		throws Exception {
		// Initializing this page releases the job queue lock, so opening it frees the queue for
		// other work.
		wc.utils.jobqueue.jobQueue.getInstance().releaseLock();
	}
	/**
	 * Fills the text area with the job queue state, one entry per line.
	 */
	private void fillJobQueueInfo() {
		textArea.set("info", "form1", 10, 100);
		String jobQueueInfo = wc.utils.jobqueue.jobQueue.getInstance()
			.toString()
			.replaceAll(",", ",\n");
		textArea.add(jobQueueInfo);
	}
	//
	/**
	 * Method to get the page to be sent to the browser.
	 *
	 * @return The formatted page.
	 */
	@Override
	public String getContent() {
		final String buildMode = "build";
		//
		fillJobQueueInfo();
		//
		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, buildMode);
		super.body.set(
			resources.getValue(titleIndex),
			"title1",
			"",
			wc.utils.wfw.wfwBody.bgImage,
			unnamed.WebApplication.sessionCache.resolveAccountType(super.context
				.threadData.getSession().getAccount().accountTypeGet()));
		addMasterScript();
		form.set("Form1", wc.utils.wfw.wfwForm.actionNone, "POST",
			wc.utils.wfw.wfwForm.actionNone, "NONE");
		//
		section.set("Job Queue Information");
		section.add("TOP", "1", section.spaceCharGet(),
			"TOP", "99",
			textArea.build(1));
		section.addSpacer();
		//
		form.add(section.build());
		//
		elementBase.configure(false, elementBase.onclickSubmitGet());
		form.add(elementBase.build());
		//
		super.body.add(form.build());
		super.page.add(super.body.build(super.context));
		return (super.page.build());
	}
	/**
	 * Method to determine if this page is enabled.
	 *
	 * @return Boolean indicating if the page is enabled.
	 */
	@Override
	public boolean isEnabled() {
		// Only administrator accounts can use this page.
		return super.context.threadData.getSession().getAccount().isAdmin();
	}
	/**
	 * Method to determine if this page is visible.
	 *
	 * @return Boolean indicating if the page is visible.
	 */
	@Override
	public boolean isVisible() {
		// The page is shown only when the array reports secondaries.
		return wc.utils.array.array.getInstance().hasSecondaries();
	}
}
