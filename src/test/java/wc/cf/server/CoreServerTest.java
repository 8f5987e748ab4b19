package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.utils.utilShutdown;

/**
 * The servers started the way the README starts them, each in its own JVM from a copy of the
 * runtime root with an admin port of its own.
 */
class CoreServerTest
{
    @TempDir
    Path root;

    private Process start(Path output, String main, String config, String profile) throws Exception
    {
        return CoreTestRoot.java(output, main, "-", root.toString(), config, profile);
    }

    /** the root's configuration with free ports for the admin web server and the browser listener */
    private int ports(String config) throws Exception
    {
        int browserPort = CoreTestRoot.freePort();
        CoreTestRoot.set(root.resolve(config), "BROWSER_COMMUNICATION_PORT", "" + CoreTestRoot.freePort());
        CoreTestRoot.set(root.resolve(config), "BROWSER_PORT", "" + browserPort);
        return browserPort;
    }

    @Test
    void reporterServerStartsWithEventLogAndProfiler() throws Exception
    {
        CoreTestRoot.copy(root);
        ports("wc/cf/db/cfs.cfg");
        Process server = start(root.resolve("out.txt"), "wc.cf.server.cfs", "cfs.cfg", "1");
        try
        {
            Path events = root.resolve("wc/cf/log/eventlog.html");
            assertTrue(CoreTestRoot.waitFor(events, "Started", 60000), "event log");
            assertTrue(CoreTestRoot.waitFor(events, "Configuration loaded", 60000), "configuration");
            assertTrue(Files.exists(root.resolve("wc/cf/log/sprofile.html")), "profiler file");
            assertTrue(server.isAlive());
        }
        finally
        {
            server.destroyForcibly().waitFor();
        }
    }

    @Test
    void reporterServerExitsWhenItsConfigurationDoesNotLoad() throws Exception
    {
        CoreTestRoot.copy(root);
        Process server = start(root.resolve("out.txt"), "wc.cf.server.cfs", "missing.cfg", "0");
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, server.exitValue());
    }

    @Test
    void filterServerStartsAndStopsOnTheShutdownRequest() throws Exception
    {
        CoreTestRoot.copy(root);
        int browserPort = ports("wc/cyblock/db/cbs.cfg");
        Process server = start(root.resolve("out.txt"), "wc.cyblock.server.cbs", "cbs.cfg", "0");
        try
        {
            Path events = root.resolve("wc/cyblock/log/eventlog.html");
            assertTrue(CoreTestRoot.waitFor(events, "Browser Interface listener started", 60000));
            // the shutdown request of utilShutdown, sent to the server's browser listener
            utilShutdown.hostSet("127.0.0.1");
            utilShutdown.portSet("" + browserPort);
            utilShutdown.sendShutdownRequest();
            assertTrue(server.waitFor(60, TimeUnit.SECONDS), "server stopped");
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
            assertTrue(CoreTestRoot.waitFor(root.resolve("out.txt"), "starting cyfin", 60000));
            assertTrue(CoreTestRoot.waitFor(root.resolve("wc/cf/log/eventlog.html"), "Started", 60000));
        }
        finally
        {
            server.destroyForcibly().waitFor();
        }
    }
}
