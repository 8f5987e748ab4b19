/*
 * Holds four independent requirement flags (port, signature, sequence, program) and converts them
 * between several forms: a letter string parsed by parseRuleData, a letter string for display, a
 * tagged text form, XML set elements and one packed byte. The flags can be changed through paired
 * boolean and text setters. Every output method reads the current field values, so its result
 * reflects the latest sets.
 */
package wc.utils.ap;

public final class apRuleData 
{
  private static final String CURRENT_CLASS_NAME = "apRuleData";

  public static apRuleData parseRuleData(
    String ruleData)
  {  
    // Each flag is true when its letter appears anywhere in the text, in either case. Order and
    // other characters are ignored, so "ro" and "xOR" both set port and program. A null argument
    // throws NullPointerException. The letters match those written by toGuiString, so its output
    // parses back to the same flags.
    return new apRuleData
    (
      ruleData.toLowerCase().indexOf("o") > -1 ? true : false, 
      ruleData.toLowerCase().indexOf("i") > -1 ? true : false, 
      ruleData.toLowerCase().indexOf("e") > -1 ? true : false,
      ruleData.toLowerCase().indexOf("r") > -1 ? true : false
    );
  }

  private boolean portRequired;
  private boolean signatureRequired;
  private boolean sequenceRequired;
  private boolean programRequired;

  /**
   * All four flags start false.
   */
  public apRuleData()
  {
    this(false,false,false,false);
  }

  public apRuleData
  (
    boolean portRequired,
    boolean signatureRequired,
    boolean sequenceRequired,
    boolean programRequired
  )
  {
    this.portRequired = portRequired;
    this.signatureRequired = signatureRequired;
    this.sequenceRequired = sequenceRequired;
    this.programRequired = programRequired;
  }
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    if(portRequired) buffer.append("(PORT)");
    if(signatureRequired) buffer.append("(SIGNATURE)");
    if(sequenceRequired) buffer.append("(SEQUENCE)");
    if(programRequired) buffer.append("(PROGRAM)");
    // The newline is appended even when no flag is set, so the result is never empty.
    buffer.append("\n");
    return buffer.toString();
  }

  public String toGuiString()
  {
    StringBuffer buffer = new StringBuffer();
    if(portRequired) buffer.append("O");
    if(signatureRequired) buffer.append("I");
    if(sequenceRequired) buffer.append("E");
    if(programRequired) buffer.append("R");
    return buffer.toString();
  }

  public String toXml()
  {
    StringBuffer buffer = new StringBuffer();
    // Only true flags get an element, so with all flags false the result is the empty string.
    if(portRequired) buffer.append("\t\t").append("<set portRequired=\"").append(portRequired).append("\"/>").append("\n");
    if(signatureRequired) buffer.append("\t\t").append("<set signatureRequired=\"").append(signatureRequired).append("\"/>").append("\n");
    if(sequenceRequired) buffer.append("\t\t").append("<set sequenceRequired=\"").append(sequenceRequired).append("\"/>").append("\n");
    if(programRequired) buffer.append("\t\t").append("<set programRequired=\"").append(programRequired).append("\"/>").append("\n");
    return buffer.toString();
  }

  public byte[] getBytes()
  {
    byte[] array = new byte[1];
    array[0] = (byte) 0x00;
    // Port is bit 0, signature bit 1, sequence bit 2 and program bit 3, and the upper four bits
    // stay zero. For example, port and program set gives 0x01|0x08 = 0x09.
    array[0] |= (portRequired ? 1 << 0 : 0);
    array[0] |= (signatureRequired ? 1 << 1 : 0);
    array[0] |= (sequenceRequired ? 1 << 2 : 0);
    array[0] |= (programRequired ? 1 << 3 : 0);
    return array;
  }

  public boolean portRequiredGet() { return this.portRequired; }
  public boolean signatureRequiredGet() { return this.signatureRequired; }
  public boolean sequenceRequiredGet() { return this.sequenceRequired; }
  public boolean programRequiredGet() { return this.programRequired; }
  public void portRequiredSet(boolean value) { this.portRequired = value; }
  public void signatureRequiredSet(boolean value) { this.signatureRequired = value; }
  public void sequenceRequiredSet(boolean value) { this.sequenceRequired = value; }
  public void programRequiredSet(boolean value) { this.programRequired = value; }

  /**
   * Only the text "true", in any case, sets a flag. Any other text clears it, and null throws
   * NullPointerException.
   */
  public void portRequiredSet(String value) { this.portRequired = value.equalsIgnoreCase("true"); }
  public void signatureRequiredSet(String value) { this.signatureRequired = value.equalsIgnoreCase("true"); }
  public void sequenceRequiredSet(String value) { this.sequenceRequired = value.equalsIgnoreCase("true"); }
  public void programRequiredSet(String value) { this.programRequired = value.equalsIgnoreCase("true"); }

}
