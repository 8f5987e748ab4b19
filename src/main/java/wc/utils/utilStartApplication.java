package wc.utils;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

import wc.cf.server.cfs;
import wc.cyblock.server.cbs;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public class utilStartApplication implements WrapperListener {

  private static final String CURRENT_CLASS_NAME = "utilStartApplication";

  private utilStartApplication() {

  }

  /**
   * Called by the wrapper when the application is starting up.
   *  Launches the server named by args[2].
   */
  public Integer start(String[] args) {
    System.out.println("start()");
    // Fewer than 4 arguments only prints an error; start still returns null, which the wrapper
    // treats as a successful start.
    if (args.length < 4) {
      System.err.println("ERROR: do not know what to start. need 4 parameters and only found " + args.length + ")");
    } else if (args[2] != null) {
      if (args[2].startsWith("cfs")) {
        // start up the cyfin server
        System.out.println("starting cyfin...");
        cfs.main(args);
      } else if (args[2].startsWith("cbs")) {
        // start up the cyblock server
        System.out.println("starting cyblock...");
        cbs.main(args);
      } else {
        System.err.println("ERROR: do not know what to start. args[2]=(" + args[2] + ")");
      }
    }

    // The null return tells the wrapper that startup went on and that it should not exit with a
    // code.
    return null;
  }

  /**
   * @see org.tanukisoftware.wrapper.WrapperListener#stop(int)
   */
  public int stop(int exitCode) {
    System.out.println("stop(" + exitCode + ")");

    // let's clean up these threads here...
    // first listhackInterface
    listhackInterface.getInstance().isLoaded();
    // next jettySessionManager
    jettySessionManager.getInstance().shutdown();
    // next the message buffer
    array.getInstance().messenger.shutdown();

    if (logging.getInstance().pdebugReady()) {
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, "stop", "calling System.exit(" + exitCode + ") within stop.");
    }
    loggingEvent.system("Stopped");
    return exitCode;
  }

  /**
   * @see org.tanukisoftware.wrapper.WrapperListener#controlEvent(int)
   */
  public void controlEvent(int event) {
    System.out.println("controlEvent(" + event + ")");
    // When running as a service, a user logoff must not stop the server; every other control event
    // stops it with code 0.
    if ((event == WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT) && (WrapperManager.isLaunchedAsService())) {
      System.out.println("  Ignoring logoff event");
    } else {
      WrapperManager.stop(0);
    }
  }

  public static void restart () throws SecurityException {
    System.out.println ("Restarting...");
    // This asks the wrapper to restart the JVM and returns to the caller instead of blocking.
    WrapperManager.restartAndReturn();
  }

  /**
  * This is the non-standard entry point that we use to launch
  *  this class.
  */
  public static void main(String args[]) {
    System.out.println("Initializing...");
    WrapperManager.start(new utilStartApplication(), args);
  }
}
