/*
 * Holds one port number with TCP and UDP flags for an application protocol definition, and
 * converts it between text forms and a three-byte binary form. parsePortData reads a
 * letter-plus-number token, and parse builds one single-protocol entry per line. toXml writes one
 * set element per field, which the String setters can read back.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DateFormatter2;
import unnamed.XmlUtil;
import unnamed.StringUtil;

/**
 * Description: This class represents data used for ip ports used 
 * in application protocol definitions.
 */
//
public final class apPortData
{
	/* constants */
	/** Current class name**/
	private static final String CURRENT_CLASS_NAME = "apPortData";

	/* members */
	private int port;
	/**
	 * Either flag, both or neither may be set; the no-argument constructor leaves both false.
	 */
	private boolean tcp;
	private boolean udp;

	/* static member functions */
	public static apPortData parsePortData(String pString)
	{
		// The first character picks the flags, ignoring case: b sets both, t sets TCP, u sets UDP,
		// and any other letter sets neither. The rest is the port, so "B80" gives port 80 with
		// both flags. An empty string throws StringIndexOutOfBoundsException.
		return new apPortData(
			DateFormatter2.parseInt(-1, pString.substring(1)),
			((pString.toLowerCase().charAt(0) == 'b') || (pString.toLowerCase().charAt(0) == 't')),
			((pString.toLowerCase().charAt(0) == 'b') || (pString.toLowerCase().charAt(0) == 'u')));
	}//parsePortData

	//
	public static List<apPortData> parse(boolean pTcp, String pData)
	{
		// Each line split on carriage return or newline becomes one entry flagged TCP when pTcp is
		// true, otherwise UDP, never both.
		java.util.List retVal = new ArrayList();
		//
		java.util.List tokens = StringUtil.getTokenArrayList(pData, "\r\n");
		//
		apPortData port;
		Iterator i = tokens.iterator();
		while(i.hasNext())
		{
			port = new apPortData();
			port.portSet(XmlUtil.escape((String)i.next()));
			if(pTcp == true)
				port.tcpSet(true);
			else
				port.udpSet(true);
			retVal.add(port);
		}//while

		return retVal;
	}//parse

	/* constructors */
	public apPortData()
	{
		// Port -1 with neither flag set.
		this(-1, false, false);
	}//constructor

	public apPortData(int pPort, boolean pTcp, boolean pUdp)
	{
		port = pPort;
		tcp = pTcp;
		udp = pUdp;
	}//constructor


	/* methods */
	//
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		//
		buf.append(port);
		// Both suffixes appear when both flags are set, as in "53(TCP)(UDP)" followed by a
		// newline.
		if(tcp == true)
			buf.append("(TCP)");
		if(udp == true)
			buf.append("(UDP)");

		buf.append("\n");
		//
		return buf.toString();
	}//toString

	//
	public String toGuiString()
	{
		// Produces the letter-plus-number form, for example B53 for both flags; with neither flag
		// only the number is written.
		StringBuffer buf = new StringBuffer();
		//
		if(tcp && udp)
			buf.append("B");
		else
			if(tcp)
				buf.append("T");
			else
				if(udp)
					buf.append("U");
		buf.append(port);
		//
		return buf.toString();
	}//toGuiString

	// each attribute is written as its own set element
	public String toXml()
	{
		StringBuffer buf = new StringBuffer();
		//
		buf.append("\t\t").append("<set port").append("=\"").append(port).append("\"/>\n");
		buf.append("\t\t").append("<set tcp").append("=\"").append(tcp).append("\"/>\n");
		buf.append("\t\t").append("<set udp").append("=\"").append(udp).append("\"/>\n");
		//
		return buf.toString();
	}//toXml

	//
	public byte[] getBytes()
	{
		// The first two bytes hold the port big-endian, keeping only its low 16 bits. The third
		// byte adds 1 for TCP and 2 for UDP, so TCP-only port 443 gives 0x01 0xBB 0x01.
		byte[] retVal = new byte[3];
		//
		retVal[0] = (byte)((port >> 8) & 0xff);
		retVal[1] = (byte)(port & 0xff);

		retVal[2] = '\000';
		retVal[2] |= tcp ? 1 : 0;
		retVal[2] |= udp ? 2 : 0;
		//
		return retVal;
	}//getBytes

	/* getting/setting */
	public int portGet()
	{
		return port;
	}//portGet

	public boolean tcpGet()
	{
		return tcp;
	}//tcpGet

	public boolean udpGet()
	{
		return udp;
	}//udpGet

	public void portSet(int pPort)
	{
		port = pPort;
	}//portSet

	public void tcpSet(boolean pTcp)
	{
		tcp = pTcp;
	}//tcpSet

	public void udpSet(boolean pUdp)
	{
		udp = pUdp;
	}//udpSet

	//
	public void portSet(String pPort)
	{
		port = DateFormatter2.parseInt(-1, pPort);
	}//portSet

	//
	public void tcpSet(String pTcp)
	{
		// Only "true", in any case, sets the flag; any other text clears it.
		tcp = pTcp.equalsIgnoreCase("true") ? true : false;
	}//tcpSet

	//
	public void udpSet(String pUdp)
	{
		udp = pUdp.equalsIgnoreCase("true") ? true : false;
	}//udpSet
}//apPortData
