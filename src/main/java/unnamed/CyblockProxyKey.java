/*
 * Configures a LicenseKey subclass. The constructor sets the inherited factors, with keyFactor 59,
 * and encodes a serial number whose date part is thirty days after configValid. It then copies the
 * inherited defaults for host name, user count, expiration date and IP key code into the current
 * fields.
 */
package unnamed;

import wc.utils.logging.logging;

public class CyblockProxyKey extends LicenseKey {
    private static final String logName = "utilKeyCyblockProxy";
    
    public CyblockProxyKey(){
        String logMethod = "constructor";
        if (logging.getInstance().pminReady()){
            logging.getInstance().pmin(logName, logMethod, "BEGIN...");
        }
        keyInput = "CyBlock Proxy";
        keyFactor = 59L;
        serialToIpFactor = 3L;
        usersFactor = 117L;
        datedFactor = 3L;
        futureFactor = 0L;
        // The L suffixes keep this product in long: 2,592,000,000 ms is larger than the int
        // maximum of 2,147,483,647.
        long oneMonth = 1000L * 60L * 60L * 24L * 30L;
        serialNumber = encodeKey("123", ("123" + "Z" + "100000" + "Z" + DateFormatter2.longToString("ERROR", configValid + oneMonth) + "Z" + "0"));
        machineId = decodeKey("123", defaultSerialNumber);
        machineId = decodeKeyToDateTime(defaultHostName);
        hostName = defaultHostName;
        usersPerIpNumber = defaultUsersPerIpNumber;
        expirationDate = defaultExpirationDate;
        ipKeyCode = defaultIpKeyCode;
        if (logging.getInstance().pminReady()){
            logging.getInstance().pmin(logName, logMethod, "END.");
        }
    }
    
}
