package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wc.utils.logging.logging;

/**
 * Reads and writes flat key=value config files. The static helpers read the file on every call;
 * the instance keeps a map filled by loadPropertiesFile.
 */
public class ConfigParameters
{
   private final static String logName="utilParameter";

   private final static String     KEY_SEPARATOR="=";

   private static FileUtils fileIo=new FileUtils();
   private HashMap<String, String> properties;


public static String getParameter(String filePath,String key)
{
   return(findParameter(KEY_SEPARATOR,filePath,key));
}

//This class helps to "untie" the configuration files #,key=value
//Key cannot contain a separator token within
// #this is a comment line, no parameter as such
//    key1=myValue1        a comment
//    key2= some really long time method name
public static String findParameter(String KEY_SEPARATOR,String filePath,String key)
{
String        methodName="get";
ConfigFile    configFile=null;
String        parameterValue="";
String        data="";

   configFile=new ConfigFile(filePath);

   if (fileIo.openBufferedReader(configFile))
   {
      String      token="";
      data=fileIo.readLine2(configFile);
      // Non-short-circuit &; both sides are safe here because data is checked to be non-null at
      // the loop head before use inside.
      while( (data!=null) & parameterValue.equals("") )
      {
         // Lines starting with "#" and blank lines are skipped; a line indented before "#" is
         // still parsed.
         if (!(data.startsWith("#") | data.equals(""))) //if not a comment
         {
           parameterValue=parseValue(KEY_SEPARATOR,data,key);
           if ((parameterValue!=null) && !parameterValue.equals(""))
              break;                            //get out of loop
         }                                  //end if not comment...

         data=fileIo.readLine2(configFile); //read next line
      }                                     //end while
   }
   else
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not open configuration file("+
                                                                        configFile.getFilePath()+")");
      return(parameterValue);
   }

   if (!fileIo.closeBufferedReader(configFile))
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not close configuration file("+
                                                                        configFile.getFilePath()+")");
   return(parameterValue);
}

/**
 * Key and value are compared after trimming. Returns "" when the key does not match or has no
 * value, never null.
 */
public static String parseValue(String KEY_SEPARATOR,String data,String keyword)
{
String        returnValue="";
String        token="";

   //the key is the first token, the value the second
   token=StringUtil.getTokenIndex(data,KEY_SEPARATOR,1);

   if (token!=null)
      if (token.trim().equals(keyword))          //trim off possible whitespaces
      {
         token=StringUtil.getTokenIndex(data,KEY_SEPARATOR,2);
         if (token!=null) returnValue=token.trim();
         else returnValue="";
      }

   return(returnValue);
}



public static Vector getParameterVector(String filePath,Vector keys)
{
   return(findParameterVector(KEY_SEPARATOR,filePath,keys));
}

   //Note: the keys are checked for here, so the caller should not worry
public static Vector findParameterVector(String KEY_SEPARATOR,String filePath,Vector keys)
{
String        methodName="get";
ConfigFile    configFile=null;
Vector        vParameterValue=null;
String        data="";

   try
   {
      configFile=new ConfigFile(filePath);

      if (!fileIo.openBufferedReader(configFile))
      {
         if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,
                "ERROR:Could not open configuration file("+configFile.getFilePath()+")");
      }
      else
      {
         vParameterValue=new Vector();

         //initialize the vector for the number of key parameters
         //
         int index=0;
         // The "EMPTY" placeholder lets callers tell an unset key apart without null checks.
         for (index=0;index<keys.size();index++)
             vParameterValue.addElement("EMPTY");

         Object[] obj=new Object[2];
         String token="";
         data=fileIo.readLine2(configFile);
         while( (data!=null) )
         {
           if (!(data.startsWith("#") | data.equals(""))) //if not a comment
           {
              obj=findVectorIndex(KEY_SEPARATOR,data,keys);

              //returns string,index
              if ( (String)obj[0] != null )
                  vParameterValue.setElementAt( (String)obj[0], ((Integer)obj[1]).intValue() );
          }                                  //end if not comment...

          data=fileIo.readLine2(configFile); //read next line
       }                                     //end while

       if (!fileIo.closeBufferedReader(configFile))
           if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not close configuration file("+configFile.getFilePath()+")");
     }
   }
   catch (Exception e)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:"+e.toString());
   }

   return(vParameterValue);
}


