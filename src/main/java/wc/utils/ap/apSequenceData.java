/*
 * Holds an ordered list of apSignatureData packets and converts it to and from other forms.
 * parseSequence builds one from a "|"-separated string, passing each piece to
 * apSignatureData.parseSignatureData. toString, toGuiText, toXmlString and toBytes render the same
 * list in order. The list is mutable shared state: getPackets returns a read-only view, while
 * packetSet and clearPackets change it.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The class contains a topLevel container for a
 * list of apSignatureDatas.
 *    
 */
public final class apSequenceData {
    private static final String       typeName = "apSequenceData";
    
    private List<apSignatureData>     packets;
    
    public apSequenceData() {
        packets             = new ArrayList<apSignatureData>();
    }
    
    public static apSequenceData parseSequence(String sequence) {
        apSequenceData result;
        
        result = new apSequenceData();
        
        StringTokenizer splitIt;
        
        // StringTokenizer skips empty tokens, so "a||b" yields two packets and an empty string
        // yields a sequence with no packets.
        splitIt = new StringTokenizer(sequence, "|");
        while (splitIt.hasMoreTokens()) {
            result.packetSet
            (
                apSignatureData.parseSignatureData(splitIt.nextToken())
            );
        }
        return result;
    }
    
    @Override
    public String toString() {
        StringBuffer result;
        int index;
        
        index  = 0;
        result = new StringBuffer();
        // Each packet is labelled by its zero-based position, e.g. "Packet 0:" for the first.
        for (apSignatureData apData : packets) {
            result.append("Packet ").append(index).append(":\n");
            result.append(" ").append(apData.toString());
            index++;
        }
        return result.toString();
    }
    
    public String toGuiText() {
        StringBuffer result;
        
        result = new StringBuffer();
        
        for (Iterator<apSignatureData> apedData = packets.iterator();
             apedData.hasNext(); ) {
            result.append (apedData.next().toGuiString());
            // The separator is added only when another packet follows, so the text has no trailing
            // "|".
            if (apedData.hasNext()) {
                result.append("|");
            }
        }
        return result.toString();
    }
    
    public String toXmlString() {
        StringBuffer buf = new StringBuffer();
        
        for (apSignatureData pkt : packets) {
            buf.append("\t").append
                ("<class packet=\"wc.utils.ap.apSignatureData\">\n");
    
            buf.append(pkt.toXml());
            buf.append("\t").append("</class>\n");
        }
        
        return buf.toString();
    }
    
    /**
     * Serializes the packet count, the bytes of each packet and a
     * trailing zero byte.
     *
     * @return the serialized sequence.
     */
    public byte[] toBytes() {
        byte[]     result;
        List<byte[]>      apSignatures;
        int        writePos;
        int        length;
        
        // Starting at 2 reserves the count byte at the front and the zero byte at the end. For
        // example, packets of 5 and 3 bytes give a 10-byte array: the count at 0, packet data at 1
        // to 8 and the zero at 9.
        length       = 2;
        apSignatures = new ArrayList<byte[]>();
        
        for (apSignatureData sig : packets) {
            byte[] sigData = sig.getBytes();
            length += sigData.length;
            apSignatures.add(sigData);
        }
        
        result = new byte[length];
        // Only the low 8 bits of the count are kept, so 256 packets would write a count of 0.
        result[0] = (byte)(apSignatures.size() & 0xff);
        writePos  = 1;
        for (byte[] sigBytes : apSignatures) {
            System.arraycopy
            (sigBytes, 0, result, writePos, sigBytes.length);
            writePos += sigBytes.length;
        }
        result[result.length-1] = 0;           
        
        return result;
    }
    
    public List<apSignatureData> getPackets() {
        // Callers get a read-only view; to change the list, use packetSet or clearPackets.
        return Collections.unmodifiableList(packets);
    }
    
    public void clearPackets() {
        packets.clear();
    }
    
    public void packetSet(apSignatureData packet) {
        packets.add(packet);
    }
}
