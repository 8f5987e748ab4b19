package wc.utils.wfw;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import unnamed.FileBrowser;
import unnamed.OsInfo;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * This class builds a browseWebScreen used by the Browse button. <br>
 * <br>
 * The build method simply requires a directory from which the listing will be
 * based.
 */
public class wfwPopupBrowse extends wfwComponent {
    private final static String CURRENT_CLASS_NAME = "wfwPopupBrowse";

    public String dir = null;

    public ArrayList rootsFull = null;

    /**
     * this is a Vector used for populating the first browse select list. If
     * there is more than one set of roots (e.g. one is the host and the other
     * is the server) then they need to be a part of this list. example: C:
     * [Local Hard Drive] X: [Network Drive] (on server)
     */
    public Vector rootsLetter = null;

    /**
     * this provides descriptive text for each element in the root letter list.
     */
    public Vector rootsDescription = null;

    /**
     * this it the list of directories and files to use for the file browsing
     */
    public ArrayList filelist = null;

    public static StringBuffer htmlInputHeader1 = null;

    public static StringBuffer htmlInputHeader2 = null;

    public static StringBuffer htmlInputHeader3 = null;

    public static StringBuffer htmlInputFooter = null;

    /**
     * this is shown to the user on a Windows platform to tell them that they
     * cannot browse UNC paths.
     */
    public static StringBuffer uncPathNote = null;

    public wfwPopupBrowse( ) {
        super();
        init();
        htmlSetup();
    }

    private void htmlSetup() {
        final String currentMethodName = "htmlSetup";

        // The browse headers, footer and UNC note are static and filled once for all instances
        // under the class lock; a missing property yields an "ERROR" text naming the file and key,
        // so the gap shows on screen.
        synchronized (wfwPopupBrowse.class) {
            if (htmlInputHeader1 == null) {
                htmlInputHeader1 = new StringBuffer();
                htmlInputHeader1.append(utilProperties.getPropValue(propFileGet(),
                        "browseHeader1",
                        // if the property doesn't exist, show an error to
                        // the user.
                        "ERROR" + propFileGet() + "." + "browseHeader1"));
            }
            if (htmlInputHeader2 == null) {
                htmlInputHeader2 = new StringBuffer();
                htmlInputHeader2.append(utilProperties.getPropValue(propFileGet(),
                        "browseHeader2",
                        // if the property doesn't exist, show an error to
                        // the user.
                        "ERROR" + propFileGet() + "." + "browseHeader2"));
            }
            if (htmlInputHeader3 == null) {
                htmlInputHeader3 = new StringBuffer();
                htmlInputHeader3.append(utilProperties.getPropValue(propFileGet(),
                        "browseHeader3",
                        // if the property doesn't exist, show an error to
                        // the user.
                        "ERROR" + propFileGet() + "." + "browseHeader3"));
            }
            if (htmlInputFooter == null) {
                htmlInputFooter = new StringBuffer();
                htmlInputFooter.append(utilProperties.getPropValue(propFileGet(),
                        "browseFooter",
                        // if the property doesn't exist, show an error to
                        // the user.
                        "ERROR" + propFileGet() + "." + "browseFooter"));
            }
            if (uncPathNote == null) {
                uncPathNote = new StringBuffer();
                // This note is always read from "webServerBrowserScreens", not from propFileGet.
                uncPathNote.append(utilProperties.getPropValue("webServerBrowserScreens",
                        "uncPathNote",
                        // default used when the property doesn't exist
                        "Note: Browsing to UNC paths is not available."));
            }
        }
    }

