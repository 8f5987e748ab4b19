/*
 * Names a QueryBase query and stores the given configuration in its inherited cfgMaster field.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class QueryImportDataAllUserSummary extends QueryBase {
	public static final String queryName = "queryImportDataAllUserSummary";

	public QueryImportDataAllUserSummary(cfsCfgMaster config) {
		super();
		this.cfgMaster = config;
	}
}
