/*
 * Renders a help page that lists online resource links. getContent calls buildLinks, which reuses
 * one link builder and one label builder to put four pairs of a link and its description into a
 * single section, then wraps that section's HTML in the product page and a body that carries the
 * user's menu. Only the WebApplication constructor assigns context and calls initComponents, so
 * getContent needs a page built that way.
 */
package wc.browser.help.onlineresources;

import unnamed.BrowserPage;
import unnamed.DataLabel;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwLink;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

public class browserIndex extends BrowserPage {

	private static final String pageName = "browserIndex";

	private String link3 = null;
	private String description = null;

	private String twitterLink = null;
	private String twitterDescription = null;

	private String newsLink = null;
	private String newsDescription = null;

	//html content
	private StringBuffer content = null;

	public browserIndex() {
		super();
	}

	public browserIndex(WebApplication _context) {
		super();
		super.context = _context;

		initComponents();
	}

	//------------------------------
	// initialize base components
	//------------------------------
	private void initComponents() {
		super.page = new wfwPage();
		super.body = new wfwBody();
		link = new wfwLink();
		section = new wfwSection();
		selector = new DataLabel();
	}

	private void buildLinks() {
		String methodName = "getData";

		// content is replaced on every call, so calling getContent more than once does not append
		// the links twice.
		content = new StringBuffer();

		section.set("Online Resources Links");

		// One link object serves every entry: each entry sets its target again, then set and
		// build, and the built HTML is captured before the next set overwrites it.
		link.targetSet("_blank");
		// The support URL is read from the license features in configuration, while the other
		// three entries use URLs fixed in this method.
		link.set("Support Home", context.config.licenseFeatures.getSupportHome());
		link3 = link.build();

		// The same label builder is reconfigured for each description, and its HTML is taken
		// straight away, before the next configure call.
		selector.configure("Find product support here.");
		description = selector.buildLabelHtml();
		section.add(link3, description);

		link.targetSet("_blank");
		link.set("Twitter", "http://twitter.com/examplesoftware");
		twitterLink = link.build();

		selector.configure("Follow us to learn about the latest product updates, tips and news.");
		twitterDescription = selector.buildLabelHtml();
		section.add(twitterLink, twitterDescription);

		link.targetSet("_blank");
		link.set("Blog", "http://blog.vendor.example/");
		link3 = link.build();

		selector.configure("Read about new product features and news and access the lastest product tips.");
		description = selector.buildLabelHtml();
		section.add(link3, description);

		link.targetSet("_blank");
		link.set("ExampleNews", "http://www.vendor.example/cgi-bin/page?redirect=303");
		newsLink = link.build();

		selector.configure("See past copies of Example Software's quarterly newsletter.");
		newsDescription = selector.buildLabelHtml();
		section.add(newsLink, newsDescription);

		section.addSpacer();

		//build html
		content.append(section.build());
	}

	//------------------------------
	// return page as a string in html
	//------------------------------
	@Override
	public String getContent() {
		String methodName = "build";

		// buildLinks must run before content.toString below, because content stays null until
		// buildLinks creates it.
		buildLinks();

		//build page
		super.page.set(context.getProductName(), context.getProductType());
		super.page.builtBySet(this.getClass(), pageName, methodName);

		//build body
		super.body.set("Help - Online Resources", "title1",
				WebMenuBuilder.toLinkPath(WebMenuBuilder.defaultLinkPath),
				wfwBody.bgImage,
				context.sessionCache.getMenuHtml(context.threadData.getSession().getUser().accountTypeGet()));

		addMasterScript();

		super.body.add(content.toString());

		//assemble all components into page
		super.page.add(super.body.build(context));

		return super.page.build();
	}

	//------------------------------
	// is url allowed to be executed
	//------------------------------
	@Override
	public boolean isEnabled() {
		// Any session may open this page, since no role check is made.
		return true;
	}
}
