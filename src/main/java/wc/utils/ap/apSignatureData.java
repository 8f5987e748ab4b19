/*
 * Holds one signature entry: an offset, a byte sequence and a flag saying whether the bytes are
 * rendered as hex. Entries are built from "offset,signature" text, either one string at a time or
 * from a multi-line text. The text setters decide how the signature text becomes bytes. The same
 * fields are then rendered as display text, as GUI text in the parse format, as XML set elements
 * and as a packed binary record.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.List;

import unnamed.NtlmCodec;
import unnamed.DateFormatter2;
import unnamed.StringUtil;
import unnamed.XmlUtil;

public final class apSignatureData 
{
  private static final String CURRENT_CLASS_NAME = "apSignatureData";

  public static apSignatureData parseSignatureData(
    String fileData)
  {  
    apSignatureData signatureData = new apSignatureData();
  
    // Only the first comma splits, so later commas stay in the signature text. Without a comma the
    // default entry is returned, with offset 0, an empty signature and hex false.
    int commaPos = fileData.indexOf(",");
    if(commaPos > -1)
    {
      signatureData.offsetSet(fileData.substring(0, commaPos));
      signatureData.signatureSet(fileData.substring(commaPos+1));
      signatureData.hexSet(fileData.substring(commaPos+1).startsWith("0x"));
    }
      
    return signatureData;
  }

  public static List<apSignatureData> parse(
    String fileText)
  {
    final List<apSignatureData> list = new ArrayList<apSignatureData>();
    final List<String> lines = StringUtil.getTokenArrayList(fileText, "\r\n");
    for(String line : lines)
    {
      final String off = StringUtil.getTokenIndex(line, ",", 1);
      final String sig = StringUtil.getTokenIndex(line, ",", 2);
      // Lines lacking either value are skipped rather than added as default entries.
      if(off == null || sig == null) continue;
      final apSignatureData data = new apSignatureData();
      data.offsetSet(off);
      // The text goes through signatureSet(String), so a value that starts with "0x"
      // is read as hex bytes.
      data.signatureSet(sig);
      // The hex flag follows the same prefix test that signatureSet uses, so toString, toGuiString
      // and toXml render these bytes as hex again.
      data.hexSet(sig.startsWith("0x"));
      list.add(data);
    }
    return list;
  }

  private int offset;
  private byte[] signature;
  private boolean hex;

  public apSignatureData()
  {
    // These defaults match what parseSignatureData returns for text without a comma.
    this(0, new byte[] {}, false);
  }

  public apSignatureData
  (
    int offset, 
    byte[] signature, 
    boolean hex
  )
  {
    this.offset = offset;
    // The array is stored as given, not copied, so later changes made by the caller show through
    // this entry.
    this.signature = signature;
    this.hex = hex;
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(offset);
    buffer.append("->");
    // Non-hex bytes are decoded with the platform default charset.
    if(hex)
      buffer.append(NtlmCodec.toHexString(signature));
    else
      buffer.append(new String(signature));
    return buffer.toString();
  }

  public String toGuiString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(offset);
    buffer.append(",");
    // The result has the shape "offset,0x..." or "offset,text", which is the shape
    // parseSignatureData reads. The 0x prefix sets the hex flag again when the text is parsed.
    if(hex)
      buffer.append("0x").append(NtlmCodec.toHexString(signature));
    else
      buffer.append(new String(signature));
    return buffer.toString();
  }

  public String toXml()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\t\t").append("<set offset=\"").append(offset).append("\"/>").append("\n");
    buffer.append("\t\t").append("<set signature=\"");
    // Only the plain-text form passes through XmlUtil.escape, since it may hold quotes or angle
    // brackets that would break the attribute.
    if(hex)
      buffer.append("0x").append(NtlmCodec.toHexString(signature));
    else
      buffer.append(XmlUtil.escape(new String(signature)));
    buffer.append("\"/>").append("\n");
    buffer.append("\t\t").append("<set hex=\"").append(hex).append("\"/>").append("\n");
    return buffer.toString();
  }

  public byte[] getBytes()
  {
    // The layout is the offset in two big-endian bytes, the signature length in two bytes, the
    // signature bytes, and then one flag byte with hex in bit 0. Only the low 16 bits of offset
    // and length are kept. For example, offset 300 with 3 bytes gives 0x01 0x2C 0x00 0x03, then
    // the three bytes, then 0x01 if hex.
    byte[] array = new byte[5+signature.length];
    array[0] = (byte)((offset>>8) & 0xff);
    array[1] = (byte)((offset) & 0xff);
    array[2] = (byte)((signature.length>>8) & 0xff);
    array[3] = (byte)((signature.length) & 0xff);
    System.arraycopy(signature, 0, array, 4, signature.length);
    array[array.length-1] = (byte) 0x00;
    array[array.length-1] |= (hex ? 1 << 0 : 0);
    return array;
  }

  public int offsetGet() { return this.offset; }
  public byte[] signatureGet() { return this.signature; }
  public boolean hexGet() { return this.hex; }
  public void offsetSet(int value) { this.offset = value; }
  public void signatureSet(byte[] value) { this.signature = value; }
  public void hexSet(boolean value) { this.hex = value; }

  public void offsetSet(String value) { this.offset = DateFormatter2.parseInt(0,value); }
  /**
   * Text with the 0x prefix goes to NtlmCodec.hexToBytes whole. Other text becomes its bytes in
   * the platform default charset. A null value throws NullPointerException.
   */
  public void signatureSet(String value) { this.signature = value.startsWith("0x") ? NtlmCodec.hexToBytes(value) : value.getBytes(); }
  /**
   * Only "true", in any case, sets hex. Any other text clears it.
   */
  public void hexSet(String value) { this.hex = value.equalsIgnoreCase("true"); }

}
