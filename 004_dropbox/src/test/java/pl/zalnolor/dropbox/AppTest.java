/*
 * Tests the dropbox command-line tool end to end. Before each test, Services.start serves a
 * temporary folder holding four files over a local HTTPS server, and after each test the server is
 * stopped. Most tests parse and run an action in-process through run, then check which files are
 * left in that folder. The error-path tests instead launch App in a separate JVM through runApp,
 * which expects exit status 1 and returns the printed text.
 */
package pl.zalnolor.dropbox;

import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.Services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppTest {
    private static final String TOKEN = "test-token";

    @TempDir
    Path temp;
    private File root;
    private HttpsServer server;

    @BeforeEach
    void startDropbox() throws Exception {
        root = temp.resolve("dropbox").toFile();
        server = Services.start(root, TOKEN, temp.resolve("drive").toFile());
        // Four files, one with upper-case letters, so that sort order, limits and case handling
        // can each be checked; every test starts with four files.
        for (String name : new String[]{"a.zip", "b.zip", "c.zip", "Notes.TXT"}) {
            Files.writeString(root.toPath().resolve(name), "content of " + name);
        }
    }

    @AfterEach
    void stopDropbox() {
        server.stop(0);
    }

    /** Parses, builds and runs the action as App does. */
    private void run(String... args) {
        // The action and the file description come from one parsed Config, so the regex, sort and
        // limit reach execute together.
        Config config = new ArgsParser(args).parse();
        config.getAction().execute(config.getFileDesc());
    }

    private TreeSet<String> remaining() {
        // A TreeSet makes the comparison independent of the order in which File.list returns
        // names.
        return new TreeSet<>(Arrays.asList(root.list()));
    }

    @Test
    void deleteRemovesMatchingFilesSortedAndLimited() {
        // Sorted ascending, the matches are a, b and c; a limit of -1 keeps all but the last one,
        // so a.zip and b.zip are deleted while c.zip and the unmatched Notes.TXT stay.
        run("-D", "-T", TOKEN, "-R", "/.*\\.zip", "-s", "asc", "-l", "-1");
        assertEquals(new TreeSet<>(List.of("Notes.TXT", "c.zip")), remaining());
    }

    @Test
    void downloadWritesMatchingFilesIntoCurrentFolder() throws IOException {
        // Download writes into the working directory, so old copies are removed first and the
        // reads below prove that this run wrote them.
        File b = new File("b.zip"), c = new File("c.zip");
        b.delete();
        c.delete();
        run("-d", "-T", TOKEN, "-R", "/[bc]\\.zip", "-s", "desc", "-l", "2");
        assertEquals("content of b.zip", Files.readString(b.toPath()));
        assertEquals("content of c.zip", Files.readString(c.toPath()));
        // Downloading leaves all four files in the served folder.
        assertEquals(4, remaining().size());
    }

    @Test
    void regexMatchesTheLowerCasePath() {
        // The regex is matched against the lower-cased path, so the mixed-case pattern deletes
        // nothing and the lower-case one removes Notes.TXT.
        run("-D", "-T", TOKEN, "-R", "/Notes\\.TXT");
        assertEquals(4, remaining().size());
        run("-D", "-T", TOKEN, "-R", "/notes\\.txt");
        assertEquals(new TreeSet<>(List.of("a.zip", "b.zip", "c.zip")), remaining());
    }

    @Test
    void sortOrderDecidesWhichFilesTheLimitKeeps() {
        // Descending order puts c.zip first, so a limit of 1 deletes only it; the run without -s
        // then deletes a.zip ahead of b.zip.
        run("-D", "-T", TOKEN, "-R", "/.*\\.zip", "-s", "desc", "-l", "1");
        assertEquals(new TreeSet<>(List.of("Notes.TXT", "a.zip", "b.zip")), remaining());
        run("-D", "-T", TOKEN, "-R", "/.*\\.zip", "-l", "1");
        assertEquals(new TreeSet<>(List.of("Notes.TXT", "b.zip")), remaining());
    }

    @Test
    void limitsPositiveNegativeTooNegativeAndAbsent() {
        // Positive limits are used as given, negative ones count back from the total (5 - 2 = 3),
        // a negative past the total gives 0, and null means no limit.
        assertEquals(2, LimitCalculator.absoluteLimit(2, 5));
        assertEquals(3, LimitCalculator.absoluteLimit(-2, 5));
        assertEquals(0, LimitCalculator.absoluteLimit(-9, 5));
        assertEquals(Integer.MAX_VALUE, LimitCalculator.absoluteLimit(null, 5));
        // A limit of -9 against four files gives 0, so nothing is deleted; with no -l, every file
        // goes.
        run("-D", "-T", TOKEN, "-R", "/.*", "-l", "-9");
        assertEquals(4, remaining().size());
        run("-D", "-T", TOKEN, "-R", "/.*");
        assertTrue(remaining().isEmpty());
    }

    @Test
    void wrongArgumentsPrintMessageAndUsageAndExitWithOne() throws Exception {
        String noOperation = runApp("-T", TOKEN, "-R", "/.*");
        // The message comes first and the usage text follows it in the same output.
        assertTrue(noOperation.startsWith("One of the operations should be specified"), noOperation);
        assertTrue(noOperation.contains("java -jar dropbox-manager.jar -D -T <arg> -R <arg>"), noOperation);
        String missingRegex = runApp("-D", "-T", TOKEN);
        assertTrue(missingRegex.startsWith("Missing required option: R"), missingRegex);
        assertTrue(missingRegex.contains("usage:"), missingRegex);
        String badSort = runApp("-D", "-T", TOKEN, "-R", "/.*", "-s", "up");
        // The sort value is upper-cased before the enum lookup, so "up" is reported as Sort.UP.
        assertTrue(badSort.contains("No enum constant pl.zalnolor.dropbox.Sort.UP"), badSort);
        // None of the failed runs deleted a file.
        assertEquals(4, remaining().size());
    }

    @Test
    void wrongTokenEndsWithInvalidTokenAndDeletesNothing() throws Exception {
        String output = runApp("-D", "-T", "wrong", "-R", "/.*");
        assertTrue(output.contains("InvalidAccessTokenException"), output);
        assertEquals(4, remaining().size());
    }

    /** Runs App in its own JVM, pointed at the stand-in, and returns what it printed. */
    private String runApp(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=changeit",
                "-cp", System.getProperty("java.class.path"), App.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout gives one stream to check, and reading it to the end before
        // waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // Every error path is expected to exit with status 1; the output serves as the failure
        // message.
        assertEquals(1, process.waitFor(), output);
        return output;
    }
}
