package unnamed;

import java.util.Date;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Holds the state of the last key encoded or decoded. A key is four hex fields joined by "Z"
 * (serial, users, dated, future) and grouped in fours with dashes. Each call overwrites the public
 * fields, so read them after the call that sets them.
 */
public class LicenseKey
{

// Component used for logging.
public static String loggerComponent = "utilKeyMaster";


// Maximum number of days allowed between current date and expiration date of a license.
public final static int maxDaysAllowed = 2000;

public final static String secondaryKeyCode    = "111";

// Constants used to detect if the installed product
// is an "Evaluation License".
public final static String evaluationSerial   = "123";
public final static String unlimitedUsersValue = "100000";



// Message constants.
public final static String errorPrefix = "Sorry";
public final static String urlNotDisplayedMessage = errorPrefix + ", \"{0}\" URLs are not displayed during the evaluation period.";

// Handy constants.
public final static String zeroKey = "0";

// Handy status constants.
public final static int statusOk = 1;
public final static int statusWarning = 2;
public final static int statusError = 3;

// Flag indicating whether an appliance serial number
// has been detected when decoding the activation key(s).
private static boolean applianceFound = false;

// Flag to indicate if we are using the old activation key code.
public boolean oldKey = false;
public String oldKeyText = null;

// Activation key fields.
public Date startDate = new Date();
public long startTime = DateUtil.nowMillis();
public int daysRemaining = 0;
public boolean usable = false;
public boolean evaluation = false;
public boolean subscription = false;
public String keyInput = "";
public String serverActivationKey = null;
public String serverKey = null;

public String currentKeyIp = null;
public String currentKeyUsers = null;
public String currentKeyDated = null;
public long currentKeyExpiry = 0L;
public String currentKeyFuture = zeroKey;

// Status message variables.
public int status = -1;
public String expiryMessage = "";
public String statusMessage = "";
public String fullMessage = "";

// Actual unencoded field used to create
// the activation key fields.
public String serialNumber = null;
public String machineId = null;
public String hostName = null;
public String installKey = null;
public String installDate = null;

// Codes in the activation string.
public String ipKeyCode  = zeroKey;
public String userKey    = null;
public String evaluationKey = null;
public String activationKey = null;
public String upgradeKey = null;
public String renewalKey = null;

public String futureKeyCode  = zeroKey;
public String datedKeyCode   = null;
public String usersKeyCode   = null;
public String serialKeyCode = null;

public String lastCheckDate = null;
public String contactEmail = null;
public String contactPhone = zeroKey;

public String productName = null;
public String productVersion = null;
public String customerName = null;
public String supportUrl = null;
public String licenseText = null;

// Default code, used to prefill the activationKey.
public String defaultCode = zeroKey;

// The defaults that the key variants (CyblockProxyKey, ...) start from: no valid
// configuration date and no codes, so nothing they derive from them is usable.
public long configValid = 0L;
public String defaultSerialNumber = zeroKey;
public String defaultHostName = "";
public String usersPerIpNumber = zeroKey;
public String defaultUsersPerIpNumber = zeroKey;
public String expirationDate = zeroKey;
public String defaultExpirationDate = zeroKey;
public String defaultIpKeyCode = zeroKey;

// The days left, as updateKeyStatus last found them, and the value the list download
// adds to its request id.
public int daysLeft = 0;
public int remainingDays = 0;
public String seedValue = zeroKey;



//// Time related constants.

// Number of milliseconds in the thirty days.
public static final long thirtyDaysMillis = 2592000000L;

// Number of milliseconds in forty-five days.
public static final long fortyFiveDaysMillis = 3888000000L;

// Number of milliseconds in sixty days.
public static final long sixtyDaysMillis = 5184000000L;

// Number of milliseconds in the ninety days.
public static final long ninetyDaysMillis = 7776000000L;

// Number of milliseconds in the 390 days.
public static final long threeHundredNinetyDaysMillis = 33696000000L;

// Number of milliseconds in seven hundred eighty days.
public static final long sevenHundredEightyDaysMillis = 67392000000L;


//// Key conversion constants.

// Activation key constants.
public static long keyFactor         = 17L;
public static long serialToIpFactor  = 13L;
public static long usersFactor       = 49L;
public static long datedFactor       = 97L;
public static long futureFactor      = 13L;

// Characters used to separate key fields.
public final static String separator      = "Z";


public static final int unlimitedUsers = 99999;




// Method: encodeUsersKey()
// Purpose:
//  o Encode the maximum number of users.
// Parameters:
//   o serial = String
//   o value = String
public String encodeUsersKey(String serial, String value)
{
String valueEncoded = "";
long number = 0;
long serialTotal = 0;


    // The users field is 1 + number / 49 * serial, truncated and written in hex. decodeUsersKey
    // reverses it as field * 49 / serial, so the decoded count is at least the number given. For
    // example, 100 users with serial "7" gives 15.28, stored as "F", which decodes to 105.
    number = DateFormatter2.parseLong(1L, value);

    serialTotal = DateFormatter2.parseLong(1L, serial);

    // Always allow an extra user.
    valueEncoded = Long.toHexString(
                     (long)(1.0 + (((double)number / (double)usersFactor) * serialTotal))).toUpperCase();


return (valueEncoded);

} // encodeUsersKey()






// Method: encodeFutureKey()
// Purpose:
//  o For future use.
//  o Not used, so returns a zero.
// Parameters:
//   o serial = String
//   o value = String
public String encodeFutureKey(String serial, String value)
{
String valueEncoded = "";
String method = "encodeFutureKey";

// Not used, so return zero.
valueEncoded = zeroKey;


return (valueEncoded);

} // encodeFutureKey()






// Method: encodeDatedKey()
// Purpose:
//  o Encode the expiration of the key for the current product.
// Parameters:
//   o serial = String
//   o daysFromNow = String
public String encodeDatedKey(String serial, String daysFromNow)
{
String valueEncoded = "";
String method = "encodeDatedKey";
double dNumber = 0.0;
long serialTotal = 0;


    dNumber = DateFormatter2.parseDouble(0.0, daysFromNow);

    serialTotal = DateFormatter2.parseLong(1L, serial);


    // The quotient is truncated to a whole number, and decodeDatedKey multiplies it back by the
    // serial, so the remainder is lost. For example, value "1000" with serial "7" gives 142,
    // written as "8e", which decodes to 994.
    valueEncoded = Long.toHexString((new Double(dNumber / serialTotal)).longValue());


return (valueEncoded);

} // encodeDatedKey()






// Method: decodeDatedKey()
// Purpose:
//  o To calculate the expiration of the key for the current product,
//    and update the key status from it.
// Parameters:
//   o serial = String
//   o key = String
public String decodeDatedKey(String serial, String key)
{
String value = "";
String method = "decodeDatedKey";
long number = 0;

// Assume invalid, until the conversion is finished.
value = zeroKey;


   try
   {
     if (oldKey == false)
     {
      // Change the "dated" value into the expiration time.
      number = DateFormatter2.parseLongRadix(1L, key, 16) * DateFormatter2.parseLong(1L, serial);

      // The hex field times the serial is the expiry time in milliseconds that the rest of this
      // method and updateKeyStatus use. For example, "8e" with serial "7" gives 994.
      value = DateFormatter2.longToString("ERROR",number).toUpperCase();

      // Save the calculated numeric value of the expiration date
      // and the alphanumeric value of it.
      currentKeyExpiry = number;
      currentKeyDated= value;
     } // if

   } //try
   catch (Exception ex)
   {
     value = zeroKey;
   } //catch (Exception ex)

  if (logging.getInstance().pmedReady())
    logging.getInstance().pmed(loggerComponent, method, "Key Expires(" + DateUtil.formatDefaultLocaleDateTime(number) + ")");

  // The day count comes from millisToDays, which truncates to whole days and gives -1 when the
  // expiry is now or past. So 36 hours left counts as 1 day, and 23 hours counts as 0 ("expires
  // today").
  startTime = DateUtil.nowMillis();

  // Number of whole days between now and the expiration of the key.
  daysRemaining = millisToDays(number - startTime);

  // Every decode recomputes the status, even for an old key or after a failed parse. When the key
  // is old, number stays 0 and daysRemaining is -1, but the old-key branch never reads it.
  updateKeyStatus(serial);

return (value);

} // decodeDatedKey()







// Method: updateKeyStatus()
// Purpose:
//  o Set the status, the usable flag and the messages from the
//    number of days remaining and the serial number.
// Parameters:
//   o serial = String
public void updateKeyStatus(String serial)
{
// This method needs currentKeyIp and serial to be non-null; the serial check below calls methods
// on both. Every status, usable flag and message field is rewritten on each call.
String method = "currentKeyDaysRemainingMsgSet";



   // Only the exact serial "123" counts as an evaluation. Every other serial is treated as a
   // subscription.
   if (serial.equals(evaluationSerial) == true)
   {
     evaluation = true;
     subscription = false;
   } // if
   else
   {
     evaluation = false;
     subscription = true;
   } // else

   // Assume OK, until one of the checks below says otherwise.
   status = statusOk;

   if (evaluation == true)
   {
     statusMessage = CategoryConstants.keyTypes[0] + " is OK.";
   } // if
   else
   {
     statusMessage = CategoryConstants.keyTypes[1] + " is OK.";
   } // else

   // The day branches append to this with +=, with no separator, so the full message starts with
   // the "is OK." text.
   fullMessage = statusMessage;

    // Old style key?
    if (oldKey == true)
    {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "OLD KEY");


      expiryMessage = "";

      // An old key stays usable with a warning whatever its date.
      usable = true;


      {
        Object args[] = new Object[3];

        args[0] = "support@examplecorp.example";
        args[1] = "1-555-010-0100";
        args[2] = serial;


         statusMessage = utilProperties.getPropValue("propsWarnings", "warning.key.oldkeyShort", "New \"Activation Key\" is Needed");

         fullMessage += utilProperties.getPropValue("propsWarnings", "warning.key.oldkey", "This version will eventually require a new \"Activation Key\".", args);
      }

      status = statusWarning;


    } // if (oldKey == true)
    else
    {


    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(loggerComponent, method, "days remaining(" + daysRemaining + ")");

       // -----------------------------------------------------------------
       // Expired key?
       // -----------------------------------------------------------------
       if (daysRemaining < 0)
       {
         if (logging.getInstance().pminReady())
           logging.getInstance().pmin(loggerComponent, method, "EXPIRED");

         Object args[] = null;

         if (evaluation == true)
         {
           if (logging.getInstance().perrReady())
             logging.getInstance().perr(loggerComponent, method, "ERROR:EXPIRED:EVALUATION");

           expiryMessage = "Expired on \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

           statusMessage = utilProperties.getPropValue("propsErrors", "error.key.expired.evaluation", "The 30 Day Evaluation has Expired!");

           fullMessage += utilProperties.getPropValue("propsErrors", "error.key.expired.evaluation", "The 30 Day Evaluation has Expired!");

           if (logging.getInstance().perrReady())
             logging.getInstance().perr(loggerComponent, method, "ERROR:EXPIRED:EVALUATION");

           usable = false;

           // Cannot use it.
           status = statusError;
         } // if
         else
         {
           if (logging.getInstance().perrReady())
             logging.getInstance().perr(loggerComponent, method, "ERROR:EXPIRED:ACTIVATION");

           expiryMessage = "Expired on \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

           args = new Object[2];
           args[0] = serial;
           args[1] = DateUtil.formatLongWithAmPm(currentKeyExpiry);

           statusMessage = utilProperties.getPropValue("propsErrors", "error.key.blocked.serialNumber.short", "Subscription Has Expired");

           fullMessage += utilProperties.getPropValue("propsErrors", "error.key.blocked.serialNumber", "Our records indicate that your Examplecorp product subscription with the serial number \"{0}\" has expired; consequently the product will no longer function.<BR><BR>We would be pleased to renew your subscription, so please contact Sales.<BR><BR>(Also, please contact Sales if you believe the product shut down by mistake.)<BR><BR>Thank you.", args);

           if (logging.getInstance().perrReady())
             logging.getInstance().perr(loggerComponent, method, "ERROR:EXPIRED:ACTIVATION");

           usable = false;

           // Cannot use it.
           status = statusError;
         } // if else
       } // if


       // -----------------------------------------------------------------
       // Expires today?
       // -----------------------------------------------------------------
       else
       if (daysRemaining == 0)
       {
         if (logging.getInstance().pminReady())
           logging.getInstance().pmin(loggerComponent, method, "WARNING:ALMOST EXPIRED");

         Object args[] = null;

         usable = true;

         status = statusWarning;
         args = new Object[2];
         args[0] = serial;
         args[1] = DateUtil.formatLongWithAmPm(currentKeyExpiry);

         expiryMessage = "Less than 1 Day, until \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

         statusMessage = expiryMessage;

         if (evaluation == true)
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:ALMOST EXPIRED:EVALUATION");

         } // if else
         else
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:ALMOST EXPIRED:ACTIVATION");

         } // if else
       } // if


       // -----------------------------------------------------------------
       // Expiring soon?
       // -----------------------------------------------------------------
       else
       if (daysRemaining <= 5)
       {
         if (logging.getInstance().pminReady())
           logging.getInstance().pmin(loggerComponent, method, "WARNING:VERY CLOSE TO EXPIRED");

         Object args[] = null;

         expiryMessage = DateFormatter2.intToString("Unknown", daysRemaining) + " Day(s), until \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

         usable = true;

         status = statusWarning;
         args = new Object[3];
         args[0] = serial;
         args[1] = DateUtil.formatLongWithAmPm(currentKeyExpiry);
         args[2] = DateFormatter2.intToString("Unknown", daysRemaining);

         if (evaluation == true)
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:VERY CLOSE TO EXPIRED:EVALUATION");

           statusMessage = utilProperties.getPropValue("propsWarnings", "warning.key.expiring.evaluationShort", "Evaluation is close to expiring.");

           fullMessage += utilProperties.getPropValue("propsWarnings", "warning.key.expiring.evaluation", "This Evaluation will expire on \"{1}\", which is only {2} day(s) from now.", args);

           status = statusWarning;
         } // if else
         else
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:VERY CLOSE TO EXPIRED:ACTIVATION");


           statusMessage = utilProperties.getPropValue("propsWarnings", "warning.key.expiring.singleShort", "Subscription is close to expiring.");


           fullMessage += utilProperties.getPropValue("propsWarnings", "warning.key.expiring.single", "The Subscription for Serial Number \"{0}\" will expire on \"{1}\", which is only {2} day(s) from now. Please contact sales to renew your subscription and avoid expiration.", args);

           status = statusWarning;
         } // if else

       } // if


       // -----------------------------------------------------------------
       // Close to expiring?
       // 30 days or less.
       // -----------------------------------------------------------------
       else
       if (daysRemaining <= 30)
       {
         if (logging.getInstance().pminReady())
           logging.getInstance().pmin(loggerComponent, method, "WARNING:CLOSE TO EXPIRED");

         Object args[] = null;
         expiryMessage = DateFormatter2.intToString("Unknown", daysRemaining) + " Day(s), until \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

         usable = true;

         args = new Object[3];
         args[0] = serial;
         args[1] = DateUtil.formatLongWithAmPm(currentKeyExpiry);
         args[2] = DateFormatter2.intToString("Unknown", daysRemaining);
         // For an evaluation key with 6 to 30 days left, the status stays statusOk and the message
         // stays "... is OK."; only subscriptions get a warning in this range.
         if (evaluation == true)
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:CLOSE TO EXPIRED:EVALUATION");

         } // if else
         else
         {
           if (logging.getInstance().pminReady())
             logging.getInstance().pmin(loggerComponent, method, "WARNING:CLOSE TO EXPIRED:ACTIVATION");

           statusMessage = utilProperties.getPropValue("propsWarnings", "warning.key.expiring.singleShort", "Subscription is close to expiring.");

           fullMessage += utilProperties.getPropValue("propsWarnings", "warning.key.expiring.single", "The Subscription for Serial Number \"{0}\" will expire on \"{1}\", which is only {2} day(s) from now. Please contact sales to renew your subscription and avoid expiration.", args);

           status = statusWarning;
         } // if else

       }

       // -----------------------------------------------------------------
       // Good key?
       // More than 30 days.
       // -----------------------------------------------------------------
       else
       if (daysRemaining > 30)
       {

         // More than max allowed?
         if (daysRemaining > maxDaysAllowed)
         {
            // More than 2000 days is rejected even though the date decoded. This sets usable to
            // false with an error status.
            if (logging.getInstance().perrReady())
              logging.getInstance().perr(loggerComponent, method, "ERROR:TOO MANY DAYS");

            expiryMessage = "ERROR:Code=56:Invalid Key";

            usable = false;

            status = statusError;

            if (evaluation == true)
            {
              if (logging.getInstance().perrReady())
                logging.getInstance().perr(loggerComponent, method, "ERROR:TOO MANY DAYS:EVALUATION");

              statusMessage = utilProperties.getPropValue("propsErrors", "error.key.invalid.evaluation", "ERROR:Invalid Evaluation Key");

              fullMessage += utilProperties.getPropValue("propsErrors", "error.key.invalid.evaluation", "ERROR:Invalid Evaluation Key");
            } // if else
            else
            {
              if (logging.getInstance().perrReady())
                logging.getInstance().perr(loggerComponent, method, "ERROR:TOO MANY DAYS:ACTIVATION");

                Object args[] = null;
                args = new Object[2];
                args[0] = serial;
                args[1] = serverActivationKey;

              statusMessage = utilProperties.getPropValue("propsErrors", "error.key.invalid.singleShort", "ERROR:Invalid Activation Key");

              fullMessage += utilProperties.getPropValue("propsErrors", "error.key.invalid.single", "The Server Serial Number \"{0}\" has an Invalid Actvation Key of \"{1}\"", args);

            } // if else
         } // if
         else
         {
           // Good key.

           if (logging.getInstance().pmedReady())
             logging.getInstance().pmed(loggerComponent, method, "KEY IS OK!");

           usable = true;
           expiryMessage = DateFormatter2.intToString("Unknown", daysRemaining) + " Day(s), until \"" + DateUtil.formatLocaleDate(currentKeyExpiry) + "\"";

           statusMessage = expiryMessage;

           fullMessage += expiryMessage;

         } // else
       } // if ( more than 30 days )


   } // else Not Old Key



   // Does NOT match serial number entered?
    if (currentKeyIp.toUpperCase().equals(serial) == false)
    {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:NO MATCH TO SERIAL NUMBER");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:serialNumber(" + serial + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:currentKeyIp(" + currentKeyIp + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:KEY_FACTOR(" + keyFactor + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:SERIAL_NUMBER_TO_IP_KEY_CONVERSION(" + serialToIpFactor + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:NUMBER_OF_INTERNET_USERS_KEY_CONVERSION(" + usersFactor + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:NUMBER_OF_DATED_KEY_CONVERSION(" + datedFactor + ")");

      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "ERROR:NUMBER_OF_FUTURE_KEY_CONVERSION(" + futureFactor + ")");


       // The serial check runs after the day checks and overrides them. A key for another serial
       // is an error whatever its date.
       usable = false;

       status = statusError;

       if (evaluation == true)
       {
         if (logging.getInstance().perrReady())
           logging.getInstance().perr(loggerComponent, method, "ERROR:NO MATCH TO SERIAL NUMBER:EVALUATION");

         statusMessage = utilProperties.getPropValue("propsErrors", "error.key.invalid.evaluation", "ERROR:Invalid Evaluation Key");

         fullMessage += utilProperties.getPropValue("propsErrors", "error.key.invalid.evaluation", "ERROR:Invalid Evaluation Key");

         expiryMessage = statusMessage;

       } // if else
       else
       {
         if (logging.getInstance().perrReady())
           logging.getInstance().perr(loggerComponent, method, "ERROR:NO MATCH TO SERIAL NUMBER:ACTIVATION");

           Object args[] = null;
           args = new Object[2];
           args[0] = serial;
           args[1] = serverActivationKey;

         statusMessage = utilProperties.getPropValue("propsErrors", "error.key.invalid.singleShort", "ERROR:Invalid Activation Key");

         // For a subscription, the full message is replaced by the short error, dropping the text
         // the day checks appended.
         fullMessage = statusMessage;
         expiryMessage = statusMessage;
       } // else

    } // if



   // Both copies are set even when the key ended in error.
   daysLeft = daysRemaining;
   remainingDays = daysRemaining;
} // updateKeyStatus()






