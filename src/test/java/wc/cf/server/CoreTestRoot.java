package wc.cf.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** A copy of the runtime root under a test's folder, and the program started from it in its own JVM. */
final class CoreTestRoot
{
    private CoreTestRoot()
    {
    }

    static Path copy(Path target) throws IOException
    {
        Path source = Paths.get("runtime");
        // Files.walk lists a folder before its entries, so each folder exists before its files are
        // copied into it.
        try (Stream<Path> files = Files.walk(source))
        {
            for (Path file : (Iterable<Path>) files::iterator)
            {
                // Resolving the relative path as a string lets source and target live on different
                // file systems.
                Path to = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                {
                    Files.createDirectories(to);
                }
                else
                {
                    // No REPLACE_EXISTING, so the target must not already hold these files; a new
                    // TempDir satisfies that.
                    Files.copy(file, to);
                }
            }
        }
        return target;
    }

    /** sets KEY=value in a configuration file of the root */
    static void set(Path file, String key, String value) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            // Matching "KEY=" rather than "KEY" keeps BROWSER_PORT from touching
            // BROWSER_COMMUNICATION_PORT. Every matching line is replaced.
            lines.add(line.startsWith(key + "=") ? key + "=" + value : line);
        }
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    static Process java(Path log, String... mainAndArgs) throws IOException
    {
        List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "--add-exports", "java.base/sun.net=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(mainAndArgs));
        // No working directory is set, so the child runs in the test JVM's folder and finds the
        // root through its arguments.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    }

    /** waits until the file holds the text; false after the timeout */
    static boolean waitFor(Path file, String text, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 250 ms, reading the whole file each round. A file that never appears gives
        // false.
        while (System.currentTimeMillis() < end)
        {
            if (Files.exists(file) && new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains(text))
            {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }
}
