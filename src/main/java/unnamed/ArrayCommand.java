/*
 * Wraps a named script command and its argument names as a message for array members, and turns
 * each member's reply into a map of named values. createRequest sends only the command. setResult
 * is called with a key for each reply; it parses the reply, takes its first row and pairs each
 * value with the argument name at the same position. The parsed maps build up in a per-key results
 * map that getResultValues and getAllResults expose. toXmlScript writes the command, arguments and
 * description back out as a replayable script entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wc.utils.array.arrayJettyUtilities;

public class ArrayCommand
extends CommMessage
{
	private List<String> arguments = null;
	private Map<String, Map<String, Object>> results = null;
	private String command = "";
	private String description = "";

	public ArrayCommand(String command, List<String> arguments)
	{
		// Description starts as null, so until setDescription is called getDescription returns
		// null and CommMessage.equals treats this message as unequal to every other.
		this.description = null;
		this.command = command;
		this.arguments = arguments;
		if (this.arguments == null)
		{
			// A null argument list becomes empty, so setResult can index it without a null check
			// and then names every value by its position.
			this.arguments = new ArrayList<String>();
		}
		results = new HashMap<String,Map<String,Object>>();
	}

	public String toXmlScript(String indent)
	{
		List<Object> parameters = new ArrayList<Object>();
		StringBuffer out = new StringBuffer();

		// build the execution command
		out.append(indent).append("<command>\n");

		String commandIndent = indent + "\t";

		// define the object
		out.append(commandIndent).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" >\n");

		// Parameters go in the constructor's order, command first and arguments second.
		parameters.add(this.command);
		parameters.add(this.arguments);

		out.append(XmlCommandBuilder.buildXmlParams(parameters, commandIndent));
		out.append(commandIndent).append("</object>\n");

		parameters.clear();
		parameters.add(this.description);

		out.append(XmlCommandBuilder.buildXmlMethod("setDescription", true, null, parameters, commandIndent));

		out.append(indent).append("</command>\n");

		return out.toString();
	}

	@Override
	public HttpRequestHeader createRequest()
	{
		return HttpRequestBuilder.buildScriptRequest(this.command);
	}

	@Override
	public void setResult(String key, HttpResponseHeader response, String error)
	{
		super.setResult(key, response, error);

		// ONLY get the content if we have it
		if (response != null && response.getContent() != null)
		{
			List<?> array = arrayJettyUtilities.arrayConvert(response.getContentString());

			if (!array.isEmpty())
			{
				Object firstRow = array.get(0);

				if (firstRow instanceof ArrayList<?>)
				{
					Map<String, Object> resultValues = new HashMap<String, Object>();
					int index = 0;

					for (Object value: (ArrayList<?>) firstRow)
					{
						// Values past the end of the argument list are named by their position:
						// with arguments ["cpu"] and a first row [5, 7] the map is {cpu=5, 1=7}.
						String name = "" + index;

						if (index < this.arguments.size())
						{
							name = this.arguments.get(index);
						}

						resultValues.put(name, value);

						++index;
					}

					this.results.put(key, resultValues);
				}
			}
		}
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setCommand(String command)
	{
		this.command = command;
	}

	public final String getCommand()
	{
		return this.command;
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	public Map<String, Object> getResultValues(String key)
	{
		return this.results.get(key);
	}

	public Map<String, Map<String, Object>> getAllResults()
	{
		return this.results;
	}
}
