package wc.utils.wfw;

import unnamed.StringUtil;

import wc.utils.utilProperties;

/**
 * Provides a structure for building pieces of the html pages and then assembling
 * the pieces into one html page.
 * 
 * The html wrapper for a page is (see htmlPageHeader and htmlPageFooter):
 * 
 * - html header (from properties file)<br>
 * - all html content added to this page <br>
 * - html footer (from properties file)<br>
 * <br>
 */
public class wfwPage extends wfwComponent {

    private final static String CURRENT_CLASS_NAME = "wfwPage";

    private final static String DEFAULT_CHARSET = "UTF-8";

    /**
     * This StringBuffer holds the html content added to this page. The header
     * and footer are added around it when the page is built.
     */
    private StringBuffer page = null;

    /**
     * This is a private static variable that contains the page title format.
     * <br>
     * This StringBuffer is initialized when properties file is read.
     */
    private static StringBuffer htmlTitle = null;

    /**
     * This StringBuffer is used to build the html page header.
     */
    private static StringBuffer htmlPageHeader = null;

    /**
     * This StringBuffer is used to build the html page footer.
     */
    private static StringBuffer htmlPageFooter = null;

    /**
     * This identifies the class that contains the method that created this
     * object.
     */
    private String className = null;

    /**
     * This identifies the method name that created this object.
     */
    private String methodName = null;

    /**
     * contains the character set to be used in the HTML page. The default is
     * "UTF-8".
     */
    private String charset = null;

    /**
     * Sets the default charset and placeholder class and method names so a page built before set
     * or builtBySet still fills every header placeholder.
     */
    public wfwPage( ) {
        super();
        page = null;
        nameSet( null );
        backgroundColorSet( null );
        charsetSet( DEFAULT_CHARSET );
        classNameSet( "CLASS NOT SET" );
        methodNameSet( "METHOD NOT SET" );
        // init runs before htmlSetup because htmlSetup reads propFileGet to find the header,
        // footer and title.
        init();
        htmlSetup();
    }

    private void htmlSetup() {
        String currentMethodName = "htmlSetup";

        // The header, footer and title formats are static and shared by every page; they are read
        // from the properties once, under the class lock, so concurrent constructors do not both
        // fill them. A later change to the properties is not seen until the class is reloaded.
        synchronized (wfwPage.class) {
            if (htmlTitle == null) {
                htmlTitle = new StringBuffer();
                htmlTitle.append(utilProperties.getPropValue(propFileGet(),
                        "title",
                        // default used when the property doesn't exist
                        "{0} - {1} - v{2}"));
            }
            if (htmlPageHeader == null) {
                htmlPageHeader = new StringBuffer();
                htmlPageHeader.append(utilProperties.getPropValue(propFileGet(),
                        "pageHeader",
                        // default used when the property doesn't exist
                        getDefaultPageHeader()));
            }
            if (htmlPageFooter == null) {
                htmlPageFooter = new StringBuffer();
                htmlPageFooter.append(utilProperties.getPropValue(propFileGet(),
                        "pageFooter",
                        // default used when the property doesn't exist
                        getDefaultPageFooter()));
            }
        }
    } // END private void htmlSetup()

    // ************************************************************************
    // BEGIN TOP level commands
    // ************************************************************************
    /**
     * assembles all pieces of the page and returns a complete page for writing
     * to a HTTP output stream.
     * 
     * @return String
     */
    public String build( ) {
        // The page is header, then added content, then footer. The content buffer is null until
        // set or add is called, so build before either adds no content.
        StringBuffer sb = new StringBuffer();

        // build page header
        sb.append(buildPageHeader().toString());

        // add all content to page
        if (get() != null) {
            sb.append(get().toString());
        }

        // build page footer
        sb.append(buildPageFooter().toString());

        return sb.toString();
    } // END public String build()

