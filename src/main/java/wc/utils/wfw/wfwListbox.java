package wc.utils.wfw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.DateFormatter2;

import wc.utils.utilProperties;

/**
 * Renders a SELECT element from the options given to add. A set overload must run before add or
 * build, because it creates the option map and the default-selection list, and both are null until
 * then.
 */
public class wfwListbox extends wfwComponent {

    /**
     * Constructor
     */
    public wfwListbox() {
        super();

        // Set the initials to null.
        nameSet("");
        // Javascript format starts off and selection starts single. No set overload changes
        // either.
        specialJavascriptFormatSet(false);
        singleSet();
        listing = null;
        defaultSelection = null;

        init();

        // Setup the listbox parameter.
        htmlSetup();
    }

    /*
     * The name of the current class.
     */
    private final static String CURRENT_CLASS_NAME = "wfwListbox";

    /*
     * Default number of visible rows.
     */
    private static final int DEFAULT_VISIBLE_ROWS = 5;

    /*
     * Provide the ability to turn on and off multiple selection of rows.
     */
    private static final boolean SINGLE = false;

    private static final boolean MULTIPLE = true;

    private boolean multiple = false;

    private ArrayList defaultSelection = null;

    /*
     * Contains the listing that is to be displayed. Key = Value of the option,
     * Value = Text to display.
     */
    private Map listing;

    /*
     * Javascript format. Only used for special occasions.
     */
    private boolean specialJavascriptFormat = false;

    /*
     * HTML for the listbox that is to be in the page.
     */
    private static StringBuffer htmlSelectHeader = null;

    private static StringBuffer htmlOptionHeader = null;

    private static StringBuffer htmlOptionSelected = null;

    private static StringBuffer htmlSelectFooter = null;

    private static StringBuffer htmlVisableRows = null;

    /**
     * Setup the HTML for the listbox.
     * 
     * @param void.
     * @return void.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        // The templates are static and are read once under the class lock, from the first
        // instance's property file.
        synchronized (wfwListbox.class) {
            // ListBox Select Header.
            if (htmlSelectHeader == null) {
                htmlSelectHeader = new StringBuffer();
                htmlSelectHeader.append(utilProperties.getPropValue(
                    propFileGet(), "listboxHeader",
                    "<SELECT NAME=\"{0}\"{1}{2}{3}{4}{5}>"));
            }
            // ListBox Option Headers.
            if (htmlOptionHeader == null) {
                htmlOptionHeader = new StringBuffer();
                htmlOptionHeader.append(utilProperties.getPropValue(
                    propFileGet(), "listboxElement",
                    "<OPTION VALUE=\"{0}\"{2}>{1}"));
            }
            // ListBox Option Selected.
            if (htmlOptionSelected == null) {
                htmlOptionSelected = new StringBuffer();
                htmlOptionSelected.append(" ");
                htmlOptionSelected.append(utilProperties.getPropValue(
                    propFileGet(), "listboxDefault", "SELECTED"));
            }
            // Selector Footer.
            if (htmlSelectFooter == null) {
                htmlSelectFooter = new StringBuffer();
                htmlSelectFooter.append(utilProperties.getPropValue(
                    propFileGet(), "listboxFooter", "</SELECT>"));
            }
        }
    }

    /**
     * Set method. This sets up the name for the listbox. A size, no onclick
     * and sorting are used as default.
     * 
     * @param name
     *            Name of the listbox.
     * @return void.
     */
    public void set(String name) {
        set(name, DEFAULT_VISIBLE_ROWS, "", MULTIPLE);
    }

    /**
     * Set method. This sets up the name for the listbox. A size and no
     * onclick are used as default.
     * 
     * @param name
     *            Name of the listbox.
     * @param sorted
     *            If values are to be sorted.
     * @return void.
     */
    public void set(String name, boolean sorted) {
        set(name, DEFAULT_VISIBLE_ROWS, "", sorted);
    }

    /**
     * Set method. This sets up the name and size for the listbox. No onclick
     * and sorting are used as default.
     * 
     * @param name
     *            Name of the listbox.
     * @param size
     *            The number of lines that should be displayed.
     * @return void.
     */
    public void set(String name, int size) {
        set(name, size, "", MULTIPLE);
    }

    /**
     * Set method. This sets up the name and size for the listbox. No onclick
     * is used as default.
     * 
     * @param name
     *            Name of the listbox.
     * @param size
     *            The number of lines that should be displayed.
     * @param sorted
     *            If values are to be sorted.
     * @return void.
     */
    public void set(String name, int size, boolean sorted) {
        set(name, size, "", sorted);
    }

