package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders a page as a header, any number of rows and two footers, each from a template in the
 * property file. Call set first, then add once per row, then build.
 */
public class wfwImportPreview extends wfwComponent {

    /*
     * Class Name.
     */
    private final static String CURRENT_CLASS_NAME = "wfwImportPreview";

    /*
     * HTML that is to be in the page.
     */
    private static StringBuffer htmlHeader = null;
    private static StringBuffer htmlData = null;
    private static StringBuffer htmlFooter1 = null;
    private static StringBuffer htmlFooter2 = null;

    /*
     * Data for the page.
     */
    private StringBuffer data = new StringBuffer();
    /**
     * These start empty, so build works before set and formats the templates with no arguments.
     */
    private Object[] headerArgs = new Object[0];
    private Object[] footer1Args = new Object[0];
    private Object[] footer2Args = new Object[0];

    /**
     * Constructor.
     */
    public wfwImportPreview() {
        super();
        // Setup all the HTML for the import preview.
        htmlSetup();
    }

    /**
     * Setup all the HTML for the import preview.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        // Lock on the class so concurrent first constructions read each template only once. The
        // templates are static and shared by all instances, so their text comes from propFileGet()
        // of the first instance built. A missing key gives the ERROR: default text.
        synchronized (wfwImportPreview.class) {
            // Build if it is the first time.
            if (htmlHeader == null) {
                htmlHeader = new StringBuffer();
                htmlHeader.append(utilProperties
                    .getPropValue(propFileGet(), "importPreviewHeader",
                        "ERROR:importPreviewHeader"));
            }
            if (htmlData == null) {
                htmlData = new StringBuffer();
                htmlData.append(utilProperties.getPropValue(propFileGet(),
                    "importPreviewData", "ERROR:importPreviewData"));
            }
            if (htmlFooter1 == null) {
                htmlFooter1 = new StringBuffer();
                htmlFooter1.append(utilProperties.getPropValue(propFileGet(),
                    "importPreviewFooter1", "ERROR:importPreviewFooter1"));
            }
            if (htmlFooter2 == null) {
                htmlFooter2 = new StringBuffer();
                htmlFooter2.append(utilProperties.getPropValue(propFileGet(),
                    "importPreviewFooter2", "ERROR:importPreviewFooter2"));
            }
        }
    }

    /**
     * Build the preview listing. This builds the preview listing.
     * 
     * @param void.
     * @return The preview listing.
     */
    public String build() {
        // Build the table up.
        StringBuffer table = new StringBuffer();

        // Append the header to the table.
        table.append(utilProperties.format(htmlHeader.toString(), headerArgs));

        // Add all the added element rows. May be empty.
        table.append(this.data.toString());

        // Add the first footer to the page.
        table.append(utilProperties.format(htmlFooter1.toString(), footer1Args));

        // Add the second footer to the page.
        table.append(utilProperties.format(htmlFooter2.toString(), footer2Args));

        // Return the preview listing.
        return table.toString();
    }

    /**
     * Setup the arguments for the class.
     * 
     * @param void.
     * @return void.
     */
    public void set(Object[] header, Object[] footer1, Object[] footer2) {
        // Set the arguments and start with no rows.
        headerArgs = header;
        footer1Args = footer1;
        footer2Args = footer2;
        // A new buffer drops rows added before this call, so add rows only after set.
        data = new StringBuffer();
    };

    /**
     * Setup the arguments for the header.
     * 
     * @param void.
     * @return void.
     */
    public void setHeaderArgs(Object[] header) {
        headerArgs = header;
    }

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