    // ************************************************************************
    // BEGIN second level commands
    // ************************************************************************
    /**
     * builds the header for an HTML document. This method uses variables and
     * attributes from this class to substitute values for parts of the header.
     * 
     * @return StringBuffer
     */
    private StringBuffer buildPageHeader( ) {
        final String currentMethodName = "buildPageHeader";
        StringBuffer sb = new StringBuffer();

        // Header placeholders are {0} page name (the formatted title), {1} charset, {2} class name
        // and {3} method name; the default header uses all four.
        if (htmlPageHeader != null) {
            // populate the variables with the values from this object
            Object[] args = new Object[]{ nameGet(), charsetGet(), classNameGet(), methodNameGet() };
            sb.append(utilProperties.format(htmlPageHeader.toString(), args));
            args = new Object[]{};
        }
        return sb;
    } // END private StringBuffer buildPageHeader()

    /**
     * builds the header for a hidden frame. This method uses variables and
     * attributes from this class to substitute values for parts of the header.
     * 
     * @return String
     */
    @Override
    public String buildHiddenFrameHeader( ) {
        // Uses the same four placeholders as the page header, so one properties entry can serve
        // both.
        final String currentMethodName = "buildHiddenFrameHeader";

        StringBuffer sb = new StringBuffer();

        // build hidden frame header, as needed
        if (hiddenFrameHeaderGet() != null) {
            // populate the variables with the values from this object
            Object[] args = new Object[]{ nameGet(), charsetGet(), classNameGet(), methodNameGet() };
            sb.append(utilProperties.format(hiddenFrameHeaderGet(), args));
            args = new Object[]{};
        }
        return sb.toString();
        
    } // END public String buildHiddenFrameHeader()

    /**
     * builds the footer for an HTML document.
     * 
     * @return StringBuffer
     */
    private StringBuffer buildPageFooter( ) {
        final String currentMethodName = "buildPageFooter";

        StringBuffer sb = new StringBuffer();

        // The footer takes no placeholders and is copied as it stands.
        if (htmlPageFooter != null) {
            sb.append(htmlPageFooter.toString());
        }
        return sb;
    } // END private StringBuffer buildPageFooter()

