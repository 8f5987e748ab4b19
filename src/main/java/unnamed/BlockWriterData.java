package unnamed;

/**
 * This extension of the writerData class is used to
 * wrap a block of string content
 *
 *
 */
public final class BlockWriterData extends WriterData {
  private static final String typeName = "writerDataBlock";

  // StringBuffer with content
  private StringBuffer buffer;

  /**
   * Constructor
   *
   * @param s String - content for record
   */
  public BlockWriterData(String s){
    // Copies the starting text; later appends change only this record.
    buffer= new StringBuffer(s);
  }

  /**
   * Constructor
   */
  public BlockWriterData(){
    buffer= new StringBuffer();
  }

  /**
   * getContent
   *
   * @return String - content of record
   */
  @Override
  public String getContent(){
    return buffer.toString();
  }

  /**
   * append
   *
   * Add more content to a BlockWriterData object
   * @param s
   */
  public void append(String s){
    buffer.append(s);
  }
}
