/*
 * Fetches a file from an array member by its source path and writes the response body to a local
 * destination file. createRequest asks for the source path and openOutputStream opens the
 * destination. toXmlScript records both paths as constructor parameters for replay.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileCopyCommand
extends CommMessage
{
	static final private String logTag = "commMessageFileGet";
	private String sourcePath;
	private String destinationPath;

	public FileCopyCommand(String sourcePath, String destinationPath)
	{
		this.sourcePath = sourcePath;
		this.destinationPath = destinationPath;
	}

	@Override
	public HttpRequestHeader createRequest()
	{
		return HttpRequestBuilder.buildTransferRequest(sourcePath);
	}

	public String toXmlScript(String indent)
	{
		StringBuilder out = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>();

		out.append(indent).append("<command>\n");

		String commandIndent = indent + "\t";
		out.append(commandIndent).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" >\n");

		parameters.add(this.sourcePath);
		parameters.add(this.destinationPath);

		out.append(XmlCommandBuilder.buildXmlParams(parameters, commandIndent+"\t")).append("\n");
		out.append(commandIndent).append("</object>\n");

		out.append(indent).append("</command>\n");

		return out.toString();
	}

	@Override
	public OutputStream openOutputStream()
	throws IOException
	{
		// FileOutputStream creates the file or truncates an existing one, and throws if the parent
		// directory is missing.
		return new FileOutputStream(this.destinationPath);
	}

	@Override
	public String getDescription()
	{
		// Only the file name is used, so copies of same-named files from different directories
		// have equal descriptions and compare equal.
		return "Getting file: " + new File(this.sourcePath).getName();
	}

	@Override
	public final boolean isCancelled()
	{
		return true;
	}

	public final String getSourcePath()
	{
		return this.sourcePath;
	}

	public final String getDestinationPath()
	{
		return this.destinationPath;
	}
}
