package unnamed;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwBody;

/**
 * Page body made of the stored JavaScript plus a footer formatted with the page's parameters.
 */
public class DivUpdateBody extends wfwBody
{
	private static final String logTag = "wfwBodyDivUpdate";
	
	//
	// parameters used to format the footer
	//
	private Object[] bodyParams = new Object[] {};
	
	//
	// constructor
	//
	public DivUpdateBody ()
	{
		super ();
	}
	
	//
	// build the body
	//
	public String build ()
	{
		StringBuffer body = new StringBuffer ();
		
		// setup the javascript get
		body.append (javascriptGet ().toString ());
		
		// build the footer
		body.append (buildFooterDivUpdate ());
		
		return body.toString ();
	}
	
	//
	// build the body trailer
	//
	private StringBuffer buildFooterDivUpdate ()
	{
		String methodName = "buildBodyFooterDivUpdate";

		StringBuffer parsedFooter = new StringBuffer();
        // No footer template gives an empty footer instead of an error.
        if (htmlBodyFooterDivUpdate != null)
        {
        	String localFooter = htmlBodyFooterDivUpdate.toString();
        	parsedFooter.append(utilProperties.format(localFooter, bodyParams));
        }

		return parsedFooter;
	}
	
	//
	// set the page info
	//
	public void setPageInfo (String title, String style, String backgroundImage, Object[] bodyParams)
	{
		// intialized to 0 length string
		body = new StringBuffer ();
		
		// set the new title
		pageTitleSet (title);
		
		// set the title style
		titleStyleSet (style);
		
		// set the background image
		backgroundImageSet (backgroundImage);
		
		// set the body params
		this.bodyParams = bodyParams;
		
		// set the javascript for this screen after loading
		javascriptSet (new StringBuffer ());
	}
}
