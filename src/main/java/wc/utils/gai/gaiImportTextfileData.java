package wc.utils.gai;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.FileUtils;
import unnamed.GaiImportLine;
import unnamed.GaiImportTextfileManager;
import unnamed.IdGroupRequest;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The parent class to the other Import classes
 * Through inheritance it provides common Export/Import methods but also
 * provides parsing of flat files. Each line is split on the delimiter and
 * its fields are picked by the token indexes.
 * Lines starting with # and blank lines are skipped; lines starting with a !
 * are queued and imported after all the user lines.
 */
public class gaiImportTextfileData {
   private static final String CURRENT_CLASS_NAME = "gaiImportTextfileData";

//                       *** LOCAL  DATA  VALUES ***
   // class variables for properties
   public String importFile,
   delimiter;
   
   public long lastImportedTime,
   lastModifiedTime;
   
   public int userTokenIndex,     fullnameTokenIndex,  emailTokenIndex,
   parent1TokenIndex,  parent2TokenIndex,   parent3TokenIndex,
   parent4TokenIndex,  parent5TokenIndex,   parent6TokenIndex;
   public final static String UTF8_BOM = "\uFEFF";
   /**
    * Default Constructor
    * Sets default values to all the member.
    **/
   public gaiImportTextfileData() {
      importFile  = null;
      // -1 means the file has never been imported or checked.
      lastImportedTime= -1L;
      lastModifiedTime= -1L;
      
      userTokenIndex   = 1;
      fullnameTokenIndex  = 2;
      // By default the file layout reads user from token 1, fullname from 2 and parent1 from 3,
      // with email and parents 2 to 6 turned off.
      emailTokenIndex     = -1;
      parent1TokenIndex   = 3;
      parent2TokenIndex   = -1;
      parent3TokenIndex   = -1;
      parent4TokenIndex   = -1;
      parent5TokenIndex   = -1;
      parent6TokenIndex   = -1;
      
      delimiter = "|";
   }   // constructor

  /**
    * Return's the Reader object to be used depending on the implementation class of this GAI file.
    * @return the reader regardless how constructed
    **/
   public Reader openReader() throws IOException {
      Reader incomingFile = null;
      File gaiFile = new File(importFile);
      incomingFile = new FileReader(gaiFile);
      return(incomingFile);
   }
   
