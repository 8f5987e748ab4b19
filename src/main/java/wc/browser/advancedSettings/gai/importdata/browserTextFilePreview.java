/*
 * Builds an administrator pop-up page that previews the first rows of a delimited text file chosen
 * for import. getContent first calls loadPreview, which reads the file name, delimiter choices and
 * column numbers from context.cgiParser and checks them. If they pass, it splits up to five data
 * lines into ID, Parent 1 to 6 and Full Name cells and passes them, with header, note and hint
 * rows, to the wfwImportPreview component. The finished table HTML is kept in previewHtml, which
 * getContent then places in a section inside a form, view and page. The message table is static
 * and is filled once, by the first constructor call that is given a context.
 */
package wc.browser.advancedSettings.gai.importdata;

import java.util.Iterator;
import java.util.List;

import unnamed.BrowserCgiData;
import unnamed.PropertyTable;
import unnamed.ConfigFile;
import unnamed.FileUtils;
import unnamed.CategoryConstants;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.StringUtil;
import unnamed.ErrorPopup;
import unnamed.CloseButton;
import unnamed.OkMessageLabel;
import unnamed.ErrorMessageLabel;
import unnamed.WebApplication;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwImportPreview;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

// Class Declaration
public class browserTextFilePreview extends BrowserPage {
	// Constants
	private static final String CLASS_NAME = "browserTextFilePreview";
	/**
	 * Caps the data rows parsed per preview. Comment and blank lines are skipped before counting,
	 * so they never use up this limit.
	 */
	private static final int MAX_PREVIEW_ROWS = 5;
	/**
	 * Filler for an optional column whose token is not found, and for the unused cells of an error
	 * row.
	 */
	private static final String EMPTY_CELL = "&nbsp;";
	/**
	 * Raw HTML shown in a required column (ID or Parent 1) when its token is missing, or in both
	 * required cells when nothing could be read.
	 */
	private static final String ERROR_CELL = "<FONT COLOR=\"red\">ERROR</FONT>";

	// Data Members
	public FileUtils reader = new FileUtils();

	// Messages Properties Keys
	private static final int TITLE_INDEX = 0;
	/**
	 * Positions in the shared strings table. Each one is paired in initMessages with a default
	 * text and a properties key, so adding a message needs a new index here and a matching pair
	 * there.
	 */
	private static final int SECTION_INDEX = 1;
	private static final int ID_LABEL_INDEX = 2;
	private static final int PARENT1_LABEL_INDEX = 3;
	private static final int FULL_NAME_LABEL_INDEX = 4;
	private static final int PARENT2_LABEL_INDEX = 5;
	private static final int PARENT3_LABEL_INDEX = 6;
	private static final int PARENT4_LABEL_INDEX = 7;
	private static final int PARENT5_LABEL_INDEX = 8;
	private static final int PARENT6_LABEL_INDEX = 9;
	private static final int STATUS_LABEL_INDEX = 10;
	private static final int NOTE_INDEX = 11;
	private static final int NO_FILE_MSG_INDEX = 12;
	private static final int ACCESS_FILE_MSG_INDEX = 13;
	private static final int NO_DELIMITER_MSG_INDEX = 14;
	private static final int NO_PARENT_MSG_INDEX = 15;
	private static final int NO_ID_MSG_INDEX = 16;
	private static final int OK_MSG_INDEX = 17;
	private static final int UNKNOWN_INDEX = 18;
	private static final int OPTIONAL_INDEX = 19;
	/**
	 * One greater than the highest message index. It is given no text and is only passed to
	 * applyPosition before the messages are filled.
	 */
	private static final int SPARE_INDEX = 20;

	/**
	 * Null until loadPreview runs. It is then set to the built table, which getContent inserts
	 * into the section.
	 */
	private String previewHtml = null;
	/**
	 * HTML of either the error label (counter) or the OK label (dateField); it is written into
	 * header cell 1.
	 */
	private String statusMessage = null;
	/**
	 * Reset at the start of each loadPreview. Any failed check sets it, which stops the file from
	 * being opened.
	 */
	private boolean hasError = false;

