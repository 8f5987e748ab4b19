/*
 * Models one application protocol definition as a name, a section, a filterable flag and ordered
 * lists of rules, ports, signatures, sequences and programs. Two static builders fill it from
 * text. parseProtocolData splits each field on semicolons, and parse reads line-based TCP, UDP,
 * signature and program lists. Both skip any field equal to the given default. The object
 * serializes itself as a debug listing, semicolon-joined GUI strings, XML set and class elements,
 * and a byte layout with a count byte before each list. Getters return read-only views, while the
 * Set methods append items and the Clear methods empty a list.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Description:	This class is the representation of a single
 * application protocol definition.
 */
//
public final class apProtocolData implements Comparable
{
	/** Current class name**/
	private static final String CURRENT_CLASS_NAME = "apProtocolData";

	/* members */
	private String name;
	/**
	 * Defaults to Miscellaneous in the constructor until sectionSet changes it.
	 */
	private String section;
	/**
	 * Starts true; only filterableSet changes it, and neither parser calls that.
	 */
	private boolean filterable;
	/**
	 * Insertion order is kept and duplicates are allowed; every output walks the lists in this
	 * order.
	 */
	private List<apRuleData> rules;
	private List<apPortData> ports;
	private List<apPortData> tcp;
	private List<apPortData> udp;
	private List<apSignatureData> signatures;
	/**
	 * parseProtocolData fills this list; parse never does.
	 */
	private List<apSequenceData> sequences;
	private List<apProgramData> programs;

	/* static member functions */
	// rules, ports, signatures, sequences, programs
	public static apProtocolData parseProtocolData(String pName, String pSection, String pRules, String pPorts, String pSignatures, String pSequences, String pPrograms, String pDefault)
	{
		// Fields are read in the fixed order rules, ports, signatures, sequences, programs. A
		// field equal to pDefault is skipped, and a null field throws NullPointerException at
		// equals.
		apProtocolData retVal = new apProtocolData(pName);
		//
		retVal.sectionSet(pSection);
		//
		if(!pRules.equals(pDefault))
		{
			// StringTokenizer skips empty tokens, so "T80;;U53" yields just two items.
			StringTokenizer tokens = new StringTokenizer(pRules, ";");
			while(tokens.hasMoreTokens())
				retVal.ruleSet(apRuleData.parseRuleData(tokens.nextToken()));
		}//if
		//
		if(!pPorts.equals(pDefault))
		{
			StringTokenizer tokens = new StringTokenizer(pPorts, ";");
			while(tokens.hasMoreTokens())
				retVal.portSet(apPortData.parsePortData(tokens.nextToken()));
		}//if
		//
		if(!pSignatures.equals(pDefault))
		{
			StringTokenizer tokens = new StringTokenizer(pSignatures, ";");
			while(tokens.hasMoreTokens())
				retVal.signatureSet(apSignatureData.parseSignatureData(tokens.nextToken()));
		}//if
		//
		if(!pSequences.equals(pDefault))
		{
			StringTokenizer tokens = new StringTokenizer(pSequences, ";");
			while(tokens.hasMoreTokens())
				retVal.sequenceSet(apSequenceData.parseSequence(tokens.nextToken()));
		}//if
		//
		if(!pPrograms.equals(pDefault))
		{
			StringTokenizer tokens = new StringTokenizer(pPrograms, ";");
			while(tokens.hasMoreTokens())
				retVal.programSet(apProgramData.parseProgramData(tokens.nextToken()));
		}//if

		return retVal;
	}//parseProtocolData

	//
	public static apProtocolData parse(String pName, String pSection, String pTcp, String pUdp, String pSignatures, String pPrograms, String pDefault)
	{
		// TCP ports are added before UDP ports into the same ports list, each flagged for one
		// protocol only. A port that appears in both inputs is therefore stored twice, once per
		// protocol.
		apProtocolData retVal = new apProtocolData(pName);
		//
		retVal.sectionSet(pSection);
		//
		if(!pTcp.equals(pDefault))
		{
			java.util.List ports = apPortData.parse(true, pTcp);
			Iterator i = ports.iterator();
			while(i.hasNext())
				retVal.portSet((apPortData)i.next());
		}//if
		//
		if(!pUdp.equals(pDefault))
		{
			java.util.List ports = apPortData.parse(false, pUdp);
			Iterator i = ports.iterator();
			while(i.hasNext())
				retVal.portSet((apPortData)i.next());
		}//if
		//
		if(!pSignatures.equals(pDefault))
		{
			java.util.List signatures = apSignatureData.parse(pSignatures);
			Iterator i = signatures.iterator();
			while(i.hasNext())
				retVal.signatureSet((apSignatureData)i.next());
		}//if
		//
		if(!pPrograms.equals(pDefault))
		{
			java.util.List programs = apProgramData.parse(pPrograms);
			Iterator i = programs.iterator();
			while(i.hasNext())
				retVal.programSet((apProgramData)i.next());
		}//if
		
		return retVal;
	}//parse