   /**
    * Reads the lines of importFile, breaks each up based on the
    * delimiter and the Token Indexes and hands the records to the worker.
    * @exception Exception the logged I/O or security failure
    **/
   public void importTextfile(IdGroupRequest worker)
   throws Exception {
      BufferedReader
      reader = null;

      Exception
      exception = null;

      try {
         if (isRequiredTokensSet()) {
            reader = new BufferedReader(openReader());

            String line,
            usersfid,
            modification;

            ArrayList
            modificationQueue = new ArrayList();

            // Counts comment, blank, "!" and user lines alike, so it stays 0 only until the first
            // line is handled.
            int interation = 0;

            GaiImportLine importLine = new GaiImportLine();

            while (true) {
               line = reader.readLine();

               // Only the first line read can carry the byte order mark; it is removed before the
               // comment and blank tests so that a first line starting with # is still skipped.
               if (interation == 0 && line != null) {
                  if (line.startsWith(UTF8_BOM)) {
                     line = line.substring(1);
                  }
               }

               if (line == null) {
                  break;
               }
               else if (line.startsWith("#")) {
                  // Ignore: A comment
                  continue;
               }
               else if (line.equals("")) {
                  // Ignore: Blank
                  continue;
               }
               else if (line.startsWith("!")) {
                  // Process: Modifier
                  modificationQueue.add(line.substring(1));
               }
               else {
                  // Process: user line
                  importLine.clear();

                  usersfid = StringUtil.getTokenIndex(line, delimiter,  userTokenIndex);

                  // A line without a token at the user index is dropped and does not reach the
                  // worker.
                  if (usersfid == null) {
                     continue;
                  }
                  else {
                     usersfid = usersfid.trim();

                     // The trimmed id passes through cfsCfgMaster.resolvePath before it is stored.
                     usersfid = cfsCfgMaster.resolvePath(usersfid);
                     importLine.setId(usersfid);
                  }
                  
                  // parent1 is read with no -1 check because isRequiredTokensSet already demands
                  // it.
                  importLine.setParent1(StringUtil.getTokenIndex(line,
                                             delimiter, parent1TokenIndex));
                  if (parent6TokenIndex != -1) {
                     importLine.setParent6(StringUtil.getTokenIndex(line,
                       delimiter, parent6TokenIndex));
                  }
                  if (parent5TokenIndex != -1) {
                        importLine.setParent5(StringUtil.getTokenIndex(line,
                          delimiter, parent5TokenIndex));
                  }
                  if (parent4TokenIndex != -1) {
                        importLine.setParent4(StringUtil.getTokenIndex(line,
                          delimiter, parent4TokenIndex));
                  }
                  if (parent3TokenIndex != -1) {
                        importLine.setParent3(StringUtil.getTokenIndex(line,
                          delimiter, parent3TokenIndex));
                  }
                  if (parent2TokenIndex != -1) {
                        importLine.setParent2(StringUtil.getTokenIndex(line,
                          delimiter, parent2TokenIndex));
                  }
                  if (fullnameTokenIndex != -1) {
                        importLine.setFullname(StringUtil.getTokenIndex(line,
                          delimiter, fullnameTokenIndex));
                  }
                  if (emailTokenIndex != -1) {
                        importLine.setEmail(StringUtil.getTokenIndex(line,
                          delimiter, emailTokenIndex));
                  }

                  worker.importUser(importLine);
               }
               interation++;
            }

            Iterator iterate;

            for (iterate = modificationQueue.iterator(); iterate.hasNext(); ) {
               modification = (String)iterate.next();
               importLine.clear();
               
               // Modifier lines have a fixed layout regardless of the configured indexes: parent1,
               // email, parents 2 to 6 in tokens 1 to 7. For example "!g|a@b|p2" sets parent1 "g",
               // email "a@b" and parent2 "p2".
               importLine.setParent1(StringUtil.getTokenIndex(modification,
                                         delimiter, 1));
               importLine.setEmail(StringUtil.getTokenIndex(modification,
                                        delimiter, 2));
               importLine.setParent2(StringUtil.getTokenIndex(modification,
                                         delimiter, 3));
               importLine.setParent3(StringUtil.getTokenIndex(modification,
                                         delimiter, 4));
               importLine.setParent4(StringUtil.getTokenIndex(modification,
                                         delimiter, 5));
               importLine.setParent5(StringUtil.getTokenIndex(modification,
                                         delimiter, 6));
               importLine.setParent6(StringUtil.getTokenIndex(modification,
                                         delimiter, 7));

               worker.importEmail(importLine);
            }

            // Reset the Time values
            lastModifiedTime = getLastModifiedTime();
            lastImportedTime = System.currentTimeMillis();
         }
         else {
            // With no user or parent1 index nothing is opened or imported and no exception is
            // thrown; only the log shows it.
            if (logging.getInstance().perrReady()) {
               logging.getInstance().perr(CURRENT_CLASS_NAME, "importTextfile",
                  "ERROR: Required Tokens not set. User(" + userTokenIndex + "),Parent1(" + parent1TokenIndex + ")");
            }
         }
      }
      catch (FileNotFoundException noImport) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME, "importTextfile",
               "ERROR: File (" + importFile + ") does NOT EXIST:" + noImport.toString() + ")");
         }

         // The failure is logged here and rethrown after the reader is closed in the finally
         // block.
         exception = noImport;
      }
      catch (IOException noRead) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME, "importTextfile",
               "ERROR: Reading/Writing (" + importFile + "):" + noRead.toString() + ")");
         }

         exception = noRead;
      }
      catch (java.lang.SecurityException noSecured) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME, "importTextfile",
               "ERROR: Unable to access file (" + importFile + "):" + noSecured.toString() + ")");
         }

         exception = noSecured;
      }
      finally {
         if (reader != null) {
            reader.close();
         }
      }

      // Exceptions of other types are not caught above and leave directly, still after the reader
      // is closed.
      if (exception != null) {
         throw exception;
      }
   }   // importTextfile

   /**
     * Returns the last time this class's importFile was modified
     * @return the last time this importFile was modified, in Milliseconds, since the epoch
     */
   public long getLastModifiedTime() {
      // Stays -1 if the File cannot be made; File.lastModified itself returns 0 for a missing
      // file.
      long lastModifiedTime = -1;
      try {
         lastModifiedTime = new File(importFile).lastModified();
      }
      catch (Exception cantCreateFile) {
         if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(CURRENT_CLASS_NAME, "getLastModifiedTime",
               "ERROR: Unable to retrieve last modified time for (" + importFile + ")");
         }
      }
      return(lastModifiedTime);
   }   // getLastModifiedTime

   /**
     * Export a representation of this Object in XML format
     * @return String formatted in XML version 1.0
     */
   public String toXml() {
      StringBuffer xmlRepresentation = new StringBuffer();

      xmlRepresentation.append("\t<new class=\"")
                .append(getClass().getName()).append("\">\n");

      xmlRepresentation.append("\t\t<set importFile=\"")
                .append(importFile).append("\"/>\n");
      xmlRepresentation.append("\t\t<set lastImportedTime=\"")
                .append(lastImportedTime).append("\"/>\n");
      xmlRepresentation.append("\t\t<set lastModifiedTime=\"")
                .append(lastModifiedTime).append("\"/>\n");

      xmlRepresentation.append("\t\t<set userTokenIndex=\"")
                .append(userTokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set fullnameTokenIndex=\"")
                .append(fullnameTokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set emailTokenIndex=\"")
                .append(emailTokenIndex).append("\"/>\n");

      xmlRepresentation.append("\t\t<set parent1TokenIndex=\"")
                .append(parent1TokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set parent2TokenIndex=\"")
                .append(parent2TokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set parent3TokenIndex=\"")
                .append(parent3TokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set parent4TokenIndex=\"")
                .append(parent4TokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set parent5TokenIndex=\"")
                .append(parent5TokenIndex).append("\"/>\n");
      xmlRepresentation.append("\t\t<set parent6TokenIndex=\"")
                .append(parent6TokenIndex).append("\"/>\n");

      // The delimiter is URL encoded so that characters such as a tab or a quote survive inside
      // the attribute; delimiterDecodeSet reverses it when the value is read back.
      xmlRepresentation.append("\t\t<set delimiterDecode=\"")
                .append(StringUtil.urlEncode(delimiter)).append("\"/>\n");

      xmlRepresentation.append("\t</new>\n");

      return(xmlRepresentation.toString());
   }   // toXml

   /**
     * Prints the various member variables that are used to configure the current
     * importFile. Exporting as a JSONObject allows the data easily to be transmitted
     * to other Computers
     * @return the JSONObject representation of this class
     */
   public JSONObject toJSON() {
      JSONObject outgoingJsonObject = new JSONObject();

      try {
         outgoingJsonObject.put("location", importFile);
         // Indexes that are -1 are left out of the object, except the user index, which is always
         // written.
         outgoingJsonObject.put("id", userTokenIndex);

         if (fullnameTokenIndex != -1) {
            outgoingJsonObject.put("fullname", fullnameTokenIndex);
         }
         if (emailTokenIndex != -1) {
            outgoingJsonObject.put("email", emailTokenIndex);
         }
         if (parent1TokenIndex != -1) {
            outgoingJsonObject.put("parent1", parent1TokenIndex);
         }
         if (parent2TokenIndex != -1) {
            outgoingJsonObject.put("parent2", parent2TokenIndex);
         }
         if (parent3TokenIndex != -1) {
            outgoingJsonObject.put("parent3", parent3TokenIndex);
         }
         if (parent4TokenIndex != -1) {
            outgoingJsonObject.put("parent4", parent4TokenIndex);
         }
         if (parent5TokenIndex != -1) {
            outgoingJsonObject.put("parent5", parent5TokenIndex);
         }
         if (parent6TokenIndex != -1) {
            outgoingJsonObject.put("parent6", parent6TokenIndex);
         }

         char
         delim;

         StringBuffer
         oddDelimiters = new StringBuffer();

         // Each character of the delimiter is reported on its own: a known one becomes a flag key,
         // the rest are collected into "otherdelim". For example ",;" gives "comma" and
         // "otherdelim" ";".
         for (char ch : delimiter.toCharArray()) {
            delim = ch;
            if (delim == '|') {
               outgoingJsonObject.put("vertical", "vertical");
            }
            else if (delim == ',') {
               outgoingJsonObject.put("comma", "comma");
            }
            else if (delim == '\t') {
               outgoingJsonObject.put("tab", "tab");
            }
            else if (delim == ' ') {
               outgoingJsonObject.put("space", "space");
            }
            else {
               oddDelimiters.append(delim);
            }
         }

         if (oddDelimiters.length() > 0) {
            outgoingJsonObject.put("otherdelim", oddDelimiters.toString());
         }
      }
      catch (Exception whoCares) {
      }

      return(outgoingJsonObject);
   }

   /**
    * Sets the time that this importFile was last imported
    * @param value the String representation of the time.
    **/
   public final void lastImportedTimeSet(String value) {
      // Text that MathUtil.parseLong cannot read stores -1, the same "never" value the constructor
      // uses.
      lastImportedTimeSet(DateFormatter2.parseLong(-1L, value));
   }

   /**
    * Sets the time that this importFile was last modified
    * @param value the String representation of the time.
    **/
   public final void lastModifiedTimeSet(String value) {
      lastModifiedTimeSet(DateFormatter2.parseLong(-1L, value));
   }

   /**
    * Sets the index of this importFile's user token
    * @param value the String representation of the index.
    **/
   public final void userTokenIndexSet(String value) {
      // These string setters share one rule: text that cannot be parsed becomes -1, which turns an
      // optional field off and makes user or parent1 fail isRequiredTokensSet.
      userTokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * Sets the index of this importFile's fullname token
    * @param value the String representation of the index.
    **/
   public final void fullnameTokenIndexSet(String value) {
      fullnameTokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * Sets the index of this importFile's email token
    * @param value the String representation of the index.
    **/
   public final void emailTokenIndexSet(String value) {
      emailTokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * Sets a tokenIndex to be used when reading parent1 from a file
    * @param value the String representation of the index.
    **/
   public final void parent1TokenIndexSet(String value) {
      parent1TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * An optional parent container name
    * @param value the String representation of the index in a token array
    */
   public final void parent2TokenIndexSet(String value) {
      parent2TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * An optional parent container name
    * @param value the String representation of the index in a token array
    */
   public final void parent3TokenIndexSet(String value) {
      parent3TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * An optional parent container name
    * @param value the String representation of the index in a token array
    */
   public final void parent4TokenIndexSet(String value) {
      parent4TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * An optional parent container name
    * @param value the String representation of the index in a token array
    */
   public final void parent5TokenIndexSet(String value) {
      parent5TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   /**
    * An optional parent container name
    * @param value the String representation of the index in a token array
    */
   public final void parent6TokenIndexSet(String value) {
      parent6TokenIndexSet(DateFormatter2.parseInt(-1, value));
   }

   // Has no effect.
   public final void onlyNewUsersSet(String value) {
   }

   public final void importFileSet(String value) {
      importFile = value;
   }   // importFileSet

   /**
    * Sets the time that this importFile was last imported
    * @param value the long representation of the time.
    **/
   public final void lastImportedTimeSet(long value) {
      lastImportedTime = value;
   }

   /**
    * Sets the time that this importFile was last modified
    * @param value the long representation of the time.
    **/
   public final void lastModifiedTimeSet(long value) {
      lastModifiedTime = value;
   }

   /**
    * Sets the index of this importFile's user token
    * @param value the int used as an index in a token array
    **/
   public final void userTokenIndexSet(int value) {
      userTokenIndex = value;
   }

   /**
    * Sets the index of this importFile's fullname token
    * @param value the int used as an index in a token array
    **/
   public final void fullnameTokenIndexSet(int value) {
      fullnameTokenIndex = value;
   }

   /**
    * Sets the index of this importFile's email token
    * @param value the int used as an index in a token array
    **/
   public final void emailTokenIndexSet(int value) {
      emailTokenIndex = value;
   }

   /**
    * Sets a tokenIndex to be used when reading parent1 from a file
    * @param value the int used as an index in a token array
    **/
   public final void parent1TokenIndexSet(int value) {
      parent1TokenIndex = value;
   }

   /**
    * An optional parent container name
    * @param value the int used as an index in a token array
    */
   public final void parent2TokenIndexSet(int value) {
      parent2TokenIndex = value;
   }

   /**
    * An optional parent container name
    * @param value the int used as an index in a token array
    */
   public final void parent3TokenIndexSet(int value) {
      parent3TokenIndex = value;
   }

   /**
    * An optional parent container name
    * @param value the int used as an index in a token array
    */
   public final void parent4TokenIndexSet(int value) {
      parent4TokenIndex = value;
   }

   /**
    * An optional parent container name
    * @param value the int used as an index in a token array
    */
   public final void parent5TokenIndexSet(int value) {
      parent5TokenIndex = value;
   }

   /**
    * An optional parent container name
    * @param value the int used as an index in a token array
    */
   public final void parent6TokenIndexSet(int value) {
      parent6TokenIndex = value;
   }

   public final void delimiterSet(String value) {
      delimiter = value;
   }   // delimiterSet

   /**
    * Sets the delimiter from its encoded representation
    * @param value the encoded delimiter
    **/
   public final void delimiterDecodeSet(String value) {
      delimiterSet(StringUtil.decodePercentEncoding(value));
   }   // delimiterDecodeSet

   /**
    * Access the import file's name
    * @return the name as passed in, or the manager's database path when none was set
    **/
   public final String importFileGet() {
      String returnValue;
      if (importFile == null) {
        // With no file set, the path comes from the shared manager instead of null.
        returnValue = GaiImportTextfileManager.getInstance().getDbPath();
      }
      else {
        returnValue = importFile;
      } 
      return(returnValue);
   }   // importFileGet

   /**
    * Access the time that this importFile was last imported
    * @return long representation of the time.
    **/
   public final long lastImportedTimeGet() {
      return(lastImportedTime);
   }

   /**
    * Access the time that this importFile was last modified
    * @return long representation of the time.
    **/
   public final long lastModifiedTimeGet() {
      return(lastModifiedTime);
   }

   /**
    * Access the index of this importFile's user token
    * @return int representing the index token in a token array
    **/
   public final int userTokenIndexGet() {
      return(userTokenIndex);
   }

   public final int fullnameTokenIndexGet() {
      return(fullnameTokenIndex);
   }

   public final int emailTokenIndexGet() {
      return(emailTokenIndex);
   }

   /**
    * Access the delimiter to be used when parsing this importFile
    * @return the String implementation
    **/
   public final String delimiterGet() {
      return(delimiter);
   }   // delimiterGet

   /**
    * Access the tokenIndex used when reading parent1 from a file
    * @return int representing the index token in a token array
    **/
   public final int parent1TokenIndexGet() {
      return(parent1TokenIndex);
   }

   public final int parent2TokenIndexGet() {
      return(parent2TokenIndex);
   }

   public final int parent3TokenIndexGet() {
      return(parent3TokenIndex);
   }

   public final int parent4TokenIndexGet() {
      return(parent4TokenIndex);
   }

   public final int parent5TokenIndexGet() {
      return(parent5TokenIndex);
   }

   public final int parent6TokenIndexGet() {
      return(parent6TokenIndex);
   }

  /**
    * Returns whether a new import should start
    * @return True, if importFile exists and was modified after the stored modification time
    **/
   public boolean isImportNeeded() {
      // True only when the file exists and its time on disk is newer than the time stored by the
      // last successful import; the stored -1 makes any existing file qualify.
      return(FileUtils.fileExists(importFile) && getLastModifiedTime() > lastModifiedTime);
   }

   public final boolean isRequiredTokensSet() {
      // User and parent1 are the only fields that must have an index; -1 marks any index as unset.
      return(userTokenIndex != -1
             && parent1TokenIndex != -1);
   }

}   // gaiImportTextfileData
