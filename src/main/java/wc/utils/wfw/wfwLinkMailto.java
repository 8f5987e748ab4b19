package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders a mailto anchor with the subject and body in the query part. The header and footer add
 * newlines around the link.
 */
public class wfwLinkMailto extends wfwComponent {

    /*
     * The name of the current class.
     */
    private final static String CURRENT_CLASS_NAME = "wfwLinkMailto";

    /*
     * HTML for the links that is to be in the page.
     */
    private static StringBuffer htmlLinkHeader = null;
    private static StringBuffer htmlLinkFooter = null;

    /*
     * Subject for the mail.
     */
    private String subject = null;
    
    /*
     * Body for the mail.
     */
    private String body = null;
    
    /**
     * Constructor
     */
    public wfwLinkMailto() {
        super();

        // Set the initials to null.
        nameSet(null);
        valueSet(null);
        // Subject and body start empty, so format does not get null for {1} or {3} until they are
        // set.
        subject = "";
        body = "";
        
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
        synchronized (wfwLinkMailto.class) {
            // Build the header if it is the first time.
            if (htmlLinkHeader == null) {
                htmlLinkHeader = new StringBuffer();
                htmlLinkHeader.append(utilProperties.getPropValue(propFileGet(),
                    "linkMailtoHeader", "<A HREF=\"mailto:{0}?Subject={1}&Body={3}\"{2}>"));
            }
            if (htmlLinkFooter == null) {
                htmlLinkFooter = new StringBuffer();
                htmlLinkFooter.append(utilProperties.getPropValue(propFileGet(),
                    "linkMailtoFooter", "</A>"));
            }
        }
    }

    /**
     * Set the subject for the mail.
     * 
     * @param subject
     *            The subject for the mail.
     * @return void.
     */
    public void subjectSet(String subject) {
        this.subject = subject;
    }

    /**
     * Get the subject for the mail.
     * 
     * @param void.
     * @return value The subject for the mail.
     */
    public String subjectGet() {
        return subject;
    }
    
    /**
     * Set the body for the mail.
     * 
     * @param body
     *            The body for the mail.
     * @return void.
     */
    public void bodySet(String body) {
        this.body = body;
    }

    /**
     * Get the body for the mail.
     * 
     * @param void.
     * @return value The body for the mail.
     */
    public String bodyGet() {
        return body;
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
            // Insert the address, subject, style and body.
            Object[] args = { valueGet(), subjectGet(), buildStyleCode(), bodyGet() };

            // Format the string with the values.
            header.append("\n");
            header.append(utilProperties.format(htmlLinkHeader.toString(), args));
            args = new Object[0];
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
            // The header starts and the footer ends with a newline, so each mailto link sits on
            // its own lines in the page source.
            header.append("\n");
        }

        // Return the footer for the hyperlink.
        return header;
    }

    /**
     * Set the initials. This sets the initials for a mail link.
     * 
     * @param name
     *            The text of the link.
     * @param value
     *            The mail address.
     * @return void.
     */
    public void set(String name, String value) {
        set(name, value, "");
    }
    
    /**
     * This resets the name, address, subject and style but not the body, which keeps its value
     * from earlier calls. The two-argument set passes an empty subject.
     */
    public void set(String name, String value, String subject) {
        nameSet(name);
        valueSet(value);
        subjectSet(subject);
        // Set the style.
        styleSet("bodylink1");
    }
}