	/* constructors */
	public apProtocolData()
	{
		// Empty name, with the same defaults the named constructor sets.
		this("");
	}//constructor

	//
	public apProtocolData(String pName)
	{
		name = pName;
		// These defaults apply until a setter or a parser changes them.
		section = "Miscellaneous";
		filterable = true;
		rules = new ArrayList();
		ports = new ArrayList();
		signatures = new ArrayList();
		sequences = new ArrayList();
		programs = new ArrayList();
	}//constructor

	/* methods */
	//
	@Override
	public String toString()
	{
		// Each item's own toString ends in a newline; sequence lines are appended without the
		// two-space indent used for the other lists.
		StringBuffer buf = new StringBuffer();
		//
		buf.append(name).append(":\n");
		buf.append(" Section(").append(section).append("):\n");
		buf.append(" Filterable(").append(filterable).append("):\n");
		//
		buf.append(" Rules(").append(rules.size()).append("):\n");
		Iterator i = rules.iterator();
		while(i.hasNext())
			buf.append("  ").append(((apRuleData)i.next()).toString());
		//
		buf.append(" Ports(").append(ports.size()).append("):\n");
		i = ports.iterator();
		while(i.hasNext())
			buf.append("  ").append(((apPortData)i.next()).toString());
		//
		buf.append(" Signatures(").append(signatures.size()).append("):\n");
		i = signatures.iterator();
		while(i.hasNext())
			buf.append("  ").append(((apSignatureData)i.next()).toString());
		//
		buf.append(" Sequences(").append(sequences.size()).append("):\n");
		i = sequences.iterator();
		while(i.hasNext())
			buf.append(((apSequenceData)i.next()).toString());
		// 
		buf.append(" Programs(").append(programs.size()).append("):\n");
		i = programs.iterator();
		while(i.hasNext())
			buf.append("  ").append(((apProgramData)i.next()).toString());
		//
		return buf.toString();
	}//toString

	//
	public String rulesGuiString()
	{
		// Puts a semicolon between items and none at the end, so two rules give "a;b", the
		// separator parseProtocolData splits on. The other GUI strings below follow the same
		// pattern.
		StringBuffer buf = new StringBuffer();
		//
		Iterator i = rules.iterator();
		while(i.hasNext())
		{
			buf.append(((apRuleData)i.next()).toGuiString());
			if(i.hasNext())
				buf.append(";");
		}//while
		//
		return buf.toString();
	}//rulesGuiString

	//
	public String portsGuiString()
	{
		// Ports use their letter-plus-number form, so TCP 80 and both-protocol 53 give "T80;B53".
		StringBuffer buf = new StringBuffer();
		//
		Iterator i = ports.iterator();
		while(i.hasNext())
		{
			buf.append(((apPortData)i.next()).toGuiString());
			if(i.hasNext())
				buf.append(";");
		}//while
		//
		return buf.toString();
	}//portsGuiString

	//
	public String signaturesGuiString()
	{
		StringBuffer buf = new StringBuffer();
		//
		Iterator i = signatures.iterator();
		while(i.hasNext())
		{
			buf.append(((apSignatureData)i.next()).toGuiString());
			if(i.hasNext())
				buf.append(";");
		}//while
		//
		return buf.toString();
	}//signaturesGuiString

	//
	public String sequencesGuiString()
	{
		StringBuffer buf = new StringBuffer();
		//
		Iterator i = sequences.iterator();
		while(i.hasNext())
		{
			// Sequences use toGuiText rather than toGuiString.
			buf.append(((apSequenceData)i.next()).toGuiText());
			if(i.hasNext())
				buf.append(";");
		}//while
		//
		return buf.toString();
	}//sequencesGuiString

	//
	public String programsGuiString()
	{
		StringBuffer buf = new StringBuffer();
		//
		Iterator i = programs.iterator();
		while(i.hasNext())
		{
			buf.append(((apProgramData)i.next()).toGuiString());
			if(i.hasNext())
				buf.append(";");
		}//while
		//
		return buf.toString();
	}//programsGuiString

