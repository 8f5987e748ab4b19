package unnamed;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.network.ethernetDeviceConfiguration;

/**
 * StaticRouteJob.java  -  The Static Route update job.
 */
public class StaticRouteJob extends NetworkJob
{

    /** The name of this job. */
    public final String jobName = "NetworkStaticRouteJob";

    /** The list of static routes to apply to the device configuration. */
    private List<StaticRoute> bridgeRoutes;

    /**
     * The LAN and WAN lists are applied only when the system is not bridged; the bridge list is
     * applied only when it is bridged.
     */
    private List<StaticRoute> lanRoutes;

    private List<StaticRoute> wanRoutes;

    /** The cache of routes to hold for each device in the system. */
    private HashMap<String, List<StaticRoute>> routeBackups;

    /**
     * Constructs a new StaticRouteJob object.
     */
    public StaticRouteJob()
    {
        setDescription("Updating Static Routes");

        // All three lists start empty, so applying a job with no routes added clears the static
        // routes on the devices it touches.
        bridgeRoutes = new ArrayList<StaticRoute>();
        lanRoutes = new ArrayList<StaticRoute>();
        wanRoutes = new ArrayList<StaticRoute>();
        // Keyed by device name; a second apply on the same device replaces its backup with the
        // routes present at that time.
        routeBackups = new HashMap<String, List<StaticRoute>>();
    }

    //--------------------------------------------------------------------------
    //                        Protected Methods
    //--------------------------------------------------------------------------

