/*
 * Requests a page by name from an array member and keeps the response body in memory so that
 * getPageContent can return it as text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PageGetCommand
extends CommMessage
{
	static final private String logTag = "commMessagePageGet";
	private String pageName;
	private ByteArrayOutputStream pageBuffer;

	public PageGetCommand(String pageName)
	{
		this.pageName = pageName;
	}

	@Override
	public HttpRequestHeader createRequest()
	{
		return HttpRequestBuilder.buildGetRequest(this.pageName);
	}

	public String toXmlScript(String indent)
	{
		StringBuilder out = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>();

		out.append(indent).append("<command>\n");

		String commandIndent = indent + "\t";
		out.append(commandIndent).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" >\n");

		parameters.add(this.pageName);

		// The parameter list is indented one tab deeper than the object element and is followed by
		// a newline.
		out.append(XmlCommandBuilder.buildXmlParams(parameters, commandIndent+"\t")).append("\n");
		out.append(commandIndent).append("</object>\n");

		out.append(indent).append("</command>\n");

		return out.toString();
	}

	@Override
	public OutputStream openOutputStream()
	throws IOException
	{
		// Each call makes a fresh buffer, so only the body written to the last opened stream is
		// kept.
		this.pageBuffer = new ByteArrayOutputStream();

		return this.pageBuffer;
	}

	@Override
	public String getDescription()
	{
		return "Getting page: " + this.pageName;
	}

	@Override
	public final boolean isCancelled()
	{
		return false;
	}

	public String getPageContent()
	{
		// Returns an empty string before any stream is opened. Otherwise the bytes are decoded
		// with the platform default charset.
		return this.pageBuffer != null ? this.pageBuffer.toString() : "";
	}
}