// Method: decodeDatedKeyDate()
// Purpose:
//  o Return the expiration date of the key as formatted text.
// Parameters:
//   o serial = String
//   o key = String
public String decodeDatedKeyDate(String serial, String key)
{
// Calling this runs decodeDatedKey in full. That resets startTime, daysRemaining and every status
// field, and needs currentKeyIp to be set.
long value = 0;
String value2 = null;

    // Convert the key to the date value for the expiration date
    value = DateFormatter2.parseLong(0L, decodeDatedKey(serial, key));
    value2 = DateUtil.formatLongWithAmPm(value);



return (value2);

} // decodeDatedKeyDate()






// Method: decodeUsersKey()
// Purpose:
//  o To calculate the number of users from the key.
// Parameters:
//   o serial = String
//   o key = String
//   o returnUnlimitedUsers = boolean
public String decodeUsersKey(String serial, String key, boolean returnUnlimitedUsers)
{
String method = "decodeNumberOfUsersKey";
double dNumber = 0;
String value = "";

if (key.equals(zeroKey) == true)
{
  if(returnUnlimitedUsers == true)
  {
    // A users field of "0" means unlimited (99999) only when the caller asks for it. Otherwise it
    // stays "0", and currentKeyUsers is left as it was.
    value = DateFormatter2.intToString("0", unlimitedUsers);
  } // if
  else
  {
    value = zeroKey;
  } // else

} // if
else
{
  // Calculate in floating point to avoid overflowing a long.
  dNumber = (double)DateFormatter2.parseLongRadix(1L, key, 16) * usersFactor / DateFormatter2.parseLong(1L, serial);
  // The double result is truncated toward zero before formatting.
  value = DateFormatter2.longToString("ERROR", (new Double(dNumber)).longValue()).toUpperCase();

  // Save the value in the public variable.
  currentKeyUsers = value;

} // else


return (value);

} // decodeUsersKey()






