package unnamed;

/**
 * The filter component of the filter server's configuration (CbsConfig.monitor): the marker that
 * the configuration belongs to a server that filters.
 */
public class FilterComponent
{
}
