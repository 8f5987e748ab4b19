/*
 * Filter whose type both constructors fix to REPORT after delegating to the matching base
 * constructor.
 */
package wc.utils.timeframes.filter;

public class TimeframeFilterReport extends TimeframeFilter {

    public TimeframeFilterReport() {
        super();
        type = FilterType.REPORT;
    }

    public TimeframeFilterReport(String name, Integer uid, Long flags, String owner) {
        super(name, uid, flags, owner);
        type = FilterType.REPORT;
    }

}
