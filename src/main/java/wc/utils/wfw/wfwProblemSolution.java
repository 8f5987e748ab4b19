package wc.utils.wfw;

import unnamed.DateFormatter2;
import unnamed.LabelComponent;
import unnamed.DataLabel;
import unnamed.ErrorMessageLabel;

import wc.utils.utilProperties;

/********************************************************************************
 * This class builds a standard problem/solution message used for dynamic error
 * generated messages. <br>
 *  
 */
public class wfwProblemSolution extends wfwComponent {
	// constants
	private static final String CURRENT_CLASS_NAME = "wfwProblemSolution";
	/**
	 * Every key in this class is read from this one properties file.
	 */
	private final static String propFile = "webServerBrowserScreens";

	private final static String psSectionKeyword = "problem.pstitle";
	private final static String sSectionKeyword = "problem.stitle";
	private final static String statusKeyword = "problem.status";
	private final static String solutionKeyword = "problem.solution";
	private final static String problemKeyword = "problem.problem";

	private final static int MAX_SOLUTIONS = 10;

	private String propertyFilePath = ""; // references the property key
											// pattern used to locate the text
											// strings to be displayed
	private final static String defaultPropertyFilePath = "problem.{0}.default";

	// data
	private ErrorMessageLabel labelMsgError = new ErrorMessageLabel();
	private LabelComponent label = null;
	private DataLabel labelData = null;
	private wfwSection section = null;
	private static StringBuffer statusSectionHeader = null;
	private static StringBuffer psSectionHeader = null;
	private static StringBuffer statusHeader = null;
	private static StringBuffer solutionHeader = null;
	private static StringBuffer problemHeader = null;

	private StringBuffer status = null;
	private StringBuffer solution = null;
	private StringBuffer problem = null;
	private String result = "";

	private StringBuffer key = null;
	private Object[] arguments = (Object[]) null;
	private int maxSolutions = 0;

	public wfwProblemSolution( ) {
		super();
		init();
		htmlSetup();
	}

	// *******************************************************
	// BEGIN html-related items
	// *******************************************************
	private void htmlSetup() {
		final String currentMethodName = "htmlSetup";

		// The headers are static and read once under the class lock, but the instance fields below
		// are reset on every construction.
		synchronized (wfwProblemSolution.class) {

			if (problemHeader == null) {
				problemHeader = new StringBuffer();
				problemHeader
						.append(utilProperties
								.getPropValue(
										propFile,
										problemKeyword,
										// if the property doesn't exist, show
										// an error to the user.
										"ERROR: " + problemKeyword));
			}

			if (solutionHeader == null) {
				solutionHeader = new StringBuffer();
				solutionHeader
						.append(utilProperties
								.getPropValue(
										propFile,
										solutionKeyword,
										// if the property doesn't exist, show
										// an error to the user.
										"ERROR: " + solutionKeyword));
			}

			if (psSectionHeader == null) {
				psSectionHeader = new StringBuffer();
				psSectionHeader.append(utilProperties.getPropValue(propFile,
						psSectionKeyword,
						// if the property doesn't exist, show an
						// error to the user.
						"ERROR: " + psSectionKeyword));
			}

			if (statusSectionHeader == null) {
				statusSectionHeader = new StringBuffer();
				statusSectionHeader.append(utilProperties.getPropValue(
						propFile,
						sSectionKeyword,
						// if the property doesn't exist, show an
						// error to the user.
						"ERROR: " + sSectionKeyword));
			}

			if (statusHeader == null) {
				statusHeader = new StringBuffer();
				statusHeader.append(utilProperties.getPropValue(propFile,
						statusKeyword,
						// if the property doesn't exist, show an
						// error to the user.
						"ERROR: " + statusKeyword));
			}

			// Each instance starts with 10 solutions, no arguments and an empty path, so build
			// uses the default pattern.
			maxSolutions = MAX_SOLUTIONS;
			arguments = (Object[]) null;
			propertyFilePath = "";
		}
	}

	// *******************************************************
	// BEGIN SET
	// *******************************************************
	/**
	  * Allows the user to set the propertyFilePath to something else, like:
	  *  problem.{0}.about problem.{0}.addRoot problem.{0}.addProject
	  *  problem.{0}.insertDir etc.
	  * 
	  * @param propertyFilePath
	  *            key pattern in the .properties file. When the message is
	  *            built, "{0}" is replaced with "status", "problem" and
	  *            "solution" to find the status, problem and solution
	  *            entries. The default is "problem.{0}.default".
	  * 
	  * Note:
	  * ------
	  * 
	  * Solutions are numbered: each solution key is the solution key
	  * followed by ".s" and the solution number, starting with 1. Reading
	  * stops at the first missing entry or at the maximum set with
	  * setMaxSolutions, which defaults to 10.
	  */

	public void setPropertyFilePath( String propertyFilePath ) {
		String method = "setPropertyFilePath";
		this.propertyFilePath = propertyFilePath;
	}

	public void setStatus( String keyName ) {
		String method = "setStatus";
		status = new StringBuffer();
		status.append(utilProperties.getPropValue(propFile, keyName, "ERROR: "
				+ keyName));
	}

	public void setStatus( String keyName, Object[] Arguments ) {
		String method = "setStatus";
		result = utilProperties.getPropValue(propFile, keyName, "ERROR: "
				+ keyName);
		status = new StringBuffer();
		status.append(utilProperties.format(result, Arguments));
	}

	public void setProblem( String keyName ) {
		String method = "setProblem";
		problem = new StringBuffer();
		problem.append(utilProperties.getPropValue(propFile, keyName, "ERROR: "
				+ keyName));
	}

