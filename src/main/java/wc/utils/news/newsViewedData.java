package wc.utils.news;

import unnamed.DateUtil;
import unnamed.DateFormatter2;
import unnamed.XmlUtil;

/**
 * Description:
 *    newsViewedData class defines a structure that stores information
 *    about viewed message.
 */

public final class newsViewedData {
    /**
     * Records one viewing of a news entry: by whom, when, and how.
     */
    private static final String CURRENT_CLASS_NAME = newsViewedData.class.getSimpleName();

    private int    newsId;       // news id for where the news data is stored in database
    private String viewedBy;     // who reviewed the news data
    private long   viewedTime;   // time of viewing the news data
    private int    viewedMethod; // the way news were viewed

    /** View method constants: email, application, rss */
    public static final int EMAIL_METHOD   = 0;
    public static final int PRODUCT_METHOD = 1;
    public static final int RSS_METHOD     = 2;

/**
 * Constructor that simply accepts values from parameters and stores
 * them into corresponding members.
 *
 * @param ni  - news id
 * @param szVb - who viewed the news
 * @param lVt - time of viewing
 * @param iVm - viewing method
 */
    public newsViewedData(
            int ni,
            String szVb,
            long lVt,
            int iVm) {

        newsIdSet(ni);
        viewedBySet(szVb);
        viewedTimeSet(lVt);
        viewedMethodSet(iVm);
    }
    public newsViewedData() {
        // -1 for id, time and method marks an unset record, and toString reports the method as
        // UNKNOWN.
        this(-1, "EMPTY", -1, -1);
    }

/**
 * This function creates an XML entry representing state of the object.
 *
 * @return Returns a string representing object's fields.
 */
public String toXml() {
    StringBuffer buf = new StringBuffer();
    buf.append("<new class=\"").append(newsViewedData.class.getName()).append("\">\n");
    buf.append("\t<set newsId=\"").append(newsId).append("\"/>\n");
    // String.valueOf turns a null viewedBy into "null" before escaping, so it does not throw.
    buf.append("\t<set viewedBy=\"").append(XmlUtil.escape(String.valueOf(viewedBy))).append("\"/>\n");
    buf.append("\t<set viewedTime=\"").append(viewedTime).append("\"/>\n");
    buf.append("\t<set viewedMethod=\"").append(viewedMethod).append("\"/>\n");
    buf.append("</new>\n");

    return buf.toString();
}

/**
 * This function returns the string representation of viewed news data.
 *
 * @return Returns a string representing object's fields.
 */
@Override
public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("newsViewedData(");
    buf.append("newsId(").append(newsId).append("),");
    // viewedBy is not escaped here, unlike in toXml.
    buf.append("viewedBy(").append(viewedBy).append("),");
    buf.append("viewedTime(").append(DateUtil.formatDefaultLocaleDateTime(viewedTime)).append("),");
    // Any method value outside the three constants, including -1 from a failed parse, prints as
    // UNKNOWN.
    if (viewedMethod == PRODUCT_METHOD) {
        buf.append("viewedMethod(").append("IN-PRODUCT").append(")");
    } else if (viewedMethod == EMAIL_METHOD) {
        buf.append("viewedMethod(").append("EMAIL").append(")");
    } else if (viewedMethod == RSS_METHOD) {
        buf.append("viewedMethod(").append("RSS").append(")");
    } else {
        buf.append("viewedMethod(").append("UNKNOWN").append(")");
    }
    buf.append(")");
    return buf.toString();
}

/**
 * This function sets newsId parameter, which represents the id of
 * the viewed news entry.
 *
 * @param val - newsId value
 * @return Function has void return type.
 */
public void newsIdSet(int val) {
    newsId = val;
}

public void viewedBySet(String val) {
    viewedBy = val;
}

public void viewedTimeSet(long val) {
    viewedTime = val;
}

public void viewedMethodSet(int val) {
    viewedMethod = val;
}

public void newsIdSet(String val) {
    newsId = DateFormatter2.parseInt(-1, val);
}

public void viewedTimeSet(String val) {
    viewedTime = DateFormatter2.parseLong(-1, val);
}

public void viewedMethodSet(String val) {
    // Text that MathUtil cannot parse stores -1, which matches none of the method constants.
    viewedMethod = DateFormatter2.parseInt(-1, val);
}
public int newsIdGet() {
    return newsId;
}

public String viewedByGet() {
    return viewedBy;
}

public long viewedTimeGet() {
    return viewedTime;
}

public int viewedMethodGet() {
    return viewedMethod;
}
public Integer newsIdIntegerGet() {
    return new Integer(newsId);
}
}