// Method: decodeFutureKey()
// Purpose:
//  o For future use.
//  o Not used, so returns a zero.
// Parameters:
//   o serial = String
//   o key = String
public String decodeFutureKey(String serial, String key)
{
String method = "decodeFutureKey";
String value = "";



// The key is ignored, so the future field always decodes to "0".
value = zeroKey;

// Not used, so keep at a reasonable value.
currentKeyFuture = value;


return (value);

} // decodeFutureKey()






// Method: encodeKey()
// Purpose:
//  o To encode a raw key.
// Parameters:
//   o serial = String
//   o value = String
public String encodeKey(String serial, String value)
{
String value1 = "0";
String value2 = "";
String value3 = "";
String value4 = "";
StringBuffer buffer = new StringBuffer();
String method = "encodeKey";
boolean allOk = false;

try
{
  // Grab the various fields from the raw key.
  value1 = StringUtil.getTokenIndex(value, separator, 1);
  value2 = StringUtil.getTokenIndex(value, separator, 2);
  value3 = StringUtil.getTokenIndex(value, separator, 3);
  value4 = StringUtil.getTokenIndex(value, separator, 4);
  allOk = (value1 != null) & (value2 != null) & (value3 != null) & (value4 != null);

  if (allOk == true)
  {
    // The first field is the serial minus 17, in hex. For example, 800123 becomes "c356a".
    // decodeKey adds the 17 back, and updateKeyStatus rejects the key unless the result matches
    // the serial text.
    currentKeyIp = Long.toHexString(DateFormatter2.parseLong(1L, value1) - keyFactor);

    // Encode the number of users.
    currentKeyUsers= encodeUsersKey(serial, value2);

    // Encode the number of "days from now" value.
    currentKeyDated = encodeDatedKey(serial, value3);

    // Encode the future value.
    currentKeyFuture = encodeFutureKey(serial, value4);

    // Combine all the Base "keys".
    buffer.append(currentKeyIp);
    buffer.append(separator);
    buffer.append(currentKeyUsers);
    buffer.append(separator);
    buffer.append(currentKeyDated);
    buffer.append(separator);
    buffer.append(currentKeyFuture);

    // Save the value for the public access.
    currentKeyExpiry = DateFormatter2.parseLong(1L, value3);

    // The buffer is reset to hold only the dashed form. If any of the four fields is missing, the
    // buffer stays empty and this method returns "".
    serverActivationKey = formatKeyWithDashes(buffer.toString());

    buffer.delete(0, buffer.length());

    buffer.append(serverActivationKey);

  } // if

} // try
catch (NumberFormatException ex)
{
  if (logging.getInstance().perrReady())
    logging.getInstance().perr(loggerComponent, method, "ERROR:INVALID KEY:" + value);

} //try NumberFormatException



// The return value is empty when a field was missing or a NumberFormatException was caught.
return (buffer.toString().toUpperCase());

} // encodeKey()






