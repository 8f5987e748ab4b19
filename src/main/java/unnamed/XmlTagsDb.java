/*
 * Builds XML tag names and element templates once, from property group "xml" with built-in
 * defaults, and keeps them in static fields for the whole program. initialize must run before any
 * getter or formatter, because every field starts as null. Each template is made by formatting the
 * configured pattern with a tag name at index 0. The format methods fill a stored template again,
 * passing an empty string at index 0 and escaped values from index 1. The build methods first turn
 * numbers into text through DateFormatter2 and then call the matching format method.
 */
package unnamed;

import java.math.BigDecimal;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Contains the xml tags for the db xml.
 *
 */
public class XmlTagsDb extends XmlUtil
{
	/**
	 * Logger name for the message written by initialize.
	 */
	private static final String loggerName = "xmlTagsDb";

    /**
     * Tag names, read in initialize; webTag being null is the test for whether initialize still
     * has to run.
     */
    private static String webTag = null;
    private static String highTag = null;
    private static String lowTag = null;
    private static String timeframeTag = null;
    private static String employeeTag = null;
    private static String highCategoryTag = null;
    private static String lowCategoryTag = null;
    private static String logsTag = null;
    private static String pathTag = null;
    private static String logTag = null;
    private static String recordedTimesTag = null;
    private static String importedTimesTag = null;
    
    /**
     * Opening and closing templates, each made from one of the tag names above.
     */
    private static String webHeader = null;
    private static String webFooter = null;
    private static String highLevelHeader = null;
    private static String highLevelFooter = null;
    private static String lowLevelHeader = null;
    private static String lowLevelFooter = null;
    private static String timeframeHeader = null;
    private static String timeframeFooter = null;
    private static String eidHeader = null;
    private static String eidFooter = null;
    private static String categoryHighHeader = null;
    private static String categoryHighFooter = null;
    private static String categoryLowHeader = null;
    private static String categoryLowFooter = null;
    private static String logsHeader = null;
    private static String logsFooter = null;
    private static String pathHeader = null;
    private static String pathFooter = null;
    private static String logHeader = null;
    private static String logFooter = null;
    private static String recordedTimesHeader = null;
    private static String recordedTimesFooter = null;
    private static String importedTimesHeader = null;
    private static String importedTimesFooter = null;
    

    /**
     * The body runs only while webTag is null, so later calls do nothing and keep the values first
     * read. Every name and template takes the property value when set, otherwise the default shown
     * in the call.
     */
    public static void initialize()
    {
        if (webTag == null)
        {
            if ( logging.getInstance().pminReady() )
            {
                logging.getInstance().pmin(loggerName, "init", "initialize xml tags");
            }

            // Only the first 12 slots are filled below; the rest stay null.
            Object[] tags = new Object[122];

            webTag = utilProperties.getPropValue("xml","tag.web","web");
            highTag = utilProperties.getPropValue("xml","tag.high","high");
            lowTag = utilProperties.getPropValue("xml","tag.low","low");
            timeframeTag = utilProperties.getPropValue("xml","tag.timeframe","tf");
            employeeTag = utilProperties.getPropValue("xml","tag.employee","e");
            highCategoryTag = utilProperties.getPropValue("xml","tag.cat.high","ch");
            lowCategoryTag = utilProperties.getPropValue("xml","tag.cat.low","cl");
            logsTag = utilProperties.getPropValue("xml","tag.logs","logs");
            pathTag = utilProperties.getPropValue("xml","tag.path","path");
            logTag = utilProperties.getPropValue("xml","tag.log","lf");
            recordedTimesTag = utilProperties.getPropValue("xml","tag.log.recordedtimes","recordedtimes");
            importedTimesTag = utilProperties.getPropValue("xml","tag.log.importedtimes","importedtimes");

            // These getters return the fields set just above, so this step must follow the
            // property reads.
            tags[0] = getWebTag();
            tags[1] = getHighTag();
            tags[2] = getLowTag();
            tags[3] = getTimeframeTag();
            tags[4] = getEmployeeTag();
            tags[5] = getHighCategoryTag();
            tags[6] = getLowCategoryTag();
            tags[7] = getLogsTag();
            tags[8] = getPathTag();
            tags[9] = getLogTag();
            tags[10] = getRecordedTimesTag();
            tags[11] = getImportedTimesTag();
            
            // Unlike the other templates, these two receive the full tags array, with the web tag
            // name at index 0 and the other eleven tag names after it.
            webHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.web.header","<{0}>\n"), tags );
            webFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.web.footer","</{0}>\n"), tags );

            // One single-slot array is reused; each block overwrites tag[0] before it formats, so
            // a template always sees only its own tag name.
            Object[] tag = new Object[1];
            tag[0] = getHighTag();
            highLevelHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.highlevel.header","<{0}>\n"), tag );
            highLevelFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.highlevel.footer","</{0}>\n"), tag );

            tag[0] = getLowTag();
            lowLevelHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.lowlevel.header","<{0}>\n"), tag );
            lowLevelFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.lowlevel.footer","</{0}>\n"), tag );

            tag[0] = getTimeframeTag();
            // The default has indexes 1 to 5 for yy, mm, dd, hh and s, the same indexes
            // formatTimeframeHeader fills.
            timeframeHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.timeframe.header","<{0} yy=\"{1}\" mm=\"{2}\" dd=\"{3}\" hh=\"{4}\" s=\"{5}\">\n"), tag );
            timeframeFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.timeframe.footer","</{0}>\n"), tag );