	//
	public String toXml()
	{
		// Writes name, section and filterable, then one rule class for each non-empty list (at
		// most four), then one class element per item in list order.
		StringBuffer buf = new StringBuffer();
		//
		buf.append("\t").append("<set name").append("=\"").append(name).append("\"/>\n");
		buf.append("\t").append("<set section").append("=\"").append(section).append("\"/>\n");
		buf.append("\t").append("<set filterable").append("=\"").append(filterable).append("\"/>\n");
		//
		if(!ports.isEmpty())
		{
			// Rule classes are derived from which lists are non-empty rather than from the rules
			// list, so the stored rules themselves do not appear in this XML.
			buf.append("\t").append("<class rule").append("=\"").append("wc.utils.ap.apRuleData").append("\">\n");
			// class set: portRequired(true) signatureRequired(false) sequenceRequired(false) programRequired(false)
			buf.append("\t\t").append("<set portRequired").append("=\"").append("true").append("\"/>\n");
			buf.append("\t\t").append("<set signatureRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set sequenceRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set programRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t").append("</class>\n");
		}//if
		//
		if(!signatures.isEmpty())
		{
			buf.append("\t").append("<class rule").append("=\"").append("wc.utils.ap.apRuleData").append("\">\n");
			// class set: portRequired(false) signatureRequired(true) sequenceRequired(false) programRequired(false)
			buf.append("\t\t").append("<set portRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set signatureRequired").append("=\"").append("true").append("\"/>\n");
			buf.append("\t\t").append("<set sequenceRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set programRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t").append("</class>\n");
		}//if
		//
		if(!sequences.isEmpty())
		{
			buf.append("\t").append("<class rule").append("=\"").append("wc.utils.ap.apRuleData").append("\">\n");
			// class set: portRequired(false) signatureRequired(false) sequenceRequired(true) programRequired(false)
			buf.append("\t\t").append("<set portRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set signatureRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set sequenceRequired").append("=\"").append("true").append("\"/>\n");
			buf.append("\t\t").append("<set programRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t").append("</class>\n");
		}//if
		//
		if(!programs.isEmpty())
		{
			buf.append("\t").append("<class rule").append("=\"").append("wc.utils.ap.apRuleData").append("\">\n");
			// class set: portRequired(false) signatureRequired(false) sequenceRequired(false) programRequired(true)
			buf.append("\t\t").append("<set portRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set signatureRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set sequenceRequired").append("=\"").append("false").append("\"/>\n");
			buf.append("\t\t").append("<set programRequired").append("=\"").append("true").append("\"/>\n");
			buf.append("\t").append("</class>\n");
		}//if

		//
		Iterator i = ports.iterator();
		while(i.hasNext())
		{
			buf.append("\t").append("<class port").append("=\"").append("wc.utils.ap.apPortData").append("\">\n");
			buf.append(((apPortData)i.next()).toXml());
			buf.append("\t").append("</class>\n");
		}//while
		//
		i = signatures.iterator();
		while(i.hasNext())
		{
			buf.append("\t").append("<class signature").append("=\"").append("wc.utils.ap.apSignatureData").append("\">\n");
			buf.append(((apSignatureData)i.next()).toXml());
			buf.append("\t").append("</class>\n");
		}//while
		//
		i = sequences.iterator();
		while(i.hasNext())
		{
			buf.append("\t").append("<class sequence").append("=\"").append("wc.utils.ap.apSequenceData").append("\">\n");
			buf.append(((apSequenceData)i.next()).toXmlString());
			buf.append("\t").append("</class>\n");
		}//while
		//
		i = programs.iterator();
		while(i.hasNext())
		{
			buf.append("\t").append("<class program").append("=\"").append("wc.utils.ap.apProgramData").append("\">\n");
			buf.append(((apProgramData)i.next()).toXml());
			buf.append("\t").append("</class>\n");
		}//while
		//
		return buf.toString();
	}//toXml

