/*
 * Holds what is known about one observed packet: its endpoints, protocol, header and payload
 * bytes, size and user, plus the result of classifying it (identification, which match method
 * applied, and whether it was blocked). Fields start at sentinel values and are filled in through
 * setters and one-way mark methods; no method clears a mark once it is set. The renderers
 * toString, describe and toLogRecord read the same fields and each reports only the first match
 * method set, in the order port, signature, appname.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;

public class PacketInfo {

	// protocols
	public static final String PROTO_TCP = "tcp";
	public static final String PROTO_UDP = "udp";
	public static final String PROTO_GRE = "gre";

	// default values
	private static final String DEFAULT_USER = "noclient";

	// attributes
	private String srcAddress;
	private int srcPort;
	private String dstAddress;
	private int dstPort;
	private String protocol;
	private byte[] headerBytes;
	private byte[] payloadBytes;
	private int size;
	private String userName;
	private String applicationName;
	private boolean resolved;
	private String identification;
	private boolean byPort;
	private boolean bySignature;
	private boolean byAppName;
	private boolean blocked;


	/**
	 * Ports and size start at -1, and the byte arrays start empty rather than null, so describe
	 * can hex-dump a payload that was never set; identification stays null until it is set.
	 */
	public PacketInfo () {
		srcAddress = "";
		srcPort = -1;
		dstAddress = "";
		dstPort = -1;
		protocol = "unknown";
		headerBytes = new byte [0];
		payloadBytes = new byte [0];
		size = -1;
		userName = DEFAULT_USER;
		applicationName = "-";
		resolved = false;
		identification = null;
		byPort = false;
		bySignature = false;
		byAppName = false;
		blocked = false;

	}



	@Override
	public String toString () {
		StringBuffer sb = new StringBuffer ();

		sb.append (this.protocol).append (":");
		sb.append (this.srcAddress + "/" + this.srcPort);
		sb.append (" to ");
		sb.append (this.dstAddress + "/" + this.dstPort);
		sb.append (" size(").append (this.size).append (")").append (",");
		sb.append ("userName(").append (this.userName).append (")").append (",");
		sb.append ("applicationName(").append (this.applicationName).append (")").append (",");
		sb.append ("identification(").append (this.identification).append (")").append (",");
		// The else-if chain prints at most one match method even when several marks are set:
		// byPort wins over bySignature, which wins over byAppName, and nothing is printed when
		// none is set.
		if (this.byPort == true)
			sb.append ("by port(").append (this.byPort).append (")").append (",");
		else if (this.bySignature == true)
			sb.append ("by signature(").append (this.bySignature).append (")").append (",");
		else if (this.byAppName == true)
			sb.append ("by application name(").append (this.byAppName).append (")").append (",");
		sb.append ("blocked(").append (this.blocked).append (")").append (".");

		return sb.toString ();
	}



	public String describe () {
		StringBuffer sb = new StringBuffer ();

		sb.append (this.protocol).append (":");
		sb.append (this.srcAddress).append ("/").append (this.srcPort);
		sb.append (" <to> ");
		sb.append (this.dstAddress).append ("/").append (this.dstPort);
		sb.append ("\n");
		sb.append (this.userName).append (":");
		// A null identification prints UNKNOWN with no method suffix; once it is set, a suffix is
		// always added, falling back to (unknown) when no mark was made.
		if (this.identification == null)
			sb.append ("UNKNOWN");
		else {
			sb.append (this.identification);
			if (this.byPort == true)
				sb.append ("(port)");
			else if (this.bySignature == true)
				sb.append ("(signature)");
			else if (this.byAppName == true)
				sb.append ("(appname)");
			else
				sb.append ("(unknown)");
		}
		sb.append (":").append (this.blocked == true ? "BLOCKED" : "ALLOW").append ("\n");
		sb.append (PacketInfo.hexDump (this.payloadBytes));

		return sb.toString ();
	}



	public LogRecord toLogRecord () {
		// Placeholders {0} to {8} line up with the nine array slots; slots 6 to 8 start as
		// UNKNOWN, unknown and empty, and are overwritten below in the same array that was given
		// to setParameters.
		LogRecord lr = new LogRecord (Level.INFO, "{0} {1}/{2} --to-- {3}/{4} {5},{6},{7},{8}");
		Object [] obj = new Object [9];
		obj[0]= this.protocol;
		obj[1]= this.srcAddress;
		obj[2]=this.srcPort;
		obj[3]= this.dstAddress;
		obj[4]=this.dstPort;
		obj[5]= this.userName;
		obj[6]= "UNKNOWN";
		obj[7]= "unknown";
		obj[8]="";
		lr.setParameters (obj);

		if (this.identification != null)
			obj[6]=this.identification;
		if (this.byPort == true)
			obj[7]="port";
		else if (this.bySignature == true)
			obj[7]="signature";
		else if (this.byAppName == true)
			obj[7]="appname";
		obj[8]=this.blocked == true ? "BLOCKED" : "ALLOW";

		return lr;
	}



	/**
	 * Each 16-byte line holds an offset label, a hex column with an extra space after every 8
	 * bytes, and an ASCII column in which bytes outside 32 to 126 show as a dot; because Java
	 * bytes are signed, every byte from 0x80 up is negative and also shows as a dot. An empty
	 * payload returns an empty string.
	 */
	public static String hexDump (byte [] payload) {
		StringBuffer ascii = new StringBuffer ();
		StringBuffer hex = new StringBuffer ();
		StringBuffer sb = new StringBuffer ();
		int i = 0;

		for (i=0; i < payload.length; i++) {
			hex.append (toHex (payload [i])).append (" ");

			// every 8 bytes, add an extra space here
			if (((i+1) % 8) == 0)
				hex.append (" ");

			// write the data as ASCII if printable, else a .
			if ((payload [i] >= 32) && (payload [i] <= 126))
				ascii.append ((char) payload [i]);
			else
				ascii.append (".");

			// every 8 bytes, add extra spaces here
			if (((i+1) % 8) == 0)
				ascii.append ("  ");

			// 16 bytes per line
			if (((i+1) % 16) == 0) {
				// the counter goes at the left, so
				// first add the offset
				sb.append (StringUtil.padAligned ("" + i,"0",4,"__RIGHT"));
				// add the separator
				sb.append ("  ");
				// then add the hex string
				sb.append (hex);
				// pad the hex string to at least 16 characters
				for (int j = hex.length (); j < 16; j++)
					sb.append (" ");
				sb.append (" ");
				// then add the ascii string
				sb.append (ascii);
				// finish the line
				sb.append ("\n");
				// then start all over
				ascii = new StringBuffer ();
				// Both column buffers restart after each full line, so the block after the loop
				// sees only the bytes of a final partial line; a full line is labelled with i, the
				// index of its last byte, so the first line is labelled from 15.
				hex = new StringBuffer ();

			} // end if
		} // end for
		// a payload that is not a multiple of 16 leaves a partial line

		if (hex.length () > 0) {
			// the counter goes at the left, so
			// first add the offset
			sb.append (StringUtil.padAligned ("" + i,"0",4,"__RIGHT"));
			// add the separator
			sb.append ("  ");
			// then add the hex string
			sb.append (hex);
			// pad the hex string to at least 47 characters
			for (int j = hex.length (); j < 47; j++)
				sb.append (" ");
			// After the loop i equals payload.length, so a 20-byte payload gives a full line
			// labelled from 15 and a 4-byte line labelled from 20. Padding to 47 and adding 4
			// spaces puts the ASCII column where full lines have it, after 50 hex characters and 1
			// space.
			sb.append ("    ");
			// then add the ascii string
			sb.append (ascii);
			// finish the line
			sb.append ("\n");
		} // end if

		return sb.toString ();
	}




	/**
	 * The shift and mask take the high and low nibble, so sign extension does not matter: for b =
	 * -1, (b>>4)&0x0f is 15, giving ff, and for b = 10 the result is 0a.
	 */
	public static String toHex (byte b) {
		char [] hexChars = new char []{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		char [] myStr = new char [2];

		myStr [0] = hexChars [(b>>4)&0x0f];
		myStr [1] = hexChars [b&0x0f];

		return new String (myStr);
	}



	// getters
	public String getProtocol () {
		return this.protocol;
	}

	public String getSrcAddress () {
		return this.srcAddress;
	}

	public int getSrcPort () {
		return this.srcPort;
	}

	public String getDstAddress () {
		return this.dstAddress;
	}

	public int getDstPort () {
		return this.dstPort;
	}

	public byte [] getHeaderBytes () {
		return this.headerBytes;
	}

	public byte [] getPayloadBytes () {
		return this.payloadBytes;
	}

	public int getSize () {
		return this.size;
	}

	public String getUserName () {
		return this.userName;
	}

	public String getApplicationName () {
		return this.applicationName;
	}

	public boolean isResolved () {
		return this.resolved;
	}

	public String getIdentification () {
		return this.identification;
	}

	public boolean isByPort () {
		return this.byPort;
	}

	public boolean isBySignature () {
		return this.bySignature;
	}

	public boolean isByAppName () {
		return this.byAppName;
	}

	public boolean isBlocked () {
		return this.blocked;
	}



	// setters

	public void setProtocol (String protocol) {
		this.protocol = protocol;
	}



	public void setSrcAddress (String srcAddress) {
		this.srcAddress = srcAddress;
	}



	public void setSrcPort (int srcPort) {
		this.srcPort = srcPort;
	}



	public void setDstAddress (String dstAddress) {
		this.dstAddress = dstAddress;
	}



	public void setDstPort (int dstPort) {
		this.dstPort = dstPort;
	}



	public void setHeaderBytes (byte [] headerBytes) {
		this.headerBytes = headerBytes;
	}



	public void setPayloadBytes (byte [] payloadBytes) {
		this.payloadBytes = payloadBytes;
	}



	public void setSize (int size) {
		this.size = size;
	}



	public void setUserName (String user) {
		// The stored name is what cfsCfgMaster.resolvePath returns, not the argument, so
		// hasUserName and the renderers see that value.
		this.userName = cfsCfgMaster.resolvePath (user);
	}



	public void setApplicationName (String applicationName) {
		this.applicationName = applicationName;
	}



	public void markResolved () {
		this.resolved = true;
	}



	public void setIdentification (String identification) {
		this.identification = identification;
	}



	public void markByPort () {
		this.byPort = true;
	}



	public void markBySignature () {
		this.bySignature = true;
	}



	public void markByAppName () {
		this.byAppName = true;
	}



	public void markBlocked () {
		this.blocked = true;
	}



	// convenience functions
	public boolean hasUserName () {
		// Both "-" and the default user name count as no user name.
		return ((this.userName.equals ("-") || this.userName.equals (DEFAULT_USER)) == true ? false : true) ;
	}

	/**
	 * The match is case-sensitive against the lowercase constants, and the default protocol
	 * unknown matches none of them.
	 */
	public boolean isTcp () {
		return this.protocol.equals (PROTO_TCP);
	}

	public boolean isUdp () {
		return this.protocol.equals (PROTO_UDP);
	}

	public boolean isGre () {
		return this.protocol.equals (PROTO_GRE);
	}

	public boolean isBlockedDecision () {
		return this.blocked;
	}


} // end class
