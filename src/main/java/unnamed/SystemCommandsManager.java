package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Reads in the system commands from an XML file path.
 */
public class SystemCommandsManager
{
    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// private static data //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** log for this class */
    private static final String logName = "systemCommandsManager";

    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// private static objects //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** single static instance */
    private static volatile SystemCommandsManager instance = null;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////  private instance data   ////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /** path to database */
    private static String dbPath =
        utilProductPaths.createDbPath("systemCommands.xml");

    /** HashMap of all possible commands to their values */
    private Map<String,String> commands = null;

    /** the locking object */
    private static Object lock = new Object();

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  constructor   //////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
        constructor: loads the system commands
    */
    private SystemCommandsManager()
    {
        // load commands from file path
        if(loadCommands() == false)
        {
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(logName, "constructor",
                    "ERROR: unable to load system commands");
            }

            loggingEvent.systemError("unable to load system commands");
        }
        else
        {
            if(logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(logName, "constructor",
                    this.toString());
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// public static methods ///////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
        returns static singleton
    */
    public static SystemCommandsManager getInstance()
    {
        // Double-checked locking on a volatile field, so other threads see a fully built
        // instance.
        if (instance == null)
        {
            synchronized(lock)
            {
                if (instance == null)
                {
                    // A failed load still creates the instance, and it is never retried; later
                    // lookups return null.
                    instance = new SystemCommandsManager();
                }
            }
        }

        return instance;
    }

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  utility methods   //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * Loads the existing configuration, that is stored in the file system,
     * through a MapFileReader.
     *
     * @return true if successful loading of the configuration items
     */
    private boolean loadCommands()
    {
        // create the HashMap
        commands = new HashMap<String,String>();

        // create the reader with the instance data
        MapFileReader reader = new MapFileReader(dbPath, commands);

        // load the system commands from the file system
        return reader.load();
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////      access methods      //////////////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the system command in the file, with the given name.
     *
     * @param   name - the system command name
     *
     * @return the system command in the configuration, if any
     */
    public String getCommand(String name)
    {
        // Returns null for a null name or a name that is not known.
        String command = null;

        // check to make sure there is a parameter
        if(name != null)
        {
            // Reads are not locked; after construction the map is only read here.
            command = commands.get(name);
        }

        return command;
    }

    /**
     * Returns the object represented as a string.
     *
     * @return a <String<> representation of this object
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // buffer commands value to string
        buffer.append("System Commands:").append("\n");
        // dbPath is static, so every instance shows the same path.
        buffer.append("\t").append("Configuration File(")
            .append(this.dbPath).append(")")
            .append("\n");

        // check to see if it is empty
        if(commands.isEmpty() == true)
        {
            buffer.append("\t").append("<EMPTY>");
        }
        else
        {
            // cycle through all of the commands

            for(Map.Entry<String,String> entry : commands.entrySet())
            {
                buffer.append("\t").append(entry.getKey())
                    .append("=").append(entry.getValue())
                    .append("\n");
            }
        }

        return buffer.toString();
    }
}
