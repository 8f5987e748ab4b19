package unnamed;

/**
 * The data source object a filter configuration is given (cfsCfgMaster.dataSource, set through
 * WebFilterPlugin.setFilterObject).
 */
public class FilterObject
{
}
