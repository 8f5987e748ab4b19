package unnamed;

/**
 * A <code>FilterCommClient</code> is a special case of the <code>FilterCommMaster</code> class.
 * FilterCommClient is identical to FilterCommMaster except for the logTag value.
 */
public class FilterCommClient extends FilterCommMaster
{
    /**
     * This field hides the parent's field but is never read; the inherited methods still log with
     * the parent's tag.
     */
    private static final String logTag = "cfsFilterComm";

}   // end class FilterCommClient
