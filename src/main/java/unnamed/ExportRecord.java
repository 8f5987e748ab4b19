package unnamed;

import wc.utils.utilProperties;

/**
 * This class provides details for the <i>ExportFileWriter</i> class.
 */

public final class ExportRecord extends WriterData {

  /**
   * This class has specific logger name when debugging is enabled.
   */

  private static final String LOGGER_NAME = "queryImportDataExportWriterData";

  /**
   * The values of one row of the export file.
   */

  private final Object[] values = new Object[10];

  /**
   * The empty placeholder used to display a placeholder instead of a blank (EMPTY) string.
   */

  private final String EMPTY_PLACEHOLDER = "-";

  /*** CONSTANTS TO ALLOW FOR EASIER READABILITY ***/

  /**
   * The login index.
   */

  private static final int LOGIN_INDEX = 0;

  /**
   * The IP index.
   */

  private static final int IP_INDEX = 1;

  /**
   * The constant is the same value as the category index.
   */

  private static final int CATEGORY_INDEX = 2;

  /**
   * The constant is the same value as the classification index.
   */

  private static final int CLASSIFICATION_INDEX = 3;

  /**
   * The constant is the same value as the visit or hit index.
   */

  private static final int VISIT_HIT_INDEX = 4;

  /**
   * The constant is the same value as the date time index.
   */

  private static final int DATETIME_INDEX = 5;

  /**
   * The constant is the same value as the domain index.
   */

  private static final int DOMAIN_INDEX = 6;

  /**
   * The constant is the same value as the URL index.
   */

  private static final int URL_INDEX = 7;

  /**
   * The bytes index.
   */

  private static final int BYTES_INDEX = 8;

  /**
   * The result code index.
   */

  private static final int RESULT_CODE_INDEX = 9;

  /*** MESSAGE TEMPLATES THAT ALLOW FOR PARAMETERS ***/

  /**
   * The template used to print individual rows of data to the export file.
   */

  private String messageTemplate=null;

  /**
   * Initializes this object with a given template.
   *
   * @param h_messageTemplate The template which will be used to format the values properly.
   */

  public ExportRecord (String h_messageTemplate) {
    // The template must match the writer's format; each value slot 0 to 9 fills placeholder {0} to
    // {9}.
    messageTemplate=h_messageTemplate;
  } // ExportRecord

  /**
   * {@inheritDoc}
   */

  @Override
  public String getContent () {
    Object[] row = values.clone();
    // In a CSV row a value holding a comma, a quote or a line break is quoted and its quotes
    // doubled, so it stays one field. Slots that were never set stay null in the formatted row.
    if (messageTemplate.equals(ExportFileWriter.csvRowTemplate)) {
      for (int i=0; i<row.length; i++) {
        if (row[i]!=null && row[i].toString().matches("(?s).*[,\"\r\n].*")) row[i] = "\""+row[i].toString().replace("\"","\"\"")+"\"";
      } // for
    } // if
    return utilProperties.format(messageTemplate,row);
  } // getContent

  /**
   * {@inheritDoc}
   */

  @Override
  public String toString () {
    // The same ten values are shown with short labels, as a debug view of one row.
    return utilProperties.format("ln({0}),ip({1}),catName({2}),catClass({3}),vh({4}),dt({5}),domain({6}),url({7}),bytes({8}),rc({9})",values);
  } // toString

  /**
   * Sets the login object for the current data object whose related field will be printed out to the client.
   *
   * @param h_login The login value object that will be sent to the client.
   */

  public void setLogin (String h_login) {
    // An empty login is shown as "-"; a null login throws here.
    values[LOGIN_INDEX] = h_login.equals("")?EMPTY_PLACEHOLDER:h_login;
  } // setLogin

  /**
   * Sets the ip address object for the current data object whose related field will be printed out to the client.
   *
   * @param h_ipAddress The ip address object that will be sent to the client.
   */

  public void setIpAddress (String h_ipAddress) {
    values[IP_INDEX] = h_ipAddress;
  } // setIpAddress

  /**
   * Sets the category object for the current data object whose related field will be printed out to the client.
   *
   * @param h_categoryName The category object that will be sent to the client.
   */

  public void setCategoryName (String h_categoryName) {
    values[CATEGORY_INDEX] = h_categoryName;
  } // setCategoryName

  /**
   * Sets the category classification for the current data object whose related field will be printed out to the client.
   *
   * @param l_catClassification The category classification object for the current data object that will be sent to the client.
   */

  public void setClassification (int l_catClassification) {
    // Any index that is not one of the three known classifications, such as the -1 used for
    // no-data and cancelled rows, shows as "UNKNOWN".
    values[CLASSIFICATION_INDEX]="UNKNOWN";
    if (l_catClassification==CategoryConstants.acceptableIndex) values[CLASSIFICATION_INDEX]="Acceptable";
    else if (l_catClassification==CategoryConstants.notAcceptableIndex) values[CLASSIFICATION_INDEX]="Unacceptable";
    else if (l_catClassification==CategoryConstants.neutralIndex) values[CLASSIFICATION_INDEX]="Neutral";
  } // setClassification

  /**
   * Sets the visit or hit object for the current data object whose related field will be printed out to the client.
   *
   * @param l_visitOrHit The visit or hit object that will be sent to the client.
   */

  public void setVisitOrHit (boolean l_visitOrHit) {
    if (l_visitOrHit) values[VISIT_HIT_INDEX] = "Visit";
    else values[VISIT_HIT_INDEX] = "Hit";
  } // setVisitOrHit

  /**
   * Sets the datetime object for the current data object whose related field will be printed out to the client.
   *
   * @param h_dateTime The datetime object that will be sent to the client.
   */

  public void setDateTime (String h_dateTime) {
    values[DATETIME_INDEX] = h_dateTime;
  } // setDateTime

  /**
   * Sets the domain object for the current data object whose related field will be printed out to the client.
   *
   * @param h_domain The domain object that will be sent to the client.
   */

  public void setDomain (String h_domain) {
    values[DOMAIN_INDEX] = h_domain;
  } // setDomain

  /**
   * Sets the url object for the current data object whose related field will be printed out to the client.
   *
   * @param h_url The url object that will be sent to the client.
   */

  public void setUrl (String h_url) {
    values[URL_INDEX] = h_url;
  } // setUrl

  /**
   * Sets the bytes object for the current data object whose related field will be printed out to the client.
   *
   * @param l_bytes The bytes object that will be sent to the client.
   */

  public void setBytes (double l_bytes) {
    // Bytes are stored as a double, so the formatted number depends on how utilProperties.format
    // renders a double.
    values[BYTES_INDEX] = l_bytes;
  } // setBytes

  /**
   * Sets the result code object for the current data object whose related field will be printed out to the client.
   *
   * @param h_resultCode The result code object that will be sent to the client.
   */

  public void setResultCode (String h_resultCode) {
    values[RESULT_CODE_INDEX] = h_resultCode;
  } // setResultCode

  /**
   * Allows the client of this object to retrieve the login value of this record.
   *
   * @return The login object for the current data object that will be sent to the client.
   */

  public String getLogin () {
    // This throws if setLogin has never been called.
    return values[LOGIN_INDEX].toString();
  } // getLogin

} // ExportRecord