	/**
	 * Rebuilt on every loadPreview: header and hint rows have 10 cells, the note row one, and data
	 * rows 8.
	 */
	private Object[] headerRow = new Object[0];
	private Object[] noteRow = new Object[0];
	private Object[] hintRow = new Object[0];
	private Object[] rowCells = new Object[0];

	/**
	 * Static, so every instance shares it; it is created and filled only while it is still null
	 * (see the constructor).
	 */
	public static PropertyTable strings = null;
	/**
	 * Collects the header, note, hint and data rows, then builds them into previewHtml.
	 */
	public wfwImportPreview preview = null;

	/***************************************************************************
	 * Constructor -- normal --
	 **************************************************************************/
	public browserTextFilePreview()
	{
		// Leaves context unset and neither loads messages nor creates the components that
		// initComponents sets up.
		super();

	}	// end of default Constructor

	/***************************************************************************
	 * Constructor -- init --
	 * @param context - Is the current thread context for the application.
	 **************************************************************************/
	public browserTextFilePreview(WebApplication context)
	{
		super();

		// loadPreview, getContent and isEnabled all read request parameters, session, config and
		// product data through this context.
		super.context = context;

		// Messages load only once per class; later instances reuse the filled table.
		if (strings == null)
		{
			strings = new PropertyTable();
			// Runs before initMessages stores the defaults and keys for indexes 0 to 19.
			applyPosition(strings, SPARE_INDEX, 0);
			initMessages();
		}

		// Components are created fresh for each instance, unlike the shared strings table.
		initComponents();

	}	// end Constructor -- init --

