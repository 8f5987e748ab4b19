package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders an anchor whose HREF calls the script function newWindow with the address and an
 * optional height and ID.
 */
public class wfwLinkNewWindow extends wfwComponent {

    /*
     * The name of the current class.
     */
    private final static String CURRENT_CLASS_NAME = "wfwLinkNewWindow";

    /*
     * HTML for the links that is to be in the page.
     */
    private static StringBuffer htmlLinkNewWindowHeader = null;

    private static StringBuffer htmlLinkNewWindowFooter = null;

    /*
     * The height of the link window.
     */
    private String aHeight = null;

    /*
     * The ID of the link window.
     */
    private String id = null;

    /**
     * Constructor
     */
    public wfwLinkNewWindow() {
        super();

        // Set the initials to null.
        nameSet(null);
        valueSet(null);
        // Height and ID become empty strings, so format never gets null for {1} or {2}.
        idSet(null, null);

        init();

        // Setup the links and images parameter.
        htmlSetup();
    }

    /**
     * Setup the HTML for the links.
     * 
     * @param void.
     * @return void.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        // The templates are static and are read once under the class lock, from the first
        // instance's property file.
        synchronized (wfwLinkNewWindow.class) {
            // Build the header if it is the first time.
            if (htmlLinkNewWindowHeader == null) {
                htmlLinkNewWindowHeader = new StringBuffer();
                htmlLinkNewWindowHeader.append(utilProperties.getPropValue(
                    propFileGet(), "linkNewWindowHeader",
                    "<A HREF=javascript:newWindow('{0}'{1}{2}){3}>"));
            }
            if (htmlLinkNewWindowFooter == null) {
                htmlLinkNewWindowFooter = new StringBuffer();
                htmlLinkNewWindowFooter.append(utilProperties.getPropValue(
                    propFileGet(), "linkNewWindowFooter", "</A>"));
            }
        }
    }

    /**
     * Build the hyperlink. This builds the hyperlink with the header element
     * and the corresponding footer element.
     * 
     * @param void.
     * @return The hyperlink.
     */
    public String build() {
        // Build up the whole link.
        StringBuffer linkHeader = new StringBuffer();

        // Build the header for the link.
        StringBuffer header = buildLinkHeader();

        // Append the header to the link.
        linkHeader.append(header);

        // Append the name to the link.
        linkHeader.append(nameGet());

        // Build the footer for the link.
        StringBuffer footer = buildLinkFooter();

        // Append the footer to the link.
        linkHeader.append(footer);

        return linkHeader.toString();
    }

    /**
     * Build the header for the link. Fill in the parameters. This builds up the
     * header for the link with the use of the properties footers and headers.
     * 
     * @param void.
     * @return A StringBuffer with the header for the hyperlink.
     */
    private StringBuffer buildLinkHeader() {

        // Build up the header for the link.
        StringBuffer header = new StringBuffer();

        if (htmlLinkNewWindowHeader != null) {
            // Insert the reference, height, id and style.
            Object[] args = { valueGet(), aHeight, idGet(), buildStyleCode() };

            // Format the string with the values.
            header
                .append(utilProperties.format(
                    htmlLinkNewWindowHeader.toString(), args));
        }

        // Return the header for the hyperlink.
        return header;
    }

    /**
     * Build the footer for the link. This builds up the footer for the link
     * with the use of the properties footers.
     * 
     * @param void.
     * @return A StringBuffer with the footer for the hyperlink.
     */
    private StringBuffer buildLinkFooter() {

        // Build up the footer for the link.
        StringBuffer header = new StringBuffer();
        if (htmlLinkNewWindowFooter != null) {
            // Append the footer.
            header.append(htmlLinkNewWindowFooter.toString());
        }

        // Return the footer for the hyperlink.
        return header;
    }

    /**
     * Set the initials. This sets the initials for a link.
     * 
     * @param name
     *            The text of the link.
     * @param value
     *            The reference to open in the new window.
     * @return void.
     */
    public void set(String name, String value) {
        // Each set clears the height and the ID, so call idSet after set, not before.
        nameSet(name);
        valueSet(value);
        // Set the style.
        styleSet("bodylink1");
        // ID also.
        idSet(null, null);
    }

    // ///////////////////////////////////////////////
    // Height
    // ///////////////////////////////////////////////

    /**
     * Set Method for Height.
     * 
     * @param height
     *            The string to set.
     * @return void.
     */
    @Override
    public void heightSet(String height) {
        // Default to no height if given null.
        if (height == null) {
            this.aHeight = "";
        } else {
            // The comma is added here so that an unset height leaves no empty argument in the
            // call.
            this.aHeight = "," + height;
        }
    }

    /**
     * Set the height and the ID of the new window.
     * 
     * @param height
     *            The height, or null for none.
     * @param id
     *            The ID, or null for none.
     * @return void.
     */
    public void idSet(String height, String id) {
        // The height goes through heightSet, so both values follow the same rule: null becomes
        // empty and anything else gets a comma.
        String methodName = "idSet";
        // Set the height.
        heightSet(height);
        // A null ID becomes empty, and any other value gets a leading comma. An ID given without a
        // height therefore lands in the second argument position of newWindow.
        if (id == null) {
            this.id = "";
        } else {
            this.id = "," + id;
        }
    }

    /**
     * Get the ID code of the new window.
     * 
     * @param void
     * @return The ID code.
     */
    public String idGet() {
        String methodName = "idGet";
        return this.id;
    }

}
