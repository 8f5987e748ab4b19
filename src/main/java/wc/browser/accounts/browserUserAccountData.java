/*
 * Holds one user account: name, contact and home-directory text, a password kept as raw bytes, an
 * integer privilege level, and sub-objects for report details, chart details, allowed groups,
 * login limits and two RTM filters. A static block loads translated labels for the two privilege
 * levels once, when the class is initialized, and accountTypeStringGet picks one of them. The
 * account can be written out four ways: a debug text dump, an XML fragment of nested set elements,
 * a JSON object, and a short profiler listing. Passwords cross into text as hex through NtlmCodec,
 * and passwordSet(String) reverses this by decoding hex. Getters hand back the live field
 * references; the Set methods store the given object, while the Copy methods build a new one from
 * it.
 */
package wc.browser.accounts;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter2;
import unnamed.NtlmCodec;

import wc.utils.logging.loggingRtmFilterData;
import wc.utils.logging.loggingRtmProtocolFilterData;
import wc.utils.utilProperties;

/*
 * A class that represents an account.
 */
public final class browserUserAccountData
{
  private static final String CURRENT_CLASS_NAME = "browserUserAccountData";
  public static final String  REPORT_VIEWER_ACCOUNT = "report_viewer";
  /**
   * isAdmin compares accountType to this value only, so any other number, not just PRIV_OPERATOR,
   * counts as non-admin and gets the operator label from accountTypeStringGet.
   */
  public static final int     PRIV_ADMIN = 0;         // report, config
  public static final int     PRIV_OPERATOR = 1;      // report, no config
  private String              username;               // name of account - no validation
  /**
   * This initial value remains only when the no-argument constructor is used, because the full
   * constructor overwrites it with its argument.
   */
  private String              authenticationType = "Create Password";               // type of password
  /**
   * Null means no password. The text and XML forms show a non-null password as hex.
   */
  private byte[]              password = null;                  // password for login
  private String              fullname;               // name of account holder - no validation
  private String              emailAddress;           // email address
  private String              homeDir;                // account root node
  private browserReportDetailsData reportDetails;
  private browserChartDetailsData chartDetails;
  private browserAllowedGaiData allowedGai;           // groups and ids
  private int                 accountType;            // admin vs operator
  private browserLoginLimitsData loginLimits;
  private loggingRtmFilterData rtmFilterData;
  private loggingRtmProtocolFilterData rtmProtocolFilterData;
  /**
   * These are static and shared by every instance. The static block below assigns them once,
   * before any instance or static getter can read them.
   */
  private static String AdminString = null;           // translated version of admin
  private static String OperatorString = null;        // translated version of operator

  /**
   * Both keys are read before close is called, and no other code in this class reads the
   * properties object afterwards.
   */
  static
  {
    // load the screen properties - name of .properties file (without extension) is passed in
    final utilProperties p = new utilProperties("webServerBrowserScreens");
    // get the translation
    browserUserAccountData.AdminString = p.getString("access.account.type.admin","Administrator");
    browserUserAccountData.OperatorString = p.getString("access.account.type.oper","Operator");
    // close the properties
    p.close();
  }

  /**
   * Creates an empty instance of <code>browserUserAccountData</code>
   * with new RTM filter data.
   */
  public browserUserAccountData()
  {
    final String CURRENT_METHOD_NAME = "constructor";
    // Only the two RTM filters are created here. reportDetails, chartDetails, allowedGai and
    // loginLimits stay null until a setter fills them, which is why toXml checks each one for
    // null.
    rtmFilterData = new loggingRtmFilterData();
    rtmProtocolFilterData = new loggingRtmProtocolFilterData();
    return;
  }

