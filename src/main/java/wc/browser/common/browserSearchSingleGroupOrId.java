package wc.browser.common;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.JobProvider;
import unnamed.ListMatcher;
import unnamed.PolicyKey;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Browser code for the Selector screen, in which a user can select groups and
 * ids they are interested in.
 * 
 */
public class browserSearchSingleGroupOrId extends BrowserPage {
	private static final String pageName = "browserSearchSingleGroupOrId";

	public browserSearchSingleGroupOrId() {
	}

	public browserSearchSingleGroupOrId(WebApplication context) {
		super.context = context;
		initFrames();
	}

	private void initFrames() {
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}

	/**
	 * Builds the search page HTML.
	 * 
	 * @return resultant HTML page
	 */
	public String buildSearch(String group) {
		String html = null;

		if (jobQueue.getInstance().isJobEnqueued(JobProvider.gaiLabel()))
			html = (new browserGaiInQueue(super.context)).buildPopup();
		else {
			// The resolved name becomes the group and the raw input becomes the type, which is
			// appended to both frame paths.
			html = buildSearchPage(super.context.threadData.getSession().resolveGroupName(group), group);
		}

		return html;
	}

	public String buildSearchPage(String group, String type) {
		String methodName = "buildFrame";
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, methodName);

		// an entry without its own uid is shown through its parent
		PolicyKey key = ListMatcher.findEntryByName(group);
		if (key != null) {
			if (!key.hasUid()) {
				// The parent uid replaces the name, so the IDs path ends in the parent uid
				// followed by "/" and the type.
				group = "" + key.getParentUid();
			}
		}

		// For example, a group "g" whose entry has no uid and parent uid 7, with type "t", gives
		// Common/Single/GAI/IDs/7/t.
		Object[] pageInfo = {
				"",
				WebMenuBuilder.toLinkPath("Common/Single/GAI/Groups/") + type,
				WebMenuBuilder.toLinkPath("Common/Single/GAI/IDs/") + group
						+ "/" + type,
				"loadIds()", // onload
				"" // onunload
		};
		super.header.setPageInfo("Group Search", "title1", wfwBody.bgImage, pageInfo);
		addMasterScriptToHeader();
		super.page.add(super.header.build());
		return super.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