    /**
     * Applies updates to the physical system.
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean applyChanges()
    {
        // Used only as the task label in log lines.
        final String taskName = "performTask";

        // back up the old routes on each device, and then
        // attempt to put the static routes on each device
        if(NetworkManager.getInstance().getNetworkSystem().isBridged())
        {
            // Only the bridge device is touched here; LAN and WAN routes queued on this job are
            // left unapplied.
            backupAndSetRoutes(NetworkManager.getInstance().getNetworkSystem().bridgeGet(), bridgeRoutes);
        }
        else
        {
            // LAN is set before WAN; both are backed up before the restart, so a failed restart
            // can roll back both.
            backupAndSetRoutes(NetworkManager.getInstance().getNetworkSystem().lanGet(), lanRoutes);
            backupAndSetRoutes(NetworkManager.getInstance().getNetworkSystem().wanGet(), wanRoutes);
        }

        // restart the network
        if(NetworkManager.getInstance().restartNetwork() == false)
        {
            // Routes are already replaced in memory at this point, so the rollback below is needed
            // to keep memory and the running network in step.
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(jobName, taskName,
                    "Unable to restart the network system. Undo route changes.");
            }

            // restore the old routes
            revertChanges();

            // revertChanges restarts the network a second time; its own result is not reported
            // here, so false means the apply failed even if the rollback worked.
            return false;
        }
        else
        {
            if(logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(jobName, taskName,
                    "Network restarted!");
            }
        }

        // Changes are live but not persisted; verifyChanges must run to write them to the
        // configuration file.
        return true;
    }

    /**
     * Makes the changes permanent by saving the network configuration.
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean verifyChanges()
    {
        // Used only as the task label in log lines.
        final String taskName = "applyTask";

        // save the route changes to the configuration file
        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, taskName,
                "Applying changes permanently...");
        }

        // Writes the whole network system, not only the routes, so any other pending in-memory
        // change is saved too.
        if(NetworkManager.getInstance().saveConfiguration() == false)
        {
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(jobName, taskName,
                    "ERROR: Unable to store network configuration!");
            }

            return false;
        }
        else
        {
            if(logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(jobName, taskName,
                    "OK: Changes store permanently.");
            }
        }

        return true;
    }

    /**
     * Reverts any changes in the system to the last known configuration.
     *
     * @return true if successful, false otherwise
     */
    @Override
    public boolean revertChanges()
    {
        // Used only as the task label in log lines.
        final String taskName = "undoTask";

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, taskName,
                "Undoing changes to network...");
        }

        // The bridged state is read again now, not remembered from applyChanges; if it changed in
        // between, the other devices are restored instead.
        if(NetworkManager.getInstance().getNetworkSystem().isBridged())
        {
            restoreRoutes(NetworkManager.getInstance().getNetworkSystem().
                    bridgeGet());
        }
        else
        {
            // A device with no backup ends up with an empty route list, because restoreRoutes
            // resets before checking for a backup.
            restoreRoutes(NetworkManager.getInstance().getNetworkSystem().
                    lanGet());
            restoreRoutes(NetworkManager.getInstance().getNetworkSystem().
                    wanGet());
        }

        // Restarting is needed for the restored routes to reach the running system; the result is
        // not saved to the configuration file.
        if(NetworkManager.getInstance().restartNetwork() == false)
        {
            if(logging.getInstance().perrReady() == true)
            {
                logging.getInstance().perr(jobName, taskName,
                    "Unable to restart the network system. " +
                    "Network may be unstable.");
            }

            return false;
        }
        else
        {
            if(logging.getInstance().pminReady() == true)
            {
                logging.getInstance().pmin(jobName, taskName,
                    "Network restarted!");
            }
        }

        return true;
    }

    //--------------------------------------------------------------------------
    //                         Private Methods
    //--------------------------------------------------------------------------

    /**
     * Saves a backup of the old routes, and then updates the routes for the
     * given Device.
     *
     * @param   config - the configuration to update
     * @param   routes - the list of routes to set on the Device
     */
    private void backupAndSetRoutes(ethernetDeviceConfiguration config,
        List<StaticRoute> routes)
    {
        // create a backup of the current routes
        ArrayList<StaticRoute> backup = new ArrayList<StaticRoute>();
        // Copies the current entries into a new list so that the reset below cannot empty the
        // backup.
        backup.addAll(config.staticRouteGet());
        // The device name is the key that restoreRoutes looks up.
        routeBackups.put(config.deviceGet(), backup);

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, "setNewRoutes",
                "Created backup Device(" + config.deviceGet() + ") -> (" +
                routeBackups.get(config.deviceGet()) + ")");
        }

        // now set the new routes
        config.staticRouteReset();
        // Routes are applied in the order they were added; duplicates are passed on as they are.
        for(StaticRoute route : routes)
        {
            config.staticRouteSet(route);
        }
    }

    /**
     * Restores the routes for the given device, which were previously cached
     * for backup'ing.
     *
     * @param   config - the configuration to restore.
     */
    private void restoreRoutes(ethernetDeviceConfiguration config)
    {
        // Resets first, so a device without a cached backup is left with no static routes.
        config.staticRouteReset();

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, "setNewRoutes",
                "Restoring backup Device(" + config.deviceGet() + ") -> (" +
                routeBackups.get(config.deviceGet()) + ")");
        }

        // check to make sure that this device had a backup
        if(routeBackups.containsKey(config.deviceGet()) == true)
        {
            // The backup entries are kept after restoring, so a second revert gives the same
            // result.
            for(StaticRoute route : routeBackups.get(config.deviceGet()))
            {
                config.staticRouteSet(route);
            }
        }
    }

    //--------------------------------------------------------------------------
    //                        Public Methods
    //--------------------------------------------------------------------------

    /**
     * Adds the given route to the static routing table.  Once this is complete,
     * the static routes can be set to the system by making the route changes
     * permanent.
     *
     * @param   address
     * @param   gateway
     * @param   netmask
     *
     * @throws InvalidParameterException if the parameters are null or empty
     */
    public final void addBridgeRoute(String address, String gateway,
        String netmask) throws InvalidParameterException
    {
        // The StaticRoute constructor throws InvalidParameterException on a null or empty field,
        // and nothing is added to the list in that case.
        bridgeRoutes.add(new StaticRoute(address, gateway, netmask));

        if(logging.getInstance().pminReady() == true)
        {
            // The last element is the route just added.
            logging.getInstance().pmin(jobName, "addBridgeRoute", "Added "
                + "Bridged Route(" + bridgeRoutes.get(bridgeRoutes.size() - 1)
                + ")");
        }
    }

    /**
     * Adds a LAN target route to the list of LAN routes.
     *
     * @param   address
     * @param   gateway
     * @param   netmask
     *
     * @throws InvalidParameterException if the parameters are null or empty
     */
    public final void addLanRoute(String address, String gateway,
        String netmask) throws InvalidParameterException
    {
        // An invalid field throws before the list changes.
        lanRoutes.add(new StaticRoute(address, gateway, netmask));

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, "addLanRoute", "Added "
                + "Lan Route(" + lanRoutes.get(lanRoutes.size() - 1) + ")");
        }
    }

    /**
     * Adds a WAN target route to the list of WAN routes.
     *
     * @param   address
     * @param   gateway
     * @param   netmask
     *
     * @throws InvalidParameterException if the parameters are null or empty
     */
    public final void addWanRoute(String address, String gateway,
        String netmask) throws InvalidParameterException
    {
        // An invalid field throws before the list changes.
        wanRoutes.add(new StaticRoute(address, gateway, netmask));

        if(logging.getInstance().pminReady() == true)
        {
            logging.getInstance().pmin(jobName, "addWanRoute", "Added "
                + "Wan Route(" + wanRoutes.get(wanRoutes.size() - 1) + ")");
        }
    }    
}
