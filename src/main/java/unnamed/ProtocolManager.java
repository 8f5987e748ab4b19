package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wc.utils.ap.apPortData;
import wc.utils.ap.apProgramData;
import wc.utils.ap.apProtocolData;
import wc.utils.ap.apSignatureData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Holds the protocol definitions read from the protocols database and builds lookup maps from
 * port, signature and program name to protocol name. Edits to the list through add, remove or
 * replace do not touch the lookup maps until load runs again.
 */
public final class ProtocolManager
{
    // logger name
    private static final String loggerName = "apProtocolManager";

    // our database
    private static final String dbPath = utilProductPaths.createDbPath ("protocols.xml");

    // our instance of the singleton
    private static ProtocolManager instance = null;

    // protocol data
    private List<apProtocolData> protocols = new ArrayList<apProtocolData> ();

    // for quick lookups
    private HashMap<Integer,String> tcpPorts;
    private HashMap<Integer,String> udpPorts;
    private HashMap<apSignatureData,String> signatures;
    private HashMap<String,String> applicationNames;

    /**
     * Returns an instance of the ProtoMgr class
     * @return The protomgr instance
     */
    public static ProtocolManager getInstance ()
    {
        // Lazy creation with no synchronization, so two threads calling this at the same time on
        // first use can each build and load an instance.
        if (instance == null)
        {
            instance = new ProtocolManager ();
            // The lookup maps stay null until load has run, and toString and isOk would throw
            // without them, so load runs before the instance is handed out.
            instance.load ();
        }
        return instance;
    }

    /**
     * Default constructor
     */
    private ProtocolManager ()
    {
    }

    /**
     * Returns a string representation of this class
     */
    @Override
    public String toString ()
    {
        // Debug dump of the four lookup maps. It throws if called before buildLookups has created
        // them.
        StringBuffer sb = new StringBuffer ("\n");

        sb.append ("----- begin of quick lookup protocol definitions --------\n");

        // Print data
        sb.append ("protocol manager status(").append (isOk () ? "Ok" : "Error").append (")\n");

        // tcp ports
        sb.append ("portsTcp:size(").append (tcpPorts.size ()).append (")\n");
        for (Map.Entry e : tcpPorts.entrySet ())
        {
            Integer port = (Integer)e.getKey ();
            String name = (String)e.getValue ();

            sb.append ("\tname(").append (name).append ("),")
                .append ("port(").append (port)
                .append (")\n");
        }

        // udp ports
        sb.append ("portsUdp:size(").append (udpPorts.size ()).append (")\n");
        for (Map.Entry e : udpPorts.entrySet ())
        {
            Integer port = (Integer)e.getKey ();
            String name = (String)e.getValue ();

            sb.append ("\tname(").append (name).append ("),")
                .append ("port(").append (port)
                .append (")\n");
        }

        // signatures
        sb.append ("signatures:size(").append (signatures.size ()).append (")\n");
        for (Map.Entry e : signatures.entrySet ())
        {
            apSignatureData signature = (apSignatureData)e.getKey ();
            String name = (String)e.getValue ();

            sb.append ("\tname(").append (name).append ("),")
                .append ("signature(").append (signature.toString ())
                .append (")\n");
        }

        // application program names
        sb.append ("applicationNames:size(").append (applicationNames.size ()).append (")\n");
        for (Map.Entry e : applicationNames.entrySet ())
        {
            String applicationName = (String)e.getKey ();
            String name = (String)e.getValue ();

            sb.append ("\tname(").append (name).append ("),")
                .append ("application name(").append (applicationName.toString ())
                .append (")\n");
        }

        sb.append ("----- end of quick lookup protocol definitions --------\n");

        return sb.toString ();
    }

