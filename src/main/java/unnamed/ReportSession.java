package unnamed;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Writes every account to the accounts file as XML, one toXml() entry per account inside a <top>
 * element.
 */
public final class ReportSession {

  final private static String writerName = "browserUserAccountXmlWriter" ;
  /**
   * Resolved once when the class loads, so later changes to the accounts file name are not picked
   * up.
   */
  final private static String accountsOutputFilePath = utilProductPaths.createDbPath( AccountManager.getAccountsFileName() );

  public static void writeAccountsXml( ){
    String methodName = "method" ;
    // Progress is reported only when the currently running job is the saving-accounts job; any
    // other job is left untouched.
    Job dailyJob = jobQueue.getInstance().getCurrentRunningData();
    if( dailyJob != null && ! dailyJob.getType().equals( JobLabels.savingAccountsLabel() ) ){
      dailyJob = null;
    }

    PrintWriter pw = null;
    try{
      pw = new PrintWriter( accountsOutputFilePath, LocaleSetup.getUtf8Name() ) ;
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

    }catch(Exception e){
      if( logging.getInstance().perrReady() ){
        logging.getInstance().perr( writerName, methodName, "Unable to Write to file(" + AccountManager.getAccountsFileName() + ")" );
      }
      if( logging.getInstance().perrReady() ){
        logging.getInstance().perrStackTrace( writerName, methodName, e );
      }
    }finally{
      // Closes the writer on every path, including after an exception part way through the file.
      if( null != pw ){
        pw.close();
      }
    }

  }

  /** Saves the access accounts (writes the accounts file). */
  public static void saveAccessAccounts( ){
    writeAccountsXml();
  }

  /** Writes the accounts file again after an account changed. */
  public static void reload( ){
    writeAccountsXml();
  }
}
