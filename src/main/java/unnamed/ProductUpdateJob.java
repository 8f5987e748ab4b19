/*
 * Runs a product update as a queued job. It clears leftover install files, downloads the update
 * over HTTP, and falls back to FTP when that fails or when FTP is selected. It then checks the
 * downloaded file's size against the expected one. On a match it writes a silent-install response
 * file into the install directory and runs the installer, unzipping it first on non-Windows
 * systems. performJob sets downloadOk, finished, usingHttp and errorMessage, and the status
 * getters read them to report on whichever downloader is current.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

public class ProductUpdateJob extends Job
{
    private final String jobName = "jobQueueDataProductUpdate";
    /**
     * Read by position: 1 is the remote name shown in status, 8 the local file that is
     * size-checked and installed, 10 the expected size, and 11 must be "HTTP" for HTTP to be
     * tried. The whole array goes to HttpDownloadTask.configure.
     */
    private String httpArgs[] = null;
    /**
     * Read by position: 7 is the remote name shown in status, and 11 equal to "FTP" forces the FTP
     * attempt. The whole array goes to FtpDownloader.configure.
     */
    private String ftpArgs[] = null;
    private String installDir = null;
    private String errorMessage = null;
    private HttpDownloadTask httpDownloader;
    private FtpDownloader ftpDownloader;
    /**
     * Holds the outcome of whichever download ran last, and is cleared again on a size mismatch.
     */
    private boolean downloadOk = false;
    /**
     * Set only at the end of performJob, after every download and install step, so isDone stays
     * false until then.
     */
    private boolean finished = false;
    /**
     * Becomes false once the FTP path starts, after which the getters report on ftpDownloader
     * instead.
     */
    private boolean usingHttp = true;
    private ProductVersion settings = null;

    public ProductUpdateJob( String httpArgs[],String ftpArgs[],
                             String installDir, ProductVersion settings )
    {
        super( JobLabels.productUpdateLabel(), 0 );

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(jobName, "constructor", "BEGIN...");

        setDescription(JobLabels.updatingThisProductLabel());
        this.httpArgs = httpArgs;
        this.ftpArgs = ftpArgs;

        // One trailing separator is dropped, so createPath and the USER_INSTALL_DIR line get the
        // bare directory; for example, "/opt/app/" becomes "/opt/app".
        if (installDir.endsWith(utilProductPaths.getFileSeparator()))
            this.installDir = installDir.substring(0, installDir.length() - 1);
        else
            this.installDir = installDir;

        this.settings = settings;

        // Both downloaders exist from construction, so the status getters have objects to query
        // before performJob replaces them.
        this.httpDownloader = new HttpDownloadTask();

        this.ftpDownloader = new FtpDownloader();

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(jobName, "constructor", "END.");
    }

    @Override
    public boolean performJob()
    {
        boolean result = false;

        loggingEvent.system("Updating the product");

        // Leftover files are removed before any download starts.
        cleanTempFiles();

        // The HTTP path runs only when httpArgs[11] is exactly "HTTP", and a fresh downloader
        // replaces the one from the constructor.
        if( httpArgs[11].equals("HTTP") )
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(jobName, "performJob", "BEGIN:HTTP");

            this.httpDownloader = new HttpDownloadTask();
            this.httpDownloader.configure( httpArgs );
            this.httpDownloader.setStatusMessage( "Downloading product update " + httpArgs[1] );

            this.downloadOk = this.httpDownloader.download();
            if( !this.downloadOk )
            {
                // A failed HTTP attempt always leads into the FTP block below, which clears this
                // message.
                this.errorMessage = "HTTP Download failed. Attempting FTP Download.";
                loggingEvent.systemError("ERROR:http download failed");

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(jobName, "performJob",
                    "ERROR: Http Download failed!!! (" + httpArgs[1] + ")");
            }
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(jobName, "performJob", "END:HTTP");
        }

        // FTP runs after a failed HTTP attempt, or whenever ftpArgs[11] is "FTP" even after HTTP
        // succeeded; its outcome then replaces downloadOk.
        if( (httpArgs[11].equals("HTTP") && !downloadOk) ||
        ftpArgs[11].equals("FTP") )
        {
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(jobName, "performJob", "BEGIN:FTP");
            usingHttp = false;
            errorMessage = null;

            this.ftpDownloader = new FtpDownloader();
            this.ftpDownloader.configure( ftpArgs );
            this.ftpDownloader.setStatusMessage( "Downloading product update " + ftpArgs[7] );

            this.downloadOk = this.ftpDownloader.download();
            if( !downloadOk )
            {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(jobName, "performJob",
                    "ERROR: Ftp Download failed!!! (" + ftpArgs[7] + ")");
                loggingEvent.systemError("ERROR:ftp download");
            }
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(jobName, "performJob", "END:FTP");
        }

        // downloadOk reflects only the last attempt made.
        if( !this.downloadOk )
        {
            this.errorMessage = "Download Error: Please contact Acme " +
            "Support. " + "<A HREF='mailto:support@vendor.example'>" +
            "support@vendor.example</A>";
            loggingEvent.systemError("ERROR:unable to download product update");
        }
        else
        {
            // Check file size
            long fileSize = FileUtils.getFileSize(httpArgs[8]);
            if (logging.getInstance().pmedReady())
                logging.getInstance().pmed(jobName, "performJob",
                "File(" + httpArgs[8] + ") size (" + fileSize +
                "), should be (" + httpArgs[10] + ")");

            // The file at httpArgs[8] is checked whichever protocol fetched it. Any mismatch with
            // httpArgs[10] clears downloadOk and skips installation, leaving result false.
            if( fileSize != DateFormatter2.parseLong( -1, httpArgs[10] ) )
            {
                this.downloadOk = false;
                this.errorMessage = "Download Error: File size discrepancy. " +
                "Please contact Acme Support. "
                + "<A HREF='mailto:support@vendor.example'>"
                + "support@vendor.example</A>";

                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(jobName, "performJob", this.errorMessage);
                loggingEvent.systemError("ERROR:" + this.errorMessage);
            }
            else
            {
                try
                {
                    // Create response file and launch upgrade for product
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(jobName, "performJob",
                        "installation directory(" + this.installDir + ")");

                    // The response file "iacfg" is written inside the install directory and later
                    // passed to the installer with -f.
                    String rspFile = utilProductPaths.createPath(this.installDir, "iacfg" );
                    File file = new File( rspFile );
                    FileOutputStream streamOut = new FileOutputStream( file );
                    // close() on the PrintWriter also closes streamOut.
                    PrintWriter pw = new PrintWriter( streamOut, true );
                    pw.println("INSTALLER_UI=silent");
                    // Backslashes are doubled in the written value, so C:\App is written as
                    // C:\\App.
                    pw.println("USER_INSTALL_DIR=" + installDir.replace("\\", "\\\\"));
                    pw.close();

                    String command = null;
                    if( !OsInfo.isWindows() )
                    {
                        loggingEvent.system("Updating unix system");
                        // gunzip -f replaces the .gz file with its unpacked form. A failure here
                        // is only logged, and the installer step still runs.
                        command = "gunzip -f " + httpArgs[8] + "";

                        CommandExecutor cmdExecutor = new CommandExecutor();
                        if( !cmdExecutor.executeLogged( command ) )
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob", "ERROR: " + command);

                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob", "ERROR result:\n" + cmdExecutor.getOutputJoined());
                        }
                        else
                        {
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(jobName, "performJob", "result:\n" + cmdExecutor.getOutputJoined());
                        }

                        // The installer name is httpArgs[8] minus its last three characters; for
                        // example, "update.bin.gz" becomes "update.bin", the file gunzip leaves.
                        command = "sh " + httpArgs[8].substring(0,
                        httpArgs[8].length() - 3) + " -f " + rspFile;

                        if( !cmdExecutor.executeLogged( command ) )
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob",  "ERROR: " + command);
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob",  "ERROR result:\n" + cmdExecutor.getOutputJoined());
                        }
                        else
                        {
                            // Only a successful installer run sets result; the gunzip outcome does
                            // not affect it.
                            result = true;
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(jobName, "performJob", "result:\n" + cmdExecutor.getOutputJoined());
                        }
                    }
                    else
                    {
                        loggingEvent.system("Updating windows system");
                        // On Windows the downloaded file itself is run, with both paths quoted so
                        // spaces in them survive.
                        command = "\"" + httpArgs[8] + "\" -f \"" + rspFile + "\"";

                        CommandExecutor cmdExecutor = new CommandExecutor();
                        if( !cmdExecutor.executeLogged( command ) )
                        {
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob", "ERROR: " + command);
                            if (logging.getInstance().perrReady())
                                logging.getInstance().perr(jobName, "performJob", "ERROR result:\n" + cmdExecutor.getOutputJoined());
                        }
                        else
                        {
                            result = true;
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(jobName, "performJob", "result:\n" + cmdExecutor.getOutputJoined());
                        }
                    }
                }
                catch( Exception e )
                {
                    // An exception while writing the response file or running a command leaves
                    // result false; it is logged, not rethrown.
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr(jobName, "performJob", "ERROR: Exception " + e);
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perrStackTrace(jobName, "performJob", e);
                }
            }
        }

        // Reached on every path, including download and size failures, so isDone can become true.
        this.finished = true;

        // Pause 5 seconds before reporting the result.
        SystemUtils.sleepAndLog( 5000 );

        // result is true only when the installer command succeeded.
        if( result )
        {
            setResultStatus( true );
            setResultDescription( "Successfully updated the product" );
        }
        else
        {
            setResultStatus( false );
            setResultDescription( "Failed to update the product" );
        }
        return( result );
    }

    private void cleanTempFiles()
    {
        try
        {
            // Cleanup happens only when settings.isAnyAp() is true. Any exception, including one
            // from a null settings, is swallowed below.
            if( this.settings.isAnyAp() )
            {
                // Every /tmp entry whose name starts with "install.dir." is removed as a whole
                // tree.
                File tmp = new File( "/tmp" );
                String list[] = tmp.list( new FilenameFilter()
                {
                    @Override
                    public boolean accept( File dir, String name )
                    {
                        return( name.startsWith( "install.dir." ) );
                    }
                } );

                // File.list returns null when the directory can't be listed, so both loops are
                // guarded.
                if (list != null)
                {
                    for( int ii = 0; ii < list.length; ii++ )
                    {
                        String file = tmp.getCanonicalFile().toString() + java.io.File.separator + list[ii];

                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(jobName, "clean", "removing:file(" + file + ")");
                        FileUtils.deleteTree(file);
                    }
                }
                File instDir = new File( utilProductPaths.installedDirectoryGet() );
                // Then .gz and .bin files in the installed directory are removed one file at a
                // time.
                list = instDir.list( new FilenameFilter()
                {
                    @Override
                    public boolean accept( File dir, String name )
                    {
                        return( name.endsWith( ".gz" ) || name.endsWith( ".bin" ) );
                    }
                } );

                if (list != null)
                {
                    for( int ii = 0; ii < list.length; ii++ )
                    {
                        String file = instDir.getCanonicalFile().toString() + java.io.File.separator + list[ii];

                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(jobName, "clean", "removing:file(" + file + ")");
                        FileUtils.deleteFile(file);
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Ignore exceptions
        }
    }

    public String getRemotePath()
    {
        // Gives the HTTP remote name until the FTP path starts, and the FTP one after that.
        return( usingHttp ? httpArgs[1] : ftpArgs[7] );
    }

    @Override
    public int getPercent()
    {
        return( this.httpDownloader.getPercent() );
    }

    public int getDownloadedCount()
    {
        return( usingHttp ? this.httpDownloader.getPercent() : this.ftpDownloader.getPercent() );
    }

    public int getTotalSize()
    {
        return( usingHttp ? this.httpDownloader.computePercent() : this.ftpDownloader.computePercent() );
    }

    public String getStatusText()
    {
        return( usingHttp ? this.httpDownloader.getPercentText() : this.ftpDownloader.getPercentText() );
    }


    public String getLocalPath()
    {
        return( usingHttp ? this.httpDownloader.formatSpeed() : this.ftpDownloader.formatSpeed() );
    }

    public boolean isDone()
    {
        // True only when finished is set and at least one downloader reports not active.
        return( (!this.httpDownloader.isActive() || !this.ftpDownloader.isActive()) && this.finished );
    }

    public String getResultMessage()
    {
        // An error message, when set, takes precedence over the current downloader's status.
        return( this.errorMessage != null ? this.errorMessage :
        (usingHttp ? this.httpDownloader.getStatus() : this.ftpDownloader.getStatus() ) );
    }

    public String getProgressText()
    {
        return( usingHttp ? this.httpDownloader.getLastMessage() : this.ftpDownloader.getLastMessage() );
    }

    /** True once the job has ended without the product update downloaded. */
    public boolean hasDownloadError()
    {
        return( isDone() && !this.downloadOk );
    }

    public String getProductUrl()
    {
        return( getRemotePath() );
    }

    public boolean isDownloadOk()
    {
        return( this.downloadOk );
    }
}
