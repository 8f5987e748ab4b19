/*
 * Translates a Windows drive-letter path into the network share it is mapped to by running "net
 * use" and matching the drive letter in its output. It then uses that result to decide whether a
 * path is on a local disk. UNC paths pass through unchanged, other platforms get the path back as
 * given, and any failure is logged and gives null.
 */
package unnamed;

import java.util.StringTokenizer;

import wc.utils.logging.logging;

public class DriveMapper
{
   /** Logging Class Constants */
   private static final String LOG_SOURCE = "utilDriveMaps";
   
   public static String resolveMappedDrive(String path)
   {
      String truePath = null;
      
      try
      {
         
         // Network Paths Are Returned As Is
         if (path.substring(0, 2).equals("\\\\"))
         {
            return path;  
         }
         
         if (OsInfo.isWindows())
         {
         
            // Run NET Command
            CommandExecutor netCommand = new CommandExecutor();     
            netCommand.executeLogged("net use");
            
            // Split on :
            String net = netCommand.getOutput();
            String data = path;
            // Splits at the colon: "Z:\data\a.txt" gives drive "Z" and remainder "\data\a.txt"; a
            // path without a colon leaves one element holding the whole path.
            String[] split = data.split(":");
            String result = null;
            StringTokenizer st = new StringTokenizer(net, "\n");
            while (st.hasMoreTokens())
            {
               String current = st.nextToken();
               // Only lines containing a colon can name a mapped drive letter.
               if (current.contains(":"))
               {
                  StringTokenizer line = new StringTokenizer(current, " ");
                  while (line .hasMoreTokens())
                  {
                     String token = line .nextToken();
                     // A token such as "Z:" matches when its first letter equals the drive,
                     // ignoring case; the token after it is taken as the remote share.
                     if (token.contains(":") && 
                         token.substring(0, 1).equalsIgnoreCase(split[0]))
                     {
                        // With "Z:" mapped to "\\server\share", "Z:\data" becomes
                        // "\\server\share\data"; "Z:data" has no leading backslash, so one is
                        // inserted and the result is the same.
                        if ((split.length == 1) || 
                            (split[1].substring(0, 1).equals("\\")))
                        {
                           // Nothing to Join
                           result = line .nextToken() +
                                    (split.length == 1 ? "" : split[1]);
                        }
                        else
                        {
                           // Join With \\
                           result = line.nextToken() +
                              "\\" + split[1];
                        }
                        if (logging.getInstance().pmedReady())
                           logging.getInstance().pmed(LOG_SOURCE, "getTruePath", "Mapped path conversion: '" + path + "' > '" + result + "'");
                        // Scanning continues, so a later matching line replaces an earlier result.
                        truePath = result; // We're Good
                     }
                  }
               }
            }
            // Test for 'X:\' Or ':'
            if (truePath == null && path.charAt(1) == ':')
            {
               truePath = path;
            }
         }
         else
         {
            truePath = path;
         }
        
      }
      catch (Throwable e)
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perr(LOG_SOURCE, "getTruePath", "ERROR: while obtaining drive information.(" + e + ")");
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_SOURCE, "getTruePath", e);
      }

      return truePath;
   }
   
   
   public static boolean isLocalPath(String path)
   {
      // Return False By Default
      boolean local = false;

      // Test Only Windows - Not In Use On Other Platforms
      if (OsInfo.isWindows())
      {
         // Local means the resolved path is not a UNC path; a null result, or any non-Windows
         // platform, gives false.
         String truePath = resolveMappedDrive(path);
         if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(LOG_SOURCE, "isLocalPath", "Path check: '" + path + "'");
         if (truePath != null)
         {
            if (truePath.substring(0, 2).equals("\\\\"))
            {
               local = false;
            }
            else
            {
               local = true;
            }
         }
      }
      return local;
   }
   
}
