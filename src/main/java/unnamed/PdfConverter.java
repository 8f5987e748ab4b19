package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class PdfConverter {

    /**
     * On non-Windows the binary is run relative to the working directory, which is set to
     * pdfCreatorDirectory when executing.
     */
    private static final String wkhtmlExecutable = (OsInfo.isWindows() ? "wkhtmltopdf" : "./wkhtmltopdf");
    private static String pdfCreatorDirectory = utilProductPaths.getPDFCreatorDirectory();

    static {
        // Ensures a trailing separator so file names can be appended directly.
        pdfCreatorDirectory = pdfCreatorDirectory + (pdfCreatorDirectory.endsWith(utilProductPaths.getFileSeparator()) ? "" : utilProductPaths.getFileSeparator());
    }

    /**
     * Uses wkhtmltopdf binary to create a PDF using the HTML file as input.
     *
     * NOTE: This method actually renames htmlFile while it works. It attempts
     * to restore the original name of file at the end.
     *
     * @param htmlFile file to use as input
     * @param destinationFile file to use as output
     * @throws PdfConversionException
     */
    public static void convertHtmlToPdf(File htmlFile, File destinationFile) throws PdfConversionException {
        // Saved so the finally block can rename the input back to its original path.
        String originalHtmlFileName = htmlFile.getPath();

        File processHtmlFile = null;
        File processPdfFile = null;

        // Use a finally block to reset the given filename of htmlFile
        try {
            // Create a random ".html" file name in the directory of htmlFile.
            processHtmlFile = new File(FileUtils.formatFilename(htmlFile.getParent() + File.separator + UUID.randomUUID().toString() + ".html"));

            // Create a random temp PDF file name in the destination directory.
            processPdfFile = new File(FileUtils.formatFilename(destinationFile.getParent() + File.separator + UUID.randomUUID().toString() + ".pdf"));

            if (!processHtmlFile.getParentFile().exists()) {
                processHtmlFile.getParentFile().mkdir();
            }

            // The rename result is ignored; if it fails, wkhtmltopdf is given a path that does not
            // exist and the exit-code check reports the failure.
            htmlFile.renameTo(processHtmlFile);
            // From here htmlFile points at the renamed file so the finally block renames that file
            // back.
            htmlFile = processHtmlFile;
            String inputFileName = processHtmlFile.getPath();
            String outputFileName = processPdfFile.getPath();

            // Determine the full path of wkhtmltopdf based on the operating system
            String commandPwd = (OsInfo.isWindows() ? pdfCreatorDirectory + wkhtmlExecutable : wkhtmlExecutable);

            // Build the process command arguments
            String[] execCommand = new String[]{
                commandPwd,
                inputFileName,
                outputFileName
            };

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(PdfConverter.class.getName(), "convert", "Preparing to create pdf by executing: [" + execCommand[0] + ", " + execCommand[1] + ", " + execCommand[2] + "]");
            }

            // This builder is discarded; the process below comes from Runtime.exec, so its error
            // stream is separate from stdout.
            new ProcessBuilder().redirectErrorStream(true);
            Process process;

            File currentWorkingDirFile = new File(pdfCreatorDirectory);
            try {
                // Run wkhtmltopdf with pdfCreatorDirectory as working directory
                process = Runtime.getRuntime().exec(execCommand, null, currentWorkingDirFile);
            } catch (IOException e) {
                throw new PdfConversionException(e);
            }

            try {
                // Only stderr is drained. Reading must finish before waitFor so the process cannot
                // block on a full pipe.
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(PdfConverter.class.getName(), "convert", line);
                    }
                }
                process.waitFor();
            } catch (IOException e) {
                throw new PdfConversionException(e);
            } catch (InterruptedException e) {
                throw new PdfConversionException(e);
            }

            // Ensure the task ends as expected. If for some reason wkhtml is unable to
            // write the file the return value is NOT 0
            if (0 != process.exitValue()) {
                throw new PdfConversionException("Process exited with abnormal return value. Expected 0.");
            }

            // wkhtml wrote the file as expected. The original may still exist so we're going to remove it.
            destinationFile.delete();
            if (!processPdfFile.renameTo(destinationFile)) {
                throw new PdfConversionException("Unable to write destination file: " + destinationFile.getAbsolutePath());
            }

        } finally {
            // Reset the filename back to what it was originally
            htmlFile.renameTo(new File(originalHtmlFileName));
        }
    }
}
