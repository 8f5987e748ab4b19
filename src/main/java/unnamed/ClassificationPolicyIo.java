/*
 * Loads classification policies from an XML file in the database directory into the shared
 * classificationManager, and writes them back. loadPolicies clears the manager, then feeds the
 * file to a ClassificationPolicyReader. When the file is missing, it installs the default set and
 * saves it at once so the file exists. savePolicies writes the manager's toXmlScript output and,
 * after a successful write, updates categories on secondaries when any exist.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import wc.reporter.configurables.classificationManager;
import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
* Provides helper methods that read and write classification policies in
* classificationPolicies.xml. See also the ClassificationPolicyReader class.
*/
public class ClassificationPolicyIo {

	private static final String IO_LOG_TAG = "classificationIOManager";

	private final static String POLICY_FILE_NAME = "classificationPolicies.xml";

	/**
	 * Computed once at class initialisation from the database directory and separator, so later
	 * changes to those paths are not seen here.
	 */
	public final static String POLICY_FILE_PATH = utilProductPaths.getDbDirectory() + utilProductPaths.getFileSeparator() + POLICY_FILE_NAME;

	public void loadPolicies() throws PolicyIoException{
		try {

			// Clearing comes before the file is opened, so the missing-file branch below starts
			// from an empty manager before defaults are set.
			classificationManager.getInstance().clearClassificationPolicies();
			ClassificationPolicyReader configReader = new ClassificationPolicyReader(new FileInputStream(POLICY_FILE_PATH));
			configReader.parseData();
		} catch (FileNotFoundException e) {
			if(logging.getInstance().perrReady()){
				logging.getInstance().perr(IO_LOG_TAG, "readIn", POLICY_FILE_PATH + " not found, so using default settings.");
			}

			// Initialize classification manager with default policies.
			classificationManager.getInstance().setDefaultClassificationSet();
			// Create default file if it does not exist
			try {
				// A PolicyIoException from this save reaches the caller unchanged, because the
				// catch (Exception) below belongs to the same try and does not see exceptions
				// thrown inside this handler.
				savePolicies(classificationManager.getInstance());
				if(logging.getInstance().pdebugReady()){
					logging.getInstance().pdebug(IO_LOG_TAG, "readIn", POLICY_FILE_PATH + " was created succesfully with default settings.");
				}
			}
			catch(PolicyIoException ex) {
				throw ex;
			}
		} catch (Exception e) {
			if(logging.getInstance().perrReady()){
				logging.getInstance().perrStackTrace(IO_LOG_TAG, "readIn", e);
			}
			// Any other failure, including one from the reader, is reported with the file path but
			// without the original exception as its cause.
			throw new PolicyIoException(POLICY_FILE_PATH, "Unable to read in file " + POLICY_FILE_PATH);
		}
	}

	public void savePolicies(classificationManager classificationManager) throws PolicyIoException{
		FileUtils fileIo = new FileUtils();
		if (!fileIo.putFile(POLICY_FILE_PATH, classificationManager.toXmlScript(), true)) {
			if (logging.getInstance().perrReady()){
				logging.getInstance().perr(IO_LOG_TAG, "writeOut", "Unable to write out file " + POLICY_FILE_PATH);
			}
			throw new PolicyIoException(POLICY_FILE_PATH, "Unable to write out file " + POLICY_FILE_PATH);
		}

		// if we have secondaries, update their categories
		if (array.getInstance().hasSecondaries()) {
			new CategoryConfiguration().updateCategories(array.getInstance().arraysCommGet());
		}
	}

}
