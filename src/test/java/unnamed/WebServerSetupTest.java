package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The setup screens save their settings and the next look at a screen (or the next page of
 * the Active Directory wizard) shows them; the e-mail test sends.
 */
class WebServerSetupTest {

    /**
     * One administrator session is shared by every test here. Settings saved by one test stay in
     * cfs.cfg for the others.
     */
    static WebServerTestServer.Browser admin;

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
        admin = WebServerTestServer.Browser.login("admin", "password");
    }

    static String configuration() throws Exception {
        // The file is read again on each call, so it shows the latest save.
        return Files.readString(WebServerTestServer.root.resolve("wc/cf/db/cfs.cfg"));
    }

    @Test
    void emailSettingsAreSavedAndTheTestMailIsSent() throws Exception {
        // GreenMail listens on a free local port, which becomes the e-mail setup's port.
        GreenMail mail = new GreenMail(new ServerSetup(WebServerTestServer.freePort(), "127.0.0.1", "smtp"));
        // The mail user lets the advanced page's SMTP login succeed.
        mail.setUser("boss@example.org", "mailer", "secret");
        mail.start();
        try {
            String port = "" + mail.getSmtp().getPort();
            // Several field names are the form's labels, colon included, such as "Port:".
            admin.post("/setup/email/index.html", "L1", "setup", "L2", "email", "Administrators Address:", "boss@example.org",
                    "emailserver", "127.0.0.1", "Port:", port, "Submit", "Submit", "Done", "true");
            String shown = admin.get("/setup/email/index.html");
            assertTrue(shown.contains("VALUE=\"boss@example.org\"") && shown.contains("NAME=\"Port:\" SIZE=\"40\" CLASS=\"form1\" VALUE=\"" + port + "\""), shown);
            // The trailing \n makes the port match whole, so port 25 would not match a saved 2525.
            assertTrue(configuration().contains("EMAIL_SERVER_PORT=" + port + "\n"));
            // the advanced page adds the mail server's login, its password kept encrypted
            admin.post("/setup/email/adv.html", "L1", "SETUP", "L2", "EMAIL", "Administrators Address:", "boss@example.org",
                    "emailserver", "127.0.0.1", "Port:", port, "Login", "mailer", "Password", "secret", "Submit", "Submit", "Done", "true");
            assertTrue(admin.get("/setup/email/adv.html").contains("NAME=\"Login\" SIZE=\"40\" CLASS=\"form1\" VALUE=\"mailer\""));
            assertTrue(configuration().contains("EMAIL_USERNAME=mailer\n"));

            // the test mail logs in with the saved password (the field comes back as EMPTY)
            String test = admin.post("/setup/email/adv.html", "L1", "SETUP", "L2", "EMAIL", "Administrators Address:", "boss@example.org",
                    "emailserver", "127.0.0.1", "Port:", port, "Login", "mailer", "Password", "EMPTY", "Test", "Test", "Done", "true");
            assertTrue(test.contains("Email Test Results"), test);
            // This waits up to 10 s for exactly one received message.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage sent = mail.getReceivedMessages()[0];
            assertEquals("boss@example.org", sent.getAllRecipients()[0].toString());
        } finally {
            mail.stop();
        }
    }

    @Test
    void downloadSettingsAreSavedAndTheirTestStarts() throws Exception {
        // The proxy login is saved with the settings; only the user name is checked in cfs.cfg.
        String frames = admin.post("/setup/downloadsettings/index.html", "L1", "SETUP", "Choice", "Use an HTTP proxy",
                "proxyhost", "127.0.0.1", "proxyport", "3128", "domain", "", "username", "bob", "ppassword", "secret",
                "Submit", "Submit", "Done", "true");
        // saving opens the download test, whose frames are pages of the server
        assertTrue(frames.contains("SRC=\"/setup/downloadsettings/test/display/index.html\""), frames);
        assertTrue(admin.get("/setup/downloadsettings/test/display/index.html").contains("Testing current Download Settings."));
        String shown = admin.get("/setup/downloadsettings/index.html");
        assertTrue(shown.contains("VALUE=\"Use an HTTP proxy\" CLASS=\"form1\" onClick=\"updateOptions();\"  CHECKED"), shown);
        assertTrue(shown.contains("NAME=\"proxyport\" SIZE=\"40\" CLASS=\"form1\" VALUE=\"3128\""), shown);
        assertTrue(configuration().contains("HTTP_PROXY_USERNAME=bob\n"));
    }

    @Test
    void licenseAndSecureBrowserSettingsAreSaved() throws Exception {
        // The activation key is left empty, so only the name, alias and serial number are saved.
        admin.post("/setup/license/index.html", "L1", "SETUP", "L2", "LICENSE", "Organization Name:", "Acme Ltd",
                "serveralias", "reporter1", "Serial Number:", "12345", "Activation Key:", "", "Submit", "Submit", "Done", "true");
        String license = admin.get("/setup/license/index.html");
        assertTrue(license.contains("VALUE=\"Acme Ltd\"") && license.contains("VALUE=\"reporter1\"") && license.contains("VALUE=\"12345\""), license);
        // a serial number without its key leaves the server unlicensed: the proxy setup stays hidden
        admin.get("/setup/proxy/index.html");
        // Without a key the proxy setup answers 404, like an unknown page.
        assertEquals(404, admin.status);

        admin.post("/setup/securebrowser/index.html", "L1", "SECUREBROWSER", "Choice", "Enable", "Submit", "Submit", "Done", "true");
        assertTrue(admin.get("/setup/securebrowser/index.html").contains("VALUE=\"Enable\" CLASS=\"form1\" CHECKED"));
        // The Enable choice is stored as SECURE_BROWSER=1.
        assertTrue(configuration().contains("SECURE_BROWSER=1\n"));
    }

    /** One step of the Active Directory wizard: the page it is on, the button and the fields. */
    static String wizard(WebServerTestServer.Browser browser, String page, String... fields) throws Exception {
        // Every wizard step posts to the same URL. The page field names the step being left.
        return browser.post("/setup/activedirectory/index.html", wizardForm(page, fields));
    }

    static String[] wizardForm(String page, String... fields) {
        // The form holds 6 fixed entries and then the fields; for example, 4 fields give an array
        // of 10.
        String[] form = new String[fields.length + 6];
        // Every step presses Next, and Done marks the form as submitted.
        System.arraycopy(new String[] {"currentPage", page, "Button_Pressed", "Next", "Done", "true"}, 0, form, 0, 6);
        System.arraycopy(fields, 0, form, 6, fields.length);
        return form;
    }

    /** The in-memory directory: the domain dc=example,dc=org with its Sales unit, admin's login secret. */
    static InMemoryDirectoryServer directory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
        // This is the only login the directory accepts: the admin DN with its password.
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=org", "secret");
        // Port 0 takes a free port, read later with getListenPort().
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // A null schema turns off schema checking. Without it, entries using the user class and
        // sAMAccountName would be refused.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        // The base entry is added first, since a child needs its parent.
        ldap.add("dn: dc=example,dc=org", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=Sales,dc=example,dc=org", "objectClass: organizationalUnit", "ou: Sales");
        return ldap;
    }

    @Test
    void activeDirectoryWizardSavesItsConfigurationStepByStep() throws Exception {
        InMemoryDirectoryServer ldap = directory();
        ldap.add("dn: cn=Bob Brown,ou=Sales,dc=example,dc=org", "objectClass: person", "objectClass: user",
                "cn: Bob Brown", "sn: Brown", "sAMAccountName: bob");
        // The listener starts only after all entries are added.
        ldap.startListening();
        try {
            // The wizard runs in its own session. The admin session later reopens the saved
            // configuration.
            WebServerTestServer.Browser wizard = WebServerTestServer.Browser.login("admin", "password");
            wizard(wizard, "0", "selection", "Create new Active Directory configuration");
            String tested = wizard(wizard, "1", "Active Directory Server URL", "127.0.0.1", "Login Distinguished Name",
                    "cn=admin,dc=example,dc=org", "Password", "secret", "Port:", "" + ldap.getListenPort());
            assertTrue(tested.contains("Connected to Server: \"127.0.0.1\" on Port: \"" + ldap.getListenPort() + "\"")
                    && tested.contains("Authenticated with Login: \"cn=admin,dc=example,dc=org\""), tested);
            // Step 2 offers the directory's naming contexts, here the base DN.
            String contexts = wizard(wizard, "2");
            assertTrue(contexts.contains("_d_.addOption(\"dc=example,dc=org\""), contexts);
            // The chosen context becomes the authentication base; the next page offers grouping by
            // unit.
            assertTrue(wizard(wizard, "3", "Authentication Type", "dc=example,dc=org").contains("NAME=\"Group By\" VALUE=\"1\""));
            // Grouping by unit lists Sales, the only unit.
            assertTrue(wizard(wizard, "4", "Group By", "1").contains("<OPTION VALUE=\"Sales\">"));
            wizard(wizard, "5", "Groups", "Sales", "ungrouped", "Enable");
            // The alias is the name the saved configuration is listed under.
            assertTrue(wizard(wizard, "6", "alias", "corp").contains("Active Directory configuration saved successfully."));

            // the saved configuration is offered again, with its settings
            assertTrue(admin.get("/setup/activedirectory/index.html").contains("addOption(\"corp\",\"corp\")"));
            // The configuration is reopened from another session, so it is saved server-wide, not
            // in the wizard's session.
            String reopened = wizard(admin, "0", "selection", "corp");
            assertTrue(reopened.contains("VALUE=\"127.0.0.1\"") && reopened.contains("VALUE=\"cn=admin,dc=example,dc=org\""), reopened);
        } finally {
            // shutDown(true) also closes open client connections.
            ldap.shutDown(true);
        }
    }

    @Test
    void aNewMemorySettingIsSavedAndRestartsTheService() throws Exception {
        // A separate server is used because the restart ends its process. The shared server keeps
        // its memory setting.
        JobsTestServer server = new JobsTestServer().start();
        try {
            // 125000 differs from the shipped 60000, so this is a new setting.
            String results = server.post("/setup/memory/index.html", "L1", "SETUP", "L2", "MEMORY", "Choice", "125000",
                    "confirmyes", "yes", "Submit", "Submit", "Done", "true");
            assertTrue(results.contains("SRC=\"/setup/memory/results/display/index.html?restart=true\""), results);
            // the restart job ends a server that runs outside the service wrapper; the wrapper starts it again
            assertTrue(server.ended(30000) && server.eventLog().contains("Restarting..."));
            // The setting was saved before the restart, so the restarted server shows it checked.
            server.start();
            assertTrue(server.get("/setup/memory/index.html").contains("VALUE=\"125000\" CHECKED"));
        } finally {
            // The server is stopped even when a check fails.
            server.stop();
        }
    }

    @Test
    void memoryScreenAndTheScreensTheLicenceHides() throws Exception {
        String memory = admin.get("/setup/memory/index.html");
        // The shared server still has the shipped 60000, since the memory change runs on its own
        // server.
        assertTrue(memory.contains("VALUE=\"60000\"") && memory.contains("A new memory setting restarts this product's service."), memory);
        for (String screen : new String[] {"proxy", "network", "filtering", "dhcpserver", "bridging", "array"}) {
            admin.get("/setup/" + screen + "/index.html");
            // Each screen the licence hides answers 404, like an unknown page.
            assertEquals(404, admin.status, screen);
        }
    }
}
