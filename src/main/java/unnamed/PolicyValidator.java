/*
 * Checks a policy form submission against PolicyRegistry and reports each outcome as a
 * PolicyException whose numeric code names the rule that was hit. The checks run in order: delete
 * or confirm requests first, then creation of a new policy, then renames, and last the maximum-IDs
 * limit for that policy type. The first failing check is the one reported.
 */
package unnamed;

/**
 * Separate the validation logic out from the generation logic.
 */
public class PolicyValidator {
  
  /**
   * Parameter checker logging module id.
   */
  private static final String MODULE_NAME = "policyValidator";


  public static void validate(WebApplication app, String policyType) throws PolicyException {
    // A delete or confirm may target only a policy whose name was also typed into the new-name
    // field. The reserved entries "Default" and "Create new policy" are refused first, with codes
    // 1 and 2.
    if ((app.cgiParser.getParameter("Delete").equalsIgnoreCase("delete")) ||
        (app.cgiParser.isConfirmYes())) {
      if (app.cgiParser.getSelectedPolicy().equalsIgnoreCase("default")) {
        throw new PolicyException(1, new Object[] {"Default"});
      } else if (app.cgiParser.getSelectedPolicy().equalsIgnoreCase("Create new policy")) {
        throw new PolicyException(2, new Object[] {"Create new policy"});
      } else if (!app.cgiParser.getSelectedPolicy().equals(app.cgiParser.getNewPolicyName())) {
        throw new PolicyException(7,
          new Object[] {app.cgiParser.getSelectedPolicy(), app.cgiParser.getNewPolicyName()});
      }
    } else if (app.cgiParser.getSelectedPolicy().equalsIgnoreCase("Create new policy")) {
      // A new policy gets code 5 for a reserved or placeholder name, or code 4 when getPolicy
      // already finds the name. getPolicy lowercases the uid, so "Sales" clashes with an existing
      // "sales".
      if ((app.cgiParser.getNewPolicyName().equalsIgnoreCase("Create new policy")) || (app.cgiParser.getNewPolicyName().equalsIgnoreCase("Default"))) {
        throw new PolicyException(5, new Object[] {app.cgiParser.getNewPolicyName()});
      } else if ((app.cgiParser.getNewPolicyName().equalsIgnoreCase("enter new policy name here")) || (app.cgiParser.getNewPolicyName().equalsIgnoreCase("Default"))) {
        throw new PolicyException(5, new Object[] {app.cgiParser.getNewPolicyName()});
      } else if (PolicyRegistry.getInstance().getPolicy(policyType, app.cgiParser.getNewPolicyName()) != null) {
        throw new PolicyException(4, new Object[] {app.cgiParser.getNewPolicyName()});
      }
    } else if ((app.cgiParser.getNewPolicyName().equals("EMPTY")) || (app.cgiParser.getNewPolicyName().equals(app.cgiParser.getSelectedPolicy()))) {
      /* They didn't change the name (case sensitive, so can rename caps) */
    } else if (app.cgiParser.getSelectedPolicy().equalsIgnoreCase("Default")) {
      // Renaming the Default policy gives code 3 with the new name and "Default" as arguments.
      throw new PolicyException(3, new Object[] {app.cgiParser.getNewPolicyName(), "Default"});
    } else if (PolicyRegistry.getInstance().getPolicy(policyType, app.cgiParser.getNewPolicyName()) != null) {
      throw new PolicyException(4, new Object[] {app.cgiParser.getNewPolicyName()});
    }
    /* check chosen limit - if more than slots in panel - error */
    if (policyType.equalsIgnoreCase(PolicyRegistry.MAX_IDS_TYPE)) {
      // A limit outside 1 to getMaxIdsLimit() gives code 6. With a limit of 50, the values 0 and
      // 51 fail and 50 passes.
      int max = DateFormatter2.parseInt(0,app.cgiParser.getMaximumIdsValue());
      if ((max <= 0) || (max > WebApplication.config.getMaxIdsLimit())) {
        throw new PolicyException(6,
          new Object[] {app.cgiParser.getMaximumIdsValue(), "" + WebApplication.config.getMaxIdsLimit()});
      }
    }

    // every path ends in an exception; code 0 follows the checks above
    throw new PolicyException(0, new Object[] {});
  }
}
