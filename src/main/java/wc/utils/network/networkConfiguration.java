/*
 * Holds four KEY=value network settings, reads them from and writes them back to a plain text
 * file, and renders them as XML set elements. parseFile builds a fresh instance with defaults and
 * overrides whichever known keys the file contains; writeFile and toXml emit only the fields that
 * are not null. In bridge mode the iptables script generator reads the gateway from this object.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import unnamed.NetworkConfigurationException;

/**
 * This is the Network Configuration File
 */
public final class networkConfiguration
{
   /** Fields */
   private static final String CURRENT_CLASS_NAME = "networkConfiguration";

   /**
    * Keys are matched exactly and case-sensitively, with no trimming of spaces.
    */
   private static final String NETWORKING_KEY       = "NETWORKING";
   private static final String HOSTNAME_KEY         = "HOSTNAME";
   private static final String GATEWAY_KEY          = "GATEWAY";
   private static final String GATEWAYDEV_KEY       = "GATEWAYDEV";

   /** respective field contents */
   private String networking;
   private String hostname;
   private String gateway;
   private String gatewaydev;

   /** Constructor */
   public networkConfiguration()
   {
      // The gateway fields start null, so neither output includes them until set or parsed.
      networking = "yes"; /** reasonable defaults */
      hostname = "Appliance";
      gateway = null;
      gatewaydev = null;
   }

   /**
    * Parse the File for information
    * @param filename path of the KEY=value file to read
    * @throws NetworkConfigurationException
    */
   public static networkConfiguration parseFile (String filename)
      throws NetworkConfigurationException
   {
      // Starts from the constructor defaults, so an empty file or one with no known keys returns
      // networking=yes and hostname Appliance.
      networkConfiguration returnValue = new networkConfiguration();

      try
      {
         File file = new File(filename);
         // The reader decodes with the platform default charset.
         FileInputStream inputStream = new FileInputStream(file);
         InputStreamReader streamReader = new InputStreamReader(inputStream);
         BufferedReader bufferedReader = new BufferedReader(streamReader);
         String keyValuePair = null;
         while ((keyValuePair = bufferedReader.readLine()) != null)
         {
            // Lines starting with # are comments; a line without = is ignored too.
            if (!keyValuePair.startsWith("#"))
            {
               int equalsPos = keyValuePair.indexOf("=");
               if (equalsPos > -1)
               {
                  String key = keyValuePair.substring(0, equalsPos);
                  String value = keyValuePair.substring(equalsPos+1);
                  // Unknown keys are ignored, and a repeated key overwrites the earlier value, so
                  // the last one wins.
                  if (key.equals(NETWORKING_KEY))
                  {
                     returnValue.networking = value;
                  }
                  else if (key.equals(HOSTNAME_KEY))
                  {
                     returnValue.hostname = value;
                  }
                  else if (key.equals(GATEWAY_KEY))
                  {
                     returnValue.gateway = value;
                  }
                  else if (key.equals(GATEWAYDEV_KEY))
                  {
                     returnValue.gatewaydev = value;
                  }
               }
            }
         }
         /** close the file */
         bufferedReader.close();
      }
      catch (java.io.IOException ioEX)
      {
         throw new NetworkConfigurationException(ioEX.getMessage());
      }
      return returnValue;
   }

   /**
    * Write File
    * @param filename path of the file to write
    * @throws NetworkConfigurationException
    */
   public void writeFile (String filename)
      throws NetworkConfigurationException
   {
      try
      {
         File file = new File(filename);
         // The file is created or truncated, so keys whose field is null disappear from it.
         FileOutputStream fileOutputStream = new FileOutputStream(file);
         PrintWriter fileWriter = new PrintWriter(fileOutputStream, true);

         if (networking != null)
         {
            fileWriter.println(NETWORKING_KEY + "=" + networking);
         }
         if (hostname != null)
         {
            fileWriter.println(HOSTNAME_KEY + "=" + hostname);
         }
         if (gateway != null)
         {
            fileWriter.println(GATEWAY_KEY + "=" + gateway);
         }
         if (gatewaydev != null)
         {
            fileWriter.println(GATEWAYDEV_KEY + "=" + gatewaydev);
         }
         /**
          * Close the file
          */
         fileWriter.close();
         // close flushes the writer, so checking after close also catches errors raised while
         // flushing or closing.
         if (fileWriter.checkError())
         {
            throw new NetworkConfigurationException("Error writing " + filename);
         }
      }
      catch(java.io.IOException ioEX)
      {
         throw new NetworkConfigurationException(ioEX.getMessage());
      }
   }

   /**
    * To XML
    * @return the non-null settings as XML set elements
    */
   public String toXml ()
   {
      // Shares writeFile's null rule: a null field produces no element, and with every field null
      // the result is empty.
      StringBuffer returnValue = new StringBuffer();
      if (networking != null)
      {
         returnValue.append("\t\t").append("<set networking=\"").append(networking).append("\"/>").append("\n");
      }
      if (hostname != null)
      {
         returnValue.append("\t\t").append("<set hostname=\"").append(hostname).append("\"/>").append("\n");
      }
      if (gateway != null)
      {
         returnValue.append("\t\t").append("<set gateway=\"").append(gateway).append("\"/>").append("\n");
      }
      if (gatewaydev != null)
      {
         returnValue.append("\t\t").append("<set gatewaydev=\"").append(gatewaydev).append("\"/>").append("\n");
      }
      return returnValue.toString();
   }

   /** Get Methods */
   public String networkingGet () { return networking; }
   public String hostnameGet () { return hostname; }
   public String gatewayGet () { return gateway; }
   public String gatewaydevGet () { return gatewaydev; }

   /** Set Methods */
   public void networkingSet (String networking) { this.networking = networking; }
   public void hostnameSet (String hostname) { this.hostname = hostname; }
   public void gatewaySet (String gateway) { this.gateway = gateway; }
   public void gatewaydevSet (String gatewaydev) { this.gatewaydev = gatewaydev; }

}
