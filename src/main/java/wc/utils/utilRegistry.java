/*
 * Reads Windows registry values through the native library javaReg, which the static block loads
 * once when the class is first used. If that load fails, libraryLoaded stays false and every
 * public method returns an empty result without calling the native getRegEntry. getMappedDrives
 * probes the network key of each drive letter, while getLoginMode and getProtocolList each read
 * one fixed value under the SQL Server key.
 */
package wc.utils;

import java.util.TreeMap;

import wc.utils.logging.logging;

public final class utilRegistry {
  // the name of the current class
  private static final String currentClassName = "utilRegistry";

  private static final String networkKeyPath = "HKEY_CURRENT_USER\\Network\\";

  private static final String sqlServerKeyPath =
      "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\"
          + "Microsoft SQL Server\\MSFW\\MSSQLServer\\";

  private static final String loginModeKeyPath = sqlServerKeyPath + "LoginMode";

  private static final String protocolListKeyPath =
      sqlServerKeyPath + "SuperSocketNetLib\\ProtocolList";

  private static final String remotePathSuffix = "\\RemotePath";

  /**
   * Set only after System.loadLibrary succeeds, so the native method is never called while its
   * library is absent.
   */
  private static boolean libraryLoaded = false;

  static {
    try {
      System.loadLibrary("javaReg");
      if (logging.getInstance().pmedReady()) {
        logging.getInstance().pmed("utilRegistry", "static", "Loaded javaReg Library");
      }
      libraryLoaded = true;
    } catch (UnsatisfiedLinkError ule) {
      // The stack trace goes to the console even when logging is not ready, so a failed load still
      // leaves a trace.
      System.out.println("in catch");
      ule.printStackTrace();
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr("utilRegistry", "static", "ERROR:Could not load the javaReg library!, cannot load Mapped Drives");
      }
    }
  }

  public static native String getRegEntry(String key);

  public static TreeMap getMappedDrives() {
    TreeMap map = new TreeMap();
    // if they are usign windows, the library will be loaded
    // it cannot be loaded on unix machines
    if (libraryLoaded) {
      // Runs c from 65 to 90, one pass per letter A to Z; for c = 'C' the key read is
      // HKEY_CURRENT_USER\Network\C\RemotePath and the map key is "C:".
      for (int c = (int) 'A'; c < (int) 'A' + 26; c++) {
        StringBuffer mappedDriveKeyPath = new StringBuffer(networkKeyPath);
        mappedDriveKeyPath.append((char) c);
        mappedDriveKeyPath.append(remotePathSuffix);
        // The file separator is appended before the ERROR check, which still works because it only
        // tests the start of the string.
        String mapPath = getRegEntry(mappedDriveKeyPath.toString()) + utilProductPaths.getFileSeparator();
        String driveLetter = ((char) c) + ":";
        // Letters whose lookup result starts with "ERROR" are left out, so the TreeMap holds only
        // the entries that passed, sorted by drive letter.
        if (!mapPath.startsWith("ERROR")) {
          map.put(driveLetter, mapPath);
          if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin("utilRegistry", "getMappedDrives", "Mapped Drive Check (" + driveLetter + "->" + mapPath + ")");
          }
        }
      }
    }
    return map;
  }

  public static String getLoginMode() {
    String loginMode = "";
    if (libraryLoaded) {
      loginMode = getRegEntry(loginModeKeyPath);
    }
    return loginMode;
  }

  public static String getProtocolList() {
    String protocolList = "";
    if (libraryLoaded) {
      protocolList = getRegEntry(protocolListKeyPath);
    }
    return protocolList;
  }
}
