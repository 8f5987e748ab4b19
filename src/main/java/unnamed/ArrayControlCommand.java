/*
 * Sends an add-primary or remove-primary control request to an array member. The request
 * identifies this server by its local server name and port and carries the license id and key.
 * toXmlScript records the action so the same command can be rebuilt from a script.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

public class ArrayControlCommand
extends CommMessage
{
	static final private String logTag = "commMessageArrayControl";
	private ArrayAction action;

	public enum ArrayAction
	{
		addPrimary,
		removePrimary;

		/**
		 * Names are looked up by ordinal, so this array must list one name per constant, in
		 * declaration order.
		 */
		private static String[] names = {"addPrimary", "removePrimary"};

		public String getName()
		{
			return names[this.ordinal()];
		}
	}

	public ArrayControlCommand(ArrayAction action)
	{
		this.action = action;
	}

	@Override
	public HttpRequestHeader createRequest()
	{
		return HttpRequestBuilder.buildControlRequest(this.action.getName(), array.getInstance().localGet().serverGet() + ":" + array.getInstance().localGet().portGet(), cfsCfgMaster.licenseFeatures.licenseId(), cfsCfgMaster.licenseFeatures.licenseKey());
	}

	public String toXmlScript(String indent)
	{
		StringBuffer out = new StringBuffer();

		out.append(indent).append("<command>\n");

		String commandIndent = indent + "\t";
		out.append(commandIndent).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" >\n");

		List<Object> parameters = new ArrayList<Object>();
		parameters.add(this.action);

		out.append(XmlCommandBuilder.buildXmlParams(parameters, commandIndent));
		out.append(commandIndent).append("</object>\n");

		out.append(indent).append("</command>\n");

		return out.toString();
	}

	@Override
	public String getDescription()
	{
		return "Array Modification: " + this.action;
	}

	/**
	 * Reports false even after cancel() has set the inherited flag.
	 */
	@Override
	public final boolean isCancelled()
	{
		return false;
	}
}
