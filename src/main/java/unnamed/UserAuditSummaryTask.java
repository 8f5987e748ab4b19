package unnamed;

import java.util.Vector;

public class UserAuditSummaryTask extends UserAuditMasterTask {
    // class data
    private static String keyName = "statsXmlUserAuditSummary";

    /**
    * Class constructor.  The counters are reset to zero, then the report is prepared and calculated.
    */
    public UserAuditSummaryTask(ReportJob co, QueryRecord ds, ReportRequest rd) {
      super(co, ds, rd);
      goodCount = 0;
      badCount = 0;
      totalCount = 0;

      prepareReport();
      calculateReport();
    }


    /**
    * Counts a hit for the host name of the current record.  A new entry is added only while the number of
    * host entries is below the configured maximum.
    */
    @Override
    public void onFinish() {
        String methodName = "updateSpecialDataObject";
        Integer daysProcessed = new Integer(0);
        Vector entries = new Vector();
        Vector specialData = new Vector();

        // get category index
        categoryIndex = record.getCategoryIndex();

        // work out the protocol prefix of the domain name
        String protocol = "";
        String hostname = record.getDomainNameRaw();
        String hostnameNoWWW = record.getDomainNameRaw();
        if (record.getDomainName().startsWith("http://")) {
          protocol = "http://";
        } else if (record.getDomainName().startsWith("https://")) {
          protocol = "https://";
        } else if (record.getDomainName().startsWith("ssl://")) {
          protocol = "ssl://";
        } else if (record.getDomainName().startsWith("ftp://")) {
          protocol = "ftp://";
        } else {
          int protocol_index = record.getDomainName().indexOf("://");
          if (protocol_index > -1 && protocol_index < 6) {  // limit for sanity in case of corrupted input
            protocol = record.getDomainName().substring(0, (protocol_index+3));
          }
        }
        boolean isWWW = false;
        if (record.getDomainName().startsWith(protocol+"www.")) {
          // we take the string "www.foo.com" to be different from "foo.com"
          hostnameNoWWW = "www." + hostnameNoWWW;
          isWWW = true;
        }

        String hostname_withoutwww = protocol + hostname;
        String hostname_withwww = protocol + hostnameNoWWW;

        // if not starting with www, then make sure we create a www entry too
        if (!hostnameNoWWW.startsWith("www.")) {
          hostname_withwww = protocol + "www." + hostnameNoWWW;
        }

        // get a hit for the given hostname (prefer using hostnames withOUT the WWW)
        Vector entryWithoutWww = (Vector)hostHits.get(hostname_withoutwww);
        Vector entryWithWww = (Vector)hostHits.get(hostname_withwww);

        // try to get an existing entry
        if (entryWithoutWww == null && entryWithWww == null) {

          // we are un-able to get an entry, so add a new entry

          // if we have reached the maximum hostname amount, then turn off further hostnames
          if (hostHits.size() >= ProxyServer.config.getMaxHostnames()) {
            // do not allow any more entries
            workerData.hostnamesEnabled = false;
            totalCount++;
            skippedRecordCount++;
            skippedHostCount++;
            return;
          }

          Integer hits = new Integer(1);
          Vector data = new Vector();
          // Entry layout: element 0 is the category index, element 1 is the hit count, starting at
          // 1.
          data.addElement(new Integer(categoryIndex));
          data.addElement(hits);
          if (isWWW) {
            hostHits.put(hostname_withwww, data);
          } else {
            hostHits.put(hostname_withoutwww, data);
          }
          return;
        }

        // we grabbed an existing entry, now update the entry
        if (entryWithoutWww != null) entryWithWww = entryWithoutWww;              // prefer using "entryWithoutWww" (hostname without "www.") over using entryWithWww
        if (entryWithoutWww != null) hostname_withwww = hostname_withoutwww;  // prefer using "entryWithoutWww" (hostname without "www.") over using entryWithWww

        // increment the number of domain hits
        Integer hits = (Integer)entryWithWww.elementAt(1);
        // A null count is treated as zero, so the first update stores 1.
        if (hits == null) hits = new Integer(0);
        entryWithWww.setElementAt(new Integer(hits.intValue()+1), 1);

        // update the hit count in the category
        Vector vv = (Vector)hostHits.put(hostname_withwww, entryWithWww);
    }
}