  /**
   * Creates an instance of <code>browserUserAccountData</code> with
   * the specified account settings and login limits.
   */
  public browserUserAccountData(int accountType, String authenticationType,
                                String username, byte[] password,
                                String fullname, String emailAddress,
                                String homeDir, int maxLogins,
                                int maxLoginsPerMachine,
                                browserReportDetailsData rdd,
                                browserChartDetailsData cdd)
  {
    final String CURRENT_METHOD_NAME = "browserUserAccountData";
    this.accountType = accountType;
    this.username = username;
    this.authenticationType = authenticationType;
    this.password = password;
    this.fullname = fullname;
    this.emailAddress = emailAddress;
    this.homeDir = homeDir;
    // Login limits are built from the two integers rather than passed in as an object.
    loginLimits = new browserLoginLimitsData(maxLogins,maxLoginsPerMachine);
    // New detail objects are built from rdd and cdd through their one-argument constructors,
    // instead of storing the caller's objects directly.
    reportDetails = new browserReportDetailsData(rdd);
    chartDetails = new browserChartDetailsData(cdd);
    // Allowed groups always start as a new, separately constructed object here, so this
    // constructor has no parameter for them.
    allowedGai = new browserAllowedGaiData();
    rtmFilterData = new loggingRtmFilterData();
    rtmProtocolFilterData = new loggingRtmProtocolFilterData();
    return;
  }

