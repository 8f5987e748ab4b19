package unnamed;

/**
 * Policy Exception with i18n support: - Define text with key using
 * {@link #getMessageKey()}. - Replace all arguments using {@link #getParams()}
 */
public final class PolicyException extends Exception {

    /*
     * In most cases we need to be able to map the returned status code to
     * a message in the localized project .Properties file.
     * 
     * If you add a new code, add a string properties entry and 
     * add to messageKeys[].
     */
    private static final String logSource = "policyException";
    public static final int SUCCESS = 0;
    public static final int DELETE_DEFAULT = 1;
    public static final int DELETE_CREATE_NEW = 2;
    public static final int RENAME_DEFAULT = 3;
    public static final int ALREADY_EXISTS = 4;
    public static final int INVALID_NAME = 5;
    public static final int INVALID_MAX_IDS = 6;
    public static final int DELETE_NO_MATCH = 7;
    /**
     * Indexed by the code constants above; a new code must be added here in the same position.
     * "{0}" is filled in by the caller's formatter.
     */
    private static final String[] messageKeys = {
        "policy.{0}.success",
        "policy.{0}.deletedefault",
        "policy.{0}.deletecreatenewpolicy",
        "policy.{0}.renamedefault",
        "policy.{0}.policyalreadyexists",
        "policy.{0}.invalidname",
        "policy.{0}.invalidmaxids",
        "policy.{0}.deletenomatch"
    };
    /**
     * -1 until set; getMessageKey would throw on it.
     */
    private int code = -1;
    private Object[] params;

    /**
     * Hold a code and dynamic string parameters to resolve message.
     *
     * @param newCode selected error code.
     * @param newParams strings to replace text parameters in
     */
    public PolicyException(final int newCode, final Object[] newParams) {
        this.code = newCode;
        this.params = newParams;
    }

    /**
     * Set the selected error code.
     *
     * @param newCode code to set.
     */
    public void setCode(final int newCode) {
        this.code = newCode;
    }

    /**
     * Set dynamic string parameters to resolve message.
     *
     * @param newParams strings to replace text parameters in
     */
    public void setParams(final Object[] newParams) {
        this.params = newParams;
    }

    /**
     * Get the selected error code.
     *
     * @return the selected error code.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get dynamic string parameters to resolve message.
     *
     * @return the string parameters passed in.
     */
    public Object[] getParams() {
        return this.params;
    }

    /**
     * Resolve message-key for the current code. Use java.text.MessageFormat to
     * replace parameters.
     *
     * @return key to resolve in .Properties file.
     */
    public String getMessageKey() {
        // No range check: a code outside 0..7 throws ArrayIndexOutOfBoundsException. Use
        // messageKeyFor for a safe lookup.
        return messageKeys[code];
    }

    /**
     * Get the message key for a code, or an empty string if the code is out
     * of range.
     *
     * @param messageNumber code to use.
     * @return message key for passed code.
     */
    public static String messageKeyFor(final int messageNumber) {
        String returnValue;
        // Out-of-range codes, including -1, give "" instead of throwing.
        if ((messageNumber >= 0) && (messageNumber < messageKeys.length)) {
            returnValue = messageKeys[messageNumber];
        } else {
            returnValue = "";
        }
        return returnValue;
    }

    /**
     * Check if the current code is {@link #SUCCESS}.
     *
     * @return <code>true</code> if the current code is {@link #SUCCESS}.
     */
    public boolean isSuccess() {
        return this.code == PolicyException.SUCCESS;
    }
}
