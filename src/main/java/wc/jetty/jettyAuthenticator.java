/*
 * JAAS login module for Jetty that builds a UserInfo from the AccountManager account. Unknown
 * users get a credential that always fails. Accounts with no stored password are checked against
 * adManager at login time. Other accounts are checked against the decrypted stored password.
 */
package wc.jetty;

import java.util.ArrayList;
import java.util.List;

import org.mortbay.jetty.plus.jaas.spi.AbstractLoginModule;
import org.mortbay.jetty.plus.jaas.spi.UserInfo;
import org.mortbay.jetty.security.Credential;
import org.mortbay.jetty.security.Password;

import unnamed.AccountManager;
import unnamed.CipherUtil;
import unnamed.LocaleSetup;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public class jettyAuthenticator extends AbstractLoginModule
{
    private static final String CURRENT_CLASS_NAME = "jettyAuthenticator";

    public UserInfo getUserInfo(String username)
    throws Exception
    {
        // Re-decode the user name as UTF-8.
        String ut8User=new String(username.getBytes("iso_8859-1"), LocaleSetup.getUtf8Name());

        browserUserAccountData account = AccountManager.getInstance().getAccount(ut8User);

        Credential cred = null;
        if (account == null)
        {
            // Don't continue, no account exist.
            cred = new denyCredential();
        }
        else
        {
            if( account.passwordGet() == null )
            {
                // The password is checked later, when Jetty calls check, not here.
                cred = new adCredential(ut8User);
            }
            else
            {
                // The decrypted bytes are read as ISO-8859-1 to build the string that Jetty
                // compares.
                Password xcpd = new Password(new String(CipherUtil.getInstance().decrypt(account.passwordGet()), "iso_8859-1"));
                cred = xcpd;
            }
        }

        // An unknown user gets an empty role list, alongside the deny credential.
        List <String> roles = new ArrayList<String>();

        if(account != null)
        {
            if(account.isAdmin())
            {
                roles.add("admin");
            }
            else
            {
                roles.add("operator");
            }
        }

        UserInfo user = new UserInfo(ut8User, cred, roles);

        return user;
    }


    /**
     * Rejects every submitted credential.
     */
    private class denyCredential extends Credential
    {
        @Override
        public boolean check(Object credentials)
        {
            return false;
        }

    }

    private class adCredential extends Credential
    {
        private String username;


        public adCredential(String ut8User)
        {
            username = ut8User;
        }

        @Override
        public boolean check(Object credentials)
        {
            // Jetty's credentials object is cast to String and passed to adManager together with
            // the stored name.
            boolean allow = adManager.getInstance().authenticate(username, (String) credentials);
            if(logging.getInstance().pdebugReady())
            {
                logging.getInstance().pdebug(CURRENT_CLASS_NAME, "check", "User: " + username + ",  allowed? " + allow);
            }

            return allow;
        }

    }

}
