/*
 * Builds the multi-select groups and IDs search page, or a waiting popup instead when a job under
 * the gai label is already queued. buildSearch picks one group id from the session's search
 * parameters and hands it, with the type, to buildSearchPage. buildSearchPage fills the header
 * with two link paths and the loadIds() onload hook, then wraps the header in the page. Only the
 * context constructor creates page and header, so instances built with the no-arg constructor do
 * not have them.
 */
package wc.browser.common;

import java.util.List;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.JobProvider;
import unnamed.ListMatcher;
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
public class browserSearchMultipleGroupsAndIds extends BrowserPage {
	private static final String pageName = "browserSearchMultipleGroupsAndIds";

	public browserSearchMultipleGroupsAndIds() {
	}

	public browserSearchMultipleGroupsAndIds(WebApplication context) {
		super.context = context;
		initFrames();
	}

	private void initFrames() {
		super.page = new wfwPage();
		super.header = new DivUpdateBody();
	}

	public String buildSearch(String type) {
		String html = null;
		// While such a job is queued, the search page is not built at all.
		if (jobQueue.getInstance().isJobEnqueued(JobProvider.gaiLabel()))
			html = (new browserGaiInQueue(super.context)).buildPopup();
		else {
			// first selected group, else the group of the first selected id, else a random allowed group
			String id;
			List<String> groups = super.context.threadData.getSession().getSearchParams().groupsGet();
			if (groups.size() > 0)
				id = groups.get(0);
			else {
				List<String> ids = super.context.threadData.getSession().getSearchParams().idsGet();

				if (ids.size() > 0) {
					// A negative result means the id has no group, which falls through to a random
					// allowed group, just as an empty id list does.
					long groupId = ListMatcher.getGroupIdOfUser(ids.get(0));
					if (groupId >= 0)
						id = "" + groupId;
					else
						id = ""
								+ super.context.threadData.getSession()
										.getUserRights().allowedGaiGet()
										.getRandomGroup();
				} else {
					id = ""
							+ super.context.threadData.getSession()
									.getUserRights().allowedGaiGet()
									.getRandomGroup();
				}
			}

			html = buildSearchPage(type, id);
		}

		return html;
	}

	public String buildSearchPage(String type, String id) {
		super.page.set(super.context.getProductName(), super.context.getProductType());
		super.page.builtBySet(getClass(), pageName, "buildFrame");

		// type goes inside the path given to toLinkPath, while id is appended to its result; the
		// fourth and fifth entries are the onload and onunload scripts.
		Object[] pageInfo = {
				"",
				WebMenuBuilder.toLinkPath("common/Multiple/GAI/Groups/" + type),
				WebMenuBuilder.toLinkPath("common/Multiple/GAI/IDs/") + id,
				"loadIds()", // onload
				"" // onunload
		};
		super.header.setPageInfo("Groups and IDs Search", "title1", wfwBody.bgImage, pageInfo);
		addMasterScriptToHeader();
		super.page.add(super.header.build());
		return super.page.build();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
