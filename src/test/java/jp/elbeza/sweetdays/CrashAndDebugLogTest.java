/*
 * Covers two logging helpers. AlphaCrashHandler appends an uncaught exception report to a crash
 * file and then passes the exception on to the handler it displaced, and it can be put back in
 * front after another handler takes over. DebugManager.printLog splits long messages into
 * 3000-character pieces, each ending with the caller's source location.
 */
package jp.elbeza.sweetdays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashAndDebugLogTest {

    @Test
    public void uncaughtExceptionIsAppendedThenHandedToThePreviousHandler() throws Exception {
        // The JVM-wide default handler is restored in finally, so later tests do not inherit the
        // crash handler or the test lambda.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // The file is pre-filled with "earlier" to prove that the report is appended rather than
        // written over the file.
        File crashLog = File.createTempFile("crash", ".log");
        Files.write(crashLog.toPath(), "earlier\n".getBytes(StandardCharsets.UTF_8));
        try {
            AlphaCrashHandler.install(crashLog.getPath());
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            // another library takes over the default handler; reclaim puts ours back in front of it
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
            AlphaCrashHandler.reclaim();
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("cake burnt");
            }, "game-thread");
            crashing.start();
            // Joining makes sure the uncaught-exception handling has completed before the file is
            // read.
            crashing.join();

            String log = new String(Files.readAllBytes(crashLog.toPath()), StandardCharsets.UTF_8);
            // The report follows the existing content with a header line and the name of the
            // crashing thread.
            assertTrue(log.startsWith("earlier\n==== uncaught Java exception ====\nthread: game-thread\n"));
            assertTrue(log.contains("java.lang.IllegalStateException: cake burnt"));
            // The exception reaches the handler that was installed just before reclaim exactly
            // once, so reclaiming puts the crash handler in front of that handler while still
            // passing exceptions on to it.
            assertEquals(1, handedOn.size());
            assertEquals("cake burnt", handedOn.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void longMessagesAreLoggedInPiecesWithTheCallersLocation() {
        // A 6004-character message: 3000 'a', then 3000 'b', then "tail". It is expected to be
        // split into pieces of 3000, 3000 and 4 characters.
        String message = repeat('a', 3000) + repeat('b', 3000) + "tail";
        DebugManager.printLog(message);

        List<ShadowLog.LogItem> pieces = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The first piece is logged under VITAMIN and each continuation under "--- more ---",
            // so both tags are collected.
            if (item.tag.equals("VITAMIN") || item.tag.equals("--- more ---")) {
                pieces.add(item);
            }
        }
        // the last three: what the app logged at start comes before
        pieces = pieces.subList(pieces.size() - 3, pieces.size());
        // Whatever follows the first 3000 characters is the appended caller location, a newline
        // and tab followed by "at", pointing at a .java file. The same text must end every piece.
        String location = pieces.get(0).msg.substring(3000);
        assertTrue(location.startsWith(" \n\tat ") && location.contains(".java:"));
        assertEquals("VITAMIN", pieces.get(0).tag);
        assertEquals(repeat('a', 3000) + location, pieces.get(0).msg);
        assertEquals("--- more ---", pieces.get(1).tag);
        assertEquals(repeat('b', 3000) + location, pieces.get(1).msg);
        assertEquals("--- more ---", pieces.get(2).tag);
        assertEquals("tail" + location, pieces.get(2).msg);
    }

    private static String repeat(char c, int count) {
        // Builds count NUL characters and replaces each one with c.
        return new String(new char[count]).replace('\0', c);
    }
}