// Method: decodeKey()
// Purpose:
//  o To decode an entire key that consists of all of the keys concatenated together.
//  o "AAA" + SEPARATOR + "BBB" + SEPARATOR + "CCC" + SEPARATOR + "DDD"
// Parameters:
//   o serial = String
//   o key = String
public String decodeKey(String serial, String key)
{
String value1 = "0";
String value2 = "";
String value3 = "";
String value4 = "";
String value6 = null;
String value7 = "";
long value8 = 0;
long value9 = 0;
StringBuffer buffer = new StringBuffer();
String method = "decodeKey";

// Convert an old style key to the current format.
value6 = convertOldKey(key);


// Remove the "-" characters.
   for (int i=0; i < value6.length(); i++)
   {
       // Dashes are removed before splitting on "Z", because formatKeyWithDashes puts a dash every
       // four characters regardless of field boundaries. convertOldKey, called just before, can
       // set oldKey, which the field decoding then reads.
       if (value6.charAt(i) != '-')
       {
         value7 += value6.charAt(i);
       }
   } // for



try
{
  // Grab the various fields.
  value1 = StringUtil.getTokenIndex(value7, separator, 1);
  value2 = StringUtil.getTokenIndex(value7, separator, 2);
  value3 = StringUtil.getTokenIndex(value7, separator, 3);
  value4 = StringUtil.getTokenIndex(value7, separator, 4);

  if ((value1 != null) & (value2 != null) & (value3 != null) & (value4 != null))
  {
    value8 = DateFormatter2.parseLongRadix(1L, value1, 16);

    value9 = value8 + keyFactor;

     // Save this value in the public variable.
     currentKeyIp = DateFormatter2.longToString("ERROR",value9);

     // currentKeyIp must be set before decodeDatedKey runs, because decodeDatedKey calls
     // updateKeyStatus, which compares currentKeyIp with the serial.
     buffer.append(currentKeyIp);
     buffer.append(separator);
     buffer.append(decodeUsersKey(serial, value2, false));
     buffer.append(separator);
     buffer.append(decodeDatedKey(serial, value3));
     buffer.append(separator);
     buffer.append(decodeFutureKey(serial, value4));
  }
  else
  {
    if (logging.getInstance().perrReady())
      logging.getInstance().perr(loggerComponent, method, "ERROR:INVALID KEY:" + value7);

    usable = false;
    evaluation = false;
    subscription = false;
    currentKeyUsers = zeroKey;

  }

} // try
catch (NumberFormatException ex)
{
  if (logging.getInstance().perrReady())
    logging.getInstance().perr(loggerComponent, method, "ERROR:INVALID KEY:" + value7);

  usable = false;
  evaluation = false;
  subscription = false;
  currentKeyUsers = zeroKey;

// The fallback decodes the other fields again with currentKeyIp "0". Because updateKeyStatus runs
// again, its serial check then fails for any serial but "0", which leaves usable false and the
// status at error.
currentKeyIp = "0";
buffer.delete(0, buffer.length());
buffer.append(currentKeyIp);
buffer.append(separator);
buffer.append(decodeUsersKey(serial, value2, false));
buffer.append(separator);
buffer.append(decodeDatedKey(serial, value3));
buffer.append(separator);
buffer.append(decodeFutureKey(serial, value4));

} //try NumberFormatException


// Did we encounter an appliance serial number?
if (isApplianceSerialNumber(serial) == true)
  applianceFound = true;


// The appliance flag is set from the serial alone, even when the key failed to decode.
return (buffer.toString().toUpperCase());

} // decodeKey()






