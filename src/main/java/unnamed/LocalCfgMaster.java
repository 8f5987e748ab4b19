package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
Configuration settings of the server.
*/
public class LocalCfgMaster extends cfsCfgMaster {

  public static String logTag = "cfsCfg";

  /*==========================================================================*/

  public LocalCfgMaster(final String CATEGORY_FILE, final String CATEGORY_PATH) {
    super();

    /* Initialize instance fields */
    connectionState = 0;
    // Effectively removes the logfile size limit (about 1 GB).
    setLogfileMaxSize(999999999);
    configHolder = null;
    fileStore = null;

    // CATEGORY_FILE must not be null, because endsWith is called on it on the next line.
    categoryFile = CATEGORY_FILE;

    // Ensures the category file value ends with a separator so names can be appended directly.
    if (!categoryFile.endsWith(utilProductPaths.getFileSeparator())) categoryFile = categoryFile + utilProductPaths.getFileSeparator();
    // Stored as given. Unlike categoryFile, no separator is appended.
    categoryPath = CATEGORY_PATH;
    auditHandler = new FilterCommClient();
    DateUtil.setUtcOffsetMinutes(15L);

    // Runs last, after all fields above are set.
    initConfig();

  } // end constructor method

  /*===========================================================================*/

  /** This method migrates memory settings to the new service.conf file. */
  public static final void migrateMemorySettings(final String[] args) {
    //args[0]:  CFDB directory path
    //args[1]:  Full pathname of Service.conf

    System.out.println("DB Directory: " + args[0]);
    // args must hold at least two entries, or an ArrayIndexOutOfBoundsException is thrown by this
    // point.
    System.out.println("service.conf File: " + args[1]);

    final String initValue = cfsCfgMaster.configFileEditor.readFile(args[0] + utilProductPaths.getFileSeparator() + "memInit.cfg", false);
    final String maxValue = cfsCfgMaster.configFileEditor.readFile(args[0] + utilProductPaths.getFileSeparator() + "memMax.cfg", false);

    // readFile signals failure with text starting with "ERROR", so both files are checked before
    // service.conf is touched.
    if (initValue.startsWith("ERROR") || maxValue.startsWith("ERROR")) //Error reading memInit.cfg or memMax.cfg
    {
      System.err.println("ERROR: unable to read current memory settings.");
      return;
    }

    //Now that we know both files are readable, proceed to adjust Service.conf
    if (!FileUtils.replaceInFile("wrapper.java.initmemory=128", "wrapper.java.initmemory=" + initValue, args[1])) {
      System.err.println("ERROR: unable to migrate init memory settings to the new service.conf configuration file.");
      return;
    }

    // The init value is already written by now, so a failure here leaves service.conf with only
    // the init setting migrated.
    if (!FileUtils.replaceInFile("wrapper.java.maxmemory=256", "wrapper.java.maxmemory=" + maxValue, args[1])) {
      System.err.println("ERROR: unable to max migrate memory settings to the new service.conf configuration file.");
      return;
    }

    System.out.println("Successfully migrated memory settings to the new service.conf configuration file.");
  }

  /*===========================================================================*/

}
