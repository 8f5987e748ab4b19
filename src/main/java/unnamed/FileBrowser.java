/*
 * Builds the string lists that feed a directory browser's dropdowns, with HTML-ready display text.
 * listRoots returns one entry per filesystem root plus entries for each level of a given start
 * directory, each joining a drive key, a path and a display label with StringUtil.STX_STRING;
 * listFiles returns the visible names inside one directory, directories first. Both methods are
 * static and share no state. Each catches every Throwable, logs it and returns whatever list was
 * built up to that point, so callers get a possibly partial or empty list instead of an exception.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.filechooser.FileSystemView;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilRegistry;

public final class FileBrowser {

    /*****************************************************************************************
     * The log tag for this class.
     ****************************************************************************************/
    private static final String logTag = "utilBrowseBackend";


    /*****************************************************************************************
     * Get a list of files given the filesystem root. The files are suitable
     * for display in a dropdown list.
     *
     * @param initialDirectory     Drop down menu prepopulate directory
     * @return list of filesystem roots for the local OS
     ****************************************************************************************/
    public static ArrayList<String> listRoots( final String initialDirectory ) {

        // Entries added here have the form key STX path STX display, except the fallback ancestor
        // entries near the end, which hold only path EQUALS display.
        ArrayList<String> returnValue  = new ArrayList<String>();

        try {
            // Split an optional drive label from the path
            String passedLabel  = null;
            String passedRoot   = null;
            // An initialDirectory containing STX separators is taken to be an entry built by this
            // method; tokens 1 and 2, as numbered by getTokenIndex, are its drive key and path. A
            // key of "__" is what the non-Windows branch writes, so it counts as no label and
            // matching falls back to path prefixes. A null initialDirectory throws here, and the
            // method then returns an empty list.
            if ( initialDirectory.indexOf( StringUtil.STX_STRING ) > -1 ) {
                passedLabel = StringUtil.getTokenIndex( initialDirectory, StringUtil.STX_STRING, 1 );
                if ( passedLabel.equals( "__" ) ) passedLabel = null;
                passedRoot = StringUtil.getTokenIndex( initialDirectory, StringUtil.STX_STRING, 2 );
            } else {
                passedRoot = initialDirectory;
            }
            File initialDirectoryFile = new File(passedRoot);

            if ( OsInfo.isWindows() ) {
                //  Variables
                TreeMap<String,String>    results        = utilRegistry.getMappedDrives();
                FileSystemView fsv            = FileSystemView.getFileSystemView();
                File[]         roots          = File.listRoots();
                String         temp           = null;
                boolean        foundPath      = false;

                // Get the resulting list (root drive and UNC if applicable)
                if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "begin:get the system roots");
                for ( int ix = 0; ix < roots.length; ix++ ) {
                    temp = roots[ix].getAbsolutePath();
                    if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "temp("+temp+")");

                    // "A:\\" is always skipped, and a root already present as a mapped drive keeps
                    // its mapped value instead of being replaced.
                    if ( ( temp.equals( "A:\\" ) ) || ( results.containsKey( temp.substring( 0, temp.length() - 1 ) ) ) ) {
                        // Floppy drive or was in the mapped drive list
                    } else {
                        // For the root "C:\" both key and fallback value are "C:"; the value
                        // becomes the system display name when one can be fetched, and any failure
                        // fetching it leaves the drive letter.
                        String key   = temp.substring( 0, temp.length() - 1 );
                        String value = temp.substring( 0, temp.length() - 1 );
                        try {
                            value = fsv.getSystemDisplayName( fsv.createFileObject( temp ) );
                        } catch (Exception ex) {
                        }
                        if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "adding:key(" + key + "),value("+value+")");
                        results.put( key, value );
                    }

                }
                if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "end:get the system roots");

                // Format the results
                if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "begin:format the system roots");
                for ( Iterator<Map.Entry<String, String>> it = results.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry       = it.next();
                    String                    key         = entry.getKey();
                    String                    value       = entry.getValue();

                    if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "uncPath("+value+"),driveLetter("+key+")");

                    // A display name that already names the drive (e.g. "Local Disk (C:)") or is
                    // just the letter is shown as is, with path "C:\"; otherwise, as for a UNC
                    // value "\\host\share" under "Z:", the value serves as both path and display,
                    // and the display gets " (Z:)" appended.
                    if ( ( value.endsWith( "(" + key + ")" ) ) || ( value.equals( key ) ) ) {
                        if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "1:key(" + key + "),value("+value+")");
                        returnValue.add( key + StringUtil.STX_STRING + key + "\\" + StringUtil.STX_STRING + value );
                    } else {
                        if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "2:key(" + key + "),value("+value+")");
                        returnValue.add( key + StringUtil.STX_STRING + value + StringUtil.STX_STRING + value + " (" + key + ")" );
                    }
                    if ( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug(logTag, "getRoots", "end:format the system roots");

                    // Check if the directory we were given belongs to this root
                    boolean UNCpath = true;
                    String path = null;
                    // A value starting with a backslash is a UNC path, so the start directory is
                    // matched against it instead of the drive letter, and rebuilt paths need back
                    // the leading "\\" that tokenizing strips.
                    if ( ! value.startsWith( "\\" ) ) {
                        // Not UNC
                        path = key;
                        UNCpath = false;
                    } else {
                        // UNC path
                        path = value;
                    }
                    int    element;
                    String elementText;
                    boolean foundPath1 = false;
                    // With a label the drive is picked by key alone and the path is not checked;
                    // without one, a case-sensitive prefix test on the absolute path decides, and
                    // every drive that passes adds its own level entries.
                    if ( passedLabel == null ) {
                        foundPath1 = initialDirectoryFile.getAbsolutePath().startsWith( path );
                    } else {
                        foundPath1 = passedLabel.equals( key );
                    }
                    if ( ( foundPath1 ) ) {
                        // Build the list of options
                        foundPath = true;
                        File dir   = initialDirectoryFile;
                        StringTokenizer tokenizer = new StringTokenizer( dir.getAbsolutePath(),File.separator );
                        String[] pathComponents = new String[ tokenizer.countTokens() ];
                        int componentCount = 0;
                        while ( tokenizer.hasMoreTokens() ) pathComponents[componentCount++] = tokenizer.nextToken();
                        // Components belonging to the root are skipped: "C:" counts 1 and
                        // "\\host\share" counts 2. For C:\a\b the components are [C:, a, b], and
                        // the entries added are "C:\a\" and "C:\a\b\". Each is indented by three
                        // &nbsp; for HTML display.
                        int rootSize = new StringTokenizer( path,File.separator ).countTokens();
                        for ( int ix2 = rootSize; ix2 < pathComponents.length; ix2++) {
                            StringBuffer subbuf = new StringBuffer();
                            // UNC example: "\\host\share\dir" tokenizes to [host, share, dir] and
                            // the root to 2 tokens, so the single entry added is
                            // "\\host\share\dir\".
                            if ( UNCpath ) subbuf.append( "\\\\" );
                            for ( int ix3 = 0; ix3 < ix2+1; ix3++ ) {
                                subbuf.append( pathComponents[ix3] );
                                subbuf.append( File.separator );
                            }
                            elementText = "&nbsp;&nbsp;&nbsp;" + subbuf.toString();
                            returnValue.add( key + StringUtil.STX_STRING + subbuf.toString() + StringUtil.STX_STRING + elementText );
                        }
                    }
                }
                // Reached when no drive matched: walks from the start directory up through
                // existing parents, inserting each at index 0, so the list runs from the topmost
                // existing ancestor down to the start directory, ahead of the drive entries. Only
                // the topmost, whose parent is null or missing, is left unindented. If the start
                // directory does not exist, nothing is added.
                if ( ! foundPath ) {
                    File dir = new File( initialDirectory + utilProductPaths.getFileSeparator() );
                    while ( ( dir != null ) && ( dir.exists() ) ) {
                        String absolutePathString = dir.getAbsolutePath();
                        // getAbsolutePath drops a trailing separator on anything but a root, so
                        // one is appended to keep every entry ending in the separator.
                        if ( ! absolutePathString.endsWith( utilProductPaths.getFileSeparator() ) ) absolutePathString += utilProductPaths.getFileSeparator();
                        dir = dir.getParentFile();
                        if ( ( dir == null ) || ( ! dir.exists() ) ) {
                            // Add without a leading &nbsp;
                            returnValue.add( 0, absolutePathString + StringUtil.EQUALS_STRING + absolutePathString );
                        } else {
                            // Add with a leading &nbsp;
                            returnValue.add( 0, absolutePathString + StringUtil.EQUALS_STRING + "&nbsp;&nbsp;&nbsp;" + absolutePathString );
                        }
                    }
                }
            } else {

                // Non-Windows implementation
                ArrayList<String>        results     = new ArrayList<String>();
                FileSystemView fsv         = FileSystemView.getFileSystemView();
                File[]         roots       = File.listRoots();
                // "__" fills the key field because there are no drive letters; when such an entry
                // is passed back in, its label becomes null and matching is by path prefix.
                String         driveLetter = "__";

                for ( int ix = 0; ix < roots.length; ix++) {
                	// Every root is listed, and after a matching root come entries for each level
                	// of the start directory: "/home/u" gives "/home/" and "/home/u/", with the
                	// path repeated as display and no indentation. Counting starts at component 0
                	// because "/" yields no tokens.
                	returnValue.add( driveLetter + StringUtil.STX_STRING + roots[ix].getAbsolutePath() + StringUtil.STX_STRING + roots[ix].getAbsolutePath() );
                    if ( initialDirectoryFile.getAbsolutePath().startsWith( roots[ix].getAbsolutePath() ) ) {
                        // Build the list of options
                        File dir   = initialDirectoryFile;
                        StringTokenizer tokenizer = new StringTokenizer( dir.getAbsolutePath(),File.separator );
                        String[] pathComponents = new String[ tokenizer.countTokens() ];
                        int componentCount = 0;
                        while ( tokenizer.hasMoreTokens() ) pathComponents[componentCount++] = tokenizer.nextToken();
                        for ( int ix2 = 0; ix2 < pathComponents.length; ix2++) {
                            StringBuffer subbuf = new StringBuffer();
                            subbuf.append( File.separator );
                            for ( int ix3 = 0; ix3 < ix2+1; ix3++ ) {
                                subbuf.append( pathComponents[ix3] );
                                subbuf.append( File.separator );
                            }
                            returnValue.add( driveLetter + StringUtil.STX_STRING + subbuf.toString() + StringUtil.STX_STRING + subbuf.toString() );
                        }
                    }
                }
            }
        } catch ( Throwable ex ) {
            // Any failure ends the scan; the entries already added are still returned.
            if ( logging.getInstance().perrReady() ) logging.getInstance().perr(logTag, "getRoots", "ERROR: Looking up roots directory \"" + initialDirectory + "\"" + ex);
            if ( logging.getInstance().perrReady() ) logging.getInstance().perrStackTrace(logTag, "getRoots", ex );
        }

        return returnValue;
    }


    /*****************************************************************************************
     * Get the non-hidden entries of a directory (or of the directory holding a file).
     * Directories come first, prefixed with the separator token, then files; each
     * group is sorted. The entries are suitable for display in a dropdown list.
     *
     * @param initialDirectory   Pre-Populated directory
     * @return list of files for the given directory
     ****************************************************************************************/
    public static ArrayList<String> listFiles( String initialDirectory ) {

        ArrayList<String> files         = new ArrayList<String>();
        ArrayList<String> directories   = new ArrayList<String>();
        
        try {
        	// Default to root
        	if ( initialDirectory == null ) {
        		// A null directory is replaced by the platform's usual root, "C:\" on Windows and
        		// "/" elsewhere.
        		if  (OsInfo.isWindows()){
        			initialDirectory = "C:\\";
        		} else {
        			initialDirectory = "/";
        		}
        	}
        	
            File initialDirectoryFile  = new File( initialDirectory );
            File dir = null;
        	// For a path naming a file, its containing directory is listed, so the file's siblings
        	// are shown.
        	if ( initialDirectoryFile.isFile() ) {
        		dir   = initialDirectoryFile.getParentFile();
        	} else {
        		dir = initialDirectoryFile;
        	}
            // File.listFiles returns null when dir does not exist or is not a readable directory;
            // the exception that follows is caught below and an empty list is returned.
            File[] children = dir.listFiles();
            for ( int ix = 0; ix < children.length; ix++) {
                if ( children[ix].isHidden() ) continue;
                if ( children[ix].isDirectory() ) {
                    if ( logging.getInstance().pmedReady() ) logging.getInstance().pmed(logTag, "getFiles", "File -> (" + children[ix].getName() + ") is a Directory");
                    // The STX prefix marks directory names so callers can tell them from files;
                    // sorting happens within each group, so the prefix does not change the order
                    // between groups.
                    directories.add( StringUtil.STX_STRING + children[ix].getName() );
                } else {
                    if ( logging.getInstance().pmedReady() ) logging.getInstance().pmed(logTag, "getFiles", "File -> (" + children[ix].getName() + ") is NOT a Directory");
                    files.add( children[ix].getName() );
                }
            }

            Collections.sort( directories );
            Collections.sort( files );
            
            // Return the sorted files BELOW the directories
            directories.addAll( files );
            for (String filename : directories) {
                if ( logging.getInstance().pmedReady() ) logging.getInstance().pmed(logTag, "getFiles", "returnValue -> ( " + filename + ")" );
            }
        } catch ( Throwable ex ) {
            // On failure the directories list is returned as it stood, so a failure during the
            // scan leaves only the directories already collected and no files.
            if ( logging.getInstance().perrReady() ) logging.getInstance().perr(logTag, "getFiles", "ERROR: Looking up files for directory \"" + initialDirectory + "\"" + ex);
            if ( logging.getInstance().perrReady() ) logging.getInstance().perrStackTrace(logTag, "getFiles", ex );
        }

        return directories;
    }
}