            tag[0] = getEmployeeTag();
            eidHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.eid.header","<{0} ip=\"{1}\" l=\"{2}\">\n"), tag );
            eidFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.eid.footer","</{0}>\n"), tag );

            tag[0] = getHighCategoryTag();
            // The default category headers have no closing '>'; the footer "/>\n" ends the
            // element, so a header must always be followed by its own footer.
            categoryHighHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.category.high.header","<{0} i=\"{1}\" h=\"{2}\" v=\"{3}\" b=\"{4}\" d=\"{5}\""), tag );
            // This footer is used as read, without format, as are the other "/>\n" footers.
            categoryHighFooter = utilProperties.getPropValue("xml","tag.category.high.footer","/>\n");

            tag[0] = getLowCategoryTag();
            categoryLowHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.category.low.header","<{0} i=\"{1}\" si=\"{2}\" dt=\"{3}\" u=\"{4}{5}\" b=\"{6}\" rc=\"{7}\""), tag );
            categoryLowFooter = utilProperties.getPropValue("xml","tag.category.low.footer","/>\n");

            tag[0] = getLogsTag();
            logsHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.logs.header","<{0}>\n"), tag );
            // Note that this default footer, and the path and log footers, start with "</{0}>".
            logsFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.logs.footer","</{0}>\n"), tag );

            tag[0] = getPathTag();
            pathHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.path.header","<{0} dir=\"{1}\" prefix=\"{2}\">\n"), tag );
            pathFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.path.footer","</{0}>\n"), tag );

            tag[0] = getLogTag();
            // The default has indexes 1 to 8 for name, id, bytes, uncompressedbytes, datarecords,
            // status, list and liststring, in the order formatLogHeader fills them.
            logHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.log.header","<{0} name=\"{1}\" id=\"{2}\" bytes=\"{3}\" uncompressedbytes=\"{4}\" datarecords=\"{5}\" status=\"{6}\" list=\"{7}\" liststring=\"{8}\">\n"), tag );
            logFooter = utilProperties.format( utilProperties.getPropValue("xml","tag.log.footer","</{0}>\n"), tag );

            tag[0] = getRecordedTimesTag();
            // Like the category headers, the recorded and imported times headers leave the element
            // open for their "/>\n" footers.
            recordedTimesHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.log.recordedtimes.header","<{0} first=\"{1}\" firststring=\"{2}\" last=\"{3}\" laststring=\"{4}\""), tag );
            recordedTimesFooter = utilProperties.getPropValue("xml","tag.log.recordedtimes.footer","/>\n");

            tag[0] = getImportedTimesTag();
            importedTimesHeader = utilProperties.format( utilProperties.getPropValue("xml","tag.log.importedtimes.header","<{0} first=\"{1}\" firststring=\"{2}\" last=\"{3}\" laststring=\"{4}\" dateImported=\"{5}\" dateImportedString=\"{6}\""), tag );
            importedTimesFooter = utilProperties.getPropValue("xml","tag.log.importedtimes.footer","/>\n");
        }
    }

    /**
     * All getters return the stored field as is, so they give null before initialize.
     */
    public static String getWebTag()
    {
        return webTag;
    }

    public static String getHighTag()
    {
        return highTag;
    }

    public static String getLowTag()
    {
        return lowTag;
    }

    public static String getTimeframeTag()
    {
        return timeframeTag;
    }

    public static String getEmployeeTag()
    {
        return employeeTag;
    }

    public static String getHighCategoryTag()
    {
        return highCategoryTag;
    }

    public static String getLowCategoryTag()
    {
        return lowCategoryTag;
    }

    public static String getWebHeader()
    {
        return webHeader;
    }

    public static String getWebFooter()
    {
        return webFooter;
    }

    public static String getHighLevelHeader()
    {
        return highLevelHeader;
    }

    public static String getHighLevelFooter()
    {
        return highLevelFooter;
    }

    public static String getLowLevelHeader()
    {
        return lowLevelHeader;
    }

    public static String getLowLevelFooter()
    {
        return lowLevelFooter;
    }

    /**
     * Fills the employee header: ip at index 1 and the long name at index 2, which go into the
     * default ip and l attributes. Both are escaped, and a null argument makes escape throw
     * NullPointerException.
     */
    public static String formatEidHeader(String ip, String longName)
    {
        Object[] tags = new Object[3];
        tags[0] = "";
        tags[1] = escape(ip);
        tags[2] = escape(longName);
        return utilProperties.format(eidHeader,tags);
    }

    public static String getTimeframeFooter()
    {
        return timeframeFooter;
    }

    /**
     * The year is converted with "YYYY"; month, day and hour all go through the "MM" conversion
     * and are then padded with "0" to two characters using "__RIGHT". The seconds text is passed
     * on unchanged and only escaped later.
     */
    public static String buildTimeframeHeader(int year, int month, int day, int hour, String sec)
    { 
        return formatTimeframeHeader(
        		DateFormatter2.intToString("YYYY", year),
                StringUtil.padAligned(DateFormatter2.intToString("MM", month), "0", 2, "__RIGHT"),
                StringUtil.padAligned(DateFormatter2.intToString("MM", day), "0", 2, "__RIGHT"),
                StringUtil.padAligned(DateFormatter2.intToString("MM", hour), "0", 2, "__RIGHT"),
                sec
                );
    }

    /**
     * Every value, including the already padded ones, goes through escape before it is placed at
     * indexes 1 to 5.
     */
    public static String formatTimeframeHeader(String year, String month, String day, String hour, String sec)
    {
        Object[] tags = new Object[6];
        tags[0] = "";
        tags[1] = escape(year);
        tags[2] = escape(month);
        tags[3] = escape(day);
        tags[4] = escape(hour);
        tags[5] = escape(sec);
        return utilProperties.format(timeframeHeader,tags);
    }

    public static String getEidFooter()
    {
        return eidFooter;
    }

    /**
     * The bonus is rounded to three decimals, half up, through BigDecimal, and its text always has
     * three decimals: 2.5 gives "2.500" and 1.0625 gives "1.063". new BigDecimal(double) uses the
     * exact binary value, so a decimal that a double cannot hold exactly may round otherwise than
     * its written form suggests. The other numbers are converted with "0".
     */
    public static String buildCategoryHighHeader(int category, int weight, int value, double bonus, int days)
    {
        BigDecimal bd = new BigDecimal(bonus);
        bd = bd.setScale(3,BigDecimal.ROUND_HALF_UP);

        return formatCategoryHighHeader(
                DateFormatter2.intToString("0", category),
                DateFormatter2.intToString("0", weight),
                DateFormatter2.intToString("0", value),
                bd.toString(),
                DateFormatter2.intToString("0", days)
                );
    }

    /**
     * Indexes 1 to 5 go to the default i, h, v, b and d attributes.
     */
    public static String formatCategoryHighHeader(String category, String weight, String value, String bonus, String days)
    {
        Object[] tags = new Object[6];
        tags[0] = "";
        tags[1] = escape(category);
        tags[2] = escape(weight);
        tags[3] = escape(value);
        tags[4] = escape(bonus);
        tags[5] = escape(days);
        return utilProperties.format(categoryHighHeader,tags);
    }

    public static String getCategoryHighFooter()
    {
        return categoryHighFooter;
    }

    /**
     * Units at index 4 and table at index 5 share the default u attribute as "{4}{5}", so their
     * texts are joined with nothing between them.
     */
    public static String formatCategoryLowHeader(String category, String subcategory, String date, String units, String table, String bonus, String count)
    {
        Object[] tags = new Object[8];
        tags[0] = "";
        tags[1] = escape(category);
        tags[2] = escape(subcategory);
        tags[3] = escape(date);
        tags[4] = escape(units);
        tags[5] = escape(table);
        tags[6] = escape(bonus);
        tags[7] = escape(count);
        return utilProperties.format(categoryLowHeader,tags);
    }

    /**
     * A subcategory of -99 leaves the subcategory text empty instead of converting the number. The
     * bonus is converted with "0.0", not rounded through BigDecimal as in the high header; units,
     * table and count are passed through and only escaped.
     */
    public static String buildCategoryLowHeader(int category, int subcategory, long date, String units, String table, double bonus, String count)
    {
        String subcat = "";
        if (subcategory != -99)
        {
            subcat = DateFormatter2.intToString("0", subcategory);
        }
        return formatCategoryLowHeader(
                DateFormatter2.intToString("0", category),
                subcat,
                DateFormatter2.longToString("0", date),
                units,
                table,
                DateFormatter2.doubleToString("0.0", bonus),
                count
                );
    }

    public static String getCategoryLowFooter()
    {
        return categoryLowFooter;
    }

    public static String getLogsTag()
    {
        return logsTag;
    }

    public static String getPathTag()
    {
        return pathTag;
    }

    public static String getLogTag()
    {
        return logTag;
    }

    public static String getRecordedTimesTag()
    {
        return recordedTimesTag;
    }

    public static String getImportedTimesTag()
    {
        return importedTimesTag;
    }

    /**
     * Directory and prefix are escaped into indexes 1 and 2, the default dir and prefix
     * attributes.
     */
    public static String formatPathHeader(String directory, String prefix)
    {
        Object[] tags = new Object[3];
        tags[0] = "";
        tags[1] = escape(directory);
        tags[2] = escape(prefix);
        return utilProperties.format(pathHeader,tags);
    }

    /**
     * Each number is converted with "-1"; file name and file type are passed unchanged and escaped
     * in formatLogHeader. By index, count goes to datarecords, compress to status, type to list
     * and filetype to liststring in the default template.
     */
    public static String buildLogHeader(String file, long id, long bytes, long uncompressedBytes, long count, int compress, long type, String filetype)
    {
        return formatLogHeader(
                file,
                DateFormatter2.longToString("-1", id),
                DateFormatter2.longToString("-1", bytes),
                DateFormatter2.longToString("-1", uncompressedBytes),
                DateFormatter2.longToString("-1", count),
                DateFormatter2.intToString("-1", compress),
                DateFormatter2.longToString("-1", type),
                filetype
                );
    }

    /**
     * Nine slots: index 0 empty and the eight escaped values at 1 to 8.
     */
    public static String formatLogHeader(String file, String id, String bytes, String uncompressedBytes, String count, String compress, String type, String filetype)
    {
        Object[] tags = new Object[9];
        tags[0] = "";
        tags[1] = escape(file);
        tags[2] = escape(id);
        tags[3] = escape(bytes);
        tags[4] = escape(uncompressedBytes);
        tags[5] = escape(count);
        tags[6] = escape(compress);
        tags[7] = escape(type);
        tags[8] = escape(filetype);
        return utilProperties.format(logHeader,tags);
    }

    public static String getLogFooter()
    {
        return logFooter;
    }

    /**
     * first and last are converted with "0" and placed beside their given text forms.
     */
    public static String buildRecordedTimesHeader(long first, String firstString, long last, String lastString)
    {
        return formatRecordedTimesHeader(
                DateFormatter2.longToString("0", first),
                firstString,
                DateFormatter2.longToString("0", last),
                lastString
                );
    }

    public static String formatRecordedTimesHeader(String first, String firstString, String last, String lastString)
    {
        Object[] tags = new Object[5];
        tags[0] = "";
        tags[1] = escape(first);
        tags[2] = escape(firstString);
        tags[3] = escape(last);
        tags[4] = escape(lastString);
        return utilProperties.format(recordedTimesHeader,tags);
    }

    public static String getRecordedTimesFooter()
    {
        return recordedTimesFooter;
    }

    /**
     * Same as the recorded times header plus the import time, converted with "0", and its text at
     * indexes 5 and 6, the default dateImported and dateImportedString attributes.
     */
    public static String buildImportedTimesHeader(long first, String firstString, long last, String lastString, long imported, String importedString)
    {
        return formatImportedTimesHeader(
                DateFormatter2.longToString("0", first),
                firstString,
                DateFormatter2.longToString("0", last),
                lastString,
                DateFormatter2.longToString("0", imported),
                importedString
                );
    }

    /**
     * All six values are escaped, so null text for any of them makes escape throw
     * NullPointerException.
     */
    public static String formatImportedTimesHeader(String first, String firstString, String last, String lastString, String imported, String importedString)
    {
        Object[] tags = new Object[7];
        tags[0] = "";
        tags[1] = escape(first);
        tags[2] = escape(firstString);
        tags[3] = escape(last);
        tags[4] = escape(lastString);
        tags[5] = escape(imported);
        tags[6] = escape(importedString);
        return utilProperties.format(importedTimesHeader,tags);
    }

    public static String getImportedTimesFooter()
    {
        return importedTimesFooter;
    }

    public static String getLogsHeader()
    {
        return logsHeader;
    }

    public static String getLogsFooter()
    {
        return logsFooter;
    }

    public static String getPathFooter()
    {
        return pathFooter;
    }
}