    /**
     * Takes our protocol objects and converts them to xml
     * @return The xml version of our protocols
     */
    public String toXml ()
    {
        StringBuffer strbuf = new StringBuffer ();

        // add the xml data
        strbuf.append ("<TOP>" + "\n");
        // Each protocol is wrapped in a "new class" element naming apProtocolData, and the reader
        // builds its objects from that element. Changing the wrapper changes what load can read
        // back.
        for (apProtocolData proto : protocols)
        {
            strbuf.append ("<new class=\"wc.utils.ap.apProtocolData\">" + "\n");
            strbuf.append (proto.toXml ());
            strbuf.append ("</new>" + "\n");
        }
        strbuf.append ("</TOP>" + "\n");

        return strbuf.toString ();
    }

    /**
     * Takes our protocols and extracts their byte data
     */
    public byte[] parseData ()
    {
        // Serialized layout: a two byte big-endian protocol count, then each protocol's bytes back
        // to back with no per-entry length. For example, three protocols of 10, 20 and 5 bytes
        // give 2 + 35 = 37 bytes, starting 0x00 0x03.
        ArrayList<byte[]> dataz = new ArrayList<byte[]> ();
        byte[] newArray;
        // Starts at 2 to reserve the count header before the payload sizes are added.
        int size = 2;

        for (apProtocolData proto : protocols)
        {
            byte[] data = proto.getBytes ();
            size += data.length;
            dataz.add (data);
        }

        // put in our size
        newArray = new byte[size];

        // put in the protocol size
        newArray[0] = (byte)((dataz.size () >> 8) & 0xff);
        // Only the low 16 bits of the count are stored, so a count above 65535 wraps in the
        // header.
        newArray[1] = (byte)(dataz.size () & 0xff);

        // put in the protocol data
        int offset = 2;
        for (byte[] data : dataz)
        {
            System.arraycopy (data, 0, newArray, offset, data.length);
            offset += data.length;
        }

        return newArray;
    }

    /**
     * Loads the protocol configuration into memory. It builds indices which
     * helps in quickly identifying them without looking every time through the
     * entire list.
     */
    public void load ()
    {
        // read in our protocol data
        protocols = new ArrayList<apProtocolData> ();
        // Reads from the same file that save writes. The list is replaced rather than cleared, so
        // a view returned by getProtocols earlier still shows the old list.
        ProtocolReader reader = new ProtocolReader (dbPath);
        reader.parseData ();
        protocols.addAll (reader.getProtocols ());

        // The lookups must be rebuilt after every read, otherwise they keep describing the
        // previous list.
        buildLookups ();
    }