// Method: decodeKeyToDateTime()
// Purpose:
//  o Return the date/time value of an individual key.
// Parameters:
//   o key = String
public String decodeKeyToDateTime(String key)
{
// A key that throws NumberFormatException gives "0" instead of a date.
String value = zeroKey;
String method = "decodeKeyToDateTime";
long number = 0;

   try
   {
     // Convert the key to a number.
     number = DateFormatter2.parseLongRadix(1L, key, 16);

     // Format the number as a date and time.
     value = DateUtil.formatLongWithAmPm(number);

   } //try
   catch (NumberFormatException ex)
   {
     if (logging.getInstance().perrReady())
       logging.getInstance().perr(loggerComponent, method, "ERROR:INVALID KEY:" + key);
   } //catch (NumberFormatException ex)



return (value);

} // decodeKeyToDateTime()






// Method: decodeUsersCount()
// Purpose:
//  o To calculate the number of concurrent users from the key.
//  o The key passed in is the full or base key
//  o Do NOT call this with the Users only key.
// Parameters:
//   o serial = String
//   o key = String
//   o returnUnlimitedUsers = boolean
public int decodeUsersCount(String serial, String key, boolean returnUnlimitedUsers)
{
int value = unlimitedUsers;
String field = null;

// Token 2 is the users field in "ip Z users Z dated Z future". A key without it returns 99999.
int day = 2;


  field = StringUtil.getTokenIndex(key, separator, day);
  if (field != null)
    value = DateFormatter2.parseInt(0, decodeUsersKey(serial, field, returnUnlimitedUsers));


return (value);

} // decodeUsersCount()