	public void setProblem( String keyName, Object[] Arguments ) {
		String method = "setProblem";
		result = utilProperties.getPropValue(propFile, keyName, "ERROR: "
				+ keyName);
		problem = new StringBuffer();
		problem.append(utilProperties.format(result, Arguments));
	}

	public void setSolutions( ) {
		String method = "setSolutions";
		solution = new StringBuffer();
	}

	public void setMaxSolutions( int maxSolutions ) {
		String method = "setSolutions";
		// Zero or negative values are ignored, keeping the previous maximum.
		if (maxSolutions > 0)
			this.maxSolutions = maxSolutions;
	}

	public void setArguments( Object[] arguments ) {
		String method = "Arguments";
		this.arguments = arguments;
	}

	public void addSolutions( String baseKey ) {
		String method = "addSolution";
		if (solution != null) {
			// Keys are baseKey plus ".s" and the number from 1, for example
			// "problem.solution.default.s1". Reading stops at the first missing key, so a gap
			// hides all later solutions, as does any value that itself starts with "ERROR:".
			for (int i = 1; i <= this.maxSolutions; i++) {
				key = new StringBuffer();
				key.append(baseKey);
				key.append(".s");
				key.append(DateFormatter2.intToString("0", i));

				result = utilProperties.getPropValue(propFile, key.toString(),
						"ERROR:" + key.toString());
				if (result.startsWith("ERROR:"))
					return;
				solution.append("<LI>");
				solution.append(result);
				solution.append("\n");
			}
		}
	}

	public void addSolutions( String baseKey, Object[] arguments ) {
		String method = "addSolution";

		// Does nothing unless setSolutions has first created the buffer.
		if (solution != null) {
			for (int i = 1; i <= this.maxSolutions; i++) {
				key = new StringBuffer();
				key.append(baseKey);
				key.append(".s");
				key.append(DateFormatter2.intToString("0", i));

				result = utilProperties.getPropValue(propFile, key.toString(),
						"ERROR:" + key.toString());
				if (result.startsWith("ERROR:"))
					return;

				solution.append("<LI>");
				solution.append(utilProperties.format(result, arguments));
				solution.append("\n");

			}
		}
	}

	public StringBuffer REMOVEbuildProblemSolutionMsg( ) {
		String method = "REMOVEbuildProblemSolutionMsg";

		// set up all label components
		label = new LabelComponent();
		labelData = new DataLabel();
		section = new wfwSection();

		if (problem == null) {
			problem = new StringBuffer();
			problem.append("No problems detected");
		}

		labelData.configure(problem.toString());
		section.set(psSectionHeader.toString());
		section.add("TOP", problemHeader.toString(),
				"TOP", labelData.buildLabelHtml());
		section.addSpacer();
		section.addSpacer();

		if (solution == null) {
			solution = new StringBuffer();
			solution.append("No solution for this problem");
		}

		labelData.configure(solution.toString());
		section.add("TOP", solutionHeader.toString(),
				"TOP", labelData.buildLabelHtml());

		return section.build();
	}

	public String build( ) {
		// An empty path selects "problem.{0}.default". With it, {0} yields keys such as
		// "problem.status.default", "problem.problem.default" and "problem.solution.default".
		if (propertyFilePath.equals(""))
			setPropertyFilePath(defaultPropertyFilePath);

		String method = "";
		String key = "";
		Object[] Arguments = new Object[1];

		Arguments[0] = "status";
		key = utilProperties.format(propertyFilePath, Arguments);
		// When arguments were set, the same array fills placeholders in the status, the problem
		// and every solution.
		if (arguments != (Object[]) null)
			setStatus(key, arguments);
		else
			setStatus(key);

		Arguments[0] = "problem";
		key = utilProperties.format(propertyFilePath, Arguments);
		if (arguments != (Object[]) null)
			setProblem(key, arguments);
		else
			setProblem(key);

		// The solutions buffer is reset here, so solutions added before build are dropped and only
		// those from the property pattern remain.
		this.setSolutions();
		Arguments[0] = "solution";
		key = utilProperties.format(propertyFilePath, Arguments);
		if (arguments != (Object[]) null)
			addSolutions(key, arguments);
		else
			addSolutions(key);

		StringBuffer sb = new StringBuffer();

		// set up all label components
		labelMsgError = new ErrorMessageLabel();
		label = new LabelComponent();
		labelData = new DataLabel();
		section = new wfwSection();

		// The status section is built and appended first; the same section object is then reset
		// with set for the problem and solution part.
		section.set(statusSectionHeader.toString());

		// configure individual labels
		label.configure(statusHeader.toString(), "body1", wfwComponent.BOLD,
				wfwComponent.NO_ITALICS, wfwComponent.NO_UNDERLINE);
		labelMsgError.configure(status.toString());

		// assemble components into section.
		section.add(label.buildLabelHtml(), labelMsgError.buildLabelHtml());

		// build section outcome
		sb.append(section.build());

		// Problem is never null here, since setProblem was called above, so a missing key shows
		// its "ERROR: " text rather than this default.
		if (problem == null) {
			problem = new StringBuffer();
			problem.append("No problems detected");
		}

		labelData.configure(problem.toString());
		section.set(psSectionHeader.toString());
		section.add("TOP", problemHeader.toString(),
				"TOP", labelData.buildLabelHtml());
		section.addSpacer();

		section.addSpacer();

		if (solution == null) {
			solution = new StringBuffer();
			solution.append("No solution for this problem");
		}

		labelData.configure(solution.toString());
		section.add("TOP", solutionHeader.toString(),
				"TOP", labelData.buildLabelHtml());

		sb.append(section.build());
		return sb.toString();
	}

} // class wfwProblemSolution ends