    /**
     * Builds lookup indices by traversing the loaded protocols
     */
    private void buildLookups ()
    {
    	String mn = "setupForQuickLookups";
        // On a duplicate key the first protocol in list order keeps the entry and later ones are
        // only logged. Each kind of conflict raises one system error after the whole pass, not one
        // per duplicate.
        boolean hadPortConflict = false;
        hadPortConflict = false;

        tcpPorts = new HashMap<Integer,String> ();
        udpPorts = new HashMap<Integer,String> ();
        for (apProtocolData proto : protocols)
        {
            for (apPortData portData : proto.portsGet ())
            {
                // tcp or udp
                if (portData.tcpGet ())
                {
                    // check if this tcp port is already defined
                    if (!tcpPorts.containsKey (portData.portGet ()))
                    {
                        tcpPorts.put (portData.portGet (), proto.nameGet ());
                    }
                    else
                    {
                        if (logging.getInstance ().perrReady ())
                        {
                            logging.getInstance ().perr (
                                loggerName, mn,
                                "attempting to add \"" + proto.nameGet () + "\" " +
                                "with tcp port \"" + portData.portGet () + "\"");
                        }
                        if (logging.getInstance ().perrReady ())
                        {
                            logging.getInstance ().perr (
                                loggerName, mn,
                                "when tcp port \"" + portData.portGet () + "\" " +
                                "already defined for \"" +
                                tcpPorts.get (portData.portGet ()) + "\"");
                        }
                        hadPortConflict = true;
                    }
                }
                else
                {
                    // check if this udp port is already defined
                    if (!udpPorts.containsKey (portData.portGet ()))
                    {
                        udpPorts.put (portData.portGet (), proto.nameGet ());
                    }
                    else
                    {
                        if (logging.getInstance ().perrReady ())
                        {
                            logging.getInstance ().perr (
                                loggerName, mn,
                                "attempting to add \"" + proto.nameGet () + "\" " +
                                "with udp port \"" + portData.portGet () + "\"");
                        }
                        if (logging.getInstance ().perrReady ())
                        {
                            logging.getInstance ().perr (
                                loggerName, mn,
                                "when udp port \"" + portData.portGet () + "\" " +
                                "already defined for \"" +
                                udpPorts.get (portData.portGet ()) + "\"");
                        }
                        hadPortConflict = true;
                    }
                }
            }
        }

        // verify if there was a problem
        if (hadPortConflict)
        {
            loggingEvent.systemError ("there are port conflicts with the protocol definitions");
        }

        // signatures
        signatures = new HashMap<apSignatureData,String> ();
        boolean hadSignatureConflict = false;
        for (apProtocolData proto : protocols)
        {
            for (apSignatureData sig : proto.signaturesGet ())
            {
                // check if the signature is already defined
                if (!signatures.containsKey (sig))
                {
                    signatures.put (sig, proto.nameGet ());
                }
                else
                {
                    if (logging.getInstance ().perrReady ())
                    {
                        logging.getInstance ().perr (
                            loggerName, mn,
                            "attempting to add \"" + proto.nameGet () + "\" " +
                            "with signature \"" + sig.toString () + "\"");
                    }
                    if (logging.getInstance ().perrReady ())
                    {
                        logging.getInstance ().perr (
                            loggerName, mn,
                            "when signature \"" + sig.toString () + "\" " +
                            "already defined for \"" +
                            signatures.get (sig) + "\"");
                    }
                    hadSignatureConflict = true;
                }
            }
        }

        // verify if there was a problem
        if (hadSignatureConflict)
        {
            loggingEvent.systemError ("there are signature conflicts with the protocol definitions");
        }

        // application names
        applicationNames = new HashMap<String,String> ();
        boolean hadNameConflict = false;
        for (apProtocolData proto : protocols)
        {
            for (apProgramData prog : proto.programsGet ())
            {
                // check if the application name is already defined
                if (!applicationNames.containsKey (prog.nameGet ()))
                {
                    applicationNames.put (prog.nameGet (), proto.nameGet ());
                }
                else
                {
                    if (logging.getInstance ().perrReady ())
                    {
                        logging.getInstance ().perr (
                            loggerName, mn,
                            "attempting to add \"" + proto.nameGet () + "\" " +
                            "with application name \"" +
                            prog.nameGet () + "\"");
                    }
                    if (logging.getInstance ().perrReady ())
                    {
                        logging.getInstance ().perr (
                            loggerName, mn,
                            "when application name \"" + prog.nameGet () + "\" " +
                            "already defined for \"" +
                            applicationNames.get (prog.nameGet ()) + "\"");
                    }
                    hadNameConflict = true;
                }
            }
        }

        // verify if there was a problem
        if (hadNameConflict)
        {
            loggingEvent.systemError ("there are application name conflicts with the protocol definitions");
        }
    }

    /**
     * Indicates if the protocol manager and database is in good shape
     */
    public boolean isOk ()
    {
        // Healthy only if the TCP port, signature and application name maps all have entries. The
        // UDP map is not part of the check.
        return (!tcpPorts.isEmpty () &&
                !tcpPorts.isEmpty () &&
                !signatures.isEmpty () &&
                !applicationNames.isEmpty ());
    }