    /**
     * This method sets the directory to browse and loads the roots and the
     * file list for it.
     * 
     * @param dir
     *            represents the complete path to the file. e.g.,
     *            <code>C:\junk\junk.txt</code>
     */
    public void set( String dir ) {
        final String currentMethodName = "set";

        // This logs the field before it is assigned, so it shows the previous directory, not the
        // argument.
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                    currentMethodName,
                    "1:dir(" + this.dir + ")");
        }

        // dir may look like: "[A]<separator>[B]"
        // where: [A] CAPITAL LETTER OF THE DRIVE
        // where: [B] DIRECTORY PATH
        String letter = null;
        // An STX separator means the value carries a drive letter before the path. A null dir
        // throws here, outside the try, so the null fallback below never sees it.
        if (dir.indexOf(StringUtil.STX_STRING) > -1) {
            // if a letter was detected, then save it....
            //
            letter = StringUtil.getTokenIndex(dir, StringUtil.STX_STRING, 1);
            this.dir = StringUtil.getTokenIndex(dir, StringUtil.STX_STRING, 2);

            // A path with one leading backslash gets a second one, making it start with "\\"; a
            // path that already starts with two is kept.
            if (!(this.dir.startsWith("\\\\")) && (this.dir.startsWith("\\"))) {
                this.dir = "\\" + this.dir;
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                            currentMethodName,
                            "2a:dir(" + this.dir + ")");
                }
            }
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                        currentMethodName,
                        "2:dir(" + this.dir + ")");
            }
        } else {
            this.dir = dir;
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                        currentMethodName,
                        "3:dir(" + this.dir + ")");
            }
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                    currentMethodName,
                    "4:dir(" + this.dir + ")");
        }

        // ---------------------------------------------------------------------
        // if dir is null or does not exist, fall back to a default root
        // directory; if dir is a file, use its parent directory.
        // ---------------------------------------------------------------------

        try {
            boolean defaultRequest = false;
            if (this.dir == null) {
                // something is wrong with the directory information
                defaultRequest = true;
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                            currentMethodName,
                            "ERROR:dir is NULL");
                }
            } else {
                // A missing path falls back to the default root, and a file is replaced by its
                // parent directory with a trailing separator, so the list shows the folder holding
                // the file.
                File f = new File(this.dir);
                if (!f.exists()) {
                    // something is wrong with the directory information
                    defaultRequest = true;
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME,
                                currentMethodName,
                                "ERROR:dir does not exist (" + this.dir + ")");
                    }
                } else {
                    // set the directory to the path name (i.e., strip the file
                    // if relevant)
                    if (f.isFile()) {
                        String s = this.dir;
                        this.dir = f.getParentFile().getAbsolutePath();

                        if (OsInfo.isWindows()) {
                            this.dir += "\\";
                        } else {
                            this.dir += "/";
                        }
                    }
                }
            }

            // set default values of root directory, as needed
            if (defaultRequest) {
                // The default is C:\ with letter "C:" on Windows and "/" elsewhere, so the letter
                // is set only on Windows.
                if (OsInfo.isWindows()) {
                    this.dir = "C:\\";
                    letter = "C:";
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                currentMethodName,
                                "renamed dir to (" + this.dir + ")");
                    }
                } else {
                    this.dir = "/";
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                currentMethodName,
                                "renamed dir to (" + this.dir + ")");
                    }
                }
            }

            // load the roots, passing the drive letter when one is known
            if (letter != null) {
                // With a known letter the roots are asked for as "letter STX dir", the same form
                // this method accepts.
                rootsFull = FileBrowser.listRoots((letter + StringUtil.STX_STRING + this.dir));
            } else {
                rootsFull = FileBrowser.listRoots(this.dir);
            }
            filelist = FileBrowser.listFiles(this.dir);

            // sort appropriate arrays
            if (rootsFull != null) {
                // Entries are sorted as strings, so the drive order follows their letter and path
                // text.
                Collections.sort(rootsFull);

                String rootLetter = "";
                String rootText = "";
                String rootDescr = "";

                // compile drive information
                rootsLetter = new Vector();
                rootsDescription = new Vector();
                // Each root entry is split on STX into letter, path and description; the list
                // value keeps letter and path joined by STX so it can be sent back into set.
                for (int i = 0; i < rootsFull.size(); i++) {
                    String temp = (String) rootsFull.get(i);
                    // each entry holds letter, path and description tokens
                    rootLetter = StringUtil.getTokenIndex(temp, StringUtil.STX_STRING, 1);
                    rootText = StringUtil.getTokenIndex(temp, StringUtil.STX_STRING, 2);
                    rootDescr = StringUtil.getTokenIndex(temp, StringUtil.STX_STRING, 3);
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(CURRENT_CLASS_NAME,
                                currentMethodName,
                                "description(" + rootDescr + ")");
                    rootsLetter.addElement(rootLetter + StringUtil.STX_STRING + rootText);
                    rootsDescription.addElement(rootDescr);
                }
            }

            if (filelist != null) {
                Collections.sort(filelist);
            }

        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,
                        currentMethodName,
                        e);
            }
        }
    } // END public void set( String dir )

    /**
     * returns the HTML components of a BROWSE screen as a string which can be
     * written to an HTTP output stream.
     * 
     * @return
     */
    public String build( ) {
        StringBuffer sb = new StringBuffer();
        int selectedDrive = 0;

        if (htmlInputHeader1 != null) {
            // provide html header details for screen.
            Object[] args = new Object[]{ "wfwPopupBrowse", "build" };
            sb.append(utilProperties.format(htmlInputHeader1.toString(), args));
        }

        // which drive letter should show as SELECTED?
        for (int i = (rootsLetter == null ? 0 : rootsLetter.size() - 1); i > 0; i--) {
            String temp = StringUtil.getTokenIndex((String) rootsLetter.get(i), StringUtil.STX_STRING, 2);
            if (this.dir.equals(temp)) {
                selectedDrive = i;
                break;
            }
        }

        // put drive letters in available list
        sb.append("\n");
        for (int i = 0; rootsLetter != null && i < rootsLetter.size(); i++) {
            String temp = (String) rootsLetter.elementAt(i);
            // A trailing separator is added to every drive value.
            if (!temp.endsWith(File.separator)) {
                temp += File.separator;
            }
            sb.append("<OPTION VALUE=\"");
            sb.append(htmlEncode(temp));
            sb.append("\"");
            if (i == selectedDrive) {
                sb.append(" SELECTED");
            }
            sb.append(">");
            sb.append(htmlEncode((String) rootsDescription.elementAt(i)));
            sb.append("</OPTION>");
            sb.append("\n");
        }

        if (htmlInputHeader2 != null) {
            // provide html header details for drive-filelist separation
            // area on screen.
            sb.append(htmlInputHeader2.toString());
        }

        int selected = 0;
        String browseDir = "";
        sb.append("\n");
        for (int i = 0; filelist != null && i < filelist.size(); i++) {
            boolean flagDir = false;
            String temp = (String) filelist.get(i);
            // A leading STX marks a directory; it is stripped before output and the entry gets the
            // directory CSS class.
            if (temp.startsWith(StringUtil.STX_STRING)) {
                flagDir = true;
                temp = temp.substring(1, temp.length());
            }
            sb.append("<OPTION VALUE=\"");
            sb.append(htmlEncode(temp));
            sb.append("\"");
            // add class=filelistdirectory, if relevant
            if (flagDir) {
                sb.append(" CLASS=filelistdirectory");
            }
            sb.append(">");
            sb.append(htmlEncode(temp));
            sb.append("</OPTION>");
            sb.append("\n");
        }

        if (htmlInputHeader3 != null) {
            // provide html header details for filelist separation
            // area on screen.
            sb.append(htmlInputHeader3.toString());
        }

        if (htmlInputFooter != null) {
            // provide html footer details for the screen.
            Object[] args = { "" };
            if (OsInfo.isWindows()) {
                // on windows, show note about UNC paths not being browsable.
                args[0] = uncPathNote;
            }
            sb.append(utilProperties.format(htmlInputFooter.toString(), args));
            sb.append("\n");
        }

        return sb.toString();
    } // END public String build()

    /**
     * encodes text for use in html element content and attribute values.
     */
    private static String htmlEncode( String s ) {
        // Null is returned unchanged. The five characters escaped make the text usable both in
        // element content and inside quoted attributes.
        if (s == null) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

} // END public class wfwPopupBrowse
