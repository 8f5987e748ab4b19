package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Writes every account to the accounts file as XML, one toXml() entry per account inside a <top>
 * element. The file is written beside the accounts file first and replaces it only once whole.
 */
public final class ReportSession {

  final private static String writerName = "browserUserAccountXmlWriter" ;
  /**
   * Resolved once when the class loads, so later changes to the accounts file name are not picked
   * up.
   */
  final private static String accountsOutputFilePath = utilProductPaths.createDbPath( AccountManager.getAccountsFileName() );

  /** @return false when the accounts file could not be written whole; it is then left as it was. */
  public static boolean writeAccountsXml( ){
    String methodName = "method" ;
    // Progress is reported only when the currently running job is the saving-accounts job; any
    // other job is left untouched.
    Job dailyJob = jobQueue.getInstance().getCurrentRunningData();
    if( dailyJob != null && ! dailyJob.getType().equals( JobLabels.savingAccountsLabel() ) ){
      dailyJob = null;
    }

    PrintWriter pw = null;
    File written = new File( accountsOutputFilePath + ".tmp" );
    try{
      pw = new PrintWriter( written, LocaleSetup.getUtf8Name() ) ;
      pw.println("<top>");
      int total =  AccountManager.getInstance().getCount();

      if( logging.getInstance().pminReady() ){
        logging.getInstance().pmin( writerName, methodName, "writing a total of (" + total + ") access accounts");
      }

      int counter = 1 ;
      Iterator listIt =  AccountManager.getInstance().accountEntries();
      while( listIt.hasNext() ){
        Map.Entry pairs = (Map.Entry)listIt.next();
        browserUserAccountData currentUser = ( browserUserAccountData ) pairs.getValue();
        pw.println( currentUser.toXml() );
        if( total > 0 ){
          if( dailyJob != null ){
            dailyJob.setPercentComplete( ( counter++ * 100 ) / total );
          }else{
            if( dailyJob != null ){
              dailyJob.setPercentComplete( 100 );
            }
          }
        }
      }

      pw.println("</top>");
      pw.close();
      // PrintWriter keeps its write errors (a full disk) to itself
      if( pw.checkError() ){
        throw new IOException( "write failed" );
      }
      Files.move( written.toPath(), new File( accountsOutputFilePath ).toPath(), StandardCopyOption.REPLACE_EXISTING );
      return true;

    }catch(Exception e){
      if( logging.getInstance().perrReady() ){
        logging.getInstance().perr( writerName, methodName, "Unable to Write to file(" + AccountManager.getAccountsFileName() + ")" );
      }
      if( logging.getInstance().perrReady() ){
        logging.getInstance().perrStackTrace( writerName, methodName, e );
      }
      return false;
    }finally{
      // Closes the writer on every path, including after an exception part way through the file,
      // and removes what was written when it did not replace the accounts file.
      if( null != pw ){
        pw.close();
      }
      written.delete();
    }

  }

  /** Saves the access accounts (writes the accounts file). */
  public static boolean saveAccessAccounts( ){
    return writeAccountsXml();
  }

  /** Writes the accounts file again after an account changed. */
  public static boolean reload( ){
    return writeAccountsXml();
  }
}
