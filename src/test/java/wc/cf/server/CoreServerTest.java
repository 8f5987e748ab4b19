package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servers started the way the README starts them, each in its own JVM from a copy of the
 * runtime root with an admin port of its own.
 */
class CoreServerTest
{
    /**
     * Each test gets its own copy, so configurations and logs never mix between servers.
     */
    @TempDir
    Path root;

    private Process start(Path output, String main, String config, String profile) throws Exception
    {
        // The arguments follow the README start command: "-", the root, the configuration file,
        // then the profile.
        return CoreTestRoot.java(output, main, "-", root.toString(), config, profile);
    }

    /** the root's configuration with free ports for the admin web server and the browser listener */
    private int ports(String config) throws Exception
    {
        int port = CoreTestRoot.freePort();
        // set replaces only lines that already start with KEY=; a key missing from the file is not
        // added.
        CoreTestRoot.set(root.resolve(config), "BROWSER_COMMUNICATION_PORT", "" + CoreTestRoot.freePort());
        CoreTestRoot.set(root.resolve(config), "BROWSER_PORT", "" + port);
        return port;
    }

    @Test
    void reporterServerStartsWithEventLogAndProfilerAndStopsOnTheShutdownRequest() throws Exception
    {
        CoreTestRoot.copy(root);
        ports("wc/cf/db/cfs.cfg");
        // Profile "1" is the run the test expects to write sprofile.html.
        Process server = start(root.resolve("out.txt"), "wc.cf.server.cfs", "cfs.cfg", "1");
        try
        {
            Path events = root.resolve("wc/cf/log/eventlog.html");
            assertTrue(CoreTestRoot.waitFor(events, "Started", 60000), "event log");
            assertTrue(CoreTestRoot.waitFor(events, "Configuration loaded", 60000), "configuration");
            // Checked once, after the event log shows the configuration loaded.
            assertTrue(Files.exists(root.resolve("wc/cf/log/sprofile.html")), "profiler file");
            assertTrue(CoreTestRoot.waitFor(events, "Browser Interface listener started", 60000));
            // utilShutdown's main stops the reporter server through its configuration's browser listener port
            assertTrue(CoreTestRoot.java(root.resolve("shutdown.txt"), "wc.utils.utilShutdown", root.toString(), "cfs.cfg").waitFor(60, TimeUnit.SECONDS));
            assertTrue(server.waitFor(60, TimeUnit.SECONDS), "server stopped");
        }
        finally
        {
            // Runs even when the server has already stopped, and waits so the process has ended
            // before the temp folder is removed.
            server.destroyForcibly().waitFor();
        }
    }

    @Test
    void reporterServerExitsWhenItsConfigurationDoesNotLoad() throws Exception
    {
        CoreTestRoot.copy(root);
        // No ports are set here: the server must exit before it ever listens, with exit value 1.
        Process server = start(root.resolve("out.txt"), "wc.cf.server.cfs", "missing.cfg", "0");
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, server.exitValue());
    }

    @Test
    void filterServerStartsAndStopsOnTheShutdownRequest() throws Exception
    {
        CoreTestRoot.copy(root);
        int port = ports("wc/cyblock/db/cbs.cfg");
        Process server = start(root.resolve("out.txt"), "wc.cyblock.server.cbs", "cbs.cfg", "0");
        try
        {
            Path events = root.resolve("wc/cyblock/log/eventlog.html");
            assertTrue(CoreTestRoot.waitFor(events, "Browser Interface listener started", 60000));
            // the login page names the version of the version jar the build writes to the runtime root
            String login = new String(new URL("http://127.0.0.1:" + port + "/").openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The version is followed by a quote, as in an attribute value.
            assertTrue(login.contains(" v" + CoreMainsTest.builtVersion() + "\""), login);
            // cbsShutdown's main finds the browser listener's port in the server's configuration
            assertTrue(CoreTestRoot.java(root.resolve("shutdown.txt"), "wc.cyblock.server.cbsShutdown", root.toString(), "cbs.cfg").waitFor(60, TimeUnit.SECONDS));
            assertTrue(server.waitFor(60, TimeUnit.SECONDS), "server stopped");
            // Only 5 s, since the process has already ended by now.
            assertTrue(CoreTestRoot.waitFor(events, "Stopped", 5000));
        }
        finally
        {
            server.destroyForcibly().waitFor();
        }
    }

    @Test
    void serviceWrapperStartsTheReporterServer() throws Exception
    {
        CoreTestRoot.copy(root);
        ports("wc/cf/db/cfs.cfg");
        Process server = start(root.resolve("out.txt"), "wc.utils.utilStartApplication", "cfs.cfg", "0");
        try
        {
            // "starting cyfin" comes from the wrapper itself. The reporter's "Started" event then
            // shows that the wrapper launched the server.
            assertTrue(CoreTestRoot.waitFor(root.resolve("out.txt"), "starting cyfin", 60000));
            assertTrue(CoreTestRoot.waitFor(root.resolve("wc/cf/log/eventlog.html"), "Started", 60000));
        }
        finally
        {
            server.destroyForcibly().waitFor();
        }
    }
}
