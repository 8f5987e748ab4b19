package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DataSourceRegistry;
import unnamed.DataSourceConfig;
import unnamed.LicenseKey;
import unnamed.LocalCfgMaster;
import wc.utils.utilProductPaths;

/** The configuration master of the reporter server, its licence check and the program's database. */
class CoreConfigurationTest
{
    /**
     * A fresh folder for each test, so one test's saved configuration never reaches another.
     */
    @TempDir
    Path root;

    @BeforeEach
    void copyRoot() throws Exception
    {
        CoreTestRoot.copy(root);
        // The root differs per test, so the reset runs before every test and after the copy
        // exists.
        utilProductPaths.reset(root.toString(), "cf");
        // the filter server's configuration of a proxy test names its own file for every master
        cfsCfgMaster.profile = "";
    }

    private LocalCfgMaster load(String file)
    {
        LocalCfgMaster master = new LocalCfgMaster(root.toString(), file);
        // Returns the master even when its configuration is invalid;
        // missingConfigurationIsNotValid relies on that.
        master.checkConfiguration();
        return master;
    }

    @Test
    void settingsAreSavedAndReadBack()
    {
        LocalCfgMaster master = load("cfs.cfg");
        assertTrue(master.isConfigurationValid(1));
        // 8002 is the value shipped in the runtime root's cfs.cfg.
        assertEquals(8002, master.getBrowserCommunicationPort());
        master.emailServerSet("mail.example.test");
        master.setLoggerDaemonPort(18005);
        // as the logfile setup, visit filter, e-mail, download and safe search screens save them
        master.setLoggingEnabled(1);
        master.setLoggerLocalPath("/var/log/wc");
        master.setVisitFilterValue(5L);
        master.setVisitFilterStatus("on");
        master.setEmailServerPrefix("mailuser");
        master.setEmailAuthUser("0xABCD");
        master.emailServerNameSet("true");
        master.setEmailFromAddress("wc-from@example.test");
        master.downloadTypeSet("FTP");
        master.sapGoogleSafeSet("true");
        // A second master reads the same file, so the values must have survived in the file and
        // not just in this object.
        assertTrue(master.putConfiguration(0));

        LocalCfgMaster again = load("cfs.cfg");
        assertEquals("mail.example.test", again.getEmailServer());
        assertEquals(18005, again.getLoggerDaemonPort());
        // A key the test never set is still read back, so saving keeps untouched keys.
        assertEquals(8002, again.getBrowserCommunicationPort());
        // read where the start, the screens, the mail senders, the downloads and the proxy read them
        assertTrue(again.isLoggerLocal());
        assertEquals("/var/log/wc", again.getLogPath());
        assertEquals(1, again.getLoggingState());
        assertTrue(again.isVisitFilterEnabled());
        assertEquals(5L, again.getVisitFilter());
        assertEquals("mailuser", again.getSmtpUser());
        assertEquals("0xABCD", again.getEmailPassword());
        assertTrue(again.emailServerAliasUsed());
        assertEquals("wc-from@example.test", again.getEmailFrom());
        assertEquals("FTP", again.getUpdateProtocol());
        assertTrue(again.isSafeSearchEnabled());
    }

    @Test
    void missingConfigurationIsNotValid()
    {
        // The copied root holds no missing.cfg.
        assertFalse(load("missing.cfg").isConfigurationValid(1));
    }

    @Test
    void licenceCheckStaysInForceWithoutAKey()
    {
        LocalCfgMaster master = load("cfs.cfg");
        assertEquals(LicenseKey.statusError, master.checkServerActivationKey());
        assertFalse(master.isKeyValid());
        // licenseFeatures is reached through the class, so its state is shared by every master in
        // this JVM.
        assertFalse(cfsCfgMaster.licenseFeatures.isLicensed());
        assertTrue(cfsCfgMaster.licenseFeatures.isRestricted());
        // the status slots the pages, the report viewer and the list download read: 2 the key, 0 the worst
        assertEquals(8, master.collectStatus().size());
        assertEquals(LicenseKey.statusError, master.collectStatus().get(2));
        assertEquals(LicenseKey.statusError, master.collectStatus().get(0));

        // a key that is not one for the serial number does not pass either
        master.serialNumberSet("24681");
        master.setKeyObject();
        master.currentKeySet("1A2B-3C4D-5E6F-7081");
        // Any status other than statusOk passes, not only statusError.
        assertNotEquals(LicenseKey.statusOk, master.checkServerActivationKey());
        assertFalse(master.isKeyValid());
        assertFalse(cfsCfgMaster.licenseFeatures.isFeatureLicensed());
    }

    @Test
    void defaultDatabaseIsReachable() throws Exception
    {
        // The registry is one shared instance. Reloading makes the default config come from the
        // files now in place rather than from an earlier read.
        DataSourceRegistry.getInstance().reloadConfigs();
        DataSourceConfig database = DataSourceRegistry.getInstance().getDefaultConfig();
        assertEquals("wc", database.getSchema());
        Connection connection = database.getPool().getConnection();
        try (ResultSet result = connection.createStatement().executeQuery("select 1"))
        {
            assertTrue(result.next());
            assertEquals(1, result.getInt(1));
        }
        finally
        {
            // In finally, so the connection returns to the pool even when the query or an
            // assertion fails.
            database.releaseConnection(connection, false);
        }
    }
}