    /**
     * returns the default html page header when one isn't found in the screen
     * properties file.
     * 
     * @return String
     */
    private String getDefaultPageHeader( ) {
        StringBuffer sb = new StringBuffer();

        sb.append("<! Copyright 1996-2011 Example Corp.>");
        sb.append("\n");

        // This comment line records which class and method built the page, from builtBySet.
        sb.append("<! {2}::{3} >");
        sb.append("\n");

        sb.append("<HTML>");
        sb.append("\n");
        sb.append("<HEAD>");
        sb.append("\n");
        sb.append("<TITLE>{0}</TITLE>");
        sb.append("\n");
        // {1} is the charset set by the constructor or by set, "UTF-8" unless another is passed.
        sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset={1}\">");
        sb.append("\n");
        sb.append("<LINK REL=\"stylesheet\" HREF=\"/include/styles.css\" TYPE=\"text/css\">");
        sb.append("\n");
        return sb.toString();
    } // END private String getDefaultPageHeader()

    /**
     * returns the default html page footer when one isn't found in the screen
     * properties file.
     * 
     * @return
     */
    private String getDefaultPageFooter( ) {
        StringBuffer sb = new StringBuffer();

        sb.append("</HTML>");
        sb.append("\n");
        return sb.toString();
    } // END private String getDefaultPageFooter()

    /**
     * gets the charset
     * 
     * @return
     */
    private String charsetGet( ) {
        return charset;
    }

    /**
     * sets the charset
     * 
     * @param charset
     */
    private void charsetSet( String charset ) {
        this.charset = charset;
    }

    /**
     * gets the class name
     * 
     * @return
     */
    public String classNameGet( ) {
        return className;
    }

    /**
     * sets the class name
     * 
     * @param className
     */
    public void classNameSet( String className ) {
        this.className = className;
    }

    /**
     * gets the method name
     * 
     * @return
     */
    public String methodNameGet( ) {
        return methodName;
    }

    /**
     * sets the method name
     * 
     * @param methodName
     */
    public void methodNameSet( String methodName ) {
        this.methodName = methodName;
    }

    // ************************************************************************
    // BEGIN set-related methods
    // ************************************************************************
    /**
     * provides the information required to build the HTML for a page.
     * 
     * 
     * @param title
     *            represents the title of the page.
     * @param subtitle
     *            represents the second value substituted into the title.
     */
    public void set( String title, String subtitle ) {
        set(title, subtitle, DEFAULT_CHARSET);
    }

    /**
     * provides the information required to build the HTML for a page.
     * 
     * 
     * @param title
     *            represents the title of the page.
     * @param subtitle
     *            represents the second value substituted into the title.
     * @param charset
     *            represents the character set to use with the page.
     */
    public void set( String title, String subtitle, String charset ) {
        // The title format takes {0} and {1}; with the default "{0} - {1} - v{2}", args "Home" and
        // "Main" give "Home - Main - v{2}", since no third value is given.
        Object[] args = new Object[]{ title, subtitle };

        // Starting a new buffer discards any content added before this call, so set must come
        // before add.
        page = new StringBuffer();
        nameSet(utilProperties.format(htmlTitle.toString(), args));
        browserTitleSet(title);
        charsetSet(charset);
        // Resets the builder names; call builtBySet after set, or the header shows the
        // placeholders.
        classNameSet("CLASS NOT SET");
        methodNameSet("METHOD NOT SET");
    }

    // ************************************************************************
    // END set-related methods
    // ************************************************************************

    // ************************************************************************
    // BEGIN add-related methods
    // ************************************************************************
    /**
     * returns the content added to this page.
     * 
     * @return StringBuffer
     */
    private StringBuffer get( ) {
        return page;
    }

    /**
     * add method for page commands.
     * 
     * @param txt
     */
    public void add( String txt ) {
        // Allows content to be added without a prior set; the title and name then keep the
        // constructor values.
        if (page == null) {
            page = new StringBuffer();
        }
        page.append(txt);
    }

    /**
     * add method for page commands.
     * 
     * @param stringBuffer
     */
    public void add( StringBuffer stringBuffer ) {
        // A null buffer throws here rather than adding nothing.
        add(stringBuffer.toString());
    }

    // ************************************************************************
    // END add-related methods
    // ************************************************************************

    // ************************************************************************
    // BEGIN other methods
    // ************************************************************************
    /**
     * sets the class name and method name that built this page.
     * 
     * @param cls
     *            represents the class that built the page
     * @param methodName
     *            represents the method identifier: - "returnCode"
     * @param actionName
     *            represents the action identifier: - "btnTEST"
     */
    public void builtBySet( final Class cls, final String methodName, final String actionName ) {

        // ---------------------------------------------------------------------
        // cls.toString() looks like "class a.b.ClassName"; the dot-separated
        // tokens before the last one are put in front of the method name.
        // ---------------------------------------------------------------------

        // determine the class title from the input string
        String s = StringUtil.getTokenIndex(cls.toString(), " ", 2);

        // count the dots in the class title
        int n = StringUtil.numberOfOccurrances(".", s);

        // generate the correct path
        String packagePrefix = "";
        // Takes every dot token except the last, the simple class name. For "class a.b.Foo", s is
        // "a.b.Foo", n is 2, packagePrefix becomes "a.b." and the class name "a.b." plus methodName. A class
        // in the default package has no dots and gives just methodName.
        for (int i = 0; i < n; i++) {
            String token = StringUtil.getTokenIndex(s, ".", i + 1);
            packagePrefix += token + ".";
        }
        classNameSet(packagePrefix + methodName);
        methodNameSet(actionName);
    } // END public void builtBySet( Class cls, String methodName, String actionName )

    // ************************************************************************
    // END other methods
    // ************************************************************************

} // END public class wfwPage