//This method returns the token, and its index offset relative to the key list
//If no match, the index is -1
//Return Object array contains
//(0) string value (possibly null)
//(1) index of the offset relative to list of keys
public static Object[] findVectorIndex(String KEY_SEPARATOR,String data,Vector keys)
{
String        token="";
Object[]      obj=new Object[2];
int           returnIndex=-1;

   obj[0]=null;
   obj[1]=new Integer(-1);

   //check if key is in the vector key list
   token=StringUtil.getTokenIndex(data,KEY_SEPARATOR,1);

   if (token!=null)
   {
   	  returnIndex=keys.indexOf(token.trim());
   	  if (returnIndex >= 0)
   	  {
   		 token=StringUtil.getTokenIndex(data,KEY_SEPARATOR,2);
   		 if (token==null)
   		 {
   		    obj[0]=null;
   		    obj[1]=new Integer(-1);
   		 }
   		 else
   		     if (token.equals(""))
   			{
   			   obj[0]=null;
   		       obj[1]=new Integer(-1);
   			}
   		    else {
   			      obj[0]=token;
   			      obj[1]=new Integer(returnIndex);
   			     }
   	  }
   }

   return(obj);
}


/**
 * Creates the file with key=value if it does not exist. Otherwise copies it to filePath+".ORG",
 * then rewrites filePath from that copy with the key changed, keeping comments, or appended at the
 * end.
 */
public static boolean setParameter(String filePath,String key,String newValue)
{
String        methodName="set";
ConfigFile    configFile;
ConfigFile    configFileTmp;
String        orgFilePath=filePath+".ORG";
String        data="";
String        token="";
boolean       foundit=false;
boolean       stat=true;

   configFile=new ConfigFile(filePath);
   if (!FileUtils.fileExists(filePath))
   {
       if (!fileIo.putFile(filePath,key+"="+newValue,true))
       {
    	   stat=false;
           if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,
                                            "ERROR:Could not create configuration file("+filePath+") to temp file.");
       }
   }
   else
   {
      // The .ORG copy is the source of the rewrite, so it must exist before the original is
      // reopened for writing.
      if (!FileUtils.copyFile(filePath,orgFilePath))
      {
         if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,
                                                                           "ERROR:Could not copy configuration file("+filePath+") to temp file.");
         stat=false;
      }
      else
      {
         configFileTmp=new ConfigFile(orgFilePath);
         configFile=new ConfigFile(filePath);

         fileIo.openBufferedReader(configFileTmp);
         fileIo.openStreamWriter(configFile,true);

         //test for failed opens
         //
         if (configFileTmp.isBufferedReaderNull())
         {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not open temp configuration file("+orgFilePath+")");
            stat=false;
         }
         if (configFile.isWriterNull())
         {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not open configuration file("+filePath+")");
            stat=false;
         }

         if (stat)
             {
                data=fileIo.readLine2(configFileTmp);
                while( (data != null) )
                {
                   if (data.startsWith("#"))  //copy the comment line to the output file, and don't parse
                       {
                          fileIo.writeLine(data,configFile);
                       }
                   else
                   {
                      //parse for key
                      token=StringUtil.getTokenIndex(data,KEY_SEPARATOR,1);
                      // The key is compared untrimmed, so "key =value" does not match "key". A
                      // line with a null token is dropped from the output.
                      if (token!=null)
                         if (!token.equals(key)) fileIo.writeLine(data,configFile);      // copy this line
                       else
                       {
                          fileIo.writeLine(key+KEY_SEPARATOR+newValue,configFile);   //replace this line
                          foundit=true;
                       }
                   }

                   data=fileIo.readLine2(configFileTmp);                            //read next data line
                }

                if (!foundit) fileIo.writeLine(key+KEY_SEPARATOR+newValue,configFile);   //add this line to end of file

                if (!fileIo.closeBufferedReader(configFileTmp))
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not close configuration file("+orgFilePath+")");

                if (!fileIo.closeStreamWriter(configFile))
                    if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not close configuration file("+filePath+")");

             }                              //end if stat
       }                                    //end else
   }                                        //end else

   return(stat);
}

