package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * On the reporter server begun behind the licence check (the in-memory licence usable,
 * no key, no array): the array setup page opens and its status shows no array error; the text
 * file import preview shows its note, not the note's key, and closes the file it read.
 */
@Tag("licensed")
class WebAdminArrayBehindTheCheckTest {

    static JobsTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = JobsTestServer.behindTheCheck("cf");
    }

    @Test
    void theArrayPageOpensAndItsStatusShowsNoError() throws Exception {
        String page = server.get("/setup/array/index.html");
        assertEquals(200, server.status);
        assertTrue(page.contains("Setup - Array") && page.contains("Server name or IP"), page);
        String status = server.get("/setup/array/status/index.html");
        assertTrue(status.contains("This server is not in an array.") && !status.contains("There is a problem"), status);
    }

    @Test
    void theTextFileImportPreviewShowsItsNote() throws Exception {
        String preview = server.post("/advancedsettings/groupsandids/import/textfile/index.html", "Preview", "Preview",
                "Done", "true");
        assertTrue(preview.contains("the preview shows the first five data lines of the file"), preview);
        assertFalse(preview.contains("advancedsettings.gai.import.preview.note"), preview);
    }

    @Test
    void theTextFileImportPreviewClosesTheFile() throws Exception {
        server.write("users.txt", "carol|Marketing|Carol White\n");
        String users = server.root.resolve("users.txt").toRealPath().toString();
        String preview = server.post("/advancedsettings/groupsandids/import/textfile/index.html", "Filename", users,
                "delimiter", "VERTICAL_BAR", "ID", "1", "parent1", "2", "fullName", "3", "Preview", "Preview", "Done", "true");
        assertTrue(preview.contains("Carol White"), preview);
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException closed) {
                    return "";
                }
            }).anyMatch(users::equals));
        }
    }
}
