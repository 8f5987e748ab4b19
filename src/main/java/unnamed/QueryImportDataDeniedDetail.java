package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Denied Activity Detail
 */
public class QueryImportDataDeniedDetail extends AuditQueryBase {
	public static final String queryName = "queryImportDataDeniedDetail";

	public QueryImportDataDeniedDetail(cfsCfgMaster config) {
		super();
		this.config = this.cfgMaster = config;
	}

	/**
	 * Accepts denied records; while the filter is active only those that
	 * match it.
	 */
	@Override
	public boolean getSampleReports() {
		String m = "isUrlNeeded";
		boolean result = false;
		// Records that are not denied are always rejected.
		if (auditContext.record.isDenied()) {
			{
				// With no active filter, every denied record passes.
				if (!auditContext.getRequest().isFilterActive()) {
					result = true;
				}
				else {
					if (matchesFilter(auditContext.record)) {
						result = true;
					}
				}
			}
		}
		return result;
	}
}
