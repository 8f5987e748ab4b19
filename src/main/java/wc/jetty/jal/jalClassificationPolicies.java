/*
 * Keeps the named classification policies and the shared classification set up to date in the
 * singleton classificationManager, and writes every change out through ClassificationPolicyIo.
 * Each method that makes a change works in the same order: it changes the manager in memory, calls
 * savePolicies, then calls loadPolicies, and returns a classificationPolicyOpResult. A
 * PolicyIoException is logged and turned into a failed result rather than rethrown. Form data maps
 * category names to classification indexes, and addPostDataToConfig resolves those indexes into
 * classifications. Callers read the outcome as JSON.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClassificationConfiguration;
import unnamed.ClassificationPolicyIo;
import unnamed.PolicyIoException;
import unnamed.Category;

import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

public class jalClassificationPolicies
{

	private static final String className = "jalClassificationPolicies";
	
	/**
	 * The shared manager instance that every operation here reads and changes, including the
	 * static methods, which fetch the same singleton.
	 */
	private classificationManager classificationMgr;
	private ClassificationPolicyIo classificationIOManager;
	
	public jalClassificationPolicies()
	{
		this.classificationMgr = classificationManager.getInstance();
		classificationIOManager = new ClassificationPolicyIo();
	}

	/**
	 * Applies the form data before the duplicate check, so the check sees the fully built
	 * configuration. When the check reports a match, it returns a failure and leaves the manager
	 * unchanged.
	 */
	public classificationPolicyOpResult addClassificationPolicy(
			String policyName, Map<String, String> httpPostData
	)
	{
		ClassificationConfiguration newConfig = 
			new ClassificationConfiguration(
				policyName, classificationMgr.getClassificationSet()
			);

		addPostDataToConfig(httpPostData, newConfig);
		
		if(classificationMgr.doesConfigurationAlreadyExist(newConfig))
		{
			return new classificationPolicyOpResult(
				false, 
				"There is already a classification policy named " +
				newConfig.getName() + "."
			);
		}
		classificationMgr.addConfiguration(newConfig);
		try
		{
			// Saving comes before reloading, so the reload reads back what was just written.
			classificationIOManager.savePolicies(classificationMgr);
			classificationIOManager.loadPolicies();
			return classificationPolicyOpResult.SUCCESS;
		}
		catch(PolicyIoException e)
		{
			logging.getInstance().perrStackTrace(
				className, "addClassificationPolicy", e
			);
			return new classificationPolicyOpResult(
				false, "Error adding classification policy."
			);
		}
	}

	/**
	 * Removes the old configuration before it builds and checks the new one, so the entry being
	 * edited does not count against its replacement in the duplicate check. The original is put
	 * back on every early exit before the save.
	 */
	public classificationPolicyOpResult editClassificationPolicy(
			String policyName, 
			String newPolicyName, 
			Map<String, String> httpPostData
	)
	{
		int index = 0;
		ClassificationConfiguration existingConfig =
			classificationMgr.queryByName(policyName);

		if(null == existingConfig)
		{
			return new classificationPolicyOpResult(
				false, 
				"Could not find classification policy named " +
				policyName + " to edit."
			);
		}
		else if(classificationMgr.removeConfiguration(existingConfig))
		{
			ClassificationConfiguration newConfig =
				new ClassificationConfiguration(
					newPolicyName, classificationMgr.getClassificationSet()
				);
			// A form value that is not numeric makes Integer.parseInt throw a
			// NumberFormatException, which lands here.
			try
			{
				addPostDataToConfig(httpPostData, newConfig);
			}
			catch(RuntimeException e)
			{
				// Put the original policy back before the error propagates
				classificationMgr.addConfiguration(existingConfig);
				throw e;
			}
		
			if(classificationMgr.doesConfigurationAlreadyExist(newConfig))
			{
				// Put the original policy back so a failed rename loses nothing
				classificationMgr.addConfiguration(existingConfig);
				return new classificationPolicyOpResult(
					false, 
					"There is already a classification policy named " +
					newConfig.getName() + "."
				);
			}
			try
			{
				classificationMgr.addConfiguration(newConfig);
				classificationIOManager.savePolicies(classificationMgr);
				classificationIOManager.loadPolicies();
				return classificationPolicyOpResult.SUCCESS;
			}
			catch(PolicyIoException e)
			{
				logging.getInstance().perrStackTrace(
					className, "editClassificationPolicy", e
				);

				return new classificationPolicyOpResult(
					false, "Error adding classification policy."
				);
			}				
		}
		else
		{
			// Reached only when the policy was found but the manager refused to remove it. Nothing
			// has changed at this point.
			return new classificationPolicyOpResult(
				false, "Error editing policy " + existingConfig.getName() + "."
			);
		}
	}

	/**
	 * Follows the same find, remove, save and reload sequence as the edit, but builds no
	 * replacement.
	 */
	public classificationPolicyOpResult deleteClassificationPolicy(
			String policyName
	)
	{
		ClassificationConfiguration existingConfig =
			classificationMgr.queryByName(policyName);

		if(null == existingConfig)
		{
			return new classificationPolicyOpResult(
				false, 
				"Could not find policy named " +
				policyName + " to delete."
			);
		}
		else if(classificationMgr.removeConfiguration(existingConfig))
		{
			try
			{
				classificationIOManager.savePolicies(classificationMgr);
				classificationIOManager.loadPolicies();
				return classificationPolicyOpResult.SUCCESS;
			}
			catch(PolicyIoException e)
			{
				logging.getInstance().perrStackTrace(
					className, "deleteClassificationPolicy", e
				);

				return new classificationPolicyOpResult(
					false, "Error adding classification policy."
				);
			}				
		}
		else
		{
			return new classificationPolicyOpResult(
				false, "Error editing policy " + existingConfig.getName() + "."
			);
		}
	}

	/**
	 * Each classification's localized name is set back to its base name, and then the whole set is
	 * saved.
	 */
	public classificationPolicyOpResult resetClassifications() 
	{
		for(classification curClassification : 
			classificationManager.getInstance().getClassificationSet()
		)
		{
			// Reset each localized name back to the classification's base name
			curClassification.localizedNameSet(curClassification.nameGet());
		}

		try
		{
			classificationIOManager.savePolicies(classificationMgr);
			classificationIOManager.loadPolicies();
			return classificationPolicyOpResult.SUCCESS;
		}
		catch(PolicyIoException e)
		{
			logging.getInstance().perrStackTrace(
				className, "editClassification", e
			);

			return new classificationPolicyOpResult(
				false, "Error adding classification policy."
			);
		}		
	}

	/**
	 * Builds a replacement classification with the same index and base name, then swaps it into
	 * the set.
	 */
	public classificationPolicyOpResult editClassification(
		int categoryId, String newName, String newMTurkName
	) 
	{
		// The replacement keeps the existing base name of the category
		String categoryMturkName = 
			classificationMgr.getClassificationSet().findByIndex(categoryId)
					.nameGet();

		classification c = new classification(
			categoryId, categoryMturkName, newMTurkName
		);		
		c.localizedNameSet(newName);

		// The non-short-circuit & evaluates both sides, so add runs even when remove fails. For
		// example, if remove returns false and add returns true, then false & true is false and a
		// failure is returned, even though c is now in the set.
		if(
			!(
				classificationMgr.getClassificationSet().remove(c) &
				classificationMgr.getClassificationSet().add(c)
			)
		)
		{
			return new classificationPolicyOpResult(
				false, "Error adding classification policy."
			);
		}

		try
		{
			classificationIOManager.savePolicies(classificationMgr);
			classificationIOManager.loadPolicies();
			return classificationPolicyOpResult.SUCCESS;
		}
		catch(PolicyIoException e)
		{
			logging.getInstance().perrStackTrace(
				className, "editClassification", e
			);

			return new classificationPolicyOpResult(
				false, "Error adding classification policy."
			);
		}		
	}
	

	/**
	 * Dereferences the lookup result directly, so the named policy must exist.
	 */
	public classification getClassification(String policyName, int category)
	{
		return classificationMgr.getConfigurationByName(policyName)
									.getClassification(category);
	}
	
	public final String getCategories()
	{
		return new jalCategories().getCategories(false);
	}

	public final Map<String, String> getClassifications()
	{
		return classificationMgr.getClassificationSetAsMap();
	}
	
	/**
	 * Builds the list in this order: "Default", then the no-classifications entry only for report
	 * types that are none of acceptable, unacceptable, neutral or all-user summary, then every
	 * configured policy in the manager's order. For example, with 3 policies and a type outside
	 * those four, the list has 5 names. The extra 2 in the capacity covers the two fixed entries.
	 */
	public List<String> getAllClassificationPolicyNames(int type) 
	{
		List<ClassificationConfiguration> allconfigs =
			this.classificationMgr.configurationsGet();

		ArrayList<String> names = 
			new ArrayList<String>(allconfigs.size() + 2);
			
		names.add("Default");

		if(
			!(
				utilReportTypes.isAcceptableReport(type) ||
				utilReportTypes.isUnacceptableReport(type) ||
				utilReportTypes.isNeutralReport(type) ||
				utilReportTypes.isAllUserSummaryReport(type)
			)
		)
		{
			names.add(classificationManager.NO_CLASSIFICATIONS_CONFIG.getName());
		}

		for(ClassificationConfiguration config : allconfigs)
		{
			names.add(config.getName());
		}

		return names;
	}
	
	/**
	 * Returns the same literal that getAllClassificationPolicyNames puts first.
	 */
	public static String getDefaultName()
	{
		return "Default";
	}

	public static String getNoneName()
	{
		return "No Classifications";
	}
	
	/**
	 * Walks the categories in identity-set order and looks up each category's name in the form
	 * data. Missing keys are skipped. A present value is read as a classification index and stored
	 * under the category's uid. For example, a category named X with the form entry X=2 gets the
	 * classification at index 2.
	 */
	private void addPostDataToConfig(
			Map<String, String> httpPostData, 
			ClassificationConfiguration newConfig
	) 
	{
		for(
			Category id : 
				listhackInterface.getInstance().getOrderedIdentitySet()
		)
		{
			String value = httpPostData.get(id.getName());
			if(null != value)
			{
				classification c = 
					classificationMgr.getClassificationSet()
						.findByIndex(Integer.parseInt(value));

				newConfig.putClassification(id.getUid(), c);
			}
		}
	}
	
	/**
	 * SUCCESS is one shared instance with a null message; every failure gets a new instance with
	 * its own text.
	 */
	public static class classificationPolicyOpResult
	{
		public static final classificationPolicyOpResult SUCCESS = 
			new classificationPolicyOpResult(true, null);
		
		private boolean success;
		private String errorMessage;

		public classificationPolicyOpResult(boolean success, String errorMessage)
		{
			this.success = success;
			this.errorMessage = errorMessage;
		}
		
		public boolean isSuccess()
		{
			return this.success;
		}

		public String getErrorMessage()
		{
			return this.errorMessage;
		}
		
		public String toJsonString()
		{
			return this.toJson().toString();
		}

		/**
		 * Stores success as the strings "true" or "false", not as a JSON boolean. With org.json,
		 * putting a null value removes the key, so a success result carries only "success". The
		 * checked JSONException is rethrown unchecked.
		 */
		public JSONObject toJson()
		{
			try
			{
				JSONObject result = new JSONObject();
				result.put("success", (this.isSuccess()?"true":"false"));
				result.put("errorMessage", this.getErrorMessage());
				return result;
			}
			catch(JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}
	
	
	/**
	 * Copies the singleton's classification set into a new list, so callers can change the list
	 * without changing the set.
	 */
	public static List<classification> classificationListGet()
	{
		return new ArrayList(
			classificationManager.getInstance().getClassificationSet());
	}	
}
