package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jal.jalDashboard;

/**
 * The data manager's other database types, Derby (embedded) and MySQL (on the machine's
 * MariaDB, user and database wc of .ci/db-setup), saved as the default database as the wizard
 * saves it; a Squid log imported with the dashboard data on (bulk insert) fills its tables through
 * the type's executor and statements, and the dashboard's Top Users and traffic trend answer from them.
 */
class LogsDatabaseTypesTest {

    /**
     * The default config as it stood before any test, restored after each one.
     */
    static DataSourceConfig postgres;

    @BeforeAll
    static void setUp() throws Exception {
        LogsTestSupport.root();
        new ProxyServer();
        // the group tree and its standard ids as the server's start loads them (a request thread
        // of another test in this JVM may have reloaded the ids from an empty tree: VIP, whose
        // records the dashboard import leaves out, would then be every user's group)
        new GaiRestartOperation(cfsCfgMaster.licenseFeatures).runOperation();
        ListMatcher.loadGroupIds();
        // Kept so that each test can put PostgreSQL back as the default.
        postgres = new DataSourceConfig(DatabaseManager.getInstance().getDefaultConfig());
    }

    @AfterEach
    void postgresBack() {
        // Turned back off so that later tests in this JVM import without the dashboard.
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "false");
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD_USE_BULK", "false");
        // Without this, every later test in the JVM would write to the Derby or MySQL database
        // that was saved last.
        DatabaseManager.getInstance().saveConfig(new DataSourceConfig(postgres));
    }

    @Test
    void derbyWithItsDefaults() throws Exception {
        DataSourceConfig derby = new DataSourceConfig();
        derby.setAlias("default");
        derby.setType("derby");
        derby.setSchema("wc");
        // A fresh directory under the test root, so every run starts on an empty Derby database.
        derby.setLocation(Files.createTempDirectory(LogsTestSupport.root, "derby").toString());
        imported(derby);
    }

    @Test
    void mysqlOnTheLocalMariaDb() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/wc?user=wc")) {
            // The tables are dropped so that the import recreates them and the counts below come
            // from this import only.
            db.createStatement().execute("DROP TABLE IF EXISTS logs, users, domains, summarytotals, groups, summarylinking");
        }
        DataSourceConfig mysql = new DataSourceConfig();
        mysql.setAlias("default");
        mysql.setType("mysql");
        mysql.setServer("127.0.0.1");
        mysql.setPort(3306);
        mysql.setSchema("wc");
        mysql.setUsername("wc");
        imported(mysql);
    }

    private static void imported(DataSourceConfig config) throws Exception {
        // the wizard's Finish (browserDatabase.saveConfiguration)
        assertTrue(DatabaseManager.getInstance().saveConfig(config));
        // Both flags are needed: dashboard data on, and imported through the bulk insert path.
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD", "true");
        LogsTestSupport.config.setValue("IMPORTING_DASHBOARD_USE_BULK", "true");
        LogsImportTest.imported(LogsImportTest.searchedLog());

        Map<String, String> day = new HashMap<String, String>();
        day.put("metric", "Visits");
        day.put("timeoption", "customtimeframe");
        // The window is three whole days around the log's records, one hour apart; the trend below
        // has one value per day, and only the middle day holds traffic.
        day.put("timestart", "2006-12-11 00:00:00");
        day.put("timestop", "2006-12-13 23:59:59");
        String users = new jalDashboard("types").getTopUserData(day);
        // alice's two visits put her at the top with 2.
        assertTrue(users.contains("{\"text\":\"alice\"}") && users.contains("\"top\":2"), users);
        day.put("metric", "allTraffic");
        String traffic = new jalDashboard("types").getTrendTrafficData(day);
        assertTrue(traffic.contains("Allowed Traffic") && traffic.contains("\"values\":[0,4,0]"), traffic);
    }
}
