/*
 * Renders a single HTML input element by filling the numbered placeholders of a header template
 * with the component's name, size, style, value, type, maxlength and a mode-dependent attribute,
 * then appending a footer. Header and footer come from the property file, with built-in defaults,
 * when the constructor calls htmlSetup, so build only works from that cached text. The input type
 * is looked up once and cached in a static field that every instance shares; each constructor
 * clears it, so the next typeGet reads it again.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwTextEntry extends wfwComponent
{
    private static final String CURRENT_CLASS_NAME = "wfwTextEntry";

    private static String
    textentryType = null;
    private static String
    maxLength = null;

    private StringBuffer
    	htmlInputHeader = null;
    private StringBuffer
    	htmlInputFooter = null;

    public wfwTextEntry()
    {
		super();

		// textentryType is static, so clearing it here affects every instance and forces the next
		// typeGet call to re-read the property.
		textentryType = null;

		nameSet(null);
		compSizeSet(null);
		init();
		htmlSetup();
    }

    /************************************************************************************
     *
     * set()
     *
     * @param name<br>
     * @param size<br>
     * @param style<br>
     * @param maxlength<br>
     * @param value<br>
     *
     ************************************************************************************
     */

    public void set(String name, String size, String style)
    {
    	set(name, size, style, "");
    }

    /**
     * The shorter overloads pass "" for the missing value and maxlength, so every call ends in the
     * five-argument form.
     */
    public void set(String name, String size, String style, String value)
    {
    	set(name, size, style, value, "");
    }

    public void set(String name, String size, String style, String value, String maxlength)
    {
		nameSet(name);
		compSizeSet(size);
		styleSet(style);
		valueSet(value);

		maxlengthSet(maxlength);
    }

    /********************************************************************************
     *
     * htmlSetup()
     *
     ********************************************************************************
     */

    private void htmlSetup()
    {
		String
			methodName="htmlSetup";

		synchronized(wfwTextEntry.class)
		{
			// A new instance always has null buffers, so each constructor reads both properties
			// once.
			if(htmlInputHeader == null) {
				htmlInputHeader = new StringBuffer();

				htmlInputHeader.append(
					utilProperties.getPropValue(
						propFileGet(),
						"textentryHeader",
						"<INPUT TYPE={4} NAME=\"{0}\"{1}{2}{3}{5}{6}"));
			}

			if(htmlInputFooter == null) {
				htmlInputFooter = new StringBuffer();

				htmlInputFooter.append(
					utilProperties.getPropValue(
						propFileGet(),
						"textentryFooter",
						">"));
			}
		}
    }

    /********************************************************************************
     *
     * build()
     *
     ********************************************************************************
     */

    public String build() {
    	return build(0);
    }

    /********************************************************************************
     *
     * build()
     *
     ********************************************************************************
     */

    public String build(int clientInputDeviceMode)
    {
		StringBuffer
			htmlCode = new StringBuffer();

		if(htmlInputHeader != null) {

		    // Each slot fills the placeholder of the same number in the template; in the default
		    // template {4} comes right after TYPE=, so any onclick text is appended to the type
		    // value.
		    Object[] formatArgs = new Object[7];

		    formatArgs[0] = nameGet();						//	NAME
		    formatArgs[1] = buildSizeCode();				//	SIZE
		    formatArgs[2] = buildStyleCode();				//	STYLE
		    formatArgs[3] = buildValueCode();				//	VALUE
		    if ( onclickGet() != null )
		    	formatArgs[4] = typeGet() + onclickGet();	//	TYPE=
		    else
		    	formatArgs[4] = typeGet();					//	TYPE=
		    formatArgs[5] = buildMaxlengthCode();			//	MAXLENGTH
		    formatArgs[6] = "";

		    // mode 1: read-only, mode 2: disabled, mode 9: id with autocomplete off
		    if(clientInputDeviceMode == 1) {
		    		formatArgs[6] = readonlyCodeGet();	//  READ-ONLY OPTION
		    		formatArgs[6] = " readonly=\"\"";
		    }
		    else if(clientInputDeviceMode == 2)
		    		formatArgs[6] = disableCodeGet();
		    else if(clientInputDeviceMode == 9)
		    		formatArgs[6] = " id=\"" + nameGet() + "\" autocomplete=\"off\"";		

		    htmlCode.append(utilProperties.format(htmlInputHeader.toString(), formatArgs));
		}

		// The footer and a newline are appended even when no header was built.
		if(htmlInputFooter != null) {
			htmlCode.append(htmlInputFooter.toString());
			htmlCode.append("\n");
		}
	
		return(htmlCode.toString());
    }

    public String typeGet()
    {
		// Reads the property only while the static cache is null and falls back to "textentry"
		// when the property is absent.
		if(textentryType == null)
			textentryType = utilProperties.getPropValue(propFileGet(), "textentryType", "textentry");

		return(textentryType);
    }
}
