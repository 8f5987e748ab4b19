package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders an anchor: the formatted header, then the name as link text, then the footer. set
 * supplies the text and the address, and targetSet adds an optional TARGET attribute.
 */
public class wfwLink extends wfwComponent {

    /**
     * Constructor
     */
    public wfwLink() {
        super();

        // Set the initials to null.
        nameSet(null);
        valueSet(null);
        // This must run before build. targetSet turns null into an empty string, and
        // buildTargetCode relies on that when it calls equals on the target.
        targetSet(null);

        init();

        // Setup the links and images parameter.
        htmlSetup();
    }

    /*
     * The name of the current class.
     */
    private final static String CURRENT_CLASS_NAME = "wfwLink";

    /*
     * Links and images constants.
     */
    public final static String NEW_INSTANCE = "_blank";

    /*
     * The window to open a new instance to.
     */
    public String target = null;

    /*
     * HTML for the links that is to be in the page.
     */
    private static StringBuffer htmlLinkHeader = null;
    private static StringBuffer htmlLinkFooter = null;
    private static StringBuffer htmlLinkTarget = null;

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
        synchronized (wfwLink.class) {
            // Build the header if it is the first time.
            if (htmlLinkHeader == null) {
                htmlLinkHeader = new StringBuffer();
                htmlLinkHeader.append(utilProperties.getPropValue(propFileGet(),
                    "linkHeader", "<A HREF=\"{0}\"{1}{2}>"));
            }
            if (htmlLinkFooter == null) {
                htmlLinkFooter = new StringBuffer();
                htmlLinkFooter.append(utilProperties.getPropValue(propFileGet(),
                    "linkFooter", "</A>"));
            }
            if (htmlLinkTarget == null) {
                htmlLinkTarget = new StringBuffer();
                // The leading space keeps the attribute apart from the style code, since {1}{2}
                // are adjacent in the default header. For target _blank the result is "
                // TARGET=_blank".
                htmlLinkTarget.append(" ");
                htmlLinkTarget.append(utilProperties.getPropValue(
                    propFileGet(), "linkTarget", "TARGET={0}"));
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

        if (htmlLinkHeader != null) {
            // Insert the reference, the style and the target.
            Object[] args = { valueGet(), buildStyleCode(), buildTargetCode() };

            // Format the string with the values.
            header.append(utilProperties.format(htmlLinkHeader.toString(), args));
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
        if (htmlLinkFooter != null) {
            // Append the footer.
            header.append(htmlLinkFooter.toString());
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
     *            The reference of the link.
     * @return void.
     */
    public void set(String name, String value) {
        // Every set call resets the style to bodylink1, so call styleSet afterwards for another
        // style. The target is left as it was.
        nameSet(name);
        valueSet(value);
        // Set the style.
        styleSet("bodylink1");
    }

    private String targetGet() {
        return target;
    }

    /**
     * Set Method for Target.
     * 
     * @param target
     *            The string to set.
     * @return void.
     */
    public void targetSet(String target) {
        // Default to no target if given null.
        if (target == null) {
            this.target = "";
        } else {
            this.target = target;
        }
    }

    ;

    /**
     * Build the code for the target string.
     * 
     * @param void.
     * @return An empty string if no target is set, or the target attribute.
     */
    private String buildTargetCode() {
        String methodName = "buildTargetCode";
        String dimensionCode = "";
        // With no target the code stays empty and the tag gets no TARGET attribute.
        if (!targetGet().equals("")) {
            Object[] localArgs = { targetGet() };
            dimensionCode = utilProperties.format(this.htmlLinkTarget
                .toString(), localArgs);
            localArgs = new Object[0];
        }
        return dimensionCode;
    }

}