// Method: decodeFutureCount()
// Purpose:
//  o To calculate the future features value from the key.
//  o The key passed in is the full or base key
//  o Do NOT call this with the Future only key.
// Parameters:
//   o serial = String
//   o key = String
public int decodeFutureCount(String serial, String key)
{
int value = 5;
String field = null;

int day = 3;


  field = StringUtil.getTokenIndex(key, separator, day);
  if (field != null)
    value = DateFormatter2.parseInt(0, decodeFutureKey(serial, field));


return (value);

} // decodeFutureCount()






// Method: convertIpRawKeyToCodedKey()
// Purpose:
// o Convert the raw IP key into an encoded key.
// Parameters:
//   o key = String
public String convertIpRawKeyToCodedKey(String key)
{
String method = "convertIpRawKeyToCodedKey";
String value = "";
long keyNumeric = 0L;

try
{
  // int times long is done in long arithmetic, so this cannot overflow int. For example, "100"
  // gives 1300, written as "514". Any exception returns "".
  keyNumeric = DateFormatter2.parseInt(0, key) * serialToIpFactor;

  value = Long.toHexString(keyNumeric);
}
catch (Exception ex)
{
  System.err.println("ERROR:" + method + ":" + ex.toString());
}


return(value);

} // convertIpRawKeyToCodedKey()





