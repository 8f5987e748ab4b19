package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders a page as a header, the added rows and a footer, each from a template in the property
 * file. Call set first, then add once per row, then build.
 */
public class wfwMemory extends wfwComponent {

    /*
     * Class Name.
     */
    private final static String CURRENT_CLASS_NAME = "wfwMemory";

    /*
     * HTML that is to be in the page.
     */
    private static StringBuffer htmlHeader = null;
    private static StringBuffer htmlData = null;
    private static StringBuffer htmlFooter = null;

    /*
     * Data for the page.
     */
    private StringBuffer data = new StringBuffer();
    /**
     * These start empty, so build works before set and formats the templates with no arguments.
     */
    private Object[] headerArgs = new Object[0];
    private Object[] footerArgs = new Object[0];

    /**
     * Constructor.
     */
    public wfwMemory() {
        super();
        // Setup all the HTML for the memory page.
        htmlSetup();
    }

    /**
     * Setup all the HTML for the memory page.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        // The templates are static and are read once under the class lock, from the first
        // instance's property file. A missing key gives the ERROR: default text.
        synchronized (wfwMemory.class) {
            // Build if it is the first time.
            if (htmlHeader == null) {
                htmlHeader = new StringBuffer();
                htmlHeader.append(utilProperties.getPropValue(propFileGet(),
                    "memoryHeader", "ERROR:memoryHeader"));
            }
            if (htmlData == null) {
                htmlData = new StringBuffer();
                htmlData.append(utilProperties.getPropValue(propFileGet(),
                    "memoryData", "ERROR:memoryData"));
            }
            if (htmlFooter == null) {
                htmlFooter = new StringBuffer();
                htmlFooter.append(utilProperties.getPropValue(propFileGet(),
                    "memoryFooter", "ERROR:memoryFooter"));
            }
        }
    }

    /**
     * Build the page. This builds up the whole page.
     * 
     * @param void.
     * @return The page listing.
     */
    public String build() {

        // The string that will contain the page.
        StringBuffer page = new StringBuffer();

        // Add the header to the page.
        page.append(utilProperties.format(htmlHeader.toString(), headerArgs));

        // Add all the added element rows. May be empty.
        page.append(this.data.toString());

        // Add the footer to the page.
        page.append(utilProperties.format(htmlFooter.toString(), footerArgs));

        // Return the page.
        return page.toString();
    }

    /**
     * Setup the arguments for the class.
     * 
     * @param void.
     * @return void.
     */
    public void set(Object[] header, Object[] footer) {
        // Set the arguments and start with no rows.
        headerArgs = header;
        footerArgs = footer;
        // A new buffer drops rows added before this call, so add rows only after set.
        data = new StringBuffer();
    };

    /**
     * Add a row.
     * 
     * @param void.
     * @return void.
     */
    public void add(Object[] row) {
        if (data == null) {
            data = new StringBuffer();
        }
        // Each row is the data template formatted with that row's arguments, appended in call
        // order.
        data.append(utilProperties.format(htmlData.toString(), row));
    }
}
