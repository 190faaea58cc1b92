/*
 * Opens an address in whatever app handles it. Where no app does, the error is logged and nothing
 * else happens.
 */
package common.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Links {

    /** Opens the address in a browser. */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, true);
        }
    }
}
