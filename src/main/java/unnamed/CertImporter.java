package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 *  Add an x509 certificate to a local java keystore.
 *  This executes keytool -importcert with command line parameters
 *  and logs its output.
 *
 */
public class CertImporter
{
   /**
    * Tag used on every log line this class writes.
    */
   private final static String KEY_TOOL_LOG_TAG = "KeyToolImportCert";

   /**
    * keytool is run with this JRE bin directory as its working directory, built from the product
    * root, for example "<root>/jre/bin".
    */
   private static String keyToolDirectory
                         = utilProductPaths.getRootDirectory()
                         + utilProductPaths.getFileSeparator()
                         + "jre"
                         + utilProductPaths.getFileSeparator()
                         + "bin";

   /**
    * Defaults that replace empty keystore, password and alias arguments; only an empty string
    * triggers them, and null is rejected.
    */
   private final static String DEFAULT_KEYSTORE   = "ServerTrustStore";
   private final static String DEFAULT_PASSWORD   = "567890";
   private final static String DEFAULT_ALIAS      = "localhost";

   /**
    *  Return the default password for the local certificate keystore.
    *
    *  @return -default password used to access local certificate keystore.
    *
    */
   public static final String getDefaultPassword()
   {
      return DEFAULT_PASSWORD;
   }

   /**
    *  Import a certificate into the Java keystore. Empty keystore, password
    *  or alias values are replaced by the defaults.
    *
    *  @param certFile -certificate file to import
    *  @param passedKeystoreFileName -keystore file name
    *  @param passedPassword -keystore password
    *  @param passedAlias -alias for the certificate in the keystore
    *
    *  @throws ImportCertException - if can't import certificate.
    *
    */
   public static void importCert(File certFile, String passedKeystoreFileName,
                                                String passedPassword,
                                                String passedAlias)
                                                        throws ImportCertException
   {
      // Null arguments are logged and then rejected with a NullPointerException before any process
      // starts.
      if (null == certFile || null == passedKeystoreFileName ||
          null == passedPassword || null == passedAlias)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(KEY_TOOL_LOG_TAG,
                                       "importCert",
                                       "Null parameter");
         }
         throw new NullPointerException();
      }

      // A relative keystore name resolves against keytool's working directory, which is the JRE
      // bin directory.
      String keystoreFilename = ("".equals(passedKeystoreFileName) ?
                                  DEFAULT_KEYSTORE : passedKeystoreFileName);
      String password = ("".equals(passedPassword) ?
                          DEFAULT_PASSWORD : passedPassword);
      String alias = ("".equals(passedAlias) ?
                       DEFAULT_ALIAS : passedAlias);


      ProcessBuilder builder = new ProcessBuilder();
      // This builder is configured but never used to start the process; exec below starts it, so
      // its output and error streams stay separate.
      builder.redirectErrorStream(true);

      // -noprompt lets keytool add the certificate without waiting for input on the console.
      String[] commands = {"keytool",
                           "-importcert",
                           "-noprompt",
                           "-alias", alias,
                           "-file", certFile.getAbsolutePath(),
                           "-keystore", keystoreFilename,
                           "-storepass", password };

      Process process = null;
      try
      {
         // Uses the plain name "keytool", so the executable comes from the system search path; the
         // directory argument only sets the working directory.
         process = Runtime.getRuntime().exec(commands, null,
                                             new File(keyToolDirectory));
      }
      catch (IOException ioEx)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(KEY_TOOL_LOG_TAG,
                                       "importCert",
                                       "Exception importing cert: "
                                       + ioEx.getMessage());
         }
         throw new ImportCertException(ioEx);
      }

      boolean certAlreadyExists = false;
      String line = null;
      try
      {
         BufferedReader iStream = new BufferedReader(
            new InputStreamReader(process.getInputStream()));
         // Reads only standard output. Error output is not read, so a keytool that writes a lot of
         // errors could fill that pipe and stall.
         while ((line = iStream.readLine()) != null)
         {
            if (logging.getInstance().pminReady())
            {
               logging.getInstance().pmin(KEY_TOOL_LOG_TAG,
                                          "importCert",
                                          line);
            }
            // An "already exists" keytool error means the alias is already present; this is
            // treated as success rather than failure.
            if (line.contains("already exists") &&
                line.contains("keytool error:"))
            {
               certAlreadyExists = true;
            }
         }

         // Waits for keytool to exit after its output has been fully read.
         process.waitFor();
         int exitCode = process.exitValue();
         // A non-zero exit code is a failure unless the alias already existed; the exit code is
         // attached to the exception that is thrown.
         if  (0 != exitCode && false == certAlreadyExists)
         {
            ImportCertException ice
               = new ImportCertException("Process terminated abnormally with exit code:" + exitCode);
            ImportCertException.assignExitCode(ice, exitCode);
            throw ice;
         }
      }
      catch (IOException ioEx)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(KEY_TOOL_LOG_TAG,
                                       "importCert",
                                       "Exception importing cert: "
                                       + ioEx.getMessage());
         }
         throw new ImportCertException(ioEx);
      }
      catch (InterruptedException ioEx)
      {
         if (logging.getInstance().perrReady())
         {
            logging.getInstance().perr(KEY_TOOL_LOG_TAG,
                                       "importCert",
                                       "Exception importing cert: "
                                       + ioEx.getMessage());
         }
         throw new ImportCertException(ioEx);
      }
   }

   /**
    * Exceptions for CertImporter related errors
    */
   public static class ImportCertException extends Exception
   {
      /**
       * The exit code of the keytool process.
       */
      private int exitCode;
      /**
       *  Pass up exceptions from other methods. Generally used if can not
       *  import a certificate.
       *
       *  @param th -exception to pass up for external method.
       *
       */
      public ImportCertException(Throwable th)
      {
         super("Exception occured", th);
      }
      /**
       * @param msg -description of the failure.
       */
      public ImportCertException(String msg)
      {
         super(msg);
      }

      /**
       * Sets the exit code of the failed keytool process.
       *
       * @param exCode -exit code.
       */
      public void setExitCode(int exCode)
      {
         this.exitCode = exCode;
      }
      /**
       * Returns the exit code of the failed keytool process
       *
       * @return exit code.
       */
      public int getExitCode()
      {
         return exitCode;
      }
      /**
       * Stores the exit code on the given exception.
       *
       * @param ice -exception to update.
       * @param exCode -exit code.
       * @return the exit code.
       */
      public static int assignExitCode(ImportCertException ice, int exCode)
      {
         ice.setExitCode(exCode);
         return exCode;
      }
   }
}
