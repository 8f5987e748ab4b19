package org.mortbay.jetty.plus.jaas;

import java.security.Principal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.mortbay.jetty.Request;
import org.mortbay.jetty.plus.jaas.callback.DefaultCallbackHandler;
import org.mortbay.jetty.security.UserRealm;

/**
 * Stand-in for Jetty 6's JAAS user realm, whose jar class can't load on Java 17 (it is built on
 * java.security.acl, which Java 14 removed). It shadows that class with the members jetty.xml
 * sets: the realm logs a user in through the JAAS login module named by setLoginModuleName (in
 * the file of the system property java.security.auth.login.config) and takes the user's roles
 * from the JAASRole principals the module commits.
 */
public class JAASUserRealm implements UserRealm
{
    private String realmName;
    private String loginModuleName;
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();

    private static final class User implements Principal
    {
        private final String name;
        private final Set<String> roles;
        private final LoginContext context;

        User(String name, Set<String> roles, LoginContext context)
        {
            this.name = name;
            this.roles = roles;
            this.context = context;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public JAASUserRealm()
    {
    }

    public String getName()
    {
        return realmName;
    }

    public void setName(String name)
    {
        realmName = name;
    }

    public void setLoginModuleName(String name)
    {
        loginModuleName = name;
    }

    public Principal getPrincipal(String username)
    {
        return users.get(username);
    }

    public Principal authenticate(String username, Object credentials, Request request)
    {
        try
        {
            DefaultCallbackHandler handler = new DefaultCallbackHandler();
            handler.setUserName(username);
            handler.setCredential(credentials);
            handler.setRequest(request);
            LoginContext context = new LoginContext(loginModuleName, new Subject(), handler);
            context.login();
            Set<String> roles = new HashSet<String>();
            for (JAASRole role : context.getSubject().getPrincipals(JAASRole.class))
            {
                roles.add(role.getName());
            }
            User user = new User(username, roles, context);
            users.put(username, user);
            return user;
        }
        catch (LoginException e)
        {
            return null;
        }
    }

    public boolean reauthenticate(Principal user)
    {
        return (user instanceof User) && users.get(user.getName()) == user;
    }

    public boolean isUserInRole(Principal user, String role)
    {
        return (user instanceof User) && ((User) user).roles.contains(role);
    }

    public void disassociate(Principal user)
    {
    }

    /**
     * In this stub the run-as role is dropped and the same user comes back; Jetty 6's realm pushes
     * the role onto its user principal.
     */
    public Principal pushRole(Principal user, String role)
    {
        return user;
    }

    public Principal popRole(Principal user)
    {
        return user;
    }

    public void logout(Principal user)
    {
        if (user instanceof User && users.remove(user.getName(), user))
        {
            try
            {
                ((User) user).context.logout();
            }
            catch (LoginException e)
            {
                // the user is forgotten all the same
            }
        }
    }
}
