/*
 * Configures parsing for comma-delimited proxy log records: it builds result-code lookup tables,
 * fixes the token positions of each record field, checks the header line, filters records by
 * result code and login, and turns a date and time pair into a Unix-seconds timestamp. initialize
 * builds the tables through setupResultCodes, and isResultCodeValid later relies on the derived
 * failedLoginCodes and legalCodes tables through isFailedLoginResultCode and isLegalResultCode.
 * isLogfileAccepted sets the token layout once per parseConfig and calls onReset, which sets the
 * comma delimiter. getDateTimeLong reads the date and time tokens and passes them through
 * formatHttpdDateTime, whose bracketed httpd-style string goes to DateUtil.parseApacheLogDate.
 */
package unnamed;

import java.util.Enumeration;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 *  Parser for comma-delimited Microsoft Proxy log files.
 */
public class MicrosoftProxyMasterParser extends LogfileParser
{
   /**
    * Used as the source label on every log call in this class, and stored in parseConfig as the
    * logs class name when the token layout is set.
    */
   public static final String LOG_SOURCE = "logsMicrosoftProxyMaster";

   /**
    * Construct MicrosoftProxyMasterParser instance
    */
   public MicrosoftProxyMasterParser(cfsCfgMaster parent,int cfgReportId)
   {
      // The constructor does nothing beyond the LogfileParser constructor; the code tables stay
      // unbuilt until initialize runs.
      super(parent,cfgReportId);
   }

   /**
    * Overrides the default initialize method to provide custom
    * initialization.
    */
   @Override
   public void initialize(boolean cfgObjectIsComplete)
   {
      // All custom setup is the result-code tables, so this delegates straight to setupResultCodes
      // with the same completeness flag.
      setupResultCodes(cfgObjectIsComplete);
   }

