package wc.utils.wfw;

import wc.utils.utilProperties;

/**
 * Renders a script include tag. With the default template the name fills {0} without the .js
 * ending, so the name menu gives SRC='/include/menu.js'.
 */
public class wfwJavascript extends wfwComponent {

    /*
     * The name of the current class.
     */
    private final static String CURRENT_CLASS_NAME = "wfwJavascript";

    /*
     * Include javascript.
     */
    private static StringBuffer htmlJavascript = null;

    /**
     * Constructor
     */
    public wfwJavascript() {
        super();

        // Set the name to null.
        nameSet(null);

        init();

        // Setup the javascript parameters.
        htmlSetup();
    }

    /**
     * Setup the HTML for the javascripts.
     * 
     * @param void.
     * @return void.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";
        // The template is static and is loaded once under the class lock. It comes from the
        // property file of the first instance built.
        synchronized (wfwJavascript.class) {
            // Build if it is the first time.
            if (htmlJavascript == null) {
                htmlJavascript = new StringBuffer(utilProperties
                    .getPropValue(propFileGet(), "javascript",
                        "<SCRIPT TYPE='text/javascript' SRC='/include/{0}.js'></SCRIPT>"));
            }
        }
    }

    /**
     * Set property values.
     * 
     * @param name
     *            The name of the javascript file.
     * @return void.
     */
    public void set(String name) {
        nameSet(name);
    }

    /**
     * Build the javascript include.
     * 
     * @param void.
     * @return The javascript include tag.
     */
    public String build() {
        // Build the include.
        StringBuffer javascript = buildJavascript();

        return javascript.toString();
    }

    /**
     * Build the javascript include. Fill in the parameters.
     * 
     * @param void.
     * @return A StringBuffer with the javascript include tag.
     */
    private StringBuffer buildJavascript() {

        // Build up the include tag.
        StringBuffer localHeader = new StringBuffer();

        if (htmlJavascript != null) {
            // Insert the name for the javascript file.
            Object[] args = { nameGet() };

            // Format the tag with the values.
            localHeader.append(utilProperties.format(htmlJavascript.toString(),
                args));
        }

        // Return the include tag.
        return localHeader;
    }
}
