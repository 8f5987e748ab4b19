/*
 * Checked exception that carries a numeric result code for creating access accounts, plus optional
 * message parameters. Codes 0 to 6 index the message-key table, and code 0 (SUCCESS) is the only
 * one isSuccess accepts, so callers either test success or look up a key for display.
 */
package unnamed;

public final class AccessAccountsException extends Exception {

    private static final String EXCEPTION_NAME = "browserAccessAccountsException";
    // Create access accounts messages
    public static final int SUCCESS = 0;
    public static final int NO_ACCOUNT_NAME = 1;
    public static final int NO_PASSWORD = 2;
    public static final int NO_GROUPS = 3;
    public static final int SET_ERROR = 4;
    public static final int SAME_ACCOUNT_NAME = 5;
    public static final int INVALID_CHAR = 6;
    /**
     * Each key sits at the index of its code constant, so a new code needs its key appended at the
     * matching position.
     */
    private static final String[] MESSAGE_KEYS = new String[]{"administration.accessaccounts.create.submit.{0}.success", "administration.accessaccounts.create.submit.{0}.noaccountname", "administration.accessaccounts.create.submit.{0}.nopassword", "administration.accessaccounts.create.submit.{0}.nogroups", "administration.accessaccounts.create.submit.{0}.seterror", "administration.accessaccounts.create.submit.{0}.sameaccountname", "administration.accessaccounts.create.submit.{0}.invalidchar"};
    private int code = -1;
    private Object[] params;

    public AccessAccountsException(int code, Object[] params) {
        this.code = code;
        this.params = params;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public int getCode() {
        return code;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * Codes outside the table, such as -1 or 7, give an empty string here instead of an exception.
     */
    public static String messageKeyFor(int code) {
        String messageKey;
        if (code >= 0 && code < MESSAGE_KEYS.length) {
            messageKey = MESSAGE_KEYS[code];
        } else {
            messageKey = "";
        }
        return messageKey;
    }

    /**
     * Indexes the table with no range check, so the code must be 0 to 6; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMessageKey() {
        return MESSAGE_KEYS[code];
    }

    public String getPropertyPath() {
        return getMessageKey();
    }

    public boolean isSuccess() {
        boolean bReturn = false;
        if (code == SUCCESS) {
            bReturn = true;
        }
        return bReturn;
    }
}
