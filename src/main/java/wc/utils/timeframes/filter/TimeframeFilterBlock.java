/*
 * Filter whose type both constructors fix to BLOCK after delegating to the matching base
 * constructor.
 */
package wc.utils.timeframes.filter;

public class TimeframeFilterBlock extends TimeframeFilter {

    public TimeframeFilterBlock() {
        super();
        type = FilterType.BLOCK;
    }

    public TimeframeFilterBlock(String name, Integer uid, Long flags, String owner) {
        super(name, uid, flags, owner);
        type = FilterType.BLOCK;
    }

}
