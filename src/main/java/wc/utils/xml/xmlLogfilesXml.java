package wc.utils.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.FileUtils;
import unnamed.FireboxXmlParser;
import unnamed.Job;
import unnamed.LogfileData;
import unnamed.ProxyType;
import unnamed.StringUtil;
import unnamed.WarFileAnalyzer;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
* This class defines an object that makes a logical grouping for a particular group of logfiles. Some examples would
* be "Firebox 1 Logs", "Application 4 Logs", "Access Logs",etc.
*/
public class xmlLogfilesXml extends xmlLogfiles
{
    private final static String CURRENT_CLASS_NAME = "xmlLogfilesXml";


    public xmlLogfilesXml()
    {
        super();
    }

    /**
     * The date format index is boxed to match the parent constructor.
     */
    public xmlLogfilesXml(cfsCfgMaster cfg,String typeOfProxy,String logPath,String prefix,int dateFormatIndex)
    {
        super(cfg,typeOfProxy,logPath,prefix,Integer.valueOf(dateFormatIndex));

        if (logging.getInstance().pdebugReady() == true)
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,"constructor","Setting up XML logfile object for path ("+path+")");
        }
    }

    /**
    * Selects the logfile parser that matches the configured proxy type.
    */
    @Override
    public void setLogfileParser()
    {
        // With a null type no parser is assigned and lf keeps its previous value.
        if (typeOfProxy == null)
        {
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"setLogfileParser","ERROR:typeOfProxy is UNKNOWN!");
            }
        }
        else if (ProxyType.isFireboxProxy(typeOfProxy) == true)
        {
            lf = new FireboxXmlParser(cfg);
        }
        else
        {
            // An unrecognized type is rewritten to this marker text, which is also what toXml
            // writes out afterwards.
            typeOfProxy = "UNKNOWN Proxy("+typeOfProxy+")";
            if (logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"setLogfileParser","ERROR:"+typeOfProxy);
            }
        }
        if (logging.getInstance().pdebugReady() == true)
        {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME,"setLogfileParser","AFTER TOKENS, TYPE OF PROXY IS ("+typeOfProxy+")");
        }
    }
    /**
    *   Updates the logfile information for this grouping of logfiles. This method subprocesses for each of the
    * logfiles and updates the respective status and also removes a logfile from the internal collection if it is
    * not found on the filesystem anymore.
    */
    @Override
    public void updateLogfilesInformation(Job runningJob)
    {
        // Nothing is updated unless an XML file is set; any failure during the update is logged
        // and swallowed, so callers get no error.
        if (XML_FILE != null)
        {
            try
            {
                //Recheck start and stop times
                firstStartTime = Long.MAX_VALUE;
                lastStopTime = 0;

                if (logging.getInstance().pminReady() == true)
                {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME,"updateLogfilesInformation","Path (" + path + ") and prefix(" + prefix + ")");
                }

                String tempFileName;
                Vector files = FileUtils.listFiles2(path);
                StringBuffer fullSourceName = new StringBuffer();
                fullSourceName.append(path);
                if (StringUtil.endsWithSlash(path)==false)
                {
                    fullSourceName.append(utilProductPaths.getFileSeparator());
                }
                LogfileData existingRecord;
                Object temp;
                StringBuffer fullPath;

                if (logging.getInstance().pmedReady() == true)
                {
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation","File List Length -> "+files.size());
                }

                for (int q=0;q<files.size();q++)
                {
                    temp = files.elementAt(q);
                    tempFileName = (String)temp;
                    fullPath = new StringBuffer();
                    fullPath.append(fullSourceName);
                    fullPath.append(tempFileName);

                    StringBuffer status = new StringBuffer();

                    if (isValidPrefix(tempFileName) == true)
                    {
                        // The map is shared with other threads, so every get, put and iteration on
                        // it is done while holding the lock.
                        lock.acquireUninterruptibly();
                        existingRecord = logfiles.get(fullPath.toString());
                        lock.release();
                        if (existingRecord == null)
                        {
                            //If we can not find by the regular name we need to try to find it by the backed up name.
                            LogfileData tempRecord =  new LogfileData(fullPath.toString(),prefix,lf,null,true);
                            lock.acquireUninterruptibly();
                            existingRecord = logfiles.get( tempRecord.getBackupName());
                            lock.release();
                        }

                        if (existingRecord != null)
                        {
                            long currentFileSize = FileUtils.getFileSize(fullPath.toString());
                            // A size change takes precedence over the tampered and invalid flags,
                            // so a file that grows is always marked updated.
                            if (existingRecord.getBytes() != currentFileSize)
                            {
                                status.append("filesize!=recorded(" ).append(  existingRecord.getBytes()).append( ")" );
                                status.append(",current(").append(currentFileSize).append(")");
                                existingRecord.setStatusUpdated();
                            }
                            else if (existingRecord.isTampered())
                            {
                                status.append("no change recorded size, file already tampered");
                                existingRecord.setStatusTampered();
                            }
                            else if (existingRecord.isInvalid())
                            {
                                status.append("no change recorded size, file already bad");
                                existingRecord.setStatusInvalid();
                            }
                            else if ((existingRecord.getFirstRecordedTime()==0) & (existingRecord.getLastRecordedTime()==0))
                            {
                                status.append("timeframes not looked up-status ").append("new");
                                existingRecord.setStatusNew();
                            }
                            else
                            {
                                status.append("no change to file");
                                existingRecord.setStatusOld();
                            }
                        }
                        //We can not find the file at all.
                        else
                        {
                            existingRecord = new LogfileData(fullPath.toString(),prefix,lf, null,true);
                            existingRecord.setConfiguration(uid);

                            existingRecord.setStatusNew();
                            lock.acquireUninterruptibly();
                            logfiles.put(fullPath.toString(),existingRecord);
                            lock.release();
                            status.append("file is new and valid since last check");
                        }
                    }
                    else
                    {
                        status.append("file invalid prefix(").append(prefix).append(")");
                    }
                    if (logging.getInstance().pmedReady() == true)
                    {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation","File("+fullPath+")"+status.toString());
                    }
                } // end for files.size

                ArrayList warFileNames = new ArrayList();

                if ((XML_FILE != null) && (XML_FILE.equals("") == false))
                {
                    File warFiles = new File(XML_FILE);
                    warFiles = warFiles.getParentFile();
                    // listFiles returns null when the parent is not a readable directory, in which
                    // case no WAR file names are collected and every record with import times is
                    // cleared below.
                    File f[] = warFiles.listFiles();

                    if (f != null)
                    {
                        ArrayList logFilesToUpdate = new ArrayList();
                        //Let's compare each file in the directory to the files in the overall collection!
                        for (int q=0;q<f.length;q++)
                        {
                            //We will have tons of compressed files at this point as well.
                            //So we will have to filter out the embedded compressed files.
                            if ((f[q].getName().toLowerCase().endsWith(".war")==true) &&
                                (f[q].getName().startsWith("~")==false))
                            {
                                //Add them to our collection of files that should be in memory after processing
                                warFileNames.add(f[q].getName());

                                StringBuffer tempName = new StringBuffer();
                                tempName.append(path);
                                if (StringUtil.endsWithSlash(path)==false)
                                {
                                    tempName.append(utilProductPaths.getFileSeparator());
                                }
                                // The ".war" suffix is four characters long, so for "abc.war" the
                                // key becomes path + separator + "abc".
                                tempName.append(f[q].getName().substring(0,f[q].getName().length()-4)); //cut the .war

                                //We want to look for all WAR files that NOT ONLY *EXIST*. We want to all look for
                                //the ones that are not valid. One, we want to keep track of all of them, and two,
                                //we want to add them on the fly.
                                LogfileData warFileObject = null;

                                //We need to synchronize this with all other threads!
                                lock.acquireUninterruptibly();
                                warFileObject = logfiles.get(tempName.toString());
                                lock.release();

                                //If Not on the map, or if on the map (for whatever reason), but if it does NOT have a
                                //firstImportedTime attached with a valid value
                                if ((warFileObject == null) ||
                                        ((warFileObject != null) && (warFileObject.getFirstImportedTime() == 0)))
                                {
                                    if (logging.getInstance().pminReady() == true)
                                    {
                                        logging.getInstance().pmin(CURRENT_CLASS_NAME,"updateLogfilesInformation","Unexpected WAR file (" + f[q].getAbsolutePath() + ")");
                                    }

                                    WarFileAnalyzer warFileAnalyzer = new WarFileAnalyzer(f[q].getAbsolutePath());
                                    warFileAnalyzer.analyze(lf,dbEngine,xmlEngine);
                                    LogfileData logfileObject = warFileAnalyzer.getInfo();

                                    if (logfileObject != null)
                                    {
                                        logfileObject.setPath(path);
                                        logfileObject.setConfiguration(uid);

                                        //Change the logfile prefix
                                        if (logfileObject.getPrefix().equals("")==true)
                                        {
                                            logfileObject.setPrefix(prefix);
                                        }

                                        //If the record was already on the map, it has data that we need to copy
                                        if (warFileObject != null)
                                        {
                                            logfileObject.setId(warFileObject.getId());
                                            logfileObject.setBytes(warFileObject.getBytes());
                                            logfileObject.setUncompressedBytes(warFileObject.getUncompressedBytes());
                                            logfileObject.setDataRecords(warFileObject.getDataRecords());
                                            logfileObject.setListBornOnDate(warFileObject.getListBornOnDate());
                                            logfileObject.setStatusIndex(warFileObject.getStatusIndex());
                                        }

                                        //Add to the global list
                                        lock.acquireUninterruptibly();
                                        //puts again the warFileObject into the collection, but now containing
                                        //extra information obtained from the war file analysis process
                                        logfiles.put(logfileObject.getFullName(),logfileObject);
                                        lock.release();
                                    }
                                }
                            // end if .war
                            }
                        //end for f.length
                        }
                    }
                }

                lock.acquireUninterruptibly();
                Collection vals = logfiles.values();
                Iterator itx = vals.iterator();
                LogfileData quickWarRef;

                //Go through the list and the ones that are not in the list of valid war file names, their
                //import data must be cleaned.
                while (itx.hasNext() == true)
                {
                    quickWarRef = (LogfileData)itx.next();
                    // A record with import times whose WAR file is no longer in the XML file's
                    // directory has its import times cleared here, before the removal pass, so
                    // hasImportData reflects only WAR files that still exist.
                    if ((quickWarRef.getFirstImportedTime()>0) &&
                        (warFileNames.contains(quickWarRef.getWarFileName())==false))
                    {
                        quickWarRef.clearImportTimes();
                    }
                }
                lock.release();

                //Collect removed files.
                List filesToRemove = new ArrayList();

                //This must be synchronized with other threads.
                int index = 0;
                lock.acquireUninterruptibly();
                Iterator itz = logfiles.values().iterator();
                //Let's compare each file in the directory to the files in the overall collection!
                while(itz.hasNext() == true)
                {
                    existingRecord = (LogfileData)itz.next();
                    boolean skip = false;
                    if (logging.getInstance().pmedReady() == true)
                    {
                        logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation","Exists?(" + existingRecord.getFullName()+")");
                    }
                    //Every object is verified against the physical file list.
                    if (files.contains(existingRecord.getName3()) == false)
                    {
                        //If the file is not found, we need to do another quick check
                        //to see if the file has been already backed up.
                        if (logging.getInstance().pmedReady() == true)
                        {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation",existingRecord.getFullName()+" Does NOT exist anymore!");
                        }

                        // A missing file that is backed up keeps its record and still counts
                        // toward the time bounds; only records that are neither backed up nor
                        // imported are dropped.
                        if (existingRecord.isBackedUp() == false)
                        {
                            if (existingRecord.hasImportData() == true)
                            {
                                if (logging.getInstance().pmedReady() ==true)
                                {
                                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation","File(" + existingRecord.getFullName() + ")Removed");
                                }
                                existingRecord.setStatusRemoved();
                                skip = false;
                            }
                            else
                            {
                                //The file does not exist anymore and it has not been imported....yet
                                filesToRemove.add(existingRecord);
                                skip = true;
                            }
                        }
                    } // end  if exist
                    if (skip == false)
                    {
                        // A first recorded time of 0 means the timeframe was never looked up, so
                        // it is excluded from the minimum; the maximum needs no such check because
                        // 0 never exceeds the running value.
                        if ( (existingRecord.getFirstRecordedTime() != 0) && (existingRecord.getFirstRecordedTime()<firstStartTime) )
                        {
                            firstStartTime = existingRecord.getFirstRecordedTime();
                        }
                        if (existingRecord.getLastRecordedTime()>lastStopTime)
                        {
                            lastStopTime = existingRecord.getLastRecordedTime();
                        }
                    }
                } // end while logfiles
                lock.release();

                itz = filesToRemove.iterator();
                while (itz.hasNext() == true)
                {
                    existingRecord = (LogfileData)itz.next();
                    //Check for the removal of the object in the collection
                    if ( removeLogfile(existingRecord) == true )
                    {
                        if (logging.getInstance().pmedReady() == true)
                        {
                            logging.getInstance().pmed(CURRENT_CLASS_NAME,"updateLogfilesInformation","File(" + existingRecord.getFullName() + ")removed from object");
                        }
                    }
                    else
                    {
                        if (logging.getInstance().perrReady() ==true)
                        {
                            logging.getInstance().perr(CURRENT_CLASS_NAME,"updateLogfilesInformation","ERROR: FAILED TO REMOVE -> File (" + existingRecord.getFullName() + ").");
                        }
                    }
                }
                //Update configured information
                putConfiguredData();

            }
            catch (Throwable e)
            {
                if (logging.getInstance().perrReady() ==true)
                {
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"updateLogfilesInformation",e.toString());
                }
                if (logging.getInstance().perrReady() ==true)
                {
                    logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,"updateLogfilesInformation",e);
                }
            }
        }//end IF XML FILE != null
    }//end updateLogfilesInformation

    @Override
    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        xml.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
        xml.append("\t\t<set typeOfProxy=\"").append(StringUtil.escapeAmpersand(typeOfProxy)).append("\" />\n");
        xml.append("\t\t<set path=\"").append(StringUtil.escapeAmpersand(path)).append("\" />\n");
        xml.append("\t\t<set prefix=\"").append(StringUtil.escapeAmpersand(prefix)).append("\" />\n");
        xml.append("\t\t<set alias=\"").append(StringUtil.escapeAmpersand(alias)).append("\" />\n");
        xml.append("\t\t<set uid=\"").append(StringUtil.escapeAmpersand(uid)).append("\" />\n");
        // Unlike the other values, the domain name is written without ampersand escaping.
        xml.append("\t\t<set windowsDomainName=\"").append(windowsDomainName).append("\" />\n");
        xml.append("\t\t<set logfileDateFormatIndex=\"").append(logfileDateFormatIndex).append("\" />\n");
        xml.append("\t</new>\n");
        return(xml.toString());
    }

    @Override
    public boolean isXml()
    {
        return(true);
    }

    @Override
    public boolean xmlEngineGet()
    {
        return(true);
    }

    @Override
    public boolean isAnyCompressed()
    {
        return(true);
    }

}