    /**
     * Set method. This sets up the name, size and onclick for the listbox.
     * Sorting is used as default.
     * 
     * @param name
     *            Name of the listbox.
     * @param size
     *            The number of lines that should be displayed.
     * @param onclick
     *            The actions to take on click.
     * @return void.
     */
    public void set(String name, int size, String onclick) {
        set(name, size, onclick, MULTIPLE);
    }

    /**
     * Set method. This sets up the name and number of visible rows for the
     * listbox.
     * 
     * @param name
     *            Name of the listbox.
     * @param size
     *            The number of lines that should be displayed.
     * @param onclick
     *            The actions to take on click.
     * @param sorted
     *            If values are to be sorted.
     * @return void.
     */
    public void set(String name, int size, String onclick, boolean sorted) {
        nameSet(name);
        compSizeSet(DateFormatter2.intToString(DateFormatter2.intToString("5", DEFAULT_VISIBLE_ROWS), size));
        onclickSet(onclick);
        styleSet("listbox");

        // The set overloads without a sorted argument pass MULTIPLE, which is true, so they get a
        // TreeMap ordered by option value. This does not switch on multiple selection. Unsorted
        // listings keep the options in the order they were added.
        if (sorted) {
            listing = (new TreeMap());
        } else {
            listing = (new LinkedHashMap());
        }

        // Default selections are cleared here, so add them after set.
        defaultSelection = new ArrayList();
    }

    /**
     * Build the listbox with the String array.
     * 
     * @param void.
     * @return A string with the listbox.
     */
    public String build() {
        // Call build with no special treatment.
        return build(0);
    }

    /**
     * Build the listbox with the listbox values in the listbox object.
     * 
     * @param mode
     *            Mode that should be used: 1 read only, 2 disabled.
     * @return A string with the listbox.
     */
    public String build(int mode) {
        String methodName = "build";

        // Listbox string buffer.
        StringBuffer listbox = new StringBuffer();

        // Object array for the menu.
        Object[] arguments = { "", "", "", "", "", "" };

        if (htmlSelectHeader != null) {
            // Build the args. Name.
            arguments[0] = nameGet();

            // Style.
            arguments[1] = buildStyleCode();

            // Size.
            arguments[2] = buildSizeCode();

            // Multiple.
            if (this.isMultiple()) {
                // The leading space is needed because the placeholders sit directly against each
                // other in the default header.
                arguments[3] = " MULTIPLE";
            }

            // Read only or disabled.
            arguments[5] = "";
            // Mode 1 adds the read-only code and mode 2 the disabled code. Any other mode adds
            // nothing.
            if (mode == 1) {
                arguments[5] = readonlyCodeGet();
            } else if (mode == 2) {
                arguments[5] = disableCodeGet();
            }

            // Onclick.
            if (onclickGet() != "") {
                // The leading space separates the handler from the preceding attribute.
                arguments[4] = " " + onclickGet();
            }

            // Format the select header.
            listbox.append(utilProperties.format(htmlSelectHeader.toString(),
                arguments));

            // Special javascript endings.
            if (this.specialJavascriptFormatGet()) {
                // In javascript format the markup is cut into single-quoted pieces joined with '
                // +, so it can be built inside a script string.
                listbox.append("' +");
            }

            // New line.
            listbox.append("\n");
        }

        if (htmlOptionHeader != null) {
            // Special javascript start.
            if (this.specialJavascriptFormatGet()) {
                listbox.append("'");
            }

            // Use iterator to build up the listbox.
            Set set = listing.entrySet();
            Iterator iterator = set.iterator();
            String optionHeader = "";
            String quote = "'";
            String quoteStringEntity = "&#039;";
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                String optionValue = (String) mapEntry.getKey();
                String optionText = (String) mapEntry.getValue();
                // The arguments array is reused for the options. Slots 0 to 2 are overwritten on
                // each pass, while slots 3 to 5 keep the header values, which the default option
                // template does not use. Escaping keeps a value or a text from ending the
                // attribute or adding tags.
                arguments[0] = escapeHtml(optionValue);
                arguments[1] = escapeHtml(optionText);
                arguments[2] = "";

                // Check if the default selection has been set.
                if (isDefaultSelection(optionValue)
                        || isDefaultSelection(optionText)) {
                    // An option is selected when either its value or its display text is among the
                    // defaults, so a default may name either one.
                    arguments[2] = htmlOptionSelected.toString();
                }

                // Header of OPTIONs.
                optionHeader = utilProperties.format(htmlOptionHeader
                    .toString(), arguments);

                // Do not escape quotes if not in javascript format.
                if (!specialJavascriptFormatGet()) {
                    // Build the listbox.
                    listbox.append(optionHeader);
                    // Newlines between options are added only outside javascript format, because a
                    // raw newline cannot appear inside a single-quoted script string.
                    listbox.append("\n");
                } else {

                    // Replace single quotes with the HTML entity.
                    int tbd = optionHeader.indexOf(quote);
                    // Any quote left here comes from the option template, since escapeHtml already
                    // encoded the quotes in the value and the text. Each one becomes &#039; so it
                    // cannot end the script string.
                    while (tbd > 0) {
                        optionHeader = optionHeader.substring(0, tbd)
                                + quoteStringEntity
                                + optionHeader.substring(tbd + quote.length(),
                                    optionHeader.length());
                        // Update.
                        tbd = optionHeader.indexOf(quote);
                    }

                    // Build the listbox.
                    listbox.append(optionHeader);
                }
            }

            // Special javascript endings.
            if (this.specialJavascriptFormatGet()) {
                // This closes the options piece, and the footer opens a new quoted piece.
                listbox.append("' +");
                listbox.append("\n");
            }
        }
        if (htmlSelectFooter != null) {
            // Special javascript endings.
            if (this.specialJavascriptFormatGet()) {
                listbox.append("'");
            }

            // Footer of SELECT.
            listbox.append(htmlSelectFooter.toString());
        }