public boolean loadProperties(String filename)
{
   return(loadPropertiesFile(filename,KEY_SEPARATOR));
}

/**
 * Only the first separator splits, so "a=b=c" stores a -> "b=c". A later duplicate key overwrites
 * the earlier one. Lines without a separator are ignored.
 */
public boolean loadPropertiesFile(String filename,String KEY_SEPARATOR)
{
String            methodName="loadProperties";
boolean           stat=false;
ConfigFile        file;
String            data="";
int               offset=-1;
String            key=null;
String            value=null;

   try {



   //create storage array
   //
   properties=new HashMap<String, String>();

   file=new ConfigFile(filename);
   fileIo.openBufferedReader(file);

   if (file.isBufferedReaderNull())
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,"ERROR:Could not open filename("+filename+")");
   }
   else
   {
      data="";
      data=fileIo.readLine2(file);
      while (data!=null)
      {
         if (!(data.startsWith("#")) ) //if valid line, not comment
         {
         	//split the line into key=value
         	offset=data.indexOf(KEY_SEPARATOR);
         	if (offset>-1)
         	{
         	   key=data.substring(0, offset);
         	   value=data.substring(offset+1,data.length());
         	   if ( (key!=null) && (value!=null) )
         	   {
         	      //note: values should be trimmed
         	      properties.put(key.trim(),value.trim());
         	   }
            }
         }                        //end if

         data=fileIo.readLine2(file);//read next line
      }//end while
   }                           //end if file null

   fileIo.closeBufferedReader(file);

   // Returns true only when at least one entry was read, so an empty but readable file reports
   // false.
   if (properties.size()>0) stat=true;

   }
   catch (Exception ex)
   {
      if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logName,methodName,ex);
   }

   return(stat);
}

/**
 * Requires loadPropertiesFile to have run first; otherwise properties is null and this throws.
 */
public String getProperty(String key,String defaultValue)
{
String            methodName="getProperty";
String            value=defaultValue;

   if (!properties.containsKey(key))
   {
   	   if (logging.getInstance().perrReady()) logging.getInstance().perr(logName,methodName,
   	         								"ERROR:keyword("+key+") not found. using default("+value+")");
   }
   else
   {
   	   value=properties.get(key);
   }

   return(value);
}

/**
 * Lists each entry as key(value), one per line, in HashMap order, which is not the file order.
 */
public String describeProperties()
{
StringBuffer         strbuf=new StringBuffer();

   try
   {
   Set set=properties.entrySet();
   Iterator           iter=set.iterator();
   Map.Entry          entry;

      while (iter.hasNext()) {
        entry=(Map.Entry)iter.next();
        strbuf.append( ((String)entry.getKey())+ "("+((String)entry.getValue())+")"+"\n");
      }
   }
   catch (Exception ex)
   {
   }

   return(strbuf.toString());
}

//logs a missing keyword only when medium logging is enabled
public String getPropertyQuiet(String key,String defaultValue)
{
String            methodName="getPropertyQuiet";
String            value=defaultValue;

   if (!properties.containsKey(key))
   {
   	   if ( (logging.getInstance().pmedReady()) && (logging.getInstance().perrReady()) )
   	      logging.getInstance().perr(logName,methodName,"ERROR:keyword("+key+") not found. using default("+value+")");
   }
   else
   {
      value=properties.get(key);
   }

   return(value);
}


/**
 * The entries read by loadPropertiesFile, by key (empty before a load).
 */
public Map<String, String> getProperties()
{
   return(properties==null ? new HashMap<String, String>() : properties);
}
}
