/*
 * Reads the restore point list from an XML config into a set of path patterns. Construction
 * deletes any existing file at the path, writes a fresh default list there, and parses it. Edits
 * made to the file on disk therefore do not survive a new reader. The parse hands the top object
 * to finishObject, which keeps it when it is a HashSet. Points added later through addRestorePoint
 * or addXmlFile live only in memory.
 */
package unnamed;

import java.io.File;
import java.util.HashSet;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

public final class RestorePointReader
extends XmlObjectReader {
  private static final String componentName = "restoreReader";

  /**
   * Starts as an empty set and is replaced by the parsed set, not filled in place.
   */
  private HashSet<String> restorePoints;


  public RestorePointReader(String path) {
    super(path);

    String method = "contructor";

    // Any exception from deleting, writing or initFile is ignored, and parseData still runs
    // afterwards.
    try {
      this.restorePoints = new HashSet<String>();
      File file = new File(path); // file path

      if (file.exists()) {
        try {
          // The existing file is removed so the default configuration below takes its place.
          file.delete();
        } catch (Exception ex) {
        }
      }

      // The file must be written before initFile and parseData read it.
      createDefaultConfiguration( path );

      super.initFile(path);
    } catch (Exception e) {
    }
    super.parseData();
  }

  /**
   * Builds the default list as XML: a top element holding one HashSet description whose method add
   * elements each name one path. {0} stands for the db directory and {1} for the root directory;
   * RestorePointManager fills them in. Entries may be files or directories.
   */
  private void createDefaultConfiguration ( String configPath ) {
    String error = "createDefaultConfiguration";
    StringBuffer buffer = new StringBuffer();

    buffer
    .append("<!-- restore.xml - contains restore/backup points. -->")
    .append("\n");
    buffer
    .append("<!-- ARGS: -->")
    .append("\n");
    buffer
    .append("<!-- 0 = db directory -->")
    .append("\n");
    buffer
    .append("<!-- 1 = root directory -->")
    .append("\n");
    buffer
    .append("\n");
    buffer
    .append("<top>")
    .append("\n");
    buffer
    .append("\t")
    .append("<new class=\"java.util.HashSet\">")
    .append("\n");
    // From here up to the first {1} entry, every point lies under the db directory.
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/accessAccounts.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/arrays.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/blockprotocols.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/blockedSearchTerms.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/bypass.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/catClass.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/catNames.txt\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/cats\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/cbs.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/cfs.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/classificationPolicies.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/content.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/custCats\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/customUrlEntries.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/domains.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/gai\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/jobqueue.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/ldap.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/logfilesManager.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/memInit.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/memMax.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/network.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/plugin/plugins.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/plugin/asia.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/policies.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/preferences\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/productnews/news.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/protocols.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/proxy.cfg\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/reportRequests.war\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/restore/restore.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/sched\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/stdBlkMsg.htm\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/ThrottlePolicies.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/timeframeFilters.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/useragents.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{0}/wcuck.cfg\" />")
    .append("\n");
    // The remaining points lie under the root directory.
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/bih.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/charts.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/config.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/cyblock/pac/proxy.pac\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/cyblock/pac/proxy.xml\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/i.jar\" />")
    .append("\n");
    // The path contains a space and is kept exactly as written.
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/my files/db\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/props.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/qr.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/qrOld.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/queries.jar\" />")
    .append("\n");
    buffer
    .append("\t\t")
    .append("<method add=\"{1}/appcore.jar\" />")
    .append("\n");
    buffer
    .append("\t")
    .append("</new>")
    .append("\n");
    buffer
    .append("</top>")
    .append("\n");

    // A failed write is logged and raised as a system error; the constructor still goes on to
    // parse.
    if ( !new FileUtils().putFileBuffer(configPath, buffer, true) ) {
        if ( logging.getInstance().perrReady() )
            logging.getInstance().perr(componentName, error, "ERROR: unable to create file(" + configPath + ")");
        
        loggingEvent.systemError("unable to create file(" + configPath + ")");
    } else {
        if ( logging.getInstance().pminReady() )
            logging.getInstance().pmin(componentName, error, "created backup/restore configuration default file(" + configPath + ")" );
        
        loggingEvent.system("created backup/restore configuration defaults");
    }
  }

  /**
   * finishObject -- takes the parsed top object.
   */
  @Override
  public void finishObject(Object theObject) {
      // The top entry has class java.util.HashSet
      if ( theObject instanceof HashSet ) {
          // Objects other than a HashSet leave restorePoints unchanged; the cast is unchecked, so
          // elements are assumed to be strings where they are read.
          restorePoints = ( HashSet ) theObject;
      }
  }


  /**
   * Count line first, then one tab-indented line per unformatted pattern.
   */
  public String toDisplayString() {
      StringBuffer buffer = new StringBuffer();

      buffer.append("number of restore points(" + restorePoints.size() + ")\n");

      for (String n : restorePoints) {
          buffer.append("\t");
          buffer.append(n);
          buffer.append("\n");
      }

      return buffer.toString();
  }
  
  public HashSet<String> getRestorePoints() {
      return restorePoints;
  }

  /** A logfile configuration's XML file is backed up like any other restore point. */
  public void addXmlFile( String path ) {
      // Delegates to addRestorePoint, so the path is kept only in memory.
      addRestorePoint( path );
  }

  /**
   * Adds to the in-memory set only; a duplicate is ignored and nothing is written to the file.
   */
  public void addRestorePoint( String point ) {
      restorePoints.add( point );
  }
}
