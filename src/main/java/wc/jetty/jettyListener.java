/*
 * Listens to Jetty session events and links each HTTP session to its jettySessionData.
 * sessionCreated registers every new session id with jettySessionManager, and sessionDestroyed
 * removes it. When Jetty stores its auth attribute, attributeAdded pulls out the user name, fixes
 * its encoding, and writes the user and account type into that session's data. It then merges in
 * what the manager holds for that user, so user and session stay linked both ways. The other
 * listener methods do nothing.
 */
package wc.jetty;

import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import unnamed.AccountManager;
import unnamed.LocaleSetup;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.logging.logging;

public class jettyListener implements HttpSessionListener,
                                     HttpSessionAttributeListener,
                                     HttpSessionActivationListener,
                                     ServletContextListener,
                                     ServletContextAttributeListener,
                                     ServletRequestAttributeListener
{
    private static final String CURRENT_CLASS_NAME = "jettyListener";

    /**
     * Logs every attribute added to a session, but acts only on the attribute named
     * org.mortbay.jetty.Auth, compared ignoring case.
     */
    @Resource(mappedName="maxAmount")
    public void attributeAdded(HttpSessionBindingEvent se)
    {
        if(logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "MONITOR", "attributedAdded " + se.getName() + "->" + se.getValue());
        }

        // Bind the authenticated user name into the session data, so that
        // both objects are linked (user <-> session).
        if(se.getName().equalsIgnoreCase("org.mortbay.jetty.Auth"))
        {
            String username = se.getValue().toString();
            // Keeps the characters from index 5 up to, but not including, the last one; a
            // 12-character value yields the six characters at indexes 5 through 10.
            username = username.substring(5, username.length() - 1);

            // Correct encoding for non english characters.
            try
            {
                // If the conversion throws, the name keeps its un-decoded form and processing
                // continues.
                username = new String(username.getBytes("iso_8859-1"), LocaleSetup.getUtf8Name());
            }
            catch(UnsupportedEncodingException ex)
            {
                if(logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "attributeAdded", "invalid encoding: " + ex.getMessage());
                }    
            }

            // The data is null when no sessionCreated registration exists for this id; in that
            // case nothing is bound.
            jettySessionData data = jettySessionManager.getInstance().getSession(se.getSession().getId());
            if(data != null)
            {
                data.authUserSet(username);

                // An unknown account is labelled Operator, the same as a non-admin account.
                browserUserAccountData account = AccountManager.getInstance().getAccount(username);
                if(account != null && account.isAdmin())
                    data.putObject("accountType", "Admin");
                else
                    data.putObject("accountType", "Operator");

                // Merges in the data that jettySessionManager keeps for this user name.
                data.merge(jettySessionManager.getInstance().getUserSession(username));
            }
        }
    }


    public void attributeRemoved(HttpSessionBindingEvent se)
    {
    }


    public void attributeReplaced(HttpSessionBindingEvent se)
    {
    }


    public void sessionWillPassivate(HttpSessionEvent se)
    {
    }

    // Not used here.
	public void sessionDidActivate(HttpSessionEvent se)
    {
    }

    // Not used here.
	public void contextInitialized(ServletContextEvent sce)
    {
    }

    // Not used here.
    public void contextDestroyed(ServletContextEvent sce)
    {
    }

    // Not used here.
    public void attributeAdded(ServletContextAttributeEvent scae)
    {
    }

    // Not used here.		
    public void attributeRemoved(ServletContextAttributeEvent scae)
    {
    }

    // Not used here.
    public void attributeReplaced(ServletContextAttributeEvent scae)
    {
    }

    // Not used here.
    public void attributeAdded(ServletRequestAttributeEvent srae)
    {
    }

    // Not used here.
    public void attributeRemoved(ServletRequestAttributeEvent srae)
    {
    }

    // Not used here.
    public void attributeReplaced(ServletRequestAttributeEvent srae)
    {
    }

    /**
     * Registering the id here is what lets attributeAdded and jettyQuercus find this session's
     * data later.
     */
    public void sessionCreated(HttpSessionEvent se)
    {
        if(logging.getInstance().pmedReady())
        {
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "MONITOR", "sessionCreated " + se.getSession().getId());
        }

        jettySessionManager.getInstance().addSession(se.getSession().getId());
    }


    /**
     * After removal, lookups by this id no longer find the session data.
     */
    public void sessionDestroyed(HttpSessionEvent se)
    {
        if(logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "MONITOR", "sessionDestroyed " + se.getSession().getId());
        }

        jettySessionManager.getInstance().removeSession(se.getSession().getId());
    }

}
