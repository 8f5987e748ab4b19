/*
 * Serves the hidden frame that reports progress of a download settings test kept in the HTTP
 * session. getContent first calls checkDownloadJob. On the first request that method starts and
 * stores a test job; on later requests it turns a canceled or failed job into a final message and
 * flags. getContent then writes a page whose script copies the message into the DOWNLOAD_TEST
 * element of the sibling display frame and publishes a status variable. While the job is pending
 * the page reloads itself every 500 ms, so each reload reruns checkDownloadJob against the same
 * session attribute.
 */
package wc.browser.setup;

import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.DownloadSettingsTestJob;
import unnamed.HelpPageLoader;
import unnamed.WebApplication;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwPage;

/**
* Hidden frame used to update the Download Settings test results via
* JavaScript when the results are available.<BR>
* 
*/
public class browserDownloadSettingsTestHidden extends BrowserPage
{
	/* The name of the java class used for logging error messages.
	 *
	 */
	private static final String className = "browserDownloadSettingsTestHidden";
	
	private String message = null;
	/**
	 * Set by checkDownloadJob and read by getContent: pending decides whether the frame keeps
	 * reloading, and hasErrors picks completed_errors over completed_ok.
	 */
	private boolean pending = true, hasErrors = false;




	/**
	* Constructor used to eliminate need to initialize anything.
	* Allows construction of type.
	*/
	public browserDownloadSettingsTestHidden()
	{
	}		



	/**
	* Constructor<BR>
	*/
	public browserDownloadSettingsTestHidden(WebApplication context)
	{
		super.context = context;
	
		initComponents();
		
	}



	/* Initialize any additional objects.
	 *
	 */
	private void initComponents()
	{
		super.header = new DivUpdateBody();
	}
	
	
	
