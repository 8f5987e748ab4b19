package unnamed;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwComponent;
import wc.utils.wfw.wfwListbox;

/**
 * Builds the HTML for the group and ID selection tables. Each build call replaces the listbox,
 * helper and label fields, so they only describe the most recent build.
 */
public class BrowserGaiMaster extends BrowserPage
{
	private static final String componentName = "browserGaiMaster";

	private static final boolean showAllGroups = true;
	private static final boolean hideAllGroups = false;
	private static final int defaultRows = 15;

	private wfwListbox groupListbox   = null;
	private wfwListbox destinationListbox   = null;
	private wfwListbox unusedListbox   = null;

	private LiveUpdateDiv idListHelper = null;

	private LabelComponent tableBuilder2   = null;

	private String   onchangeFunction = null;

    public BrowserGaiMaster()
	{
		// Basic component setup.
		super();

	} // end: BrowserGaiMaster --------------------------------------------

	/**
	 * Stores an onChange attribute that calls getIds('single' or 'multiple', 'gai' or 'g', this,
	 * document.Form1.L3), so the page needs a form Form1 with an element L3. For example,
	 * multiSelect true and hierarchyType 2 give onChange="getIds('multiple','g', this,
	 * document.Form1.L3);". Call this before a build call, because builds read the handler when
	 * they create the listbox.
	 */
	public void buildOnchangeFunction(
		boolean multiSelect,
		int hierarchyType,
		String additionalOnchangeStuff
		)
	{
		final String methodName = "setOnchangeFunction";
		String multiNess = "single";
		String type = "gai";
		StringBuffer tempBuffer = new StringBuffer();

		if(multiSelect) {
			multiNess = "multiple";
		}

		// Hierarchy type 2 selects groups only.
		if(hierarchyType == 2) {
			type = "g";
		}

		tempBuffer.append("onChange=\"");
		tempBuffer.append("getIds('");
		tempBuffer.append(multiNess);
		tempBuffer.append("','");
		tempBuffer.append(type);
		tempBuffer.append("', this, document.Form1.L3);");

		// The extra script is placed inside the double-quoted attribute, so it must not contain an
		// unescaped double quote. A null value throws here.
		if(!additionalOnchangeStuff.equals("")) {
			tempBuffer.append(additionalOnchangeStuff);
		}

		tempBuffer.append("\"");


		onchangeFunction = tempBuffer.toString();

	} /* END: buildOnchangeFunction() */

	/**
	 * Wraps the given script as a whole onChange attribute. An empty string clears the handler to
	 * "".
	 */
	public void setOnchangeFunction(String onchangeStuff)
	{
		final String methodName = "setOnchangeFunction";

		if(!onchangeStuff.equals("")) {
			StringBuffer tempBuffer = new StringBuffer();
			tempBuffer.append("onChange=\"");

			if(onchangeStuff != null) {
				tempBuffer.append(onchangeStuff);
			}

			tempBuffer.append("\"");

			onchangeFunction = tempBuffer.toString();

		} else {
			onchangeFunction = "";
		}

	} /* END: setOnchangeFunction() */

	/**
	 * Returns "" rather than null when no handler was set, so listboxes get an empty handler.
	 */
	public String getOnchangeFunction()
	{
		final String methodName = "getOnchangeFunction";
		String resp = "";

		if(onchangeFunction != null) {
			resp = onchangeFunction;
		}

		return(resp);

	} /* END: getOnchangeFunction() */


	/**
	 * Passes multiSelect through as detailMode as well.
	 */
	public String buildSelectGroupsAndIDs(
		boolean multiSelect,
		int numDisplayableRows,
        int hierarchyType,
        int listRows,
		String defaultSelectionString
    )
	{
		return(buildSelectGroupsAndIDs(
			multiSelect,
			multiSelect,
			numDisplayableRows,
            hierarchyType,
            listRows,
			defaultSelectionString));

	} // end: buildSelectGroupsAndIDs ------------------------------------------------

