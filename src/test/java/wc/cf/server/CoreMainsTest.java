package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wc.cyblock.server.cbsVersion;
import wc.ia.iaPostInstall;

/** The command-line mains: version and post-install. */
class CoreMainsTest
{
    /**
     * Swaps System.out for a buffer, and restores it in finally even when the main throws. The
     * stream flushes on every println.
     */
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

    static String pomVersion() throws Exception
    {
        String pom = Files.readString(Path.of("pom.xml"));
        // The lazy .*? finds the first wc-server artifactId directly followed by a version.
        // Example: <version>5.2-SNAPSHOT</version> gives "5.2-SNAPSHOT". With no match, the whole
        // pom comes back unchanged.
        return pom.replaceFirst("(?s).*?<artifactId>wc-server</artifactId>\\s*<version>([^<]+)</version>.*", "$1");
    }

    /** the version the build writes: the pom's version's first three numbers, then the build number */
    static String builtVersion() throws Exception
    {
        // Needs a build first: the manifest is read from build/classes.
        Manifest built = new Manifest(Files.newInputStream(Path.of("build/classes/META-INF/MANIFEST.MF")));
        String numbers = (pomVersion().replaceFirst("^([\\d.]+).*", "$1") + ".0.0").replaceFirst("^(\\d+\\.\\d+\\.\\d+).*", "$1");
        return numbers + "." + built.getMainAttributes().getValue("build-number");
    }

    /** a main run in its own JVM from the runtime root, as a user runs it there: its output */
    private static String runtimeMain(String... mainAndArgs) throws Exception
    {
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        command.addAll(List.of(mainAndArgs));
        // Runs in the runtime folder, where the mains look for the version jar. Output is read to
        // the end before waitFor, so the child never blocks on a full pipe.
        Process main = new ProcessBuilder(command).directory(new File("runtime")).redirectErrorStream(true).start();
        String out = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        main.waitFor();
        return out;
    }

    /** The version classes' mains read the version from the version jar the build writes to the runtime root. */
    @Test
    void versionMainsPrintTheBuildsVersion() throws Exception
    {
        String version = builtVersion();
        for (String main : new String[] {"VersionPrinter", "VersionInfo", "CapVersion", "CbapVersion", "CbisaVersion", "CyfinVersion"})
        {
            String out = runtimeMain("unnamed." + main);
            // Either the bare "v<version>" or a product name followed by " v<version>".
            assertTrue(out.equals("v" + version) || out.endsWith(" v" + version), main + ": " + out);
        }
        assertEquals("Version " + version, runtimeMain("unnamed.VersionPrinter", "full"));
        assertEquals(version.replace(".", ""), runtimeMain("unnamed.CbapVersion", "build_number"));
    }

    /** The filter and reporter version mains read the version, build number and date the build writes. */
    @Test
    void serverVersionMainsPrintTheBuildsVersion() throws Exception
    {
        String version = builtVersion();
        String shortVersion = version.replace(".", "");
        String filter = output(() -> cbsVersion.main(new String[0])).trim();
        assertTrue(filter.endsWith(" v" + shortVersion), filter);
        String reporter = output(() -> cfsVersion.main(new String[0])).trim();
        assertTrue(reporter.endsWith(" v" + shortVersion), reporter);
        assertEquals(version, output(() -> cfsVersion.main(new String[] {"get_version_long"})).trim());
        String build = output(() -> cbsVersion.main(new String[] {"build_number"})).trim();
        // The build number is the last dotted part of the version.
        assertTrue(version.endsWith("." + build), build);
        assertEquals(build, output(() -> cfsVersion.main(new String[] {"build_number"})).trim());
        long released = Long.parseLong(output(() -> cbsVersion.main(new String[] {"get_release_date"})).trim());
        // The release date is epoch millis within 24 h of now, so classes built more than a day
        // ago fail here.
        assertTrue(Math.abs(System.currentTimeMillis() - released) < 24L * 3600 * 1000, "released " + released);
        assertEquals(String.valueOf(released), output(() -> cfsVersion.main(new String[] {"get_release_date"})).trim());
    }

    @Test
    void postInstallMakesThePluginFolder(@TempDir Path root)
    {
        iaPostInstall.main(new String[] {root.toString(), "cf"});
        // For product "cf" the plugin folder is wc/cf/db/plugin under the given root.
        assertTrue(Files.isDirectory(root.resolve("wc/cf/db/plugin")));
    }
}
