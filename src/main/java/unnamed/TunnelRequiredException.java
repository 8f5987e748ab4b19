package unnamed;

/**
 * Thrown when a secure connection cannot be inspected and has to be tunnelled instead.
 */
public class TunnelRequiredException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public TunnelRequiredException(String message) {
        super(message);
    }
}
