package wc.utils.news;

import unnamed.DateUtil;
import unnamed.DateFormatter2;

/**
 * Description:
 *      newsHeader data holds information about a news data set.  The
 *      header contains the following parts:
 *      1. Users to whom the data set is aimed - admin|operator
 *      2. Products to which the data set is aimed -
 *         CyBlockAP|CyfinAP|CyBlockSA|CyfinSA|CyBlockISA|Cyfin
 *      3. Version to which the data set is aimed - Major, Minor, Maintenance and Patch
 *      4. Customers to whom the data set is aimed - Evaluation|Full
 *      5. Serial numbers for which the data set is aimed( 0 means all customers)
 *      6. Reserved space to accomodate further parts
 *      NOTE: Bit 0 in the word is the MSB
 */
public final class newsHeader {

/**
 * Bit 0 is the most significant bit of flagsPart1. Offsets used: 0-1 accounts, 2-7 products, 8-9
 * version direction, 10-11 customers, 12 html, 16-39 serial, 40-45 patch, 46-51 maintenance, 52-57
 * minor, 58-63 major. Bits 13-15 are not used.
 */
private static final String CURRENT_CLASS_NAME = newsHeader.class.getSimpleName();

private long flagsPart1;    // high 64-bit value that holds application info | version info | serial number
private long flagsPart2;    // low 64-bit value that is reserved for future application
private int  newsId;        // news id for where the news data is stored in database
private newsData body;      // the data body

/**
 * Constructor that simply accepts values from parameters and stores
 * them into corresponding members.
 *
 * @param d - header flags
 * @param n - news id
 * @param c - data object
 */
public newsHeader(long d, int n, newsData c) {
    flagsPart1Set(d);
    flagsPart2   = 0;
    newsIdSet(n);
    bodySet(c);
}

/**
 * Default constructor that simply calls typed-constructor with
 * predifined values.
 */
public newsHeader() {
    // With a null body, toXml and toLongString throw until bodySet is called.
    this(0L, -1, null);
}

/**
 * This function creates an XML entry representing state of the object.
 *
 * @return Returns a string representing object's fields.
 */
public String toXml() {
    StringBuffer buf = new StringBuffer();

    // getName is the fully qualified name, written into the class attribute.
    buf.append("<new class=\"").append(newsHeader.class.getName()).append("\">\n");
    buf.append("\t<set flagsPart1=\"").append(flagsPart1).append("\"/>\n");
    buf.append("\t<set newsId=\"").append(newsId).append("\"/>\n");
    buf.append("\t<class body=\"").append(newsData.class.getName()).append("\">\n");
    // The nested body lines are indented with two tabs, matching their depth inside this element.
    buf.append(body.toXml());
    buf.append("\t</class>\n");
    buf.append("</new>\n");

    return buf.toString();
}

// get() - general function to return integer value starting at
// position start and having its length \a size bits
private long getValue(int start, int size) {
    // The left shift drops the bits above start, and the unsigned right shift keeps the top size
    // bits as an unsigned number. Example: getValue(58, 6) moves bits 58-63 to the top, then
    // shifts right by 58, giving 0-63. size must be 1-64.
    return ((flagsPart1 << start) >>> (64 - size));
}

private static final int SIGN_BIT_MASK_LENGTH64 = 64;

// set() - function to set \a value in range starting at position
// \a shift having its length \a size bits
public void setValue(final int shift, final int size, final long value) {
    // create mask to clear specified range bits
    long mask = -1;
    // keep the bits below the range; a range reaching the last bit keeps none
    mask = (size + shift >= SIGN_BIT_MASK_LENGTH64) ? 0 : mask >>> (size + shift);
    // Add back the bits above the range. shift 0 is special-cased because Java masks a long shift
    // count to 6 bits, so -1L << 64 would give -1 instead of 0.
    mask = mask | (shift == 0 ? 0 : ((long)-1) << (SIGN_BIT_MASK_LENGTH64 - shift));

    // first calculate the given value of appropriate size
    long val = value;
    // Shifting left then unsigned-right truncates value to its low size bits, so oversized values
    // lose their high bits silently. Example: a serial of 2^24 stores as 0.
    val = val << (SIGN_BIT_MASK_LENGTH64 - size); // set to zero bits higher than \a size + \a value
    val = val >>> (SIGN_BIT_MASK_LENGTH64 - size); // shift value to have the very lsb
    // Place the field so its last bit lands at MSB-position shift+size-1. Example: shift 40, size
    // 6 moves the field left by 18.
    val = val << (SIGN_BIT_MASK_LENGTH64 - size - shift); // find range position

    // & binds tighter than |, so the range is cleared first and then the new bits are ORed in.
    flagsPart1 = (flagsPart1 & mask | val);

	// this function actually and the result of the original value with the mask value and or
	// the result with the value of needed size shifted to the range position

    return;
}

public String toLongString() {
    StringBuffer buf = new StringBuffer();

    buf.append("newid=");
    buf.append(newsId);
    buf.append(",");
    buf.append(" ");

    buf.append(DateUtil.formatDefaultLocaleDateTime(bodyGet().dateTimeGet()));

    buf.append(",");
    buf.append(" ");

    if (bodyGet().isCritical()) {
        buf.append("critical,");
    } else {
        buf.append("non-critical,");
    }
    buf.append(" ");
    buf.append("accounts=");
    // isAllAccounts needs both bits set. With neither bit set, nothing follows "accounts=".
    if (isAllAccounts()) {
        buf.append("all,");
    } else {
        if (isAdminAccounts()) {
            buf.append("admin,");
        } else if (isOperatorAccounts()) {
            buf.append("operator,");
        }
    }

    buf.append(" ");
    buf.append("products=");
    // When only some product bits are set, each matching name is appended, so several can be
    // listed.
    if (isAllProducts()) {
        buf.append("all,");
    } else {
        if (isCyfinProducts()) {
            buf.append("cyfin,");
        }
        if (isCyBlockISAProducts()) {
            buf.append("cyBlock isa,");
        }
        if (isCyfinSAProducts()) {
            buf.append("cyfin proxy,");
        }
        if (isCyBlockSAProducts()) {
            buf.append("cyblock proxy,");
        }
        if (isCyfinAPProducts()) {
            buf.append("cyfin ap,");
        }
        if (isCyBlockAPProducts()) {
            buf.append("cyblock ap,");
        }
    }

    buf.append(" ");
    buf.append("version=");
    if (isAllVersions()) {
        buf.append("all,");
    } else {
        // Increasing takes precedence if both direction bits are set.
        if (isVersionIncreasing()) {
            buf.append(">");
        } else if (isVersionDecreasing()) {
            buf.append("<");
        }
        buf.append(getVersion()).append(",");
    }

    buf.append(" ");
    buf.append("who=");
    if (isAllCustomers()) {
        buf.append("everyone,");
    } else {
        if (isEvalCustomers()) {
            buf.append("trials only,");
        } else if (isFullCustomers()) {
            buf.append("customers only,");
        }
    }

    buf.append(" ");
    buf.append("serials=");
    // A serial of zero means the entry targets all serials.
    if (getSerialNumber() == 0) {
        buf.append("all");
    } else {
        buf.append("serial(").append(getSerialNumber()).append(") only");
    }

    // append message type
    buf.append(", ");
    buf.append("msg type=");
    if (isHtmlMsg()) {
        buf.append("html");
    } else {
        buf.append("text");
    }

    return buf.toString();
}

/**
 * This function sets flagsPart1 parameter, which holds the header
 * flags.
 *
 * @param val - flagsPart1 value
 * @return Function has void return type.
 */
public void flagsPart1Set(long val) {
    flagsPart1 = val;
}
/**
 * This function sets flagsPart2 parameter, which is reserved for
 * further header flags.
 *
 * @param val - flagsPart2 value
 * @return Function has void return type.
 */
public void flagsPart2Set(long val) {
    flagsPart2 = val;
}

public void newsIdSet(int val) {
    newsId = val;
}

public void bodySet(newsData val) {
    body = val;
}

public void flagsPart1Set(String val) {
    // Unparseable text gives -1, which sets every flag bit.
    flagsPart1 = DateFormatter2.parseLong(-1, val);
}

public void flagsPart2Set(String val) {
    flagsPart2 = DateFormatter2.parseLong(-1, val);
}

public void newsIdSet(String val) {
    newsId = DateFormatter2.parseInt(-1, val);
}

public long flagsPart1Get() {
    return flagsPart1;
}

public long flagsPart2Get() {
    return flagsPart2;
}

public int newsIdGet() {
    return newsId;
}

public newsData bodyGet() {
    return body;
}

public boolean isAdminAccounts() {
    return getValue(0, 1) == 1;
}

public boolean isOperatorAccounts() {
    return getValue(1, 1) == 1;
}

public boolean isAllAccounts() {
    // Both bits must be set; one bit alone does not count as all accounts.
    return isAdminAccounts() && isOperatorAccounts();
}

public boolean isCyfinProducts() {
    return getValue(2, 1) == 1;
}

public boolean isCyBlockISAProducts() {
    return getValue(3, 1) == 1;
}

public boolean isCyfinSAProducts() {
    return getValue(4, 1) == 1;
}

public boolean isCyBlockSAProducts() {
    return getValue(5, 1) == 1;
}

public boolean isCyfinAPProducts() {
    return getValue(6, 1) == 1;
}

public boolean isCyBlockAPProducts() {
    return getValue(7, 1) == 1;
}

public boolean isAllProducts() {
    return isCyfinProducts()
            && isCyBlockISAProducts()
            && isCyfinSAProducts()
            && isCyBlockSAProducts()
            && isCyfinAPProducts()
            && isCyBlockAPProducts();
}

public boolean isVersionIncreasing() {
    return getValue(8, 1) == 1;
}

public boolean isVersionDecreasing() {
    return getValue(9, 1) == 1;
}

public boolean isAllVersions() {
    // A major version of 0 marks the entry as applying to every version, whatever the minor,
    // maintenance and patch fields hold.
    return getMajorVersion() == 0;
}

public boolean isEvalCustomers() {
    return getValue(10, 1) == 1;
}

public boolean isFullCustomers() {
    return getValue(11, 1) == 1;
}

public boolean isHtmlMsg() {
    return getValue(12, 1) == 1;
}

public boolean isAllCustomers() {
    return isEvalCustomers() && isFullCustomers();
}

public long getSerialNumber() {
    return getValue(16, 24);
}

public long getPatchVersion() {
    return getValue(40, 6);
}

public String getPatchVersionStr() {
    // A nonzero patch becomes a lowercase letter after a dot: 1 becomes ".a" and 2 becomes ".b".
    // Values above 26 run past 'z'.
    return getPatchVersion() == 0 ? "" : new String(new char[] {'.', (char)((int)'`'+getPatchVersion())});
}

public long getMaintenanceVersion() {
    return getValue(46, 6);
}

public long getMinorVersion() {
    return getValue(52, 6);
}

public long getMajorVersion() {
    return getValue(58, 6);
}

/**
 * Example: major 5, minor 2, maintenance 0, patch 3 gives "5.2.0.c".
 */
public String getVersion() {
    return new StringBuffer().append(getMajorVersion()).append(".")
                        .append(getMinorVersion()).append(".")
                        .append(getMaintenanceVersion()).append(getPatchVersionStr()).toString();
}

public void setAdminAccounts() {
    setValue(0, 1, 1);
}

public void setOperatorAccounts() {
    setValue(1, 1, 1);
}

/**
 * These set methods only OR bits in. Use the reset methods to clear bits that are already set.
 */
public void setAllAccounts() {
    setAdminAccounts();
    setOperatorAccounts();
}

public void setCyfinProducts() {
    setValue(2, 1, 1);
}

public void setCyBlockISAProducts() {
    setValue(3, 1, 1);
}

public void setCyfinSAProducts() {
    setValue(4, 1, 1);
}

public void setCyBlockSAProducts() {
    setValue(5, 1, 1);
}

public void setCyfinAPProducts() {
    setValue(6, 1, 1);
}

public void setCyBlockAPProducts() {
    setValue(7, 1, 1);
}

public void setAllProducts() {
    setCyfinProducts();
    setCyBlockISAProducts();
    setCyfinSAProducts();
    setCyBlockSAProducts();
    setCyfinAPProducts();
    setCyBlockAPProducts();
}

public void setVersionIncreasing() {
    setValue(8, 1, 1);
}

public void setVersionDecreasing() {
    setValue(9, 1, 1);
}

public void setEvalCustomers() {
    setValue(10, 1, 1);
}

public void setFullCustomers() {
    setValue(11, 1, 1);
}

public void setHtmlMsg() {
    setValue(12, 1, 1);
}

public void setAllCustomers() {
    setEvalCustomers();
    setFullCustomers();
}

public void setSerialNumber(long val) {
    setValue(16, 24, val);
}

public void setPatchVersion(long val) {
    setValue(40, 6, val);
}

public void setMaintenanceVersion(long val) {
    setValue(46, 6, val);
}

public void setMinorVersion(long val) {
    setValue(52, 6, val);
}

public void setMajorVersion(long val) {
    setValue(58, 6, val);
}

public void resetAdminAccounts() {
    setValue(0, 1, 0);
}

public void resetOperatorAccounts() {
    setValue(1, 1, 0);
}

public void resetAllAccounts() {
    resetAdminAccounts();
    resetOperatorAccounts();
}

public void resetCyfinProducts() {
    setValue(2, 1, 0);
}

public void resetCyBlockISAProducts() {
    setValue(3, 1, 0);
}

public void resetCyfinSAProducts() {
    setValue(4, 1, 0);
}

public void resetCyBlockSAProducts() {
    setValue(5, 1, 0);
}

public void resetCyfinAPProducts() {
    setValue(6, 1, 0);
}

public void resetCyBlockAPProducts() {
    setValue(7, 1, 0);
}

public void resetAllProducts() {
    resetCyfinProducts();
    resetCyBlockISAProducts();
    resetCyfinSAProducts();
    resetCyBlockSAProducts();
    resetCyfinAPProducts();
    resetCyBlockAPProducts();
}

public void resetVersionIncreasing() {
    setValue(8, 1, 0);
}

public void resetVersionDecreasing() {
    setValue(9, 1, 0);
}

public void resetEvalCustomers() {
    setValue(10, 1, 0);
}

public void resetFullCustomers() {
    setValue(11, 1, 0);
}

public void resetHtmlMsg() {
    setValue(12, 1, 0);
}

public void resetAllCustomers() {
    resetEvalCustomers();
    resetFullCustomers();
}

public Integer newsIdIntegerGet() {
    return new Integer(newsId);
}
}
