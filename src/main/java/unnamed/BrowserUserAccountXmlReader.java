package unnamed;

import java.util.ArrayList;

import wc.browser.accounts.browserUserAccountData;

/**
 * Collects the browserUserAccountData objects found while reading the XML. Other object types are
 * ignored.
 */
public final class BrowserUserAccountXmlReader extends XmlObjectReader {
    private static final String logTag = "browserUserAccountXmlReader";
    private final ArrayList<browserUserAccountData> accounts = new ArrayList<>();

    public BrowserUserAccountXmlReader( String xmlText ) {
        super( xmlText );
    }

    /**
     * If the deserialized object is of type browserUserAccountData, add it to the list.
     *
     * @param obj the deserialized object
     */
    @Override
    public void finishObject( Object obj ) {
        if( obj instanceof browserUserAccountData ) {
            browserUserAccountData account = (browserUserAccountData)obj;
            // An account with no allowed groups gets group "1", so every returned account has at
            // least one group.
            if( account.allowedGaiGet().isEmpty() ) {
                // add default group id 1....
                account.allowedGaiGet().groupAdd( "1" );
            }
            accounts.add( account );
        }
    }

    public ArrayList<browserUserAccountData> getAccounts() {
        return accounts;
    }
}