// Method: formatKeyWithDashes()
// Purpose:
// o Format a key into a "-" dash type of key.
// o First, all "O" characters are changed to "0" and all "-" characters are removed.
// o Last, a "-" is added every 4 characters, and the last group is padded with zeros.
public String formatKeyWithDashes(String key)
{
StringBuffer value = new StringBuffer();
String key2 = "";
int count = 1;


    // Change the "O" characters to "0" and remove the
    // "-" characters.
    for (int i=0; i < key.length(); i++)
    {
        if (key.charAt(i) == 'O')
        {
          // The fields are hex digits and "Z", so a typed letter "O" is read as zero.
          key2 += '0';
        }
        else
        if (key.charAt(i) != '-')
        {
          key2 += key.charAt(i);
        }
    } // for

    // Format with a dash every fourth character, without
    // sticking a dash at the end.
    for (int i=0; i < key2.length(); i++)
    {
      // Is it a new 4 character segment?
      if (count > 4)
      {
        // The dash goes in before the 5th, 9th and later characters, never at the end. For
        // example, "C356AZFZ8EZ0" becomes "C356-AZFZ-8EZ0".
        value.append("-");

        count = 1;
      } // if

      value.append(key2.charAt(i));

      count++;
    } // for


    // Pad the last group of the key with zeros.
    for (int i=count; i <= 4; i++)
    {
      // count is the position the next character would take in the group. For example, "ABCDE"
      // becomes "ABCD-E000" and an empty key becomes "0000". When encodeKey builds the key, the
      // padding lands in the future field, which decodeFutureKey ignores.
      value.append("0");
    } // for

return (value.toString());

} // formatKeyWithDashes()





