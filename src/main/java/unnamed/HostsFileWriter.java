package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import wc.utils.logging.logging;
import wc.utils.network.ethernetDeviceConfiguration;
import wc.utils.network.networkConfiguration;

/**
 * Handles the hosts file for the system.
 */
public final class HostsFileWriter
{
     //////////////////////////////////////////////////////////////////////////
    //////////////////////             private constants           //////////
    /////////////////////////////////////////////////////////////////////////

    /** log name */
    private static final String hostsLogName = "hostsConfiguration";

    /** default hosts file */
    private static final String hostsHeader =
        "# Do not remove the following line, or various programs\n" +
        "# that require network functionality will fail.\n" +
        "127.0.0.1\t\tlocalhost.localdomain localhost";

    //////////////////////////////////////////////////////////////////////////
    //////////////////////          utility methods             //////////////
    /////////////////////////////////////////////////////////////////////////

    /**
        write hosts file
        @param file is path to the hosts file
        @param globalNet - the global network configuration
        @param deviceNet - the device whose address is mapped to the hostname
        @throws NetworkConfigurationException
    */
    public void writeFile(String file, networkConfiguration globalNet,
        ethernetDeviceConfiguration deviceNet)
        throws NetworkConfigurationException
    {
        // The file is truncated and rewritten in full, so any earlier hosts entries other than the
        // header are lost.
        try
        {
            // open hosts file
            File f = new File(file);
            // If an exception is thrown after the file is opened, the stream is not closed in this
            // method.
            FileOutputStream fos = new FileOutputStream(f);
            PrintWriter pw = new PrintWriter(fos,true);

            // print out header
            pw.println(hostsHeader);

            // print out hostname mapping
            pw.println(deviceNet.ipaddrGet() + "\t\t" + globalNet.hostnameGet());

            // close hosts file
            pw.close();
            if (pw.checkError())
            {
                throw new NetworkConfigurationException("Error writing " + file);
            }

            // write to log
            if (logging.getInstance().pdebugReady())
            {
                   // Logged only after close, so it marks a full write.
                   logging.getInstance().pdebug(hostsLogName,
                    "writeFile","hosts configuration re-created");
            }
        }
        catch (IOException e)
        {
            // Only the message is kept; the original IOException is not attached as the cause.
            throw new NetworkConfigurationException(e.getMessage());
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //////////////////////              string rendition         ///////////
    ///////////////////////////////////////////////////////////////////////

    /**
     * text rendition of this object
     * @return string
     */
    public String getDescription()
    {
        // Always empty.
        return "";
    }
}