   /**
    * Fills the success, denied and failed result code tables and derives
    * the failed-login and legal code tables from them, then logs all tables.
    */
   @Override
   public void setupResultCodes(boolean cfgObjectIsComplete)
   {
      String methodName = "setupResultCodes";
      // The tables are rebuilt only when the configuration object is complete; otherwise this call
      // leaves the existing tables as they are and only does the debug logging at the end.
      if(cfgObjectIsComplete == true)
      {
         // Each rebuild replaces the three maps with new ones, so codes left over from an earlier
         // call never survive into the new tables.
         successCodes = new ObjectHashMap();
         deniedCodes = new ObjectHashMap();
         failedCodes = new ObjectHashMap();

         // 2xx - Success
         // The action was successfully received, understood, and accepted.
         successCodes.put("200",TYPE_LEGAL);  //200 OK
         successCodes.put("201",TYPE_LEGAL);  //201 Created
         successCodes.put("202",TYPE_LEGAL);  //202 Accepted               (But not complete)
         successCodes.put("203",TYPE_LEGAL);  //203 Non-authoritative information
         successCodes.put("204",TYPE_LEGAL);  //204 Success but no body (just headers)
         successCodes.put("205",TYPE_LEGAL);  //205 Success and client must reset the document view
         successCodes.put("206",TYPE_LEGAL);  //206 Partial content

         // 3xx - Redirection
         // Further action must be taken in order to complete the request
         successCodes.put("301",TYPE_LEGAL);  //301 Document was permanently moved to another URL
         successCodes.put("302",TYPE_LEGAL);  //302 Document was temporarily moved to another URL
         successCodes.put("303",TYPE_LEGAL);  //303 Given URL should be used for answer of the request
         successCodes.put("304",TYPE_LEGAL);  //304 Not modified, client uses its cached copy
         // A "-" or "0" status is treated as legal, so records that carry no real status code
         // still count as legal rather than being rejected for a non-legal code.
         successCodes.put("-",TYPE_LEGAL);
         successCodes.put("0",TYPE_LEGAL);

         // 4xx - Client Error
         // the request contains bad syntax or cannot be fulfilled
         deniedCodes.put("400",TYPE_LEGAL);  // 400 Bad Request
         deniedCodes.put("401",TYPE_LEGAL);  // 401 Unauthorized              (Used with WWW-Authenticate header)
         deniedCodes.put("402",TYPE_LEGAL);  // 402 Payment Required
         deniedCodes.put("403",TYPE_LEGAL);  // 403 Forbidden                 (Refusal by the server)
         deniedCodes.put("404",TYPE_LEGAL);  // 404 Not Found
         deniedCodes.put("405",TYPE_LEGAL);  // 405 Method Not Allowed
         deniedCodes.put("406",TYPE_LEGAL);  // 406 Not Acceptable            (According to the accept headers sent in the request)
         // 407 is the only 4xx entry typed as a failed login, so it lands in failedLoginCodes and
         // isResultCodeValid rejects such records whatever the login.
         deniedCodes.put("407",TYPE_FAILED_LOGIN);  // 407 Proxy Authentication Required
         deniedCodes.put("408",TYPE_LEGAL);  // 408 Request Timeout
         deniedCodes.put("409",TYPE_LEGAL);  // 409 Conflict
         deniedCodes.put("410",TYPE_LEGAL);  // 410 Gone
         deniedCodes.put("411",TYPE_LEGAL);  // 411 Length required
         deniedCodes.put("412",TYPE_LEGAL);  // 412 Precondition Failed
         deniedCodes.put("995",TYPE_LEGAL);
         successCodes.put("997",TYPE_LEGAL);

         // 5xx - Server Error
         // The server failed to fulfill an apparently valid request
         failedCodes.put("500",TYPE_LEGAL);   // 500 Internal Server Error
         // All 5xx codes are typed legal, so they end up in legalCodes like the 2xx and 3xx
         // entries, even though they sit in the failed table.
         failedCodes.put("501",TYPE_LEGAL);   // 501 Not Implemented
         failedCodes.put("502",TYPE_LEGAL);   // 502 Bad Gateway
         failedCodes.put("503",TYPE_LEGAL);   // 503 Service unavailable
         failedCodes.put("504",TYPE_LEGAL);   // 504 Gateway Time-Out


         // Internal Proxy Error Codes:
         successCodes.put("64",TYPE_NONE);
         // Codes typed TYPE_NONE match neither type value checked in the derivation loops below,
         // so they reach neither legalCodes nor failedLoginCodes and isLegalResultCode treats them
         // as not legal.
         successCodes.put("14033",TYPE_NONE);
         successCodes.put("14040",TYPE_NONE);
         successCodes.put("14045",TYPE_NONE);
         successCodes.put("14050",TYPE_NONE);
         successCodes.put("14051",TYPE_NONE);
         successCodes.put("14052",TYPE_NONE);
         successCodes.put("14053",TYPE_NONE);
         successCodes.put("14054",TYPE_NONE);
         successCodes.put("14064",TYPE_NONE);
         successCodes.put("14065",TYPE_NONE);
         successCodes.put("14069",TYPE_NONE);
         successCodes.put("14072",TYPE_NONE);
         successCodes.put("14144",TYPE_NONE);
         successCodes.put("14180",TYPE_NONE);
         successCodes.put("13002",TYPE_NONE);
         successCodes.put("13103",TYPE_NONE);
         successCodes.put("13104",TYPE_NONE);
         successCodes.put("13105",TYPE_NONE);
         successCodes.put("13106",TYPE_NONE);
         successCodes.put("13107",TYPE_NONE);
         successCodes.put("13108",TYPE_NONE);
         successCodes.put("13109",TYPE_NONE);
         successCodes.put("14094",TYPE_NONE);
         successCodes.put("14111",TYPE_NONE);
         successCodes.put("14137",TYPE_NONE);
         successCodes.put("14138",TYPE_NONE);
         successCodes.put("14140",TYPE_NONE);
         successCodes.put("14150",TYPE_NONE);
         successCodes.put("14151",TYPE_NONE);
         successCodes.put("14164",TYPE_NONE);
         successCodes.put("14165",TYPE_NONE);
         successCodes.put("14166",TYPE_NONE);
         successCodes.put("14167",TYPE_NONE);
         successCodes.put("14168",TYPE_NONE);
         successCodes.put("14169",TYPE_NONE);
         successCodes.put("14170",TYPE_NONE);
         successCodes.put("14171",TYPE_NONE);
         successCodes.put("14172",TYPE_NONE);
         successCodes.put("14173",TYPE_NONE);
         successCodes.put("14174",TYPE_NONE);
         successCodes.put("14175",TYPE_NONE);
         successCodes.put("14176",TYPE_NONE);
         successCodes.put("14184",TYPE_NONE);
         successCodes.put("14185",TYPE_NONE);
         successCodes.put("11000",TYPE_NONE);
         successCodes.put("11001",TYPE_NONE);
         successCodes.put("11002",TYPE_NONE);
         successCodes.put("11003",TYPE_NONE);
         successCodes.put("11004",TYPE_NONE);
         successCodes.put("11005",TYPE_NONE);
         successCodes.put("11006",TYPE_NONE);
         successCodes.put("11007",TYPE_NONE);
         successCodes.put("11008",TYPE_NONE);
         successCodes.put("14048",TYPE_NONE);
         successCodes.put("14077",TYPE_NONE);
         successCodes.put("14079",TYPE_NONE);
         successCodes.put("14066",TYPE_NONE);
         successCodes.put("14067",TYPE_NONE);
         successCodes.put("14136",TYPE_NONE);
         successCodes.put("14142",TYPE_NONE);
         successCodes.put("15001",TYPE_NONE);
         successCodes.put("15002",TYPE_NONE);
         successCodes.put("15003",TYPE_NONE);
         successCodes.put("15004",TYPE_NONE);
         successCodes.put("15005",TYPE_NONE);
         successCodes.put("15006",TYPE_NONE);
         successCodes.put("15007",TYPE_NONE);
         successCodes.put("15101",TYPE_NONE);
         successCodes.put("15102",TYPE_NONE);
         successCodes.put("15103",TYPE_NONE);
         successCodes.put("15104",TYPE_NONE);
         successCodes.put("15105",TYPE_NONE);
         successCodes.put("15106",TYPE_NONE);
         successCodes.put("15107",TYPE_NONE);
         successCodes.put("14022",TYPE_NONE);
         successCodes.put("14024",TYPE_NONE);
         successCodes.put("14025",TYPE_NONE);
         successCodes.put("14026",TYPE_NONE);
         successCodes.put("14027",TYPE_NONE);
         successCodes.put("14076",TYPE_NONE);
         successCodes.put("14078",TYPE_NONE);
         successCodes.put("14080",TYPE_NONE);
         successCodes.put("14081",TYPE_NONE);
         successCodes.put("14082",TYPE_NONE);
         successCodes.put("14083",TYPE_NONE);
         successCodes.put("14084",TYPE_NONE);
         successCodes.put("14085",TYPE_NONE);
         successCodes.put("14181",TYPE_NONE);
         successCodes.put("14001",TYPE_NONE);
         successCodes.put("14002",TYPE_NONE);
         successCodes.put("14003",TYPE_NONE);
         successCodes.put("14004",TYPE_NONE);
         successCodes.put("14005",TYPE_NONE);
         successCodes.put("14006",TYPE_NONE);
         successCodes.put("14007",TYPE_NONE);
         successCodes.put("14010",TYPE_NONE);
         successCodes.put("14011",TYPE_NONE);
         successCodes.put("14012",TYPE_NONE);
         successCodes.put("14013",TYPE_NONE);
         successCodes.put("14014",TYPE_NONE);
         successCodes.put("14015",TYPE_NONE);
         successCodes.put("14016",TYPE_NONE);
         successCodes.put("14017",TYPE_NONE);
         successCodes.put("14021",TYPE_NONE);
         successCodes.put("14028",TYPE_NONE);
         successCodes.put("14029",TYPE_NONE);
         successCodes.put("14030",TYPE_NONE);
         successCodes.put("14031",TYPE_NONE);
         successCodes.put("14034",TYPE_NONE);
         successCodes.put("14035",TYPE_NONE);
         successCodes.put("14036",TYPE_NONE);
         successCodes.put("14048",TYPE_NONE);
         successCodes.put("14055",TYPE_NONE);
         successCodes.put("14057",TYPE_NONE);
         successCodes.put("14058",TYPE_NONE);
         successCodes.put("14059",TYPE_NONE);
         successCodes.put("14060",TYPE_NONE);
         successCodes.put("14061",TYPE_NONE);
         successCodes.put("14062",TYPE_NONE);
         successCodes.put("14063",TYPE_NONE);
         successCodes.put("14071",TYPE_NONE);
         successCodes.put("14093",TYPE_NONE);
         successCodes.put("14152",TYPE_NONE);
         successCodes.put("14182",TYPE_NONE);

         // Adds the 150 keys "10000" through "10149" to successCodes in one range instead of
         // listing each one; DateFormatter2.intToString turns each int into its key string.
         for (int i=10000; i<=10149; i++)
         {
            String j = DateFormatter2.intToString("-1",i);
            successCodes.put(j,TYPE_NONE);
         }

         // 10060 is already inside the 10000–10149 range filled above, so this put stores the same
         // TYPE_NONE value again and leaves the table unchanged.
         successCodes.put("10060",TYPE_NONE);
         successCodes.put("14125",TYPE_NONE);
         successCodes.put("14126",TYPE_NONE);
         successCodes.put("14127",TYPE_NONE);
         successCodes.put("14128",TYPE_NONE);
         successCodes.put("14129",TYPE_NONE);
         successCodes.put("14130",TYPE_NONE);
         successCodes.put("14131",TYPE_NONE);
         successCodes.put("14132",TYPE_NONE);
         successCodes.put("14133",TYPE_NONE);
         successCodes.put("14141",TYPE_NONE);
         successCodes.put("14148",TYPE_NONE);
         successCodes.put("14153",TYPE_NONE);
         successCodes.put("14154",TYPE_NONE);
         successCodes.put("14155",TYPE_NONE);
         successCodes.put("14156",TYPE_NONE);
         successCodes.put("14157",TYPE_NONE);
         successCodes.put("14158",TYPE_NONE);
         successCodes.put("14177",TYPE_NONE);
         successCodes.put("14178",TYPE_NONE);
         successCodes.put("14179",TYPE_NONE);
         successCodes.put("14183",TYPE_NONE);

         successCodes.put("12150",TYPE_NONE);
         successCodes.put("12151",TYPE_NONE);
         successCodes.put("12152",TYPE_NONE);
         successCodes.put("12153",TYPE_NONE);
         successCodes.put("12154",TYPE_NONE);
         successCodes.put("12155",TYPE_NONE);
         successCodes.put("12201",TYPE_NONE);
         // A few 12xxx codes go into deniedCodes rather than successCodes; 12202 is typed none,
         // while 12209, 12221 and 12229 are typed failed login and so end up in failedLoginCodes.
         deniedCodes.put("12202",TYPE_NONE);
         successCodes.put("12204",TYPE_NONE);
         successCodes.put("12206",TYPE_NONE);
         deniedCodes.put("12209",TYPE_FAILED_LOGIN);
         successCodes.put("12210",TYPE_NONE);
         successCodes.put("12211",TYPE_NONE);
         successCodes.put("12212",TYPE_NONE);
         successCodes.put("12213",TYPE_NONE);
         successCodes.put("12214",TYPE_NONE);
         deniedCodes.put("12221",TYPE_FAILED_LOGIN);
         successCodes.put("12227",TYPE_NONE);
         successCodes.put("12228",TYPE_NONE);
         deniedCodes.put("12229",TYPE_FAILED_LOGIN);
         successCodes.put("12230",TYPE_NONE);
         successCodes.put("12231",TYPE_NONE);
         successCodes.put("12232",TYPE_NONE);
         successCodes.put("12233",TYPE_NONE);
         successCodes.put("12234",TYPE_NONE);
         successCodes.put("14201",TYPE_NONE);
         successCodes.put("14202",TYPE_NONE);
         successCodes.put("14203",TYPE_NONE);
         successCodes.put("14204",TYPE_NONE);
         successCodes.put("14205",TYPE_NONE);
         successCodes.put("14206",TYPE_NONE);
         successCodes.put("14207",TYPE_NONE);
         successCodes.put("14208",TYPE_NONE);
         successCodes.put("14209",TYPE_NONE);
         successCodes.put("14210",TYPE_NONE);
         successCodes.put("14211",TYPE_NONE);
         successCodes.put("14212",TYPE_NONE);
         successCodes.put("12130",TYPE_NONE);
         successCodes.put("12131",TYPE_NONE);
         successCodes.put("12132",TYPE_NONE);
         successCodes.put("12133",TYPE_NONE);
         successCodes.put("12134",TYPE_NONE);
         successCodes.put("12135",TYPE_NONE);
         successCodes.put("12136",TYPE_NONE);
         successCodes.put("12137",TYPE_NONE);
         successCodes.put("12138",TYPE_NONE);
         successCodes.put("12110",TYPE_NONE);
         successCodes.put("12111",TYPE_NONE);
         successCodes.put("12001",TYPE_NONE);
         successCodes.put("12002",TYPE_NONE);
         successCodes.put("12003",TYPE_NONE);
         successCodes.put("12004",TYPE_NONE);
         successCodes.put("12005",TYPE_NONE);
         successCodes.put("12006",TYPE_NONE);
         successCodes.put("12007",TYPE_NONE);
         successCodes.put("12008",TYPE_NONE);
         successCodes.put("12009",TYPE_NONE);
         successCodes.put("12010",TYPE_NONE);
         successCodes.put("12011",TYPE_NONE);
         successCodes.put("12012",TYPE_NONE);
         successCodes.put("12013",TYPE_NONE);
         successCodes.put("12014",TYPE_NONE);
         successCodes.put("12015",TYPE_NONE);
         successCodes.put("12016",TYPE_NONE);
         successCodes.put("12017",TYPE_NONE);
         successCodes.put("12018",TYPE_NONE);
         successCodes.put("12019",TYPE_NONE);
         successCodes.put("12020",TYPE_NONE);
         successCodes.put("12021",TYPE_NONE);
         successCodes.put("12022",TYPE_NONE);
         successCodes.put("12023",TYPE_NONE);
         successCodes.put("12024",TYPE_NONE);
         successCodes.put("12025",TYPE_NONE);
         successCodes.put("12026",TYPE_NONE);
         successCodes.put("12027",TYPE_NONE);
         successCodes.put("12028",TYPE_NONE);
         successCodes.put("12029",TYPE_NONE);
         successCodes.put("12030",TYPE_NONE);
         successCodes.put("12031",TYPE_NONE);
         // The single-digit keys "1" to "7" are matched as whole strings, so a code of "01" would
         // not match "1".
         successCodes.put("1",TYPE_NONE);
         successCodes.put("2",TYPE_NONE);
         successCodes.put("3",TYPE_NONE);
         successCodes.put("4",TYPE_NONE);
         successCodes.put("5",TYPE_NONE);
         successCodes.put("6",TYPE_NONE);
         successCodes.put("7",TYPE_NONE);
         successCodes.put("14102",TYPE_NONE);
         successCodes.put("14103",TYPE_NONE);
         successCodes.put("14104",TYPE_NONE);
         successCodes.put("14107",TYPE_NONE);
         successCodes.put("14108",TYPE_NONE);
         successCodes.put("14047",TYPE_NONE);
         successCodes.put("14049",TYPE_NONE);
         successCodes.put("14038",TYPE_NONE);
         successCodes.put("14039",TYPE_NONE);
         successCodes.put("14043",TYPE_NONE);
         successCodes.put("14044",TYPE_NONE);
         successCodes.put("14046",TYPE_NONE);
         successCodes.put("14086",TYPE_NONE);
         successCodes.put("14119",TYPE_NONE);
         successCodes.put("14120",TYPE_NONE);
         successCodes.put("14121",TYPE_NONE);
         successCodes.put("14122",TYPE_NONE);
         successCodes.put("14123",TYPE_NONE);
         successCodes.put("14124",TYPE_NONE);
         successCodes.put("12260",TYPE_NONE);
         successCodes.put("14087",TYPE_NONE);
         successCodes.put("14088",TYPE_NONE);
         successCodes.put("14089",TYPE_NONE);
         successCodes.put("14090",TYPE_NONE);
         successCodes.put("14091",TYPE_NONE);
         successCodes.put("14092",TYPE_NONE);
         successCodes.put("14095",TYPE_NONE);
         successCodes.put("14096",TYPE_NONE);
         successCodes.put("14097",TYPE_NONE);
         successCodes.put("14098",TYPE_NONE);
         successCodes.put("14099",TYPE_NONE);
         successCodes.put("14100",TYPE_NONE);
         successCodes.put("14101",TYPE_NONE);
         successCodes.put("14105",TYPE_NONE);
         successCodes.put("14143",TYPE_NONE);
         successCodes.put("14145",TYPE_NONE);
         successCodes.put("14146",TYPE_NONE);
         successCodes.put("14159",TYPE_NONE);
         successCodes.put("14160",TYPE_NONE);
         successCodes.put("14161",TYPE_NONE);
         successCodes.put("14162",TYPE_NONE);
         successCodes.put("14163",TYPE_NONE);
         // 10054 counts as denied, not as successful.
         successCodes.remove("10054");
         // The range loop above had put 10054 into successCodes, so it is removed there first; it
         // then sits only in deniedCodes, and being typed legal it still reaches legalCodes in the
         // derivation pass.
         deniedCodes.put("10054",TYPE_LEGAL);

         String legalCodesList = "";
         int legalCodesCount = -1;

         // Collect failed login (1) and legal (99) codes from all three tables.
         failedLoginCodes = new ObjectHashMap();
         // Both derived maps start empty on every rebuild, so they hold exactly the codes found in
         // the three tables built above.
         legalCodes = new ObjectHashMap();
         // Keys and values are read from two separate enumerations and paired by position, which
         // relies on the map visiting keys and elements in the same order, as Hashtable does.
         Enumeration localKeys = successCodes.keys();
         Enumeration localValues = successCodes.elements();
         while(localKeys.hasMoreElements())
         {
            String key = (String)localKeys.nextElement();
            // Every value stored in the tables must be an Integer; any other value type would
            // throw ClassCastException here and stop the rebuild.
            int local_type = ((Integer)localValues.nextElement()).intValue();
            // Type 1 marks a failed-login code and type 99 a legal code; any other type, such as
            // the internal proxy codes, is skipped. For example "407" goes to failedLoginCodes,
            // "404" to legalCodes, and "14001" to neither.
            if(local_type == 1)
            {
               failedLoginCodes.put(key,TYPE_FAILED_LOGIN);
            }
            else if(local_type == 99)
            {
               legalCodes.put(key,TYPE_LEGAL);
            }
         }

         // The same classification runs over the denied table, so a denied code such as "403"
         // still counts as legal for isResultCodeValid.
         localKeys = deniedCodes.keys();
         localValues = deniedCodes.elements();
         while(localKeys.hasMoreElements())
         {
            String key = (String)localKeys.nextElement();
            int local_type = ((Integer)localValues.nextElement()).intValue();
            if(local_type == 1)
            {
               failedLoginCodes.put(key,TYPE_FAILED_LOGIN);
            }
            else if(local_type == 99)
            {
               legalCodes.put(key,TYPE_LEGAL);
            }
         }

         // A last pass over the failed table completes the derived maps; a key found in more than
         // one table would just be put into the same derived map again.
         localKeys = failedCodes.keys();
         localValues = failedCodes.elements();
         while(localKeys.hasMoreElements())
         {
            String key = (String)localKeys.nextElement();
            int local_type = ((Integer)localValues.nextElement()).intValue();
            if(local_type == 1)
            {
               failedLoginCodes.put(key,TYPE_FAILED_LOGIN);
            }
            else if(local_type == 99)
            {
               legalCodes.put(key,TYPE_LEGAL);
            }
         }

         legalCodesList = null;
         legalCodesCount = 0;

         // These summaries run only after a rebuild, because they sit inside the completeness
         // check.
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"SUCCESSFUL Result Codes"+successCodes.toString());
         }
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"DENIED Result Codes"+deniedCodes.toString());
         }
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"FAILED Result Codes"+failedCodes.toString());
         }
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"Legal Result Codes(99)"+legalCodes.toString());
         }
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"Failed LoginResult Codes(1)"+failedLoginCodes.toString());
         }
      }
      // Debug output runs on every call, complete or not, and prints whatever the table fields
      // hold at that moment.
      if(logging.getInstance().pdebugReady())
      {
         logging.getInstance().pdebug(LOG_SOURCE,methodName,"SUCCESSFUL Result Codes"+successCodes.toString());
      }
      if(logging.getInstance().pdebugReady())
      {
         logging.getInstance().pdebug(LOG_SOURCE,methodName,"DENIED Result Codes"+deniedCodes.toString());
      }
      if(logging.getInstance().pdebugReady())
      {
         logging.getInstance().pdebug(LOG_SOURCE,methodName,"FAILED Result Codes"+failedCodes.toString());
      }
      if(logging.getInstance().pdebugReady())
      {
         logging.getInstance().pdebug(LOG_SOURCE,methodName,"Legal Result Codes(99)"+legalCodes.toString());
      }
      if(logging.getInstance().pdebugReady())
      {
         logging.getInstance().pdebug(LOG_SOURCE,methodName,"Failed LoginResult Codes(1)"+failedLoginCodes.toString());
      }
   }

   /**
    * Sets the token layout for this log format the first time it is needed.
    *
    * @param LogfileData logfile - a LogfileData instance.
    * @return boolean - always true, every file is accepted.
    */
   @Override
   public boolean isLogfileAccepted(LogfileData logfile)
   {
      // This string is used only as the method label in log messages.
      String methodName = "setLogfileParseData";
      boolean acceptFile = true;
      // The current logfile is recorded on every call, even when the token layout is already set
      // and the rest is skipped.
      setCurrentLogfile(logfile);
      // The layout is set once per parseConfig; later files reuse it until something clears
      // tokensSet.
      if (parseConfig.tokensSet)
      {
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"The Logfile Parse Data has already been set for("+logfile.getFullName()+")");
         }
      }
      else
      {
         // onReset sets the comma delimiter before resetAll runs, and the field types and indexes
         // are then set on the reset configuration.
         onReset();
         parseConfig.resetAll();
         parseConfig.setLogsClassname(LOG_SOURCE);
         parseConfig.setLoginType(LogParseData.INDEX);
         parseConfig.setIpType(LogParseData.INDEX);
         parseConfig.setDateType(LogParseData.INDEX);
         parseConfig.setTimeType(LogParseData.INDEX);
         parseConfig.setProtocolType(LogParseData.INDEX);
         parseConfig.setUrlType(LogParseData.INDEX);
         parseConfig.setRcType(LogParseData.INDEX);
         parseConfig.setBytesType(LogParseData.INDEX);
         // Every field is read by token position: for example a record's result code comes from
         // token 22 and its URL from token 19 of the comma-split line.
         parseConfig.setLoginIndex(2);
         parseConfig.setIpIndex(1);
         parseConfig.setDateIndex(5);
         parseConfig.setTimeIndex(6);
         parseConfig.setProtocolIndex(16);
         parseConfig.setUrlIndex(19);
         parseConfig.setRcIndex(22);
         parseConfig.setBytesIndex(15);
         if(logging.getInstance().pmedReady())
         {
            logging.getInstance().pmed(LOG_SOURCE,methodName,"The Logfile Parse Data is now set for("+logfile.getFullName()+")");
         }
      }

      return acceptFile;
   }

   @Override
   public void onReset()
   {
      // Records are split on commas, which isHeaderRecordValid also looks for as the sign of this
      // format.
      parseConfig.setTokenDelimiter(",");
   }

   @Override
   public boolean isHeaderRecordValid(String inputRecord)
   {
      String methodName = "headerRecordVerify";
      // Only the header line picked out by getHeaderRecord is checked, not the whole input record.
      String firstInputLine = this.getHeaderRecord(inputRecord);
      boolean validHeaderRecord = false;
      try
      {
         // A header is valid only if it contains at least one comma and startsWithAscii accepts
         // it; a line with no comma fails even if it starts with plain text.
         if((firstInputLine.indexOf((int)',')>=0) & startsWithAscii(firstInputLine))
         {
            validHeaderRecord = true;
         }
      }
      catch(StringIndexOutOfBoundsException e_SIOOBEx)
      {
         // Any exception while checking, including a null header line, is logged together with the
         // line and gives false rather than being passed to the caller.
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:"+e_SIOOBEx.toString()); }
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:firstInputLine("+firstInputLine+")"); }
         validHeaderRecord = false;
      }
      catch(NullPointerException e_NPEx)
      {
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:"+e_NPEx.toString()); }
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:firstInputLine("+firstInputLine+")"); }
         validHeaderRecord = false;
      }
      catch(Exception e_Ex)
      {
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:"+e_Ex.toString()); }
         if(logging.getInstance().perrReady()) { logging.getInstance().perr(LOG_SOURCE,methodName,"ERROR:firstInputLine("+firstInputLine+")"); }
         validHeaderRecord = false;
      }

      return validHeaderRecord;
   }

   /*
    * Rejects records with a failed login result code, and records whose result
    * code is not legal when the login is the owner name or "-".
    *
    * @return boolean - true if you want to use this record, else return false to ignore this record.
    */
   @Override
   public boolean isResultCodeValid(String login, String resultCode)
   {
      // The record is kept unless one of the checks below rejects it.
      boolean validResultCode = true;
      // A null login or a null result code always rejects the record.
      if((resultCode != null) && (login != null))
      {
         // A failed-login code rejects the record before the legal check, whoever the login is;
         // for example "12209" is dropped even for an ordinary user.
         if(isFailedLoginResultCode(resultCode))
         {
            validResultCode = false;
         }
         else if(!isLegalResultCode(resultCode))
         {
            // A code that is neither failed-login nor legal is kept for ordinary users but dropped
            // when the login, lowercased, equals getOwnerName() or is exactly "-". For example a
            // "14001" record with login "-" returns false, while the same code with login "user1"
            // returns true. The owner match succeeds only if getOwnerName returns a lowercase
            // name.
            if(login.toLowerCase().equals(getOwnerName()))
            {
               validResultCode = false;
            }
            else if(login.equals("-"))
            {
               validResultCode = false;
            }
         }
      }
      else
      {
         validResultCode = false;
      }

      return validResultCode;
   }

   @Override
   public long getDateTimeLong(String logRecord)
   {
      long derivedUnixTimeSeconds = 0;
      // 2 and 3 select the date and the time field of the record.
      String logFileDate = getToken(logRecord,2);
      String logFileTime = getToken(logRecord,3);
      // The date and time tokens are rebuilt into the bracketed httpd form so that one date
      // parser, DateUtil.parseApacheLogDate, can turn them into Unix seconds.
      String apacheLoggingDateTime = formatHttpdDateTime(logFileDate, logFileTime);

      derivedUnixTimeSeconds = DateUtil.parseApacheLogDate(apacheLoggingDateTime);
      return derivedUnixTimeSeconds;
   }

   /**
     * Converts a log date and time into the httpd form "[dd/Mon/yyyy:HH:MM:SS".
     * Returns null if either value is missing or has no known delimiter.
     */
   @Override
   public String formatHttpdDateTime(String pd, String pt)
   {
      // This string is used only as the method label in the error log.
      String methodName = "convertDateTimeToHttpdDateTime";
      String d = "";
      String m = "";
      String y = "";
      int month;
      int H;
      String M = "";
      String S = "";
      String delim_d = "";
      String delim_t = "";
      String dt = null;
      StringBuffer sb;

      // Return null if we don't get any data to parse.
      if (pd == null) return null;
      // Both inputs are needed to build the result, so a null in either one gives null right away.
      if (pt == null) return null;

      // Figure out what delimiters we got.
      // To do that, we must search for known delimiters for the both the
      // date and time.  If they are there, we select the current one and
      // call it good.  If none are found, returning a "null" is all we can do.
      if      (pd.indexOf("/")>0) delim_d = "/"; // Use '/'
      else if (pd.indexOf("-")>0) delim_d = "-"; // Use '-'
      else if (pd.indexOf(".")>0) delim_d = "."; // Use '.'
      else return null;

      // A delimiter counts only if it appears after the first character, since indexOf must be
      // greater than 0; a string that starts with its only delimiter gives null. The date tries
      // '/', '-' and '.' in that order, and the time tries ':' then '.'.
      if      (pt.indexOf(":")>0) delim_t = ":"; // Use ':'
      else if (pt.indexOf(".")>0) delim_t = "."; // Use '.'
      else return null;

      // The log type sets the order of the date fields; tokens are numbered from 1 by
      // StringUtil.getTokenIndex. For example with type zero, a date whose tokens are 3, 7 and a
      // year gives month 3 and day "7".
      if (isLogTypeZero()) // MM/DD/YYYY
      {
         month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(pd,delim_d,1));
         d = StringUtil.getTokenIndex(pd,delim_d,2);
         y = StringUtil.getTokenIndex(pd,delim_d,3);
         // Year strings are passed through DateUtil.expandTwoDigitYear in every branch, so a
         // two-digit year is handled the same way whatever the field order.
         y = DateUtil.expandTwoDigitYear(y);
      }
      else if (isLogTypeOne()) // DD/MM/YYYY
      {
         d = StringUtil.getTokenIndex(pd,delim_d,1);
         month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(pd,delim_d,2));
         y = StringUtil.getTokenIndex(pd,delim_d,3);
         y = DateUtil.expandTwoDigitYear(y);
      }
      else if (isLogTypeTwo()) // YYYY/MM/DD
      {
         y = StringUtil.getTokenIndex(pd,delim_d,1);
         // In the year-first layout the year is expanded right after it is read, before the month
         // and day are parsed.
         y = DateUtil.expandTwoDigitYear(y);
         month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(pd,delim_d,2));
         d = StringUtil.getTokenIndex(pd,delim_d,3);
      }
      else // Use default: MM/DD/YYYY
      {
         // An unknown log type falls back to the month-day-year order, the same as type zero, but
         // its error message gets no region prefix.
         month = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(pd,delim_d,1));
         d = StringUtil.getTokenIndex(pd,delim_d,2);
         y = StringUtil.getTokenIndex(pd,delim_d,3);
         y = DateUtil.expandTwoDigitYear(y);
      }

      // Only the hour is parsed to an int; minutes and seconds stay as strings and are just
      // zero-padded below.
      H = DateFormatter2.parseInt(0,StringUtil.getTokenIndex(pt,delim_t,1));
      M = StringUtil.getTokenIndex(pt,delim_t,2);
      S = StringUtil.getTokenIndex(pt,delim_t,3);

      // Force to three char months.
      switch (month)
      {
         case 1:  m="Jan";break;
         case 2:  m="Feb";break;
         case 3:  m="Mar";break;
         case 4:  m="Apr";break;
         case 5:  m="May";break;
         case 6:  m="Jun";break;
         case 7:  m="Jul";break;
         case 8:  m="Aug";break;
         case 9:  m="Sep";break;
         case 10: m="Oct";break;
         case 11: m="Nov";break;
         case 12: m="Dec";break;
         default: m="ERROR";
      }

      // A day token longer than two characters also marks the date as ERROR. For example, a
      // day-first date parsed as type two takes the four-character year token as the day, so the
      // month becomes "ERROR" even if the month number is valid.
      if(d != null)
      {
         if(d.length() > 2)
         {
            m="ERROR";
         }
      }
      // Day, minute and second are padded with '0' to two characters, so a day token "7" becomes
      // "07".
      d = StringUtil.padAligned(d,"0",2,"__RIGHT");
      M = StringUtil.padAligned(M,"0",2,"__RIGHT");
      S = StringUtil.padAligned(S,"0",2,"__RIGHT");
      // The result has the form "[dd/Mon/yyyy:HH:MM:SS", with no closing bracket or zone. The hour
      // goes back to text through intToString and is padded the same way, so hour 9 becomes "09".
      dt = "[" + d + "/" + m + "/" + y + ":" + StringUtil.padAligned(DateFormatter2.intToString("ERROR",H),"0",2,"__RIGHT") + ":" + M + ":" + S;
      // When the month or day was rejected, the inputs, the delimiters found and the built string
      // are logged as one error line, prefixed by the date layout when the log type is one of the
      // three known ones.
      if(m.equals("ERROR"))
      {
         sb = new StringBuffer();
         if (isLogTypeZero()) // MM/DD/YYYY
         {
            sb.append("US:");
         }
         else if (isLogTypeOne()) // DD/MM/YYYY
         {
            sb.append("EURO:");
         }
         else if (isLogTypeTwo()) // YYYY/MM/DD
         {
            sb.append("INTERNATIONAL:");
         }
         sb.append("Given Date(");
         sb.append(pd);
         sb.append("),");
         sb.append("Given Time(");
         sb.append(pt);
         sb.append("),");
         sb.append("Delimiters(");
         sb.append(delim_d);
         sb.append(",");
         sb.append(delim_t);
         sb.append("),");
         sb.append("Return Value(");
         sb.append(dt);
         sb.append(")");
         if(logging.getInstance().perrReady())
         {
            logging.getInstance().perr(LOG_SOURCE,methodName,sb.toString());
         }
      }
      // The built string is returned even when it contains "ERROR"; only null inputs or a missing
      // delimiter give null.
      return dt;
   }
}