// Method: convertOldKey()
// Purpose:
// o Convert an activation key of the old style with "-" separators
//   into a key that uses the "Z" style of field separator.
// o Simple keys ending in "0-0-0", "1-1-1" or "1-0-1" become a zero key.
public String convertOldKey(String key)
{
String method = "convertOldKey";
String newKey = "";
String key2 = "";


    if (key == null)
    {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(loggerComponent, method, "The Activation Key is NULL.");

      newKey = zeroKey;
    }

   else
   {

    // First, convert to uppercase.
    key2 = key.toUpperCase();

    // The checks run in this order: "0" and the simple endings become the zero key, and anything
    // containing "Z" is taken as the current format. Only what remains is converted as an old key.
    if (key2.equals(zeroKey) == true)
    {
      newKey = key2;
    }

    else
    if (key2.endsWith("0-0-0") == true)
    {
      newKey = zeroKey;
    }

    else
    if (key2.endsWith("1-1-1") == true)
    {
      newKey = zeroKey;
    }

    else
    if (key2.endsWith("1-0-1") == true)
    {
      newKey = zeroKey;
    }

    else
    if (key2.indexOf("Z") != -1)
    {
      newKey = key2;
    }
    else
    {
      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(loggerComponent, method, "OLD KEY(" + key2 + ")");

      // Nothing in this class sets oldKey back to false, so later decodes on this object also take
      // the old-key path.
      oldKey = true;
      oldKeyText = key.toUpperCase();


      // Convert the "-" characters to "Z" characters.
      for (int i=0; i < key2.length(); i++)
      {
        // Is it a "-" key separator?
          if (key2.charAt(i) == '-')
          {
            newKey += separator;
          }
          else
          {
            newKey += key2.charAt(i);
          }
      } // for


      // Each "-" has already become "Z", so the fields survive regrouping. decodeKey strips the
      // new dashes again.
      newKey = formatKeyWithDashes(newKey);

      if (logging.getInstance().pminReady())
        logging.getInstance().pmin(loggerComponent, method, "CONVERTED KEY(" + newKey + ")");

    } // if else
   } // if else



return (newKey);

} // convertOldKey()



// Method: millisToDays()
// Purpose:
// Calculate the number of days associated with a milliseconds value;
// -1 when the value is not positive.
public int millisToDays(long millis)
{
int value = -1;

  if (millis > 0)
  {
    // Integer division truncates, so 2000 days is 172800000000 ms, far inside int range.
    value = (int)(millis / DateUtil.millisPerDay);
  } // if

return(value);

} // millisToDays()


// Method: isStatusOk()
public boolean isStatusOk()
{
boolean value = false;


if (status == statusOk)
    value = true;
  else
    value = false;

return(value);

} // isStatusOk()






// Method: isStatusWarning()
public boolean isStatusWarning()
{
boolean value = false;


if (status == statusWarning)
    value = true;
  else
    value = false;

return(value);

} // isStatusWarning()






// Method: isStatusError()
public boolean isStatusError()
{
boolean value = false;


if (status == statusError)
    value = true;
  else
    value = false;


return(value);

} // isStatusError()







// Method: isApplianceSerialNumber()
// Purpose:
//  o Appliance serial numbers are in the range 800000 to 899999.
public static boolean isApplianceSerialNumber(String value)
{
long lValue = 0;

lValue = DateFormatter2.parseLong(1L, value);

boolean status = false;
// Serials from 800000 to 899999 inclusive count as appliances.
if ((lValue >= 800000) && (lValue < 900000))
{
  status = true;

  if (logging.getInstance().pdebugReady())
    logging.getInstance().pdebug(loggerComponent, "isApplianceSerialNumber", "FOUND appliance serial number(" + value + ")");

  if (logging.getInstance().pdebugReady())
    logging.getInstance().pdebug(loggerComponent, "isApplianceSerialNumber", "FOUND appliance serial number(" + value + ")");

  if (logging.getInstance().pdebugReady())
    logging.getInstance().pdebug(loggerComponent, "isApplianceSerialNumber", "FOUND appliance serial number(" + value + ")");

  if (logging.getInstance().pdebugReady())
    logging.getInstance().pdebug(loggerComponent, "isApplianceSerialNumber", "FOUND appliance serial number(" + value + ")");

  if (logging.getInstance().pdebugReady())
    logging.getInstance().pdebug(loggerComponent, "isApplianceSerialNumber", "FOUND appliance serial number(" + value + ")");

}


return(status);

} // isApplianceSerialNumber()




// Method: isApplianceDetected()
public boolean isApplianceDetected()
{


// applianceFound is static, so it is shared by every LicenseKey. Only decodeKey sets it, always to
// true, and nothing in this class clears it.
return(applianceFound);

} // isApplianceDetected()





// The state of the key, as the status screens ask for it.
public boolean isExpired()
{
  // statusError covers more than expiry: a serial mismatch and a key over 2000 days also report as
  // expired.
  return (status == statusError);
}

public boolean isLicenseExpired()
{
  return isExpired();
}

public boolean isNearExpiration()
{
  // statusWarning covers an old key as well as 0 to 5 days left and, for subscriptions, up to 30
  // days.
  return (status == statusWarning);
}

public boolean isLicenseWarning()
{
  return isNearExpiration();
}

// The evaluation period is running (a usable evaluation key): the array setup screen asks it
// beside isLdapEnabled, which is the usable flag itself.
public boolean isRunning()
{
  return (usable == true) && (evaluation == true);
}

public boolean isKeyed()
{
  // A usable key that is not an evaluation.
  return (usable == true) && (evaluation == false);
}

public boolean isArrayEnabled()
{
  return isKeyed();
}

public boolean isApplianceKeyed()
{
  // This also needs an appliance serial to have been seen by any decodeKey call, on any
  // LicenseKey.
  return isKeyed() && isApplianceDetected();
}
} // class LicenseKey
