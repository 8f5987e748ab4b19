/*
 * Renders the job queue viewer as a frame page. getContent passes a root of section, module and
 * page segments to buildFrame, which turns root plus "display/index.html" and root plus
 * "hidden/index.html?" into link paths. Those paths, with a statement that focuses the Pause
 * button in the display frame, go into the header's script array. The title is fixed text rather
 * than a resource row, and the page is never cached.
 */
package wc.browser.administration.jobqueue;

public class browserJobQueueViewer extends
		unnamed.BrowserPage
 {
	private static final String className = "browserJobQueueViewer" ;
	//
	public browserJobQueueViewer() { }
	//
	public browserJobQueueViewer(
		unnamed.WebApplication context) {
		super.context = context;
		initComponents();
	}
	//
	private void initComponents() {
		super.page = new wc.utils.wfw.wfwPage();
		header = new unnamed.DivUpdateBody();
	}
	//
	@Override
	public String getContent() {
		// The root ends with "/", so appending "display/index.html" gives
		// section/module/page/display/index.html.
		return buildFrame(
			unnamed.WebApplication.sessionCache.SECTION_SEGMENT + "/" +
			unnamed.WebApplication.sessionCache.MODULE_SEGMENT + "/" +
			unnamed.WebApplication.sessionCache.PAGE_SEGMENT + "/");
	}
	//
	public String buildFrame(
		String root) {
		final String buildMode = "buildFrame";
		String location = "display/index.html";
		String hiddenLocation = "hidden/index.html?";
		//
		super.page.set(super.context.getProductName(),
			super.context.getProductType());
		super.page.builtBySet(getClass(), className, buildMode);
		//
		Object [] script = {"",
			unnamed.WebApplication.sessionCache.toLinkPath(root + location),
			unnamed.WebApplication.sessionCache.toLinkPath(root + hiddenLocation),
			"display.document.Form1.Pause.focus();",
			""};
		//
		header.setPageInfo("JobQueue Viewer", "title1",
			wc.utils.wfw.wfwBody.bgImage, script);
		header.helpSectionSet(unnamed.WebApplication.sessionCache.SECTION_SEGMENT);
		addMasterScriptToHeader();
		page.add(header.build());
		return (page.build() );
	}
	//
	@Override
	public boolean isEnabled() {
		return (true);
	}
	//
	@Override
	public boolean isCacheable() {
		// Not cacheable, so each request renders the frame again.
		return (false);
	}
}