	private void checkDownloadJob()
	{
		String methodName = "getData";
		
		// Reset to the pending defaults on each call; only the cancel and error branches below
		// change them.
		message = "Testing current Download Settings. Please wait...";
		pending = true;
		hasErrors = false;
		
		Object obj = this.context.threadData.getSession().getAttribute("downloadTest");
		// On the first poll the job is queued and kept in the session, so later reloads find it
		// instead of starting another.
		if (obj == null)
		{
			DownloadSettingsTestJob downloadJob = new DownloadSettingsTestJob(this.context.config);
			jobQueue.getInstance().enqueue(downloadJob,true);
			this.context.threadData.getSession().setAttribute("downloadTest",downloadJob);
		}
		else if (obj instanceof DownloadSettingsTestJob)
		{
			DownloadSettingsTestJob downloadJob = (DownloadSettingsTestJob)obj;
			// A job that is neither canceled nor carrying an error leaves the defaults, so the
			// frame keeps waiting; a value of another type under this key does the same.
			if (downloadJob.isCanceled() == true)
			{
				this.context.threadData.getSession().removeAttribute("downloadTest");
				message = "Download Settings Test Was Canceled";
				pending = false;
				hasErrors = true;
			}
			else if (downloadJob.getError() != null)
			{
				// The attribute is removed once a final result is read, so a later test starts a
				// new job.
				this.context.threadData.getSession().removeAttribute("downloadTest");
			
				byte[] data = HelpPageLoader.getInstance().getPageBytes(downloadJob.getError().getHelpPath());
				if (data == null)
				{
					// Without help page bytes, the error text and help path are HTML-escaped
					// because the message is later written into innerHTML.
					message  = "ERROR: " + escapeHtml(downloadJob.getError().getMessage()) + "(" +  escapeHtml(downloadJob.getError().getHelpPath()) + ")";
					hasErrors = true;
				}
				else
				{
					// The help page is decoded with the platform default charset and inserted as
					// HTML without escaping; CRLF pairs become spaces to keep it on one line.
					String line = new String(data);
					message = line.replaceAll("\r\n"," ");
					// Only help paths under this failure prefix count as errors, so a non-null
					// getError with any other loaded help page ends as completed_ok; that is the
					// only way pending ends without errors.
					if (downloadJob.getError().getHelpPath().startsWith("/help/setup/downloadsettings/test/failure"))
					{
						hasErrors = true;
					}
				}
			
			
				pending = false;
			}
		}

		
	}

	
	@Override
	public String getContent()
	{
		String methodName = "buildDefault";
		
		checkDownloadJob();
	
		StringBuffer api = new StringBuffer();
		
		
		/* Build the page.
		 *
		 */
		page = new wfwPage();
		page.set(super.context.getProductName(),super.context.getProductType());
		page.builtBySet(this.getClass(), className, methodName);
		
		/* Create a hidden frame to indicate to Javascript in the
		 *  parent frame whether or not the download test is complete.
		 *
		 */
		api.append(page.buildHiddenFrameHeader());
		api.append("\n");
		api.append("<SCRIPT LANGUAGE=\"JavaScript1.2\">");
		api.append("\n");
		api.append("function sleep()\n");
		api.append("{\n");
		api.append("	");
		api.append("setTimeout ( \"update()\", 500 );");
		api.append("}\n");
		api.append("function update()\n");
		api.append("{\n");
		api.append("	location.reload(true);\n");
		api.append("}\n");
		api.append("function setResults()\n");
		api.append("{\n");
		api.append("	var obj = ");
		api.append("parent.display.document.getElementById ( \"DOWNLOAD_TEST\" );\n");
		api.append("	if ( obj )\n");
		api.append("	{\n");
		api.append("		" + "obj.innerHTML = '" + escapeJsString(message) + "';\n");
		api.append("	}\n");
		
		// While the job is pending, setResults always schedules a reload.
		if ( pending )
		{
			api.append("	sleep();\n");
		}
		else
		{
			// Once the job has finished, this else pairs with the if above, so a reload is
			// scheduled only while the display frame has no DOWNLOAD_TEST element yet, for example
			// before it has loaded.
			api.append("	else\n");
			api.append("	{\n");
			api.append("		sleep();\n");
			api.append("	}\n");
		}
		api.append("}\n");
		
		if ( pending )
		{
			api.append("var status='not_completed';\n");
		}
		else
		{
			if (hasErrors)
			{
				api.append("var status='completed_errors';\n");
			}
			else
			{
				api.append("var status='completed_ok';\n");
			}
		}
		
		
		api.append("var DONE='true';\n");
		api.append("</SCRIPT>");
		api.append("\n");
		api.append("<BODY BGCOLOR=" + "white" );
		// setResults runs on load, after the status variable above already exists for the parent
		// frame's poller.
		api.append(" onLoad=\"" + "setResults();");
		api.append( "\">" );
		api.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
		api.append("This is a hidden \"data\" frame." );
		api.append( "</CENTER>" );
		api.append("</BODY>\n");
		api.append("</HTML>\n");
	
		
		/* Return the result of building the page from all the pieces
		 *  that have been added.
		 *
		 */
		return(api.toString());
		
	}

	


	/* Encode plain text for display inside HTML.
	 *
	 */
	private static String escapeHtml(String text)
	{
		// String.valueOf turns a null argument into the text "null" rather than failing; for
		// example a<b becomes a&lt;b.
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':  sb.append("&amp;"); break;
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}



	/* Encode text for use inside a single-quoted JavaScript string
	 *  within a SCRIPT element.
	 *
	 */
	private static String escapeJsString(String text)
	{
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"':  sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<':  sb.append("\\u003C"); break;
				case '>':  sb.append("\\u003E"); break;
				case '&':  sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}



	/**
	* Determine if this applet is supported based on product.<BR>
	*/
	@Override
	public boolean isEnabled()
	{
		return ( super.context.threadData.getSession().getUser().isAdmin() );
	}


}
