package jp.elbeza.sweetdays;

import android.os.Process;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Catches Java-level uncaught exceptions and appends their stack trace to a log
 * file, then hands the exception to the previously installed handler or, if
 * there is none, kills the process.
 */
public class AlphaCrashHandler {

    private static String sCrashFilePath;
    private static Thread.UncaughtExceptionHandler sPreviousHandler;
    private static boolean sHandling;

    private static final Thread.UncaughtExceptionHandler sHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            synchronized (AlphaCrashHandler.class) {
                // sHandling is never reset, so after the first crash any later uncaught exception
                // on any thread kills the process without logging or delegating.
                if (sHandling) {
                    // Re-entrant crash while already recording one — avoid recursion.
                    Process.killProcess(Process.myPid());
                    System.exit(10);
                    return;
                }
                sHandling = true;
            }

            // The log is written before delegating because the previous handler may end the
            // process.
            writeCrashLog(thread, ex);

            if (sPreviousHandler != null) {
                sPreviousHandler.uncaughtException(thread, ex);
            } else {
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }
    };

    public static synchronized void install(String crashFilePath) {
        // A null or empty path leaves any earlier path and handler untouched.
        if (crashFilePath == null || crashFilePath.isEmpty()) {
            return;
        }
        sCrashFilePath = crashFilePath;
        reclaim();
    }

    /**
     * Re-register this handler if another one replaced the default uncaught
     * exception handler after install() ran.
     */
    public static synchronized void reclaim() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Returning early keeps sHandler from recording itself as the previous handler, which
        // would make it call itself and hit the re-entry kill without delegating.
        if (current == sHandler) {
            return;
        }
        sPreviousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(sHandler);
    }

    private static void writeCrashLog(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            // Append mode keeps records of earlier crashes in the same file.
            writer = new PrintWriter(new FileWriter(sCrashFilePath, true));
            writer.println("==== uncaught Java exception ====");
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.println("==== end of uncaught Java exception ====");
            writer.flush();
        } catch (Exception e) {
            // Nothing more we can do here.
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }
}
