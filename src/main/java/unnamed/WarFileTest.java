/*
 * Command-line driver for archives handled by warFileHandler. runCommand picks one operation from
 * letters in its first argument: create an archive from a directory tree (plain or filtered), list
 * it, copy one archive into another, run an integrity test, or extract into the current directory.
 * The recursive helpers walk either the local file system or the archive's own directory listing,
 * copying each file through 4 KB buffers. compress and verbose are static flags that runCommand
 * sets and the helpers read, so their values persist across calls in the same process.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

public final class WarFileTest
{
    private static final String logTag = "warFileTest";

    /**
     * Whether new entries are deflated; the mode letter 0 turns it off and --compress turns it
     * back on.
     */
    private static boolean compress = true;

    private static boolean verbose  = false;

    //
    // run a war file command
    //
    public static void runCommand (String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("Create War File");
            System.err.println("Usage: warFileTest c <WAR File> <root dir>");

            System.err.println("List Contents of War File");
            System.err.println("Usage: warFileTest t <WAR File>");

            System.err.println("Extract Contents of War File to current Directory");
            System.err.println("Usage: warFileTest x <WAR File>");

            System.err.println("Test Contiguity of War File");
            System.err.println("Usage: warFileTest e <WAR File>");
        }
        else
        {
            String mode = args[0];
            // Modes are matched as substrings, so letters combine: 'c0v' creates an uncompressed
            // archive with progress output. The 0 and v flags are read first, then the first
            // operation found in the order cF, c, t, l, m, e, x, h wins, which is why cF must be
            // tested before c.
            if (mode.indexOf("0") != -1)
            {
                compress = false;
            }
            
            if (mode.indexOf("v") != -1)
            {
                verbose = true;
            }

            if (mode.indexOf("cF") != -1)
            {
                if (args.length >= 3)
                {
                    String filename = args[1];
                    String startdir = args[2];
                    // These lists hold raw patterns; addFilesFiltered decides how each form
                    // matches.
                    List avoid = new ArrayList();
                    List keep = new ArrayList();
                    
                    // Options are scanned from index 1, so --filename and --startdir later in the
                    // list override the positional archive name and start directory; an option
                    // with no value after it is ignored.
                    for (int i = 1 ; i < args.length ; i++)
                    {
	                    if (args[i].equals("--filename"))
	                    {
	                        if (i+1 < args.length)
	                        {
	                            filename = args[++i];
	                            if (verbose)
	                            {
	                                System.out.println("filename(" + filename + ")");
	                            }
	                        }
	                    }
	                    if (args[i].equals("--startdir"))
	                    {
	                        if (i+1 < args.length)
	                        {
	                            startdir = args[++i];
	                            if (verbose)
	                            {
	                                System.out.println("startdir(" + startdir + ")");
	                            }
	                        }
	                    }
	                    else if (args[i].equals("--compress"))
	                    {
	                        compress = true;
	                        if (verbose)
	                        {
	                            System.out.println("compressing...");
	                        }
	                    }
	                    else if (args[i].equals("--verbose"))
	                    {
	                        verbose = true;
	                    }
	                    else if (args[i].equals("--avoid"))
	                    {
	                        if (i + 1 < args.length)
	                        {
	                            // A leading * is dropped, so '*.class' is stored as '.class' and
	                            // then acts as a file-name suffix.
	                            if (args[i+1].startsWith("*"))
	                            {
	                                avoid.add(args[++i].substring(1, args[i].length()));
	                            }
	                            else
	                            {
	                                avoid.add(args[++i]);
	                            }
	                        }
	                    }
	                    else if (args[i].equals("--keep"))
	                    {
	                        if (i + 1 < args.length)
	                        {
	                            if (args[i+1].startsWith("*"))
	                            {
	                                keep.add(args[++i].substring(1, args[i].length()));
	                            }
	                            else
	                            {
	                                keep.add(args[++i]);
	                            }
	                        }
	                    }
                    }
                    
                    if (verbose)
                    {
                        System.out.println("avoid list" + avoid.toString());
                        System.out.println("keep list" + keep.toString());
                    }

                    // start as new
		            (new File(filename)).delete();

                    // create a handle on this file
                    warFileHandler handler = new warFileHandler(filename);

                    // add the files
		            addFilesFiltered(startdir, startdir, new File(startdir), handler, avoid, keep);

                    handler.close();
                }
                else
                {
                    System.err.println("Usage: warFileTest cF WARFile rootdir [--verbose] [--compress] [--avoid pattern+] [--keep pattern+]");
                }
            }
            else if (mode.indexOf("c") != -1)
            {
                if (args.length >= 3)
                {
                    // start as new
                    String warFilePath = args[1];
                    // An optional fourth argument is handed to addFiles as the file-name ending
                    // that entries must have.
                    String rootDirPath = args[2];
		            (new File(warFilePath)).delete();

                    // create a handle on this file
                    warFileHandler handler = new warFileHandler(warFilePath);

                    // add the files
		            addFiles("", new File(rootDirPath), handler, warFilePath, (args.length >= 4 ? args[3] : null));

                    handler.close();
                }
                else
                {
                    System.err.println("Usage: warFileTest c <WAR File> <root dir>");
                }
            }
            else if (mode.indexOf("t") != -1)
            {
                if (args.length >= 2)
                {
                    String warFilePath = args[1];
    
                    // create a handle on this file
                    warFileHandler handler = new warFileHandler(warFilePath);
    
                    // dump its contents
                    System.out.println(handler.dumpListing());
                }
                else
                {
                    System.err.println("Usage: warFileTest t <WAR File>");
                }
            }
            else if (mode.indexOf("l") != -1)
            {
                if (args.length >= 2)
                {
                    String warFilePath = args[1];
                    // The optional third argument goes to dumpFileListing, which otherwise
                    // receives null.
                    String warRootPath = null;
                    if (args.length >= 3)
                    {
                        warRootPath = args[2];
            	    }
    
                    // create a handle on this file
                    warFileHandler handler = new warFileHandler(warFilePath);
    
                    // dump its contents
                    System.out.println(handler.dumpFileListing(warRootPath));
                }
                else
                {
                    System.err.println("Usage: warFileTest t <WAR File>");
                }
            }
            else if (mode.indexOf("m") != -1)
            {
                if (args.length >= 3)
                {
                    String fromWarFile = args[1];
                    String toWarFile   = args[2];
    
                    // copy contents
                    warFileHandler fromHandler = new warFileHandler(fromWarFile);
                    warFileHandler toHandler   = new warFileHandler(toWarFile);
                    // Starting from the empty path walks the source archive from its root.
                    copyWarContents("", fromHandler, toHandler);
                    fromHandler.close();
                    toHandler.close();
                }
                else
                {
                    System.err.println("Usage: warFileTest m <WAR File Source> <WAR File Destination>");
                }
            }
            else if (mode.indexOf("e") != -1)
            {
                if (args.length >= 2)
                {
                    String warFilePath = args[1];
    
                    // create a handle on this file
                    warFileHandler handler = new warFileHandler(warFilePath);
    
                    // test its integrity
                    handler.integrityTest();
                }
                else
                {
                    System.err.println("Usage: warFileTest t <WAR File>");
                }
            }
            else if (mode.indexOf("x") != -1)
            {
                // Extraction always targets the current directory, and each entry path is checked
                // by withinDir before anything is written.
                if (args.length >= 2)
                {
                    // get the war file
                    String warFilePath = args[1];
    
                    // use the current directory to dump to
                    String extractDir  = ".";
                    
                    // dump it to the current directory
                    extractAll("", extractDir, new warFileHandler(warFilePath));
                }
                else
                {
                    System.err.println("Usage: warFileTest x <WAR File>");
                }
            }
            else if (mode.indexOf("h") != -1)
            {
                System.err.println("Create War File");
                System.err.println("Usage: warFileTest c <WAR File> <root dir>");

                System.err.println("List Contents of War File");
                System.err.println("Usage: warFileTest t <WAR File>");

                System.err.println("Extract Contents of War File to current Directory");
                System.err.println("Usage: warFileTest x <WAR File>");

                System.err.println("Test Contiguity of War File");
                System.err.println("Usage: warFileTest e <WAR File>");
            }
        }
    }

    //
    // add files to a war file
    //
    public static void addFiles(String path, File file, warFileHandler handler, String warFilePath, String skipSuffix) throws Exception
    {
        // Entry names are built as path + '/' + name starting from an empty path, so a file
        // a/b.txt under the root becomes /a/b.txt; a plain file passed at the top level adds
        // nothing.
        if (file.isDirectory())
        {
            File files[] = file.listFiles();
            for (int cnt = 0 ; cnt < files.length ; cnt++)
            {
		        if (files[cnt].isDirectory())
            {
                    if (verbose)
                    {
			            System.out.println("Creating Directory" + " -> " + (path + "/" + files[cnt].getName()));
                    }
                    addFiles(path + "/" + files[cnt].getName(), files[cnt], handler, warFilePath, skipSuffix);
            }
		        else
            {
		            // skip this file
		            if (files[cnt].getName().equals(warFilePath) || files[cnt].getCanonicalFile().equals(new File(warFilePath).getCanonicalFile()))
            {
			        // The archive being written is skipped, matched by plain name or canonical
			        // path, so creating it inside the root never adds it to itself.
			        continue;
                    }
	
		            // only add files with the given suffix
		            if (skipSuffix != null)
            {
			        // When set, skipSuffix selects rather than skips: only names ending with it
			        // are added, so '.html' keeps index.html and drops logo.png.
			        if (!files[cnt].getName().endsWith(skipSuffix))
            {
				        continue;
			        }
                    }
	
                    if (verbose)
            {
			            System.out.print("Adding File" + " -> " + (path + "/" + files[cnt].getName()) + " ");
            }
	
			        // Each entry is written through the handler's stream, compressed according to
			        // the static flag, and both streams are closed after the copy.
			        OutputStream outFile   = handler.openOutputStream((path + "/" + files[cnt].getName()), compress);
			        FileInputStream inFile = new FileInputStream(files[cnt]);
	
			        // 4 KB copy buffer, the same size used by every copy loop in this class.
			        byte []buffer = new byte[4 * 1024];
			        int read = 0;
			        for (   ; ; )
            {
                        if (verbose)
            {
                            System.out.print(".");
                        }
			            // The loop copies until read returns -1; a read of 0 bytes writes nothing
			            // and loops again.
			            read = inFile.read(buffer, 0, buffer.length);
			            if (read == -1)
            {
                            if (verbose)
            {
                                System.out.println(" Done!");
                            }
			                break;
                        }
			            outFile.write(buffer, 0, read);
                    }

			        // close the file
			        inFile.close();
			        outFile.close();
        }
        }
        }
        }
	
    //
    // add all files from a directory to a war file
    //
    public static void addFilesFiltered(String rootDirPath, String path, File file, warFileHandler handler, List<String> avoid, List<String> keep) throws Exception
    {
        // Walks a local tree as addFiles does, but filters each file through the avoid and keep
        // patterns and names entries relative to rootDirPath. path starts equal to rootDirPath and
        // grows by '/' + name, so that prefix is cut off when the entry is named.
        if (file.isDirectory())
        {
            File files[] = file.listFiles();
            for (int cnt = 0 ; cnt < files.length ; cnt++)
            {
                if (files[cnt].isDirectory())
            {
                    addFilesFiltered(rootDirPath, path + "/" + files[cnt].getName(), files[cnt], handler, avoid, keep);
            }
                else
            {
                    // Pattern rules shared by both lists: a pattern starting with '.' matches as a
                    // suffix of the file name, and one ending with '.' matches as a prefix of the
                    // file name. Any other pattern matches anywhere in the full local path. A
                    // pattern that both starts and ends with '.' is tried as a suffix and then as
                    // a prefix, never as a substring.
                    boolean permit = true;
                    
                    // Any avoid match rejects the file; a null or empty list rejects nothing.
                    if (avoid != null && !avoid.isEmpty())
            {
                        for (Iterator i = avoid.iterator() ; i.hasNext() ; )
            {
                            String match = (String)i.next();
                            
                            if (match.startsWith(".") && files[cnt].getName().endsWith(match))
            {
                                permit = false;
                                break;
                    }
                            else if (match.endsWith(".") && files[cnt].getName().startsWith(match))
            {
                                permit = false;
                                break;
            }
                            else if (!match.startsWith(".") && !match.endsWith("."))
            {
                                // is this match somewhere in the name
                                if ((path + "/" + files[cnt].getName()).indexOf(match) > -1)
            {
                                    permit = false;
                                    break;
            }
        }
                    }
                    }

                    // A non-empty keep list is consulted only for files that passed avoid, and
                    // such a file then needs at least one keep match. Example: avoid '.class' and
                    // keep 'src' admit /app/src/A.java but neither /app/src/A.class nor
                    // /app/lib/B.java.
                    if (permit && keep != null && !keep.isEmpty())
            {
                        // we are rejected unless we are kept
                        permit = false;
                        for (Iterator i = keep.iterator() ; i.hasNext() ; )
            {
                            String match = (String)i.next();
                            
                            if (match.startsWith(".") && files[cnt].getName().endsWith(match))
            {
                                permit = true;
                                break;
                }
                            else if (match.endsWith(".") && files[cnt].getName().startsWith(match))
            {
                                permit = true;
                                break;
            }
                            else if (!match.startsWith(".") && !match.endsWith("."))
            {
                                // is this match somewhere in the name
                                if ((path + "/" + files[cnt].getName()).indexOf(match) > -1)
            {
                                    permit = true;
                                    break;
                    }
        }
                    }
                    }

                    if (permit)
            {
                        String fullName = path + "/" + files[cnt].getName();
                        // Example: rootDirPath '/tmp/app' and file /tmp/app/lib/x.jar give
                        // fullName '/tmp/app/lib/x.jar' and entry name '/lib/x.jar'.
                        String name = fullName.substring(rootDirPath.length(), fullName.length());

                        if (verbose)
            {
                            System.out.println("Adding File"  + "(" + name + ")");
            }
                        
                        // Here the archive file itself is not excluded by name; only the patterns
                        // decide what is added.
                        OutputStream outFile = handler.openOutputStream(name, compress);
                        FileInputStream inFile = new FileInputStream(files[cnt]);
    
                        byte []buffer    = new byte[4 * 1024];
                        int read = 0;
                        for (   ; ; )
            {
                            read = inFile.read(buffer, 0, buffer.length);
                            if (read == -1)
            {
                                break;
                }
                            outFile.write(buffer, 0, read);
        }

                        // close the file
                        inFile.close();
                        outFile.close();
        }
    }
    }
    }
    }

    //
    // extract all contents of a war file into a file system directory
    //
    public static void extractAll(String startDir, String warFileDir, warFileHandler sourceHandler) throws Exception
    {
        // do the files in the current directory
        for (String entry : sourceHandler.listFiles((startDir.equals("") ? "/" : startDir)))
        {
            String toDir = warFileDir + "/" + entry;
            // Files in this archive directory are extracted first. The archive root is listed as
            // '/' while startDir stays '', so entry paths come out as /name.
            extractFile(startDir, entry, warFileDir, sourceHandler);
        }
        // do the subdirectories
        for (String entry : sourceHandler.listDirs(startDir.equals("") ? "/" : startDir))
        {
            String toDir = warFileDir + "/" + entry;
            // The directory is created only after withinDir confirms it resolves inside
            // warFileDir; if it already exists, mkdir just returns false.
            withinDir(warFileDir, new File(toDir)).mkdir();
            // Recursion joins the archive path with '/' and the local path with
            // utilProductPaths.getFileSeparator(), so '' and '.' become '/docs' and '.' +
            // separator + 'docs'.
            extractAll((startDir + "/" + entry), (warFileDir + utilProductPaths.getFileSeparator() + entry), sourceHandler);
        }
    }

    //
    // extract a single file to a file system directory
    //
    public static void extractFile(String startDir, String fileName, String warFileDir, warFileHandler sourceHandler) throws Exception
    {
        // The target is checked before any stream is opened, so an entry name that resolves
        // outside warFileDir, such as '../x', throws IOException and creates nothing.
        File         ouFile   = withinDir(warFileDir, new File(warFileDir+ utilProductPaths.getFileSeparator() + fileName));
        InputStream  inFile   = sourceHandler.openInputStream((startDir + "/" + fileName));
        // FileOutputStream replaces any existing local file of the same name.
        OutputStream outFile  = new FileOutputStream(ouFile);

        if (verbose)
        {
            System.out.print("Extracting File" + " -> " + (startDir + "/" + fileName) + " ");
        }

        byte []buffer = new byte[4 * 1024];
        int read = 0;
        for (   ; ; )
        {
            if (verbose)
            {
                System.out.print(".");
            }
            read = inFile.read(buffer, 0, buffer.length);
            if (read == -1)
            {
                if (verbose)
            {
            	    System.out.println(" Done!");
	            }
	            break;
        }
            outFile.write(buffer, 0, read);
        }
        outFile.close();
        inFile.close();
        }

    //
    // make sure a target location resolves inside the given directory
    //
    private static File withinDir(String baseDir, File target) throws IOException
    {
        // Both sides are canonicalized, which resolves '..' and symbolic links. Path.startsWith
        // compares whole name components, so with base /out a target /out2/f is rejected while
        // /out/sub/f passes.
        File base = new File(baseDir).getCanonicalFile();
        if (!target.getCanonicalFile().toPath().startsWith(base.toPath()))
        {
            throw new IOException("Entry resolves outside of extraction directory: " + target.getPath());
        }
        // Returns the target as given, not its canonical form.
        return target;
    }

    //
    // copy war file contents
    //
    public static void copyWarContents(String startDir, warFileHandler sourceHandler, warFileHandler destHandler) throws Exception
    {
        // copy the files of this directory
        for (String entry : sourceHandler.listFiles((startDir.equals("") ? "/" : startDir)))
        {
            InputStream  inFile  = sourceHandler.openInputStream((startDir + "/" + entry));

	        // An entry is rewritten compressed exactly when the source returned an inflating
	        // stream, so each entry keeps its stored form.
	        boolean useCompression = (inFile instanceof WarInflaterStream);

            OutputStream outFile = destHandler.openOutputStream((startDir + "/" + entry), useCompression);

            if (verbose)
            {
                System.out.print("File" + " -> " + (startDir + "/" + entry) + " ");
            }

            byte []buffer = new byte[4 * 1024];
            int read = 0;
            for (   ; ; )
            {
                if (verbose)
                {
                    System.out.print(".");
            }
                // section needed to support compressed stream
                if (!useCompression)
                {
                    // Uncompressed entries are read through the WarFileInputStream cast, which
                    // throws ClassCastException if the handler returns any other stream type.
                    read = ((WarFileInputStream)inFile).read(buffer, 0, buffer.length);
        }
                else
                {
                    read = inFile.read(buffer, 0, buffer.length);
                }

                if (read == -1)
            {
                    if (verbose)
                {
                        System.out.println(" Done!");
                    }
            	    break;
        }
                outFile.write(buffer, 0, read);
        }

            outFile.close();
            inFile.close();
        }

        // copy the subdirectories
        for (String entry : sourceHandler.listDirs((startDir.equals("") ? "/" : startDir)))
        {
            // Subdirectories are copied after the files, using the same '/'-joined paths as
            // extractAll.
            copyWarContents((startDir + "/" + entry), sourceHandler, destHandler);
        }
    }

    //
    // setup profiling
    //    
    public static void setupProfiling ()
    {
        // Resets the product paths to a fixed base with a 'war' setting and registers an HTML
        // profiler output file relative to the working directory. It then lowers profiling to its
        // minimum level and logs a start message if that level is enabled.
        String methodName = "setupProfiling";

        // start up the path manager so it will have a "products" base
        utilProductPaths.reset("/acmesoft/source/products" , "war");

        // use it for input/output by default
        logging.getInstance().addProfiler("./utils/war/warProfile.html");

        // start reporting, reduce the output to a minimum the first time
        logging.getInstance().setProfilerMinimum();
        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin (logTag, methodName, "Profiling is started. ");
        }

        return;
    }   
}