	/***************************************************************************
	 * Initialize the property files.
	 **************************************************************************/
	private void initMessages()
	{
		// Paths are set before any key so that fillFromProperties, called last, has them.
		strings.setPropertiesPath("webServerBrowserScreens");
		strings.setPropertiesPath(endPosition);

		// Each message gets a fallback text and a lookup key. Every pair is stored before
		// fillFromProperties runs at the end.
		strings.setDefault(TITLE_INDEX, "Advanced Settings - Groups and IDs - Import - Text File Preview");
		strings.setKey(TITLE_INDEX, "advancedsettings.gai.import.preview.title");

		strings.setDefault(SECTION_INDEX, "Preview Settings");
		strings.setKey(SECTION_INDEX, "advancedsettings.gai.import.preview.section.title");

		strings.setDefault(ID_LABEL_INDEX, "ID");
		strings.setKey(ID_LABEL_INDEX, "advancedsettings.gai.import.column.def.required.id.label");

		strings.setDefault(PARENT1_LABEL_INDEX, "Parent 1");
		strings.setKey(PARENT1_LABEL_INDEX, "advancedsettings.gai.import.column.def.required.parent1.label");

		strings.setDefault(FULL_NAME_LABEL_INDEX, "Full Name");
		strings.setKey(FULL_NAME_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.fullname.label");

		strings.setDefault(PARENT2_LABEL_INDEX, "Parent 2");
		strings.setKey(PARENT2_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent2.label");

		strings.setDefault(PARENT3_LABEL_INDEX, "Parent 3");
		strings.setKey(PARENT3_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent3.label");

		strings.setDefault(PARENT4_LABEL_INDEX, "Parent 4");
		strings.setKey(PARENT4_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent4.label");

		strings.setDefault(PARENT5_LABEL_INDEX, "Parent 5");
		strings.setKey(PARENT5_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent5.label");

		strings.setDefault(PARENT6_LABEL_INDEX, "Parent 6");
		strings.setKey(PARENT6_LABEL_INDEX, "advancedsettings.gai.import.column.def.notrequired.parent6.label");

		strings.setDefault(STATUS_LABEL_INDEX, "Status:");
		strings.setKey(STATUS_LABEL_INDEX, "advancedsettings.gai.import.preview.status.label");

		strings.setDefault(NOTE_INDEX, "Error: advancedsettings.gai.import.preview.note");
		strings.setKey(NOTE_INDEX, "advancedsettings.gai.import.preview.note");

		strings.setDefault(NO_FILE_MSG_INDEX, "No import file has been selected. " +
			"Please type in a filename including full path or use the browse button.");
		strings.setKey(NO_FILE_MSG_INDEX, "advancedsettings.gai.import.preview.error.nofile");

		strings.setDefault(ACCESS_FILE_MSG_INDEX, "Could not access file. Please ensure file exists and path is correct.");
		strings.setKey(ACCESS_FILE_MSG_INDEX, "advancedsettings.gai.import.preview.error.accessfile");

		strings.setDefault(NO_DELIMITER_MSG_INDEX, "No delimiter has been selected. Please select the delimiter used in the " +
			"import file.");
		strings.setKey(NO_DELIMITER_MSG_INDEX, "advancedsettings.gai.import.preview.error.nodelim");

		strings.setDefault(NO_PARENT_MSG_INDEX, "No parent field has been entered. Please enter an index for the Parent1 label.");
		strings.setKey(NO_PARENT_MSG_INDEX, "advancedsettings.gai.import.preview.error.noparent");

		strings.setDefault(NO_ID_MSG_INDEX, "No ID field has been entered. Please enter an index for the ID label.");
		strings.setKey(NO_ID_MSG_INDEX, "advancedsettings.gai.import.preview.error.noid");

		strings.setDefault(OK_MSG_INDEX, "All required fields have been entered. Please verify all fields show up " +
			"in the correct column.");
		strings.setKey(OK_MSG_INDEX, "advancedsettings.gai.import.preview.ok.msg");

		strings.setDefault(UNKNOWN_INDEX, "Unknown");
		strings.setKey(UNKNOWN_INDEX, "advancedsettings.gai.import.preview.unknown");

		strings.setDefault(OPTIONAL_INDEX, "optional");
		strings.setKey(OPTIONAL_INDEX, "advancedsettings.gai.import.preview.optional");

		// Runs only after all twenty keys are registered.
		strings.fillFromProperties();

		return;

	}	// end initMessages()

	/***************************************************************************
	 * Initialize the Web components.
	 **************************************************************************/
	private void initComponents()
	{
		// wfw Components
		page = new wfwPage();
		// Inherited fields are reused here with other types: counter is an error label holding the
		// current error text, and dateField is an OK label used only when every check passes.
		view = new ErrorPopup();
		form = new wfwForm();
		section = new wfwSection();
		fieldGroup = new CloseButton();
		hidden = new wfwHidden();
		dateField = new OkMessageLabel();
		counter = new ErrorMessageLabel();
		preview = new wfwImportPreview();
		return;	// void

	}	// end initComponents()

	/***************************************************************************
	 * Validate selections and create preview table.
	 **************************************************************************/
	private void loadPreview()
	{
		//-----------------------------------------------------------------
		// Method Declaration
		//-----------------------------------------------------------------
		String THIS_METHOD = "getData";

		// Cleared so an error from an earlier call does not carry over into this preview.
		hasError = false;

		//----------------------------------------------
		// Set Headers and Notes
		//----------------------------------------------
		counter.configure(strings.getValue(UNKNOWN_INDEX));
		// Cell 0 is the status label. Cell 1 holds the "Unknown" placeholder until it is replaced
		// near the end. Cells 2 to 9 are ID, Parent 1 to 6 and Full Name, matching the data column
		// order.
		headerRow = new Object[10];
		headerRow[0] = strings.getValue(STATUS_LABEL_INDEX);
		headerRow[1] = counter.buildLabelHtml();
		headerRow[2] = strings.getValue(ID_LABEL_INDEX);
		headerRow[3] = strings.getValue(PARENT1_LABEL_INDEX);
		headerRow[4] = strings.getValue(PARENT2_LABEL_INDEX);
		headerRow[5] = strings.getValue(PARENT3_LABEL_INDEX);
		headerRow[6] = strings.getValue(PARENT4_LABEL_INDEX);
		headerRow[7] = strings.getValue(PARENT5_LABEL_INDEX);
		headerRow[8] = strings.getValue(PARENT6_LABEL_INDEX);
		headerRow[9] = strings.getValue(FULL_NAME_LABEL_INDEX);

		// The note row has a single cell.
		noteRow = new Object[1];
		noteRow[0] = strings.getValue(NOTE_INDEX);

		// Cell 0 holds "optional" and cell 1 the enterprise label. Cells 2 to 8 run from Parent 6
		// down to ID, each with five more leading spaces than the one before (5, 10, ... 35), so
		// they form a staircase. Cell 9 is Full Name.
		hintRow = new Object[10];
		hintRow[0] = strings.getValue(OPTIONAL_INDEX);
		hintRow[1] = CategoryConstants.getEnterpriseLabel();
		hintRow[2] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + strings.getValue(PARENT6_LABEL_INDEX);
		hintRow[3] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"	+ strings.getValue(PARENT5_LABEL_INDEX);
		hintRow[4] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			+ strings.getValue(PARENT4_LABEL_INDEX);
		hintRow[5] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			+ strings.getValue(PARENT3_LABEL_INDEX);
		hintRow[6] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			+ strings.getValue(PARENT2_LABEL_INDEX);
		hintRow[7] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			+ strings.getValue(PARENT1_LABEL_INDEX);
		hintRow[8] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			+ strings.getValue(ID_LABEL_INDEX);
		hintRow[9] = strings.getValue(FULL_NAME_LABEL_INDEX);

		//----------------------------------------------
		// Perform file validation
		//----------------------------------------------
		preview.set(headerRow, noteRow, hintRow);
		// Every parameter is read up front and compared with cgiParser.EMPTY_VALUE, not with null
		// or an empty string.
		String importFile = super.context.cgiParser.getImportFile();
		String delimiterOption = super.context.cgiParser.getDelimiterOption();
		String customDelimiter = super.context.cgiParser.getCustomDelimiter();
		String idColumn = super.context.cgiParser.getIdColumn();
		String parent1Column = super.context.cgiParser.getParent1Column();
		String parent2Column = super.context.cgiParser.getParent2Column();
		String parent3Column = super.context.cgiParser.getParent3Column();
		String parent4Column = super.context.cgiParser.getParent4Column();
		String parent5Column = super.context.cgiParser.getParent5Column();
		String parent6Column = super.context.cgiParser.getParent6Column();
		String fullNameColumn = super.context.cgiParser.getFullNameColumn();

		// -1 marks a column the user left blank. An entered column has its double quotes stripped
		// before it is parsed, so "23" becomes 23.
		int idIndex = -1;
		int parent1Index = -1;
		int parent2Index = -1;
		int parent3Index = -1;
		int parent4Index = -1;
		int parent5Index = -1;
		int parent6Index = -1;
		int fullNameIndex = -1;
		String delimiter = "";

		// Check file selection
		//----------------------------------------------
		if (importFile.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Each failed check replaces counter's text, so the message shown comes from the last
			// failing check, in the order file, delimiter, ID, Parent 1. For example, with no file
			// and no ID, the no-ID message appears.
			counter.configure(strings.getValue(NO_FILE_MSG_INDEX));
			hasError = true;
		}

		// Check delimiter selection
		//----------------------------------------------
		// Create string of delimiters used
		StringBuffer temp = new StringBuffer();
		// Set when the option list holds a token that is not one of the four named delimiters.
		boolean hasUnknown = false;
		if (!delimiterOption.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// The option value is split on newlines, and each token maps to one delimiter
			// character; for example "COMMA\nTAB" gives ",\t".
			List tokens = StringUtil.getTokenArrayList(delimiterOption, "\n");
			for (Iterator i = tokens.iterator(); i.hasNext();)
			{
				String token = (String)i.next();
				if (token.equals("VERTICAL_BAR"))
				{
					temp.append("|");
				}
				else if (token.equals("COMMA"))
				{
					temp.append(",");
				}
				else if (token.equals("TAB"))
				{
					temp.append("\t");
				}
				else if (token.equals("SPACE"))
				{
					temp.append(" ");
				}
				else // Unknown or misc
				{
					// Any other token, such as an empty one or a misc choice, adds nothing by
					// itself.
					hasUnknown = true;
				}
			}
		}

		// Check for custom delim since unknown may not be custom
		if (!customDelimiter.equals(super.context.cgiParser.EMPTY_VALUE) && hasUnknown)
		{
			// The typed custom delimiter is used only if an unrecognised token was also sent. For
			// example "COMMA\nOTHER" with custom ";" gives ",;", while "COMMA" with custom ";"
			// gives just ",".
			temp.append(customDelimiter);
		}

		// Format delimiter list
		delimiter = temp.toString();

		// Empty when no option was sent, or when only unrecognised tokens came without custom
		// text.
		if (delimiter.equals(""))
		{
			counter.configure(strings.getValue(NO_DELIMITER_MSG_INDEX));
			hasError = true;
		}

		// Check required field selection
		//----------------------------------------------
		// ID column
		if (!idColumn.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "23"
			idIndex = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				idColumn, "\""));
		}
		else
		{
			// ID is a required column, so a blank value is an error.
			counter.configure(strings.getValue(NO_ID_MSG_INDEX));
			hasError = true;
		}

		// Parent1 column
		if (!parent1Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "5"
			parent1Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent1Column, "\""));
		}
		else
		{
			// Parent 1 is required like ID. The Parent 2 to 6 and Full Name columns below are
			// optional: a blank one stays -1 and raises no error.
			counter.configure(strings.getValue(NO_PARENT_MSG_INDEX));
			hasError = true;
		}

		// Prepare non required fields
		//----------------------------------------------
		// Parent2 column
		if (!parent2Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "4"
			parent2Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent2Column, "\""));
		}

