/*
 * Carries out screen actions that reach outside the screen. It sends a broadcast, kept to this
 * package, that playback settings changed. It can mail support the tail of the error log, open a
 * store page, or show a toast. The methods that use App.instance need the application created
 * first.
 */
package common.app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import common.base.util.App;
import common.base.util.ErrorLogger;
import music.musicplayer.R;

public class UiHelper {

    /** The broadcast that tells the running app its playback settings changed. */
    public static final String ACTION_SETTINGS_CHANGED = "music.musicplayer.SETTINGS_CHANGED";

    public static void applySettings() {
        // setPackage keeps the broadcast inside this app's own package.
        App.instance.sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED).setPackage(App.instance.getPackageName()));
    }

    /** E-mails support the last maxLogKb kilobytes of the app's log under the given subject. */
    public static void sendSupportLog(Activity activity, String subject, float maxLogKb) {
        String log = "";
        File file = ErrorLogger.logFile();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // This finds where the tail starts. With maxLogKb 2 and a 5000-byte log, start is 5000
            // - 2048 = 2952 and 2048 bytes are read; a log shorter than the limit gives start 0
            // and is read whole.
            long start = Math.max(0, in.length() - (long) (maxLogKb * 1024));
            byte[] bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
            log = new String(bytes);
        } catch (IOException e) {
            // A missing or unreadable log still sends the mail, with the exception text as its
            // body.
            log = "No log: " + e;
        }
        // ACTION_SENDTO with a mailto: URI limits the chooser to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[] {activity.getString(R.string.support_email)})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, log);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** Opens the store page of the package. */
    public static void openStorePage(String packageName) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts the store page.
        App.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(App.instance, text, duration).show();
    }
}
