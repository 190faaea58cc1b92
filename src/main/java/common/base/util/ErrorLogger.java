package common.base.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes errors to the app's log file, which the support e-mail sends.
 */
public class ErrorLogger {

    public static File logFile() {
        return new File(App.instance.getFilesDir(), "support.log");
    }

    /** Appends the error to the log; with toLogcat it is also printed to the system log. */
    public static synchronized void log(Throwable error, boolean toLogcat) {
        if (toLogcat) {
            Log.e("ErrorLogger", "error", error);
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile(), true))) {
            out.println(new Date());
            error.printStackTrace(out);
        } catch (IOException e) {
            Log.e("ErrorLogger", "log not written", e);
        }
    }
}
