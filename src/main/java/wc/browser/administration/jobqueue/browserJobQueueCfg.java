/*
 * Shows and saves the job queue notification settings held by the jobQueueCfg singleton.
 * initialize parses three integer request parameters into it and writes it out, while getContent
 * renders three pulldowns whose selected entries come from the current settings: notification type
 * from TYPES, delay from 1 to 24, and applicable job types from JOBTYPES. The page is not
 * cacheable, so each request shows the current values. It is enabled only for admin accounts, and
 * reset marks the context immediate when this node is the primary.
 */
package wc.browser.administration.jobqueue;

import java.util.Map;

public class browserJobQueueCfg extends
		unnamed.BrowserPage
 {
	private static final String className = "browserJobQueueCfg" ;
	private static final int titleIndex = 0 ;
	private static final int spareIndex = 1 ;
	//
	private String value = null ;
	//
	public static unnamed.PropertyTable resources = null ;
	//
	public browserJobQueueCfg() { }
	//
	public browserJobQueueCfg(
		unnamed.WebApplication context) {
		super.context = context;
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
		resources.allocateRows(endPosition);
		resources.setDefault(titleIndex,
			"Administration - Job Queue - Configuration");
		resources.setKey(titleIndex,
			"administration.jobqueue.jobqueuecfg.title");
		resources.fillFromProperties();
	}
	//
	private void createComponents() {
		super.page = new wc.utils.wfw.wfwPage();
		super.body = new wc.utils.wfw.wfwBody();
		form = new wc.utils.wfw.wfwForm();
		pulldown = new wc.utils.wfw.wfwPulldown();
		calendarRenderer = new unnamed.LabelComponent();
		section = new wc.utils.wfw.wfwSection();
		elementBase = new unnamed.SubmitButton();
	}

	@Override
	public void initialize() {
		wc.utils.jobqueue.jobQueueCfg cfg =
			wc.utils.jobqueue.jobQueueCfg.getInstance();
		// Setters run in order, so if a later parameter fails to parse, the earlier values are
		// already set on the singleton but write is skipped.
		try {
			cfg.notificationTypeSet(
				Integer.parseInt(super.context.cgiParser.getParameter(
					"notification_type")));
			cfg.notificationDelaySet(
				Integer.parseInt(super.context.cgiParser.getParameter(
					"notification_delay")));
			cfg.applicableJobTypesSet(
				Integer.parseInt(super.context.cgiParser.getParameter(
					"applicable_types")));
			cfg.write();
		}
		catch (NumberFormatException dontCare) {
			// The message is logged only when pmed logging is ready; otherwise the failure is
			// dropped.
			if (wc.utils.logging.logging.getInstance().pmedReady()) {
				wc.utils.logging.logging.getInstance().pmed(className,
					"putData",
					"Invalid value for jobqueue cfg (" +
					dontCare.getStackTrace() + ")");
			}
		}
	}
	//
	@Override
	public String getContent() {
		final String buildMode = "build";
		wc.utils.jobqueue.jobQueueCfg cfg =
			wc.utils.jobqueue.jobQueueCfg.getInstance();
		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, buildMode);
		super.body.set(
			resources.getValue(titleIndex),
			"title1",
			unnamed.WebApplication.sessionCache.toLinkPath(
				unnamed.WebMenuBuilder.PAGE_SEGMENT),
			wc.utils.wfw.wfwBody.bgImage,
			unnamed.WebApplication.sessionCache.resolveAccountType(
				super.context.threadData.getSession().getAccount().accountTypeGet()));
		addMasterScript();
		form.set("Form1", wc.utils.wfw.wfwForm.actionNone, "POST",
			wc.utils.wfw.wfwForm.actionNone, "NONE");
		//
		section.set("Job Queue Monitor");
		//
		Map optionsSet = wc.utils.jobqueue.jobQueueCfg.TYPES;
		calendarRenderer.configure("Notification Type:");
		// The same pulldown instance is reused for all three fields; each is built into the
		// section before the next set call.
		pulldown.set("notification_type");
		for (Object possible : optionsSet.keySet()) {
			// Each map key's toString becomes the option value and the map value, cast to String,
			// becomes its label, in the map's key iteration order.
			pulldown.add(possible.toString(), (String) optionsSet.get(possible));
		}
		// The current setting is turned into text to match an option value, for example a stored
		// type 3 selects the option with value "3".
		pulldown.defaultSelectionSet("" + cfg.notificationTypeGet());
		section.add(calendarRenderer.buildLabelHtml(), pulldown.build());
		//
		calendarRenderer.configure("Notification Delay:");
		pulldown.set("notification_delay");
		// Offers 1 to 24 inclusive, with label and value the same; a stored delay outside that
		// range matches no option.
		for (int i = 1; i <= 24; i++) {
			pulldown.add("" + i, "" + i);
		}
		pulldown.defaultSelectionSet("" + cfg.notificationDelayGet());
		section.add(calendarRenderer.buildLabelHtml(), pulldown.build());
		//
		optionsSet = wc.utils.jobqueue.jobQueueCfg.JOBTYPES;
		calendarRenderer.configure("Applicable Job Types:");
		pulldown.set("applicable_types");
		for (Object possible : optionsSet.keySet()) {
			pulldown.add(possible.toString(), (String) optionsSet.get(possible));
		}
		pulldown.defaultSelectionSet("" + cfg.applicableJobTypesGet());
		section.add(calendarRenderer.buildLabelHtml(), pulldown.build());
		//
		form.add(section.build());
		//
		elementBase.configure(true, elementBase.onclickSubmitNocheckGet());
		// The submit button's output depends on the context state passed to build.
		form.add(elementBase.build(super.context.getState()));
		//
		body.add(form.build());
		page.add(body.build());
		return (page.build());
	}
	//
	private String buildPauseButton() {
		button.set("Pause", "Pause", "buttonM", "Button");
		button.onclickSet("toggleReload( this );");
		return "<button id=\"Pause\" name=\"Pause\" value=\"Pause\" class=\"buttonM\" onclick=\"toggleReload( this );\" type=\"button\"><strong><u>P</u></strong>ause</button>";
	}
	//
	/**
	 * Reset, sets the context to immediate when this is the primary.
	 */
	@Override
	public void reset() {
		// Only the primary switches the context to immediate; on other nodes reset does nothing.
		if (wc.utils.array.array.getInstance().isPrimary()) {
			super.context.setImmediate();
		}
	}
	/**
	 * Method to determine if this page is cacheable.
	 */
	@Override
	public boolean isCacheable() {
		// Never cached, so values saved by initialize show up on the next render.
		return false;
	}
	/**
	 * Method to determine if this page is enabled.
	 *
	 * @return Boolean indicating if the page is enabled.
	 */
	@Override
	public boolean isEnabled() {
		// Only admin accounts may use this page.
		return super.context.threadData.getSession().getAccount().isAdmin();
	}
}
