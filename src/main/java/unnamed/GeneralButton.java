package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwButton;

/**
 * GeneralButton builds the HTML code for a general form button.
 *
 */
public class GeneralButton extends SubmitButton
{

	/***************************************************
	  Class Definitions
	 ***************************************************/
	 private static final String NAME = "wfwButtonGeneral";


	/***************************************************
	  Constructor
	 ***************************************************/
	/**
	 * Empty constructor that disables the extra code by default.
	 */
	public GeneralButton()
	{
		super();
		// The extra code is disabled by default, so buildExtra adds nothing unless a caller
		// enables it.
		setExtraEnabled(false);
	}


	/***************************************************
	  Build Methods
	***************************************************/
	/**
	* Builds the HTML button code.
	* @return String
	*/
	@Override
	public String build()
	{
		return build(0);
	}

	/**
	* Builds the HTML button code.
	* @param showInactiveCode int 1 for read only code, 2 for disabled code
	* @return String
	*/
	@Override
	public String build(int showInactiveCode)
	{
		StringBuffer returnBuffer = new StringBuffer();

		// When the shared input header template is missing, no opening tag is written, but the
		// rest is still added.
		if (wfwButton.htmlInputHeader != null)
		{
			// These six values fill slots 0 to 5 of the template, with slot 3 always empty.
			Object[] params = new Object[6];
			params[0] = nameGet();
			params[1] = valueGet();
			params[2] = buildStyleCode();
			params[3] = "";
			params[4] = buttonTypeGet();
			params[5] = "";

			// Any other code, including 0, leaves slot 5 empty so the button is active.
			if (showInactiveCode == 1)
				params[5] = readonlyCodeGet();
			else if (showInactiveCode == 2)
				params[5] = disableCodeGet();

			returnBuffer.append(utilProperties.format(wfwButton.htmlInputHeader.toString(), params));
		}

		// The onclick code is added only when the handler is set and not empty.
		if ( (onclickGet() != null) && (!(onclickGet().equals("")) ))
		{
			returnBuffer.append(buildOnclickCode());
		}

		if (wfwButton.htmlInputFooter != null)
		{
			returnBuffer.append(wfwButton.htmlInputFooter.toString());
		}

		// The same inactive code is passed on so the extra code matches the button state.
		returnBuffer.append(buildExtra(showInactiveCode));

		return returnBuffer.toString();
	} /* build */
}
