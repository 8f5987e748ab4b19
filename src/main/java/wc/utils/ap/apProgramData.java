package wc.utils.ap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.XmlUtil;
import unnamed.StringUtil;

/**
 * Description:	This class is the representation of a sub element
 * of an application protocol definition.
 */
//
public final class apProgramData
{
	/* constants */
	/** Current class name**/
	private static final String CURRENT_CLASS_NAME = "apProgramData";

	/* members */
	private String name;

	/* static methods */
	//
	public static apProgramData parseProgramData(String pProgram)
	{
		return new apProgramData(pProgram);
	}//parseProgramData

	//
	public static List<apProgramData> parse(String pData)
	{
		// Builds one program per line.
		java.util.List retVal = new ArrayList();
		//
		java.util.List tokens = StringUtil.getTokenArrayList(pData, "\r\n");
		//
		Iterator i = tokens.iterator();
		while(i.hasNext())
			retVal.add(new apProgramData((String)i.next()));
		
		return retVal;
	}//parse

	/* constructors */
	public apProgramData()
	{
		this("");
	}//constructor

	//
	public apProgramData(String pName)
	{
		// Names are stored lowercase, and null becomes "ERROR". nameSet stores its argument as
		// given.
		if(pName != null)
			name = pName.toLowerCase();
		else
			name = "ERROR";
	}//constructor


	/* methods */
	//
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		//
		buf.append(name);
		//
		buf.append("\n");
		//
		return buf.toString();
	}//toString

	//
	public String toGuiString()
	{
		StringBuffer buf = new StringBuffer();
		//
		buf.append(name);
		//
		return buf.toString();
	}//toGuiString

	//
	public String toXml()
	{
		StringBuffer buf = new StringBuffer();
		//
		buf.append("\t\t").append("<set name").append("=\"").append(XmlUtil.escape(name)).append("\"/>\n");
		//
		return buf.toString();
	}//toXml

	//
	public byte[] getBytes()
	{
		// The layout is a length byte, the name bytes, then a trailing zero. For example, "ftp"
		// gives 3, 'f', 't', 'p', 0, which is 5 bytes. Only the low 8 bits of the length are kept.
		byte[] retVal = new byte[name.length() + 2];
		//
		retVal[0] = (byte)(name.length() & 0xff);
		//
		System.arraycopy(name.getBytes(), 0, retVal, 1, name.length());
		//
		retVal[retVal.length - 1] = '\000';
		//
		return retVal;
	}//getBytes

	/* getting/setting */
	public String nameGet()
	{
		return name;
	}//nameGet

	//
	public void nameSet(String pName)
	{
		name = pName;
	}//nameSet
}//apProgramData
