/*
 * Turns each directory result, a map of field name to value list, into one import line and hands
 * it to an IdGroupRequest. configure must run before accept: it picks the ImportMatcher from the
 * grouping string and stores the group ID and sub-group maps that accept and describe read. For
 * each record, accept takes the account, domain, full name and email attributes named by adManager
 * and folds primaryGroupID values into memberOf. The matcher then sets the groups, with the
 * ungrouped name as an optional fallback, and a grouped record gets its ID and a possible block
 * policy before it is imported. A single result object is cleared and reused for every record.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class AdImportOperation implements ResultHandler {
	private static final String logTag = "adOperationImport";
	
	private final IdGroupRequest importSink;
	private ImportMatcher comparator;
	/**
	 * Holds only the latest record, because accept clears it before filling it again.
	 */
	public final GaiImportLine result;
	
	private String accountAttribute;
	private String domainAttribute;
	private String emailAttribute;
	private String fullnameAttribute;
	private boolean addToUngrouped;
	private int importedCount;
	public boolean resolvePolicyNames;
	/**
	 * Both maps are null until configure runs, and describe and the policy-name loop in accept
	 * dereference them.
	 */
	private Map<String, String> groupIdMap, subGroupMap;
	/**
	 * Block policy names from the registry; accept checks each segment of a resolved group path
	 * against this set.
	 */
	private Set <String> blockedGroups;
	
	public AdImportOperation(IdGroupRequest importSink)
	{
		this.importSink = importSink;
		result = new GaiImportLine();
		accountAttribute = adManager.getInstance().accountGet();
		domainAttribute = adManager.getInstance().domainNameGet();
		emailAttribute = adManager.getInstance().emailGet();
		fullnameAttribute = adManager.getInstance().fullnameGet();
		addToUngrouped = false;
		resolvePolicyNames = false;
		importedCount = 0;
		groupIdMap = null;
		subGroupMap = null;
		blockedGroups = PolicyRegistry.getInstance().getPoliciesSet("BLOCK");
	}

	public void configure(adConfigurationData config, Map<String, String> groupIdMap, Map<String, String> subGroupMap) {
		// Lower-casing makes the match case-insensitive, so "OU" picks OuComparator. Any unmatched
		// value falls through to UngroupedIdsComparator.
		String groupingType = config.groupingStringGet().toLowerCase();
		// Resets the count, so getImportedCount reports only records imported since the latest
		// configure.
		importedCount = 0;
		addToUngrouped = config.useUngroupedGet();
		resolvePolicyNames = config.usePolicyNameResolutionGet();
		this.groupIdMap = groupIdMap;
		this.subGroupMap = subGroupMap;

		if (groupingType.equals("department")) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "Department comparator (" + groupingType + ")");
			}
			comparator = new DepartmentComparator(config.useGroupsGet());
		}
		else if(groupingType.equals("company")) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "Company comparator (" + groupingType + ")");
			}
			comparator = new CompanyImportMatcher(config.useGroupsGet());
		}
		else if (groupingType.equals("permission group")) 
		{
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "Permission Group comparator (" + groupingType + ")");
			}
			comparator = new PermissionGroupComparator(config.useGroupsGet(), this.groupIdMap, this.subGroupMap);
		} 
		else if (groupingType.equals("ou")) 
		{
			
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "OU comparator (" + groupingType + ")");
			}
			comparator = new OuComparator(config.useGroupsGet());
		}
		else if (groupingType.equals("fields")) 
		{
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "Fields comparator " + config.useGroupsGet());
			}
			comparator = new FieldsComparator(config.useGroupsGet());
		} 
		else 
		{
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "importComparatorSet", "Ungrouped IDs comparator (" + groupingType + ")");
			}
			comparator = new UngroupedIdsComparator(config.useGroupsGet());
		}

		if (logging.getInstance().pmedReady()) {
			// describe reads the size of both maps, so it relies on the assignments above having
			// run first.
			logging.getInstance().pmed(logTag, "importComparatorSet", describe(config.aliasGet()));
		}
	}

	@Override
	public void accept(Map<String, List<String>> fieldSet) {
		// The shared result still holds the previous record's groups and ID until it is cleared
		// here.
		result.clear();
		
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logTag, "add", "Importing (" + fieldSet.toString() + ")");
		}
		List<String> accountValues = fieldSet.get(accountAttribute);
		List<String> domainValues = fieldSet.get(domainAttribute);
		List<String> fullnameValues = fieldSet.get(fullnameAttribute);
		List<String> emailValues = fieldSet.get(emailAttribute);
		List<String> policyList = fieldSet.get("memberOf");
		List<String> primaryGroups = fieldSet.get("primaryGroupID");
		String account, domain, fullname, email;
		
		// Only the first value of each attribute is used. A missing account or domain becomes "",
		// a missing full name becomes "-", and a missing email becomes null. For example, "Smith\,
		// Jane" becomes "Smith, Jane".
		account = accountValues == null	? "" : accountValues.get(0);
		domain = domainValues == null ? "" : domainValues.get(0).toUpperCase();
		fullname = fullnameValues == null ? "-" : fullnameValues.get(0).replace("\\,", ",");
		email = emailValues == null ? null : emailValues.get(0);

		// A missing memberOf gets a new list stored back into the record, so matchers that iterate
		// fieldSet.get("memberOf") find a list.
		if (policyList == null) {
			policyList = new ArrayList<String>();
			fieldSet.put("memberOf", policyList);
		}

		// The IDs are appended to the memberOf list inside the record itself, so the matcher and
		// the policy loop below treat primary groups as memberships too.
		if (primaryGroups != null) {
			policyList.addAll(primaryGroups);
		}
		// The matcher's boolean result is ignored; whether the record is imported depends only on
		// getParent1.
		comparator.applyImport(result, fieldSet);

		// A record the matcher left without a parent is filed under the ungrouped name when
		// enabled, and is otherwise not imported.
		if (result.getParent1() == null && addToUngrouped) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "add", "Unselected user(" + account + ") added to ungrouped IDs");
			}
			result.setParent1(ListMatcher.getUngroupedName());
		}
		
		if (result.getParent1() != null) 
		{
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logTag, "add", "Account name(" + account + "), domain(" + domain + "), fullname(" + fullname + ")");
			}

			String nn = account;
			
			// When lastStatus is true the ID is qualified with the upper-cased domain, so domain
			// "corp" and account "jdoe" give "CORP\jdoe" before resolvePath.
			if (cfsCfgMaster.lastStatus()) {
				nn = domain + "\\" + account;
			}
			
			result.setId(cfsCfgMaster.resolvePath(nn));
			result.setFullname(fullname);
			result.setEmail(email);
			
			// Each membership ID maps to a name and then to a sub-group path; an unmapped ID is
			// used as it is. A name with no sub-group entry yields null and is skipped. Each path
			// is scanned from its last segment back, so "Staff\Restricted" with Restricted blocked
			// sets Restricted. A later membership overwrites an earlier pick.
			if (resolvePolicyNames) {
				for (String policy : policyList) {
					String groupName = groupIdMap.get(policy);
					if (groupName != null) {
						groupName = subGroupMap.get(groupName);
					} else {
						groupName = policy;
					}
					
					if (groupName != null) {
						String[] parts = groupName.split("\\\\");
						
						for (int j = parts.length - 1; j >= 0; j--) {
							// override the block policy
							if (blockedGroups.contains(parts[j])) {
								result.setBlockPolicy(parts[j]);
								break;
							}
						}
					}
				}
			}
			
			// importedCount counts only records handed to the sink.
			importSink.importUser(result);
			importedCount++;
		}
	}

	/**
	 * Builds a multi-line summary of the attribute names, flags and both mappings. It needs
	 * configure to have run, since it reads both maps.
	 */
	public final String describe(String aConfigAlias) {
		StringBuilder builder = new StringBuilder();
		builder.append("Active Directory Operation (");
		builder.append(aConfigAlias);
		builder.append(":\n");
		
		builder.append("--------------------------------------------------\n");
		builder.append("accountAttributeName (");
		builder.append(accountAttribute);
		builder.append(")\n");
		builder.append("domainAttributeName (");
		builder.append(domainAttribute);
		builder.append(")\n");
		builder.append("emailAttributeName (");
		builder.append(emailAttribute);
		builder.append(")\n");
		builder.append("fullnameAttributeName (");
		builder.append(fullnameAttribute);
		builder.append(")\n");
		builder.append("resolvePolicyNames (");
		builder.append(resolvePolicyNames);
		builder.append(")\n");
		
		builder.append("addToUngrouped (");
		builder.append(addToUngrouped);
		builder.append(")\n");
		
		builder.append("Group ID Mapping size (");
		builder.append(groupIdMap.size());
		builder.append("):\n");
		
		for (Map.Entry<String, String> entry : groupIdMap.entrySet()) {
			builder.append("\t").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
		}
		
		builder.append("Sub Group Mapping size (");
		builder.append(subGroupMap.size());
		builder.append("):\n");
		
		for (Map.Entry<String, String> entry : subGroupMap.entrySet()) {
			builder.append("\t").append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
		}

		return builder.toString();
	}

	public final int getImportedCount() {
		return importedCount;
	}
}