	//
	public byte[] getBytes()
	{
		// Works in two passes. The first adds every section's size into base while collecting each
		// count byte and item byte array in order. The second allocates exactly base bytes and
		// copies the name header and then the collected arrays.
		byte[] retVal;
		//
		ArrayList buffers = new ArrayList();
		//
		int i = 0;
		int base = 0;
		//
		// name plus four reserved zero bytes
		base += 1 + name.length() + 4;
		//
		// RULES
		//
		// number of rules
		base += 1;
		// Count bytes keep only the low eight bits: 300 rules give a count of 44, while all 300
		// rule arrays are still written.
		buffers.add(new byte[]{ (byte)(rules.size() & 0xff) });
		//
		// rules
		for(i = 0; i < rules.size(); i++)
		{
			byte[] bytes = rules.get(i).getBytes();
			base += bytes.length;
			buffers.add(bytes);
		}//for
		//
		// PORTS
		//
		// number of ports
		base += 1;
		buffers.add(new byte[]{ (byte)(ports.size() & 0xff) });
		//
		// ports
		for(i = 0; i < ports.size(); i++)
		{
			byte[] bytes = ports.get(i).getBytes();
			base += bytes.length;
			buffers.add(bytes);
		}//for
		//
		// SIGNATURES
		//
		// number of signatures
		base += 1;
		buffers.add(new byte[]{ (byte)(signatures.size() & 0xff) });
		//
		// signatures
		for(i = 0; i < signatures.size(); i++)
		{
			byte[] bytes = signatures.get(i).getBytes();
			base += bytes.length;
			buffers.add(bytes);
		}//for
		//
		// SEQUENCES
		//
		// number of sequences
		base += 1;
		buffers.add(new byte[]{ (byte)(sequences.size() & 0xff) });
		//
		// sequences
		for(i = 0; i < sequences.size(); i++)
		{
			// Sequences provide their bytes through toBytes instead of getBytes.
			byte[] bytes = sequences.get(i).toBytes();
			base += bytes.length;
			buffers.add(bytes);
		}//for
		//
		// PROGRAMS
		//
		// number of programs
		base += 1;
		buffers.add(new byte[]{ (byte)(programs.size() & 0xff) });
		//
		// programs
		//
		for(i = 0; i < programs.size(); i++)
		{
			byte[] bytes = programs.get(i).getBytes();
			base += bytes.length;
			buffers.add(bytes);
		}//for
		//
		retVal = new byte[base];
		// base is reused as the write offset for the copy pass.
		base = 0;
		//
		// name
		retVal[0] = (byte)(name.length() & 0xff);
		//
		System.arraycopy(name.getBytes(), 0, retVal, 1, name.length());
		base += 1 + name.length();
		//
		// four reserved zero bytes
		retVal[base++] = '\000';
		retVal[base++] = '\000';
		retVal[base++] = '\000';
		retVal[base++] = '\000';
		//
		// rules, ports, signatures, sequences and programs
		java.util.Iterator bufsi = buffers.iterator();
		while(bufsi.hasNext())
		{
			//
			byte[] temp =  (byte[])bufsi.next();
			//
			System.arraycopy(temp, 0, retVal, base, temp.length);
			base += temp.length;
		}//while
		//
		return retVal;
	}//getBytes

	/* implementation of interfaces */
	//
	@Override
	public int compareTo(Object pRef)
	{
		// Orders by name with String.compareTo; any other object, null included, gives -1.
		int retVal = -1;
		//
		if(pRef instanceof apProtocolData)
		{
			apProtocolData def = (apProtocolData)pRef;
			retVal = name.compareTo(def.nameGet());
		}//if
		//
		return retVal;
	}//compareTo

	/* getting/setting */
	public String nameGet()
	{
		return name;
	}//nameGet

	//
	public String sectionGet()
	{
		return section;
	}//sectionGet

	//
	public boolean filterableGet()
	{
		return filterable;
	}//filterableGet

	//
	public List<apRuleData> rulesGet()
	{
		// The read-only view is backed by the live list, so later ruleSet or rulesClear calls show
		// through it; the other list getters behave the same way.
		return Collections.unmodifiableList(rules);
	}//rulesGet

	//
	public List<apPortData> portsGet()
	{
		return Collections.unmodifiableList(ports);
	}//portsGet

	//
	public List<apSignatureData> signaturesGet()
	{
		return Collections.unmodifiableList(signatures);
	}//signaturesGet

	//
	public List<apSequenceData> sequencesGet()
	{
		return Collections.unmodifiableList(sequences);
	}//sequencesGet

	//
	public List<apProgramData> programsGet()
	{
		return Collections.unmodifiableList(programs);
	}//programsGet

	//
	public void nameSet(String pName)
	{
		name = pName;
	}//nameSet

	//
	public void sectionSet(String pSection)
	{
		section = pSection;
	}//sectionSet

	//
	public void filterableSet(String pFilterable)
	{
		// new Boolean(String) is true only for "true", ignoring case, and false for anything else,
		// including null.
		filterable = new Boolean(pFilterable).booleanValue();
	}//filterableSet

	//
	public void ruleSet(apRuleData pRule)
	{
		// Appends, so repeated calls add duplicates rather than replacing an entry.
		rules.add(pRule);
	}//ruleSet

	//
	public void portSet(apPortData pPort)
	{
		ports.add(pPort);
	}//portSet

	//
	public void signatureSet(apSignatureData pSignature)
	{
		signatures.add(pSignature);
	}//signatureSet

	//
	public void sequenceSet(apSequenceData pSequence)
	{
		sequences.add(pSequence);
	}//sequenceSet

	//
	public void programSet(apProgramData pProgram)
	{
		programs.add(pProgram);
	}//programSet

	//
	public void rulesClear()
	{
		rules.clear();
	}//rulesClear

	//
	public void portsClear()
	{
		ports.clear();
	}//portsClear

	//
	public void signautresClear()
	{
		// Empties the signatures list only; the other lists are untouched.
		signatures.clear();
	}//signautresClear

	//
	public void sequencesClear()
	{
		sequences.clear();
	}//sequencesClear

	//
	public void programsClear()
	{
		programs.clear();
	}//programsClear
}//apProtocolData
