package wc.utils.gai;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.json.JSONObject;

import unnamed.CommMessengerNonArray;
import unnamed.DateFormatter2;
import unnamed.PageGetCommand;
import unnamed.StringUtil;

//
// Import data from an appliance
//
public final class gaiImportApplianceData extends gaiImportTextfileData {
   private static final String CURRENT_CLASS_NAME = "gaiImportApplianceData";

//                       *** LOCAL  DATA  VALUES ***
   private String path;    // the page path requested on the appliance
   
   public gaiImportApplianceData() {
      super();
      
      path = "/reports/viewer/gai.php?delimiter=";

      // The appliance reply puts user, fullname, email and parents 1 to 6 in tokens 1 to 9, so
      // every optional field is enabled here, unlike the file defaults.
      userTokenIndex    = 1;
      fullnameTokenIndex   = 2;
      emailTokenIndex      = 3;
      parent1TokenIndex    = 4;
      parent2TokenIndex    = 5;
      parent3TokenIndex    = 6;
      parent4TokenIndex    = 7;
      parent5TokenIndex    = 8;
      parent6TokenIndex    = 9;
      
      delimiter = "|";
   }

   /**
    * Fetches the import data from the appliance named by importFile (host or host:port)
    * @return Reader object on data
    **/
   public Reader openReader() throws IOException {
      int port;
      String host,
             input[];
      CommMessengerNonArray remoteFetcher;
      PageGetCommand sfidQueryCommand;
      Reader importDataReader = null;

      // importFile is "host" or "host:port"; only exactly one colon is read as a port, so "a:b:c"
      // is used whole as the host.
      input = importFile.split(":");

      if (input.length == 2) {
         host = input[0];
         // A port that does not parse falls back to 80, as does a name with no colon.
         port = DateFormatter2.parseInt(80, input[1]);
      }
      else {
         host = importFile;
         port = 80;
      }

      remoteFetcher = new CommMessengerNonArray(host, port);

      // The delimiter is sent to the appliance as the value of the delimiter= query parameter, so
      // the reply uses the same separator this parser splits on.
      sfidQueryCommand = new PageGetCommand(path + delimiter);
      sfidQueryCommand.setForceSync(true);
      sfidQueryCommand.addKey(importFile);

      // Waits at most 20000 ms, that is 20 seconds, for the page.
      remoteFetcher.sendWithTimeout(sfidQueryCommand, 20000L);

      if (!remoteFetcher.isDone()) {
         throw new IOException("ERROR: Connection timed out.");
      }
      else {
         String importData;

         importData = sfidQueryCommand.getPageContent();

         // An empty page and a page without a single delimiter are both refused before any line is
         // parsed.
         if (importData.isEmpty()) {
            throw new IOException("ERROR: No data.");
         }
         else if (!importData.contains(delimiter)) {
            throw new IOException("ERROR: Bad data.");
         }
         else {
            importDataReader = new StringReader(importData);
         }
      }

      return(importDataReader);
   }   // openReader

   /**
    * Export a representation of this Object in XML format
    * @return String formatted in XML version 1.0
    **/
   public String toXml() {
      StringBuffer xmlRepresentation = new StringBuffer();

      xmlRepresentation.append("\t<new class=\"").append(getClass().getName()).append("\">\n");

      xmlRepresentation.append("\t\t<set importFile=\"").append(importFile).append("\"/>\n");
      xmlRepresentation.append("\t\t<set path=\"").append(path).append("\"/>\n");

      xmlRepresentation.append("\t\t<set lastImportedTime=\"").append(lastImportedTime).append("\"/>\n");
      xmlRepresentation.append("\t\t<set lastModifiedTime=\"").append(lastModifiedTime).append("\"/>\n");

      xmlRepresentation.append("\t\t<set delimiterDecode=\"")
                               .append(StringUtil.urlEncode(delimiter)).append("\"/>\n");

      xmlRepresentation.append("\t</new>\n");

      return(xmlRepresentation.toString());
   }

   /**
     * Prints the various member variables that are used to configure the current
     * importFile. Exporting as a JSONObject allows the data easily to be transmitted
     * to other Computers
     * @return the JSONObject representation of this class
     **/
   public JSONObject toJSON() {
      JSONObject outgoingJsonObject = new JSONObject();

      try {
         outgoingJsonObject.put("server", importFile);
         outgoingJsonObject.put("path", path);
      }
      catch (Exception whoCares) {
      }

      return(outgoingJsonObject);
   }

   /**
     * Returns the last time this class's importFile was modified
     * @return the current time, in Milliseconds, since the epoch
     **/
   public long getLastModifiedTime() {
      // Always the current time, so each import stores a new lastModifiedTime.
      return(System.currentTimeMillis());
   }

   /**
     * Returns whether a new import should start
     * @return always true
     **/
   public boolean isImportNeeded() {
      // An appliance has no file timestamp to compare, so every check asks for a new import.
      return(true);
   }

   public void pathSet(String path) {
      this.path = path;
   }

}   // gaiImportApplianceData
