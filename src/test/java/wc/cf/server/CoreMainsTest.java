package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
    }

    /** The filter and reporter version mains read the version, build number and date the build writes. */
    @Test
    void serverVersionMainsPrintTheBuildsVersion() throws Exception
    {
        String pom = Files.readString(Path.of("pom.xml"));
        String version = pom.replaceFirst("(?s).*?<artifactId>wc-server</artifactId>\\s*<version>([^<]+)</version>.*", "$1");
        String shortVersion = version.replace(".", "");
        String filter = output(() -> cbsVersion.main(new String[0])).trim();
        assertTrue(filter.endsWith(" v" + shortVersion), filter);
        String reporter = output(() -> cfsVersion.main(new String[0])).trim();
        assertTrue(reporter.endsWith(" v" + shortVersion), reporter);
        assertEquals(version, output(() -> cfsVersion.main(new String[] {"get_version_long"})).trim());
        String build = output(() -> cbsVersion.main(new String[] {"build_number"})).trim();
        assertTrue(build.matches("\\d{12}"), build);
        assertEquals(build, output(() -> cfsVersion.main(new String[] {"build_number"})).trim());
        long released = Long.parseLong(output(() -> cbsVersion.main(new String[] {"get_release_date"})).trim());
        assertTrue(Math.abs(System.currentTimeMillis() - released) < 24L * 3600 * 1000, "released " + released);
        assertEquals(String.valueOf(released), output(() -> cfsVersion.main(new String[] {"get_release_date"})).trim());
    }

    @Test
    void postInstallMakesThePluginFolder(@TempDir Path root)
    {
        iaPostInstall.main(new String[] {root.toString(), "cf"});
        assertTrue(Files.isDirectory(root.resolve("wc/cf/db/plugin")));
    }
}