	/**
	 * listRows goes to the listbox setup and numDisplayableRows goes to its build. A listRows of
	 * zero or less falls back to defaultRows (15).
	 */
	public String buildSelectGroupsAndIDs(
		boolean multiSelect,
		boolean detailMode,
		int numDisplayableRows,
        int hierarchyType,
        int listRows,
		String defaultSelectionString
    )
	{
		final String methodName = "buildSelectGroupsAndIDs";
		StringBuffer tempBuffer = new StringBuffer();
		String type = "gai";
		int listboxRows = defaultRows;

		if(logging.getInstance().pminReady()) {
			logging.getInstance().pmin(componentName, methodName, "BEGIN...");
		}

		if(hierarchyType == 2) {
			type = "g";
		}

		// Create a new one each time.
		groupListbox = new wfwListbox();

		// Create the javascript listbox updater helper.
		idListHelper = new LiveUpdateDiv();

		// Create a new table builder.
		tableBuilder2 = new LabelComponent();

		if(listRows > 0) {
			listboxRows = listRows;
		}

		// Build the listbox.
		groupListbox.set("Groups", listboxRows, this.getOnchangeFunction(), false);
		
		if(multiSelect) {
			groupListbox.multipleSet();
		}

        // Fill the listbox.
   		ListMatcher.buildRootListbox(groupListbox, true, null);

        // Flag a group if it's in the default list passed in.
		groupListbox.defaultSelectionAdd(defaultSelectionString);

		groupListbox.specialJavascriptFormatSet(false);

		// Start building the groups and ids stuff:
		// Table 1:
		// 		Row 1: Listbox Label.
		// 		Row 2: Listbox (of groups).
		tempBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		// Row 1.
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD ALIGN=CENTER>");
		// Row 1: Column 1:

		// Add the "Listbox Label".
		tableBuilder2.configure(
			"Groups",
			"body1",
			wfwComponent.BOLD,
			wfwComponent.NO_ITALICS,
			wfwComponent.NO_UNDERLINE
			);

		tempBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append("<IMG SRC=\"/images/gaigroup.gif\">");
		tempBuffer.append("</TD>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append(tableBuilder2.spaceCharGet());
		tempBuffer.append(tableBuilder2.buildLabelHtml());
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");
		tempBuffer.append("</TABLE>");

		tempBuffer.append("</TD>");

		// tableBuilder2 is reconfigured for the second label, so the first label's HTML must
		// already be appended by this point.
		tempBuffer.append("<TD ALIGN=CENTER>");
		// Row 1: Column 2:

		// Add the "Listbox Label".
		tableBuilder2.configure(
			"Selected Group's IDs",
			"body1",
			wfwComponent.BOLD,
			wfwComponent.NO_ITALICS,
			wfwComponent.NO_UNDERLINE
			);

		tempBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append("<IMG SRC=\"/images/gaiid.gif\">");
		tempBuffer.append("</TD>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append(tableBuilder2.spaceCharGet());
		tempBuffer.append(tableBuilder2.buildLabelHtml());
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");
		tempBuffer.append("</TABLE>");

		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");

		// Row 2.
		tempBuffer.append("<TR>");
		// Row 2: Column 1:
		tempBuffer.append("<TD ALIGN=CENTER>");
		tempBuffer.append(groupListbox.build(numDisplayableRows));
		tempBuffer.append("</TD>");

		// Row 2: Column 2:
		tempBuffer.append("<TD ALIGN=CENTER>");
		// Add the AJAX listbox updater object.
		idListHelper.configure("ID_IDS_LIST", "listbox");
		// Add the listbox.
		tempBuffer.append(idListHelper.buildLiveUpdate(
			"<input type=hidden name=\"BLANK\" value=\"" + "BLANK"+ "\">",
			"<input type=hidden name=\"BLANK1\" value=\"" + "BLANK"+ "\">"
			));
		// The live update area above has the id ID_IDS_LIST and starts with only two hidden BLANK
		// inputs.
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");

		// Empty closing row.
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD>");
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");
		tempBuffer.append("</TABLE>");

		return(tempBuffer.toString());

	} // end: buildSelectGroupsAndIDs ------------------------------------------------

	/**
	 * Uses 15 listbox rows, the same as defaultRows.
	 */
	public String buildSelectGroupsAndIDs(
		boolean multiSelect,
		int numDisplayableRows,
        int hierarchyType,
		String defaultSelectionString
	)
	{
		final String methodName = "buildSelectGroupsAndIDs";

		return(this.buildSelectGroupsAndIDs(
			multiSelect,
			numDisplayableRows,
            hierarchyType,
			15,
			defaultSelectionString
			));

	} // END: buildSelectGroupsAndIDs() ----------------------------

	/**
	 * Same layout as the group table without the ID column. The label comes from the context
	 * labels, there is no default selection, and the listbox is never set to multiple.
	 */
	public String buildDestinationGroup(
		int numDisplayableRows,
		int listRows
	)
	{
		final String methodName = "buildDestinationGroup";
		StringBuffer tempBuffer = new StringBuffer();
		String nl = "\r\n";
		int listboxRows = defaultRows;

		if(logging.getInstance().pminReady()) {
			logging.getInstance().pmin(componentName, methodName, "BEGIN...");
		}

		// Create a new one each time.
		destinationListbox = new wfwListbox();

		// Create a new table builder.
		tableBuilder2 = new LabelComponent();

		if(listRows > 0) {
			listboxRows = listRows;
		}

		// Build the listbox.
		destinationListbox.set(super.context.labels.destinationGroupLabel(), listboxRows, this.getOnchangeFunction(), false);

        // Fill the listbox.
   		ListMatcher.buildRootListbox(destinationListbox, true, null);

		destinationListbox.specialJavascriptFormatSet(false);

		// Start building the groups stuff:
		// Table 1:
		// 		Row 1: Listbox Label.
		// 		Row 2: Listbox (of groups).
		tempBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		// Row 1.
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD ALIGN=CENTER>");
		// Row 1: Column 1:

		// Add the "Listbox Label".
		tableBuilder2.configure(
			"Groups",
			"body1",
			wfwComponent.BOLD,
			wfwComponent.NO_ITALICS,
			wfwComponent.NO_UNDERLINE
			);

		tempBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append("<IMG SRC=\"/images/gaigroup.gif\">");
		tempBuffer.append("</TD>");
		tempBuffer.append("<TD ALIGN=RIGHT>");
		tempBuffer.append(tableBuilder2.spaceCharGet());
		tempBuffer.append(tableBuilder2.buildLabelHtml());
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");
		tempBuffer.append("</TABLE>");

		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");

		// Row 2.
		tempBuffer.append("<TR>");
		// Row 2: Column 1:
		tempBuffer.append("<TD ALIGN=CENTER>");
		tempBuffer.append(destinationListbox.build(numDisplayableRows));
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");

		// Empty closing row.
		tempBuffer.append("<TR>");
		tempBuffer.append("<TD>");
		tempBuffer.append("</TD>");
		tempBuffer.append("</TR>");
		tempBuffer.append("</TABLE>");

		return(tempBuffer.toString());

	} // END: buildDestinationGroup() ------------------------------------

	/**
	 * Uses 15 listbox rows, the same as defaultRows.
	 */
	public String buildDestinationGroup(
		int numDisplayableRows
	)
	{
		final String methodName = "buildDestinationGroup";

		return(this.buildDestinationGroup(
			numDisplayableRows,
			15
			));

	} // END: buildDestinationGroup() ------------------------------------------------

	@Override
	public boolean isEnabled()
	{
		return(true);
	}

	/**
	 * Visible only when array reports secondaries. isEnabled always returns true.
	 */
	@Override
	public boolean isVisible()
	{
		if(array.getInstance().hasSecondaries()) {
			return(true);
		}

		return(false);
	}

}
