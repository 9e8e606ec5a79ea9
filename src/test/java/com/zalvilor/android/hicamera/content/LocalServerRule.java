/*
 * A JUnit rule that gives each test its own running server on a fresh copy of the served files.
 * before copies stubs/localserver/data (resolved from the working directory) into a temporary
 * folder and starts LocalServer on it. It then sets the hicamera.portal.url system property to the
 * server's URL. after stops the server, clears that property and deletes the folder. edit changes
 * the copied files only, and await polls a condition for up to 10 seconds.
 */
package com.zalvilor.android.hicamera.content;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;

/**
 * The server stand-in on a copy of its data, with the app's portal address pointed at it.
 */
public class LocalServerRule extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    /**
     * The root of the copied files; tests build paths such as material/mask/1001.zip against it
     * and may move or edit files there.
     */
    public File data;
    public LocalServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        Path from = new File("stubs/localserver/data").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Casting the stream's iterator to an Iterable lets a for-each run over it; Files.walk
            // yields each directory before its entries, so directories exist before files are
            // copied into them.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Converting the relative path to a string lets it be resolved against the
                // folder's own file system.
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        server = LocalServer.start(data);
        // Set only after the server starts, because the URL is known only then.
        System.setProperty("hicamera.portal.url", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("hicamera.portal.url");
        folder.delete();
    }

    /** Replaces text in a served file. */
    public void edit(String path, String from, String to) throws Exception {
        Path file = new File(data, path).toPath();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Every occurrence of from is replaced, and a file where from never occurs is written back
        // unchanged.
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Waits up to 10 s for the background work to reach the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 200 tries 50 ms apart, which is 10 seconds; an exception thrown by the condition
        // ends the wait and fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails with an assertion
        // error.
        assertTrue(condition.call());
    }
}