		// Parent3 column
		if (!parent3Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "3"
			parent3Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent3Column, "\""));
		}

		// Parent4 column
		if (!parent4Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "2"
			parent4Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent4Column, "\""));
		}

		// Parent5 column
		if (!parent5Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "1"
			parent5Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent5Column, "\""));
		}

		// Parent6 column
		if (!parent6Column.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "0"
			parent6Index = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				parent6Column, "\""));
		}

		// Full name column
		if (!fullNameColumn.equals(super.context.cgiParser.EMPTY_VALUE))
		{
			// Strip quotation marks. Ex: "7"
			fullNameIndex = DateFormatter2.parseInt(-1, StringUtil.concatenateTokens(
				fullNameColumn,	"\""));
		}

		//----------------------------------------------
		// Parse the file and populate preview table
		//----------------------------------------------
		String ID = "";
		// These hold the tokens of the current line and are overwritten for each data line.
		String parent1 = "";
		String parent2 = "";
		String parent3 = "";
		String parent4 = "";
		String parent5 = "";
		String parent6 = "";
		String fullName = "";
		String line = "";
		// Counts data rows added to the preview, not lines read.
		int index = 0;
		// One 8-cell array is reused for every row and fully refilled before each preview.add.
		rowCells = new Object[8];
		// The file is opened only when every check above passed.
		if (!hasError)
		{
			ConfigFile file = new ConfigFile(importFile);

			// If the open fails, the error message is set and a single error row is added in place
			// of data.
			if (!reader.openBufferedReader(file))
			{
				//----------------------------
				// Couldn't open file
				//----------------------------
				counter.configure(strings.getValue(ACCESS_FILE_MSG_INDEX));
				hasError = true;

				rowCells[0] = ERROR_CELL;
				rowCells[1] = ERROR_CELL;
				rowCells[2] = EMPTY_CELL;
				rowCells[3] = EMPTY_CELL;
				rowCells[4] = EMPTY_CELL;
				rowCells[5] = EMPTY_CELL;
				rowCells[6] = EMPTY_CELL;
				rowCells[7] = EMPTY_CELL;

				preview.add(rowCells);
			}
			else // Open file
			{
				//----------------------------
				// Found file, start parsing
				//----------------------------
				while (((line = reader.readLine2(file)) != null) && (
					(index < MAX_PREVIEW_ROWS) && !hasError))
				{
					// The loop reads a line before testing the row limit, so after five rows one
					// more line is read and then dropped. Lines starting with "#" or "!", and
					// empty lines, jump straight back to the loop test without counting.
					if (line.startsWith("#") || line.equals("")
						|| line.startsWith("!"))
					{
						// Comment or empty line, do nothing
						continue;
					}
					else // This is a valid line, parse
					{
						// Pick each column of the data line using
						// the delimiter(s) provided by user.
						ID = StringUtil.getTokenIndex(line, delimiter, idIndex);
						// Each column is picked by its index from the line, split on any of the
						// delimiter characters. An index of -1, or one past the last token, is
						// handled by the null checks below.
						parent1 = StringUtil.getTokenIndex(line, delimiter, parent1Index);
						parent2 = StringUtil.getTokenIndex(line, delimiter, parent2Index);
						parent3 = StringUtil.getTokenIndex(line, delimiter, parent3Index);
						parent4 = StringUtil.getTokenIndex(line, delimiter, parent4Index);
						parent5 = StringUtil.getTokenIndex(line, delimiter, parent5Index);
						parent6 = StringUtil.getTokenIndex(line, delimiter, parent6Index);
						fullName = StringUtil.getTokenIndex(line, delimiter, fullNameIndex);

						// A missing required token shows ERROR_CELL; a missing optional one shows
						// EMPTY_CELL.
						if (ID == null)
						{
							ID = ERROR_CELL;
						}
						if (parent1 == null)
						{
							parent1 = ERROR_CELL;
						}
						if (parent2 == null)
						{
							parent2 = EMPTY_CELL;
						}
						if (parent3 == null)
						{
							parent3 = EMPTY_CELL;
						}
						if (parent4 == null)
						{
							parent4 = EMPTY_CELL;
						}
						if (parent5 == null)
						{
							parent5 = EMPTY_CELL;
						}
						if (parent6 == null)
						{
							parent6 = EMPTY_CELL;
						}
						if (fullName == null)
						{
							fullName = EMPTY_CELL;
						}

						// Order is ID, Parent 1 to 6, Full Name, matching header cells 2 to 9.
						rowCells[0] = ID;
						rowCells[1] = parent1;
						rowCells[2] = parent2;
						rowCells[3] = parent3;
						rowCells[4] = parent4;
						rowCells[5] = parent5;
						rowCells[6] = parent6;
						rowCells[7] = fullName;

						preview.add(rowCells);
                        
                        //---------------------------------------
                        // Increment counter
                        //---------------------------------------
                        index++;
					}
				}	// end while

				// Closed after the loop, whether it ended at end of file or at the row limit.
				reader.closeBufferedReader(file);
			}	// end else line
		}	// end if has error
		// Nothing to preview
		else
		{
			// Validation failed, so the file was never opened, and the same error row as an open
			// failure is shown.
			rowCells[0] = ERROR_CELL;
			rowCells[1] = ERROR_CELL;
			rowCells[2] = EMPTY_CELL;
			rowCells[3] = EMPTY_CELL;
			rowCells[4] = EMPTY_CELL;
			rowCells[5] = EMPTY_CELL;
			rowCells[6] = EMPTY_CELL;
			rowCells[7] = EMPTY_CELL;

			preview.add(rowCells);
		}

		// Check for errors so far
		if (hasError)
		{
			// counter holds the last error text set above.
			statusMessage = counter.buildLabelHtml();
		}
		else
		{
			dateField.configure(strings.getValue(OK_MSG_INDEX));
			statusMessage = dateField.buildLabelHtml();
		}

		// Replaces the "Unknown" placeholder. The same array was already passed to preview.set,
		// and setHeaderArgs is called again with it.
		headerRow[1] = statusMessage;
		preview.setHeaderArgs(headerRow);

		// previewHtml is ready only from this point on.
		previewHtml = preview.build();

		return;	// void

	}	// end loadPreview()

	/***************************************************************************
	 * Generate HTML Table.<br>
	 **************************************************************************/
	@Override
	public String getContent()
	{
		//-----------------------------------------------------------------
		// Method Declaration
		//-----------------------------------------------------------------
		String THIS_METHOD = "build";

		//----------------------------------------------
		// Get data
		//----------------------------------------------
		loadPreview();

		//----------------------------------------------
		// Add wfwPage component to the page
		//----------------------------------------------
		page.set(super.context.getProductName(),
			super.context.getProductType());

		// Passes the class name and THIS_METHOD ("build") to the page's built-by record.
		page.builtBySet(getClass(), CLASS_NAME, THIS_METHOD);

		// Title text comes from the shared strings table; the view's link closes the parent
		// window.
		view.set(strings.getValue(TITLE_INDEX), "title1",
			"", wfwBody.bgImage , "");
		view.xLink = "javascript:window.parent.close();";
		view.xAltHelp = "Close Window";

		//----------------------------------------------
		// Add common JavaScript functions to the
		// to the page header.
		//----------------------------------------------
		addMasterScriptToPage();

		//----------------------------------------------
		// Add wfwForm and common wfwElements
		//----------------------------------------------
		form.set("Form1", wfwForm.actionNone, "POST",
			wfwForm.actionNone, "NONE");

		//	Hidden Fields
		//----------------------------------------------
		hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L1),
			super.context.sessionCache.HIDDEN_VALUE_A);
		// Each hidden field is built and added before hidden.set is called again for the next one,
		// since the same component is reused. Values come from the session cache.
		form.add(hidden.build());

		// Hidden Fields
		hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
			super.context.sessionCache.HIDDEN_VALUE_B);
		form.add(hidden.build());

		hidden.set(super.context.cgiParser.getParameterKey(BrowserCgiData.ROW_L2),
			super.context.sessionCache.HIDDEN_VALUE_C);
		form.add(hidden.build());

		//----------------------------------------------
		// Add fields
		//----------------------------------------------
		section.set(strings.getValue(SECTION_INDEX));

		// previewHtml is already set because loadPreview runs at the start of getContent.
		section.add("TOP", "1", section.spaceCharGet(), "TOP",
			"99", previewHtml);

		form.add(section.build());

		//----------------------------------------------
		// Add field group
		//----------------------------------------------
		fieldGroup.set();
		// Adds the button group below the preview section.
		form.add(fieldGroup.build());

		//----------------------------------------------
		// Add delimiter between form sections
		//----------------------------------------------
		form.add(form.breakGet());
		// Two breaks separate the form sections.
		form.add(form.breakGet());

		//----------------------------------------------
		// collect the all pieces
		//----------------------------------------------
		view.add(form.build());

		// The form goes into the view and the view into the page, and the page's build result is
		// returned.
		page.add(view.build());

		//----------------------------------------------
		// Pass the resulting HTML as a String
		//----------------------------------------------
		return page.build();

	}	// end getContent()

	/**
	 * Enabled only for an administrator session, and only while the license reports isAiEnabled()
	 * as false.
	 */
	@Override
	public boolean isEnabled()
	{
		//-----------------------------------------------------------------
		// Only available to an administrator, and only while
		// isAiEnabled() reports false.
		//-----------------------------------------------------------------
		if ((super.context.threadData.getSession().getUser().isAdmin())
			 && (!context.config.licenseFeatures.isAiEnabled()))
		{
			return true;
		}
		else
		{
			return false;
		}

	}	// end isEnabled()

}	// end class browserTextFilePreview
