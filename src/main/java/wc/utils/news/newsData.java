package wc.utils.news;

import org.json.JSONObject;

import unnamed.DateFormatter2;
import unnamed.XmlUtil;

/**
 * Value holder for one news entry, serialized to XML or JSON. Message setters turn null into an
 * empty string, but the typed constructor stores whatever it receives.
 */
public final class newsData {
    private static final String CURRENT_CLASS_NAME = newsData.class.getSimpleName();

    private long   dateTime;     // news time
    private String subject;      // news subject
    private int    priority;     // priority of the news
    private String msg;          // news message (normal type)
    private String textMsg;      // news message (non-html)
    private String htmlMsg;      // news message (html)

    public static final int NORMAL_PRIORITY   = 0;
    public static final int CRITICAL_PRIORITY = 1;

/**
 * Constructor that simply accepts values from parameters and stores
 * them into corresponding members.
 *
 * @param dt - news time
 * @param st - subject string
 * @param pt - priority level
 * @param ms - message body
 * @param tm - message body (text only)
 * @param hm - message body (html)
 */
    public newsData(
            long dt,
            String st,
            int pt,
            String ms,
            String tm,
            String hm) {

        dateTime = dt;
        subject = st;
        priority = pt;
        msg = ms;
        textMsg = tm;
        htmlMsg = hm;
    }

/**
 * Default constructor that simply calls typed-constructor with
 * predifined values.
 */
public newsData() {
    // A dateTime of -1 marks an entry that was never given a time. textMsg and htmlMsg start empty
    // rather than null so toXml can call indexOf on them.
    this(-1, "EMPTY", NORMAL_PRIORITY, "EMPTY", "", "");
}

/**
 * This function creates an XML entry representing state of the object.
 *
 * @return Returns a string representing object's fields.
 */
public String toXml() {
    StringBuffer buf = new StringBuffer();
    buf.append("\t\t<set dateTime=\"").append(dateTime).append("\"/>\n");
    buf.append("\t\t<set subject=\"").append(XmlUtil.escape(String.valueOf(subject))).append("\"/>\n");
    buf.append("\t\t<set priority=\"").append(priority).append("\"/>\n");
    // textMsg is written raw only when it holds none of < > " ' or &. Otherwise it goes through
    // XmlUtil.escape. A null textMsg throws here, because unlike subject it is not wrapped in
    // String.valueOf.
    if (   textMsg.indexOf("<")  == -1
        && textMsg.indexOf(">")  == -1
        && textMsg.indexOf("\"") == -1
        && textMsg.indexOf("'")  == -1
        && textMsg.indexOf("&")  == -1) {
        buf.append("\t\t<set textMsg=\"").append(textMsg).append("\"/>\n");
    } else {
        buf.append("\t\t<set textMsg=\"").append(XmlUtil.escape(textMsg)).append("\"/>\n");
    }
    buf.append("\t\t<set htmlMsg=\"").append(XmlUtil.escape(String.valueOf(htmlMsg))).append("\"/>\n");
    // msg follows the same raw-or-escaped rule as textMsg, and a null msg also throws here.
    if (   msg.indexOf("<")  == -1
        && msg.indexOf(">")  == -1
        && msg.indexOf("\"") == -1
        && msg.indexOf("'")  == -1
        && msg.indexOf("&")  == -1) {
        buf.append("\t\t<set msg=\"").append(msg).append("\"/>\n");
    } else {
        buf.append("\t\t<set msg=\"").append(XmlUtil.escape(msg)).append("\"/>\n");
    }

    return buf.toString();
}
/**
 * Function creates a JSONObject object representing news object data.
 *
 */
public JSONObject toJSON() {
    JSONObject jo = new JSONObject();
    // Any exception from put is swallowed, so the caller gets back the keys added before the
    // failure.
    try {
        jo.put("datetime", dateTime);
        jo.put("subject", subject);
        jo.put("priority", priority);
        jo.put("msg", msg);
        jo.put("textMsg", textMsg);
        jo.put("htmlMsg", htmlMsg);
        // isCritical is stored as a derived key, so a reader need not compare priority against
        // CRITICAL_PRIORITY itself.
        jo.put("isCritical", isCritical());
    } catch (Exception e) {
    }
    return jo;
}

/**
 * This function sets dateTime parameter, which represents the time
 * when the news entry was sent.
 *
 * @param val - dateTime value
 * @return Function has void return type.
 */
public void dateTimeSet(long val) {
    dateTime = val;
}

/**
 * This function sets subject parameter, which represents the news
 * entry subject member.
 *
 * @param val - subject value
 * @return Function has void return type.
 */
public void subjectSet(String val) {
    subject = val;
}

/**
 * This function sets priority parameter, which represents the
 * numeric representation of the priority level.
 *
 * @param val - priority value
 * @return Function has void return type.
 */
public void prioritySet(int val) {
    priority = val;
}

/**
 * This function sets msg parameter, which represents the news
 * message body.
 *
 * @param val - msg value
 * @return Function has void return type.
 */
public void msgSet(String val) {
    if (val == null) {
        msg = "";
    } else {
        msg = val;
    }
}

/**
 * This function sets textMsg parameter, which represents the news
 * message body (in plain text).
 *
 * @param val - textMsg value
 * @return Function has void return type.
 */
public void textMsgSet(String val) {
    if (val == null) {
        textMsg = "";
    } else {
        textMsg = val;
    }
}

/**
 * This function sets htmlMsg parameter, which represents the news
 * message body (in HTML format).
 *
 * @param val - htmlMsg value
 * @return Function has void return type.
 */
public void htmlMsgSet(String val) {
    if (val == null) {
        htmlMsg = "";
    } else {
        htmlMsg = val;
    }
}
/**
 * This function sets dateTime parameter, which represents the time
 * when the news entry was sent.
 *
 * @param val - dateTime value
 * @return Function has void return type.
 */
public void dateTimeSet(String val) {
    // Text that MathUtil cannot parse leaves -1, the same value the default constructor uses.
    dateTime = DateFormatter2.parseLong(-1, val);
}
/**
 * This function sets priority parameter, which represents the
 * numeric representation of the priority level.
 *
 * @param val - priority value
 * @return Function has void return type.
 */
public void prioritySet(String val) {
    // Unparseable text gives -1, which is neither NORMAL_PRIORITY nor CRITICAL_PRIORITY, so
    // isCritical returns false.
    priority = DateFormatter2.parseInt(-1, val);
}
/**
 * This function returns dateTime parameter, which represents the
 * time when the news entry was sent.
 *
 * @return Returns the dateTime value.
 */
public long dateTimeGet() {
    return dateTime;
}

/**
 * This function returns subject parameter, which represents the
 * news entry subject.
 *
 * @return Returns the subject value.
 */
public String subjectGet() {
    return subject;
}

/**
 * This function returns priority level of the news item.
 *
 * @return Returns the priority value.
 */
public int priorityGet() {
    return priority;
}

/**
 * This function returns the message value.
 *
 * @return Returns the message value.
 */
public String msgGet() {
    return msg;
}

/**
 * This function returns the message (text only) value.
 *
 * @return Returns the message value.
 */
public String textMsgGet() {
    return textMsg;
}

/**
 * This function returns the message (HTML) value.
 *
 * @return Returns the message value.
 */
public String htmlMsgGet() {
    return htmlMsg;
}

/**
 * Function returns true if news data has critical priority level.
 *
 * @return Returns boolean representing news data priority.
 */
public boolean isCritical() {
    // Only priority 1 counts as critical; every other value, including -1, does not.
    return priority == CRITICAL_PRIORITY;
}

}