        return listbox.toString();
    }

    /**
     * Check if multiple selection is on.
     * 
     * @param void.
     * @return If multiple selection is on.
     */
    private boolean isMultiple() {
        boolean response = SINGLE;
        if (MULTIPLE == this.multiple) {
            response = MULTIPLE;
        }
        return response;
    }

    /**
     * Set multiple.
     * 
     * @param void.
     * @return void.
     */
    public void multipleSet() {
        multiple = MULTIPLE;
    }

    /**
     * Check the single selection flag.
     * 
     * @param void.
     * @return The selection flag.
     */
    private boolean isSingle() {
        boolean response = MULTIPLE;
        if (SINGLE == this.multiple) {
            response = SINGLE;
        }
        return response;
    }

    /**
     * Set single.
     * 
     * @param void.
     * @return void.
     */
    public void singleSet() {
        multiple = SINGLE;
    }

    /**
     * Check if a value is a default selection.
     * 
     * @param value
     *            The value to check.
     * @return If the value is set to default.
     */
    private boolean isDefaultSelection(String value) {
        // The check uses equals, so matching is exact and case sensitive.
        return defaultSelection.contains(value);
    }

    /**
     * Add a default selection. Replaces the selection if single selection.
     * 
     * @param value
     *            The value to select.
     * @return void.
     */
    public void defaultSelectionAdd(String value) {
        // The selection mode is read on every call. In single mode each add replaces the list, so
        // call multipleSet before adding several defaults.
        if (isMultiple()) {
            this.defaultSelection.add(value);
        } else {
            this.defaultSelection = new ArrayList();
            this.defaultSelection.add(value);
        }
    }

    /**
     * Set the default selections. Only the first is used if single selection.
     * 
     * @param value
     *            The values to select.
     * @return void.
     */
    public void defaultSelectionsSet(List value) {
        if (isMultiple()) {
            // The list is copied, so later changes to value do not change the selection. value
            // must not be null.
            this.defaultSelection = new ArrayList(value);
        } else {
            this.defaultSelection = new ArrayList();
            if (value.size() > 0) {
                // Only the first element is kept, and it must be a String or the cast throws. An
                // empty list clears the selection.
                this.defaultSelection.add((String) value.get(0));
            }
        }
    }

    /**
     * Get method for specialJavascriptFormat.
     * 
     * @param void.
     * @return The specialJavascriptFormat flag.
     */
    private boolean specialJavascriptFormatGet() {
        return specialJavascriptFormat;
    }

    /**
     * Set method for specialJavascriptFormat.
     * 
     * @param value
     *            The flag to set.
     * @return void.
     */
    public void specialJavascriptFormatSet(boolean value) {
        this.specialJavascriptFormat = value;
    }

    /**
     * Add a list item. This adds the item to the listbox object later to be
     * displayed.
     * 
     * @param itemValue
     *            Item value of the option.
     * @param itemDisplay
     *            Item text to display.
     */
    public void add(String itemValue, String itemDisplay) {
        // A repeated itemValue replaces its display text, and in insertion order it keeps its
        // first position. With a TreeMap a null itemValue throws.
        listing.put(itemValue, itemDisplay);
    }

    /**
     * Encode text for use in HTML content and attribute values.
     * 
     * @param value
     *            The text to encode.
     * @return The encoded text.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Characters are encoded one at a time, so text that already holds entities is encoded
        // again: &amp; becomes &amp;amp;. For example, a<'b' becomes a&lt;&#039;b&#039;. Null
        // comes back as null.
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#039;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

}
