/*
 * Builds the single-group search page, or the queued-job popup while a job under the gai label is
 * waiting. buildSearch resolves the given type to a group name through the session and passes both
 * to buildSearchPage, which sets the header's link paths and loadIds() onload hook and returns the
 * built page.
 */
package wc.browser.common;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.JobProvider;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

/**
 * Browser code for the Selector screen, in which a user can select groups.
 * 
 */
public class browserSearchSingleGroup extends BrowserPage {
	private static final String pageName = "browserSearchSingleGroup";

	public browserSearchSingleGroup() {
	}

	public browserSearchSingleGroup(WebApplication context) {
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
	public String buildSearch(String type) {
		String html = null;

		if (jobQueue.getInstance().isJobEnqueued(JobProvider.gaiLabel()))
			html = (new browserGaiInQueue(super.context)).buildPopup();
		else
			html = buildSearchPage(super.context.threadData.getSession().resolveGroupName(type), type);

		return html;
	}

	public String buildSearchPage(String type, String groupId) {
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, "buildFrame");

		Object[] pageInfo = {
				"",
				WebMenuBuilder.toLinkPath("Common/Single/G/Groups/") + groupId,
				WebMenuBuilder.toLinkPath("Common/Single/G/IDs/") + type,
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
