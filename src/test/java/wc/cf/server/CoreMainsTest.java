package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.VersionPrinter;
import wc.cyblock.server.cbsVersion;
import wc.ia.iaPostInstall;

/** The command-line mains: version and post-install. */
class CoreMainsTest
{
    private static String output(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void versionMainsPrintTheVersion()
    {
        String reporter = output(() -> VersionPrinter.main(new String[0]));
        assertTrue(reporter.trim().startsWith("v"), reporter);
        String full = output(() -> VersionPrinter.main(new String[] {"full"}));
        assertTrue(full.contains("Version"), full);
        assertTrue(!output(() -> cbsVersion.main(new String[0])).trim().isEmpty());
    }

    @Test
    void postInstallMakesThePluginFolder(@TempDir Path root)
    {
        iaPostInstall.main(new String[] {root.toString(), "cf"});
        assertTrue(Files.isDirectory(root.resolve("wc/cf/db/plugin")));
    }
}