  public String toString()
  {
    // res is used twice: first for the password's hex text, then for the finished dump.
    String res = null;
    final StringBuffer buf = new StringBuffer();
    buf.append("\n");
    buf.append(" User Account Start ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"+"\n");
    buf.append("username: "+this.username+"\n");
    buf.append("authenticationType: "+this.authenticationType+"\n");
    // convert the password to a string
    if (this.password==null)
    {
      // A null password appears in the dump as "password: null".
      res = null;
    }
    else
    {
      res = NtlmCodec.toHexString(this.password);
    }
    buf.append("password: "+res+"\n");
    buf.append("fullname: "+this.fullname+"\n");
    buf.append("emailAddress: "+this.emailAddress+"\n");
    buf.append("homeDir: "+this.homeDir+"\n");
    buf.append("reportDetails: "+this.reportDetails+"\n");
    buf.append("chartDetails: "+this.chartDetails+"\n");
    buf.append("allowedGai: "+this.allowedGai+"\n");
    buf.append("accountType: "+this.accountType+"\n");
    buf.append("loginLimits: "+this.loginLimits+"\n");
    buf.append("rtmFilterData: "+this.rtmFilterData+"\n");
    buf.append("rtmProtocolFilterData: "+this.rtmProtocolFilterData+"\n");
    buf.append(" User Account End   ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    res = buf.toString();
    return(res);
  }

  /**
   *@return the XML description of this account
   */
  public String toXml()
  {
    final StringBuffer b = new StringBuffer();
    final String className = this.getClass().getName();
    // write a "<new" tag with the class name and the attributes within
    b.append("\t<new class=\"").append(className).append("\">").append("\n");
    b.append("\t\t<set username=\"").append(xmlAttr(this.username)).append("\" />").append("\n");
    b.append("\t\t<set authenticationType=\"").append(xmlAttr(this.authenticationType)).append("\" />").append("\n");
    // convert the password to a string
    String hex = "";
    if (this.password!=null)
    {
      hex = "0x" + NtlmCodec.toHexString(this.password);
    }
    b.append("\t\t<set password=\"").append(hex).append("\" />").append("\n");
    b.append("\t\t<set fullname=\"").append(xmlAttr(this.fullname)).append("\" />").append("\n");
    b.append("\t\t<set emailAddress=\"").append(xmlAttr(this.emailAddress)).append("\" />").append("\n");
    b.append("\t\t<set homeDir=\"").append(xmlAttr(this.homeDir)).append("\" />").append("\n");
    // The privilege level is written as its integer, for example 0 for an admin, not as the
    // translated label.
    b.append("\t\t<set accountType=\"").append(this.accountType).append("\" />").append("\n");
    // Each nested object writes its own element, named by the string passed in. Null sub-objects
    // are left out completely, so an account from the no-argument constructor writes only the
    // scalar sets and the two RTM filters.
    if (reportDetails != null)
    {
      b.append(reportDetails.toXml("reportDetails"));
    }
    if (chartDetails != null)
    {
      b.append(chartDetails.toXml("chartDetails"));
    }
    if (allowedGai!= null)
    {
      b.append(allowedGai.toXml("allowedGai"));
    }
    if (loginLimits!= null)
    {
      b.append(loginLimits.toXml("loginLimits"));
    }
    if (rtmFilterData!= null)
    {
      b.append(rtmFilterData.toXml("rtmFilterData"));
    }
    if (rtmProtocolFilterData!= null)
    {
      b.append(rtmProtocolFilterData.toXml("rtmProtocolFilterData"));
    }
    b.append("\t").append("</new>").append("\n");
    return(b.toString());
  }

  /**
   * Escapes the five XML special characters so user text cannot close the attribute early. For
   * example, a"b becomes a&quot;b. A null value is written as an empty string, so a null field
   * comes back empty.
   */
  private static String xmlAttr(String value)
  {
    final String s = (value == null) ? "" : value;
    final StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      final char c = s.charAt(i);
      switch (c)
      {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c); break;
      }
    }
    return(out.toString());
  }

  /**
   * Returns a JSON representation of this object.
   */
  public JSONObject toJSON() throws JSONException
  {
    // The JSON keys are lowercase names that differ from the field names, and the password is not
    // included.
    JSONObject obj = new JSONObject();
    obj.put("accountname", this.username);
    obj.put("fullname", this.fullname);
    obj.put("emailaddress", this.emailAddress);
    obj.put("accounttype", this.accountType);
    obj.put("homedirectory", this.homeDir);
    obj.put("passwordtype", this.authenticationType);
    // Unlike toXml, this dereferences allowedGai and username with no null check, so both must be
    // set before the call.
    obj.put("allowedGroups", this.allowedGai.groupsGet());
    // The match ignores case: "admin" and "Admin" both give false, while "operator1" gives true.
    obj.put("isDeletable", !this.username.equalsIgnoreCase("admin"));
    return(obj);
  }

  /**
   * The buffer itself is returned, so the caller can keep appending to it.
   */
  public StringBuffer toProfiler()
  {
    final StringBuffer b = new StringBuffer();
    b.append("\t").append("begin..username(").append(this.username).append(")").append("\n");
    b.append("\t\t").append("authenticationType(").append(this.authenticationType).append(")").append("\n");
    b.append("\t\t").append("fullname(").append(this.fullname).append(")").append("\n");
    b.append("\t\t").append("emailAddress(").append(this.emailAddress).append(")").append("\n");
    b.append("\t\t").append("homeDir(").append(this.homeDir).append(")").append("\n");
    b.append("\t\t").append("accountType(").append(this.accountType).append(")").append("\n");
    b.append("\t").append("end..username(").append(this.username).append(")").append("\n");
    return(b);
  }

  public String usernameGet()
  {
    return(this.username);
  }

  public String authenticationTypeGet()
  {
    return(this.authenticationType);
  }

  public byte[] passwordGet()
  {
    return(this.password);
  }

  public String passwordStringGet()
  {
    // This writes the stored bytes as hex, the inverse of passwordSet(String) for non-empty input.
    return(NtlmCodec.toHexString(this.password));
  }

  public String fullnameGet()
  {
    return(this.fullname);
  }

  public String emailAddressGet()
  {
    return(this.emailAddress);
  }

  public String homeDirGet()
  {
    return(this.homeDir);
  }

  public browserReportDetailsData reportDetailsGet()
  {
    return(this.reportDetails);
  }

  public browserChartDetailsData chartDetailsGet()
  {
    return(this.chartDetails);
  }

  public browserAllowedGaiData allowedGaiGet()
  {
    return(this.allowedGai);
  }

  public int accountTypeGet()
  {
    return(this.accountType);
  }

  public boolean isAdmin()
  {
    return(this.accountType==browserUserAccountData.PRIV_ADMIN);
  }

  public boolean isOperator()
  {
    return(this.accountType==browserUserAccountData.PRIV_OPERATOR);
  }

  public browserLoginLimitsData loginLimitsGet()
  {
    return(this.loginLimits);
  }

  public loggingRtmFilterData rtmFilterDataGet()
  {
    return(this.rtmFilterData);
  }

  public loggingRtmProtocolFilterData rtmProtocolFilterDataGet()
  {
    return(this.rtmProtocolFilterData);
  }

  public static String AdminTypeStringGet()
  {
    return(browserUserAccountData.AdminString);
  }

  public static String OperatorTypeStringGet()
  {
    return(browserUserAccountData.OperatorString);
  }

  public String accountTypeStringGet()
  {
    // Any type other than PRIV_ADMIN, including unknown integers such as 7, gets the operator
    // label.
    String res = "";
    // should be PRIV_ADMIN
    if (this.isAdmin())
    {
      res = browserUserAccountData.AdminString;
    }
    else
    {
      res = browserUserAccountData.OperatorString;
    }
    return(res);
  }

  public void usernameSet(String username)
  {
    this.username = username;
    return;
  }

  public void authenticationTypeSet(String authenticationType)
  {
    this.authenticationType = authenticationType;
    return;
  }

  public void passwordSet(String password)
  {
    // an empty string clears the password
    if (password.equals(""))
    {
      this.passwordSet((byte[]) null);
    }
    else
    {
      this.passwordSet(NtlmCodec.hexToBytes(password));
    }
    return;
  }

  public void passwordSet(byte[] password)
  {
    // The array reference is stored without a copy, so later changes to the caller's array show up
    // in this account.
    this.password = password;
    return;
  }

  public void fullnameSet(String fullname)
  {
    this.fullname = fullname;
    return;
  }

  public void emailAddressSet(String emailAddress)
  {
    this.emailAddress = emailAddress;
    return;
  }

  public void homeDirSet(String homeDir)
  {
    this.homeDir = homeDir;
    return;
  }

  public void reportDetailsSet(browserReportDetailsData reportDetails)
  {
    this.reportDetails = reportDetails;
    return;
  }

  public void reportDetailsCopy(browserReportDetailsData reportDetails)
  {
    // Unlike reportDetailsSet, this builds a new object from the argument, so the account does not
    // hold the caller's instance.
    this.reportDetails = new browserReportDetailsData(reportDetails);
    return;
  }

  public void chartDetailsSet(browserChartDetailsData chartDetails)
  {
    this.chartDetails = chartDetails;
    return;
  }

  public void chartDetailsCopy(browserChartDetailsData chartDetails)
  {
    // This follows the same pattern as reportDetailsCopy, building a new object instead of keeping
    // the argument.
    this.chartDetails = new browserChartDetailsData(chartDetails);
    return;
  }

  public void allowedGaiSet(browserAllowedGaiData allowedGai)
  {
    this.allowedGai = allowedGai;
    return;
  }

  public void accountTypeSet(int accountType)
  {
    this.accountType = accountType;
    return;
  }

  public void accountTypeSet(String accountType)
  {
    // The text is turned into an integer by DateFormatter2.parseInt, with 1 as its first argument.
    // The result then goes through the int setter.
    final int types = DateFormatter2.parseInt(1, accountType);
    this.accountTypeSet(types);
    return;
  }

  public void loginLimitsSet(browserLoginLimitsData loginLimits)
  {
    this.loginLimits = loginLimits;
    return;
  }

  public void rtmFilterDataSet(loggingRtmFilterData filterData)
  {
    // Null is accepted here; toXml skips a null filter, while toString prints it as null.
    this.rtmFilterData = filterData;
    return;
  }

  public void rtmProtocolFilterDataSet(loggingRtmProtocolFilterData filterData)
  {
    this.rtmProtocolFilterData = filterData;
    return;
  }
}
