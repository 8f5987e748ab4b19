/*
 * Rebuilds a LogfileData description of an archived war file. analyze first reads /info.txt as
 * key=value lines and builds the record from them when both firstImportedTime and lastImportedTime
 * are present. Failing that, it scans /high.xml lines starting with "<tf" for year, month, day and
 * hour attributes and builds a record from the earliest and latest hour, named after the file. The
 * result is kept in info and read through getInfo, which gives null when neither source produced
 * one. The parser, value source and flag are passed into the record unchanged.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

public final class WarFileAnalyzer
{
    private static final String logTag = "xmlWarAnalyzer";
    
    /**
     * Locates the archive, and also supplies the record name in the high.xml fallback.
     */
    private String warFilePath;
    /**
     * Cleared at the start of each analyze call, so it never holds a result from an earlier call.
     */
    private LogfileData info;
    /**
     * Turns the four hour attribute strings from high.xml into milliseconds.
     */
    private DateUtil timeParser;
    
    public WarFileAnalyzer(String p_filePath)
    {
        this.warFilePath = p_filePath;
        this.timeParser = new DateUtil();
    }
    
    public void analyze(LogfileParser p_parser, LogValueSource p_source, boolean p_listBornFlag)
    {
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(
                logTag,
                "analyze",
                "Need to recover war file ("+this.warFilePath+")");
        }
        
        try
        {
            this.info = null;
            warFileHandler war = new warFileHandler(this.warFilePath);
            // first check for an info.txt file
            if (war.fileExists("/info.txt"))
            {
                InputStream fis = war.openInputStream("/info.txt");
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String s = null;
                int loc = -1;
                // A later line with the same key overwrites an earlier one.
                HashMap propTable = new HashMap();
                while ((s = br.readLine()) != null)
                {
                    if (logging.getInstance().pmedReady())
                    {
                        logging.getInstance().pmed(
                            logTag,
                            "analyze",
                            "Analyzing War File LINE->("+s+")");
                    }
                    
                    loc = s.indexOf("=");
                    // Splits at the first '=', so a value may itself contain '='; "path=a=b" gives
                    // key "path" and value "a=b". Lines without '=' are ignored.
                    if (loc > -1) propTable.put(s.substring(0, loc), s.substring(loc+1));
                }
                br.close();
                // now validate required info
                if ((propTable.get("firstImportedTime") != null) && (propTable.get("lastImportedTime") != null))
                {
                    this.info = new LogfileData(
                                        (String)propTable.get("name"),
                                        (String)propTable.get("path"),
                                        (String)propTable.get("prefix"),
                                        DateFormatter2.parseInt(0, (String)propTable.get("id")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("bytes")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("ubytes")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("dataRecords")),
                                        DateFormatter2.parseInt(0, (String)propTable.get("statusIndex")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("listBornOnDate")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("firstRecordedTime")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("lastRecordedTime")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("firstImportedTime")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("lastImportedTime")),
                                        DateFormatter2.parseLong(0L, (String)propTable.get("dateImported")),
                                        p_parser,
                                        p_source,
                                        p_listBornFlag);
                }
            }
            // Also reached when info.txt exists but lacks either import time.
            if (this.info == null)
            {
                if (war.fileExists("/high.xml"))
                {
                    // read the file and locate the first/last time in the list
                    InputStream fis = war.openInputStream("/high.xml");
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader br = new BufferedReader(isr);
                    String s = null;
                    // These starting values let the first matching line set both bounds. If no
                    // line matches, the record is still built with firstTime Long.MAX_VALUE and an
                    // end of -1 + 3599999 = 3599998.
                    long firstTime = Long.MAX_VALUE;
                    long lastTime = -1;
                    int startLoc = -1;
                    int stopLoc = -1;
                    int startLoc2 = -1;
                    int stopLoc2 = -1;
                    long lineValue = -1;
                    while ((s = br.readLine()) != null)
                    {
                        if (s.startsWith("<tf"))
                        {
                            // locate the year, month, day and hour attributes
                            startLoc = s.indexOf("yy=\"");
                            startLoc2 = s.indexOf("mm=\"");
                            stopLoc = s.indexOf("dd=\"");
                            stopLoc2 = s.indexOf("hh=\"");
                            // The local names do not follow the order: startLoc holds yy,
                            // startLoc2 mm, stopLoc dd and stopLoc2 hh. All four must be present.
                            if ((startLoc > -1) && (startLoc2 > -1) && (stopLoc > -1) && (stopLoc2 > -1))
                            {
                                // Takes fixed widths after each four-character yy=", mm=", dd=" or
                                // hh=" opening: four characters for the year and two for each
                                // other part. A line too short for these offsets makes substring
                                // throw StringIndexOutOfBoundsException, which the IOException
                                // handler does not catch.
                                lineValue = this.timeParser.toMillisFromParts(
                                                                                s.substring(startLoc+4, startLoc+8),
                                                                                s.substring(startLoc2+4, startLoc2+6),
                                                                                s.substring(stopLoc+4, stopLoc+6),
                                                                                s.substring(stopLoc2+4, stopLoc2+6));
                                // now we need the min and max values
                                firstTime = Math.min(firstTime, lineValue);
                                // Min and max over every matching line, so the order of lines in
                                // the file does not matter.
                                lastTime = Math.max(lastTime, lineValue);
                            }
                        }
                    }
                    br.close();
                    // the last time is extended to the end of its hour
                    this.info = new LogfileData(
                                        this.warFilePath.substring(this.warFilePath.lastIndexOf(utilProductPaths.getFileSeparator())+1, this.warFilePath.length() - 4),
                                        "",
                                        "",
                                        0L,
                                        0L,
                                        0L,
                                        0L,
                                        3,
                                        1L,
                                        firstTime,
                                        lastTime + 3599999L,
                                        firstTime,
                                        lastTime + 3599999L,
                                        0L,
                                        p_parser,
                                        p_source,
                                        p_listBornFlag);
                }
            }
            // Logged only when neither source gave a record, including the case of an info.txt
            // that lacks the import times and no high.xml.
            if ((this.info == null) && logging.getInstance().perrReady())
            {
                logging.getInstance().perr(
                    logTag,
                    "analyze",
                    "This war File does not have an info.txt nor a high.xml, unable to reload");
            }
            war.close();
        }
        catch (IOException ex)
        {
            // info keeps whatever was assigned before the failure, so it is null when reading
            // failed.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(
                    logTag,
                    "analyze",
                    ex);
            }
        }
        
        if (logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(
                logTag,
                "analyze",
                "utilLogfileData ("+this.info+")");
        }
    }
    
    public LogfileData getInfo()
    {
        // Null until analyze has run and found a usable source.
        return this.info;
    }
}
