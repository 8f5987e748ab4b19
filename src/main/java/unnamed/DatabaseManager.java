package unnamed;

/**
 * The name under which the database screens ask for the registry of the program's databases
 * (DataSourceRegistry.getInstance()).
 */
public class DatabaseManager extends DataSourceRegistry
{
    /**
     * Private, so only this class can create one; callers use getInstance.
     */
    private DatabaseManager()
    {
    }
}