    /**
     * Saves the object configuration to storage
     */
    public void save ()
    {
        try
        {
            File newFile = new File (dbPath);
            // The write replaces the whole protocols file. If the write throws, the stream is not
            // closed and the error is only logged.
            FileOutputStream fos = new FileOutputStream (newFile);
            PrintWriter pw = new PrintWriter (fos, true);
            pw.println (toXml ());
            pw.close ();
        }
        catch (IOException e)
        {
            if (logging.getInstance ().perrReady ())
            {
                logging.getInstance ().perrStackTrace (loggerName, "putConfiguration", e);
            }
        }
    }

    /**
     * Find a objects by name
     * @param name The objects name
     * @return The actual object
     */
    public apProtocolData findProtocol (String name)
    {
        // Linear scan by exact name. Returns the first match, or null if none. A protocol with a
        // null name throws here.
        apProtocolData protocolToFind = null;
        for (apProtocolData proto : protocols)
        {
            if (proto.nameGet ().equals (name))
            {
                protocolToFind = proto;
                break;
            }
        }
        return protocolToFind;
    }

    /**
     * Replaces the stored protocol with the new protocol
     * @param oldName The name of the protocol you want to replace
     * @param proto The protocol to store
     */
    public void replaceProtocol (String oldName, apProtocolData proto)
    {
        // When oldName is not found, removing null leaves the list unchanged and the new protocol
        // is simply appended.
        protocols.remove (findProtocol (oldName));
        protocols.add (proto);
    }

    /**
     * Returns the protocol name given the tcp port
     */
    public String getTcpProtocolName (int port)
    {
        return tcpPorts != null ? tcpPorts.get (port) : null;
    }

    /**
     * Returns the protocol name given the udp port
     */
    public String getUdpProtocolName (int port)
    {
        return udpPorts != null ? udpPorts.get (port) : null;
    }

    /**
     * Given a set of data see if it matches any of the defined signatures
     * @param data The packet data to check on
     * @return The protocol name if there is a match or null
     */
    public String matchSignature (byte[] data)
    {
        // Returns the first signature that matches in HashMap iteration order, so when signatures
        // overlap, the winner is not fixed by the order in the file.
        String protocolName = null;

        try
        {
            // check each signature
            for (Map.Entry e : signatures.entrySet ())
            {
                apSignatureData sig = (apSignatureData)e.getKey ();

                // is our length is greater then the data
                if ((data.length <= 0) || ((sig.offsetGet () + sig.signatureGet ().length) > data.length))
                {
                    continue;
                }

                // check the signature
                boolean matches = true;
                byte[] mask = sig.signatureGet ();
                for (int idxSig = 0, idxPack = sig.offsetGet (); idxSig < mask.length; ++idxSig, ++idxPack)
                {
                    if (data[idxPack] != mask[idxSig])
                    {
                        matches = false;
                        break;
                    }
                }
                if (matches)
                {
                    protocolName = (String)e.getValue ();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // A null data array or any other failure ends the search and returns null, after
            // printing the stack trace.
            e.printStackTrace (System.err);
        }

        return protocolName;
    }

    /**
     * When provided a string, search through our list of programs to find a match
     * @param progName The program name to find
     * @return The protocol it maps to
     */
    public String getApplicationProtocolName (String progName)
    {
        // Exact, case-sensitive match on the program name. Returns null before the lookups are
        // built.
        return applicationNames != null ? applicationNames.get (progName) : null;
    }

    //
    // Getters / Setters
    //

    /**
     * Adds a protocol to the manager
     */
    public void addProtocol (apProtocolData proto)
    {
        protocols.add (proto);
    }

    /**
     * Removes a protocol from the manager
     */
    public void removeProtocol (apProtocolData proto)
    {
        protocols.remove (proto);
    }

    /**
     * Removes all protocols
     */
    public void clearProtocols ()
    {
        protocols.clear ();
    }

    /**
     * Returns an unmodifiable view of the protocols
     */
    public List<apProtocolData> getProtocols ()
    {
        return Collections.unmodifiableList (protocols);
    }
}
