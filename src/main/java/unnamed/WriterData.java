package unnamed;

/**
 * WriterData
 *
 * This abstract class is used as a wrapper to data submitted to be written
 * to an output stream.  The requirement is that a
 * "getContent()" method must be available to return those data.
 *
 *
 */

public abstract class WriterData {
  private static final String typeName = "writerDataMaster";

  /**
   * Public and defaults to 0, meaning not set.
   */
  public long timestamp = 0;

  /**
   * getContent
   *
   * This method should build the actual data string to be written to the
   * output stream
   */
  public abstract String getContent();

  /**
   * getTimestamp
   *
   * get the timestamp held as a member of this object
   * @return long member
   */
  public long getTimestamp(){
    return this.timestamp;
  }

  /**
   * setTimestamp
   * @param timestamp long to use for the object data
   */
  public void setTimestamp(long timestamp){
    this.timestamp=timestamp;
  }
}
